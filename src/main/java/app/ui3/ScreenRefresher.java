/*
 * When the callback fires, rebuilds the server list if the current screen is a LoginScreen;
 * otherwise does nothing.
 */
package app.ui3;

public final class ScreenRefresher implements Callback {
    ScreenRefresher(RunTask runTask) {
    }

    public final void handle(Object result) {
        Lifecycle screen;
        if ((screen = GameCanvas.getCurrentScreen()) 
            instanceof LoginScreen) ((LoginScreen) screen).buildServerList();
    }
}
