/*
 * Fills the shared Background.actors vector with the scenery and actionable tiles for one
 * Background.mode value, 30 through 33, and holds two byte tables built at class load. Each mode
 * block loads the "/bg.dat" pack, fetches images by index and appends IsoTile or ModeButton actors
 * at fixed numbers. The loaded flag makes loadStage one-shot: it stays true until cinitclone or
 * clears resets it.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class StageItems {
   /**
    * Five rows of eleven bytes, rebuilt by cinitclone and set to null by clears.
    */
   public static byte[][] spriteTable;
   /**
    * Five rows of sixteen bytes, with the same lifecycle as spriteTable.
    */
   public static byte[][] colorTable;
   /**
    * Set at the end of every loadStage call; while true every mode block is skipped, so actors are
    * not appended twice.
    */
   public static boolean loaded;

   /**
    * At most one block runs per call, since each tests a different mode value and all require
    * loaded to be false. Actors are appended after whatever the vector already holds; nothing is
    * removed here.
    */
   public static void loadStage() {
      // Mode 30 block.
      if(app.ui.Background.mode == 30 && !loaded) {
         // Each block calls load on the pack before its getImage lookups; keep that order when
         // adding tiles.
         app.ui.ResourceLoader.load("/bg.dat");
         Image image48 = app.ui.ResourceLoader.getImage(48);
         Image image49 = app.ui.ResourceLoader.getImage(49);
         Image image50 = app.ui.ResourceLoader.getImage(50);
         Image image51 = app.ui.ResourceLoader.getImage(51);
         Image exitImage = app.ui.ResourceLoader.getImage(0);
         // Local alias of the shared vector, so each addElement changes Background.actors
         // directly.
         Vector actors = app.ui.Background.actors;
         // Within a block, the second and third arguments vary per tile while the four values
         // after them repeat for tiles sharing an image; here image48 tiles pass zeros for all
         // four.
         actors.addElement(new IsoTile((byte)3, 16, 240, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 44, 241, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 181, 231, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 175, 236, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 506, 234, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 100, 89, -20, -16, 45, 22, image49));
         actors.addElement(new IsoTile((byte)3, 125, 86, -20, -16, 45, 22, image49));
         actors.addElement(new IsoTile((byte)3, 505, 83, -20, -16, 45, 22, image49));
         actors.addElement(new IsoTile((byte)3, 570, 82, -20, -16, 45, 22, image49));
         // These tiles take their image from Resources rather than from the loaded pack.
         actors.addElement(new IsoTile((byte)3, 48, 85, -21, -14, 43, 21, app.ui.Resources.images.icon));
         actors.addElement(new IsoTile((byte)3, 537, 76, -21, -14, 43, 21, app.ui.Resources.images.icon));
         actors.addElement(new IsoTile((byte)3, 33, 73, -23, -15, 44, 22, image50));
         actors.addElement(new IsoTile((byte)3, 97, 72, -23, -15, 44, 22, image50));
         actors.addElement(new IsoTile((byte)3, 241, 74, -23, -15, 44, 22, image50));
         actors.addElement(new IsoTile((byte)3, 602, 80, -23, -15, 44, 22, image50));
         // image51 is used only once, in this block.
         actors.addElement(new IsoTile((byte)3, 360, 48, -45, -31, 91, 45, image51));
         IsoTile exitTile;
         (exitTile = new IsoTile((byte)3, 116, 212, -33, -21, 67, 33, exitImage)).special = 1;
         // Every block's exit tile gets its label from string 507; only the callback differs:
         // CloseCallback here, SkipCallback in mode 31, RetryCallback in 32, CancelCallback in 33.
         exitTile.action = new Command2(Strings2.getString(507), new CloseCallback());
         actors.addElement(exitTile);
         IsoTile shopTile;
         (shopTile = new IsoTile((byte)3, 582, 237, -50, -41, 100, 50, app.ui.ResourceLoader.loadImage("/bg.dat", 53))).special = 1;
         // Labelled by string 522 with OpenShop; mode 30 is the only block with a second
         // actionable tile.
         shopTile.action = new Command2(Strings2.getString(522), new OpenShop());
         actors.addElement(shopTile);
      }

      // Mode 31 block: no image49 or image51 tiles, and one image52 tile.
      if(app.ui.Background.mode == 31 && !loaded) {
         app.ui.ResourceLoader.load("/bg.dat");
         Image image48 = app.ui.ResourceLoader.getImage(48);
         Image image50 = app.ui.ResourceLoader.getImage(50);
         Image image52 = app.ui.ResourceLoader.getImage(52);
         Image exitImage = app.ui.ResourceLoader.getImage(0);
         Vector actors = app.ui.Background.actors;
         actors.addElement(new IsoTile((byte)3, 34, 242, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 181, 238, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 261, 230, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 473, 240, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 256, 74, -21, -14, 43, 21, app.ui.Resources.images.icon));
         actors.addElement(new IsoTile((byte)3, 407, 71, -21, -14, 43, 21, app.ui.Resources.images.icon));
         actors.addElement(new IsoTile((byte)3, 610, 83, -21, -14, 43, 21, app.ui.Resources.images.icon));
         actors.addElement(new IsoTile((byte)3, 349, 82, -23, -15, 44, 22, image50));
         actors.addElement(new IsoTile((byte)3, 572, 81, -23, -15, 44, 22, image50));
         // image52 appears only in this block.
         actors.addElement(new IsoTile((byte)3, 107, 78, -65, -49, 130, 65, image52));
         IsoTile exitTile;
         (exitTile = new IsoTile((byte)3, 116, 212, -33, -21, 67, 33, exitImage)).special = 1;
         exitTile.action = new Command2(Strings2.getString(507), new SkipCallback());
         actors.addElement(exitTile);
      }

      // Mode 32 block; its second arguments reach 936, past the 610 reached in the other blocks.
      if(app.ui.Background.mode == 32 && !loaded) {
         app.ui.ResourceLoader.load("/bg.dat");
         Image image48 = app.ui.ResourceLoader.getImage(48);
         Image image49 = app.ui.ResourceLoader.getImage(49);
         Image image50 = app.ui.ResourceLoader.getImage(50);
         Image exitImage = app.ui.ResourceLoader.getImage(0);
         Vector actors = app.ui.Background.actors;
         actors.addElement(new IsoTile((byte)3, 46, 120, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 422, 121, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 441, 125, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 568, 121, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 817, 121, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 838, 115, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 40, 307, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 101, 296, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 268, 314, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 507, 302, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 816, 305, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 833, 291, 0, 0, 0, 0, image48));
         actors.addElement(new IsoTile((byte)3, 885, 313, 0, 0, 0, 0, image48));
         // Unlike mode 30, image49 tiles here pass zeros for the four following values, so the
         // repeated values belong to a block, not to an image.
         actors.addElement(new IsoTile((byte)3, 241, 87, 0, 0, 0, 0, image49));
         actors.addElement(new IsoTile((byte)3, 269, 87, 0, 0, 0, 0, image49));
         actors.addElement(new IsoTile((byte)3, 936, 88, 0, 0, 0, 0, image49));
         actors.addElement(new IsoTile((byte)3, 78, 83, -21, -14, 43, 21, app.ui.Resources.images.icon));
         actors.addElement(new IsoTile((byte)3, 368, 81, -21, -14, 43, 21, app.ui.Resources.images.icon));
         actors.addElement(new IsoTile((byte)3, 648, 87, -21, -14, 43, 21, app.ui.Resources.images.icon));
         actors.addElement(new IsoTile((byte)3, 145, 78, -23, -15, 44, 22, image50));
         actors.addElement(new IsoTile((byte)3, 577, 73, -23, -15, 44, 22, image50));
         actors.addElement(new IsoTile((byte)3, 862, 82, -23, -15, 44, 22, image50));
         IsoTile exitTile;
         (exitTile = new IsoTile((byte)3, 180, 140, -33, -21, 67, 33, exitImage)).special = 1;
         exitTile.action = new Command2(Strings2.getString(507), new RetryCallback());
         actors.addElement(exitTile);
      }

      // Mode 33 block, the only one that adds ModeButton actors.
      if(app.ui.Background.mode == 33 && !loaded) {
         app.ui.ResourceLoader.load("/bg.dat");
         // image54 appears only in this block.
         Image image54 = app.ui.ResourceLoader.getImage(54);
         Image image49 = app.ui.ResourceLoader.getImage(49);
         Image exitImage = app.ui.ResourceLoader.getImage(0);
         Vector actors = app.ui.Background.actors;
         actors.addElement(new IsoTile((byte)3, 21, 79, -20, -16, 45, 22, image49));
         actors.addElement(new IsoTile((byte)3, 376, 77, -20, -16, 45, 22, image49));
         actors.addElement(new IsoTile((byte)3, 503, 78, -20, -16, 45, 22, image49));
         actors.addElement(new IsoTile((byte)3, 78, 76, -22, -21, 56, 28, image54));
         actors.addElement(new IsoTile((byte)3, 173, 71, -22, -21, 56, 28, image54));
         actors.addElement(new IsoTile((byte)3, 320, 77, -22, -21, 56, 28, image54));
         actors.addElement(new IsoTile((byte)3, 452, 77, -22, -21, 56, 28, image54));
         actors.addElement(new IsoTile((byte)3, 561, 70, -22, -21, 56, 28, image54));
         IsoTile exitTile;
         (exitTile = new IsoTile((byte)3, 116, 212, -33, -21, 67, 33, exitImage)).special = 1;
         exitTile.action = new Command2(Strings2.getString(507), new CancelCallback());
         actors.addElement(exitTile);
         // Image 44 is shared by all four buttons.
         Image buttonImage = app.ui.ResourceLoader.getImage(44);
         // The third argument runs 0 to 3 across the four buttons; the first three share the label
         // from string 536.
         ModeButton firstButton = new ModeButton(80, 137, 0, Strings2.getString(536), buttonImage);
         ModeButton secondButton = new ModeButton(416, 125, 1, Strings2.getString(536), buttonImage);
         ModeButton thirdButton = new ModeButton(557, 124, 2, Strings2.getString(536), buttonImage);
         // The store button's label is a string literal rather than a Strings2 lookup.
         ModeButton storeButton = new ModeButton(221, 117, 3, "Tiệm tạp hóa", buttonImage);
         // Only the first three buttons go into OnlineMode.modeButtons slots 0 to 2; the store
         // button is kept only in actors.
         OnlineMode.modeButtons[0] = firstButton;
         OnlineMode.modeButtons[1] = secondButton;
         OnlineMode.modeButtons[2] = thirdButton;
         // Only the store button receives an action here, labelled by string 533 with
         // SubmitCallback.
         storeButton.action = new Command2(Strings2.getString(533), new SubmitCallback());
         // Buttons are appended after the exit tile, in the same order as their slots.
         actors.addElement(firstButton);
         actors.addElement(secondButton);
         actors.addElement(thirdButton);
         actors.addElement(storeButton);
      }

      // Set even when no block matched, so a call under any other mode also blocks later calls
      // until a reset.
      loaded = true;
   }

   /**
    * Resets loaded so the next loadStage appends actors again and allocates fresh tables; running
    * it without emptying Background.actors lets a later loadStage add a second set of actors.
    */
   public static void cinitclone() {
      loaded = false;
      spriteTable = new byte[][]{{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0}, {(byte)1, (byte)2, (byte)3, (byte)4, (byte)1, (byte)2, (byte)3, (byte)4, (byte)1, (byte)2, (byte)3}, {(byte)5, (byte)5, (byte)5, (byte)5, (byte)5, (byte)5, (byte)5, (byte)5, (byte)5, (byte)5, (byte)5}, {(byte)6, (byte)7, (byte)8, (byte)9, (byte)8, (byte)8, (byte)6, (byte)8, (byte)8, (byte)9, (byte)7}, {(byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10}};
      colorTable = new byte[][]{{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0}, {(byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11}, {(byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10}, {(byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10}, {(byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10, (byte)10}};
   }

   /**
    * Drops both tables and resets loaded; the tables stay null until cinitclone runs again.
    */
   public static void clears() {
      loaded = false;
      spriteTable = null;
      colorTable = null;
   }

   static {
      // Registration with id 27 runs before cinitclone, so the tables exist and loaded is false
      // once the class is initialised.
      Static.regClass(27);
      cinitclone();
   }
}
