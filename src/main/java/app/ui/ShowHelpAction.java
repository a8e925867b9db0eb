/*
 * Command handler that shows text 363 with Dialog.showInfo, then sets AppControl to state 1.
 */
package app.ui;

public final class ShowHelpAction implements ActionHandler {
    ShowHelpAction(Owner owner) { }

    public final void onCommand(Object event) {
        String aboutText = IsoTile.getText(363);
        Dialog.showInfo(aboutText, false);
        AppControl.setState(1);
    }
}
