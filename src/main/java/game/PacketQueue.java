/*
 * Sends a ServerLink's outgoing messages on one writer thread. enqueue adds a message and wakes
 * run, which writes the queued messages oldest first as frames while the link stays connected,
 * then waits. Messages flagged enabled are encrypted with the link's session first, and retries
 * adds up the bytes written. stop empties the queue, and setKey writes a nine-byte packet straight
 * to the output, outside the queue.
 */
package game;

import java.io.IOException;

import java.util.Vector;

public final class PacketQueue implements Runnable {
   private ServerLink connection;
   private Vector queue = new Vector();

   public PacketQueue(ServerLink connection) {
      this.connection = connection;
   }

   public final void enqueue(ByteWriter message) {
      synchronized (this.queue) {
         this.queue.addElement(message);
         this.queue.notifyAll();
      }
   }

   public final void run() {
      try {
         while (this.connection.connected) {
            synchronized (this.queue) {
               // The queue's lock is held during the drain, so enqueue blocks until the drain ends
               // and wait releases the lock.
               while (this.queue.size() > 0 && this.connection.connected) {
                  if (this.connection.connected) {
                     ByteWriter next = (ByteWriter)this.queue.elementAt(0);
                     this.queue.removeElementAt(0);
                     ByteWriter message = next;
                     PacketQueue writer = this;
                     byte[] payload;
                     if ((payload = message.toBytes()) != null) {
                        if (message.enabled) {
                           payload = writer.connection.session.encrypt(payload);
                        }

                        // Frame: length (payload + flag byte), encryption flag, payload.
                        writer.connection.output.writeInt(payload.length + 1);
                        writer.connection.output.writeByte(message.enabled ? 1 : 0);
                        writer.connection.output.write(payload);
                        writer.connection.retries = writer.connection.retries + payload.length;
                     } else {
                        // A message with no bytes becomes a zero length, which PacketListener
                        // reads as an empty frame.
                        writer.connection.output.writeInt(0);
                     }

                     // Each frame adds 4 for the length int plus the payload, but not the flag
                     // byte; a 10-byte payload adds 14 in all.
                     writer.connection.retries = writer.connection.retries + 4;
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

   /**
    * After stop, the thread goes back to waiting unless the link is no longer connected.
    */
   public final void stop() {
      synchronized (this.queue) {
         this.queue.removeAllElements();
         this.queue.notifyAll();
      }
   }

   /**
    * Byte 0 is 9, then the time follows in eight bytes, most significant first.
    */
   protected final void setKey(long time) throws IOException {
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
   }
}
