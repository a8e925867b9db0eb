/*
 * Callback that sends FarmController command -5, then calls BaseScreen.dismiss(true); data is
 * ignored.
 */
package app.ui3;

public final class ReturnToMenuAction implements Callback {
    ReturnToMenuAction() {
    }

    public final void handle(Object data) {
        FarmController.sendCommand(-5);
        BaseScreen.dismiss(true);
    }
}
