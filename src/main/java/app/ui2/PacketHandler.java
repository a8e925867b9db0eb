/*
 * Contract for a receiver of packets that also has start, show and hide hooks.
 */
package app.ui2;

public interface PacketHandler {
    void handlePacket(Packet packet);

    void start();

    void show();

    void hide();
}
