/**
 * Callbacks for screen enter, show and hide events, and for incoming packets.
 */
public interface NetworkCallback {
    public void onEnter();
    public void onShow();
    public void onHide();
    public void handlePacket(Packet p);
}
