/**
 * Command listener that keeps a page address and opens it with Dialog2.open, passing false, when
 * performed.
 */
public final class OpenPageAction implements CommandListener2
{
	private final String url;
	
	OpenPageAction(final ServerMessageHandler handler, final String url1)
	{
		this.url = url1;
	}
	
	public final void perform(final Object sender)
	{
		Dialog2.open(this.url, false);
	}
}
