/*
 * Handles commands from a native text box. The text is copied into the owning field only when the
 * command label matches localized string 6. The app canvas is shown again whichever command was
 * chosen.
 */
package app.ui2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.TextBox;

public final class TextBoxListener implements CommandListener {
    private final TextBox textBox;
    private final InputField owner;

    TextBoxListener(InputField owner, TextBox textBox) {
        this.owner = owner;
        this.textBox = textBox;
    }

    @Override
    public final void commandAction(Command command, Displayable current) {
        if (command.getLabel().equals(Localizer.get(6))) {
            owner.setText(textBox.getString());
        }
        Screen.canvas.show();
    }
}
