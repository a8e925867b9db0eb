/**
 * Holds one shared SocketClient session to a fixed host and port. connect creates it only once: it
 * sets MessageRouter as listener, attaches a reader and writer, and connects. disconnect closes
 * it, detaches the listener and clears the router's handlers. Each method returns at once when the
 * session is already in the state it would produce.
 */
public final class Loader {

    public static String serverHost;

    public static int serverPort;

    public static SocketClient session;

    public static void connect() {
        if (session != null) {
            return;
        }
        
        // Listener, reader and writer are all attached before connect is called on the session.
        session = new SocketClient();
        SocketClient client = session;
        client.listener =  MessageRouter.getInstance();
        client.setReader(new PacketHandler2(client));
        client.setWriter(new ConnectionListener(client));
        session.connect(serverHost, serverPort);
        
        MessageRouter.getInstance().waitBriefly();
    }

    public static void disconnect() {
        if (session == null) {
            return;
        }
        
        session.close();
        session.listener = null;
        session = null;
        
        MessageRouter.getInstance().clearHandlers();
    }

    /**
     * Registers the class under id 40 and loads the default host and port; clears empties all
     * three fields, session included.
     */
    static 
    {
        Static.regClass(40);
        cinitclone();
    }
    
    public static void cinitclone() {
        serverHost = "203.0.113.18";
        serverPort = 19123;
    }
    
    public static void clears() {
        serverHost = null;
        serverPort = 0;
        session = null;
    }
}
