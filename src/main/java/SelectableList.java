/**
 * Container of buttons that keeps track of one selected index.
 */
public final class SelectableList extends Container {
    /**
     * -1 means no selection; clearSelection returns it to -1.
     */
    public int selectedIndex = -1;
    public CommandListener2 listener;

    public SelectableList(int par_x, int par_y, int par_w, int par_h) {
        super(0, 0, par_w, par_h);
    }

    public final void clearSelection() {
      if (selectedIndex != -1) {
        // Checks the index against the child count, so a stale index past the end only resets the
        // value without touching a button.
        if (selectedIndex < this.getChildCount()) {
          ((Button)getChild(selectedIndex)).selected = false;
          ((Button)getChild(selectedIndex)).pressed = false;
          ((Button)getChild(selectedIndex)).focused = false;
        }

        selectedIndex = -1;
      }
    }
}
