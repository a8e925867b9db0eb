/*
 * Callback that clears the stored account username when handled.
 */
package game;

public final class ClearLoginAction implements Callback
{

	ClearLoginAction(Account account)
	{
	}

	public final void handle(Object param1)
	{
		Account.setUsername((String) null);
	}
}
