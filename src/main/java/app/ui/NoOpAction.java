/*
 * Command listener that does nothing when its action fires.
 */
package app.ui;

public final class NoOpAction implements CommandListener2 {

  NoOpAction(NetworkHandler networkHandler) {
  }

  public final void onAction(Object obj) {
    // do nothing
  }
}
