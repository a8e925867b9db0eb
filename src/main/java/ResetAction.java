/**
 * Command that shows a waiting dialog, calls AppControl.reset, and sets GameCanvas.resetPending;
 * the menu argument is unused.
 */
public final class ResetAction implements CommandListener2
{

    ResetAction(GameCanvas menu)
    {
    }

    @Override
    public final void execute(Object obj)
    {
        Dialog2.showWaiting(IsoTile.getMessage(552), true);
        AppControl.reset();
        GameCanvas.resetPending = true;
    }
}
