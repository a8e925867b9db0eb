/*
 * When invoked, shows text entry 350 in an alert; the constructor argument is ignored.
 */
package app.ui2;

public final class OpenSettingsAction
    implements CommandListener2
{

    OpenSettingsAction(Settings settings)
    {
    }

    public final void handleCommand(Object obj)
    {
        Alert.show(MapCell.getText(350), true);
    }
}
