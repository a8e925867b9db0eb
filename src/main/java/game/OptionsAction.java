/*
 * Callback that marks the screen busy, sets session state 32 and sends a join-room request for -4.
 */
package game;

public final class OptionsAction implements Callback {
    OptionsAction() {
    }

    public final void handle(Object obj) {
        BaseScreen.setBusy(true);
        Session.state = 32;
        Navigator.sendJoinRoom(-4);
    }
}
