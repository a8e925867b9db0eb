/*
 * A socket link to a game server. connect() returns at once and opens the link on a new thread
 * through LoadTask. openConnection sets up the data streams and seeds the reader queue and an
 * XteaCipher with the same current-time key, then starts the reader and writer threads. send()
 * only enqueues on the reader queue, so setReader must run before send() or openConnection().
 * disconnect() stops the queue and closes the streams and the socket.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class ServerLink
{
  public boolean connected;
  private PacketListener writer;
  private PacketQueue reader;
  public boolean closed = false;
  private SocketConnection connection;
  public DataOutputStream output;
  public DataInputStream input;
  public int state;
  public int retries;
  public String host;
  public int port;
  public MessageSink handler;
  public XteaCipher session;

  public final void setWriter(PacketListener writer)
  {
    this.writer = writer;
  }

  public final void setReader(PacketQueue reader)
  {
    this.reader = reader;
  }

  public final void connect(String address, int portNumber)
  {
    new Thread(new LoadTask(this, address, portNumber)).start();
  }

  public final void send(ByteWriter packet)
  {
    this.reader.enqueue(packet);
  }

  public final void disconnect()
  {
    // host, port and connected are cleared first. An exception while closing is swallowed, and any
    // step after it, including the reset of retries and state, is skipped.
    try
    {
      this.host = (null);
      this.port = (-1);
      this.connected = false;
      if (this.reader != null)
      {
        this.reader.stop();
      }
      if (this.output != null)
      {
        this.output.close();
        this.output = null;
      }
      if (this.input != null)
      {
        this.input.close();
        this.input = null;
      }
      if (this.connection != null)
      {
        this.connection.close();
        this.connection = null;
      }
      this.retries = (this.state = 0);
      return;
    }
    catch (Exception exception)
    {
    }
  }

  static void openConnection(ServerLink link, String address, int portNumber) throws IOException
  {
    String str = address;
    ServerLink target = link;
    target.connection = ((SocketConnection)Connector.open("socket://" + str + ":" + portNumber));
    target.output = target.connection.openDataOutputStream();
    target.input = target.connection.openDataInputStream();
    long l;
    // The queue and the cipher share one millisecond timestamp as their key.
    target.reader.setKey(l = System.currentTimeMillis());
    target.session = new XteaCipher(l);
    target.connected = true;
    new Thread(target.reader).start();
    new Thread(target.writer).start();
    // host and port are recorded only after both threads have started; an IOException earlier
    // leaves them as they were.
    target.host = str;
    target.port = portNumber;
  }
}
