/*
 * Closes the current NavigableScreen's popup, then shows message 46 as a notice.
 */
package game;

public final class ConfirmQuitAction implements Callback
{

	ConfirmQuitAction(Account account)
	{
	}

	public final void handle(Object param1)
	{
		((NavigableScreen) Display2.current).closeCurrentPopup();
		BaseScreen.showNotice(Sprite.getMessage(46), false);
	}
}
