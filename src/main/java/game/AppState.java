package game;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The connection to the game server and what the login screen asks of it.
 *
 * A request made while offline is kept as {@link #pendingTask}: {@link #reset()} connects, and once the server has
 * accepted the connection (its -36 answer to the hello sent by {@link #stop()}) {@link #callback} runs it.
 * Requests written here (client to server):
 * -36 hello {UTF MIDlet-Version, UTF ProviderId}, 3 login {UTF nick, UTF password, UTF client info},
 * 2 register {UTF nick, UTF password}, 64 server list {}, 74 service {byte kind, UTF nick}.
 * The server list fetched over HTTP ({@link #baseUrl}) is text, one server a line: name;host;port
 */
public final class AppState {

    /** The address of the game connection. */
    public static String host;
    public static int port;
    /** The address built in (the JAD's, else ServerConfig's). */
    public static String defaultHost;
    public static int defaultPort;
    /** The server chosen in the server list. */
    public static String serverHost;
    public static int serverPort;
    /** The server the login screen will connect to. */
    public static String activeHost;
    public static int activePort;
    /** True when the connection goes to a server the game server sent us to: if it fails, the default is tried. */
    public static boolean ready;
    /** Runs once the server has accepted the connection. */
    public static Callback callback;
    /** What the user asked for while offline. */
    public static Callback pendingTask;
    /** The servers of the server list (ItemInfo: name, host in text, port in level). */
    public static Vector serverEntries;
    /** The URL of the server list. */
    public static String baseUrl;
    /** The game data that is dropped when the game server sends us to another server. */
    public static MessageSink view;

    static {
        Static.regClass(33);
        cinitclone();
    }

    /**
     * Opens a new game connection to {@link #host}:{@link #port}; the one before is dropped.
     */
    public static void connect() {
        // The old link loses its handler before it is closed, so only the new link feeds
        // ServerMessageHandler.
        ServerLink old = Connection.connection;
        if (old != null) {
            old.handler = null;
            old.disconnect();
        }
        ServerLink link = new ServerLink();
        link.handler = ServerMessageHandler.getInstance();
        link.setWriter(new PacketListener(link));
        link.setReader(new PacketQueue(link));
        // The new link becomes the current connection before connect() starts on it.
        Connection.connection = link;
        link.connect(host, port);
    }

    /**
     * Connects to a server whose address the user typed.
     */
    public static void connect(String address, int portNumber) {
        // The typed address replaces the current, chosen and active servers at once.
        serverHost = activeHost = host = address;
        serverPort = activePort = port = portNumber;
        // This is not a server we were sent to, so a failed connection does not fall back to the
        // default.
        ready = false;
        connect();
    }

    /**
     * @return true when the game connection is open
     */
    public static boolean canConnect() {
        // True only when a link exists and reports itself connected.
        return Connection.connection != null && Connection.connection.connected;
    }

    /**
     * Connects, to run {@link #pendingTask} once the server accepts.
     */
    public static void reset() {
        // Set before connecting, so the server's -36 answer runs the pending task.
        callback = pendingTask;
        connect();
    }

    /**
     * Switches to the server chosen in the login screen: the next connection goes there.
     */
    public static void connectActive() {
        host = activeHost;
        port = activePort;
        ready = false;
        // The link is closed but no new one is opened; the next connect() goes to the active
        // server.
        ServerLink old = Connection.connection;
        if (old != null) {
            old.handler = null;
            old.disconnect();
            Connection.connection = null;
        }
    }

    /**
     * The connection is open: says hello, the server answers -36.
     */
    public static void stop() {
        ByteWriter hello = new ByteWriter(-36);
        try {
            // A missing JAD property is sent as an empty string, so both fields are always
            // written.
            hello.getOutput().writeUTF(appProperty("MIDlet-Version"));
            hello.getOutput().writeUTF(appProperty("ProviderId"));
        } catch (Exception e) {
        }
        Connection.connection.send(hello);
        hello.close();
    }

    private static String appProperty(String key) {
        String value = AppMidlet.instance.getAppProperty(key);
        return value == null ? "" : value;
    }

    /**
     * Runs the pending request again, on the server reached after a move or a fallback.
     */
    public static void runPending() {
        // With nothing pending this does nothing.
        if (pendingTask != null) {
            pendingTask.handle(null);
        }
    }

    /**
     * Logs in.
     */
    public static void login(String nick, String password, String clientInfo) {
        ByteWriter w = new ByteWriter(3);
        try {
            w.getOutput().writeUTF(nick);
            w.getOutput().writeUTF(password);
            w.getOutput().writeUTF(clientInfo);
        } catch (Exception e) {
        }
        // An open connection is required; Connection.connection must not be null.
        Connection.connection.send(w);
        w.close();
    }

    /**
     * Registers a new nick.
     */
    public static void login(String nick, String password) {
        ByteWriter w = new ByteWriter(2);
        try {
            w.getOutput().writeUTF(nick);
            w.getOutput().writeUTF(password);
        } catch (Exception e) {
        }
        Connection.connection.send(w);
        w.close();
    }

    /**
     * The login went through: nothing is pending any more.
     */
    public static void prepare() {
        // Both are cleared, so a later -36 answer has nothing to run.
        pendingTask = null;
        callback = null;
    }

    /**
     * Asks the game server for its server list (answer 64).
     */
    public static void clearSession() {
        ByteWriter w = new ByteWriter(64);
        Connection.connection.send(w);
        w.close();
    }

    /**
     * Asks for a service of the given kind for the nick typed (1: password by SMS, 2: account by SMS).
     */
    public static void setState(int kind) {
        ByteWriter w = new ByteWriter(74);
        try {
            w.getOutput().writeByte(kind);
            // A known account email takes precedence over the nick typed in the login screen.
            w.getOutput().writeUTF(Account.email != null ? Account.email : LoginScreen.userName);
        } catch (Exception e) {
        }
        Connection.connection.send(w);
        w.close();
    }

    /**
     * Fetches the server list over HTTP, in the background.
     */
    public static void runTask(Callback onSuccess, Callback onFailure) {
        // The fetch runs on its own thread; the callbacks run there, not on the UI thread.
        new Thread(new HttpFetchTask(onSuccess, onFailure)).start();
    }

    /**
     * Reads the server list text (name;host;port a line) into {@link #serverEntries}.
     */
    public static void storeResponse(String response) {
        Vector servers = new Vector();
        int start = 0;
        int length = response.length();
        while (start < length) {
            // The last line need not end in a newline; trim also drops a trailing '\r'.
            int end = response.indexOf('\n', start);
            if (end < 0) {
                end = length;
            }
            String line = response.substring(start, end).trim();
            start = end + 1;
            int first = line.indexOf(';');
            int second = first < 0 ? -1 : line.indexOf(';', first + 1);
            // Lines with fewer than two ';' are skipped.
            if (second < 0) {
                continue;
            }
            try {
                // The port is everything after the second ';': "Main;host1;5000" gives ("Main",
                // "host1", 5000), while "a;b;c;80" fails to parse and is skipped.
                int serverPort = Integer.parseInt(line.substring(second + 1).trim());
                servers.addElement(new ItemInfo(line.substring(0, first).trim(), line.substring(first + 1, second).trim(), serverPort, 0, 0));
            } catch (NumberFormatException e) {
            }
        }
        // A response with no valid line keeps the old list. Otherwise the same Vector object is
        // refilled, so holders of serverEntries see the new list; it must not be null, which
        // clears() makes it.
        if (!servers.isEmpty()) {
            serverEntries.removeAllElements();
            for (int i = 0; i < servers.size(); i++) {
                serverEntries.addElement(servers.elementAt(i));
            }
        }
    }

    /**
     * Sends a text message by SMS, in the background, then runs onSent or onFailed.
     *
     * @param text    the message
     * @param address "sms://number"
     */
    public static void confirm(final String text, final String address, final Callback onSent, final Callback onFailed) {
        new Thread(new Runnable() {
            public void run() {
                MessageConnection connection = null;
                try {
                    connection = (MessageConnection) Connector.open(address);
                    TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText(text);
                    connection.send(message);
                    // onSent runs only after send returns; an exception thrown by onSent itself
                    // also leads to onFailed.
                    onSent.handle(null);
                } catch (Exception e) {
                    onFailed.handle(null);
                } finally {
                    // The connection is closed whether the send worked or not.
                    if (connection != null) {
                        try {
                            connection.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The application ends: closes the game and resource connections.
     */
    public static void handleAction() {
        ServerLink link = Connection.connection;
        if (link != null) {
            link.handler = null;
            link.disconnect();
            Connection.connection = null;
        }
        // The game link is dropped first, then the resource connection.
        ServerConfig.disconnect();
    }

    public static void cinitclone() {
        // Defaults come from ServerConfig when the class is set up; all three current addresses
        // start there.
        defaultHost = ServerConfig.host;
        defaultPort = ServerConfig.port;
        serverHost = activeHost = host = defaultHost;
        serverPort = activePort = port = defaultPort;
        ready = false;
        serverEntries = new Vector();
        view = ListState.getInstance();
    }

    public static void clears() {
        host = null;
        port = 0;
        defaultHost = null;
        defaultPort = 0;
        serverHost = null;
        serverPort = 0;
        activeHost = null;
        activePort = 0;
        ready = false;
        callback = null;
        pendingTask = null;
        serverEntries = null;
        baseUrl = null;
        view = null;
    }
}
