/*
 * A callback that reads the reply as a Vector, shows it in a new BuddyScreen, then clears
 * ListState.pending.
 */
package game;

import java.util.Vector;

public final class ListReplyHandler
  implements Callback
{
  ListReplyHandler(AppMidlet midlet)
  {
  }

  public final void handle(Object reply)
  {
    Vector items = (Vector)reply;
    BuddyScreen screen;
    (screen = new BuddyScreen()).setItems(items);
    screen.showScreen(0, true);
    ListState.pending = null;
  }
}
