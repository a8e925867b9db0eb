/*
 * Callback that ignores its data and builds and shows a new ProfileChooser.
 */
package game;

public final class ShowScreenCommand implements Callback {
    ShowScreenCommand() {
    }

    public final void handle(Object data) {
        ProfileChooser main = new ProfileChooser();
        main.show(true);
    }
}
