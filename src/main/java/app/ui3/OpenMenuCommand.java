/*
 * Callback that ignores its argument and shows a new MenuScreen instantly.
 */
package app.ui3;

public final class OpenMenuCommand implements Callback {

    OpenMenuCommand() {
    }

    public final void handle(Object target) {
        new MenuScreen().onShow(true);
    }
}
