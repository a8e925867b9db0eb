package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.TextBox;

/**
 * Event listener for {@link TextBox}.
 * 
 * If the command's label matches label 6, passes the text entered by the
 * user to the parent input field; in every case the navigator is refreshed.
 */
public final class TextBoxListener implements CommandListener {

	private final TextBox input;
	private final InputField listener;

	TextBoxListener(InputField field, TextBox input) {
		this.listener = field;
		this.input = input;
	}

	public final void commandAction(Command cmd, Displayable scr) {
		// This compares labels, not command identity. Other commands discard the text, and the
		// refresh runs either way.
		if (cmd.getLabel().equals(Labels.get(6))) {
			listener.setValue(input.getString());
		}
		Display2.navigator.refresh();
	}
}
