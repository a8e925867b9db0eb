/*
 * Callback that ignores its argument and calls AppState.runPending.
 */
package game;

public final class ExitAction
  implements Callback
{
  ExitAction(ServerMessageHandler h)
  {
  }

  public final void handle(Object obj)
  {
    AppState.runPending();
  }
}
