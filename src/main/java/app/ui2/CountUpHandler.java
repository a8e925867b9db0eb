package app.ui2;

import java.util.Vector;

/**
 * Handles a reply by raising the owner screen's counter, first clamping a negative counter to
 * zero. It clears the pending buddy request before repopulating the screen from the reply vector.
 */
public final class CountUpHandler implements CommandListener2 {

    private final MessageScreen owner;

    CountUpHandler(MessageScreen owner) {
        this.owner = owner;
    }

    public final void handleCommand(Object object) {
        byte index;
        // The index is used without a check, so indexOf must find the owner.
        if (MessageScreen.counters[index = MessageScreen.indexOf(this.owner)] < 0) {
            MessageScreen.counters[index] = 0;
        }
        MessageScreen.counters[index]++;
        BuddyRequest.pending = null;
        this.owner.populate((Vector) object, this.owner.emptyKey);
    }
}
