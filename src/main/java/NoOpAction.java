// does nothing
public final class NoOpAction implements CommandListener2
{
	/**
	 * The handler argument is not kept, and perform has no effect.
	 */
	NoOpAction(final ServerMessageHandler handler)
	{
	}
	
	public final void perform(final Object sender)
	{
	}
}
