/**
 * Menu action that clears the stored session through UserProfile; it ignores the profile passed
 * in.
 */
public final class ClearSessionAction implements CommandListener2 {
    ClearSessionAction(UserProfile profile) {
    }

    public final void onEvent(Object arg) {
        UserProfile.clearSession((String)null);
    }
}
