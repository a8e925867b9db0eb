/*
 * Hands Navigator.execute a new ScreenRefresher for this task; the constructor argument is
 * ignored.
 */
package app.ui3;

public final class RunTask implements Runnable {
	
	public final void run() {
		Navigator.execute(new ScreenRefresher(this), null);
	}  
	
	RunTask(PlatformLinkAction platformlinkaction) {
	}
}
