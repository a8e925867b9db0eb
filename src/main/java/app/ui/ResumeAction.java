/*
 * On each action, shows text 552 as a message, resumes the app, and then marks LoginScreen
 * initialized.
 */
package app.ui;

final class ResumeAction implements ActionHandler {
    @Override
    public final void onAction(Object parent) {
        Dialog.showMessage(IsoTile.getText(552), true);
        AppControl.resume();
        LoginScreen.initialized = true;
    }

    ResumeAction(LoginScreen screen) {
    }

}
