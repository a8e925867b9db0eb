/*
 * Sends a join-room request for room -2 and marks the screen busy.
 */
package game;

public final class NextPageAction implements Callback {

    NextPageAction() {
    }

    public void handle(Object data) {
        Navigator.sendJoinRoom(-2);
        BaseScreen.setBusy(true);
    }
}
