/*
 * Runnable that reconnects the owning SocketClient. It closes the client, then opens a socket to
 * the stored url with the stored retry count. On success it calls the listener's onHide. If
 * opening throws IOException, it closes the client again and calls onEnter, but only when a
 * listener is set.
 */
import java.io.IOException;

public final class ConnectTask implements Runnable
{
    private final String url;

    private final int retries;

    private final SocketClient owner;

    ConnectTask(SocketClient client, String s, int i)
    {
        owner = client;
        url = s;
        retries = i;
    }

    public final void run()
    {
        // The old connection is dropped before reopening, so a stale socket never stays open next
        // to the new one.
        owner.close();
        try
        {
            SocketClient.openSocket(owner, url, retries);
            if(owner.listener != null)
                owner.listener.onHide();
            return;
        }
        catch(IOException ioexception)
        {
            if(owner.listener != null)
            {
                owner.close();
                owner.listener.onEnter();
            }
        }
    }
}
