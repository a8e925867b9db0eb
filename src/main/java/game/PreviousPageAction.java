/*
 * Sends a join-room request for room -3 and marks the screen busy.
 */
package game;

public final class PreviousPageAction implements Callback {

    PreviousPageAction() {
    }

    public void handle(Object data) {
        Navigator.sendJoinRoom(-3);
        BaseScreen.setBusy(true);
    }
}
