/*
 * Callback that passes its source object to WorldScene.onImageLoaded.
 */
package app.ui3;

public final class DispatchCommand implements Callback {

    DispatchCommand() {
    }

    public final void handle(Object source) {
        WorldScene.onImageLoaded(source);
    }
}
