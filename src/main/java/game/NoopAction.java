/*
 * Callback whose handle does nothing with its argument.
 */
package game;

public final class NoopAction
  implements Callback
{
  NoopAction(ServerMessageHandler handler)
  {
  }

  public final void handle(Object obj)
  {
  }
}
