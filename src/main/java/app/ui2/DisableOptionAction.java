/*
 * Sends optionId with a false flag, then dismisses the active dialog, which requires the current
 * screen to be a ScreenManager.
 */
package app.ui2;

public final class DisableOptionAction implements CommandListener2 {

    private final int optionId;

    DisableOptionAction(int id) {
        optionId = id;
    }

    public final void handleCommand(Object actionObj) {
		CommandSender.sendFlagged(optionId, false);
        (((ScreenManager)Screen.currentScreen)).dismissActive();
    }
}
