package app.ui3;

/** Lambda-style callback: rebuilds the owner's server list. */
public final class UpdateTask
implements Callback
{
	/**
	 * Ignores data and rebuilds the owner's server list on each call.
	 */
	public final void handle(Object data)
	{
		this.owner.buildServerList();
	}

	UpdateTask(LoginScreen owner)
	{
		super();
		this.owner = owner;
	}

	private final LoginScreen owner;
}
