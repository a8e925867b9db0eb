/**
 * Menu action that sends the setting value given at construction with false through PacketSender2,
 * then closes the active screen's menu.
 */
public final class ClearOptionAction implements CommandListener2 {
    private final int flagValue;

    ClearOptionAction(int flagValue) {
        this.flagValue = flagValue;
    }

    public final void onEvent(Object arg) {
        PacketSender2.sendSetting(this.flagValue, false);
        ((BaseScreen)Display2.activeScreen).closeMenu();
    }
}
