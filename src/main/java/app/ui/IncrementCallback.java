/*
 * Handles a next page for a MessageScreen: moves its page index forward, clears the pending
 * request callback and shows the received Vector.
 */
package app.ui;

import java.util.Vector;

public final class IncrementCallback implements CommandListener2 {

    public final void onResult(Object data) {
        byte i = MessageScreen.getListIndex(screen);
        // A negative index is first clamped to 0, so -1 ends as 1 while 2 becomes 3.
        if (MessageScreen.pageIndexes[i] < 0) {
            MessageScreen.pageIndexes[i] = 0;
        }
        MessageScreen.pageIndexes[i] += 1;
        // Cleared before showList, so it is already null if showList throws.
        ListRequest.pendingCallback = null;
        screen.showList((Vector) data, screen.title);
    }

    IncrementCallback(MessageScreen screen) {
        this.screen = screen;
    }
    private final MessageScreen screen;

}
