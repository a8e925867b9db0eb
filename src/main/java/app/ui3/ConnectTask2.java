package app.ui3;

/** Lambda-style callback: shows an alert and navigates with the saved credentials. */
public final class ConnectTask2
implements Callback
{
	public final void handle(Object data)
	{
		BaseScreen.showAlert(Sprite.getMessage(265), true);
		// Navigates with the username and password last stored on LoginScreen; data is not read.
		Navigator.navigate(LoginScreen.username, LoginScreen.password, AppInfo.getInfo());
	}

	ConnectTask2()
	{
	}
}
