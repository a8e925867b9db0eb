/*
 * Builds outgoing messages and sends them over Connection.connection. Each method creates a
 * ByteWriter with id 108, writes a command byte, usually a sub-command byte, then its arguments,
 * sends the writer and closes it. Write exceptions are caught and ignored, so a message that
 * failed part-way is still sent with whatever was written. Connection.connection must be set
 * first; after Connection.clears() every method fails with a NullPointerException at send.
 */
package game;

import java.util.Vector;

/**
 * Сборщик исходящих пакетов для сетевого соединения.
 */
public final class Navigator {

    /**
     * Writes command byte 1 followed by subId, so sendRefresh and sendClose differ only in that
     * second byte, 93 against 94.
     */
    private static void sendFlagCommand(int packetId, byte subb, byte subId) {
        ByteWriter nm = new ByteWriter(108);

        try {
            nm.getOutput().writeByte(1);
            nm.getOutput().writeByte(subId);
        } catch (Exception e) {
            ;
        }

        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendRecords(Vector subs) {
        // A null or empty list sends nothing at all.
        if (subs == null || subs.isEmpty()) {
            return;
        }

        ByteWriter nm = new ByteWriter(108);
        try {
            nm.writeByte(2);
            // Only the first record's rowId goes into the header, as one byte, so the batch is
            // meant to share one rowId.
            nm.writeByte(((RecordStorage) subs.elementAt(0)).rowId);
            for (int i = 0; i < subs.size(); i++) {
                RecordStorage sub = (RecordStorage) subs.elementAt(i);
                nm.getOutput().writeLong(sub.timestamp);
                // Each record adds an 8-byte timestamp, plus a 4-byte slot when its own rowId is
                // 84 or 85, so three such records add 36 bytes.
                if (sub.rowId == 84 || sub.rowId == 85) {
                    nm.getOutput().writeInt(sub.slot);
                }
            }
        } catch (Exception e) {
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendRefresh() {
        sendFlagCommand(108, (byte) 1, (byte) 93);
    }

    /**
     * Command 1, sub-command 96, then value as a 4-byte int.
     */
    public static void sendSelect(int value) {
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(1);
            nm.getOutput().writeByte(96);
            nm.getOutput().writeInt(value);
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendPurchase(int index) {
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(1);
            // After command 1 and sub-command 90 come the fixed bytes 27 and 2, then index as a
            // 4-byte int.
            nm.getOutput().writeByte(90);
            nm.getOutput().writeByte(27);
            nm.getOutput().writeByte(2);
            nm.getOutput().writeInt(index);
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendClose() {
        sendFlagCommand(108, (byte) 1, (byte) 94);
    }

    public static void sendLogout() {
        int command = 2;
        int packetId = 108;
        ByteWriter nm = new ByteWriter(108);
        try {
            // The message is the single command byte 2 with no sub-command or arguments.
            nm.getOutput().writeByte(2);
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendJoinRoom(int index) {
        ByteWriter nm = new ByteWriter(108);
        try {
            // Command 9 is shared by the methods below; the second byte selects the action: 1, 3,
            // 5, 8, 12, 17 or 23.
            nm.getOutput().writeByte(9);
            nm.getOutput().writeByte(1);
            nm.getOutput().writeInt(index);
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendMove(int x, int y) {
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(9);
            nm.getOutput().writeByte(3);
            nm.getOutput().writeInt(x);
            nm.getOutput().writeInt(y);
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    /**
     * Each of the first size rows of subSize is written as two shorts, so size 3 adds 4 + 3 * 4 =
     * 16 bytes after the byte for subb. A size larger than the array throws inside the loop, which
     * is swallowed, and the shorter message is still sent.
     */
    public static void sendPath(int index, int value, byte subb, int size, short subSize[][]) {
        int i = 0;
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(9);
            nm.getOutput().writeByte(5);
            nm.getOutput().writeInt(index);
            nm.getOutput().writeInt(value);
            nm.getOutput().writeByte(subb);
            nm.getOutput().writeInt(size);
            while (i < size) {
                nm.getOutput().writeShort(subSize[i][0]);
                nm.getOutput().writeShort(subSize[i][1]);
                i++;
            }

        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendToggle(boolean value) {
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(9);
            nm.getOutput().writeByte(8);
            // Encodes the boolean as byte 1 for true and 0 for false.
            nm.getOutput().writeByte(0x01 & (value ? 1 : 0));
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendAmount(int index, byte subb) {
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(9);
            nm.getOutput().writeByte(12);
            nm.getOutput().writeInt(index);
            nm.getOutput().writeByte(subb);
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    /**
     * size is a byte, so at most 127 longs can be listed; a negative size writes that count but no
     * elements, and a size above subSize.length sends a shortened message.
     */
    public static void sendLongList(int index, byte size, long subSize[]) {
        int i = 0;
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(10);
            nm.getOutput().writeByte(1);
            nm.getOutput().writeInt(index);
            nm.getOutput().writeByte(size);
            while (i < size) {
                nm.getOutput().writeLong(subSize[i]);
                i++;
            }

        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendRemove(int index) {
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(9);
            nm.getOutput().writeByte(17);
            nm.getOutput().writeInt(index);
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }

    public static void sendReset() {
        ByteWriter nm = new ByteWriter(108);
        try {
            nm.getOutput().writeByte(9);
            nm.getOutput().writeByte(23);
        } catch (Exception e) {
            ;
        }
        Connection.connection.send(nm);
        nm.close();
    }
}
