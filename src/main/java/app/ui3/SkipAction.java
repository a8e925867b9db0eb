/*
 * Callback that sends FarmController command -3, then calls BaseScreen.dismiss(true).
 */
package app.ui3;

public final class SkipAction implements Callback {
    SkipAction() {
    }

    public final void handle(Object data) {
        FarmController.sendCommand(-3);
        BaseScreen.dismiss(true);
    }
}
