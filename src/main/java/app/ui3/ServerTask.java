package app.ui3;

/** Lambda-style callback: alerts the user and clears all dialogs. */
public final class ServerTask
implements Callback
{
	public final void handle(Object data)
	{
		BaseScreen.showAlert(Sprite.getMessage(552), true);
		// Every dialog is cleared after the alert.
		DialogManager.clearAll();
	}

	ServerTask(LoginScreen screen)
	{
	}
}
