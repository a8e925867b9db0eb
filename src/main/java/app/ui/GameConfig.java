/*
 * Static holder for the selected server and related counters, registered with Static and reset
 * through clears(). fetchServerInfo reads a stored int, keyed by the server name plus a dot and a
 * text, into storedValue.
 */
package app.ui;

public final class GameConfig {

	static {
		Static.regClass(5);
		cinitclone();
	}

	public static String version;
	public static ListItem2 server;
	public static ListItem2 lastServer;
	public static byte status;
	public static int count;
	public static int total;
	public static int offset;

	private static String hostPrefix() {
		return new StringBuffer().append(server.name).append(".").toString();
	}

	public static Creature creature;
	public static boolean enabled;
	public static int storedValue;

	public static void cinitclone() {
		enabled = true;
		storedValue = 0;
	}

	public static void fetchServerInfo() {
		try {
			// Any failure here, such as a null server, leaves storedValue unchanged.
			storedValue = RecordStorage.readInt(new StringBuffer().append(hostPrefix()).append(Strings2.getString(190)).toString());
			RecordStorage.readInt(new StringBuffer().append(hostPrefix()).append(Strings2.getString(189)).toString()).intValue();
		} catch (Exception e) {
		}
	}

	public static void clears() {
		version = null;
		server = null;
		lastServer = null;
		status = 0;
		count = 0;
		total = 0;
		offset = 0;
		creature = null;
		// clears sets enabled to false, while the static initializer sets it to true.
		enabled = false;
		storedValue = 0;
	}
}
