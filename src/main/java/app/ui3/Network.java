/*
 * Holds one shared server session plus static host and port. connect builds the session once,
 * wires its listener, reader and writer, and starts an asynchronous connect. disconnect tears it
 * down and clears dispatcher callbacks so the next connect builds a fresh session.
 */
package app.ui3;

public final class Network
{
	public static ServerConnection session;
	public static String host;
	public static int port;

	static {
		Static.regClass(40);
		cinitclone();
	}

	public static void connect()
	{
		if (session != null) {
			return;
		}

		session = new ServerConnection();
		session.listener = MessageDispatcher.getInstance();
		session.setReader(new ChannelReader(session));
		session.setWriter(new PacketWriter(session));

		session.connectAsync(host, port);
		MessageDispatcher.getInstance().waitBriefly();
	}

	public static void clears()
	{
		host = null;
		port = 0;
		session = null;
	}

	public static void disconnect()
	{
		if (session != null) {
			session.disconnect();
			session.listener = null;
			session = null;
			MessageDispatcher.getInstance().clearCallbacks();
		}
	}

	public static void cinitclone()
	{
		host = "203.0.113.18";
		port = 19123;
	}
}
