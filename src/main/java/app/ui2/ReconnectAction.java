/*
 * When fired, dismisses the current dialog, shows prompt text 387 and opens a session to the host
 * and port read from the owning Settings screen.
 */
package app.ui2;

public final class ReconnectAction implements CommandListener2 {

    /**
     * Settings screen whose host and port are read each time the command fires.
     */
    private final Settings parentScreen;
    ReconnectAction(Settings screen) {
        parentScreen = screen;
    }

    public final void handleCommand(Object actionObj) {
		((ScreenManager)Screen.getCurrent()).dismissActive(); Alert.showPrompt(MapCell.getText(387), false); SessionManager.openScreen(Settings.getHost(parentScreen), Settings.getPort(parentScreen));
    }
}
