package app.ui3;

/**
 * Callback that closes the current popup, shows message 387, then connects through Navigator to
 * the host and port held by its AppInfo owner.
 */
public final class ConnectAction2 implements Callback {
	private final AppInfo owner;

	ConnectAction2(AppInfo owner) {
		this.owner = owner;
	}

	public final void handle(Object event) {
		((Screen)GameCanvas.getCurrent()).removePopup();
		String message = Sprite.getMessage(387);
		BaseScreen.showMessage(message, false);
		Navigator.goTo(AppInfo.getHost(this.owner), AppInfo.getPort(this.owner));
	}
}
