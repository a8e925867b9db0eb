/*
 * Opens a BuddyScreen listing the result Vector, then clears PendingRequest.pending.
 */
package app.ui;

import java.util.Vector;

final class ResultCallback implements ActionHandler
{
	ResultCallback(CommandDialogs cmd)
	{
	}

	public void onResult(Object result)
	{
		Vector accounts = (Vector) result;
		BuddyScreen screen = new BuddyScreen();
		screen.setItems(accounts);
		screen.open(0, true);
		PendingRequest.pending = null;
	}

}
