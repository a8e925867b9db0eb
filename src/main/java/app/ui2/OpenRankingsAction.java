/*
 * When invoked, shows text entry 291 in an alert; the constructor argument is ignored.
 */
package app.ui2;

public final class OpenRankingsAction
    implements CommandListener2
{

    OpenRankingsAction(Settings settings)
    {
    }

    public final void handleCommand(Object obj)
    {
        Alert.show(MapCell.getText(291), true);
    }
}
