/**
 * Command listener that exits the application when performed; the handler is unused.
 */
public final class ExitAction implements CommandListener2
{
	ExitAction(final ServerMessageHandler handler) { }
	
	public final void perform(final Object sender)
	{
		AppControl.exit();
	}
}
