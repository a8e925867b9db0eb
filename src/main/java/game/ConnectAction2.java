/*
 * Closes the current NavigableScreen's popup and shows message 0x183 as a notice. It then connects
 * to the server and port read from the owning account.
 */
package game;

public final class ConnectAction2 implements Callback
{

	private final Account owner;

	ConnectAction2(Account owner)
	{
		this.owner = owner;
	}

	public final void handle(Object param1)
	{
		((NavigableScreen) Display2.current).closeCurrentPopup();
		BaseScreen.showNotice(Sprite.getMessage(0x183), false);
		AppState.connect(Account.getServer(this.owner),
				Account.getPort(this.owner));
	}

}
