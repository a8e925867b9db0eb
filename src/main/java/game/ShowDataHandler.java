/*
 * A callback that ignores its event and shows message 350 as a notice.
 */
package game;

public final class ShowDataHandler
  implements Callback
{
  ShowDataHandler(Account account)
  {
  }

  public final void handle(Object event)
  {
    BaseScreen.showNotice(Sprite.getMessage(350), true);
  }
}
