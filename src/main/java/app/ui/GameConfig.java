/*
 * Holds shared static state for the current host, server, screen size and user; the static
 * initializer registers the class and then sets the defaults that clears() later wipes.
 */
package app.ui;

public final class GameConfig {

	static {
		Static.regClass(5);
		cinitclone();
	}

	public static String version;
	public static ListItem2 currentHost;
	public static ListItem2 currentServer;
	public static byte serverType;
	public static int screenWidth;
	public static int screenHeight;
	public static int unusedCounter;

	private static String hostPrefix() {
		return new StringBuffer().append(currentHost.name).append(".").toString();
	}

	public static Creature currentUser;
	public static boolean enabled;
	public static int storedValue;

	public static void cinitclone() {
		enabled = true;
		storedValue = 0;
	}

	public static void fetchServerInfo() {
		try {
			// Record keys are the host name, a dot, then a looked-up string; a failed read or a
			// null currentHost is swallowed, leaving storedValue unchanged.
			storedValue = RecordStorage.readInt(new StringBuffer().append(hostPrefix()).append(Strings2.getString(190)).toString());
			RecordStorage.readInt(new StringBuffer().append(hostPrefix()).append(Strings2.getString(189)).toString()).intValue();
		} catch (Exception e) {
		}
	}

	public static void clears() {
		version = null;
		currentHost = null;
		currentServer = null;
		serverType = 0;
		screenWidth = 0;
		screenHeight = 0;
		unusedCounter = 0;
		currentUser = null;
		// Unlike cinitclone, which sets enabled to true, this reset leaves it false.
		enabled = false;
		storedValue = 0;
	}
}
