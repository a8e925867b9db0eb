package app.ui2;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Shows an alert with text 82 whose command id 1 routes back here, then acts on the chosen
 * command's id: 1 starts the startup runnable, 2 opens a URL, and 48 dismisses the active screen
 * before a platform request.
 */
public final class UpdateHandler implements CommandListener2 {

    /**
     * The command with id 1 and the label from text 580 is bound to this handler, so choosing it
     * lands in case 1.
     */
    public final void showUpdateDialog() {
        Alert.show(MapCell.getText(82), new MenuCommand(1, MapCell.getText(580), this),
                null, MenuCommand.exitCommand, true);
    }

    public final void handleCommand(Object object) {
        // Expects an Object[] whose first element is the chosen MenuCommand; ids other than 1, 2
        // and 48 do nothing.
        MenuCommand command = (MenuCommand) ((Object[]) object)[0];
        switch (command.id) {
            case 1: {
                Alert.setBusy(true);
                // The startup work runs on its own thread while the busy indicator shows.
                new Thread(new StartupRunnable(this)).start();
                return;
            }
            case 2: {
                String link = (String) command.data;
                try {
                    // command.data must be the URL string; a ConnectionNotFoundException from
                    // platformRequest is ignored.
                    Screen.host.midlet.platformRequest(link);
                } catch (ConnectionNotFoundException consEx) {
                }
                return;
            }
            case 48: {
                try {
                    ((ScreenManager) Screen.getCurrent()).dismissActive();
                    Screen.host.midlet.platformRequest(null);
                } catch (ConnectionNotFoundException e) {
                }
                return;
            }
        }
    }
}
