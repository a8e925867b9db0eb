/*
 * Ignores the screen and the data, and starts a session with argument 1.
 */
package app.ui2;

public final class GuestLoginTask implements CommandHandler {
    GuestLoginTask(LoginScreen loginScreen) {
    }

    public final void handleCommand(Object data) {
        SessionManager.startSession(1);
    }
}
