/*
 * Callback that ignores its argument and the constructor's handler and steps back through
 * Navigator.goBack.
 */
package app.ui3;

public final class ResumeAction implements Callback {
    ResumeAction(PacketHandler handler) {}

    public final void handle(Object arg) {
        Navigator.goBack();
    }
}
