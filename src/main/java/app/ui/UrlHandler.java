/*
 * Handles dialog commands by id: openLink's command comes back here as id 1 to start background
 * work, and id 2 opens the URL held in the command's data.
 */
package app.ui;

import javax.microedition.io.ConnectionNotFoundException;

public final class UrlHandler implements CommandListener2 {

    public final void onAction(final Object data) {
        Command2 command;
        // The event payload is an array whose first element is the chosen command.
        command = (Command2) ((Object[]) data)[0];
        switch (command.id) {
            case 48:
                try {
                    ((Screen) Display2.getCurrentScreen()).closePopup();
                    Display2.instance.midlet.platformRequest(null);
                } catch (ConnectionNotFoundException e) {
                }
                break;
            case 1:
                Dialog.showLoading(true);
                // The loading indicator shows first, then the work runs on a new thread so this
                // call returns at once.
                new Thread(new AsyncStarter(this)).start();
                break;
            case 2:
                final String url = (String) command.data;
                // If the URL cannot be opened, the exception is swallowed with no message to the
                // user.
                try {
                    Display2.instance.midlet.platformRequest(url);
                } catch (ConnectionNotFoundException e) {
                }
                break;
        }
    }

    public final void openLink() {
        Dialog.showMessage(IsoTile.getText(82), new Command2(1, IsoTile.getText(580), this), null, Command2.backCommand, true);
    }
}
