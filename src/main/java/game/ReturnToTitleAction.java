/*
 * Marks the screen busy, then switches the app to state 2.
 */
package game;

public final class ReturnToTitleAction implements Callback
{

	ReturnToTitleAction(Account account)
	{
	}

	public final void handle(Object param1)
	{
		BaseScreen.setBusy(true);
		AppState.setState(2);

	}
}
