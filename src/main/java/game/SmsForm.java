package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class SmsForm extends Form implements CommandListener {
    /**
     * Constraint 3 is TextField.PHONENUMBER, limited to 15 characters.
     */
    private TextField phoneField = new TextField(Labels.get(14) + ":", "", 15, 3);
    private TextField messageField;
    private Command sendCommand;
    private Command backCommand;
    private Display display;
    private Callback listener;

    public SmsForm(String title, String text, Callback callback, Display targetDisplay) {
        super(title);
        // Up to 600 characters with constraint 0, TextField.ANY.
        messageField = new TextField(Labels.get(10) + ":", text, 600, 0);
        // Type 4 is Command.OK and type 7 is Command.EXIT; priorities 0 and 1 order them.
        sendCommand = new Command(Labels.get(9), 4, 0);
        backCommand = new Command(Labels.get(8), 7, 1);
        listener = callback;
        append(phoneField);
        append(messageField);
        addCommand(sendCommand);
        addCommand(backCommand);
        display = targetDisplay;
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Alert a;
        MessageConnection c = null;
        if (command == backCommand) {
            // The callback receives an Object[] holding a Command2 of type -1 and this form, the
            // layout Page.handle reads as msg[0].
            listener.handle(new Object[]{new Command2(-1, "", listener), this});
        } else if (command == sendCommand) {
            String phoneNumber = phoneField.getString();
            String msg = messageField.getString();
            // An empty number shows a 2-second alert and sends nothing.
            if (phoneNumber.equals("")) {
                a = new Alert(Labels.get(12));
                a.setString(Labels.get(15));
                a.setTimeout(2000);
                display.setCurrent(a);
                return;
            }
            try {
                c = (MessageConnection) Connector.open("sms://" + phoneNumber);
            } catch (Exception e) {
                a = new Alert("Alert");
                a.setString(Labels.get(11));
                a.setTimeout(2000);
                display.setCurrent(a);
            }
            try {
                TextMessage txtMsg = (TextMessage) c.newMessage("text");
                txtMsg.setAddress("sms://" + phoneNumber);
                txtMsg.setPayloadText(msg);
                c.send(txtMsg);
            } catch (Exception e) {
                a = new Alert(Labels.get(12), "", null, AlertType.INFO);
                // -2 is Alert.FOREVER, so the send-failure alert stays until the user dismisses
                // it.
                a.setTimeout(-2);
                a.setString(Labels.get(13));
                display.setCurrent(a);
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
