/*
 * Handles a command by creating a Unit2 dialog and entering it animated.
 */
package app.ui2;

public final class StatsCommand implements CommandListener2 {
	
	StatsCommand() {
	}

	
	public final void handleCommand(Object refObj) {
		Unit2 dialog = new Unit2();
		dialog.onEnter(true);
	}
}
