package game;

public final class ShowHelpHandler
  implements Callback
{
  ShowHelpHandler(Account account)
  {
  }

  public final void handle(Object event)
  {
    BaseScreen.showInfo(Sprite.getString(291), true);
  }
}
