/*
 * Keeps one shared socket connection with its host and port; the static initializer sets their
 * defaults through cinitclone. connect builds, wires and opens a client only when none exists,
 * disconnect closes it and clears the dispatcher's registrations, and clears resets all three
 * fields without closing anything.
 */
package app.ui2;

public final class Cleanup {
    public static String host;
    public static int port;
    public static SocketClient connection;

    static {
        Static.regClass(40);
        cinitclone();
    }

    public static void connect() {
        if (connection != null) {
            return;
        }

        SocketClient client = new SocketClient();
        connection = client;
        NetworkDispatcher dispatcher = NetworkDispatcher.getInstance();
        // The listener, writer and reader are attached before connect, so the client has its
        // handlers when the socket opens.
        client.listener = dispatcher;
        connection.setWriter(new PacketHandler2(connection));
        connection.setReader(new ConnectionListener(connection));
        connection.connect(host, port);

        NetworkDispatcher.getInstance().waitBriefly();
    }

    public static void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection.listener = null;
            connection = null;
            NetworkDispatcher.getInstance().unregisterAll();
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
