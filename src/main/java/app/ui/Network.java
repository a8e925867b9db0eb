/*
 * Manages one shared socket connection. connect does nothing if the connection already exists;
 * otherwise it creates it, attaches the NetworkDispatcher as listener along with a sender and
 * receiver, and opens it to serverHost and serverPort. disconnect closes and drops the connection
 * and clears the dispatcher's handlers.
 */
package app.ui;

public final class Network {

  public static String serverHost;
  public static int    serverPort;

  public static SocketClient connection;

  static {
    Static.regClass(40);
    cinitclone();
  }

  public static void connect() {
    if (connection != null)
      return;
    SocketClient conn = new SocketClient();
    connection = conn;
    NetworkDispatcher dispatcher = NetworkDispatcher.getInstance();
    conn.listener = dispatcher;
    connection.setSender(new Sender(connection));
    connection.setReceiver(new Receiver(connection));
    connection.openConnection(serverHost, serverPort);
    NetworkDispatcher.getInstance().waitBriefly();
  }

  public static void disconnect() {
    if (connection != null)
    {
      connection.close();
      connection.listener = null;
      connection = null;
      NetworkDispatcher.getInstance().clearHandlers();
    }
  }

  /**
   * cinitclone sets the default endpoint and runs when the class loads; clears nulls the host and
   * connection and zeroes the port.
   */
  public static void cinitclone() {
    serverHost = "203.0.113.18";
    serverPort = 19123;
  }

  public static void clears() {
    serverHost = null;
    serverPort = 0;
    connection = null;
  }

}
