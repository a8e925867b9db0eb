package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player for the job tests: a real second session with the stand-in over its own socket, in the
 * client's framing (9-byte handshake, frames encrypted with the game's XteaCipher). It logs in as the game
 * does (-36 hello, 3 login) and then sends what a client in a room sends; it keeps every 108 message it gets.
 */
public final class OtherPlayer {
    /** A 108 message received: group, sub-type and the body after them. */
    public static final class Received {
        public final int group, sub;
        public final byte[] body;
        Received(int group, int sub, byte[] body) { this.group = group; this.sub = sub; this.body = body; }
        public DataInputStream in() { return new DataInputStream(new ByteArrayInputStream(body)); }
        public String toString() { return "108/" + group + "/" + sub; }
    }

    private final Socket socket;
    private final DataOutputStream out;
    private final XteaCipher cipher;
    private final List<Received> received = new ArrayList<Received>();
    public int id;

    private OtherPlayer(Socket socket, long key) throws IOException {
        this.socket = socket;
        this.out = new DataOutputStream(socket.getOutputStream());
        this.cipher = new XteaCipher(key);
        // The handshake is one byte (9) and the 8-byte key: 9 bytes.
        out.writeByte(9);
        out.writeLong(key);
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        // Only this thread reads the socket. As a daemon it cannot keep the JVM alive after the
        // tests.
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        int length = in.readInt();
                        // The length counts the flag byte, so a length of 0 or less has no flag
                        // and no payload to read.
                        if (length <= 0) continue;
                        int flag = in.readUnsignedByte();
                        byte[] payload = new byte[length - 1];
                        in.readFully(payload);
                        // Only frames flagged 1 are encrypted; any other flag is taken as plain.
                        if (flag == 1) payload = cipher.decrypt(payload);
                        onMessage(payload);
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "other-player");
        reader.setDaemon(true);
        reader.start();
    }

    /** Connects to the harness's stand-in and logs in (the account must exist). */
    public static OtherPlayer login(GameHarness h, String nick, String password) throws Exception {
        // The key changes per run; it is the one sent in the handshake.
        final OtherPlayer p = new OtherPlayer(new Socket("127.0.0.1", h.server.port()), System.currentTimeMillis() ^ 0x5A5A5A5AL);
        p.send(-36, new Object[] {"1.0.0", "DEMO"});
        p.send(3, new Object[] {nick, password, ""});
        // id stays 0 until the reply of type 3 arrives (see onMessage), so id > 0 means logged in.
        h.waitFor("the second player's login", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return p.id > 0; }
        });
        return p;
    }

    /**
     * Synchronized with await, so the list is not changed while await scans it; notifyAll wakes
     * any waiter to check again.
     */
    private synchronized void onMessage(byte[] payload) throws IOException {
        // Offset 1 skips the type byte.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload, 1, payload.length - 1));
        if (payload[0] == 3) {
            id = in.readInt();
        } else if (payload[0] == 108) {
            // readByte is signed: group and sub come back in -128..127, as send108's byte casts
            // send them.
            int group = in.readByte(), sub = in.readByte();
            byte[] body = new byte[in.available()];
            in.readFully(body);
            received.add(new Received(group, sub, body));
        }
        notifyAll();
    }

    /** Sends a message: type, then the fields (Integer = int, Byte = byte, Short = short, String = UTF). */
    public void send(int type, Object[] fields) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeByte(type);
        for (int i = 0; i < fields.length; i++) {
            Object f = fields[i];
            if (f instanceof Integer) d.writeInt(((Integer) f).intValue());
            else if (f instanceof Byte) d.writeByte(((Byte) f).byteValue());
            else if (f instanceof Short) d.writeShort(((Short) f).shortValue());
            else d.writeUTF((String) f);
        }
        byte[] frame = cipher.encrypt(buf.toByteArray());
        // Locking out keeps frames from two threads whole: length, flag and body are written
        // together.
        synchronized (out) {
            // The length counts the flag byte written next, as the reader expects.
            out.writeInt(frame.length + 1);
            out.writeByte(1);
            out.write(frame);
            out.flush();
        }
    }

    /** Sends 108/group/sub with the fields. */
    public void send108(int group, int sub, Object[] fields) throws IOException {
        Object[] all = new Object[fields.length + 2];
        all[0] = new Byte((byte) group);
        all[1] = new Byte((byte) sub);
        System.arraycopy(fields, 0, all, 2, fields.length);
        send(108, all);
    }

    /** Waits for a 108/group/sub received at or after index from; returns it. */
    public synchronized Received await(int group, int sub, int from) throws InterruptedException {
        long end = System.currentTimeMillis() + GameHarness.TIMEOUT;
        while (true) {
            for (int i = from; i < received.size(); i++) {
                Received r = received.get(i);
                if (r.group == group && r.sub == sub) return r;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) throw new AssertionError("the second player got no 108/" + group + "/" + sub + "; it got " + received);
            // wait releases the lock so onMessage can add. The loop rechecks after every wake-up
            // and on timeout.
            wait(left);
        }
    }

    /**
     * The count of messages so far, as a from index for await.
     */
    public synchronized int mark() { return received.size(); }

    public synchronized List<Received> received() { return new ArrayList<Received>(received); }

    public void close() throws IOException { socket.close(); }
}
