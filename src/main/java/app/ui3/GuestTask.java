package app.ui3;

/** Lambda-style callback: navigates with mode 1. */
public final class GuestTask
implements Callback
{
	/**
	 * Ignores data and always navigates with mode 1.
	 */
	public final void handle(Object data)
	{
		Navigator.navigate(1);
	}

	GuestTask(LoginScreen screen)
	{
	}
}
