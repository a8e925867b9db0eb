/*
 * Callback that ignores its argument and the constructor's handler and steps back through
 * Navigator.goBack.
 */
package app.ui3;

public final class ReturnAction implements Callback {
    ReturnAction(PacketHandler handler) {}

    public final void handle(Object arg) {
        Navigator.goBack();
    }
}
