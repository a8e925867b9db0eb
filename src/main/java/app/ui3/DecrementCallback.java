/*
 * Handles a list response for an inbox screen by hiding the waiting indicator, lowering that
 * screen's count and redrawing its list.
 */
package app.ui3;

import java.util.Vector;

public final class DecrementCallback implements Callback {
    private final InboxScreen owner;

    DecrementCallback(InboxScreen owner) {
        this.owner = owner;
    }

    public final void handle(Object payload) {
        BaseScreen.hideWaiting();
        byte index;
        // An index of 0 or less skips both the decrement and the redraw, but Session.pending is
        // still cleared.
        if ((index = InboxScreen.findIndex(owner)) > 0) {
            InboxScreen.counts[index]--;
            owner.showList((Vector) payload, owner.listTitle);
        }
        Session.pending = null;
    }
}
