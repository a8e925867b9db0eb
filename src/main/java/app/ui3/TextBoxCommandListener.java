/*
 * Handles commands on a text box: only a command whose label equals Labels.get(6) submits the
 * typed text to the owning input field, and every command then goes back one step in history.
 */
package app.ui3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.TextBox;

public final class TextBoxCommandListener implements CommandListener {

  private final TextBox textBox;
  private final InputField owner;

  TextBoxCommandListener(InputField owner, TextBox textBox) {
    this.owner = owner;
    this.textBox = textBox;
  }

  @Override
  public final void commandAction(Command c, Displayable d) {
    final String commandLabel = c.getLabel();
    if (commandLabel.equals(Labels.get(6))) {
      owner.submit(textBox.getString());
    }
    GameCanvas.history.back();
  }

}
