package game;

/**
 * Callback that asks its login screen to show the server list, ignoring its argument.
 */
public final class ServerListTask implements Callback {
    private final LoginScreen screen;

    ServerListTask(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    public final void handle(Object obj) {
        this.screen.showServerList();
    }
}
