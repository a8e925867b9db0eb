/*
 * When run, passes SessionManager a new Task wrapping this runnable, with a null second argument.
 */
package app.ui2;

public final class StartupRunnable implements Runnable {
    StartupRunnable(UpdateHandler handler) {
    }

    public final void run() {
        SessionManager.submit(new Task(this), (Object) null);
    }
}
