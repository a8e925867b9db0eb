package app.ui2;

/**
 * Input listener: syncs main-list selection to the detail panel's active child.
 */
public final class SelectionHandler implements CommandListener2 {

    private final SplitPanel menuScreen;

    SelectionHandler(SplitPanel menuScreen) {
        this.menuScreen = menuScreen;
    }

    public final void handleCommand(Object source) {
        Container detailPane = this.menuScreen.detailPane;
        int i = detailPane.getChildCount();

        // Deselect all children
        while (--i >= 0) {
            Component child = detailPane.getChild(i);
            child.selected = false;
            child.focused = false;
        }
        detailPane.focusedChild = null;

        Component selected = this.menuScreen.detailPane.getChild(this.menuScreen.list.selectedIndex);
        if (selected != null) {
            selected.selected = true;
            if (selected.focusable) {
                this.menuScreen.detailPane.focusedChild = selected;
            } else {
                this.menuScreen.detailPane.focusedChild = null;
            }
        }
    }
}
