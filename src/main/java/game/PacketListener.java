package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the frames that {@link PacketQueue} writes (int length = payload + 1, encryption flag byte, payload;
 * a length of 0 is an empty frame), decrypts them with the link's session cipher and hands each packet to
 * the link's handler. When the stream ends while the link is still connected, the link is closed and the
 * handler is told that the connection was lost.
 */
public final class PacketListener implements Runnable {
    private ServerLink connection;

    public PacketListener(ServerLink connection) {
        this.connection = connection;
    }

    public final void run() {
        try {
            while (this.connection.connected) {
                ByteWriter packet = readPacket();
                if (packet != null && this.connection.handler != null) {
                    synchronized (Display2.lock) {
                        this.connection.handler.dispatch(packet);
                    }
                }
            }
        } catch (Exception e) {
        }

        if (this.connection.connected) {
            this.connection.disconnect();
            MessageSink handler = this.connection.handler;
            if (handler != null) {
                handler.show();
            }
        }
    }

    private ByteWriter readPacket() throws IOException {
        DataInputStream input = this.connection.input;
        int length = input.readInt();
        this.connection.state = this.connection.state + 4;
        if (length <= 0) {
            return null;
        }

        boolean encrypted = input.readByte() == 1;
        byte[] payload = new byte[length - 1];
        input.readFully(payload);
        this.connection.state = this.connection.state + length;
        if (encrypted) {
            payload = this.connection.session.decrypt(payload);
        }

        if (payload == null || payload.length == 0) {
            return null;
        }
        return new ByteWriter(payload);
    }
}
