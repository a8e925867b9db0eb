/**
 * Closes the current dialog, passing true, then opens screen 2; the argument is ignored.
 */
public final class ReturnToMenuAction implements CommandListener2 {
    ReturnToMenuAction(UserProfile profile) {
    }

    public final void perform(Object arg) {
        Dialog2.close(true);
        AppControl.openScreen(2);
    }
}
