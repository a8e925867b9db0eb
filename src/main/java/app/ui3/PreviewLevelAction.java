package app.ui3;

/**
 * Callback that sends the setting for its map id with flag false, then closes the current popup.
 */
public final class PreviewLevelAction implements Callback {
	private final int mapId;

	PreviewLevelAction(int mapId){
		this.mapId = mapId;
	}
	public final void handle(Object event) {
		MessageSender.sendSetting(this.mapId, false);
		((Screen) GameCanvas.currentScreen).removePopup();
	}

}
