/**
 * Closes the current dialog, then sends the single byte 4 through PacketSender.
 */
public final class SessionCloseAction
implements CommandListener2 {
    SessionCloseAction() {
    }

    @Override
    public final void perform(Object object) {
        Dialog2.close(true);
        PacketSender.sendByte((byte)4);
    }
}
