/*
 * A component that tracks one selected child by index, with -1 meaning no selection.
 */
package app.ui3;


public final class SelectableList extends Component {

    public int selectedIndex = -1;

    public Callback listener;

    public SelectableList(int x, int y, int width, int height) {
        super(0, 0, width, height);
    }

    public final void clearSelection() {
        if (this.selectedIndex != -1) {
            // An index at or past the child count is still reset without touching any child;
            // children at valid indexes must be Frames.
            if (this.selectedIndex < childCount()) {
                ((Frame) getChild(this.selectedIndex)).selected = false;
                ((Frame) getChild(this.selectedIndex)).highlighted = false;
                ((Frame) getChild(this.selectedIndex)).active = false;
            }

            this.selectedIndex = -1;
        }
    }
}
