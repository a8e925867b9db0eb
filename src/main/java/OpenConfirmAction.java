/**
 * Shows an alert with message 291; the owner argument and the command data are ignored.
 */
public final class OpenConfirmAction implements CommandListener2 {
    OpenConfirmAction(InfoMenu owner) {
    }

    public final void handleCommand(Object data) {
        Dialog2.showAlert(IsoTile.getMessage(291), true);
    }
}
