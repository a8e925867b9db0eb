package game;

/**
 * Input listener: syncs main-list selection to the detail panel's active child.
 * Listener of a ContentPanel's header (tab) list (moved from app/ui2/SelectionHandler.java).
 */
public final class HeaderAdapter implements Callback {

    private final ContentPanel menuScreen;

    HeaderAdapter(ContentPanel menuScreen) {
        this.menuScreen = menuScreen;
    }

    /**
     * Clears focus and press on every content child, then focuses the child at the selected tab
     * index.
     */
    public final void handle(Object source) {
        ComponentContainer detailPane = this.menuScreen.contentPane;
        int i = detailPane.childCount();

        // Deselect all children
        while (--i >= 0) {
            Widget child = detailPane.getChild(i);
            child.focused = false;
            child.pressed = false;
        }
        detailPane.focusedChild = null;

        // When getChild gives null, no child is left focused.
        Widget selected = this.menuScreen.contentPane.getChild(this.menuScreen.titleBar.selectedIndex);
        if (selected != null) {
            selected.focused = true;
            // A child that cannot take focus is marked focused but not made focusedChild.
            if (selected.focusable) {
                this.menuScreen.contentPane.focusedChild = selected;
            } else {
                this.menuScreen.contentPane.focusedChild = null;
            }
        }
    }
}
