/*
 * Keeps a registry of classes with static state, by integer index. Each registered class calls
 * regClass with its index from its static initializer (AnimatedPanel uses 1, SplashScreen uses 2),
 * and regClass appends that index to a vector shared with the lib.Stack superclass. cinitclones
 * and clears map an index back to that class's static cinitclone or clears method. Both switches
 * and each regClass call must therefore use the same number for a class.
 */
package game;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
  /**
   * Static, so every instance and every regClass call share this one vector; entries are added in
   * call order, not index order, and a repeated index is added again.
   */
  private static Vector staticvector = new Vector();

  public Static() {
    // Every instance passes the same shared vector to the Stack constructor.
    super(staticvector);
  }

  /**
   * Dispatches an index to the matching class's cinitclone; an index without a case falls to
   * default and does nothing.
   */
  public final void cinitclones(int index) {
    switch (index) {
      case 0:
       Dialog.cinitclone();
        break;
     // Index 1 must stay paired with AnimatedPanel's regClass(1); renumbering only one side routes
     // calls to the wrong class.
     case 1:
     AnimatedPanel.cinitclone();
        break;
     // Index 2 matches SplashScreen's regClass(2).
     case 2:
     SplashScreen.cinitclone();
        break;
     case 3:
     MainMenu.cinitclone();
        break;
     case 4:
     LoginScreen.cinitclone();
        break;
     case 5:
     Session.cinitclone();
        break;
     case 6:
     BlockSolver.cinitclone();
        break;
     case 7:
     MainScreen.cinitclone();
        break;
     case 8:
     NetworkManager.cinitclone();
        break;
     case 9:
     ShopScreen.cinitclone();
        break;
     case 10:
     MenuData.cinitclone();
        break;
     case 11:
     Labels.cinitclone();
        break;
     case 12:
      ByteWriter.cinitclone();
        break;
     case 13:
    ListState.cinitclone();
        break;
     case 14:
    MenuBar.cinitclone();
        break;
     case 15:
    Widget.cinitclone();
        break;
     case 16:
    ProfileScreen.cinitclone();
        break;
     case 17:
     Account.cinitclone();
        break;
     case 18:
     EffectSpawner.cinitclone();
        break;
     case 19:
    Strings.cinitclone();
        break;
     case 20:
    InputField.cinitclone();
        break;
     case 21:
    FarmData.cinitclone();
        break;
     case 22:
     Avatar.cinitclone();
        break;
      case 23:
    ItemListScreen.cinitclone();
        break;
     case 24:
    ItemSprite.cinitclone();
        break;
     case 25:
    UiPainter.cinitclone();
        break;
    case 26:
     ImageCache.cinitclone();
        break;
    case 27:
     StageBuilder.cinitclone();
        break;
     case 28:
    SceneManager.cinitclone();
        break;
     case 29:
     AppMidlet.cinitclone();
          break;
      case 30:
     Layout.cinitclone();
          break;
     case 31:
     MathUtil.cinitclone();
          break;
     case 32:
    Font.cinitclone();
        break;
     case 33:
    AppState.cinitclone();
        break;
        case 34:
     Fonts.cinitclone();
          break;
     case 35:
     BuddyScreen.cinitclone();
          break;
     case 36:
    AreaSelectScreen.cinitclone();
        break;
     case 37:
    ServerMessageHandler.cinitclone();
        break;
     case 38:
    Command2.cinitclone();
        break;  
     case 39:
    ScorePopup.cinitclone();
        break;
        case 40:
     ServerConfig.cinitclone();
          break;
      case 41:
     Display2.cinitclone();
          break;
      case 42:
     Resources.cinitclone();
          break;
      case 43:
     Connection.cinitclone();
          break;
     case 44:
    FloatingSprite.cinitclone();
        break;
     case 45:
    FarmScreen.cinitclone();
        break;
     case 46:
    ProgressItem.cinitclone();
        break;
      case 47:
     Assets.cinitclone();
          break;
     case 48:
    NavigableScreen.cinitclone();
        break;
     // This is the highest index in use; a new class needs the next free number in both switches
     // and in its own regClass call.
     case 49:
     BetGameScreen.cinitclone();
        break;
      // Any index outside 0 to 49 is ignored.
      default:
        break;
    }
  }

  /**
   * Uses the same index table as cinitclones but calls each class's clears instead, e.g. clears(1)
   * resets AnimatedPanel's shared minWidth to 0.
   */
  public final void clears(int index) {
    switch (index) {
      case 0:
      Dialog.clears();
        break;
     case 1:
     AnimatedPanel.clears();
        break;
     case 2:
     SplashScreen.clears();
        break;
     case 3:
     MainMenu.clears();
        break;
     case 4:
     LoginScreen.clears();
        break;
     case 5:
     Session.clears();
        break;
     case 6:
     BlockSolver.clears();
        break;
     case 7:
     MainScreen.clears();
        break;
     case 8:
     NetworkManager.clears();
        break;
     case 9:
     ShopScreen.clears();
        break;
     case 10:
    MenuData.clears();
        break;
     case 11:
     Labels.clears();
        break;
     case 12:
     ByteWriter.clears();
        break;
     case 13:
     ListState.clears();
        break;
     case 14:
      MenuBar.clears();
        break;
     case 15:
    Widget.clears();
        break;
     case 16:
    ProfileScreen.clears();
        break;
     case 17:
     Account.clears();
        break;
     case 18:
     EffectSpawner.clears();
        break;
     case 19:
    Strings.clears();
        break;
     case 20:
    InputField.clears();
        break;
     case 21:
    FarmData.clears();
        break;
     case 22:
     Avatar.clears();
        break;
      case 23:
     ItemListScreen.clears();
        break;
     case 24:
     ItemSprite.clears();
        break;
     case 25:
     UiPainter.clears();
        break;
    case 26:
     ImageCache.clears();
        break;
    case 27:
     StageBuilder.clears();
        break;
     case 28:
     SceneManager.clears();
        break;
     case 29:
     AppMidlet.clears();
          break;
      case 30:
    Layout.clears();
        break;
     case 31:
    MathUtil.clears();
        break;
     case 32:
     Font.clears();
        break;
     case 33:
    AppState.clears();
        break;
        case 34:
     Fonts.clears();
          break;
     case 35:
    BuddyScreen.clears();
        break;
     case 36:
    AreaSelectScreen.clears();
        break;
     case 37:
     ServerMessageHandler.clears();
        break;
     case 38:
     Command2.clears();
        break;  
     case 39:
    ScorePopup.clears();
        break;
        case 40:
     ServerConfig.clears();
          break;
      case 41:
     Display2.clears();
          break;
      case 42:
     Resources.clears();
          break;
      case 43:
     Connection.clears();
          break;
     case 44:
     FloatingSprite.clears();
        break;
     case 45:
     FarmScreen.clears();
        break;
     case 46:
     ProgressItem.clears();
        break;
      case 47:
     Assets.clears();
          break;
     case 48:
    NavigableScreen.clears();
        break;
     case 49:
    BetGameScreen.clears();
        break;
      // Unknown indices are ignored here too, so a class missing from this switch is never reset.
      default:
        break;
    }
  }

  /**
   * Wraps the index in an Integer because a Vector holds only objects. AnimatedPanel and
   * SplashScreen call this from their static blocks just before their own cinitclone.
   */
  public static void regClass(int index)  {
    staticvector.addElement(new Integer(index));
  }
}
