package app.ui2;

/**
 * On a command, asks for confirmation in an alert. The confirm command runs a PurchaseAction bound
 * to this handler, and the other command is the shared exit command; getIndex exposes the stored
 * index to package code.
 */
public final class OrderDeleteHandler implements CommandListener2 {

    private final int index;

    OrderDeleteHandler(MenuButton button, int index) {
        this.index = index;
    }

    public final void handleCommand(Object object) {
        Alert.show("Bạn muốn thuê sạp hàng này?", new MenuCommand(MenuCommand.confirmCommand.label,
                new PurchaseAction(this)), MenuCommand.exitCommand);
    }

    static int getIndex(OrderDeleteHandler handler) {
        return handler.index;
    }
}
