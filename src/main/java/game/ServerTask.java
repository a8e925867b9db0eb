package game;

/**
 * Callback that shows a notice, clears the session and marks the login screen as initialized.
 */
public final class ServerTask implements Callback {
    ServerTask(LoginScreen loginScreen) {
    }

    public final void handle(Object obj) {
        BaseScreen.showNotice(Sprite.getMessage(552), true);
        AppState.clearSession();
        LoginScreen.initialized = true;
    }
}
