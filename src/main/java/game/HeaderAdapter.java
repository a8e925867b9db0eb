package game;

/**
 * Listener of a ContentPanel's header list: when another tab is chosen the
 * header's items are placed again.
 */
public final class HeaderAdapter implements Callback {
    private final ContentPanel panel;

    HeaderAdapter(ContentPanel panel) {
        this.panel = panel;
    }

    public final void handle(Object data) {
        panel.layoutItems();
    }
}
