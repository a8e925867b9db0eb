package app.ui3;

/** Lambda-style callback: shows an alert, resets the navigator and marks the login screen initialized. */
public final class RegisterTask
implements Callback
{
	public final void handle(Object data)
	{
		// Uses the same alert message as ServerTask, then resets navigation.
		BaseScreen.showAlert(Sprite.getMessage(552), true);
		Navigator.reset();
		LoginScreen.initialized = true;
	}

	RegisterTask(LoginScreen screen)
	{
	}
}
