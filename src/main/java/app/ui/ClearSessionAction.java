/*
 * Reacting to an action by setting the owner's status to null.
 */
package app.ui;

public final class ClearSessionAction implements ActionHandler {
    ClearSessionAction(Owner owner) { }

    public final void onAction(Object event) { Owner.setStatus((String) null); }
}
