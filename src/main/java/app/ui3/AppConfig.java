/*
 * Keeps application-wide settings in public static fields that other classes read and write
 * directly. The static initializer registers the class and then runs cinitclone, which sets ready
 * and zeroes storedValue, while clears puts every field back to null, zero or false. loadSettings
 * reads stored values under keys made of the record config's name followed by a dot.
 */
package app.ui3;

public final class AppConfig {

    public static String appName;
    public static LevelInfo recordConfig;
    public static LevelInfo fallbackConfig;
    public static byte authMode;
    public static int serverPort;
    public static int fallbackPort;
    public static int pendingCount;
    public static Unit serverProfile;
    public static boolean ready;
    public static int storedValue;

    static { Static.regClass(5); cinitclone(); }

    private static String recordPrefix() {
        return new StringBuffer().append(recordConfig.name).append(".").toString();
    }

    public static void loadSettings() {
        // Any exception, including one from a null recordConfig, is swallowed.
        try {
            storedValue = RecordStorage.loadInt(new StringBuffer().append(recordPrefix()).append(TextTable.get(190)).toString());
            RecordStorage.loadInt(new StringBuffer().append(recordPrefix()).append(TextTable.get(189)).toString()).intValue();
        } catch (Exception e) {
        }
    }

    public static void cinitclone() {
        ready = true;
        storedValue = 0;
    }

    public static void clears() {
        appName = null;
        recordConfig = null;
        fallbackConfig = null;
        authMode = 0;
        serverPort = 0;
        fallbackPort = 0;
        pendingCount = 0;
        serverProfile = null;
        ready = false;
        storedValue = 0;
    }
}
