package game;

/**
 * Listener of the shared OK and cancel commands ({@link Command2#okCommand}, {@link Command2#cancelCommand}):
 * either one just closes the popup that shows it.
 */
public final class DefaultCallback implements Callback {

    DefaultCallback() {
    }

    public final void handle(Object data) {
        ((NavigableScreen) Display2.current).closeCurrentPopup();
    }
}
