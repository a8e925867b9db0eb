/*
 * A singleton message sink that reads a type byte from each incoming packet. Types 2 and 4 carry a
 * key and a length-prefixed byte array that goes once to the callback registered under that key.
 * Type 1 shows its text as a persistent notice, and type 3 reads a count of length-prefixed
 * blocks. waitBriefly and hide share one lock: a waiting thread wakes after one second or when
 * hide() notifies it. sendRequest writes a request id, the byte 2 and the text, then passes the
 * packet to ServerConfig.connection.
 */
package game;

import java.util.Hashtable;

public final class NetworkManager
  implements MessageSink
{
  /**
   * Each key maps to one callback; a later put under the same key replaces the earlier one.
   */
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
        // Returns after at most 1000 ms, or sooner when hide() calls notifyAll on the same lock;
        // an interruption is ignored.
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
      switch (packet.input().readByte())
      {
      case 2:
      case 4:
        String key = packet.input().readUTF();
        int length;
        // The length must be positive and no larger than the unread bytes; otherwise the packet is
        // dropped and no callback runs.
        if (((length = packet.input().readInt()) > 0) && (length <= packet.input().available()))
        {
          byte[] data;
          packet.input().read(data = new byte[length]);
          String key1 = key;
          byte[] data1 = data;
          Callback cb;
          // Removing before calling makes each registration fire at most once, and a key with no
          // callback is ignored.
          if ((key1 != null) && ((cb = (Callback)this.callbacks.remove(key1)) != null))
          {
            // The callback receives Object[]{key, data}.
            cb.handle(new Object[] { key1, data1 });
          }
        }
        break;
      case 1:
        String text = packet.input().readUTF();
        String msg = text;
        String dp = text;
        BaseScreen.showNotice(text, true);
        BaseScreen popup = NavigableScreen.currentPopup;
        NavigableScreen.currentPopup.persistent = true;
        popup.shown = true;
        break;
      case 3:
        packet.input().readUTF();
        int totalBlocks = packet.input().readInt();
        packet.input().readInt();
        // Each block needs at least a 4-byte length prefix, so a count above available/4 cannot
        // fit and the packet is dropped.
        if ((totalBlocks < 0) || (totalBlocks > packet.input().available() / 4))
        {
          break;
        }

        byte[][] blockData = new byte[totalBlocks][];
        for (int blockIndex = 0; blockIndex < totalBlocks; blockIndex++)
        {
          int blockLen;
          if ((blockLen = packet.input().readInt()) > 0)
          {
            if (blockLen > packet.input().available())
            {
              // Leaves only the block loop; blocks already read stay filled and the rest stay
              // null.
              break;
            }
            blockData[blockIndex] = new byte[blockLen];
            packet.input().read(blockData[blockIndex]);
          }
        }

        break;
      }

      // Any exception while reading is swallowed, so a malformed packet is dropped silently and
      // this close() is not reached.
      packet.close();
    }
    catch (Exception e)
    {
    }
  }

  public final void show()
  {
    // show() and reset() both disconnect from the server.
    ServerConfig.disconnect();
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
    ServerConfig.disconnect();
  }

  public final void sendRequest(int requestId, String text)
  {
    // Holds the same lock that waitBriefly waits on, so a send does not overlap a notify from
    // hide().
    synchronized (this.lock)
    {
      ByteWriter packet;
      (packet = new ByteWriter(110)).writeInt(requestId);
      packet.writeByte(2);
      packet.writeString(text);
      ServerConfig.connection.send(packet);
      packet.close();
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
