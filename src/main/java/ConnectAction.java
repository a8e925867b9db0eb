/**
 * Menu action that closes the current menu, shows message 387, and starts a login with the login
 * and password of the profile it was built with.
 */
public final class ConnectAction implements CommandListener2 {
    private final UserProfile owner;

    ConnectAction(UserProfile profile) {
        this.owner = profile;
    }

    public final void onEvent(Object arg) {
        ((BaseScreen)Display2.getScreen()).closeMenu();
        Dialog2.showMessage(IsoTile.getMessage(387), false);
        AppControl.login(UserProfile.getLogin(owner), UserProfile.getPassword(owner));
    }
}
