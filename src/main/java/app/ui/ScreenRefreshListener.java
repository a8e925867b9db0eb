/*
 * On any message, asks the current screen to submit its login if it is a login screen; otherwise
 * does nothing.
 */
package app.ui;

public final class ScreenRefreshListener implements ActionHandler {
    ScreenRefreshListener(AsyncStarter starter) {}

    public final void onMessage(Object msg)
    {
        Lifecycle current;
        if((current = Display2.getCurrentScreen()) instanceof LoginScreen)
            ((LoginScreen)current).submitLogin();
    }
}
