/*
 * Receives a Vector of entries, shows them in a new BuddyScreen, and clears BuddyRequest.pending;
 * the constructor argument is ignored.
 */
package app.ui2;

import java.util.Vector;

public final class VectorResultHandler
    implements CommandListener2
{

    VectorResultHandler(Midlet midlet)
    {
    }

    public final void handleCommand(Object obj)
    {
        Vector vector = (Vector)obj;
        BuddyScreen buddyscreen;
        (buddyscreen = new BuddyScreen()).setEntries(vector);
        buddyscreen.show(0, true);
        BuddyRequest.pending = null;
    }
}
