/*
 * Asks the user to confirm renting, then hands this callback, which holds the item index, to a
 * PurchaseAction.
 */
package app.ui;

public final class ConfirmActionCallback implements CommandListener2 {

    public final void onResult(Object data) {
        // The OK command keeps the shared OK label but runs PurchaseAction instead.
        Dialog.showConfirm("Bạn muốn thuê sạp hàng này?", new Command2(Command2.okCommand.label, new PurchaseAction(this)), Command2.backCommand);
    }

    static int getItemIndex(final ConfirmActionCallback callback) {
        return callback.itemIndex;
    }

    ConfirmActionCallback(final ModeButton modeButton, int index) {
        itemIndex = index;
    }
    private final int itemIndex;

}
