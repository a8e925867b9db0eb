/**
 * Command that shows a waiting dialog and then calls Debug.disconnect; its constructor ignores the
 * menu.
 */
public final class DisconnectAction implements CommandListener2
{

    DisconnectAction(GameCanvas menu)
    {
    }

    @Override
    public final void execute(Object obj)
    {
        Dialog2.showWaiting(IsoTile.getMessage(552), true);
        Debug.disconnect();
    }
}
