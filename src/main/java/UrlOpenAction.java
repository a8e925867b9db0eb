import javax.microedition.io.ConnectionNotFoundException;

// Handles the connection error commands: retrying, opening a URL and leaving for the browser.
public final class UrlOpenAction implements CommandListener2 {
	// Shows the connection failure message with a retry command.
	public final void showConnectionError(){
		// The retry command has id 1, which onResult handles by starting the background task.
		Dialog2.showMessage(IsoTile.getMessage(82),
				new MenuCommand(1, IsoTile.getMessage(580), this),
				null, 
				MenuCommand.backCommand,
				true);
	}

    public final void onResult(Object par_argument) {
		MenuCommand command;
		// The argument is an array whose first element is the chosen command. Ids other than 1, 2
		// and 48 do nothing.
		switch((command = (MenuCommand)((Object[])par_argument)[0]).id) {
		case 2:
			String url = (String)command.data;
			try {
                Display2.instance.midlet.platformRequest(url);
			} catch (ConnectionNotFoundException e) {
				;
			}
			break;
		case 48:
			try {
                ((BaseScreen)Display2.getCurrentScreen()).onExit();
                Display2.instance.midlet.platformRequest(null);
			} catch (ConnectionNotFoundException e) {
				;
			   }
			break;
		case 1:
				Dialog2.showWaiting(true);
			new Thread(new BackgroundTask(this)).start();
			break;
		default:
			;
		}
	}
}
