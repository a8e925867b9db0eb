/*
 * Sends a join-room request for room -4 and marks the screen busy.
 */
package game;

public final class BackAction implements Callback {

    BackAction() {
    }

    public void handle(Object data) {
        Navigator.sendJoinRoom(-4);
        BaseScreen.setBusy(true);
    }
}
