/*
 * Command handler bound to one option id: it sends that option as off through
 * PacketSender.sendSetting, then closes the active screen's popup.
 */
package app.ui;

public final class DisableOptionAction implements ActionHandler {
    private final int option;

    DisableOptionAction(int optionId) {
        this.option = optionId;
    }

    public final void onCommand(Object event) {
        PacketSender.sendSetting(option, false);
        ((Screen) Display2.activeScreen).closePopup();
    }
}
