package app.ui3;

import java.util.Vector;

public final class PacketWriter implements Runnable {
   private ServerConnection connection;
   private Vector queue = new Vector();

   public PacketWriter(ServerConnection connection) {
      this.connection = connection;
   }

   public final void enqueue(Message message) {
      synchronized (this.queue) {
         this.queue.addElement(message);
         this.queue.notifyAll();
      }
   }

   public final void run() {
      try {
         while (this.connection.connected) {
            synchronized (this.queue) {
               while (this.queue.size() > 0) {
                  if (this.connection.connected) {
                     Message next = (Message)this.queue.elementAt(0);
                     this.queue.removeElementAt(0);
                     Message message = next;
                     PacketWriter writer = this;
                     byte[] payload;
                     if ((payload = message.getPayload()) != null) {
                        if (message.encrypted) {
                           payload = writer.connection.connectedAt.encrypt(payload);
                        }

                        // Frame: length (payload + flag byte), encryption flag, payload.
                        writer.connection.output.writeInt(payload.length + 1);
                        writer.connection.output.writeByte(message.encrypted ? 1 : 0);
                        writer.connection.output.write(payload);
                        writer.connection.attempts = writer.connection.attempts + payload.length;
                     } else {
                        writer.connection.output.writeInt(0);
                     }

                     writer.connection.attempts = writer.connection.attempts + 4;
                     writer.connection.output.flush();
                  }
               }

               try {
                  this.queue.wait();
               } catch (InterruptedException ignored) {
               }
            }
         }
      } catch (Exception ignored) {
      }
   }

   public final void clearQueue() {
      synchronized (this.queue) {
         this.queue.removeAllElements();
         this.queue.notifyAll();
      }
   }

   protected final void writeTimestamp(long time) {
      try {
         byte[] packet = new byte[9];
         packet[0] = 9;
         packet[1] = (byte)((int)(time >>> 56));
         packet[2] = (byte)((int)(time >>> 48));
         packet[3] = (byte)((int)(time >>> 40));
         packet[4] = (byte)((int)(time >>> 32));
         packet[5] = (byte)((int)(time >>> 24));
         packet[6] = (byte)((int)(time >>> 16));
         packet[7] = (byte)((int)(time >>> 8));
         packet[8] = (byte)((int)time);
         this.connection.output.write(packet);
         this.connection.output.flush();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
