/**
 * Command that calls AppControl.switchScreen with 1; the menu argument is ignored.
 */
public final class SwitchScreenAction implements CommandListener2
{

    SwitchScreenAction(GameCanvas menu)
    {
    }

    @Override
    public final void execute(Object obj)
    {
        AppControl.switchScreen(1);
    }
}
