/*
 * Callback that calls BaseScreen.dismiss(true), then sets Rect type 4.
 */
package app.ui3;

public final class LogoutAction implements Callback {
    LogoutAction() {
    }

    public final void handle(Object data) {
        BaseScreen.dismiss(true);
        Rect.setType((byte) 4);
    }
}
