/*
 * Dismisses the current dialog, then sends the single byte 4 through PacketSender.
 */
package app.ui;

public final class SubmitCallback implements ActionHandler {
	SubmitCallback() {
	}

	public final void onAction(Object data) {
		Dialog.dismiss(true);
		PacketSender.sendByte((byte) 4);
	}
}
