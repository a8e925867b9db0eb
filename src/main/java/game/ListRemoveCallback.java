/*
 * Closes the dialog and, when the received Vector is not empty, replaces the dialog's items with
 * it under store.lastKey.
 */
package game;

import java.util.Vector;

public final class ListRemoveCallback implements Callback
{
    private final Dialog store;

    ListRemoveCallback(Dialog store)
    {
        this.store = store;
    }

    public final void handle(Object data)
    {
        BaseScreen.hideDialog();
        byte slot = Dialog.slotOf(store);
        if (Dialog.counters[slot] < 0)
        {
            Dialog.counters[slot] = 0;
        }
        Vector items;
        // An empty result keeps the current items instead of clearing them.
        if (!(items = (Vector)data).isEmpty())
        {
            Dialog.clearItems(store);
            store.applyItems(items, store.lastKey);
        }
        ListState.pending = null;
    }
}
