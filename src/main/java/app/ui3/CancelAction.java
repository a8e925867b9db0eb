/*
 * Callback that sends FarmController command -2, then calls BaseScreen.dismiss(true).
 */
package app.ui3;

public final class CancelAction implements Callback {
    CancelAction() {
    }

    public final void handle(Object data) {
        FarmController.sendCommand(-2);
        BaseScreen.dismiss(true);
    }
}
