/*
 * A focusable text or icon item that is also its own command handler. When it is selected or
 * deselected it moves scrollFrame between a selected index and a default index, depending on
 * scrollState, and starts or stops animation. In modes 1 and 2, an item with an image shows frame
 * 1 while selected and frame 0 otherwise. On each command, mode 1 flips a toggled flag. Mode 2
 * finds the item in its parent SelectableList, makes it the one selected entry and notifies the
 * list's listener.
 */
package app.ui;

public class IconItem extends Scroller implements ActionHandler {
    /**
     * 0 is a plain item, 1 is a toggle and 2 is a radio entry; the constructor gives only modes 1
     * and 2 a select command that routes back to onCommand.
     */
    public int itemMode = 0;
    public boolean toggled = false;
    public int normalColor = 0xFFFFFF;
    public int focusColor = 0xFFFFFF;
    public int disabledColor = 0xFFFFFF;

    /**
     * Frame index used while selected; -1 means the selected branches of onSelectChanged leave
     * scrollFrame alone.
     */
    private int selectedIndex = -1;
    /**
     * Frame index restored on deselect; -1 means no default, which states 2 and 3 treat as frame
     * 0.
     */
    private int defaultIndex = -1;

    public IconItem() {
        this(0);
    }

    // mode 1 toggles on select, mode 2 behaves like a radio button
    public IconItem(int mode) {
        this("");
        this.itemMode = mode;
        if (mode == 1 || mode == 2) {
            this.command = new Command2(0, Strings.get(7), this);
        }
    }

    public IconItem(String text, Font font) {
        super(text, font);
        this.focusable = true;
    }

    public IconItem(String text) {
        super(text);
        this.focusable = true;
    }

    public void onFocus() {
        Config.focusItem(this);
    }

    public void onRemove() {
        super.onRemove();
        Config.removeItem(this);
    }

    protected final void onDispose() {
        Config.disposeItem(this);
    }

    /**
     * Stores the frame to show when deselected and resets selectedIndex to -1; the first argument
     * is not read.
     */
    public final void setIndex(int unused, int newIndex) {
        selectedIndex = -1;
        defaultIndex = newIndex;
    }

    /**
     * The mode check runs after the scrollState checks, so an image toggle always ends on frame 1.
     * For example, with scrollState 1, selectedIndex 3 and mode 2 with an image, scrollFrame is
     * set to 3 and then to 1.
     */
    public final void onSelectChanged() {
        super.onSelectChanged();
        if (scrollState == 1 && selectedIndex >= 0) {
            scrollFrame = selectedIndex;
        }
        if (scrollState == 4 && selectedIndex >= 0) {
            scrollFrame = selectedIndex;
            animated = true;
        }
        if ((itemMode == 1 || itemMode == 2) && image != null) {
            scrollFrame = 1;
            rows = 1;
        }
        if (scrollState == 2 || scrollState == 3) {
            animated = true;
        }
    }

    /**
     * The order is the reverse of onSelectChanged: the mode reset runs first, so a scrollState
     * default can still override it. For example, with scrollState 1, defaultIndex 2 and mode 1
     * with an image, scrollFrame goes to 0 and then to 2.
     */
    public final void onDeselect() {
        super.onDeselect();
        if ((itemMode == 1 || itemMode == 2) && image != null) {
            scrollFrame = 0;
            rows = 0;
        }
        if (scrollState == 1 && defaultIndex >= 0) {
            scrollFrame = defaultIndex;
        }
        if (scrollState == 4 && defaultIndex >= 0) {
            scrollFrame = defaultIndex;
            animated = false;
        }
        if (scrollState == 2 || scrollState == 3) {
            animated = false;
            scrollFrame = (defaultIndex == -1) ? 0 : defaultIndex;
        }
    }

    public final void onCommand(Object event) {
        if (itemMode == 1) {
            toggled = !toggled;
        }
        // A mode 2 item that is already toggled ignores further commands, so choosing the selected
        // radio entry again does nothing. The parent must be a SelectableList for the cast to
        // work.
        if (itemMode == 2 && !toggled) {
            // select this item in the parent list
            SelectableList list = (SelectableList) parent;
            int index = list.items.length;
            // The scan runs from the last item down and stops at the first entry that is this same
            // object; if none matches, nothing changes.
            while (--index >= 0) {
                if (this != list.items[index]) {
                    continue;
                }
                // The listener fires only when the selection really moves, and it receives the
                // list itself as the event.
                if (list.selectedIndex != index) {
                    list.clearSelection();
                    ((IconItem) list.getItem(index)).toggled = true;
                    list.selectedIndex = index;
                    list.focused = (IconItem) list.getItem(index);
                    if (list.listener != null) {
                        list.listener.onCommand(list);
                    }
                }
                break;
            }
        }
    }
}
