/*
 * Hands the callback data straight to Fonts.reload.
 */
package game;

public final class RefreshAction implements Callback
{
    RefreshAction()
    {
    }

    public final void handle(Object data)
    {
        Fonts.reload(data);
    }
}
