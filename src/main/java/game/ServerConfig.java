/*
 * Holds the game server address and one shared connection created on demand. connect() builds it
 * once, wires in the network manager as handler along with a writer and reader, then opens host
 * and port. disconnect() tears the connection down and clears registered callbacks, so the next
 * connect builds a new one. Defaults are set at class load and may be replaced by application
 * properties.
 */
package game;

public final class ServerConfig {
    public static String host;

    public static int port;

    public static ServerLink connection;

    static {
        Static.regClass(40);
        cinitclone();
    }

    public static void connect() {
        // A second call does nothing while connection is non-null.
        if (connection != null) {
            return;
        }
        connection = new ServerLink();
        connection.handler = NetworkManager.getInstance();
        connection.setWriter(new PacketListener(connection));
        connection.setReader(new PacketQueue(connection));
        connection.connect(host, port);
        NetworkManager.getInstance().waitBriefly();
    }

    public static void disconnect() {
        if (connection != null) {
            connection.disconnect();
            // The handler is detached before the reference is dropped.
            connection.handler = null;
            connection = null;
            NetworkManager.getInstance().clearCallbacks();
        }
    }

    public static void cinitclone() {
        host = "203.0.113.10";
        port = 19123;
        readSettings();
    }

    /**
     * The JAD properties Server-Host and Server-Port, when present, replace the address built in.
     */
    private static void readSettings() {
        // Runs at class load; if the midlet instance is not set yet, the defaults stay.
        if (AppMidlet.instance == null) {
            return;
        }
        String value = AppMidlet.instance.getAppProperty("Server-Host");
        if (value != null && value.trim().length() > 0) {
            host = value.trim();
        }
        value = AppMidlet.instance.getAppProperty("Server-Port");
        // A non-numeric port keeps the previous value, and a blank host is ignored.
        if (value != null) {
            try {
                port = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Unlike cinitclone, this leaves host null and port 0 instead of the defaults.
     */
    public static void clears() {
        host = null;
        port = 0;
        connection = null;
    }
}
