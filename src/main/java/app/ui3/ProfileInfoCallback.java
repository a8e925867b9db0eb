/*
 * Handles any callback by showing message 350 and ignores the passed data.
 */
package app.ui3;

public final class ProfileInfoCallback implements Callback {
	ProfileInfoCallback(AppInfo app) {
	}

	public final void handle(Object data) {
		BaseScreen.show(Sprite.getMessage(350), true);
	}
}
