/*
 * Callback that shows its stored string as an alert, passing false, and ignores the handled
 * object.
 */
package game;

public final class LinkAction
  implements Callback
{
  private final String target;

  LinkAction(ServerMessageHandler h, String s)
  {
    target = s;
  }

  public final void handle(Object obj)
  {
    String s = target;
    BaseScreen.showAlert(s, false);
  }
}
