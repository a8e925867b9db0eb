/*
 * Shows a message, then logs in again with the stored nickname and password, but at most once per
 * two seconds since the last request.
 */
package app.ui;

public final class RefreshAction implements ActionHandler {

  private final LoginScreen menu;

  RefreshAction(LoginScreen menu) {
    this.menu = menu;
  }

  public final void onAction(Object event) {
    Dialog.showMessage(IsoTile.getText(386), true);
    if (System.currentTimeMillis() - menu.lastRequestTime > 2000L) {
      AppControl.login(LoginScreen.nickname, LoginScreen.password);
      menu.lastRequestTime = System.currentTimeMillis();
    }
  }

}
