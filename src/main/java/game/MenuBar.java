package game;

import java.util.Vector;

/**
 * The farm's bar of item cells (Static slot 14): one row of ProfileItem cells
 * that scrolls sideways. Display mode 0 shows item sprites with a count (the
 * seeds of the planting bar), mode 1 tool pictures of two frames. It slides in
 * from below; dismiss(owner) slides it out and takes it off the owner screen.
 */
public final class MenuBar extends ComponentContainer implements Callback {
    static {
        Static.regClass(14);
        cinitclone();
    }

    /** Drawn by a cell whose sprite picture is not loaded yet. */
    public static javax.microedition.lcdui.Image placeholder;
    /** The bar whose entry was chosen last. */
    public static MenuBar cache;

    public byte displayMode;
    private final int cellWidth;
    private final int cellHeight;
    private Command2 cellLeftCommand;
    private Command2 cellCommand;
    private Command2 cellRightCommand;
    /** Screen that takes this bar off once it has slid out. */
    private NavigableScreen owner;

    public MenuBar(int cellWidth, int cellHeight, Command2 left, Command2 center, Command2 right) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.leftCommand = left;
        this.command = center;
        this.rightCommand = right;
        this.autoScroll = true;
        this.wrap = true;
        this.padding = 2;
        if (placeholder == null) {
            placeholder = Fonts.icons.placeholderIcon;
        }
    }

    /**
     * Fills the bar: one cell per item (a sprite in mode 0, a picture in mode 1),
     * counts[i] (an Integer, if given) is the number shown on cell i; the three
     * commands become the soft keys of every cell.
     */
    public final void setItems(byte mode, Vector items, Vector counts, Command2 left, Command2 center, Command2 right) {
        removeAll();
        displayMode = mode;
        cellLeftCommand = left;
        cellCommand = center;
        cellRightCommand = right;
        for (int i = 0; i < items.size(); i++) {
            int count = counts != null && i < counts.size() ? ((Integer) counts.elementAt(i)).intValue() : 0;
            addCell(items.elementAt(i), count);
        }
        relayoutCells();
        if (items.size() > 0) {
            focusedChild = this.items[0];
        }
    }

    private void addCell(Object data, int count) {
        ProfileItem cell = new ProfileItem(this, data, count, false);
        cell.setBounds(0, 0, cellWidth, cellHeight);
        cell.focusable = true;
        cell.leftCommand = cellLeftCommand;
        cell.command = cellCommand;
        cell.rightCommand = cellRightCommand;
        addComponent(cell, false);
    }

    private void relayoutCells() {
        columns = items.length > 0 ? items.length : 1;
        layout(2);
    }

    /** Adds count to the cell showing sprite's item, or a new cell for it. */
    public final void showEntry(ImageSprite sprite, int count) {
        for (int i = 0; i < items.length; i++) {
            ProfileItem cell = (ProfileItem) items[i];
            if (cell.data instanceof ImageSprite && ((ImageSprite) cell.data).imageId == sprite.imageId) {
                cell.setCount(cell.index + count);
                return;
            }
        }
        addCell(sprite, count);
        relayoutCells();
    }

    /** Count of the focused cell. */
    public final int getItemCount() {
        Widget focus = getFocusedChild(false);
        return focus instanceof ProfileItem ? ((ProfileItem) focus).index : 0;
    }

    /** One of the focused cell's items was used. */
    public final void advance() {
        Widget focus = getFocusedChild(false);
        if (focus instanceof ProfileItem) {
            ((ProfileItem) focus).setCount(((ProfileItem) focus).index - 1);
        }
    }

    /** The focused cell's last item was used: its cell goes. */
    public final void finish() {
        int index = getFocusIndex();
        if (index < 0) {
            return;
        }
        removeComponent(items[index]);
        relayoutCells();
        if (items.length > 0) {
            focusedChild = items[index < items.length ? index : items.length - 1];
            focusedChild.setFocused(true);
        }
    }

    /** Slides the bar out; the owner screen takes it off when it is gone. */
    public final void dismiss(NavigableScreen owner) {
        this.owner = owner;
        targetY = Display2.height;
    }

    public final void update() {
        super.update();
        if (owner != null && y >= Display2.height) {
            NavigableScreen screen = owner;
            owner = null;
            screen.removeChild(this);
        }
    }

    public final void paintBackground() {
        Display2.graphics.setColor(Layout.backgroundColor);
        Display2.graphics.fillRoundRect(0, 0, width - 1, height - 1, Layout.arcSize, Layout.arcSize);
    }

    /** The "choose" command of the cells: the focused entry becomes the farm's chosen item. */
    public final void handle(Object data) {
        cache = this;
        Widget focus = getFocusedChild(false);
        if (focus instanceof ProfileItem) {
            FarmScreen.getInstance().selectedEntry = (ImageSprite) ((ProfileItem) focus).data;
            FarmScreen.getInstance().updateSelectedPlot();
        }
    }

    public static void cinitclone() {
        placeholder = null;
        cache = null;
    }

    public static void clears() {
        placeholder = null;
        cache = null;
    }
}
