/*
 * Replaces a MessageScreen's list with new data: hides loading and clamps a negative page index to
 * 0. When the Vector holds items, it clears the old list and shows the new one. The pending
 * request callback is cleared either way.
 */
package app.ui;

import java.util.Vector;

public final class ListRemoveCallback implements CommandListener2 {

    public final void onResult(Object data) {
        Dialog.hideLoading();
        byte i = MessageScreen.getListIndex(screen);
        if (MessageScreen.pageIndexes[i] < 0) {
            MessageScreen.pageIndexes[i] = 0;
        }
        Vector vector = (Vector) data;
        // An empty result leaves the current list and title on screen.
        if (!vector.isEmpty()) {
            MessageScreen.clearList(screen);
            screen.showList(vector, screen.title);
        }
        ListRequest.pendingCallback = null;
    }

    ListRemoveCallback(MessageScreen screen) {
        this.screen = screen;
    }
    private final MessageScreen screen;

}
