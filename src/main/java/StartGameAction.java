/**
 * Command that shows a waiting dialog and starts the game with the stored name, password and the
 * current user profile.
 */
public final class StartGameAction implements CommandListener2
{

    StartGameAction()
    {
    }

    @Override
    public final void execute(Object obj)
    {
        Dialog2.showWaiting(IsoTile.getMessage(265), true);
        AppControl.startGame(GameCanvas.userName, GameCanvas.password, UserProfile.current());
    }
}
