/*
 * Calls Dialog.display, sets AppConfig.mode to 32 and sends selection -4.
 */
package app.ui2;

public final class ExitAction2 implements CommandHandler {
    ExitAction2() {
    }

    public final void handleCommand(Object data) {
        Dialog.display(true);
        AppConfig.mode = 32;
        Dispatcher.sendSelection(-4);
    }
}
