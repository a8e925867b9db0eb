/*
 * Expects a Vector as data, shows it in a new BuddyScreen, then clears Session.instance.
 */
package app.ui3;

import java.util.Vector;

public final class RecordSaveCallback implements Callback {
	RecordSaveCallback(DialogManager main) {
	}

	public final void handle(Object data) {
		Vector taskList = (Vector) data;
		BuddyScreen taskScreen = new BuddyScreen();
		taskScreen.setItems(taskList);
		taskScreen.show(0, true);
		Session.instance = null;
	}
}
