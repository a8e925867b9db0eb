package game;

public final class RefreshAction implements CommandListener2
{
    RefreshAction()
    {
    }

    public final void handle(Object data)
    {
        Fonts.reload(data);
    }
}
