package app.ui2;

import java.util.Vector;

/**
 * Handles a reply for a message screen. It hides the alert and, only when the screen's index is
 * above zero, decrements that screen's counter and repopulates it from the reply vector; the
 * pending buddy request is cleared in every case.
 */
public final class CountDownHandler implements CommandListener2 {

    private final MessageScreen owner;

    CountDownHandler(MessageScreen owner) {
        this.owner = owner;
    }

    public final void handleCommand(Object object) {
        Alert.hide();
        byte index;
        if ((index = MessageScreen.indexOf(this.owner)) > 0) {
            MessageScreen.counters[index]--;
            this.owner.populate((Vector) object, this.owner.emptyKey);
        }
        BuddyRequest.pending = null;
    }
}
