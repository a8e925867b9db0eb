package game;

/**
 * Confirm action of "rent this stall?": asks the server to rent the market stall of the given action (9/17 {stall},
 * answered by 9/24; 1/90 {27, 2, id} is the crop-picture request of the farm, not this).
 */
public final class PurchaseAction implements Callback {
    private final ConfirmRemoveAction action;

    PurchaseAction(ConfirmRemoveAction action) {
        this.action = action;
    }

    public final void handle(Object data) {
        BaseScreen.setBusy(true);
        Navigator.sendRemove(ConfirmRemoveAction.getId(action));
    }
}
