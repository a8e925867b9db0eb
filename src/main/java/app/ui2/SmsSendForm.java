package app.ui2;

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

public final class SmsSendForm extends Form implements CommandListener {
    private Command sendCommand;
    private Command backCommand;
    private TextField numberField;
    private TextField messageField;
    private CommandHandler listener;
    private Display display;

    public SmsSendForm(String number, String message, CommandHandler listener, Display display) {
        // The number argument becomes the form title; the number field starts empty.
        super(number);
        // Constraint 3 is TextField.PHONENUMBER, capped at 15 characters; the message field
        // accepts any text up to 600 characters.
        this.numberField = new TextField(new StringBuffer().append(Localizer.get(14)).append(":").toString(), "", 15, 3);
        this.messageField = new TextField(new StringBuffer().append(Localizer.get(10)).append(":").toString(), message, 600, 0);
        // Command type 4 is OK and type 7 is EXIT, with priorities 0 and 1.
        this.sendCommand = new Command(Localizer.get(9), 4, 0);
        this.backCommand = new Command(Localizer.get(8), 7, 1);
        this.listener = listener;
        this.append(this.numberField);
        this.append(this.messageField);
        this.addCommand(this.sendCommand);
        this.addCommand(this.backCommand);
        this.display = display;
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        MessageConnection messageConnection = null;
        if (command == this.backCommand) {
            // Back sends the Object[] payload shape that handlers expect: a MenuCommand with id
            // -1, then this form.
            this.listener.handleCommand(new Object[]{new MenuCommand(-1, "", this.listener), this});
        } else if (command == this.sendCommand) {
            String text = this.numberField.getString();
            String text2 = this.messageField.getString();
            // An empty number only shows a 2000 ms alert and sends nothing.
            if (text.equals("")) {
                Alert alert;
                (alert = new Alert(Localizer.get(12))).setString(Localizer.get(15));
                alert.setTimeout(2000);
                this.display.setCurrent(alert);
            } else {
                try {
                    messageConnection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(text).toString());
                } catch (Exception e) {
                    // If open throws, messageConnection stays null, so the next block also fails
                    // and its alert replaces this one.
                    Alert alert;
                    (alert = new Alert("Alert")).setString(Localizer.get(11));
                    alert.setTimeout(2000);
                    this.display.setCurrent(alert);
                }
                try {
                    TextMessage textMessage;
                    (textMessage = (TextMessage) messageConnection.newMessage("text")).setAddress(new StringBuffer().append("sms://").append(text).toString());
                    textMessage.setPayloadText(text2);
                    messageConnection.send(textMessage);
                } catch (Exception e2) {
                    // A timeout of -2 is Alert.FOREVER, so this alert stays until the user
                    // dismisses it.
                    Alert alert;
                    (alert = new Alert(Localizer.get(12), "", null, AlertType.INFO)).setTimeout(-2);
                    alert.setString(Localizer.get(13));
                    this.display.setCurrent(alert);
                } finally {
                    // The connection is closed whether or not sending worked, and close errors are
                    // ignored.
                    if (messageConnection != null) {
                        try {
                            messageConnection.close();
                        } catch (Exception e3) {
                        }
                    }
                }
            }
        }
    }
}
