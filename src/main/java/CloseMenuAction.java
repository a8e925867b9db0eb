/**
 * Command listener that exits the application when performed; the handler is ignored.
 */
public final class CloseMenuAction implements CommandListener2
{
	CloseMenuAction(final ServerMessageHandler handler) { }
	
	public final void perform(final Object sender)
	{
		AppControl.exit();
	}
}
