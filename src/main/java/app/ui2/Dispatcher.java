/*
 * Builds and sends outgoing commands, each as a packet of type 108 on the shared
 * Network.connection, so that connection must be set before any call. Most methods write a group
 * byte (1, 9 or 10) and a sub-command byte, then their payload. sendHeartbeat writes only a single
 * byte, and sendItemList starts with writeByte4 values. Each method then sends the packet and
 * closes its streams. A write failure is swallowed and the packet is still sent with whatever was
 * written before it.
 */
package app.ui2;

import java.util.Vector;

public final class Dispatcher {

    // Always sends packet 108; the id and first arguments are not used.
    private static void sendByteCommand(int id, byte first, byte second) {
        Packet packet = new Packet(108);
        try {
            // The second argument becomes the sub-command after group byte 1. For example,
            // sendRefresh writes 1 then 93.
            packet.getOutput().writeByte(1);
            packet.getOutput().writeByte(second);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendItemList(Vector itemList) {
        // A null or empty list sends nothing at all.
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        Packet packet = new Packet(108);
        try {
            packet.writeByte4(2);
            // Only the first entry's id goes in the header, written after the value 2.
            packet.writeByte4(((CacheEntry) itemList.elementAt(0)).id);
            // Each entry adds an 8-byte timestamp, and entries with id 84 or 85 add a 4-byte
            // version. Ids 84, 10 and 85 give 12 + 8 + 12 = 32 bytes after the header.
            for (int i = 0; i < itemList.size(); i++) {
                CacheEntry entry = (CacheEntry) itemList.elementAt(i);
                packet.getOutput().writeLong(entry.timestamp);
                if (entry.id == 84 || entry.id == 85) {
                    packet.getOutput().writeInt(entry.version);
                }
            }
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendRefresh() {
        // Group 1, sub-command 93, with no payload.
        sendByteCommand(108, (byte) 1, (byte) 93);
    }

    public static void sendId(int id) {
        Packet packet = new Packet(108);
        try {
            // Group 1, sub-command 96, then the id as a 4-byte int.
            packet.getOutput().writeByte(1);
            packet.getOutput().writeByte(96);
            packet.getOutput().writeInt(id);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendTargetId(int targetId) {
        Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(1);
            // Group 1, sub-command 90, then the fixed bytes 27 and 2 before the 4-byte target id.
            packet.getOutput().writeByte(90);
            packet.getOutput().writeByte(27);
            packet.getOutput().writeByte(2);
            packet.getOutput().writeInt(targetId);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendCancel() {
        sendByteCommand(108, (byte) 1, (byte) 94);
    }

    public static void sendHeartbeat() {
        Packet packet = new Packet(108);
        try {
            // The whole body is the single byte 2.
            packet.getOutput().writeByte(2);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendSelection(int selection) {
        Packet packet = new Packet(108);
        try {
            // Group 9, sub-command 1, then a 4-byte int.
            packet.getOutput().writeByte(9);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeInt(selection);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendPair(int a, int b) {
        Packet packet = new Packet(108);
        try {
            // Group 9, sub-command 3, then two ints in argument order.
            packet.getOutput().writeByte(9);
            packet.getOutput().writeByte(3);
            packet.getOutput().writeInt(a);
            packet.getOutput().writeInt(b);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendGrid(int x, int y, byte flag, int count, short[][] grid) {
        Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(9);
            packet.getOutput().writeByte(5);
            packet.getOutput().writeInt(x);
            packet.getOutput().writeInt(y);
            packet.getOutput().writeByte(flag);
            packet.getOutput().writeInt(count);
            // The loop is bounded by count, not by grid.length. Count 2 writes four shorts (8
            // bytes). If grid has fewer than count rows, or a row has fewer than two values, the
            // exception is caught and the rows written so far are sent.
            for (int i = 0; i < count; i++) {
                packet.getOutput().writeShort(grid[i][0]);
                packet.getOutput().writeShort(grid[i][1]);
            }
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendToggle(boolean enabled) {
        Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(9);
            packet.getOutput().writeByte(8);
            // The flag goes out as one byte, 1 for true and 0 for false.
            packet.getOutput().writeByte(enabled ? 1 : 0);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendLevel(int a, byte b) {
        Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(9);
            // Group 9, sub-command 12, then an int and a byte.
            packet.getOutput().writeByte(12);
            packet.getOutput().writeInt(a);
            packet.getOutput().writeByte(b);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendValues(int id, byte length, long[] values) {
        Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(10);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeInt(id);
            // The length byte is written as given and also bounds the loop, so values needs at
            // least that many elements. A negative length writes no longs.
            packet.getOutput().writeByte(length);
            for (int i = 0; i < length; i++) {
                packet.getOutput().writeLong(values[i]);
            }
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendAmount(int amount) {
        Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(9);
            // Group 9, sub-command 17, then the amount as a 4-byte int.
            packet.getOutput().writeByte(17);
            packet.getOutput().writeInt(amount);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }

    public static void sendClose() {
        Packet packet = new Packet(108);
        try {
            // Group 9, sub-command 23, with no payload.
            packet.getOutput().writeByte(9);
            packet.getOutput().writeByte(23);
        } catch (Exception ignored) {
        }
        Network.connection.send(packet);
        packet.closeStreams();
    }
}
