/*
 * Dismisses the current dialog after sending key code -2 through Notifier.
 */
package app.ui;

public final class CloseCallback implements ActionHandler {
	CloseCallback() {
	}

	public final void onAction(Object data) {
		Notifier.sendKey(-2);
		Dialog.dismiss(true);
	}
}
