package game;

import javax.microedition.lcdui.Image;

public class GameSender
{
    public Image icon = null;

    public GameSender(Image icon)
    {
        this.icon = null;
    }

    public GameSender()
    {
    }

    public static void sendSetting(int id, boolean value)
    {
        ByteWriter w = new ByteWriter(122);

        try
        {
            w.stream().writeByte(1);
            w.stream().writeByte(2);

            w.stream().writeInt(id);
            w.stream().writeBoolean(value);
        }
        catch (Exception e)
        {
        }

        Connection.instance.send(w);
        w.close();
    }

    public static void sendRequest(int id)
    {
        ByteWriter w = new ByteWriter(122);

        try
        {
            w.stream().writeByte(2);
            w.stream().writeByte(3);

            w.stream().writeInt(id);
        }
        catch (Exception e)
        {
        }

        Connection.instance.send(w);
        w.close();
    }
}
