/*
 * Callback that shows a login notice and resends the stored name and password, throttled by a
 * timestamp kept on the login screen.
 */
package game;

public final class AuthTask implements Callback {
    private final LoginScreen screen;

    AuthTask(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    public final void handle(Object obj) {
        BaseScreen.showNotice(Sprite.getMessage(386), true);
        // The timestamp is refreshed only after a login call, so repeated triggers within 2000 ms
        // only show the notice again.
        if (System.currentTimeMillis() - this.screen.timestamp > 2000) {
            AppState.login(LoginScreen.userName, LoginScreen.password);
            this.screen.timestamp = System.currentTimeMillis();
        }
    }
}
