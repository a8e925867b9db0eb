/*
 * A singleton network callback that dispatches each incoming packet on its leading type byte. Type
 * 1 shows a closable notice. Types 2 and 4 read a key and a payload with a length prefix, and pass
 * the payload to the handler registered under that key. Type 3 reads a count of chunks and
 * consumes them. sendRequest sends under a shared lock, and waitBriefly blocks on that lock for up
 * to a second unless onHide notifies it first.
 */
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class MessageRouter implements NetworkCallback {
    /**
     * Maps a key to its listener; registering the same key again replaces the earlier listener.
     */
    private Hashtable handlers;
    private final Object lock;
    private static MessageRouter instance;

    public MessageRouter() {
        this.handlers = new Hashtable();
        this.lock = new Object();
    }

    public final void registerHandler(String key, CommandListener2 handler) {
        this.handlers.put(key, handler);
    }

    public final void clearHandlers() {
        this.handlers.clear();
    }

    public static MessageRouter getInstance() {
        if (instance == null) {
            instance = new MessageRouter();
        }
        return instance;
    }

    /**
     * Returns after one second, or earlier when onHide calls notifyAll; an interrupt is swallowed.
     */
    public final void waitBriefly() {
        try {
            synchronized (this.lock) {
                this.lock.wait(1000L);
            }
        } catch (InterruptedException e) {
        }
    }

    public final void handlePacket(Packet packet) {
        byte type;
        try {
            // An exception thrown while reading is caught silently, and control leaves before
            // packet.release.
            switch ((type = packet.reader().readByte())) {
                case 1: {
                    String text = packet.reader().readUTF();
                    String textCopy = text;
                    String textAlias = text;
                    Dialog2.showNotice(text, true);
                    Dialog2 dialog = BaseScreen.dialog;
                    BaseScreen.dialog.visible = true;
                    dialog.closable = true;
                    break;
                }

                case 2:
                case 4: {
                    String key = packet.reader().readUTF();
                    int length;
                    // Only a positive length reads the payload and dispatches; otherwise the
                    // handler stays registered.
                    if ((length = packet.reader().readInt()) > 0) {
                        byte[] data = readBytes(packet, length);
                        byte[] payload = data;
                        String handlerKey = key;
                        CommandListener2 handler;
                        // remove makes each registration fire at most once; the handler receives
                        // {key, payload}.
                        if (handlerKey != null && (handler = (CommandListener2) this.handlers.remove(handlerKey)) != null) {
                            handler.handleCommand(new Object[] {
                                    handlerKey,
                                    payload });
                        }
                    }
                    break;
                }

                case 3: {
                    packet.reader().readUTF();
                    // The first int is the chunk count and the second is read and skipped; a chunk
                    // with length 0 or less is stored as null so positions stay aligned.
                    int count = packet.reader().readInt();
                    packet.reader().readInt();
                    Vector chunks = new Vector();
                    for (int n = 0; n < count; ++n) {
                        int chunkLength;
                        if ((chunkLength = packet.reader().readInt()) > 0) {
                            chunks.addElement(readBytes(packet, chunkLength));
                        } else {
                            chunks.addElement(null);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
            packet.release();
        } catch (Exception e) {
        }
    }

    /**
     * Reads in pieces of at most 1024 bytes until length is reached or read returns 0 or less,
     * e.g. 2500 reads as 1024, 1024, 452. A stream that ends early gives a shorter array.
     */
    private static byte[] readBytes(Packet packet, int length) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < length) {
            byte[] buffer = new byte[Math.min(length - out.size(), 1024)];
            int n = packet.reader().read(buffer);
            if (n <= 0) {
                break;
            }
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public final void onShow() {
        Loader.hideProgress();
    }

    public final void onHide() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void onEnter() {
        Loader.hideProgress();
    }

    public final void sendRequest(int requestId, String text) {
        // Building and sending happen under the same lock that waitBriefly waits on.
        synchronized (this.lock) {
            Packet packet;
            (packet = new Packet(110)).writeInt(requestId);
            packet.writeByte(2);
            packet.writeString(text);
            Loader.client.send(packet);
            packet.release();
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(8);
        cinitclone();
    }
}
