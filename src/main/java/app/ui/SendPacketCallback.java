/*
 * On trigger, stores its selection in OnlineMode.lastSelection and shows loading. It then sends a
 * command-108 packet: bytes 9 and 25, then GameConfig.screenHeight and the selection as ints.
 */
package app.ui;

public final class SendPacketCallback implements CommandListener2 {

    public final void onResult(Object data) {
        OnlineMode.lastSelection = this.default_selection;
        Dialog.showLoading(true);
        int i = GameConfig.screenHeight;
        int i2 = this.default_selection;
        int i3 = i;
        Packet packet;
        packet = new Packet(108);
        try {
            packet.getOutput().writeByte(9);
            packet.getOutput().writeByte(25);
            // Order on the wire: screenHeight first, then the selection.
            packet.getOutput().writeInt(i3);
            packet.getOutput().writeInt(i2);
        } catch (Exception e) {
        }
        Connection.instance.send(packet);
        // Released right after sending; no reply is handled here.
        packet.release();
    }

    SendPacketCallback(final ModeButton modeButton, int i) {
        default_selection = i;
    }
    private final int default_selection;

}
