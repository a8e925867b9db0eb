/*
 * Sends key code -5 to the dispatcher, then closes the current alert.
 */
package app.ui2;

public final class SoftKeyAction5 implements CommandListener2 {

    SoftKeyAction5() {}

    @Override
	public final void handleCommand(Object data) {
        Dispatcher.dispatchKey(-5);
        Alert.dismiss(true);
    }
}
