/*
 * Fills WorldScene.objects with the fixed scenery sprites and interactive objects for maps 30 to
 * 33, and holds two small byte grids. buildStage looks at WorldScene.mapId and runs at most one
 * matching branch. Each branch loads /bg.dat, takes images from ImageLoader and appends sprites at
 * hard-coded coordinates. The loaded flag stops a second build until cinitclone or clears resets
 * it. The static initializer registers the class and runs cinitclone, so the flag starts false and
 * the grids are filled at class load.
 */
package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class StageBuilder {
    /**
     * Five rows of 11 entries each, set up by cinitclone and nulled by clears.
     */
    public static byte tileMap[][];
    /**
     * Five rows of 16 entries each, with the same lifetime as tileMap.
     */
    public static byte wideTileMap[][];
    /**
     * Guards buildStage. Without it, each call would append another full set of sprites to
     * WorldScene.objects, since nothing here removes them.
     */
    public static boolean loaded;
    public StageBuilder() {
        super();
    }

    /**
     * Appends to whatever WorldScene.objects already holds. The calling code must clear that list
     * itself if a fresh scene is wanted.
     */
    public static void buildStage() {
        if (WorldScene.mapId == 30 && !loaded) {
            // Each branch loads /bg.dat before its getImage calls; keep that order when adding
            // images to a branch.
            ImageLoader.load("/bg.dat");
            Image image = ImageLoader.getImage(48);
            Image cloudImage = ImageLoader.getImage(49);
            Image houseImage = ImageLoader.getImage(50);
            Image chimneyImage = ImageLoader.getImage(51);
            Image signImage = ImageLoader.getImage(0);
            Vector vector = WorldScene.objects;
            // Sprites made from getImage(48) all pass four zeros. Every other image here uses its
            // own fixed set of four values, repeated for each copy.
            vector.addElement(new Sprite((byte) 3, 16, 240, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 44, 241, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 181, 231, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 175, 236, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 506, 234, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 100, 89, -20, -16, 45, 22, cloudImage));
            vector.addElement(new Sprite((byte) 3, 125, 86, -20, -16, 45, 22, cloudImage));
            vector.addElement(new Sprite((byte) 3, 505, 83, -20, -16, 45, 22, cloudImage));
            vector.addElement(new Sprite((byte) 3, 570, 82, -20, -16, 45, 22, cloudImage));
            vector.addElement(new Sprite((byte) 3, 48, 85, -21, -14, 43, 21, Assets.instance.decorImage));
            vector.addElement(new Sprite((byte) 3, 537, 76, -21, -14, 43, 21, Assets.instance.decorImage));
            vector.addElement(new Sprite((byte) 3, 33, 73, -23, -15, 44, 22, houseImage));
            vector.addElement(new Sprite((byte) 3, 97, 72, -23, -15, 44, 22, houseImage));
            vector.addElement(new Sprite((byte) 3, 241, 74, -23, -15, 44, 22, houseImage));
            vector.addElement(new Sprite((byte) 3, 602, 80, -23, -15, 44, 22, houseImage));
            vector.addElement(new Sprite((byte) 3, 360, 48, -45, -31, 91, 45, chimneyImage));
            Sprite signSprite = new Sprite((byte) 3, 116, 212, -33, -21, 67, 33, signImage);
            // An actionType of 1 plus a Command2 makes this sprite interactive. Every map uses the
            // label StringTable.get(507) for it but attaches a different action: CancelAction
            // here, then SkipAction, BackAction and ReturnToMenuAction.
            signSprite.actionType = 1;
            signSprite.command = new Command2(StringTable.get(507), new CancelAction());
            vector.addElement(signSprite);
            // This sprite takes its image through ImageLoader.loadImage with the file name and
            // index 53, not from getImage. Its command opens the shop under label 522.
            Sprite tentSprite = new Sprite((byte) 3, 582, 237, -50, -41, 100, 50, ImageLoader.loadImage("/bg.dat", 53));
            tentSprite.actionType = 1;
            tentSprite.command = new Command2(StringTable.get(522), new OpenShop());
            vector.addElement(tentSprite);
        }
        // Map 31 uses index 52 and has no second interactive sprite.
        if (WorldScene.mapId == 31 && !loaded) {
            ImageLoader.load("/bg.dat");
            Image tree1 = ImageLoader.getImage(48);
            Image cloud = ImageLoader.getImage(50);
            Image rock = ImageLoader.getImage(52);
            Image signBoard = ImageLoader.getImage(0);
            Vector actors = WorldScene.objects;
            actors.addElement(new Sprite((byte)3, 34, 242, 0, 0, 0, 0, tree1));
            actors.addElement(new Sprite((byte)3, 181, 238, 0, 0, 0, 0, tree1));
            actors.addElement(new Sprite((byte)3, 261, 230, 0, 0, 0, 0, tree1));
            actors.addElement(new Sprite((byte)3, 473, 240, 0, 0, 0, 0, tree1));
            actors.addElement(new Sprite((byte)3, 256, 74, -21, -14, 43, 21, Assets.instance.decorImage));
            actors.addElement(new Sprite((byte)3, 407, 71, -21, -14, 43, 21, Assets.instance.decorImage));
            actors.addElement(new Sprite((byte)3, 610, 83, -21, -14, 43, 21, Assets.instance.decorImage));
            actors.addElement(new Sprite((byte)3, 349, 82, -23, -15, 44, 22, cloud));
            actors.addElement(new Sprite((byte)3, 572, 81, -23, -15, 44, 22, cloud));
            actors.addElement(new Sprite((byte)3, 107, 78, -65, -49, 130, 65, rock));
            Sprite signSprite = new Sprite((byte)3, 116, 212, -33, -21, 67, 33, signBoard);
            signSprite.actionType = 1;
            signSprite.command = new Command2(StringTable.get(507), new SkipAction());
            actors.addElement(signSprite);
        }
        // Map 32 places sprites at two heights, around 120 and around 300, and puts its signSprite
        // at 180,140 instead of 116,212.
        if (WorldScene.mapId == 32 && !loaded) {
            ImageLoader.load("/bg.dat");
            Image image = ImageLoader.getImage(48);
            Image cloudImage = ImageLoader.getImage(49);
            Image houseImage = ImageLoader.getImage(50);
            Image signImage = ImageLoader.getImage(0);
            Vector vector = WorldScene.objects;
            vector.addElement(new Sprite((byte) 3, 46, 120, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 422, 121, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 441, 125, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 568, 121, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 817, 121, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 838, 115, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 40, 307, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 101, 296, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 268, 314, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 507, 302, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 816, 305, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 833, 291, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 885, 313, 0, 0, 0, 0, image));
            vector.addElement(new Sprite((byte) 3, 241, 87, 0, 0, 0, 0, cloudImage));
            vector.addElement(new Sprite((byte) 3, 269, 87, 0, 0, 0, 0, cloudImage));
            vector.addElement(new Sprite((byte) 3, 936, 88, 0, 0, 0, 0, cloudImage));
            vector.addElement(new Sprite((byte) 3, 78, 83, -21, -14, 43, 21, Assets.instance.decorImage));
            vector.addElement(new Sprite((byte) 3, 368, 81, -21, -14, 43, 21, Assets.instance.decorImage));
            vector.addElement(new Sprite((byte) 3, 648, 87, -21, -14, 43, 21, Assets.instance.decorImage));
            vector.addElement(new Sprite((byte) 3, 145, 78, -23, -15, 44, 22, houseImage));
            vector.addElement(new Sprite((byte) 3, 577, 73, -23, -15, 44, 22, houseImage));
            vector.addElement(new Sprite((byte) 3, 862, 82, -23, -15, 44, 22, houseImage));
            Sprite signSprite = new Sprite((byte) 3, 180, 140, -33, -21, 67, 33, signImage);
            signSprite.actionType = 1;
            signSprite.command = new Command2(StringTable.get(507), new BackAction());
            vector.addElement(signSprite);
        }
        // Map 33 adds four ConfirmDialog objects next to its sprites.
        if (WorldScene.mapId == 33 && !loaded) {
            ImageLoader.load("/bg.dat");
            Image wideImage = ImageLoader.getImage(54);
            Image cloudImage = ImageLoader.getImage(49);
            Image backgroundImage = ImageLoader.getImage(0);
            Vector collection = WorldScene.objects;
            collection.addElement(new Sprite((byte) 3, 21, 79, -20, -16, 45, 22, cloudImage));
            collection.addElement(new Sprite((byte) 3, 376, 77, -20, -16, 45, 22, cloudImage));
            collection.addElement(new Sprite((byte) 3, 503, 78, -20, -16, 45, 22, cloudImage));
            collection.addElement(new Sprite((byte) 3, 78, 76, -22, -21, 56, 28, wideImage));
            collection.addElement(new Sprite((byte) 3, 173, 71, -22, -21, 56, 28, wideImage));
            collection.addElement(new Sprite((byte) 3, 320, 77, -22, -21, 56, 28, wideImage));
            collection.addElement(new Sprite((byte) 3, 452, 77, -22, -21, 56, 28, wideImage));
            collection.addElement(new Sprite((byte) 3, 561, 70, -22, -21, 56, 28, wideImage));
            Sprite signSprite = new Sprite((byte) 3, 116, 212, -33, -21, 67, 33, backgroundImage);
            signSprite.actionType = 1;
            signSprite.command = new Command2(StringTable.get(507), new ReturnToMenuAction());
            collection.addElement(signSprite);
            Image image;
            // All four dialogs share the image from index 44, and their third argument runs 0 to
            // 3.
            ConfirmDialog dialogbox = new ConfirmDialog(80, 137, 0, StringTable.get(536), image = ImageLoader.getImage(44));
            ConfirmDialog dialogbox2 = new ConfirmDialog(416, 125, 1, StringTable.get(536), image);
            ConfirmDialog dialogbox3 = new ConfirmDialog(557, 124, 2, StringTable.get(536), image);
            ConfirmDialog dialogbox4 = new ConfirmDialog(221, 117, 3, "Ti\u1EC7m t\u1EA1p h\u00F3a", image);
            // Only the first three dialogs go into BattleScreen.dialogs slots 0 to 2. The fourth
            // is reachable only through WorldScene.objects.
            BattleScreen.dialogs[0] = dialogbox;
            BattleScreen.dialogs[1] = dialogbox2;
            BattleScreen.dialogs[2] = dialogbox3;
            // Only the fourth dialog gets a command here: a LogoutAction labelled
            // StringTable.get(533).
            dialogbox4.command = new Command2(StringTable.get(533), new LogoutAction());
            collection.addElement(dialogbox);
            collection.addElement(dialogbox2);
            collection.addElement(dialogbox3);
            collection.addElement(dialogbox4);
        }
        // Set even when mapId matches no branch. After that, a later call for a supported map does
        // nothing until the flag is reset.
        loaded = true;
    }

    /**
     * Resets the build guard and rebuilds both grids. Unlike clears, it leaves the class ready for
     * a new build with the grids present.
     */
    public static void cinitclone() {
        loaded = false;
        tileMap = new byte[][] {
            new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0
            }, new byte[] {
                1, 2, 3, 4, 1, 2, 3, 4, 1, 2,
                3
            }, new byte[] {
                5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                5
            }, new byte[] {
                6, 7, 8, 9, 8, 8, 6, 8, 8, 9,
                7
            }, new byte[] {
                10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                10
            }
        };
        wideTileMap = new byte[][] {
            new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0
            }, new byte[] {
                11, 11, 11, 11, 11, 11, 11, 11, 11, 11,
                11, 11, 11, 11, 11, 11
            }, new byte[] {
                10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                10, 10, 10, 10, 10, 10
            }, new byte[] {
                10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                10, 10, 10, 10, 10, 10
            }, new byte[] {
                10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                10, 10, 10, 10, 10, 10
            }
        };
    }

    /**
     * Resets the build guard and releases both grids. Anything reading tileMap or wideTileMap
     * afterwards sees null until cinitclone runs.
     */
    public static void clears() {
        loaded = false;
        tileMap = null;
        wideTileMap = null;
    }

    static {
        // Registers the class with id 0x1b, then initializes its state.
        Static.regClass(0x1b);
        cinitclone();
    }
}
