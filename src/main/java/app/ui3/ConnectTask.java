/*
 * Runnable that closes any existing link on the owning connection, connects it to the stored
 * endpoint and port, and reports the outcome to the owner's listener.
 */
package app.ui3;

import java.io.IOException;

public final class ConnectTask
implements Runnable
{
	private final String endpoint;
	private final int port;
	private final ServerConnection owner;

	public final void run()
	{
		this.owner.disconnect();

		try {
			ServerConnection.connect(this.owner, this.endpoint, this.port);

			if (this.owner.listener != null) {
				this.owner.listener.onConnected();
			}
		} catch (IOException e) {
			if (this.owner.listener != null) {
				// On an IOException, the connection is closed again and onFailed is called only
				// when a listener is set.
				this.owner.disconnect();
				this.owner.listener.onFailed();
			}
		}
	}

	ConnectTask(ServerConnection owner, String endpoint, int port)
	{
		this.owner = owner;
		this.endpoint = endpoint;
		this.port = port;
	}
}
