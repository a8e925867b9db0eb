/*
 * Command handler bound to one option id: it sends that option as on through
 * PacketSender.sendSetting, then closes the active screen's popup.
 */
package app.ui;

public final class EnableOptionAction implements ActionHandler {
    private final int option;

    EnableOptionAction(int optionId) {
        this.option = optionId;
    }

    public final void onCommand(Object event) {
        PacketSender.sendSetting(option, true);
        ((Screen) Display2.activeScreen).closePopup();
    }
}
