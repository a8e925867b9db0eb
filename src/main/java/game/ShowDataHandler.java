package game;

public final class ShowDataHandler
  implements Callback
{
  ShowDataHandler(Account account)
  {
  }

  public final void handle(Object event)
  {
    BaseScreen.showInfo(Sprite.getString(350), true);
  }
}
