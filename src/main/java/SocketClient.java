import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import lib.Connector;

public final class SocketClient {

    public DataOutputStream output;
    public DataInputStream input;
    private SocketConnection socket;
    public boolean connected;
    private PacketWriter writer;
    private PacketReader reader;
    public NetworkCallback listener;
    public int attempts;
    public int state;
    public XteaCipher session;
    public String host;
    public int port;
    public boolean closing = false;

    public final void setReader(PacketReader reader) {
        this.reader = reader;
    }

    public final void setWriter(PacketWriter writer) {
        this.writer = writer;
    }

    public final void connect(String host, int port) {
        new Thread(new ConnectTask(this, host, port)).start();
    }

    /**
     * Only queues the packet on the writer; connected is not checked.
     */
    public final void send(Packet packet) {
        this.writer.enqueue(packet);
    }

    /**
     * Stops the writer, closes the streams and socket, and resets host, port (-1), attempts and
     * state. Any exception ends the sequence silently, so later steps are skipped.
     */
    public final void close() {
        try {
            this.host = null;
            this.port = -1;
            this.connected = false;
            if (this.writer != null) {
                this.writer.stop();
            }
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
            this.state = 0;
        } catch (Exception e) {
        }
    }

    static void openSocket(SocketClient client, String host, int port) throws IOException {
        String hostName = host;
        SocketClient target = client;
        client.socket = (SocketConnection) Connector.open(new StringBuffer()
                .append("socket://").append(hostName).append(":").append(port)
                .toString());
        target.output = target.socket.openDataOutputStream();
        target.input = target.socket.openDataInputStream();
        // One timestamp seeds both the writer's start time and the session cipher.
        long now = System.currentTimeMillis();
        target.writer.setStartTime(now);
        target.session = new XteaCipher(now);
        // connected is set before the writer and reader threads start.
        target.connected = true;
        new Thread(target.writer).start();
        new Thread(target.reader).start();
        // host and port are recorded only after every step has succeeded; an IOException leaves
        // them unchanged.
        target.host = hostName;
        target.port = port;
    }
}
