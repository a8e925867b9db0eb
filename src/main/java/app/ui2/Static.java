/*
 * Tracks, by numeric id, the classes that keep static state. Each class's static initialiser calls
 * regClass with its own id, for example ListCell with 1 and Controller with 2. So the shared
 * vector lists ids in the order the classes were initialised. The two instance methods dispatch an
 * id to that class's cinitclone or clears method. Both switches use the same table of 0 to 49. An
 * id outside that range does nothing.
 */
package app.ui2;

import java.util.Vector;

import lib.Stack;

// Registry of classes with static state, so it can be re-initialised or cleared by id.
public final class Static extends Stack {
   /**
    * Ids are appended in class-initialisation order. Nothing checks for duplicates.
    */
   private static Vector staticvector = new Vector();

   public Static() {
      // Every instance hands the same static vector to the Stack constructor.
      super(staticvector);
   }

   public static void regClass(int classId) {
      // Vector stores objects, so the id is wrapped in an Integer.
      staticvector.addElement(new Integer(classId));
   }

   public final void cinitclones(int classId) {
      // Each case must match the id that class passes to regClass. Changing an id means changing
      // its regClass call and both switches together.
      switch(classId) {
      case 0:
         MessageScreen.cinitclone();
         return;
      case 1:
         ListCell.cinitclone();
         return;
      case 2:
         Controller.cinitclone();
         return;
      case 3:
         MenuController.cinitclone();
         return;
      case 4:
         LoginScreen.cinitclone();
         return;
      case 5:
         AppConfig.cinitclone();
         return;
      case 6:
         PuzzleSolver.cinitclone();
         return;
      case 7:
         MainScreen.cinitclone();
         return;
      case 8:
         NetworkDispatcher.cinitclone();
         return;
      case 9:
         ShopScreen.cinitclone();
         return;
      case 10:
         Fight.cinitclone();
         return;
      case 11:
         Localizer.cinitclone();
         return;
      case 12:
         Packet.cinitclone();
         return;
      case 13:
         BuddyRequest.cinitclone();
         return;
      case 14:
         MenuPanel.cinitclone();
         return;
      case 15:
         Component.cinitclone();
         return;
      case 16:
         ProfileScreen.cinitclone();
         return;
      case 17:
         Settings.cinitclone();
         return;
      case 18:
         Chat.cinitclone();
         return;
      case 19:
         Pane.cinitclone();
         return;
      case 20:
         InputField.cinitclone();
         return;
      case 21:
         FarmData.cinitclone();
         return;
      case 22:
         Player.cinitclone();
         return;
      case 23:
         ItemListScreen2.cinitclone();
         return;
      case 24:
         Token.cinitclone();
         return;
      case 25:
         Hud.cinitclone();
         return;
      case 26:
         GradientDrawer.cinitclone();
         return;
      case 27:
         StageBuilder.cinitclone();
         return;
      case 28:
         FarmWorld.cinitclone();
         return;
      case 29:
         Midlet.cinitclone();
         return;
      case 30:
         Layout.cinitclone();
         return;
      case 31:
         MoneyFormat.cinitclone();
         return;
      case 32:
         TextRenderer.cinitclone();
         return;
      case 33:
         SessionManager.cinitclone();
         return;
      case 34:
         Assets.cinitclone();
         return;
      case 35:
         BuddyScreen.cinitclone();
         return;
      case 36:
         AreaSelectScreen.cinitclone();
         return;
      case 37:
         PacketDispatcher.cinitclone();
         return;
      case 38:
         MenuCommand.cinitclone();
         return;
      case 39:
         Delta.cinitclone();
         return;
      case 40:
         Cleanup.cinitclone();
         return;
      case 41:
         Screen.cinitclone();
         return;
      case 42:
         Resources.cinitclone();
         return;
      case 43:
         Network.cinitclone();
         return;
      case 44:
         Sparkle.cinitclone();
         return;
      case 45:
         FarmScreen.cinitclone();
         return;
      case 46:
         Item2.cinitclone();
         return;
      case 47:
         Loader.cinitclone();
         return;
      case 48:
         ScreenManager.cinitclone();
         return;
      case 49:
         // Case 49 falls into the empty default, which has the same effect as returning.
         BetScreen.cinitclone();
      default:
      }
   }

   public final void clears(int classId) {
      // Uses the same id table as cinitclones. For example, id 1 resets ListCell's shared icon
      // width to 0, while id 2 reaches Controller's empty clears.
      switch(classId) {
      case 0:
         MessageScreen.clears();
         return;
      case 1:
         ListCell.clears();
         return;
      case 2:
         Controller.clears();
         return;
      case 3:
         MenuController.clears();
         return;
      case 4:
         LoginScreen.clears();
         return;
      case 5:
         AppConfig.clears();
         return;
      case 6:
         PuzzleSolver.clears();
         return;
      case 7:
         MainScreen.clears();
         return;
      case 8:
         NetworkDispatcher.clears();
         return;
      case 9:
         ShopScreen.clears();
         return;
      case 10:
         Fight.clears();
         return;
      case 11:
         Localizer.clears();
         return;
      case 12:
         Packet.clears();
         return;
      case 13:
         BuddyRequest.clears();
         return;
      case 14:
         MenuPanel.clears();
         return;
      case 15:
         Component.clears();
         return;
      case 16:
         ProfileScreen.clears();
         return;
      case 17:
         Settings.clears();
         return;
      case 18:
         Chat.clears();
         return;
      case 19:
         Pane.clears();
         return;
      case 20:
         InputField.clears();
         return;
      case 21:
         FarmData.clears();
         return;
      case 22:
         Player.clears();
         return;
      case 23:
         ItemListScreen2.clears();
         return;
      case 24:
         Token.clears();
         return;
      case 25:
         Hud.clears();
         return;
      case 26:
         GradientDrawer.clears();
         return;
      case 27:
         StageBuilder.clears();
         return;
      case 28:
         FarmWorld.clears();
         return;
      case 29:
         Midlet.clears();
         return;
      case 30:
         Layout.clears();
         return;
      case 31:
         MoneyFormat.clears();
         return;
      case 32:
         TextRenderer.clears();
         return;
      case 33:
         SessionManager.clears();
         return;
      case 34:
         Assets.clears();
         return;
      case 35:
         BuddyScreen.clears();
         return;
      case 36:
         AreaSelectScreen.clears();
         return;
      case 37:
         PacketDispatcher.clears();
         return;
      case 38:
         MenuCommand.clears();
         return;
      case 39:
         Delta.clears();
         return;
      case 40:
         Cleanup.clears();
         return;
      case 41:
         Screen.clears();
         return;
      case 42:
         Resources.clears();
         return;
      case 43:
         Network.clears();
         return;
      case 44:
         Sparkle.clears();
         return;
      case 45:
         FarmScreen.clears();
         return;
      case 46:
         Item2.clears();
         return;
      case 47:
         Loader.clears();
         return;
      case 48:
         ScreenManager.clears();
         return;
      case 49:
         // As in cinitclones, the last case falls through to an empty default, and unknown ids are
         // ignored.
         BetScreen.clears();
      default:
      }
   }
}
