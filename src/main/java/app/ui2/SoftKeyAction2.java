/*
 * Sends key code -2 to the dispatcher, then closes the current alert.
 */
package app.ui2;

public final class SoftKeyAction2 implements CommandListener2 {

    SoftKeyAction2() {}

    @Override
	public final void handleCommand(Object data) {
        Dispatcher.dispatchKey(-2);
        Alert.dismiss(true);
    }
}
