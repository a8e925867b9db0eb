/**
 * Menu action that closes the current menu and shows message 46 in a dialog.
 */
public final class QuitAction implements CommandListener2 {
    QuitAction(UserProfile profile) {
    }

    public final void onEvent(Object arg) {
        ((BaseScreen)Display2.getScreen()).closeMenu();
        Dialog2.showMessage(IsoTile.getMessage(46), false);
    }
}
