/**
 * Runs an ActiveScreenRefresher built around itself through AppControl.runTask, passing null.
 */
public final class BackgroundTask implements Runnable
{

    BackgroundTask(UrlOpenAction action)
    {
    }

    public final void run()
    {
        AppControl.runTask(new ActiveScreenRefresher(this), null);
    }
}
