/*
 * Sends key code -4 to the dispatcher, then closes the current alert.
 */
package app.ui2;

public final class SoftKeyAction4 implements CommandListener2 {

    SoftKeyAction4() {}

    @Override
	public final void handleCommand(Object data) {
        Dispatcher.dispatchKey(-4);
        Alert.dismiss(true);
    }
}
