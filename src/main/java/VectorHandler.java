/*
 * A callback that takes a Vector of items as its data, shows them in a new ListScreen, and then
 * clears Session2.pendingList.
 */
import java.util.Vector;

public final class VectorHandler implements CommandListener2 {
    VectorHandler(ListRequest owner) {
    }

    public final void handleCommand(Object data) {
        Vector items = (Vector) data;
        ListScreen screen;
        (screen = new ListScreen()).setItems(items);
        screen.show(0, true);
        Session2.pendingList = null;
    }
}
