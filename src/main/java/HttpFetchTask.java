/*
 * Runnable that downloads configuration text with an HTTP GET from AppControl.configUrl. It hands
 * the body to AppControl.parseConfig, tells GameCanvas that the config is loaded, then calls
 * onSuccess with AppControl.config. A non-200 status or any IOException falls through to an error
 * dialog with message 553, followed by onFailure with null.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import lib.Connector;

public final class HttpFetchTask implements Runnable
{

    private final CommandListener2 onSuccess;

    private final CommandListener2 onFailure;

    HttpFetchTask(CommandListener2 onSuccess, CommandListener2 onFailure)
    {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void run()
    {
        try
        {
            HttpConnection httpconnection;
            (httpconnection = (HttpConnection)Connector.open((new StringBuffer()).append(AppControl.configUrl).append("?").append(System.currentTimeMillis()).toString())).setRequestMethod("GET");
            httpconnection.setRequestProperty("Content-Type", "//text plain");
            httpconnection.setRequestProperty("Connection", "close");
            if(httpconnection.getResponseCode() == 200)
            {
                String s = "";
                InputStream inputstream = httpconnection.openInputStream();
                int i;
                // getLength returns -1 when the server sends no length; the body then stays the
                // empty string and that is what gets parsed.
                if((i = (int)httpconnection.getLength()) != -1)
                {
                    byte abyte0[] = new byte[i];
                    int j = 0;
                    int k;
                    // read may deliver fewer bytes than asked for, so the loop continues until the
                    // buffer is full or the stream returns no more data.
                    while(j < i && (k = inputstream.read(abyte0, j, i - j)) > 0)
                        j += k;
                    s = new String(abyte0);
                }
                AppControl.parseConfig(s);
                GameCanvas.onConfigLoaded();
                if(onSuccess != null)
                    onSuccess.execute(AppControl.config);
                // Returning here skips the failure handling below.
                return;
            }
        }
        catch(IOException ioexception) { }
        // Reached on any status other than 200 or on an IOException from any step above.
        String s1;
        Dialog2.showError(s1 = IsoTile.getMessage(553), true);
        if(onFailure != null)
            onFailure.execute(null);
    }
}
