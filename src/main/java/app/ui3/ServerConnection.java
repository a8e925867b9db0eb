package app.ui3;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.SocketConnection;

import lib.Connector;

/**
 * Manages a socket connection to the server.
 * Connecting runs on a background thread via {@link ConnectTask}.
 */
public final class ServerConnection {
	// private fields
	private ChannelReader reader;
	private PacketWriter writer;
	private SocketConnection socket;

	// public fields
	public boolean connected;
	public int attempts;
	public int status;
	public String host;
	public int port;
	public boolean disconnecting = false;
	public DataOutputStream output;
	public DataInputStream input;
	public MessageHandler listener;
	public XteaCipher connectedAt;

	public final void setReader(ChannelReader reader) {
		this.reader = reader;
	}

	public final void setWriter(PacketWriter writer) {
		this.writer = writer;
	}

	/**
	 * Starts a background thread to connect to the server
	 * at the given host and port.
	 *
	 * @param host the server hostname or IP address
	 * @param port the server port number
	 */
	public final void connectAsync(String host, int port) {
		// Returns at once; connected, host and port are set later on the new thread.
		new Thread(new ConnectTask(this, host, port)).start();
	}

	/**
	 * Enqueues a message for sending via the writer.
	 *
	 * @param message the message to send
	 */
	public final void send(Message message) {
		// setWriter must have been called first, or this throws NullPointerException.
		this.writer.enqueue(message);
	}

	/**
	 * Disconnects from the server, clearing the queue, closing streams,
	 * and resetting all state. Exceptions during cleanup are silently
	 * swallowed.
	 */
	public final void disconnect() {
		// A single try: an exception in an early close skips the remaining closes and leaves
		// attempts and status unchanged.
		try {
			this.host = null;
			this.port = -1;
			this.connected = false;

			if (this.writer != null) this.writer.clearQueue();
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}

			if (this.input != null) {
				this.input.close();
				this.input = null;
			}

			if (this.socket != null) {
				this.socket.close();
				this.socket = null;
			}

			this.attempts = 0;
			this.status = 0;
		} catch (Exception error) {
		}
	}

	/**
	 * Opens a socket connection to the given host and port,
	 * sets up data streams, passes the current time to the writer and
	 * creates the cipher from it, starts the writer and reader threads,
	 * and stores the host and port.
	 *
	 * @param connection the ServerConnection object to configure
	 * @param host       the server hostname or IP address
	 * @param port       the server port number
	 */
	static void connect(ServerConnection connection, String host, int port) {
		connection.socket = (SocketConnection) Connector.open(
		 "socket://" + host + ":" + port);
		connection.output = connection.socket.openDataOutputStream();
		connection.input = connection.socket.openDataInputStream();
		// The writer and the cipher receive the same millisecond value.
		long currentTime = System.currentTimeMillis();
		connection.writer.writeTimestamp(currentTime);
		connection.connectedAt = new XteaCipher(currentTime);
		// connected is set before either thread starts, while host and port are stored only
		// afterwards.
		connection.connected = true;
		// setWriter and setReader must have been called before this.
		new Thread(connection.writer).start();
		new Thread(connection.reader).start();
		connection.host = host;
		connection.port = port;
	}
}
