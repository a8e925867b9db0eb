/*
 * Fetches the navigator's base URL with an HTTP GET and passes the body text to Navigator. It then
 * saves the server list and gives Navigator's last result to the success callback. A non-OK status
 * or an IOException ends in an error message and the failure callback. Both streams are closed in
 * finally either way.
 */
package app.ui3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import lib.Connector;

/** Runnable that fetches {@link Navigator#baseUrl} over HTTP and hands the body to {@link Navigator}. */
public final class FetchTask
implements Runnable
{
	public final void run()
	{
		HttpConnection conn = null;
		InputStream is = null;
		try {
			// The current time in milliseconds is appended as the query string, so each request
			// URL differs, e.g. base?12345.
			conn =
						(HttpConnection) Connector.open(
									new StringBuffer()
									.append(Navigator.baseUrl)
									.append("?")
									.append(System.currentTimeMillis())
									.toString());

			conn.setRequestMethod(HttpConnection.GET);
			conn.setRequestProperty("Content-Type", "//text plain");
			conn.setRequestProperty("Connection", "close");

			if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
				String body = "";
				is = conn.openInputStream();
				// getLength returns -1 when the length is unknown, and then the body is read byte
				// by byte until end of stream.
				int len = (int) conn.getLength();

				if (len != -1) {
					byte[] buffer = new byte[len];
					// A single read may return fewer bytes than requested.
					int off = 0;
					while (off < len) {
						int n = is.read(buffer, off, len - off);
						// A premature end of stream stops the loop, and any unread tail of the
						// buffer stays zero.
						if (n < 0) break;
						off += n;
					}
					body = new String(buffer);
				} else {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int ch;
					while ((ch = is.read()) != -1) {
						bos.write(ch);
					}
					body = new String(bos.toByteArray());
				}

				Navigator.handleResponse(body);
				LoginScreen.saveServerList();

				if (onSuccess != null) {
					onSuccess.handle(Navigator.lastResult);
				}
				// Returning here skips the failure path below, while finally still closes the
				// streams.
				return;
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
			if (conn != null) {
				try { conn.close(); } catch (IOException e) { }
			}
		}

		BaseScreen.showMessage(Sprite.getMessage(553), true);

		if (onFailure != null) {
			onFailure.handle(null);
		}
	}

	private final Callback onSuccess;
	private final Callback onFailure;

	FetchTask(Callback onSuccess, Callback onFailure)
	{
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}
}
