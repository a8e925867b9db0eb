/*
 * Handles a server-selection command: it stores this handler's index in Fight.selectedServer, sets
 * the busy state through Alert, and then sends a type-108 packet that carries AppConfig.clientId
 * and the index.
 */
package app.ui2;

public final class ServerSelectHandler implements CommandListener2 {

    private final int serverIndex;

    ServerSelectHandler(MenuButton button, int server) {
        this.serverIndex = server;
    }

    public final void handleCommand(Object object) {
        Fight.selectedServer = this.serverIndex;
        Alert.setBusy(true);
        int clientId = AppConfig.clientId;
        int serverIndex = this.serverIndex;
        int id = clientId;
        int server = serverIndex;
        Packet packet = new Packet(108);
        try {
            packet.out().writeByte(9);
            packet.out().writeByte(25);
            // The client id is written before the server index, and both go through writeInt after
            // the bytes 9 and 25.
            packet.out().writeInt(id);
            packet.out().writeInt(server);
        } catch (Exception exception) {
        }
        Network.connection.send(packet);
        packet.release();
    }
}
