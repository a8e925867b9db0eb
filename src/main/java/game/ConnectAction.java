/*
 * Shows message 82 in a dialog with a type-1 command labelled by message 580 and a cancel command,
 * then acts on the chosen Command2 by its type. Type 1 sets the busy state and starts an
 * AsyncLoader on a new thread, type 2 closes the popup and opens the command's URL through the
 * platform, and type 48 does the same with a null URL; platform failures are swallowed.
 */
package game;

import javax.microedition.io.ConnectionNotFoundException;

public final class ConnectAction implements Callback
{
    public final void prompt()
    {
        BaseScreen.showDialog(Sprite.getMessage(82), new Command2(1, Sprite.getMessage(580), this), null, Command2.cancelCommand, true);
    }

    public final void handle(Object data)
    {
        Command2 cmd;
        // data must be an Object[] whose first element is the chosen Command2.
        switch((cmd = (Command2)((Object[])data)[0]).type)
        {
        case 1:
            BaseScreen.setBusy(true);
            (new Thread(new AsyncLoader(this))).start();
            return;
        case 2:
            String url = (String)cmd.data;

            try
            {
                ((NavigableScreen)Display2.current).closeCurrentPopup();
                AppMidlet.instance.platformRequest(url);
                return;
            }
            catch(ConnectionNotFoundException e)
            {
                return;
            }
        case 48:
            try
            {
                ((NavigableScreen)Display2.current).closeCurrentPopup();
                AppMidlet.instance.platformRequest((String)null);
            }
            catch(ConnectionNotFoundException e)
            {
            }
        default:
            return;
        }
    }
}
