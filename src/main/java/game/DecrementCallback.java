/*
 * Closes the dialog, decrements its counter and reloads the received Vector under store.lastKey.
 */
package game;

import java.util.Vector;

public final class DecrementCallback implements Callback
{
    private final Dialog store;

    DecrementCallback(Dialog store)
    {
        this.store = store;
    }

    public final void handle(Object data)
    {
        BaseScreen.hideDialog();
        byte slot;
        // Only slots above 0 are changed; slot 0 and negative results leave counters and items as
        // they are.
        if ((slot = Dialog.slotOf(store)) > 0)
        {
            Dialog.counters[slot]--;
            store.applyItems((Vector)data, store.lastKey);
        }
        ListState.pending = null;
    }
}
