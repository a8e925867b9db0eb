/*
 * Passes each result unchanged to ResultDispatcher.dispatch.
 */
package app.ui;

public final class ForwardCallback implements CommandListener2 {

    public final void onResult(Object data) {
        ResultDispatcher.dispatch(data);
    }

    ForwardCallback() {
    }

}
