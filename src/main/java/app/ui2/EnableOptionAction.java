/*
 * Sends optionId with a true flag, then dismisses the active dialog, which requires the current
 * screen to be a ScreenManager.
 */
package app.ui2;

public final class EnableOptionAction implements CommandListener2 {

    private final int optionId;

    EnableOptionAction(int id) {
        optionId = id;
    }

    public final void handleCommand(Object actionObj) {
		CommandSender.sendFlagged(optionId, true);
        (((ScreenManager)Screen.currentScreen)).dismissActive();
    }
}
