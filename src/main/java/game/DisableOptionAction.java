/*
 * Sends the setting with the stored option id as off, then closes the current NavigableScreen's
 * popup.
 */
package game;

public final class DisableOptionAction implements Callback
{

	private final int optionId;

	DisableOptionAction(int optionId)
	{
		this.optionId = optionId;
	}

	public final void handle(Object param1)
	{
		GameSender.sendSetting(this.optionId, false);
		((NavigableScreen) Display2.current).closeCurrentPopup();
	}
}
