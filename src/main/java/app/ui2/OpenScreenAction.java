/*
 * Command listener that, on any command, opens the screen named at construction through
 * Alert.showScreen.
 */
package app.ui2;

public final class OpenScreenAction implements CommandListener2 {
    private final String target;

    OpenScreenAction(PacketDispatcher dispatcher, String target) {
        this.target = target;
    }

    public final void handleCommand(Object o) {
        String name;
        Alert.showScreen(name = this.target, false);
    }
}
