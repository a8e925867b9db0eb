/*
 * Callback that shows a notice and logs in with the stored name, password and current account.
 */
package game;

public final class ConnectTask implements Callback {
    ConnectTask() {
    }

    public final void handle(Object obj) {
        BaseScreen.showNotice(Sprite.getMessage(265), true);
        AppState.login(LoginScreen.userName, LoginScreen.password, Account.current());
    }
}
