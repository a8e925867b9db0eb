/*
 * Maps integer ids to the static `cinitclone` and `clears` hooks of many classes. Each class's
 * static initializer calls `regClass` with its id, so the shared list fills in the order classes
 * are initialised. The constructor passes that list to the `lib.Stack` superclass. `cinitclones`
 * and `clears` switch on an id and call the matching class's hook.
 */
package app.ui;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {

    /**
     * Holds the registered ids as `Integer` objects in registration order; a repeated id is stored
     * again, not merged.
     */
    private static Vector staticvector = new Vector();

    /**
     * `Vector` holds only objects, so each id is wrapped in an `Integer` before it is appended.
     */
    public static void regClass(int i) {
        staticvector.addElement(new Integer(i));
    }

    /**
     * Passes the shared static list itself, holding the ids of every class whose static
     * initializer has run so far.
     */
    public Static() {
        super(staticvector);
    }

    /**
     * Ids here must equal those the classes pass to `regClass`, for example 1 for `InfoPanel` and
     * 2 for `SplashScreen`. A new class needs the same id added to this switch and to `clears`.
     * Ids outside 0 to 49 match no case and do nothing.
     */
    public final void cinitclones(int i) {
        switch (i) {
            case 0:
                MessageScreen.cinitclone();
                break;

            // Id 1 matches `InfoPanel`'s registration.
            case 1:
                InfoPanel.cinitclone();
                break;

            // Id 2 matches `SplashScreen`'s registration, and its `cinitclone` has an empty body.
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
                GameConfig.cinitclone();
                break;

            case 6:
                PuzzleSolver.cinitclone();
                break;

            case 7:
                MainScreen.cinitclone();
                break;

            case 8:
                NetworkDispatcher.cinitclone();
                break;

            case 9:
                ShopScreen.cinitclone();
                break;

            case 10:
                OnlineMode.cinitclone();
                break;

            case 11:
                Strings.cinitclone();
                break;

            case 12:
                Packet.cinitclone();
                break;

            case 13:
                PendingRequest.cinitclone();
                break;

            case 14:
                MenuPanel.cinitclone();
                break;

            case 15:
                ListItem.cinitclone();
                break;

            // Each remaining case follows the same pattern: one id, one class hook, then break, so
            // no call falls through into the next.
            case 16:
                Navigator.cinitclone();
                break;

            case 17:
                Owner.cinitclone();
                break;

            case 18:
                Store.cinitclone();
                break;

            case 19:
                Timeline.cinitclone();
                break;

            case 20:
                TextField.cinitclone();
                break;

            case 21:
                Board.cinitclone();
                break;

            case 22:
                Creature.cinitclone();
                break;

            case 23:
                ItemListScreen.cinitclone();
                break;

            case 24:
                PieceSprite.cinitclone();
                break;

            case 25:
                HudRenderer.cinitclone();
                break;

            case 26:
                ImageCache.cinitclone();
                break;

            case 27:
                StageItems.cinitclone();
                break;

            case 28:
                Background.cinitclone();
                break;

            case 29:
                CommandDialogs.cinitclone();
                break;

            case 30:
                Config.cinitclone();
                break;

            case 31:
                MathUtil.cinitclone();
                break;

            case 32:
                Font.cinitclone();
                break;

            case 33:
                Shell.cinitclone();
                break;

            case 34:
                Resources.cinitclone();
                break;

            case 35:
                BuddyScreen.cinitclone();
                break;

            case 36:
                AreaSelectScreen.cinitclone();
                break;

            case 37:
                NetworkHandler.cinitclone();
                break;

            case 38:
                Command2.cinitclone();
                break;

            case 39:
                Effect.cinitclone();
                break;

            case 40:
                Network.cinitclone();
                break;

            case 41:
                Display2.cinitclone();
                break;

            case 42:
                Resources2.cinitclone();
                break;

            case 43:
                Connection.cinitclone();
                break;

            case 44:
                FloatingLabel.cinitclone();
                break;

            case 45:
                FarmScreen.cinitclone();
                break;

            case 46:
                ProgressSkin.cinitclone();
                break;

            case 47:
                ResourceLoader.cinitclone();
                break;

            case 48:
                Screen.cinitclone();
                break;

            // Id 49 is the last case, so 50 or above, or any negative id, is ignored.
            case 49:
                BetGameScreen.cinitclone();
                break;
        }
    }

    /**
     * Uses the same id-to-class mapping as `cinitclones` and calls each class's static `clears`.
     * For id 1 this zeroes `InfoPanel`'s shared icon width; for id 2 it does nothing.
     */
    public final void clears(int i) {
        switch (i) {
            case 0:
                MessageScreen.clears();
                break;

            // Resets the icon column width that every `InfoPanel` shares.
            case 1:
                InfoPanel.clears();
                break;

            // `SplashScreen.clears` has an empty body, so this case changes no state.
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
                GameConfig.clears();
                break;

            case 6:
                PuzzleSolver.clears();
                break;

            case 7:
                MainScreen.clears();
                break;

            case 8:
                NetworkDispatcher.clears();
                break;

            case 9:
                ShopScreen.clears();
                break;

            case 10:
                OnlineMode.clears();
                break;

            case 11:
                Strings.clears();
                break;

            case 12:
                Packet.clears();
                break;

            case 13:
                PendingRequest.clears();
                break;

            case 14:
                MenuPanel.clears();
                break;

            case 15:
                ListItem.clears();
                break;

            case 16:
                Navigator.clears();
                break;

            case 17:
                Owner.clears();
                break;

            case 18:
                Store.clears();
                break;

            case 19:
                Timeline.clears();
                break;

            case 20:
                TextField.clears();
                break;

            case 21:
                Board.clears();
                break;

            case 22:
                Creature.clears();
                break;

            case 23:
                ItemListScreen.clears();
                break;

            case 24:
                PieceSprite.clears();
                break;

            case 25:
                HudRenderer.clears();
                break;

            case 26:
                ImageCache.clears();
                break;

            case 27:
                StageItems.clears();
                break;

            case 28:
                Background.clears();
                break;

            case 29:
                CommandDialogs.clears();
                break;

            case 30:
                Config.clears();
                break;

            case 31:
                MathUtil.clears();
                break;

            case 32:
                Font.clears();
                break;

            case 33:
                Shell.clears();
                break;

            case 34:
                Resources.clears();
                break;

            case 35:
                BuddyScreen.clears();
                break;

            case 36:
                AreaSelectScreen.clears();
                break;

            case 37:
                NetworkHandler.clears();
                break;

            case 38:
                Command2.clears();
                break;

            case 39:
                Effect.clears();
                break;

            case 40:
                Network.clears();
                break;

            case 41:
                Display2.clears();
                break;

            case 42:
                Resources2.clears();
                break;

            case 43:
                Connection.clears();
                break;

            case 44:
                FloatingLabel.clears();
                break;

            case 45:
                FarmScreen.clears();
                break;

            case 46:
                ProgressSkin.clears();
                break;

            case 47:
                ResourceLoader.clears();
                break;

            case 48:
                Screen.clears();
                break;

            // The highest id handled; any id with no case is ignored without error.
            case 49:
                BetGameScreen.clears();
                break;
        }
    }
}
