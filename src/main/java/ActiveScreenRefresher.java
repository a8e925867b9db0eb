/**
 * When a result arrives and the current screen is an IntroScreen, calls its finish; any other
 * screen is left alone.
 */
public final class ActiveScreenRefresher implements CommandListener2 {
   ActiveScreenRefresher(BackgroundTask task) {
   }

   public final void onComplete(Object result) {
      Screen current;
      if ((current = Display2.getCurrent()) instanceof IntroScreen) {
         ((IntroScreen)current).finish();
      }

   }
}
