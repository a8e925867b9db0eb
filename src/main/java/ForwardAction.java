/**
 * Command that forwards every execution to the given menu's forward method and ignores its
 * argument.
 */
public final class ForwardAction
    implements CommandListener2
{

    private final GameCanvas menu;

    ForwardAction(GameCanvas menu)
    {
        this.menu = menu;
    }

    public final void execute(Object obj)
    {
        menu.forward();
    }
}
