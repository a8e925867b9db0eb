import java.util.Vector;

/**
 * Callback that steps the owner's tab one page back and shows the received items.
 */
public final class DecrementCallback implements CommandListener2 {

    DecrementCallback(Dialog par_dialog) {
        owner = par_dialog;
    }

    public final void onResult(Object obj) {
        Dialog2.hideWaiting();
        byte tab;
        // Tabs at 0 or below are left alone, but the pending request is cleared in every case.
        if((tab = Dialog.getTab(owner)) > 0) {
           Dialog.pageCounts[tab]--;
           owner.showItems((Vector)obj, owner.currentKey);
        }
        Session2.pendingRequest = null;
    }

    private final Dialog owner;
}
