/*
 * Callback whose handle ignores its argument and always calls AppControl.showHome.
 */
package app.ui3;

public final class HomeScreen implements Callback {

    HomeScreen(ParentScreen owner) {
    }

    public final void handle(Object obj) {
        AppControl.showHome();
    }
}
