/**
 * Holds the socket connection shared by packet senders; clears sets it to null.
 */
public final class Network {
   public static SocketClient connection;

   static {
      Static.regClass(43);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public static void clears() {
      connection = null;
   }
}
