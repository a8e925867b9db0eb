/*
 * Tracks one selected IconItem child by index, -1 for none, checking it and notifying listener
 * with the list itself when the selection changes.
 */
package game;

public final class SelectableList extends ComponentContainer
{
    public int selectedIndex = -1;
    public Callback listener;
    /** Header use (ContentPanel): the items keep their own widths. */
    public boolean autoSize;

    public SelectableList(int x, int y, int width, int height)
    {
        super(0, 0, width, height);
    }

    public final void clearSelection()
    {
        if (selectedIndex != -1)
        {
            // An index past the child count skips the flag reset but still clears the selection.
            if (selectedIndex < childCount())
            {
                ((IconItem)getChild(selectedIndex)).checked = false;
                ((IconItem)getChild(selectedIndex)).pressed = false;
                ((IconItem)getChild(selectedIndex)).focused = false;
            }
            selectedIndex = -1;
        }
    }

    /** Checks item (a radio IconItem of the list) and unchecks the others; a null item clears the list. */
    public static void clearSelectionTo(SelectableList list, IconItem item)
    {
        if (item != null)
        {
            // Searches items backward by identity; an item not in the list returns with nothing
            // changed.
            int index = list.items.length;
            do
            {
                if (--index < 0)
                {
                    return;
                }
            } while (item != list.items[index]);
            // Re-selecting the current item does nothing and does not call the listener.
            if (list.selectedIndex != index)
            {
                list.clearSelection();
                ((IconItem)list.getChild(index)).checked = true;
                list.selectedIndex = index;
                if (list.listener != null)
                {
                    list.listener.handle(list);
                }
            }
        }
        else
        {
            list.clearSelection();
        }
    }
}
