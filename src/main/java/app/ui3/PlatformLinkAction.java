/*
 * Dispatches on the id of the Command2 found as the first element of an Object[] payload. Id 1
 * starts a background RunTask behind the waiting indicator, id 2 opens the URL in the command's
 * data through the MIDlet, and id 48 removes the main screen's popup and then calls
 * platformRequest(null).
 */
package app.ui3;

import javax.microedition.io.ConnectionNotFoundException;


public final class PlatformLinkAction implements Callback {

    /**
     * Shows message 82 with an id-1 command bound to this action, so choosing it comes back
     * through handle and starts the task.
     */
    public final void showConnectError() {

        BaseScreen.showDialog(Sprite.getMessage(82), new
                Command2(1, Sprite.getMessage(580), this), null,
                Command2.exitCommand, true);
    }

    public final void handle(Object payload) {

        Command2 command = (Command2) ((Object[]) payload)[0];
        switch (command.id) {
            case 1:
                BaseScreen.setWaiting(true);

                new Thread(new RunTask(this)).start();
                break;
            case 2:
                String url = (String) command.data;
                try {
                    GameCanvas.host.midlet.platformRequest(url);
                } catch (ConnectionNotFoundException e) {
                }
                break;
            case 48:
                // This branch needs the current screen to be a MainScreen; only
                // ConnectionNotFoundException is caught.
                try {
                    ((MainScreen) GameCanvas.currentScreen()).removePopup();
                    GameCanvas.host.midlet.platformRequest(null);
                } catch (ConnectionNotFoundException e) {
                }
                break;
        }
    }
}
