package game;

/**
 * Confirm action of "rent this stall?": asks the server to rent the market stall of the given action.
 */
public final class PurchaseAction implements Callback {
    private final ConfirmRemoveAction action;

    PurchaseAction(ConfirmRemoveAction action) {
        this.action = action;
    }

    public final void handle(Object data) {
        BaseScreen.setBusy(true);
        Navigator.sendPurchase(ConfirmRemoveAction.getId(action));
    }
}
