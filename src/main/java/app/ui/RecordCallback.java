/*
 * Handles the first load of a MessageScreen's list: hides loading and marks the screen loaded.
 * When the list index is valid, it clamps a negative page index to 0 and shows the data under the
 * title given at construction, not screen.title.
 */
package app.ui;

import java.util.Vector;

public final class RecordCallback implements CommandListener2 {

    public final void onResult(Object data) {
        Dialog.hideLoading();
        byte i = MessageScreen.getListIndex(screen);
        screen.loaded = true;
        // A negative list index skips the display, but loaded is still set and the pending
        // callback is still cleared.
        if (i >= 0) {
            if (MessageScreen.pageIndexes[i] < 0) {
                MessageScreen.pageIndexes[i] = 0;
            }
            screen.showList((Vector) data, different);
        }
        ListRequest.pendingCallback = null;
    }

    RecordCallback(MessageScreen screen, String string) {
        this.screen = screen;
        different = string;
    }
    private final MessageScreen screen;
    private final String different;

}
