package app.ui2;

public final class ScreenListener implements CommandListener2 {
    // The screen argument is not kept.
    ScreenListener(LoginScreen loginScreen) {
    }

    @Override
    public final void handleCommand(Object o) {
        // Every command goes to AppController.onCommand, and the object is ignored.
        AppController.onCommand();
    }
}
