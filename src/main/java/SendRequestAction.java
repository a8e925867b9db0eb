// Remembers the chosen user and sends a request about them to the server.
public final class SendRequestAction implements CommandListener2 {
    SendRequestAction(LabelButton par_owner, int par_id) {
        this.id = par_id;
    }

    public final void perform(Object par_argument) {
        // Stores this action's user id in shared static session state before anything is sent.
        Session.selectedUserId = this.id;
		Dialog2.showWaiting(true);
        
        int currentGame = Game.gameId;
		int gameId = currentGame;
		int userId = this.id;
        
        // The payload is two fixed bytes, then the current game id and this user id, each written
        // as an int.
        Packet packet = new Packet(108);

		try {
			packet.writer().writeByte(9);
			packet.writer().writeByte(25);
			packet.writer().writeInt(gameId);
			packet.writer().writeInt(userId);
		} catch (Exception e) {
			;
	    }
		Network.instance.send(packet);
		// Cleanup comes only after the packet has been passed to send.
		packet.cleanup();
    }

    private final int id;
}
