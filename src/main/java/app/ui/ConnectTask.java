/*
 * Runnable that closes the socket client and reconnects it to the URL with the given retry count.
 * On success it stops the listener; on IOException it closes the client again and resets the
 * listener.
 */
package app.ui;

import java.io.IOException;

public final class ConnectTask implements Runnable {

  private final String url;

  private final int tries;

  private final SocketClient client;

  ConnectTask(SocketClient _client, String url, int retries) {
    client = _client;
    this.url = url;
    this.tries = retries;
  }

  public final void run() {
    client.close();
    try {
      SocketClient.connectTo(client, url, tries);
      if (client.listener != null)
        client.listener.stop();
    }
    catch (IOException ex) {
      if (client.listener != null) {
        client.close();
        client.listener.reset();
      }
    }
  }
}
