/**
 * Shows a waiting dialog, then retries login with the stored credentials, at most once per two
 * seconds.
 */
public final class RetryAction
    implements CommandListener2
{

    private final GameCanvas menu;

    RetryAction(GameCanvas menu)
    {
        this.menu = menu;
    }

    public final void perform(Object obj)
    {
        Dialog2.showWaiting(IsoTile.getMessage(386), true);
        // The dialog still appears on every call; a tap 1500 ms after the last retry starts no new
        // one, since that needs over 2000 ms.
        if(System.currentTimeMillis() - menu.lastRetryTime > 2000L)
        {
            AppControl.retry(GameCanvas.userName, GameCanvas.password);
            menu.lastRetryTime = System.currentTimeMillis();
        }
    }
}
