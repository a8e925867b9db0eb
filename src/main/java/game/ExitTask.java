/*
 * Callback that only sets the application state to 1, ignoring its argument.
 */
package game;

public final class ExitTask implements Callback {
    ExitTask(LoginScreen loginScreen) {
    }

    public final void handle(Object obj) {
        AppState.setState(1);
    }
}
