/*
 * Handles any callback by showing message 291 and ignores the passed data.
 */
package app.ui3;

public final class HelpCallback implements Callback {
	HelpCallback(AppInfo app) {
	}

	public final void handle(Object data) {
		BaseScreen.show(Sprite.getMessage(291), true);
	}
}
