/*
 * On any command it ignores the data, and if the current screen is a LoginScreen it shows that
 * screen's server list.
 */
package app.ui2;

public final class Task implements CommandListener2 {
   Task(StartupRunnable runnable) {
   }

   public final void handleCommand(Object data) {
      Lifecycle current = Screen.getCurrent();
      if (current instanceof LoginScreen) {
         ((LoginScreen)current).showServerList();
      }
   }
}
