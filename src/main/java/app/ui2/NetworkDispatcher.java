/*
 * Routes each incoming packet by its leading action byte: action 1 shows an error alert, actions 2
 * and 4 pass a named payload once to the listener registered under that name, and action 3 reads a
 * list of byte blocks without passing them on. Callers register listeners by name, and waitBriefly
 * blocks for up to one second on a shared monitor that hide can wake early. getInstance creates
 * one shared instance lazily, and clears discards it.
 */
package app.ui2;

import java.util.Hashtable;

public final class NetworkDispatcher
    implements PacketHandler
{
    private static NetworkDispatcher instance;
    /**
     * Maps a command name to the listener for its next payload; handlePacket removes an entry when
     * it uses it, so each registration fires at most once.
     */
    private Hashtable callbacks;
    /**
     * Monitor shared by waitBriefly, hide and sendRequest.
     */
    private final Object lock;

    public NetworkDispatcher()
    {
        callbacks = new Hashtable();
        lock = new Object();
    }

    /**
     * A second registration under the same name replaces the first.
     */
    public final void register(String command, CommandListener2 listener)
    {
        callbacks.put(command, listener);
    }

    public final void unregisterAll()
    {
        callbacks.clear();
    }

    public static NetworkDispatcher getInstance()
    {
        if (instance == null) {
            instance = new NetworkDispatcher();
        }
        return instance;
    }

    public final void waitBriefly()
    {
        try {
            synchronized(lock)
            {
                // Returns after 1000 ms, or earlier when hide calls notifyAll; an interrupt is
                // silently ignored.
                lock.wait(1000L);
            }
        } catch(InterruptedException e) {
        }
    }

    public final void handlePacket(Packet packet)
    {
        try
        {
            byte action;
            switch(action = packet.input().readByte())
            {
            case 1:
                String errorMsg;
                Alert.showError(errorMsg = packet.input().readUTF(), true);
                Alert alertInfo = ScreenManager.activeDialog;
                ScreenManager.activeDialog.dismissed = true;
                alertInfo.repaint = true;
                break;

            case 2:
            case 4:
                // named payload for a registered one-shot callback
                String cmd = packet.input().readUTF();
                int dataLen;
                // The declared length must be positive and no larger than the unread bytes, so a
                // length of 10 with only 6 bytes left skips the callback.
                if((dataLen = packet.input().readInt()) > 0 && dataLen <= packet.input().available())
                {
                    byte[] data = new byte[dataLen];
                    packet.input().read(data);
                    byte[] payload = data;
                    String name = cmd;
                    CommandListener2 listener;
                    // Removing before calling means the listener gets an Object array of name and
                    // payload only once.
                    if(name != null && (listener = (CommandListener2)callbacks.remove(name)) != null)
                        listener.handleCommand(new Object[] {
                            name, payload
                        });
                }
                break;

            case 3:
                packet.input().readUTF();
                int blockCount = packet.input().readInt();
                packet.input().readInt();
                // Each block needs at least a 4-byte length field, so with 20 bytes left a count
                // above 5 cannot fit.
                if(blockCount < 0 || blockCount > packet.input().available() / 4)
                    break;
                byte[][] blocks = new byte[blockCount][];
                for(int i = 0; i < blockCount; i++)
                {
                    int blockLen;
                    if((blockLen = packet.input().readInt()) > 0)
                    {
                        // This break leaves only the loop, and the switch then ends at the break
                        // below it.
                        if(blockLen > packet.input().available())
                            break;
                        blocks[i] = new byte[blockLen];
                        packet.input().read(blocks[i]);
                    }
                }

                break;
            }
            // An exception while reading goes to the empty catch, so this release is skipped.
            packet.release();
        }
        catch(Exception e) { }
    }

    public final void show()
    {
        Cleanup.flush();
    }

    public final void hide()
    {
        synchronized(lock)
        {
            lock.notifyAll();
        }
    }

    public final void start()
    {
        Cleanup.flush();
    }

    public final void sendRequest(int id, String cmd)
    {
        synchronized(lock)
        {
            Packet pkt;
            (pkt = new Packet(110)).writeInt(id);
            pkt.writeByte(2);
            pkt.writeUTF(cmd);
            Cleanup.socket.send(pkt);
            pkt.release();
        }
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        instance = null;
    }

    static
    {
        // Runs once when the class is loaded.
        Static.regClass(8);
        cinitclone();
    }
}
