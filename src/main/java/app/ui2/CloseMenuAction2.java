/*
 * When the command fires, shows the default alert and then opens session screen 2.
 */
package app.ui2;

public final class CloseMenuAction2 implements CommandListener2 {
    CloseMenuAction2(Settings parent) {
    }

    public final void handleCommand(Object actionObj) {
        Alert.showDefault(true);
		SessionManager.openScreen(2);
    }
}
