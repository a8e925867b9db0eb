/*
 * Callback that opens the screen named at construction through BaseScreen.open with false,
 * ignoring the handler and its argument.
 */
package app.ui3;

public final class ConnectAction implements Callback {
    private final String name;

    ConnectAction(PacketHandler handler, String nameValue) {
        this.name = nameValue;
    }

    public final void handle(Object arg) {
        BaseScreen.open(this.name, false);
    }
}
