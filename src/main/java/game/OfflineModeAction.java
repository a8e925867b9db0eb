/*
 * Shows message 0x16B as a notice, then switches the app to state 1.
 */
package game;

public final class OfflineModeAction implements Callback
{

	OfflineModeAction(Account account)
	{
	}

	public final void handle(Object param1)
	{
		String	text;
		BaseScreen.showNotice(text = Sprite.getMessage(0x16b), false);
		AppState.setState(1);
	}

}
