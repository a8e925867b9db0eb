/*
 * Forwards every action event to the login screen's submitLogin and ignores the event.
 */
package app.ui;

public final class DismissAction implements ActionHandler {

  private final LoginScreen menu;

  DismissAction(LoginScreen menu) {
    this.menu = menu;
  }

  public final void onAction(Object evt) {
    menu.submitLogin();
  }
}
