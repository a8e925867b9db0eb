/*
 * Tells the current screen to show its server list when it is a LoginScreen, and does nothing
 * otherwise.
 */
package game;

public final class ScreenRefresher implements Callback {

  ScreenRefresher(AsyncLoader loader)
  {
  }

  public final void handle(Object data) {
    Drawable screen;
    if ((screen = Display2.current) instanceof LoginScreen) {
      ((LoginScreen)screen).showServerList();
    }
  }
}
