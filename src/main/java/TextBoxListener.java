/*
 * Handles commands from a TextBox editor. Its text is copied into the owning TextField only when
 * the command label equals Strings.get(6). Any command, matching or not, returns the display to
 * the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.TextBox;

public final class TextBoxListener implements CommandListener {
    private final TextBox textBox;
    private final TextField owner;

    TextBoxListener(TextField owner, TextBox textBox) {
        this.owner = owner;
        this.textBox = textBox;
    }

    public final void commandAction(Command cmd, Displayable display) {
        if (cmd.getLabel().equals(Strings.get(6))) {
            owner.setText(textBox.getString());
        }
        Display2.canvas.show();
    }
}
