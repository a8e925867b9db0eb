/*
 * Callback that passes whatever data it receives to SceneManager.onImageLoaded.
 */
package game;

public final class DispatchCommand implements Callback {
    DispatchCommand() {
    }

    public final void handle(Object data) {
        SceneManager.onImageLoaded(data);
    }
}
