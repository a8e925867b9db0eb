/*
 * Declares sending a Packet, plus reset, start and stop calls.
 */
package app.ui;

public interface NetworkListener {
   public void send(Packet packet);

   public void reset();

   public void start();

   public void stop();
}
