/*
 * Closes the open dialog and loads a received Vector into the given Dialog under its fixed key,
 * marking that dialog busy.
 */
package game;

import java.util.Vector;

public final class CacheCallback implements Callback
{
    private final String key;

    private final Dialog store;

    CacheCallback(Dialog store, String key)
    {
        this.store = store;
        this.key = key;
    }

    public final void handle(Object data)
    {
        BaseScreen.hideDialog();
        byte index = Dialog.slotOf(store);
        store.busy = true;
        // Items are applied only when slotOf finds the dialog (index 0 or above);
        // ListState.pending is cleared either way.
        if (index >= 0)
        {
            if (Dialog.counters[index] < 0)
                Dialog.counters[index] = 0;
            store.applyItems((Vector)data, key);
        }
        ListState.pending = null;
    }
}
