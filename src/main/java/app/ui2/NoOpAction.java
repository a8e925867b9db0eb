/*
 * Command listener whose handler ignores the command and does nothing.
 */
package app.ui2;

public final class NoOpAction implements CommandListener2 {
    NoOpAction(PacketDispatcher dispatcher) {
    }

    public final void handleCommand(Object o) {
    }
}
