/*
 * Shows a received buddy list, which must be a Vector: it closes the current popup, reuses the
 * screen titled BUDDY_SCREEN or makes a new one, fills it, and clears Session.pendingBuddyList.
 */
package app.ui3;

import java.util.Vector;

public final class BuddyListHandler implements Callback {
    BuddyListHandler() {}

    public final void handle(Object response) {
        ((Screen) Display2.currentScreen).removePopup();

        Vector buddyData = (Vector) response;
        BuddyScreen screen;
        if (((Screen) Display2.currentScreen).title.equals("BUDDY_SCREEN")) {
            screen = (BuddyScreen) Display2.currentScreen;
        } else {
            screen = new BuddyScreen();
        }

        screen.setBuddies(buddyData);
        screen.navigate(0, true);
        Session.pendingBuddyList = null;
    }
}
