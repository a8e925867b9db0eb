/*
 * Keeps a shared list of class indices that classes add through regClass from their static
 * initialisers, and builds each Static on that list. The two instance methods map an index back to
 * a class: cinitclones calls its cinitclone hook and clears calls its clears hook, for indices 0
 * to 49. An index only works if it matches the number the class itself registers, as CoverPanel
 * does with 1 and SplashScreen with 2. Renumbering a class means changing its static block and
 * both switches together.
 */
package app.ui3;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
    /**
     * One vector for the whole class, created when Static is loaded; it gains one Integer per
     * regClass call, in the order the calling classes are initialised.
     */
    private static Vector staticvector = new Vector();

    public Static() {
        // Passes the shared vector itself, so every Static instance is built on the same
        // registration list.
        super(staticvector);
    }

    public static void regClass(int classIndex) {
        // The index is boxed by hand as an Integer because Vector holds only objects; duplicates
        // are not checked, so a class that registers twice appears twice.
        staticvector.addElement(new Integer(classIndex));
    }

    // Runs the static initialiser of the class registered under the given index.
    public final void cinitclones(int classIndex) {
        // Indices outside 0 to 49 reach the default branch and do nothing, so a wrong index fails
        // silently instead of throwing.
        switch (classIndex) {
        case 0:
            InboxScreen.cinitclone();
            break;
        case 1:
            // CoverPanel's and SplashScreen's cinitclone hooks are empty, so cases 1 and 2 have no
            // effect here.
            CoverPanel.cinitclone();
            break;
        case 2:
            SplashScreen.cinitclone();
            break;
        case 3:
            MenuController.cinitclone();
            break;
        case 4:
            LoginScreen.cinitclone();
            break;
        case 5:
            AppConfig.cinitclone();
            break;
        case 6:
            PuzzleSolver.cinitclone();
            break;
        case 7:
            MainScreen.cinitclone();
            break;
        case 8:
            MessageDispatcher.cinitclone();
            break;
        case 9:
            ShopScreen.cinitclone();
            break;
        case 10:
            BattleScreen.cinitclone();
            break;
        case 11:
            Labels.cinitclone();
            break;
        case 12:
            Message.cinitclone();
            break;
        case 13:
            Session.cinitclone();
            break;
        case 14:
            FarmMenu.cinitclone();
            break;
        case 15:
            Item.cinitclone();
            break;
        case 16:
            Dispatcher.cinitclone();
            break;
        case 17:
            AppInfo.cinitclone();
            break;
        case 18:
            Effects.cinitclone();
            break;
        case 19:
            RegisteredState.cinitclone();
            break;
        case 20:
            InputField.cinitclone();
            break;
        case 21:
            FarmState.cinitclone();
            break;
        case 22:
            Avatar.cinitclone();
            break;
        case 23:
            ItemListScreen.cinitclone();
            break;
        case 24:
            AnimatedSprite.cinitclone();
            break;
        case 25:
            HudRenderer.cinitclone();
            break;
        case 26:
            PaintUtil.cinitclone();
            break;
        case 27:
            StageBuilder.cinitclone();
            break;
        case 28:
            WorldScene.cinitclone();
            break;
        case 29:
            DialogManager.cinitclone();
            break;
        case 30:
            UiPainter.cinitclone();
            break;
        case 31:
            MathUtil.cinitclone();
            break;
        case 32:
            Font.cinitclone();
            break;
        case 33:
            Navigator.cinitclone();
            break;
        case 34:
            Assets.cinitclone();
            break;
        case 35:
            BuddyScreen.cinitclone();
            break;
        case 36:
            AreaSelectScreen.cinitclone();
            break;
        case 37:
            PacketHandler.cinitclone();
            break;
        case 38:
            Command2.cinitclone();
            break;
        case 39:
            StatTask.cinitclone();
            break;
        case 40:
            Network.cinitclone();
            break;
        case 41:
            GameCanvas.cinitclone();
            break;
        case 42:
            Assets2.cinitclone();
            break;
        case 43:
            Network2.cinitclone();
            break;
        case 44:
            FloatingText.cinitclone();
            break;
        case 45:
            FarmScreen.cinitclone();
            break;
        case 46:
            TradeItem.cinitclone();
            break;
        case 47:
            ImageLoader.cinitclone();
            break;
        case 48:
            Screen.cinitclone();
            break;
        case 49:
            SlotScreen.cinitclone();
            break;
        default:
            break;
        }
    }

    // Resets the static state of the class registered under the given index.
    public final void clears(int classIndex) {
        // Uses the same index-to-class mapping as cinitclones; the two switches must name the same
        // class under each number, or resetting and re-initialising would reach different classes.
        switch (classIndex) {
        case 0:
            InboxScreen.clears();
            break;
        case 1:
            // CoverPanel.clears sets the shared icon column width to 0, so icon-less rows draw
            // with no column until a new panel or a wider icon raises it.
            CoverPanel.clears();
            break;
        case 2:
            // SplashScreen.clears is empty, so this case leaves its state as it is.
            SplashScreen.clears();
            break;
        case 3:
            MenuController.clears();
            break;
        case 4:
            LoginScreen.clears();
            break;
        case 5:
            AppConfig.clears();
            break;
        case 6:
            PuzzleSolver.clears();
            break;
        case 7:
            MainScreen.clears();
            break;
        case 8:
            MessageDispatcher.clears();
            break;
        case 9:
            ShopScreen.clears();
            break;
        case 10:
            BattleScreen.clears();
            break;
        case 11:
            Labels.clears();
            break;
        case 12:
            Message.clears();
            break;
        case 13:
            Session.clears();
            break;
        case 14:
            FarmMenu.clears();
            break;
        case 15:
            Item.clears();
            break;
        case 16:
            Dispatcher.clears();
            break;
        case 17:
            AppInfo.clears();
            break;
        case 18:
            Effects.clears();
            break;
        case 19:
            RegisteredState.clears();
            break;
        case 20:
            InputField.clears();
            break;
        case 21:
            FarmState.clears();
            break;
        case 22:
            Avatar.clears();
            break;
        case 23:
            ItemListScreen.clears();
            break;
        case 24:
            AnimatedSprite.clears();
            break;
        case 25:
            HudRenderer.clears();
            break;
        case 26:
            PaintUtil.clears();
            break;
        case 27:
            StageBuilder.clears();
            break;
        case 28:
            WorldScene.clears();
            break;
        case 29:
            DialogManager.clears();
            break;
        case 30:
            UiPainter.clears();
            break;
        case 31:
            MathUtil.clears();
            break;
        case 32:
            Font.clears();
            break;
        case 33:
            Navigator.clears();
            break;
        case 34:
            Assets.clears();
            break;
        case 35:
            BuddyScreen.clears();
            break;
        case 36:
            AreaSelectScreen.clears();
            break;
        case 37:
            PacketHandler.clears();
            break;
        case 38:
            Command2.clears();
            break;
        case 39:
            StatTask.clears();
            break;
        case 40:
            Network.clears();
            break;
        case 41:
            GameCanvas.clears();
            break;
        case 42:
            Assets2.clears();
            break;
        case 43:
            Network2.clears();
            break;
        case 44:
            FloatingText.clears();
            break;
        case 45:
            FarmScreen.clears();
            break;
        case 46:
            TradeItem.clears();
            break;
        case 47:
            ImageLoader.clears();
            break;
        case 48:
            Screen.clears();
            break;
        case 49:
            SlotScreen.clears();
            break;
        default:
            // As in cinitclones, unknown indices are ignored.
            break;
        }
    }
}
