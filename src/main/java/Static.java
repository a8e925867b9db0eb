/*
 * Keeps a registry of class indices and maps each index to that class's static cinitclone and
 * clears hooks. Classes call regClass from their static initializers, so the shared vector records
 * the indices in the order the classes were initialized; AnimatedImagePanel uses 1 and
 * SplashScreen uses 2. Each Static instance passes that vector to its lib.Stack superclass.
 * cinitclones and clears take an index and call the matching class's hook; e.g. clears(1) sets
 * AnimatedImagePanel's shared icon width back to 0.
 */
import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
   /**
    * Holds one Integer per regClass call, in call order. Duplicates are kept as they come.
    */
   private static Vector staticvector;

   public Static() {
      // Every instance is given the same static vector.
      super(staticvector);
   }

   /**
    * A call from another class's static initializer first triggers Static's own initialization, so
    * the vector is created before addElement runs.
    */
   public static void regClass(int classIndex) {
      staticvector.addElement(new Integer(classIndex));
   }

   /**
    * The index must equal the one the class passes to regClass; indices 0 through 49 are mapped,
    * and any other index does nothing. For the two classes whose code is here, cinitclone is
    * empty, so cinitclones(1) and cinitclones(2) have no effect.
    */
   public final void cinitclones(int classIndex) {
      switch(classIndex) {
      case 0:
         Dialog.cinitclone();
         return;
      case 1:
         AnimatedImagePanel.cinitclone();
         return;
      case 2:
         SplashScreen.cinitclone();
         return;
      case 3:
         MenuController.cinitclone();
         return;
      case 4:
         IntroScreen.cinitclone();
         return;
      case 5:
         Game.cinitclone();
         return;
      case 6:
         GridSolver.cinitclone();
         return;
      case 7:
         MainScreen.cinitclone();
         return;
      case 8:
         MessageRouter.cinitclone();
         return;
      case 9:
         ShopScreen.cinitclone();
         return;
      case 10:
         Session.cinitclone();
         return;
      case 11:
         Strings.cinitclone();
         return;
      case 12:
         Packet.cinitclone();
         return;
      case 13:
         Session2.cinitclone();
         return;
      case 14:
         ListBox.cinitclone();
         return;
      case 15:
         Widget.cinitclone();
         return;
      case 16:
         Refresher.cinitclone();
         return;
      case 17:
         Timer.cinitclone();
         return;
      case 18:
         EffectSpawner.cinitclone();
         return;
      case 19:
         Sprite.cinitclone();
         return;
      case 20:
         TextField.cinitclone();
         return;
      case 21:
         Menu.cinitclone();
         return;
      case 22:
         Unit.cinitclone();
         return;
      case 23:
         Dialog3.cinitclone();
         return;
      case 24:
         Piece.cinitclone();
         return;
      case 25:
         HudRenderer.cinitclone();
         return;
      case 26:
         GradientPainter.cinitclone();
         return;
      case 27:
         StageLayout.cinitclone();
         return;
      case 28:
         Farm.cinitclone();
         return;
      case 29:
         Debug.cinitclone();
         return;
      case 30:
         Layout.cinitclone();
         return;
      case 31:
         MathUtil.cinitclone();
         return;
      case 32:
         Font.cinitclone();
         return;
      case 33:
         AppControl.cinitclone();
         return;
      case 34:
         ImageLoader.cinitclone();
         return;
      case 35:
         ScreenBase.cinitclone();
         return;
      case 36:
         AreaSelectScreen.cinitclone();
         return;
      case 37:
         ServerMessageHandler.cinitclone();
         return;
      case 38:
         MenuCommand.cinitclone();
         return;
      case 39:
         Transaction.cinitclone();
         return;
      case 40:
         Loader.cinitclone();
         return;
      case 41:
         Display2.cinitclone();
         return;
      case 42:
         Resources.cinitclone();
         return;
      case 43:
         Network.cinitclone();
         return;
      case 44:
         Picker.cinitclone();
         return;
      case 45:
         FarmScreen.cinitclone();
         return;
      case 46:
         ProgressIcon.cinitclone();
         return;
      case 47:
         Resources2.cinitclone();
         return;
      case 48:
         BaseScreen.cinitclone();
         return;
      // This last case has no return and falls into the empty default, which has the same effect.
      case 49:
         BetGameScreen.cinitclone();
      default:
      }
   }

   /**
    * Uses exactly the same index-to-class mapping as cinitclones. A new class needs the same index
    * in both switches and in its own regClass call, or its hooks will be missed. E.g. clears(1)
    * zeroes AnimatedImagePanel's icon width, while clears(2) reaches SplashScreen's empty clears.
    */
   public final void clears(int classIndex) {
      switch(classIndex) {
      case 0:
         Dialog.clears();
         return;
      case 1:
         AnimatedImagePanel.clears();
         return;
      case 2:
         SplashScreen.clears();
         return;
      case 3:
         MenuController.clears();
         return;
      case 4:
         IntroScreen.clears();
         return;
      case 5:
         Game.clears();
         return;
      case 6:
         GridSolver.clears();
         return;
      case 7:
         MainScreen.clears();
         return;
      case 8:
         MessageRouter.clears();
         return;
      case 9:
         ShopScreen.clears();
         return;
      case 10:
         Session.clears();
         return;
      case 11:
         Strings.clears();
         return;
      case 12:
         Packet.clears();
         return;
      case 13:
         Session2.clears();
         return;
      case 14:
         ListBox.clears();
         return;
      case 15:
         Widget.clears();
         return;
      case 16:
         Refresher.clears();
         return;
      case 17:
         Timer.clears();
         return;
      case 18:
         EffectSpawner.clears();
         return;
      case 19:
         Sprite.clears();
         return;
      case 20:
         TextField.clears();
         return;
      case 21:
         Menu.clears();
         return;
      case 22:
         Unit.clears();
         return;
      case 23:
         Dialog3.clears();
         return;
      case 24:
         Piece.clears();
         return;
      case 25:
         HudRenderer.clears();
         return;
      case 26:
         GradientPainter.clears();
         return;
      case 27:
         StageLayout.clears();
         return;
      case 28:
         Farm.clears();
         return;
      case 29:
         Debug.clears();
         return;
      case 30:
         Layout.clears();
         return;
      case 31:
         MathUtil.clears();
         return;
      case 32:
         Font.clears();
         return;
      case 33:
         AppControl.clears();
         return;
      case 34:
         ImageLoader.clears();
         return;
      case 35:
         ScreenBase.clears();
         return;
      case 36:
         AreaSelectScreen.clears();
         return;
      case 37:
         ServerMessageHandler.clears();
         return;
      case 38:
         MenuCommand.clears();
         return;
      case 39:
         Transaction.clears();
         return;
      case 40:
         Loader.clears();
         return;
      case 41:
         Display2.clears();
         return;
      case 42:
         Resources.clears();
         return;
      case 43:
         Network.clears();
         return;
      case 44:
         Picker.clears();
         return;
      case 45:
         FarmScreen.clears();
         return;
      case 46:
         ProgressIcon.clears();
         return;
      case 47:
         Resources2.clears();
         return;
      case 48:
         BaseScreen.clears();
         return;
      case 49:
         BetGameScreen.clears();
      default:
      }
   }

   static {
      // This is the only assignment to the registry. It sits last in the class but still runs
      // during class initialization, before any static method body can use the vector.
      staticvector = new Vector();
   }
}
