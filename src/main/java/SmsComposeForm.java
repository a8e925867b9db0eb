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

public final class SmsComposeForm extends Form
    implements CommandListener
{

    private TextField addressField;

    private TextField messageField;

    private Command sendCommand;

    private Command backCommand;

    private Display display;

    private CommandListener2 listener;

    public SmsComposeForm(String s, String s1, CommandListener2 commandlistener2, Display display1)
    {
        super(s);
        // Number field of at most 15 characters; constraint 3 is TextField.PHONENUMBER.
        addressField = new TextField((new StringBuffer()).append(Strings.get(14)).append(":").toString(), "", 15, 3);
        // Message field of up to 600 characters with no input constraint, prefilled with s1.
        messageField = new TextField((new StringBuffer()).append(Strings.get(10)).append(":").toString(), s1, 600, 0);
        // Send has type OK with priority 0, and back has type EXIT with priority 1.
        sendCommand = new Command(Strings.get(9), 4, 0);
        backCommand = new Command(Strings.get(8), 7, 1);
        listener = commandlistener2;
        append(addressField);
        append(messageField);
        addCommand(sendCommand);
        addCommand(backCommand);
        display = display1;
        setCommandListener(this);
    }

    /**
     * Commands are matched by identity against the two fields, so any other command does nothing.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        Object obj = null;
        if(command == backCommand)
            listener.execute(new Object[] {
                new MenuCommand(-1, "", listener), this
            });
        else
        if(command == sendCommand)
        {
            String s = addressField.getString();
            String s1 = messageField.getString();
            // An empty number shows an alert for two seconds and returns before any connection is
            // opened.
            if(s.equals(""))
            {
                Alert alert = new Alert(Strings.get(12));
                alert.setString(Strings.get(15));
                alert.setTimeout(2000);
                display.setCurrent(alert);
                return;
            }
            try
            {
                obj = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(s).toString());
            }
            catch(Exception exception)
            {
                Alert alert1 = new Alert("Alert");
                alert1.setString(Strings.get(11));
                alert1.setTimeout(2000);
                display.setCurrent(alert1);
            }
            try
            {
                TextMessage textmessage = (TextMessage)((MessageConnection) (obj)).newMessage("text");
                textmessage.setAddress((new StringBuffer()).append("sms://").append(s).toString());
                textmessage.setPayloadText(s1);
                ((MessageConnection) (obj)).send(textmessage);
            }
            catch(Exception exception1)
            {
                Alert alert2 = new Alert(Strings.get(12), "", null, AlertType.INFO);
                alert2.setTimeout(-2);
                alert2.setString(Strings.get(13));
                display.setCurrent(alert2);
            }
            finally
            {
                // Runs whether sending succeeded or not; errors on close are ignored.
                if(obj != null)
                    try
                    {
                        ((MessageConnection) (obj)).close();
                    }
                    catch(Exception exception2) { }
            }
            return;
        }
    }
}
