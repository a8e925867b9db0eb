/*
 * Sends key code -3 to the dispatcher, then closes the current alert.
 */
package app.ui2;

public final class SoftKeyAction3 implements CommandListener2 {

    SoftKeyAction3() {}

    @Override
	public final void handleCommand(Object data) {
        Dispatcher.dispatchKey(-3);
        Alert.dismiss(true);
    }
}
