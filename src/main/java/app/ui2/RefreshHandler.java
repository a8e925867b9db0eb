package app.ui2;

import java.util.Vector;

/**
 * Handles a refreshed message list. It hides the alert and clamps the owner screen's negative
 * counter to zero. Only a non-empty list resets the screen's pending state and repopulates it, so
 * an empty list leaves the screen as it was, and the pending buddy request is cleared either way.
 */
public final class RefreshHandler implements CommandListener2 {

    private final MessageScreen owner;

    RefreshHandler(MessageScreen owner) {
        this.owner = owner;
    }

    public final void handleCommand(Object object) {
        Alert.hide();
        byte index = MessageScreen.indexOf(this.owner);
        if (MessageScreen.counters[index] < 0) {
            MessageScreen.counters[index] = 0;
        }
        Vector messages;
        if (!(messages = (Vector) object).isEmpty()) {
            MessageScreen.resetPending(this.owner);
            this.owner.populate(messages, this.owner.emptyKey);
        }
        BuddyRequest.pending = null;
    }
}
