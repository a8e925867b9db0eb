/*
 * Handles a refresh response: hides the waiting indicator, marks the owning inbox screen refreshed
 * and shows the payload list under the label given at construction.
 */
package app.ui3;

import java.util.Vector;

public final class ResultCallback implements Callback {
    private final InboxScreen owner;
    private final String label;

    ResultCallback(InboxScreen owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    public final void handle(Object payload) {
        BaseScreen.hideWaiting();
        byte index = InboxScreen.findIndex(owner);
        owner.refreshed = true;
        // A negative index skips the count floor and the list, though refreshed is already set and
        // Session.pending is still cleared.
        if (index >= 0) {
            if (InboxScreen.counts[index] < 0) {
                InboxScreen.counts[index] = 0;
            }
            owner.showList((Vector) payload, label);
        }
        Session.pending = null;
    }
}
