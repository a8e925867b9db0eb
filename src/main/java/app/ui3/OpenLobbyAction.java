package app.ui3;

/**
 * Callback that closes the current popup and shows message 46.
 */
public final class OpenLobbyAction implements Callback {

	OpenLobbyAction(AppInfo appInfo){
	}

	public final void handle(Object event) {
		((Screen)GameCanvas.getCurrent()).removePopup();
		String message = Sprite.getMessage(46);
		BaseScreen.showMessage(message, false);
	}
}
