/*
 * Ignores the command data and asks its login screen to show the server list.
 */
package app.ui2;

public final class ExitTask implements CommandHandler {
    private final LoginScreen screen;

    ExitTask(LoginScreen screen) {
        this.screen = screen;
    }

    public final void handleCommand(Object data) {
        this.screen.showServerList();
    }
}
