package game;

public final class Session
{
  public static String prefix;
  public static ServerInfo currentServer;
  public static ServerInfo lastServer;
  public static byte state;
  public static int port;
  public static int width;
  public static int height;
  public static Avatar serverList;
  public static boolean connected;
  public static int retries;

  static
  {
    Static.regClass(5);
    cinitclone();
  }

  private static String prefixOf()
  {
    return currentServer.name + ".";
  }

  public static void loadSettings()
  {
    try
    {
      retries = RecordStorage.readInteger(prefixOf() + Strings.get(190)).intValue();
      RecordStorage.readInteger(prefixOf() + Strings.get(189)).intValue();
      return;
    }
    catch (Exception e)
    {
    }
  }

  public static void cinitclone()
  {
    connected = true;
    retries = 0;
    // the version shown by the splash and login screens
    if (AppMidlet.instance != null)
      prefix = AppMidlet.instance.getAppProperty("MIDlet-Version");
  }

  public static void clears()
  {
    prefix = null;
    currentServer = null;
    lastServer = null;
    state = 0;
    port = 0;
    width = 0;
    height = 0;
    serverList = null;
    connected = false;
    retries = 0;
  }
}
