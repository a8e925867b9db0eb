package game;

import java.util.Hashtable;

public final class NetworkManager
  implements MessageSink
{
  private Hashtable callbacks = new Hashtable();
  private final Object lock = new Object();

  public final void registerCallback(String key, Callback callback)
  {
    this.callbacks.put(key, callback);
  }

  public final void clearCallbacks()
  {
    this.callbacks.clear();
  }

  private static NetworkManager instance;

  public static NetworkManager getInstance()
  {
    if (instance == null)
      instance = new NetworkManager();
    return instance;
  }

  public final void waitBriefly()
  {
    try
    {
      synchronized (this.lock)
      {
        this.lock.wait(1000L);
      }
    }
    catch (InterruptedException interrupted)
    {
    }
  }

  public final void dispatch(ByteWriter packet)
  {
    try
    {
      switch (packet.getInput().readByte())
      {
      case 2:
      case 4:
        String key = packet.getInput().readUTF();
        int length;
        if (((length = packet.getInput().readInt()) > 0) && (length <= packet.getInput().available()))
        {
          byte[] data;
          packet.getInput().read(data = new byte[length]);
          String key1 = key;
          byte[] data1 = data;
          Callback cb;
          if ((key1 != null) && ((cb = (Callback)this.callbacks.remove(key1)) != null))
          {
            cb.handle(new Object[] { key1, data1 });
          }
        }
        break;
      case 1:
        String text = packet.getInput().readUTF();
        String msg = text;
        String dp = text;
        BaseScreen.showNotice(text, true);
        BaseScreen popup = NavigableScreen.activePopup;
        NavigableScreen.activePopup.closable = true;
        popup.modal = true;
        break;
      case 3:
        packet.getInput().readUTF();
        int totalBlocks = packet.getInput().readInt();
        packet.getInput().readInt();
        if ((totalBlocks < 0) || (totalBlocks > packet.getInput().available() / 4))
        {
          break;
        }

        byte[][] blockData = new byte[totalBlocks][];
        for (int blockIndex = 0; blockIndex < totalBlocks; blockIndex++)
        {
          int blockLen;
          if ((blockLen = packet.getInput().readInt()) > 0)
          {
            if (blockLen > packet.getInput().available())
            {
              break;
            }
            blockData[blockIndex] = new byte[blockLen];
            packet.getInput().read(blockData[blockIndex]);
            packet.release();
          }
        }

        break;
      }

      packet.release();
    }
    catch (Exception e)
    {
    }
  }

  public final void show()
  {
    Loader.finish();
  }

  public final void hide()
  {
    synchronized (this.lock)
    {
      this.lock.notifyAll();
    }
  }

  public final void reset()
  {
    Loader.finish();
  }

  public final void sendRequest(int requestId, String text)
  {
    synchronized (this.lock)
    {
      ByteWriter packet;
      (packet = new ByteWriter(110)).writeInt(requestId);
      packet.writeByte(2);
      packet.writeUTF(text);
      Loader.link.send(packet);
      packet.release();
      return;
    }
  }

  public static void cinitclone()
  {
  }

  public static void clears()
  {
    instance = null;
  }

  static
  {
    Static.regClass(8);

    cinitclone();
  }
}
