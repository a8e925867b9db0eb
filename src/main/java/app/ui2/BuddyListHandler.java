/*
 * Shows a received buddy list, reusing the open buddy screen when it is current, then clears the
 * request listener.
 */
package app.ui2;

import java.util.Vector;

public final class BuddyListHandler implements CommandListener2
{
	BuddyListHandler() {
	}

	public final void handleCommand(Object object)
	{
		((ScreenManager) Screen.current).dismissActive();
		Vector buddies = (Vector) object;
		BuddyScreen screen;
		// Checking the title updates the visible screen instead of stacking a new one.
		if (((ScreenManager) Screen.current).title.equals("BUDDY_SCREEN"))
			screen = (BuddyScreen) Screen.current;
		else
			screen = new BuddyScreen();
		screen.setItems(buddies);
		screen.activate(0, true);

		BuddyRequest.eventListener = null;
	}
}
