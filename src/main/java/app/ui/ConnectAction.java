/*
 * Command handler that closes the current popup, shows text 387 in a dialog, then calls
 * AppControl.connect with the owner's first and second fields.
 */
package app.ui;

public final class ConnectAction implements ActionHandler {
    private final Owner owner;

    ConnectAction(Owner owner) { this.owner = owner; }

    public final void onCommand(Object event) {
        ((Screen) Display2.getScreen()).closePopup();
        Dialog.show(IsoTile.getText(387), false);
        AppControl.connect(Owner.getFirstField(owner), Owner.getSecondField(owner));
    }
}
