package app.ui;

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

public final class SmsForm extends Form implements CommandListener {
   	/* Recipient number and message text */
   	private TextField destination = 
	   new TextField(Strings.get(14) + ":", "", 15,
			   TextField.PHONENUMBER);
   	
	private TextField message;

	private Command sendCommand, cancelCommand;

	private ActionHandler listener;
	
	private Display display;

	public SmsForm(String title, String msg, ActionHandler listener, Display display) {
		
		super(title);
		// The message field starts with msg and holds up to 600 characters.
		message = new TextField(Strings.get(10) + ":",msg, 600, TextField.ANY);
	
		sendCommand = new Command(Strings.get(9), Command.OK, 0);
		cancelCommand = new Command(Strings.get(8), Command.EXIT, 1);
		
		this.listener = listener;

		append(destination);
		append(message);
		addCommand(sendCommand);
		addCommand(cancelCommand);
	
		this.display = display;
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == cancelCommand) {
			// The command is wrapped in an Object[] with the form, the same shape
			// GameView.onAction reads its command from at element 0.
			listener.onAction(new Object[] { new Command2(-1,"", listener), this });
		} else if (command == sendCommand) {
		       MessageConnection mc = null;
		       TextMessage txt = null;
		       String data = destination.getString();
		       String msg = this.message.getString();

		       if (data.equals("")) {
			  Alert alert_invalid = new Alert(Strings.get(12));
			  alert_invalid.setString(Strings.get(15));
			  alert_invalid.setTimeout(2000);
			  this.display.setCurrent(alert_invalid);
		       } else {
			  try {
			     mc = (MessageConnection) lib.Connector.open("sms://"+data);
			  }
		       catch (Exception e) {
				  Alert alert_fail = new Alert("Alert");
			      alert_fail.setString(Strings.get(11));
			      alert_fail.setTimeout(2000);
			      this.display.setCurrent(alert_fail);
		      }
		      try {
				  txt = (TextMessage)mc.newMessage("text");
				  txt.setAddress("sms://"+data);
				  txt.setPayloadText(msg);
				  mc.send(txt);
			  } catch (Exception e) {
				  Alert alert_succes = new Alert(Strings.get(12),"",null,lib.AlertType.INFO);
				  alert_succes.setTimeout(Alert.FOREVER);
				  alert_succes.setString(Strings.get(13));
				  this.display.setCurrent(alert_succes);
			  }
		
		
		       }
		}
	}
	
}
