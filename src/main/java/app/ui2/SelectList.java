package app.ui2;

/**
 * A Container of CheckBox items that tracks one selected index, with -1 meaning none; the
 * constructor passes 0,0 as the position and keeps the given size.
 */
public final class SelectList extends Container {

    public CommandListener2 listener;
    public int selectedIndex = -1;

    public SelectList(int x, int y, int width, int height) {
        super(0, 0, width, height);
    }

    public final void clearSelection() {
        if (this.selectedIndex != -1) {
            // An index past the current item count skips the unchecking but is still reset to -1;
            // every item must be a CheckBox for these casts to succeed.
            if (this.selectedIndex < this.count()) {
                ((CheckBox) this.get(this.selectedIndex)).checked = false;
                ((CheckBox) this.get(this.selectedIndex)).pressed = false;
                ((CheckBox) this.get(this.selectedIndex)).highlighted = false;
            }
            this.selectedIndex = -1;
        }
    }
}
