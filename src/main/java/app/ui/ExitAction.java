/*
 * Shows a text message, then registers with the login screen's nickname, password and current user
 * profile.
 */
package app.ui;

public final class ExitAction implements ActionHandler {

  ExitAction() {
  }

  public final void onAction(Object event) {
    Dialog.showMessage(IsoTile.getText(265), true);
    AppControl.register(LoginScreen.nickname, LoginScreen.password, UserProfile.get());
  }

}
