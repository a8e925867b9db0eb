/*
 * Callback that sends FarmController command -4, then calls BaseScreen.dismiss(true).
 */
package app.ui3;

public final class BackAction implements Callback {
    BackAction() {
    }

    public final void handle(Object data) {
        FarmController.sendCommand(-4);
        BaseScreen.dismiss(true);
    }
}
