/*
 * Displays a received buddy list on the buddy screen, then clears the pending session value.
 */
package app.ui;

import java.util.Vector;

public final class BuddyListHandler implements ActionHandler {
	BuddyListHandler() {
	}

	public final void handleEvent(Object o) {
		((Screen) Display2.currentScreen).closePopup();

		Vector buddies = (Vector) o;

		// Reuses the current screen if it is titled BUDDY_SCREEN, otherwise creates a new one.
		BuddyScreen screen = ((Screen) Display2.currentScreen).title.equals("BUDDY_SCREEN") ? (BuddyScreen) Display2.currentScreen : new BuddyScreen();
		screen.setEntries(buddies);
		screen.switchTo(0, true);

		Session2.pending = null;
	}
}
