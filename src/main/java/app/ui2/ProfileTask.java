/*
 * Ignores the screen and the data, shows an info message and reloads through Midlet.reload.
 */
package app.ui2;

public final class ProfileTask implements CommandHandler {
    ProfileTask(LoginScreen loginScreen) {
    }

    public final void handleCommand(Object data) {
        String text = MapCell.getText(552);
        Dialog.showInfo(text, true);
        Midlet.reload();
    }
}
