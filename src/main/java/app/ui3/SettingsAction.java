package app.ui3;

/** Lambda-style callback: shows the screen, sets the auth mode and sends a join request. */
public final class SettingsAction
implements Callback
{
	public final void handle(Object data)
	{
		BaseScreen.show(true);

		// The auth mode is set before the join request goes out.
		AppConfig.authMode = 32;
		FarmController.sendJoin(-4);
	}

	SettingsAction()
	{
	}
}
