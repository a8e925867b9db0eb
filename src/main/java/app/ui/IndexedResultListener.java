/*
 * Applies an item-list result to the owner view when the message's Integer key equals the key
 * fixed at construction, then fills and sorts those items by the view's item count.
 */
package app.ui;

import java.util.Vector;

public final class IndexedResultListener implements ActionHandler {
    private final int key;
    private final GameView owner;

    IndexedResultListener(GameView v, CommandDialogs d, int i)
    {
        owner = v;
        key = i;
    }

    // Expects {Integer key, Vector items}; only results for this listener's key are applied.
    public final void onMessage(Object o)
    {
        Object[] parts = (Object[])o;
        // Messages of any other length are dropped without effect.
        if(parts.length != 2)
            return;
        Integer integer = (Integer)parts[0];
        if(integer.intValue() == key)
        {
            GameView.setItems(owner, (Vector)parts[1]);
            Creature.fillAndSortItems(GameView.getItems(owner), GameView.getItemCount(owner));
        }
    }
}
