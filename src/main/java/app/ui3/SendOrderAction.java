/*
 * Callback that records the chosen order on BattleScreen, puts the screen into its waiting state,
 * then sends a type-108 message.
 */
package app.ui3;


public final class SendOrderAction implements Callback {

    private final int orderId;

    SendOrderAction(ConfirmDialog d, int orderId) {
        this.orderId = orderId;
    }

    public final void handle(Object payload) {

        BattleScreen.selectedOrder = this.orderId;
        BaseScreen.setWaiting(true);

        // The first int written is the configured fallback port; the second is this action's order
        // id, despite the local name orderPort.
        int fallbackPort = AppConfig.fallbackPort;
        int orderPort = this.orderId;
        int port = fallbackPort;
        Message msg = new Message(108);
        try {
            msg.getWriter().writeByte(9);
            msg.getWriter().writeByte(25);
            msg.getWriter().writeInt(port);
            msg.getWriter().writeInt(orderPort);
        } catch (Exception ex) {
        }
        Network.instance.send(msg);
        msg.close();
    }
}
