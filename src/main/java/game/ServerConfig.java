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
        if (connection != null) {
            return;
        }
        connection = new ServerLink();
        connection.handler = NetworkManager.getInstance();
        connection.setWriter(new PacketHandler2(connection));
        connection.setReader(new ConnectionListener(connection));
        connection.connect(host, port);
        NetworkManager.getInstance().waitBriefly();
    }

    public static void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection.handler = null;
            connection = null;
            NetworkManager.getInstance().clearCallbacks();
        }
    }

    public static void cinitclone() {
        host = "203.0.113.10";
        port = 19123;
    }

    public static void clears() {
        host = null;
        port = 0;
        connection = null;
    }
}
