/*
 * Command handler that dismisses all dialogs and then sets AppControl to state 2.
 */
package app.ui;

public final class ShowMainMenuAction implements ActionHandler { ShowMainMenuAction(Owner owner) { }

    public final void onCommand(Object event) {
        Dialog.dismissAll(true);
        AppControl.setState(2);
    }
}
