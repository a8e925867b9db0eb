/*
 * Callback that shows a notice and then exits the application.
 */
package game;

public final class RegisterTask implements Callback {
    RegisterTask(LoginScreen loginScreen) {
    }

    public final void handle(Object obj) {
        BaseScreen.showNotice(Sprite.getMessage(552), true);
        AppMidlet.exit();
    }
}
