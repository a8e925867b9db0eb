/*
 * Holds one shared socket connection used by packet senders; clears sets it to null.
 */
package app.ui2;

public final class Network {
    public static SocketClient connection;

    public static void clears() {
        Network.connection = null;
    }

    static {
        Static.regClass(43);
        cinitclone();
    }

    public static void cinitclone() {
    }
}
