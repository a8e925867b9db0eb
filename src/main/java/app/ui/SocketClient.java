package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.SocketConnection;

import lib.Connector;

public final class SocketClient
{
	public NetworkListener listener;
	private SocketConnection connection;
	private Sender sender;
	private Receiver receiver;
	public XteaCipher clock;
	public String host;
	public int port;
	public DataInputStream input;
	public DataOutputStream output;
	public int sentCount;
	public int receivedCount;
	public boolean connected;
	public boolean closing;
	public SocketClient()
	{
		this.closing = false;
	}

	public void setSender(Sender sender)
	{
		this.sender = sender;
	}

	public void setReceiver(Receiver receiver)
	{
		this.receiver = receiver;
	}

	public void openConnection(String host, int port)
	{
		new Thread(new ConnectTask(this, host, port)).start();
	}

	public void send(Packet packet)
	{
		// Packets go straight to the receiver's receive method.
		this.receiver.receive(packet);
	}

	public void close()
	{
		// Any exception ends teardown silently; resources not yet closed stay open and the
		// counters keep their values.
		try
		{
			this.host = null;
			this.port = -1;
			this.connected = false;

			// The receiver is stopped before its streams are closed.
			if (this.receiver != null)
			{
				this.receiver.stop();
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

			this.sentCount = 0;
			this.receivedCount = 0;
		}
		catch (Exception ignored)
		{
		}
	}

	static void connectTo(SocketClient client, String host, int port)
	{
		String currentHost = host;
		SocketClient target = client;
		client.connection = (SocketConnection) Connector.open(new StringBuffer().append("socket://").append(currentHost).append(":").append(port).toString());
		target.output = target.connection.openDataOutputStream();
		target.input = target.connection.openDataInputStream();
		// The same timestamp seeds both receiver and cipher, so they start from matching state.
		long seed = System.currentTimeMillis();
		target.receiver.init(seed);
		target.clock = new XteaCipher(seed);
		target.connected = true;

		// Threads start only once the streams are open and connected is true. host and port are
		// recorded only after a successful open.
		new Thread(target.receiver).start();
		new Thread(target.sender).start();

		target.host = currentHost;
		target.port = port;
	}

}
