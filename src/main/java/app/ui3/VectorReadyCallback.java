/*
 * Takes a two-element result of an Integer id and a Vector. It ignores arrays of any other length
 * and ids other than the expected one. For a match, it stores the vector on the owner and passes
 * it with the owner's target to Avatar.apply.
 */
package app.ui3;

import java.util.Vector;

public final class VectorReadyCallback implements Callback {
    private final DetailPanel owner;
    private final int expectedId;

    VectorReadyCallback(DetailPanel owner, DialogManager battleManager, 
        int expectedId) {
        this.owner = owner;
        this.expectedId = expectedId;
    }

    public final void handle(Object result) {
        Object[] args;
        if ((args = (Object[]) result).length != 2) return;

        Integer eventId;
        // The double negation means the branch runs only when the id equals expectedId.
        if (!((eventId = (Integer) args[0]).intValue() != 
            this.expectedId)) {
            DetailPanel.setItems(this.owner, (Vector) args[1]);
            Avatar.apply(DetailPanel.getItems(this.owner), DetailPanel.getTarget(this.owner));
        }
    }
}
