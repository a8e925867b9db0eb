/*
 * Shows an info message on every command, but logs in again with the saved username and password
 * only when more than 2000 ms have passed since the screen's lastUpdateTime.
 */
package app.ui2;

public final class AccountSwitchTask implements CommandHandler {
    private final LoginScreen screen;

    AccountSwitchTask(LoginScreen screen) {
        this.screen = screen;
    }

    public final void handleCommand(Object data) {
        String text = MapCell.getText(386);
        Dialog.showInfo(text, true);
        if (System.currentTimeMillis() - this.screen.lastUpdateTime > 2000L) {
            SessionManager.relogin(LoginScreen.username, LoginScreen.password);
            this.screen.lastUpdateTime = System.currentTimeMillis();
        }
    }
}
