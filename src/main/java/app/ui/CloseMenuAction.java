/*
 * Command listener that calls AppControl.close each time its action fires.
 */
package app.ui;

public final class CloseMenuAction implements CommandListener2 {

  CloseMenuAction(NetworkHandler networkHandler) {
  }

  public final void onAction(Object obj) {
    AppControl.close();
  }
}
