/*
 * Builds type-122 messages whose payload starts with two marker bytes, sends each through the
 * shared Network instance, then closes it. Write errors are swallowed, so a partly written message
 * is still sent.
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

    /**
     * Payload is bytes 1 and 2, then the setting id as an int and the flag as a boolean.
     */
    public static void sendSetting(int settingId, boolean value) {
        Message msg = new Message(122);
        try {
            msg.getWriter().writeByte(1);
            msg.getWriter().writeByte(2);
            msg.getWriter().writeInt(settingId);
            msg.getWriter().writeBoolean(value);
        } catch (Exception ex) {
        }
        Network.instance.send(msg);
        msg.close();
    }

    /**
     * Same message type as sendSetting but with marker bytes 2 and 3 and only the command id after
     * them.
     */
    public static void sendCommand(int commandId) {
        Message msg = new Message(122);
        try {
            msg.getWriter().writeByte(2);
            msg.getWriter().writeByte(3);
            msg.getWriter().writeInt(commandId);
        } catch (Exception ex) {
        }
        Network.instance.send(msg);
        msg.close();
    }
}
