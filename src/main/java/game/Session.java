package game;

public final class Session
{
  public static String prefix;
  /** The player logged in, and the player whose farm is visited. */
  public static ServerInfo player;
  public static ServerInfo visitedPlayer;
  public static byte state;
  /** The player's own room, the room the player is in, and that room's owner (id and avatar). */
  public static int homeRoomId;
  public static int roomId;
  public static int roomOwnerId;
  public static Avatar roomOwner;
  public static boolean connected;
  public static int retries;

  static
  {
    Static.regClass(5);
    cinitclone();
  }

  /**
   * Per-player key prefix. Needs player to be set.
   */
  private static String prefixOf()
  {
    return player.name + ".";
  }

  /**
   * Any failure, including a missing record or no player, leaves retries unchanged. The second
   * value is read and discarded.
   */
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

  /**
   * prefix stays null when no MIDlet instance exists yet.
   */
  public static void cinitclone()
  {
    connected = true;
    retries = 0;
    // the version shown by the splash and login screens
    if (AppMidlet.instance != null)
      prefix = AppMidlet.instance.getAppProperty("MIDlet-Version");
  }

  /**
   * Resets every static to its default, with connected false.
   */
  public static void clears()
  {
    prefix = null;
    player = null;
    visitedPlayer = null;
    state = 0;
    homeRoomId = 0;
    roomId = 0;
    roomOwnerId = 0;
    roomOwner = null;
    connected = false;
    retries = 0;
  }
}
