/*
 * Closes the current alert and removes the Bounds entry 4 that login adds.
 */
package app.ui2;

public final class ServerCloseAction implements CommandListener2 {

    ServerCloseAction() {}

    @Override
	public final void handleCommand(Object data) {
        Alert.dismiss(true);
        Bounds.remove((byte) 4);
    }
}
