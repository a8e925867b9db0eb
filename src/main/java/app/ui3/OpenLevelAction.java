package app.ui3;

/**
 * Callback that sends the setting for its map id with flag true, then closes the current popup.
 */
public final class OpenLevelAction implements Callback {
	private final int mapId;

	OpenLevelAction(int mapId){
		this.mapId = mapId;
	}

	public final void handle(Object event) {
		MessageSender.sendSetting(this.mapId, true);
		((Screen) GameCanvas.currentScreen).removePopup();
	}
}
