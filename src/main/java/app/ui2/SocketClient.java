/*
 * Manages one socket connection. connect opens it on a new thread through ConnectTask, and
 * openSocket sets up the streams and an XteaCipher session keyed on the connect time, then starts
 * reader and writer threads. setReader and setWriter must be called before openSocket, since it
 * uses both. send hands packets to the reader's write. disconnect stops the reader, closes the
 * streams and the socket, resets fields, and ignores any errors.
 */
package app.ui2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import lib.Connector;

public final class SocketClient {
    private SocketConnection socket;
    public DataOutputStream output;
    public DataInputStream input;
    public PacketHandler listener;
    private SocketReader reader;
    private SocketSender writer;
    public String host;
    public int currentPort;
    public boolean closing;
    public boolean connected;
    public XteaCipher session;
    public int state;
    public int port;

    public SocketClient() {
        closing = false;
    }

    public final void setWriter(SocketSender socketSender) {
        writer = socketSender;
    }

    public final void setReader(SocketReader socketReader) {
        reader = socketReader;
    }

    public final void connect(String host, int port) {
        // Returns at once; the connection is made on its own thread.
        new Thread(new ConnectTask(this, host, port)).start();
    }

    public final void send(Packet packet) {
        // Packets go through the reader object's write method.
        reader.write(packet);
    }

    public final void disconnect() {
        try {
            // Connection fields are cleared before anything is closed, so the client reads as
            // disconnected even if a close throws partway.
            host = null;
            currentPort = -1;
            connected = false;

            if (reader != null) {
                reader.stop();
            }

            if (output != null) {
                output.close();
                output = null;
            }

            if (input != null) {
                input.close();
                input = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

            port = 0;
            state = 0;
        } catch (Exception e) {
        }
    }

    static void openSocket(SocketClient socketClient, String host, int port) throws IOException {
        socketClient.socket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
        socketClient.output = socketClient.socket.openDataOutputStream();
        socketClient.input = socketClient.socket.openDataInputStream();
        long startTime = System.currentTimeMillis();
        // The reader and the cipher get the same start timestamp.
        socketClient.reader.setStartTime(startTime);
        socketClient.session = new XteaCipher(startTime);
        socketClient.connected = true;
        new Thread(socketClient.reader).start();
        new Thread(socketClient.writer).start();
        // host and currentPort are recorded only after both threads start; an IOException earlier
        // leaves them unset.
        socketClient.host = host;
        socketClient.currentPort = port;
    }
}
