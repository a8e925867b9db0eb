/**
 * Command that hides all dialogs, sets Game.state to 32 and sends selection -4 through Flags.
 */
public final class OpenShop implements CommandListener2
{

    OpenShop()
    {
    }

    public final void execute(Object obj)
    {
        Dialog2.hideAll(true);
        Game.state = 32;
        Flags.sendSelect(-4);
    }
}
