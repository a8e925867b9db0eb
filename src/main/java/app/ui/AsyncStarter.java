/*
 * Runnable whose run passes a new ScreenRefreshListener, wrapping itself, to AppControl.execute
 * with a null argument.
 */
package app.ui;

public final class AsyncStarter implements Runnable {

   AsyncStarter(UrlHandler handler) {
   }

   public final void run() {
      AppControl.execute(new ScreenRefreshListener(this), (Object)null);
   }
}
