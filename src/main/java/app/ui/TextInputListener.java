/*
 * Copies a TextBox's text into its owning TextField when the chosen command's label equals
 * Strings.get(6). For every command it then calls Display2.navigator.refreshPopup.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.TextBox;

public final class TextInputListener
implements CommandListener {
   private final TextBox textBox;
   private final TextField owner;

   TextInputListener(TextField owner, TextBox textBox) {
      this.owner = owner;
      this.textBox = textBox;
   }

   @Override
   public final void commandAction(Command cmd, Displayable disp) {
      // Commands are matched by label text, not by identity.
      if (cmd.getLabel().equals(Strings.get(6))) {
         this.owner.setText(this.textBox.getString());
      }
      Display2.navigator.refreshPopup();
   }
}
