/**
 * Menu action that shows a progress dialog with message 363, then opens screen 1.
 */
public final class ShowHelpAction implements CommandListener2 {
    ShowHelpAction(UserProfile profile) {
    }

    public final void onEvent(Object arg) {
        Dialog2.showProgress(IsoTile.getMessage(363), false);
        AppControl.openScreen(1);
    }
}
