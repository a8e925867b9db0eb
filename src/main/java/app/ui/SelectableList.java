/*
 * A container that tracks one selected ListItem by index, with -1 meaning none, and holds a
 * listener.
 */
package app.ui;

public final class SelectableList extends Container {

    public SelectableList(int x, int y, int width, int height) {
        // The container is placed at 0,0 whatever x and y are given.
        super(0, 0, width, height);
    }

    public final void clearSelection() {
        if (selectedIndex != -1) {
            // If the index is past the current item count, only the index is reset and no item is
            // touched.
            if (selectedIndex < getItemCount()) {
                ((ListItem) getItem(selectedIndex)).selected = false;
                ((ListItem) getItem(selectedIndex)).focused = false;
                ((ListItem) getItem(selectedIndex)).pressed = false;
            }
            selectedIndex = -1;
        }
    }
    public int selectedIndex = -1;
    public CommandListener2 listener;

}
