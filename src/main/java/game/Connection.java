/*
 * Holds the single shared server link in a static field, which clears() resets to null; loading
 * the class registers it with Static.
 */
package game;

/**
 * Контейнер, хранящий единственное активное соединение.
 */
public final class Connection {

    public static ServerLink connection;

    static {
        Static.regClass(43);
        cinitclone();
    }

    public static void cinitclone() {}

    public static void clears() {
        connection = null;
    }
}
