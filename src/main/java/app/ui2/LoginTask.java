/*
 * Shows an info message, then logs in with the stored username and password and the loaded
 * settings.
 */
package app.ui2;

public final class LoginTask implements CommandHandler {
    LoginTask() {
    }

    public final void handleCommand(Object data) {
        String text = MapCell.getText(265);
        Dialog.showInfo(text, true);
        SessionManager.login(LoginScreen.username, LoginScreen.password, Settings.load());
    }
}
