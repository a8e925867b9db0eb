/*
 * Dismisses the current screen's active dialog, then shows text 46 as a prompt; the Settings
 * argument is not kept.
 */
package app.ui2;

public final class ExitToTitleAction implements CommandListener2 {
    ExitToTitleAction(Settings parent) {
    }

    public final void handleCommand(Object actionObj) {
        ((ScreenManager)Screen.getCurrent()).dismissActive();
        Alert.showPrompt(MapCell.getText(46), false);
    }
}
