/*
 * Ignores the event and runs AppControl.execute with code 1.
 */
package app.ui;

public final class CloseAction implements ActionHandler {

  CloseAction(LoginScreen menu) {
  }

  public final void onAction(Object evt) {
    AppControl.execute(1);
  }

}
