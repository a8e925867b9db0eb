package app.ui3;

/** Shows an alert and retries the credential login at most once every 2 seconds. */
public final class LoginTask
implements Callback
{
	public final void handle(Object data)
	{
		BaseScreen.showAlert(Sprite.getMessage(386), true);

		// The alert shows on every call, but navigation only runs if more than 2000 ms passed
		// since the last attempt.
		if (System.currentTimeMillis() - owner.timestamp > 2000L) {
			Navigator.navigate(LoginScreen.username, LoginScreen.password);
			owner.timestamp = System.currentTimeMillis();
		}
	}

	LoginTask(LoginScreen owner)
	{
		this.owner = owner;
	}

	private final LoginScreen owner;
}
