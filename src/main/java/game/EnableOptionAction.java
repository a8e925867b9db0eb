/*
 * Sends the setting with the stored option id as on, then closes the current NavigableScreen's
 * popup.
 */
package game;

public final class EnableOptionAction implements Callback
{

	private final int optionId;

	EnableOptionAction(int optionId)
	{
		this.optionId = optionId;
	}

	public final void handle(Object param1)
	{
		GameSender.sendSetting(this.optionId, true);
		((NavigableScreen) Display2.current).closeCurrentPopup();
	}
}
