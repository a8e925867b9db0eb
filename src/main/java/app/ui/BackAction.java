/*
 * Command listener whose action calls AppControl.close, ignoring the object passed in.
 */
package app.ui;

public final class BackAction implements CommandListener2 {

  BackAction(NetworkHandler networkHandler) {
  }

  public final void onAction(Object obj) {
    AppControl.close();
  }
}
