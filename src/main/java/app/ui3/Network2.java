/*
 * Holds the single static ServerConnection that packet senders use, and clears() resets it to
 * null.
 */
package app.ui3;

public final class Network2 {

    static {
        Static.regClass(43);
        cinitclone();
    }

    public static void cinitclone() {}

    public static void clears() {
        Network2.connection = null;
    }

    public static ServerConnection connection;
}
