/**
 * Menu action that sends the stored setting value with true through PacketSender2, then closes the
 * active screen's menu.
 */
public final class ToggleOptionAction implements CommandListener2 {
    private final int flagValue;

    ToggleOptionAction(int flagValue) {
        this.flagValue = flagValue;
    }

    public final void onEvent(Object arg) {
        PacketSender2.sendSetting(this.flagValue, true);
        ((BaseScreen)Display2.activeScreen).closeMenu();
    }
}
