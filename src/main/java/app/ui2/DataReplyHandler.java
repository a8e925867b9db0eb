package app.ui2;

import java.util.Vector;

/**
 * Handles a data reply for a message screen under a key supplied by the caller. It hides the alert
 * and marks the screen as loading. If the screen is found, it clamps a negative counter to zero
 * without incrementing it and repopulates the screen with that key rather than emptyKey.
 */
public final class DataReplyHandler implements CommandListener2 {

    private final MessageScreen owner;
    private final String key;

    DataReplyHandler(MessageScreen owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public final void handleCommand(Object object) {
        Alert.hide();
        byte index = MessageScreen.indexOf(this.owner);
        this.owner.loading = true;
        if (index >= 0) {
            if (MessageScreen.counters[index] < 0) {
                MessageScreen.counters[index] = 0;
            }
            this.owner.populate((Vector) object, this.key);
        }
        BuddyRequest.pending = null;
    }
}
