/*
 * Fills the shared FarmWorld.sprites vector with the fixed scenery and interactive cells of one of
 * four scenes, chosen by FarmWorld.sceneType values 30 to 33. Each scene loads its images after
 * preloading /bg.dat, appends decorative MapCells built from hard-coded numbers, and ends with a
 * flagged action cell that carries a MenuCommand. Scene 30 also adds an exit cell, and scene 33
 * adds menu buttons, three of which are stored in Fight.buttons. The static built flag limits the
 * work to one run until cinitclone or clears resets it, and cinitclone also fills two byte tables
 * that nothing here reads.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class StageBuilder {
    /**
     * Keeps buildStage from appending a scene's cells a second time; nothing here removes cells
     * from FarmWorld.sprites.
     */
    public static boolean built;
    public static byte[][] stageTable;
    public static byte[][] laneTable;

    static {
        Static.regClass(27);
        cinitclone();
    }

    /**
     * The four scene checks are independent ifs. For a type outside 30 to 33 nothing is added, yet
     * built still becomes true, so a later call for a listed scene adds nothing until built is
     * reset.
     */
    public static void buildStage() {
        Vector sprites;
        if (FarmWorld.sceneType == 30 && !built) {
            Loader.preload("/bg.dat");
            Image image48 = Loader.loadImage(48);
            Image image49 = Loader.loadImage(49);
            Image image50 = Loader.loadImage(50);
            Image image51 = Loader.loadImage(51);
            Image image0 = Loader.loadImage(0);
            (sprites = FarmWorld.sprites).addElement(new MapCell((byte) 3, 16, 240, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 44, 241, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 181, 231, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 175, 236, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 506, 234, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 100, 89, -20, -16, 45, 22, image49));
            sprites.addElement(new MapCell((byte) 3, 125, 86, -20, -16, 45, 22, image49));
            sprites.addElement(new MapCell((byte) 3, 505, 83, -20, -16, 45, 22, image49));
            sprites.addElement(new MapCell((byte) 3, 570, 82, -20, -16, 45, 22, image49));
            // The small-button image comes from the shared Assets.buttonSheet rather than from
            // Loader.
            sprites.addElement(new MapCell((byte) 3, 48, 85, -21, -14, 43, 21, Assets.buttonSheet.smallButton));
            sprites.addElement(new MapCell((byte) 3, 537, 76, -21, -14, 43, 21, Assets.buttonSheet.smallButton));
            sprites.addElement(new MapCell((byte) 3, 33, 73, -23, -15, 44, 22, image50));
            sprites.addElement(new MapCell((byte) 3, 97, 72, -23, -15, 44, 22, image50));
            sprites.addElement(new MapCell((byte) 3, 241, 74, -23, -15, 44, 22, image50));
            sprites.addElement(new MapCell((byte) 3, 602, 80, -23, -15, 44, 22, image50));
            sprites.addElement(new MapCell((byte) 3, 360, 48, -45, -31, 91, 45, image51));
            MapCell actionCell;
            (actionCell = new MapCell((byte) 3, 116, 212, -33, -21, 67, 33, image0)).flagged = 1;
            actionCell.handler = new MenuCommand(Strings.getString(507), new SoftKeyAction2());
            sprites.addElement(actionCell);
            MapCell exitCell;
            (exitCell = new MapCell((byte) 3, 582, 237, -50, -41, 100, 50, Loader.loadImage("/bg.dat", 53))).flagged = 1;
            exitCell.handler = new MenuCommand(Strings.getString(522), new ExitAction2());
            sprites.addElement(exitCell);
        }

        // Scene 31 follows the same pattern as scene 30 but has no image-51 cell and no exit cell,
        // and it uses image 52 and SoftKeyAction3.
        if (FarmWorld.sceneType == 31 && !built) {
            Loader.preload("/bg.dat");
            Image image48 = Loader.loadImage(48);
            Image image50 = Loader.loadImage(50);
            Image image52 = Loader.loadImage(52);
            Image image0 = Loader.loadImage(0);
            (sprites = FarmWorld.sprites).addElement(new MapCell((byte) 3, 34, 242, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 181, 238, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 261, 230, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 473, 240, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 256, 74, -21, -14, 43, 21, Assets.buttonSheet.smallButton));
            sprites.addElement(new MapCell((byte) 3, 407, 71, -21, -14, 43, 21, Assets.buttonSheet.smallButton));
            sprites.addElement(new MapCell((byte) 3, 610, 83, -21, -14, 43, 21, Assets.buttonSheet.smallButton));
            sprites.addElement(new MapCell((byte) 3, 349, 82, -23, -15, 44, 22, image50));
            sprites.addElement(new MapCell((byte) 3, 572, 81, -23, -15, 44, 22, image50));
            sprites.addElement(new MapCell((byte) 3, 107, 78, -65, -49, 130, 65, image52));
            MapCell actionCell;
            (actionCell = new MapCell((byte) 3, 116, 212, -33, -21, 67, 33, image0)).flagged = 1;
            actionCell.handler = new MenuCommand(Strings.getString(507), new SoftKeyAction3());
            sprites.addElement(actionCell);
        }

        // Scene 32 passes 180, 140 for its action cell where scenes 30, 31 and 33 pass 116, 212,
        // and its image-49 cells pass zeros where scene 30 passes -20, -16, 45, 22.
        if (FarmWorld.sceneType == 32 && !built) {
            Loader.preload("/bg.dat");
            Image image48 = Loader.loadImage(48);
            Image image49 = Loader.loadImage(49);
            Image image50 = Loader.loadImage(50);
            Image image0 = Loader.loadImage(0);
            (sprites = FarmWorld.sprites).addElement(new MapCell((byte) 3, 46, 120, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 422, 121, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 441, 125, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 568, 121, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 817, 121, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 838, 115, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 40, 307, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 101, 296, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 268, 314, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 507, 302, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 816, 305, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 833, 291, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 885, 313, 0, 0, 0, 0, image48));
            sprites.addElement(new MapCell((byte) 3, 241, 87, 0, 0, 0, 0, image49));
            sprites.addElement(new MapCell((byte) 3, 269, 87, 0, 0, 0, 0, image49));
            sprites.addElement(new MapCell((byte) 3, 936, 88, 0, 0, 0, 0, image49));
            sprites.addElement(new MapCell((byte) 3, 78, 83, -21, -14, 43, 21, Assets.buttonSheet.smallButton));
            sprites.addElement(new MapCell((byte) 3, 368, 81, -21, -14, 43, 21, Assets.buttonSheet.smallButton));
            sprites.addElement(new MapCell((byte) 3, 648, 87, -21, -14, 43, 21, Assets.buttonSheet.smallButton));
            sprites.addElement(new MapCell((byte) 3, 145, 78, -23, -15, 44, 22, image50));
            sprites.addElement(new MapCell((byte) 3, 577, 73, -23, -15, 44, 22, image50));
            sprites.addElement(new MapCell((byte) 3, 862, 82, -23, -15, 44, 22, image50));
            MapCell actionCell;
            (actionCell = new MapCell((byte) 3, 180, 140, -33, -21, 67, 33, image0)).flagged = 1;
            actionCell.handler = new MenuCommand(Strings.getString(507), new SoftKeyAction4());
            sprites.addElement(actionCell);
        }

        // Scene 33 adds four MenuButtons that share image 44. For the first three, the third
        // argument (0 to 2) matches the Fight.buttons slot each is stored in; the fourth uses 3
        // and a literal label instead of a Strings lookup.
        if (FarmWorld.sceneType == 33 && !built) {
            Loader.preload("/bg.dat");
            Image image54 = Loader.loadImage(54);
            Image image49 = Loader.loadImage(49);
            Image image0 = Loader.loadImage(0);
            (sprites = FarmWorld.sprites).addElement(new MapCell((byte) 3, 21, 79, -20, -16, 45, 22, image49));
            sprites.addElement(new MapCell((byte) 3, 376, 77, -20, -16, 45, 22, image49));
            sprites.addElement(new MapCell((byte) 3, 503, 78, -20, -16, 45, 22, image49));
            sprites.addElement(new MapCell((byte) 3, 78, 76, -22, -21, 56, 28, image54));
            sprites.addElement(new MapCell((byte) 3, 173, 71, -22, -21, 56, 28, image54));
            sprites.addElement(new MapCell((byte) 3, 320, 77, -22, -21, 56, 28, image54));
            sprites.addElement(new MapCell((byte) 3, 452, 77, -22, -21, 56, 28, image54));
            sprites.addElement(new MapCell((byte) 3, 561, 70, -22, -21, 56, 28, image54));
            MapCell actionCell;
            (actionCell = new MapCell((byte) 3, 116, 212, -33, -21, 67, 33, image0)).flagged = 1;
            actionCell.handler = new MenuCommand(Strings.getString(507), new SoftKeyAction5());
            sprites.addElement(actionCell);
            Image image44 = Loader.loadImage(44);
            MenuButton button0 = new MenuButton(80, 137, 0, Strings.getString(536), image44);
            MenuButton button1 = new MenuButton(416, 125, 1, Strings.getString(536), image44);
            MenuButton button2 = new MenuButton(557, 124, 2, Strings.getString(536), image44);
            MenuButton shopButton = new MenuButton(221, 117, 3, "Ti\u1ec7m t\u1ea1p h\u00f3a", image44);
            // Fight.buttons must already exist with at least three slots, or these stores throw.
            Fight.buttons[0] = button0;
            Fight.buttons[1] = button1;
            Fight.buttons[2] = button2;
            // Only the fourth button receives a handler here: a MenuCommand with string 533 and a
            // ServerCloseAction.
            shopButton.handler = new MenuCommand(Strings.getString(533), new ServerCloseAction());
            sprites.addElement(button0);
            sprites.addElement(button1);
            sprites.addElement(button2);
            sprites.addElement(shopButton);
        }

        built = true;
    }

    /**
     * Resets built so the next buildStage call can add a scene again, and allocates fresh tables,
     * discarding any changes made to the previous arrays.
     */
    public static void cinitclone() {
        built = false;
        // Five rows of eleven entries; rows 1 and 3 vary by column, while every other row repeats
        // a single value.
        stageTable = new byte[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {6, 7, 8, 9, 8, 8, 6, 8, 8, 9, 7}, {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}};
        // Five rows of sixteen entries, each row a single repeated value.
        laneTable = new byte[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11}, {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}};
    }

    /**
     * Nulls both tables, so no reader may index them until cinitclone runs again.
     */
    public static void clears() {
        built = false;
        stageTable = null;
        laneTable = null;
    }
}
