/*
 * A callback that ignores its event and shows message 291 as a notice.
 */
package game;

public final class ShowHelpHandler
  implements Callback
{
  ShowHelpHandler(Account account)
  {
  }

  public final void handle(Object event)
  {
    BaseScreen.showNotice(Sprite.getMessage(291), true);
  }
}
