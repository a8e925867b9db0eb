/*
 * Callback whose constructor discards the handler and whose handle does nothing with its argument.
 */
package app.ui3;

// NoOpAction (no-op callback)
public final class NoOpAction implements Callback {
    NoOpAction(PacketHandler handler) {}

    public final void handle(Object arg) {}
}
