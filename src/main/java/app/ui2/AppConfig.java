/*
 * Holds process-wide static session and server settings, reloads one stored integer from records
 * keyed by the current server's name, and provides an initializer that runs at class load plus a
 * reset of every field.
 */
package app.ui2;

public final class AppConfig
{
	public static String appName;
	public static Player2 currentServer;
	public static Player2 defaultServer;
	public static byte networkMode = 0;

	public static int serverPort = 0;

	public static int clientId = 0;

	public static int sessionId = 0;
	public static Player currentAccount;
	public static boolean loggedIn = false;

	public static int storedValue = 0;

	private static String getRecordPrefix() {
		return currentServer.name + ".";
	}

	/**
	 * Each key is the current server name, a dot and a string from Strings. Any exception,
	 * including one from a null currentServer, is swallowed and leaves storedValue unchanged.
	 */
	public static void loadRecords() {
		try {
			String recordKey = getRecordPrefix() + Strings.get(190);
			storedValue = CacheEntry.loadInt(recordKey);

			String key2 = getRecordPrefix() + Strings.get(189);
			CacheEntry.loadInt(key2).intValue();
		} catch (Exception exception) {
		}
	}

	static {
		Static.regClass(5);
		cinitclone();
	}

	public static void cinitclone() {
		loggedIn = true;
		storedValue = 0;
	}

	/**
	 * Reset all static fields of this class
	 */
	public static void clears() {
		// Unlike cinitclone, this leaves loggedIn false.
		AppConfig.appName = null;
		AppConfig.currentServer = null;
		AppConfig.defaultServer = null;
		AppConfig.networkMode = 0;
		AppConfig.serverPort = 0;
		AppConfig.clientId = 0;
		AppConfig.sessionId = 0;
		AppConfig.currentAccount = null;
		AppConfig.loggedIn = false;
		AppConfig.storedValue = 0;
	}
}
