/*
 * Sends type-122 packets over the shared Network.connection: each method writes two leading bytes
 * and then its payload, sends the packet, and releases it.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public class CommandSender {

    public Image image = null;

    public CommandSender(Image image) {
    }

    public CommandSender() {
    }

    public static void sendFlagged(int value, boolean flag) {
        Packet packet = new Packet(122);
        try {
            // Any write exception is caught and ignored, so the packet is still sent with whatever
            // was written before the failure.
            packet.out().writeByte(1);
            packet.out().writeByte(2);
            packet.out().writeInt(value);
            packet.out().writeBoolean(flag);
        } catch (Exception exception) {
        }
        Network.connection.send(packet);
        packet.release();
    }

    public static void sendValue(int value) {
        Packet packet = new Packet(122);
        try {
            // The leading bytes are 2 and 3 here, not 1 and 2, and the payload is only the int.
            packet.out().writeByte(2);
            packet.out().writeByte(3);
            packet.out().writeInt(value);
        } catch (Exception exception) {
        }
        Network.connection.send(packet);
        packet.release();
    }
}
