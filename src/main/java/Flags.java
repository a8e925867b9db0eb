/*
 * Encodes client commands into packets of type 108 and sends each one on Network.connection, which
 * must be set before any method here is called. Each packet starts with a group byte (1, 2, 9 or
 * 10), and groups 1 and 9 then carry an action byte that picks the command, followed by its int,
 * long, short or byte arguments. Each method builds a fresh packet, writes into it, sends it and
 * then closes it, so calls share no state beyond the connection. A write exception is caught and
 * dropped, and the packet is still sent with whatever had been written.
 */
import java.util.Vector;

/**
 * Builds and sends type 108 command packets over the network connection.
 */
public final class Flags {

    /**
     * Sends a group-1 command whose only argument is the action byte in value; the first two
     * parameters are not written to the packet.
     */
    private static void sendCommand(int unusedId, byte unusedByte, byte value) {
         Packet packet = new Packet(108);

         try {
             packet.getOutput().writeByte(1);
             packet.getOutput().writeByte(value);
         } catch (Exception e) {
         }

         Network.connection.send(packet);
         packet.close();
      }

      public static void sendItemList(Vector vector) {
        // A null or empty vector sends nothing at all.
        if (vector != null &&!vector.isEmpty()) {
            Packet packet = new Packet(108);
            try {
                packet.writeByte3(2);
                // Only the first slot's kind goes in the header, while the check below reads each
                // slot's own kind.
                packet.writeByte3(((SaveSlot) vector.elementAt(0)).kind);

                for (int i = 0; i < vector.size(); i++) {
                    SaveSlot slot = (SaveSlot) vector.elementAt(i);
                    packet.getOutput().writeLong(slot.time);
                    // Kinds 84 and 85 add an int level after the time, so two kind-84 slots give
                    // long, int, long, int, while other kinds give one long per slot.
                    if (slot.kind == 84 || slot.kind == 85) {
                        packet.getOutput().writeInt(slot.level);
                    }
                }
            } catch (Exception e) { }
            Network.connection.send(packet);
            packet.close();
        }
    }

      public static void sendSimpleAction93() {
         // Produces a group-1 packet with action byte 93.
         sendCommand(108, (byte)1, (byte)93);
      }

      public static void sendWithId(int id) {
          Packet packet = new Packet(108);

          try {
              packet.getOutput().writeByte(1);
              packet.getOutput().writeByte(96);
              packet.getOutput().writeInt(id);
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendWithIdExtended(int id) {
          Packet packet = new Packet(108);

          try {
              packet.getOutput().writeByte(1);
              // Action 90 is followed by the fixed bytes 27 and 2 before the int id.
              packet.getOutput().writeByte(90);
              packet.getOutput().writeByte(27);
              packet.getOutput().writeByte(2);
              packet.getOutput().writeInt(id);
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendSimpleAction94() {
         sendCommand(108, (byte)1, (byte)94);
      }

      public static void sendCancel() {
         int command = 2;
         int packetType = 108;
         Packet packet = new Packet(108);

         try {
             // Group 2 carries no further bytes.
             packet.getOutput().writeByte(2);
         } catch (Exception e) {
         }

         Network.connection.send(packet);
         packet.close();
      }

      public static void sendSelect(int id) {
          Packet packet = new Packet(108);

          try {
              // Group 9 commands start with this byte, and the next byte picks the action.
              packet.getOutput().writeByte(9);
              packet.getOutput().writeByte(1);
              packet.getOutput().writeInt(id);
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendPair(int first, int second) {
          Packet packet = new Packet(108);

          try {
              packet.getOutput().writeByte(9);
              packet.getOutput().writeByte(3);
              packet.getOutput().writeInt(first);
              packet.getOutput().writeInt(second);
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendGrid(int firstInt, int secondInt, byte firstByte, int count, short[][] cells) {
          Packet packet = new Packet(108);

          try {
              packet.getOutput().writeByte(9);
              packet.getOutput().writeByte(5);
              packet.getOutput().writeInt(firstInt);
              packet.getOutput().writeInt(secondInt);
              packet.getOutput().writeByte(firstByte);
              packet.getOutput().writeInt(count);

              // Writes count pairs of shorts from cells[i][0] and cells[i][1], so cells needs at
              // least count rows of two entries; a count of 0 writes only the fields above.
              for (int i = 0; i < count; ++i) {
                  packet.getOutput().writeShort(cells[i][0]);
                  packet.getOutput().writeShort(cells[i][1]);
              }
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendToggle(boolean on) {
          Packet packet = new Packet(108);

          try {
              packet.getOutput().writeByte(9);
              packet.getOutput().writeByte(8);
              // The flag goes out as byte 1 for true and 0 for false.
              packet.getOutput().writeByte(on ? 1 : 0);
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendIdAndByte(int id, byte value) {
          Packet packet = new Packet(108);

          try {
              packet.getOutput().writeByte(9);
              packet.getOutput().writeByte(12);
              packet.getOutput().writeInt(id);
              packet.getOutput().writeByte(value);
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendLongArray(int id, byte count, long[] values) {
          Packet packet = new Packet(108);

          try {
              packet.getOutput().writeByte(10);
              packet.getOutput().writeByte(1);
              packet.getOutput().writeInt(id);
              // count is sent as a byte and also bounds the loop, so values needs at least count
              // entries; a negative count writes no longs.
              packet.getOutput().writeByte(count);

              for (int i = 0; i < count; ++i) {
                  packet.getOutput().writeLong(values[i]);
              }
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendRemove(int id) {
          Packet packet = new Packet(108);

          try {
              packet.getOutput().writeByte(9);
              packet.getOutput().writeByte(17);
              packet.getOutput().writeInt(id);
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }

      public static void sendClose() {
          Packet packet = new Packet(108);

          try {
              // Action 23 carries no arguments.
              packet.getOutput().writeByte(9);
              packet.getOutput().writeByte(23);
          } catch (Exception e) {
          }

          Network.connection.send(packet);
          packet.close();
      }
}
