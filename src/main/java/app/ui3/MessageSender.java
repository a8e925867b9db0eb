/*
 * Sends type-122 messages. Each static method writes two leading bytes and an int, plus a boolean
 * for settings, into a new Message, sends it through Network.instance and then releases it.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public class MessageSender {

    public Image image;

    public MessageSender(Image image) {
        this.image = null;
    }

    public MessageSender() {
    }

    public static void sendSetting(int settingId, boolean value) {
        Message msg = new Message(122);
        try {
            msg.stream().writeByte(1);
            msg.stream().writeByte(2);
            msg.stream().writeInt(settingId);
            msg.stream().writeBoolean(value);
        } catch (Exception ex) {
        }
        // The send happens even if a write threw, since the catch is empty; release comes only
        // after send.
        Network.instance.send(msg);
        msg.release();
    }

    public static void sendCommand(int commandId) {
        Message msg = new Message(122);
        try {
            msg.stream().writeByte(2);
            msg.stream().writeByte(3);
            msg.stream().writeInt(commandId);
        } catch (Exception ex) {
        }
        Network.instance.send(msg);
        msg.release();
    }
}
