/*
 * Callback that ignores its argument and calls AppState.runPending.
 */
package game;

public final class RetryAction
  implements Callback
{
  RetryAction(ServerMessageHandler handler)
  {
  }

  public final void handle(Object obj)
  {
    AppState.runPending();
  }
}
