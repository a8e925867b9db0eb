/*
 * Clears the stored Settings value by passing null whenever the command fires.
 */
package app.ui2;

public final class ClearTextAction implements CommandListener2 {
	
    ClearTextAction(Settings parent) {
    }

    public final void handleCommand(Object actionObj) {
        Settings.setStoredValue((String)null);
    }
}
