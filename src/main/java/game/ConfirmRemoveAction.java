/*
 * Asks for confirmation with a fixed prompt; the OK command runs a PurchaseAction given this
 * action, which can read the id through getId.
 */
package game;

public final class ConfirmRemoveAction implements Callback
{
    private final int id;

    ConfirmRemoveAction(ChoiceButton button, int id)
    {
        this.id = id;
    }

    public final void handle(Object data)
    {
        BaseScreen.confirm("B\u1ea1n mu\u1ed1n thu\u00ea s\u1ea1p h\u00e0ng n\u00e0y?", new Command2(Command2.okCommand.label, new PurchaseAction(this)), Command2.cancelCommand);
    }

    static int getId(ConfirmRemoveAction action)
    {
        return action.id;
    }
}
