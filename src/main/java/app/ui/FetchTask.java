/*
 * Runnable that requests the server URL over HTTP GET and hands the body to AppControl for
 * parsing. It then saves the server list and calls the success handler with AppControl's last
 * response. A millisecond timestamp is appended as the query string, so each request URL differs.
 * A non-OK status or an IOException falls through to an error dialog and the failure handler,
 * which receives a null event.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import lib.Connector;

public final class FetchTask implements Runnable {

  private final ActionHandler onSuccess;
  private final ActionHandler onFailure;

  FetchTask(ActionHandler success, ActionHandler failure) {
    this.onSuccess = success;
    this.onFailure = failure;
  }

  public final void run() {
    try {
      HttpConnection conn = (HttpConnection) Connector.open(
          AppControl.serverUrl + "?" + System.currentTimeMillis());
      conn.setRequestMethod(HttpConnection.GET);
      conn.setRequestProperty("Content-Type", "//text plain");
      conn.setRequestProperty("Connection", "close");
      if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
        long length;
        String data = "";
        InputStream in = conn.openInputStream();
        // The body is read only when the server reports a positive length; otherwise an empty
        // string is parsed. Reading stops at that length or at end of stream, whichever comes
        // first.
        if ((length = conn.getLength()) > 0) {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          byte chunk[] = new byte[512];
          long remaining = length;
          int r;
          while (remaining > 0
              && (r = in.read(chunk, 0, (int) Math.min((long) chunk.length, remaining))) != -1) {
            out.write(chunk, 0, r);
            remaining -= r;
          }
          data = new String(out.toByteArray());
        }
        AppControl.parseResponse(data);
        LoginScreen.saveServerList();
        if (onSuccess != null) {
          onSuccess.onAction(AppControl.lastResponse);
        }
        return;
      }
    }
    catch (IOException ex) {
      // Continue to error handling
    }
    String defaultText;
    Dialog.showError(defaultText = IsoTile.getText(553), true);
    if (onFailure != null) {
      onFailure.onAction(null);
    }
  }
}
