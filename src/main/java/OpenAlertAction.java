/**
 * Shows an alert with message 350; the owner argument and the command data are ignored.
 */
public final class OpenAlertAction implements CommandListener2 {
    OpenAlertAction(InfoMenu owner) {
    }

    public final void handleCommand(Object data) {
        Dialog2.showAlert(IsoTile.getMessage(350), true);
    }
}
