import java.util.Vector;

/**
 * Callback that steps the owner's tab one page forward and shows the received items.
 */
public final class IncrementCallback implements CommandListener2 {

    IncrementCallback(Dialog par_dialog) {
        owner = par_dialog;
    }

    public final void onResult(Object obj) {
        final byte tab = Dialog.getTab(owner);
        // A negative count is raised to zero first, so after the step it is at least one.
        if (Dialog.pageCounts[tab] < 0) {
           Dialog.pageCounts[tab] = 0;
        }

        Dialog.pageCounts[tab]++;
        Session2.pendingRequest = null;
        owner.showItems((Vector)obj, owner.currentKey);
    }

    private final Dialog owner;

}
