package app.ui2;

/**
 * Forwards whatever object the command delivers straight to Assets.load.
 */
public final class PassThroughHandler implements CommandListener2 {

    PassThroughHandler() {
    }

    public final void handleCommand(Object object) {
        Assets.load(object);
    }
}
