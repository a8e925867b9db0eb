package game;

import javax.microedition.io.ConnectionNotFoundException;

public final class ConnectAction implements CommandListener2
{
    public final void prompt()
    {
        BaseScreen.showDialog(Sprite.getMessage(82), new MenuCommand(1, Sprite.getMessage(580), this), null, MenuCommand.backCommand, true);
    }

    public final void handle(Object data)
    {
        MenuCommand cmd;
        switch((cmd = (MenuCommand)((Object[])data)[0]).type)
        {
        case 1:
            BaseScreen.setBusy(true);
            (new Thread(new AsyncLoader(this))).start();
            return;
        case 2:
            String url = (String)cmd.data;

            try
            {
                Display2.app.midlet.platformRequest(url);
                return;
            }
            catch(ConnectionNotFoundException e)
            {
                return;
            }
        case 48:
            try
            {
                ((NavigableScreen)Display2.getCurrent()).closeCurrentPopup();
                Display2.app.midlet.platformRequest((String)null);
            }
            catch(ConnectionNotFoundException e)
            {
            }
        default:
            return;
        }
    }
}
