// Asks the player to confirm renting the stall with the given index.
public final class BuyConfirmAction implements CommandListener2 {

    /**
     * Only the index is kept, and PurchaseAction reads it back through getIndex; the label is not
     * stored.
     */
    BuyConfirmAction(LabelButton par_label, int par_idx) {
        this.index = par_idx;
    }

    public final void onResult(Object par_argument) {
        Dialog2.showConfirm("Bạn muốn thuê sạp hàng này?", new MenuCommand(MenuCommand.okCommand.label, new PurchaseAction(this)), MenuCommand.backCommand);
    }

    static int getIndex(BuyConfirmAction par_action) {
        return par_action.index;
    }

    private final int index;

}
