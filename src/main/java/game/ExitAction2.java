/*
 * Marks the screen busy, then sends the single byte 4 through PacketSender.
 */
package game;

public final class ExitAction2 implements Callback {

    ExitAction2() {
    }

    public void handle(Object data) {
        BaseScreen.setBusy(true);
        PacketSender.sendByte((byte) 4);
    }
}
