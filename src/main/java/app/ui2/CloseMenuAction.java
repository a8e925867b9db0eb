/*
 * Command listener that ends the session via SessionManager.exit, ignoring its dispatcher and
 * argument.
 */
package app.ui2;

public final class CloseMenuAction implements CommandListener2 {
    CloseMenuAction(PacketDispatcher dispatcher) {
    }

    public final void handleCommand(Object o) {
        SessionManager.exit();
    }
}
