/*
 * Runnable that reconnects a client: it drops any current connection and opens the socket. It
 * calls the listener's show on success, or disconnects and calls start on an IOException; with no
 * listener, nothing is reported.
 */
package app.ui2;

import java.io.IOException;

public final class ConnectTask implements Runnable {
    private final String host;
    private final int port;
    private final SocketClient client;

    ConnectTask(SocketClient client, String host, int port) {
        this.client = client;
        this.host = host;
        this.port = port;
    }

    public final void run() {
        this.client.disconnect();

        try {
            SocketClient.openSocket(this.client, this.host, this.port);
            if (this.client.listener != null) {
                this.client.listener.show();
            }
        } catch (IOException exception) {
            if (this.client.listener != null) {
                this.client.disconnect();
                this.client.listener.start();
            }
        }
    }
}
