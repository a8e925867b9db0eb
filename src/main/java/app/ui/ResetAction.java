/*
 * Dismisses the dialog, sets server type 32, and sends select code -4.
 */
package app.ui;

public final class ResetAction implements ActionHandler {

  ResetAction() {
  }

  public final void onAction(Object event) {
    Dialog.dismiss(true);
    GameConfig.serverType = 32;
    Notifier.sendSelect(-4);
  }

}
