/*
 * Handles a page returned for a MessageScreen: hides loading, steps that list's page index back by
 * one, redraws the list and clears ListRequest.pendingCallback.
 */
package app.ui;

import java.util.Vector;

public final class DecrementCallback implements CommandListener2 {

    public final void onResult(Object data) {
        Dialog.hideLoading();
        byte i = MessageScreen.getListIndex(screen);
        // Only a positive list index changes the page and redraws. Otherwise nothing is shown, but
        // the pending callback is still cleared.
        if (i > 0) {
            MessageScreen.pageIndexes[i] -= 1;
            screen.showList((Vector) data, screen.title);
        }
        ListRequest.pendingCallback = null;
    }

    DecrementCallback(MessageScreen screen) {
        this.screen = screen;
    }
    private final MessageScreen screen;

}
