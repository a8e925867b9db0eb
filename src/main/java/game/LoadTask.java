package game;

import java.io.IOException;

/**
 * Runnable that reopens a server link: it drops the current connection and opens the URL with the
 * given timeout. On success it hides the link's handler; on an IOException it disconnects and
 * resets the handler, if one is set.
 */
public final class LoadTask implements Runnable {
    private final String url;
    private final int timeout;

    private final ServerLink client;

    LoadTask(ServerLink serverLink, String url, int timeout) {
        client = serverLink;
        this.url = url;
        this.timeout = timeout;
    }

    public final void run() {
        client.disconnect();
        try {
            ServerLink.openConnection(client, url, timeout);
            if (client.handler != null) {
                client.handler.hide();
            }
        } catch (IOException e) {
            if (client.handler != null) {
                client.disconnect();
                client.handler.reset();
            }
        }
    }
}
