/*
 * Keeps an index and, when triggered, asks for confirmation in a dialog whose accept command runs
 * a PurchaseAction, which reads the index back through getIndex.
 */
package app.ui3;


public final class ConfirmOrderAction implements Callback {

    private final int index;

    ConfirmOrderAction(ConfirmDialog d, int index) {
        this.index = index;
    }

    public final void handle(Object payload) {
        BaseScreen.showDialog("Bạn muốn thuê sạp hàng này?", new Command2(Command2.backCommand.label, new
                PurchaseAction(this)), Command2.exitCommand);
    }

    static int getIndex(ConfirmOrderAction action) {
        return action.index;
    }
}
