/*
 * Builds small binary messages and sends them over the shared Connection. Each writes two marker
 * bytes and the id as an int, sendSetting adds the boolean, and the writer is closed after
 * sending.
 */
package game;

import javax.microedition.lcdui.Image;

public class GameSender
{
    public Image image = null;

    public GameSender(Image icon)
    {
        this.image = null;
    }

    public GameSender()
    {
    }

    public static void sendSetting(int id, boolean value)
    {
        // Both methods create the writer with 122 and differ only in the leading bytes: 1 and 2
        // here, 2 and 3 in sendRequest.
        ByteWriter w = new ByteWriter(122);

        try
        {
            w.getOutput().writeByte(1);
            w.getOutput().writeByte(2);

            w.getOutput().writeInt(id);
            w.getOutput().writeBoolean(value);
        }
        catch (Exception e)
        {
        }

        Connection.connection.send(w);
        w.close();
    }

    public static void sendRequest(int id)
    {
        ByteWriter w = new ByteWriter(122);

        try
        {
            w.getOutput().writeByte(2);
            w.getOutput().writeByte(3);

            w.getOutput().writeInt(id);
        }
        catch (Exception e)
        {
        }

        Connection.connection.send(w);
        w.close();
    }
}
