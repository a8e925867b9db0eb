/*
 * Dismisses the current dialog after sending key code -5 through Notifier.
 */
package app.ui;

public final class CancelCallback implements ActionHandler {
	CancelCallback() {
	}

	public final void onAction(Object data) {
		Notifier.sendKey(-5);
		Dialog.dismiss(true);
	}
}
