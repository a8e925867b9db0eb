/*
 * Hides the waiting indicator and, when the returned Vector has entries, clears the screen's
 * pending state and shows the list.
 */
package app.ui3;

import java.util.Vector;


public final class ListCallback implements Callback {

    private final InboxScreen owner;

    ListCallback(InboxScreen owner) {
        this.owner = owner;
    }

    public final void handle(Object payload) {
        BaseScreen.hideWaiting();
        byte index = InboxScreen.findIndex(this.owner);
        if (InboxScreen.counts[index] < 0) {
            InboxScreen.counts[index] = 0;
        }

        Vector entries;
        // An empty Vector leaves the current list on screen; the count is still floored at 0
        // above, and Session.pending is cleared either way.
        if (!(entries = (Vector) payload).isEmpty()) {
            InboxScreen.clearPending(this.owner);
            this.owner.showList(entries, this.owner.listTitle);
        }
        Session.pending = null;
    }
}
