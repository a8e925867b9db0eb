/*
 * Raises the dialog's counter by one, treating a negative value as 0, clears ListState.pending and
 * loads the received Vector under store.lastKey.
 */
package game;

import java.util.Vector;

public final class CountIncrementCallback implements Callback
{
    private final Dialog store;

    CountIncrementCallback(Dialog store)
    {
        this.store = store;
    }

    public final void handle(Object data)
    {
        byte slot = Dialog.slotOf(store);
        if (Dialog.counters[slot] < 0)
        {
            Dialog.counters[slot] = 0;
        }
        Dialog.counters[slot]++;
        ListState.pending = null;
        store.applyItems((Vector)data, store.lastKey);
    }
}
