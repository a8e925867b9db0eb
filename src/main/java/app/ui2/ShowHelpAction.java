/*
 * When fired, shows info text 363 and then opens session screen 1.
 */
package app.ui2;

public final class ShowHelpAction implements CommandListener2 {
    ShowHelpAction(Settings parent) {
    }

    public final void handleCommand(Object actionObj) {
        Alert.showInfo(MapCell.getText(363), false);
        SessionManager.openScreen(1);
    }
}
