/*
 * Handles every action by calling AppControl.refresh(), ignoring both the screen and the argument.
 */
package app.ui;

final class RefreshAction2 implements ActionHandler {
    @Override
    public final void onAction(Object parent) {
        AppControl.refresh();
    }

    RefreshAction2(LoginScreen screen) {
    }

}
