/*
 * Command listener that calls SessionManager.exit on any command; the dispatcher is unused.
 */
package app.ui2;

public final class ExitAction implements CommandListener2 {
    ExitAction(PacketDispatcher dispatcher) {
    }

    public final void handleCommand(Object o) {
        SessionManager.exit();
    }
}
