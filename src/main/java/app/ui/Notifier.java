/*
 * Builds command packets of type 108 and sends them through Connection.connection. Each sender
 * creates a Packet, writes a leading byte and then its fields in a fixed order, sends the packet
 * and closes its streams. Write exceptions are swallowed, so a packet that fails partway is still
 * sent with whatever was written. Connection.connection must be set before any call, because send
 * is invoked on it directly.
 */
package app.ui;

import java.util.Vector;

public final class Notifier {

    /**
     * The payload is the byte 1 followed by value; for example, sendLogout produces 1, 93 and
     * sendPing produces 1, 94.
     */
    private static void sendCommand(int cmd, byte subType, byte value) {
        Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(1);
            packet.getOutput().writeByte(value);
        } catch (Exception ex) { }
        Connection.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendEntries(Vector entries) {
        // A null or empty vector sends nothing.
        if (entries == null || entries.isEmpty()) {
            return;
        }
        Packet pkt = new Packet(108);
        try {
            pkt.writeByte2(2);
            // The first entry's slot is written once, as a header for the whole batch.
            pkt.writeByte2(((RecordStorage) entries.elementAt(0)).slot);
            for (int i = 0; i < entries.size(); i++) {
                RecordStorage e = (RecordStorage) entries.elementAt(i);
                pkt.getOutput().writeLong(e.timestamp);
                // Each entry adds an 8-byte timestamp, plus a 4-byte priority only when its own
                // slot is 84 or 85. Entries with slots 84, 10 and 85 add 12, 8 and 12 bytes after
                // the header.
                if (e.slot == 84 || e.slot == 85) {
                    pkt.getOutput().writeInt(e.priority);
                }
            }
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendLogout() {
        sendCommand(108, (byte) 1, (byte) 93);
    }

    public static void sendSetTimer(int value) {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(1);
            // The payload is 1, then 96, then the 4-byte value.
            pkt.getOutput().writeByte(96);
            pkt.getOutput().writeInt(value);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendSetLevel(int level) {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(1);
            pkt.getOutput().writeByte(90);
            // After 1 and 90 come the fixed bytes 27 and 2 and then the level int, making an
            // 8-byte payload.
            pkt.getOutput().writeByte(27);
            pkt.getOutput().writeByte(2);
            pkt.getOutput().writeInt(level);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendPing() {
        sendCommand(108, (byte) 1, (byte) 94);
    }

    public static void sendHeartbeat() {
        Packet pkt = new Packet(108);
        try {
            // The payload is just the single byte 2, with no fields.
            pkt.getOutput().writeByte(2);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendSelect(int itemId) {
        Packet pkt = new Packet(108);
        try {
            // This sender and the ones after it lead with byte 9 and a sub-command byte; sendIds
            // is the exception and leads with 10.
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(1);
            pkt.getOutput().writeInt(itemId);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendPair(int actorId, int targetId) {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(3);
            pkt.getOutput().writeInt(actorId);
            pkt.getOutput().writeInt(targetId);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendGrid(int id, int targetId, byte mode, int count, short[][] points) {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(5);
            pkt.getOutput().writeInt(id);
            pkt.getOutput().writeInt(targetId);
            pkt.getOutput().writeByte(mode);
            pkt.getOutput().writeInt(count);
            // Writes count x,y pairs as shorts, so points needs at least count rows of two entries
            // each. A shorter array throws inside the try, and the packet is sent truncated.
            for (int i = 0; i < count; i++) {
                pkt.getOutput().writeShort(points[i][0]);
                pkt.getOutput().writeShort(points[i][1]);
            }
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendToggle(boolean enabled) {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(8);
            // The flag goes out as one byte, either 1 or 0.
            pkt.getOutput().writeByte(enabled ? 1 : 0);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendValue(int id, byte value) {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(12);
            pkt.getOutput().writeInt(id);
            pkt.getOutput().writeByte(value);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendIds(int cmd, byte count, long[] ids) {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(10);
            pkt.getOutput().writeByte(1);
            pkt.getOutput().writeInt(cmd);
            pkt.getOutput().writeByte(count);
            // count is a signed byte, so a negative count writes the count byte but no ids, and
            // ids needs at least count elements.
            for (int i = 0; i < count; i++) {
                pkt.getOutput().writeLong(ids[i]);
            }
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendRequest(int itemId) {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(17);
            pkt.getOutput().writeInt(itemId);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }

    public static void sendClose() {
        Packet pkt = new Packet(108);
        try {
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(23);
        } catch (Exception ex) { }
        Connection.connection.send(pkt);
        pkt.closeStreams();
    }
}
