/*
 * Dismisses the current dialog after sending key code -3 through Notifier.
 */
package app.ui;

public final class SkipCallback implements ActionHandler {
	SkipCallback() {
	}

	public final void onAction(Object data) {
		Notifier.sendKey(-3);
		Dialog.dismiss(true);
	}
}
