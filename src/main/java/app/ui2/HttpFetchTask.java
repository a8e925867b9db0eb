/*
 * Downloads the server list with an HTTP GET, passes the body to SessionManager for parsing, saves
 * it and hands the parsed servers to onSuccess. A non-200 response or an IOException ends in a
 * warning dialog and a call to onFailure with null.
 */
package app.ui2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import lib.Connector;

public final class HttpFetchTask implements Runnable {
    private final CommandHandler onSuccess;
    private final CommandHandler onFailure;

    HttpFetchTask(CommandHandler onSuccess, CommandHandler onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    public final void run() {
        try {
            // The current time is appended as a query string, so each request URL differs.
            HttpConnection connection = (HttpConnection) Connector.open(SessionManager.serverListUrl + "?" + System.currentTimeMillis());
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "//text plain");
            connection.setRequestProperty("Connection", "close");
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                String content = "";
                InputStream inputStream = connection.openInputStream();
                int length;
                // Without a Content-Length, getLength returns -1 and the empty string is parsed
                // instead; readFully throws EOFException, an IOException, if the body ends early.
                if ((length = (int) connection.getLength()) != -1) {
                    byte[] data = new byte[length];
                    new DataInputStream(inputStream).readFully(data);
                    content = new String(data);
                }

                SessionManager.parseServerList(content);
                LoginScreen.saveServerList();
                if (this.onSuccess != null) {
                    this.onSuccess.handleCommand(SessionManager.servers);
                }

                // Returning here skips the failure path below, which runs only after a non-200
                // code or a caught IOException.
                return;
            }
        } catch (IOException ignored) {
        }

        String errorMessage = MapCell.getText(553);
        Dialog.showWarning(errorMessage, true);
        if (this.onFailure != null) {
            this.onFailure.handleCommand(null);
        }

    }
}
