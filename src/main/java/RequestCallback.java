import java.util.Vector;

/**
 * Callback that resets a negative page counter of the owner's tab
 * and shows the received items under a fixed key.
 */
public final class RequestCallback implements CommandListener2 {

    private final String key;

    RequestCallback(Dialog par_dialog, String par_key) {
       owner = par_dialog;
       key = par_key;
    }

    public final void onResult(Object obj) {
        Dialog2.hideWaiting();
        final byte tab = Dialog.getTab(owner);
        // Set before the tab check, so it is set even when nothing is shown.
        owner.loaded = true;
        if (tab >= 0) {
            if (Dialog.pageCounts[tab] < 0) {
                Dialog.pageCounts[tab] = 0;
            }
            // Uses the key given at construction, not owner.currentKey.
            owner.showItems((Vector)obj, this.key);
        }
        Session2.pendingRequest = null;
    }

    private final Dialog owner;
}
