package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import javax.microedition.io.Connector;

/**
 * Background job that fetches the server list with one HTTP GET to the base URL. It stores the
 * body, saves the list and passes AppState.serverEntries to the success callback. A non-200 status
 * or an IOException falls through to one failure path, which shows an alert and then calls the
 * failure callback with null. The finally block closes the stream and the connection on every
 * exit, including both early returns.
 */
public final class HttpFetchTask implements Runnable {
    private final Callback onFailure;

    private final Callback onSuccess;

    HttpFetchTask(Callback onSuccess, Callback onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    public final void run() {
        HttpConnection conn = null;
        InputStream is = null;
        try {
            // Appending the current time in milliseconds as a query string gives each request a
            // distinct URL.
            conn = (HttpConnection) Connector.open(String.valueOf(AppState.baseUrl)
                    .concat("?").concat(String.valueOf(System.currentTimeMillis())));
            conn.setRequestMethod(HttpConnection.GET);
            conn.setRequestProperty("Content-Type", "//text plain");
            conn.setRequestProperty("Connection", "close");
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                String response = "";
                is = conn.openInputStream();
                // getLength() is -1 when the server sends no length. A length of 0 skips reading
                // and leaves the response as the empty string.
                int len = (int) conn.getLength();
                if (len != 0) {
                    ByteArrayOutputStream raw = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    // no length given (-1): read to the end
                    int remaining = len < 0 ? Integer.MAX_VALUE : len;
                    // Each pass reads at most the bytes still expected and stops early at end of
                    // stream. A declared length of 5000 with a 300-byte body therefore ends after
                    // one read.
                    while (remaining > 0) {
                        int count = is.read(buf, 0, Math.min(buf.length, remaining));
                        if (count < 0) {
                            break;
                        }
                        raw.write(buf, 0, count);
                        remaining -= count;
                    }
                    // Decodes the bytes with the platform default charset.
                    response = new String(raw.toByteArray());
                }
                // The response is stored and the list saved before the success callback runs.
                AppState.storeResponse(response);
                LoginScreen.saveServerList();
                if (onSuccess != null) {
                    onSuccess.handle(AppState.serverEntries);
                    return;
                }
                return;
            }
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached on a non-200 status or an IOException. The alert is shown before the failure
        // callback is called.
        BaseScreen.showAlert(Sprite.getMessage(553), true);
        if (onFailure != null) {
            onFailure.handle(null);
        }
    }
}
