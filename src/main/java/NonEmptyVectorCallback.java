/*
 * Handles a list reply for a dialog: hides the waiting indicator, resets a negative page counter
 * for the dialog's tab to zero, swaps in the new items only when the list has entries, then clears
 * Session2.pendingRequest.
 */
import java.util.Vector;

// Callback that replaces the owner's items when the received list is not empty.
public final class NonEmptyVectorCallback implements CommandListener2 {

    NonEmptyVectorCallback(Dialog par_dialog) {
        owner = par_dialog;
    }

    public final void onResult(Object par_argument) {
        Dialog2.hideWaiting();
        final byte tab = Dialog.getTab(owner);
        if (Dialog.pageCounts[tab] < 0) {
           Dialog.pageCounts[tab] = 0;
        }

        Vector items;
        if(!(items = (Vector)par_argument).isEmpty()) {
           Dialog.clearItems(owner);
           owner.showItems(items, owner.currentKey);
        }
        Session2.pendingRequest = null;
    }

    private final Dialog owner;
}
