/*
 * Shows a text message, then calls CommandDialogs.closeAll.
 */
package app.ui;

public final class LogoutAction implements ActionHandler {

  LogoutAction(LoginScreen menu) {
  }

  public final void onAction(Object event) {
    Dialog.showMessage(IsoTile.getText(552), true);
    CommandDialogs.closeAll();
  }

}
