/*
 * Closes the open popup and shows the received buddy Vector on a buddy screen, then clears
 * ListState.pending.
 */
package game;

import java.util.Vector;

public final class BuddyListHandler
  implements Callback
{
  BuddyListHandler()
  {
  }

  public final void handle(Object data)
  {
    ((NavigableScreen)Display2.current).closeCurrentPopup();
    Vector buddies = (Vector)data;
    BuddyScreen buddyScreen;
    // Reuses the buddy screen if it is already showing instead of building another one.
    if (((NavigableScreen)Display2.current).name.equals("BUDDY_SCREEN"))
      buddyScreen = (BuddyScreen)Display2.current;
    else
      buddyScreen = new BuddyScreen();
    
    buddyScreen.setItems(buddies);
    buddyScreen.showScreen(0, true);
    ListState.pending = null;
  }
}
