/*
 * Sends two kinds of packet with command 122. Each writes two leading bytes and then its payload
 * into the packet output, sends it on Connection.instance, then releases it.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public class PacketSender {

    public static void sendSetting(int id, boolean enabled) {
        Packet packet;
        packet = new Packet(122);
        try {
            packet.getOutput().writeByte(1);
            packet.getOutput().writeByte(2);
            packet.getOutput().writeInt(id);
            // Payload: bytes 1 and 2, the id as an int, then the flag, i.e. 10 bytes under
            // DataOutput sizes.
            packet.getOutput().writeBoolean(enabled);
        } catch (Exception e) {
        }
        Connection.instance.send(packet);
        // Released after send, so the packet must not be reused.
        packet.release();
    }

    public static void sendValue(int value) {
        Packet packet;
        packet = new Packet(122);
        try {
            packet.getOutput().writeByte(2);
            packet.getOutput().writeByte(3);
            // Payload: bytes 2 and 3, then the value: six bytes under DataOutput sizes.
            packet.getOutput().writeInt(value);
        } catch (Exception e) {
        }
        Connection.instance.send(packet);
        packet.release();
    }

    public PacketSender(Image image) {
        this.image = null;
    }

    public PacketSender() {
    }
    public Image image;

}
