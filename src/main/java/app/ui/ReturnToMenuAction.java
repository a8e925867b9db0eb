/*
 * Command handler that closes the current popup and shows text 46 in a dialog; the owner argument
 * is not stored.
 */
package app.ui;

public final class ReturnToMenuAction implements ActionHandler {
    ReturnToMenuAction(Owner owner) { }

    public final void onCommand(Object event) {
        ((Screen) Display2.getScreen()).closePopup();
        String introText = IsoTile.getText(46);
        Dialog.show(introText, false);
    }
}
