package game;

/**
 * Runnable that passes a new ScreenRefresher to AppState.
 */
public final class AsyncLoader implements Runnable {

    AsyncLoader(ConnectAction loaderParams) {
    }

    public final void run() {
        // Every run queues a new ScreenRefresher built on this runnable; loaderParams is never
        // kept.
        AppState.runTask(new ScreenRefresher(this), null);
    }
}
