/*
 * Sends a join-room request for room -5 and marks the screen busy.
 */
package game;

public final class CancelAction implements Callback {

    CancelAction() {
    }

    public void handle(Object data) {
        Navigator.sendJoinRoom(-5);
        BaseScreen.setBusy(true);
    }
}
