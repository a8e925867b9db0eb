/*
 * Dismisses the current dialog after sending key code -4 through Notifier.
 */
package app.ui;

public final class RetryCallback implements ActionHandler {
	RetryCallback() {
	}

	public final void onAction(Object data) {
		Notifier.sendKey(-4);
		Dialog.dismiss(true);
	}
}
