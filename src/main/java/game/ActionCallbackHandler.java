package game;

/**
 * Колбэк, передающий событие в {@link AppState}.
 */
public final class ActionCallbackHandler implements Callback {

    ActionCallbackHandler(LoginScreen screen) {
    }

    @Override
    public final void handle(Object o) {
        // The argument is ignored; every call runs the same AppState action.
        AppState.handleAction();
    }
}
