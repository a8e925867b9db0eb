/*
 * Shows an info message, runs SessionManager.testServers, then sets LoginScreen.classInitialized
 * to true.
 */
package app.ui2;

public final class ServerTestTask implements CommandHandler {
    ServerTestTask(LoginScreen loginScreen) {
    }

    public final void handleCommand(Object data) {
        String text = MapCell.getText(552);
        Dialog.showInfo(text, true);
        SessionManager.testServers();
        LoginScreen.classInitialized = true;
    }
}
