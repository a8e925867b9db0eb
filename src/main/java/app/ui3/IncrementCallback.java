/*
 * On a response, raises the owning inbox screen's count by one, clears Session.pending and redraws
 * the list from the payload Vector.
 */
package app.ui3;

import java.util.Vector;

public final class IncrementCallback implements Callback {
    private final InboxScreen owner;

    IncrementCallback(InboxScreen owner) {
        this.owner = owner;
    }

    public final void handle(Object payload) {
        byte index = InboxScreen.findIndex(this.owner);
        // A negative count is first reset to 0, so -3 becomes 1 after the increment.
        if (InboxScreen.counts[index] < 0) {
            InboxScreen.counts[index] = 0;
        }
        InboxScreen.counts[index]++;
        Session.pending = null;
        this.owner.showList((Vector) payload, this.owner.listTitle);
    }
}
