package app.ui3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import lib.Alert;
import lib.AlertType;
import lib.Connector;
import lib.Display;
import lib.Form;

/**
 * Two-field SMS composer (recipient and text) with send and back commands.
 * Sending opens a {@link MessageConnection}.
 */
public final class SmsForm extends Form implements CommandListener
{
	private TextField addressField;
	private TextField messageField;
	private Command sendCommand;
	private Command backCommand;
	private Callback listener;
	private Display display;

	public SmsForm(String addr, String msgPrefix, Callback listener, Display display)
	{
		super(addr);

		// Recipient input is limited to 15 characters with the phone-number constraint. The
		// message field allows up to 600 characters and starts with msgPrefix.
		addressField = new TextField(
					new StringBuffer().append(Labels.get(14)).append(":").toString(), "", 15,
					TextField.PHONENUMBER);

		messageField = new TextField(
					new StringBuffer().append(Labels.get(10)).append(":").toString(), msgPrefix, 600,
					TextField.ANY);

		sendCommand = new Command(Labels.get(9), Command.OK, 0);
		backCommand = new Command(Labels.get(8), Command.EXIT, 1);

		this.listener = listener;

		append(addressField);
		append(messageField);
		addCommand(sendCommand);
		addCommand(backCommand);

		this.display = display;
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand) {
			// The array's shape matches what PopupDialog.handle reads: a Command2 at index 0, here
			// with id -1, followed by this form.
			listener.handle(new Object[] { new Command2(-1, "", listener), this });
		} else if (command == sendCommand) {
			String address = addressField.getString();
			String message = messageField.getString();

			// An empty recipient shows a two-second alert and returns before any connection is
			// opened.
			if (address.equals("")) {
				Alert alert = new Alert(Labels.get(12));
				alert.setString(Labels.get(15));
				alert.setTimeout(2000);
				display.setCurrent(alert);
				return;
			}

			MessageConnection conn = null;
			try {
				conn = (MessageConnection) Connector.open(
							new StringBuffer().append("sms://").append(address).toString());
			} catch (Exception e) {
				Alert alert = new Alert("Alert");
				alert.setString(Labels.get(11));
				alert.setTimeout(2000);
				display.setCurrent(alert);
			}

			try {
				TextMessage textMessage = (TextMessage) conn.newMessage("text");
				textMessage.setAddress(new StringBuffer().append("sms://").append(address).toString());
				textMessage.setPayloadText(message);
				conn.send(textMessage);
			} catch (Exception e) {
				Alert alert = new Alert(Labels.get(12), "", null, AlertType.INFO);
				alert.setTimeout(-2);
				alert.setString(Labels.get(13));
				display.setCurrent(alert);
			} finally {
				// Close runs whether sending succeeded or failed, and errors raised while closing
				// are ignored.
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
