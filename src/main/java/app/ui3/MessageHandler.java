/*
 * Contract for an object that receives network packets, updates, and is shown or hidden.
 */
package app.ui3;

public interface MessageHandler {
  void handlePacket(Message packet);
  void update();
  void show();
  void hide();
}
