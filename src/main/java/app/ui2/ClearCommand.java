/*
 * Forwards each command object unchanged to FarmWorld.onImageDownloaded.
 */
package app.ui2;

public final class ClearCommand implements CommandListener2 {
	
	ClearCommand() {
	}

	
	public final void handleCommand(Object refObj) {
		FarmWorld.onImageDownloaded(refObj);
	}
}
