/*
 * Encodes client requests as type-108 messages and sends them over Network2.connection. Each
 * method builds a fresh Message and writes a leading group byte (1, 2, 9 or 10), usually followed
 * by a sub-command byte and then fixed-width ints, longs, shorts or bytes. It then sends and
 * closes the message. Any exception while writing is swallowed, so the packet still goes out with
 * whatever was written before the failure. The send sits outside the try, so a null connection
 * throws to the caller. The methods share no state beyond that one static connection.
 */
package app.ui3;

import java.util.Vector;

public final class FarmController {

    /**
     * Writes group byte 1 and then the given command byte, with no further payload.
     */
    private static void sendCommand(int messageId, byte category, byte command) {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(1);
            msg.getWriter().writeByte(command);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    /**
     * Sends nothing for a null or empty vector. The header takes the first entry's id, and each
     * entry then adds its 8-byte timestamp, plus a 4-byte kind when that entry's own id is 84 or
     * 85. Example: two entries with id 84 add 16 bytes of timestamps and 8 bytes of kinds after
     * the header.
     */
    public static void sendEvents(final Vector vector) {
        if (vector == null || vector.isEmpty()) {
            return;
        }
        Message msg = new Message(108);
        try {
            msg.write(2);
            msg.write(((RecordStorage) vector.elementAt(0)).id);
            for (int i = 0; i < vector.size(); i++) {
                final RecordStorage entry = (RecordStorage) vector.elementAt(i);
                msg.getWriter().writeLong(entry.timestamp);
                if (entry.id == 84 || entry.id == 85) {
                    msg.getWriter().writeInt(entry.kind);
                }
            }
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    public static void sendStatusQuery() {
        sendCommand(108, (byte) 1, (byte) 93);
    }

    public static void sendOpenMenu(int n) {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(1);
            msg.getWriter().writeByte(96);
            msg.getWriter().writeInt(n);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    /**
     * Writes four fixed bytes (1, 90, 27, 2) before the 4-byte argument, a longer header than the
     * other group-1 commands.
     */
    public static void sendUseItem(int n) {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(1);
            msg.getWriter().writeByte(90);
            msg.getWriter().writeByte(27);
            msg.getWriter().writeByte(2);
            msg.getWriter().writeInt(n);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    public static void sendCancel() {
        sendCommand(108, (byte) 1, (byte) 94);
    }

    /**
     * The packet is only the group byte 2, with no sub-command.
     */
    public static void sendDisconnect() {
        int command = 2;
        int messageId = 108;
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(2);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    public static void sendJoin(int n) {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(9);
            msg.getWriter().writeByte(1);
            msg.getWriter().writeInt(n);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    public static void sendPosition(int i, int j) {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(9);
            msg.getWriter().writeByte(3);
            msg.getWriter().writeInt(i);
            msg.getWriter().writeInt(j);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    /**
     * The payload is the two ints, the mode byte and the count, then count pairs of shorts taken
     * from points[k][0] and points[k][1]. If points has fewer than count rows, the index exception
     * is swallowed and a shortened packet is still sent. A count of 0 sends just the header.
     */
    public static void sendBatchUpdate(int i, int j, byte mode, int count, short[][] points) {
        int pointCount = count;
        byte modeValue = mode;
        int second = j;
        int first = i;
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(9);
            msg.getWriter().writeByte(5);
            msg.getWriter().writeInt(first);
            msg.getWriter().writeInt(second);
            msg.getWriter().writeByte(modeValue);
            msg.getWriter().writeInt(pointCount);
            for (int k = 0; k < pointCount; k = k + 1) {
                msg.getWriter().writeShort(points[k][0]);
                msg.getWriter().writeShort(points[k][1]);
            }
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    public static void sendToggle(boolean enabled) {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(9);
            msg.getWriter().writeByte(8);
            msg.getWriter().writeByte(enabled ? 1 : 0);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    public static void sendSelect(int n, byte value) {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(9);
            msg.getWriter().writeByte(12);
            msg.getWriter().writeInt(n);
            msg.getWriter().writeByte(value);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    /**
     * count is a signed byte, so at most 127 ids fit. A negative count writes no ids but still
     * sends the negative count byte. Each id takes 8 bytes, so a count of 3 adds 24 bytes.
     */
    public static void sendItemIds(int n, byte count, long[] ids) {
        byte idCount = count;
        int target = n;
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(10);
            msg.getWriter().writeByte(1);
            msg.getWriter().writeInt(target);
            msg.getWriter().writeByte(idCount);
            for (int i = 0; i < idCount; i = i + 1) {
                msg.getWriter().writeLong(ids[i]);
            }
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    public static void sendRemove(int n) {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(9);
            msg.getWriter().writeByte(17);
            msg.getWriter().writeInt(n);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }

    public static void sendRefresh() {
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(9);
            msg.getWriter().writeByte(23);
        } catch (Exception e) {
        }
        Network2.connection.send(msg);
        msg.close();
    }
}
