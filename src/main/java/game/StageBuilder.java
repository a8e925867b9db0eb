/*
 * Builds the fixed scenery and buttons for stages 30 to 33 by appending Sprite and ChoiceButton
 * objects to the shared SceneManager.actors vector, and holds two static byte grids. populateStage
 * runs the block matching SceneManager.stage, loads that block's images, creates the sprites and
 * then sets loaded, so repeated calls add nothing. cinitclone, run from the static initialiser,
 * clears loaded and rebuilds the grids; clears resets loaded and drops the grids. After either
 * one, the next populateStage on stages 30 to 33 adds the objects again.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class StageBuilder {

    /** Whether the stage objects have already been added. */
    public static boolean loaded;

    /** First byte grid, 5 x 11. */
    public static byte[][] frameIndexes;

    /** Second byte grid, 5 x 16. */
    public static byte[][] colorIndexes;



    /**
     * Adds the objects of the current stage to SceneManager.actors, once.
     */
    public static void populateStage() {
        // Local alias of the shared vector, so every addElement below lands in SceneManager.actors
        // itself.
        Vector actors = SceneManager.actors;

        // The blocks test distinct stage values, so for a given stage only its own block applies,
        // and none applies once loaded is true.
        if (SceneManager.stage == 30  &&  loaded == false) {
            // Opened before this block's index-based loadImage calls; each image is loaded once
            // and then shared by every sprite that draws it.
            Assets.open("/bg.dat");

            // Cloud and overlay image
            Image cloud1 = Assets.loadImage(48);
            Image cloud2 = Assets.loadImage(49);
            Image cloud3 = Assets.loadImage(50);
            Image cloud4 = Assets.loadImage(51);

            // Button image
            Image button = Assets.loadImage(0);



            // Static backgrounds

            actors.addElement(new Sprite((byte) 3, 16, 240, 0, 0, 0, 0, cloud1));
            // These five sprites share the single cloud1 image; only their coordinates differ.
            actors.addElement(new Sprite((byte) 3, 44, 241, 0, 0, 0, 0, cloud1));
            actors.addElement(new Sprite((byte) 3, 181, 231, 0, 0, 0, 0, cloud1));
            actors.addElement(new Sprite((byte) 3, 175, 236, 0, 0, 0, 0, cloud1));
            actors.addElement(new Sprite((byte) 3, 506, 234, 0, 0, 0, 0, cloud1));

            actors.addElement(new Sprite((byte) 3, 100, 89, -20, -16, 45, 22, cloud2));
            actors.addElement(new Sprite((byte) 3, 125, 86, -20, -16, 45, 22, cloud2));
            actors.addElement(new Sprite((byte) 3, 505, 83, -20, -16, 45, 22, cloud2));
            actors.addElement(new Sprite((byte) 3, 570, 82, -20, -16, 45, 22, cloud2));

            // This image is taken from Fonts.icons, not from the loadImage calls above.
            actors.addElement(new Sprite((byte) 3, 48, 85, -21, -14, 43, 21, Fonts.icons.sceneryImage));
            actors.addElement(new Sprite((byte) 3, 537, 76, -21, -14, 43, 21, Fonts.icons.sceneryImage));

            actors.addElement(new Sprite((byte) 3, 33,  73, -23, -15, 44, 22, cloud3));
            actors.addElement(new Sprite((byte) 3, 97,  72, -23, -15, 44, 22, cloud3));
            actors.addElement(new Sprite((byte) 3, 241, 74, -23, -15, 44, 22, cloud3));
            actors.addElement(new Sprite((byte) 3, 602, 80, -23, -15, 44, 22, cloud3));

            actors.addElement(new Sprite((byte) 3, 360, 48, -45, -31, 91, 45, cloud4));

            // Play button

            Sprite playButton = new Sprite((byte) 3, 116, 212, -33, -21, 67, 33, button);
            // interactive is set to 1 and an action attached before the button is added; the
            // Command2 pairs label text 507 from Strings with a NextPageAction.
            playButton.interactive = 1;
            playButton.action = new Command2(Strings.get(507), new NextPageAction());
            actors.addElement(playButton);

            // Second button

            Sprite nextButton2 = new Sprite((byte) 3, 582, 237, -50, -41, 100, 50, Assets.loadImage("/bg.dat", 53));
            // Unlike the rest of the block, this image is fetched with the overload that names the
            // file and index 53 together.
            nextButton2.interactive = 1;
            nextButton2.action = new Command2(Strings.get(522), new OptionsAction());
            actors.addElement(nextButton2);
        }

        // Image indices are reused under different local names: here cloud2 is index 50 and cloud3
        // is index 52, so go by the index, not the name, when editing.
        if (SceneManager.stage == 31  &&  loaded == false) {
            Assets.open("/bg.dat");

            // Cloud and overlay image
            Image cloud1 = Assets.loadImage(48);
            Image cloud2 = Assets.loadImage(50);

            Image cloud3 = Assets.loadImage(52);

            // Button image
            Image button = Assets.loadImage(0);

            // Static backgrounds

            actors.addElement(new Sprite((byte) 3, 34, 242, 0, 0, 0, 0, cloud1));

            actors.addElement(new Sprite((byte) 3, 181, 238, 0, 0, 0, 0, cloud1));

            actors.addElement(new Sprite((byte) 3, 261, 230, 0, 0, 0, 0, cloud1));

            actors.addElement(new Sprite((byte) 3, 473, 240, 0, 0, 0, 0, cloud1));



            actors.addElement(new Sprite((byte) 3, 256, 74, -21, -14, 43, 21, Fonts.icons.sceneryImage));

            actors.addElement(new Sprite((byte) 3, 407, 71, -21, -14, 43, 21, Fonts.icons.sceneryImage));

            actors.addElement(new Sprite((byte) 3, 610, 83, -21, -14, 43, 21, Fonts.icons.sceneryImage));


            actors.addElement(new Sprite((byte) 3, 349, 82, -23, -15, 44, 22, cloud2));

            actors.addElement(new Sprite((byte) 3, 572, 81, -23, -15, 44, 22, cloud2));

            actors.addElement(new Sprite((byte) 3, 107, 78, -65, -49, 130, 65, cloud3));

            // Play button

            Sprite playButton = new Sprite((byte) 3, 116, 212, -33, -21, 67, 33, button);
            playButton.interactive = 1;
            // Same label text as the stage 30 play button, but the action here is
            // PreviousPageAction.
            playButton.action = new Command2(Strings.get(507), new PreviousPageAction());
            actors.addElement(playButton);
        }


        // This stage spreads scenery up to x 936, further than the other blocks; panelEdge alone
        // is placed thirteen times.
        if (SceneManager.stage == 32  &&  loaded == false) {
            Assets.open("/bg.dat");

            Image panelEdge   = Assets.loadImage(48);
            Image signWood    = Assets.loadImage(49);

            Image bgFade = Assets.loadImage(50);

            Image cColumn = Assets.loadImage(0);


            // Static backgrounds

            actors.addElement(new Sprite((byte) 3, 46,  120, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 422, 121, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 441, 125, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 568, 121, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 817, 121, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 838, 115, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 40, 307, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 101, 296, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 268, 314, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 507, 302, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 816, 305, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 833, 291, 0, 0, 0, 0, panelEdge));

            actors.addElement(new Sprite((byte) 3, 885, 313, 0, 0, 0, 0, panelEdge));


            actors.addElement(new Sprite((byte) 3, 241, 87, 0, 0, 0, 0, signWood));

            actors.addElement(new Sprite((byte) 3, 269, 87, 0, 0, 0, 0, signWood));

            actors.addElement(new Sprite((byte) 3, 936, 88, 0, 0, 0, 0, signWood));


            actors.addElement(new Sprite((byte) 3, 78, 83, -21, -14, 43, 21, Fonts.icons.sceneryImage));

            actors.addElement(new Sprite((byte) 3, 368, 81, -21, -14, 43, 21, Fonts.icons.sceneryImage));

            actors.addElement(new Sprite((byte) 3, 648, 87, -21, -14, 43, 21, Fonts.icons.sceneryImage));

            actors.addElement(new Sprite((byte) 3, 145, 78,  -23, -15, 44, 22, bgFade));

            actors.addElement(new Sprite((byte) 3, 577, 73,  -23, -15, 44, 22, bgFade));

            actors.addElement(new Sprite((byte) 3, 862, 82,  -23, -15, 44, 22, bgFade));



            // The only interactive sprite in this stage; it sits at 180, 140 instead of the 116,
            // 212 used by the buttons of stages 30, 31 and 33, and runs a BackAction.
            Sprite backButton = new Sprite((byte) 3, 180, 140, -33, -21, 67, 33, cColumn);
            backButton.interactive = 1;
            backButton.action = new Command2(Strings.get(507), new BackAction());
            actors.addElement(backButton);
        }


        // Besides scenery and a cancel button, this stage adds four ChoiceButtons that share one
        // icon image loaded from index 44.
        if (SceneManager.stage == 33  &&  loaded == false) {
            Assets.open("/bg.dat");

            Image largeCloud = Assets.loadImage(54);
            Image cloud2 = Assets.loadImage(49);

            // Button image
            Image button = Assets.loadImage(0);

            // Static backgrounds

            actors.addElement(new Sprite((byte) 3, 21, 79, -20, -16, 45, 22, cloud2));
            actors.addElement(new Sprite((byte) 3, 376, 77, -20, -16, 45, 22, cloud2));
            actors.addElement(new Sprite((byte) 3, 503, 78, -20, -16, 45, 22, cloud2));

            actors.addElement(new Sprite((byte) 3, 78, 76, -22, -21, 56, 28, largeCloud));
            actors.addElement(new Sprite((byte) 3, 173, 71, -22, -21, 56, 28, largeCloud));
            actors.addElement(new Sprite((byte) 3, 320, 77, -22, -21, 56, 28, largeCloud));
            actors.addElement(new Sprite((byte) 3, 452, 77, -22, -21, 56, 28, largeCloud));
            actors.addElement(new Sprite((byte) 3, 561, 70, -22, -21, 56, 28, largeCloud));

            Sprite backButton = new Sprite((byte) 3, 116, 212, -33, -21, 67, 33, button);
            backButton.interactive = 1;
            backButton.action = new Command2(Strings.get(507), new CancelAction());
            actors.addElement(backButton);

            /// Choice buttons
            Image level_icon = Assets.loadImage(44);

            // The third argument runs 0 to 3, one per button; the first three share label text
            // 536, while the fourth gets a literal label.
            ChoiceButton stageButton1 = new ChoiceButton(80,  137, 0, Strings.get(536), level_icon);
            ChoiceButton stageButton2 = new ChoiceButton(416, 125, 1, Strings.get(536), level_icon);
            ChoiceButton stageButton3 = new ChoiceButton(557, 124, 2, Strings.get(536), level_icon);
            ChoiceButton stageButton4 = new ChoiceButton(221, 117, 3, "Ti\u1ec7m t\u1ea1p h\u00f3a", level_icon);

            // Only the first three buttons are stored in MenuData.pageSlots, at indices matching
            // their third argument; the fourth is not stored and instead gets its own Command2
            // with label 533 and an ExitAction2.
            MenuData.pageSlots[0] = stageButton1;
            MenuData.pageSlots[1] = stageButton2;
            MenuData.pageSlots[2] = stageButton3;
            stageButton4.action = new Command2(Strings.get(533), new ExitAction2());

            actors.addElement(stageButton1);
            actors.addElement(stageButton2);
            actors.addElement(stageButton3);
            // All four are appended to actors after the pageSlots assignments, so the same objects
            // are reachable from both places.
            actors.addElement(stageButton4);
        }




        // Set after the stage checks whatever the stage was, so a call made on a stage outside 30
        // to 33 also blocks later calls until cinitclone or clears sets it false again.
        loaded = true;
    }




    // Initialize

    public static void cinitclone() {
        // Called from the static initialiser and public, so it can be run again to reset loaded
        // and replace both grids with fresh arrays.
        loaded = false;

        // Five rows of eleven: row 0 all zero, row 1 repeats 1 to 4, row 2 all 5, row 3 mixes 6 to
        // 9, row 4 all 10.
        frameIndexes = new byte[][] {
            {0,  0, 0, 0,   0, 0, 0, 0, 0, 0, 0},
            {1,  2, 3, 4,   1, 2, 3, 4, 1, 2, 3},
            {5,  5, 5, 5,   5, 5, 5, 5, 5, 5, 5},
            {6,  7, 8, 9,   8, 8, 6, 8, 8, 9, 7},
            {10, 10, 10,    10, 10, 10, 10, 10, 10, 10, 10}
        };

        // Five rows of sixteen: row 0 all zero, row 1 all 11, rows 2 to 4 all 10.
        colorIndexes = new byte[][] {
            {0,  0, 0, 0,   0, 0, 0, 0, 0, 0, 0, 0,   0, 0, 0, 0},
            {11, 11, 11,    11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
            {10, 10, 10,    10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
            {10, 10, 10,    10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
            {10, 10, 10,    10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}
        };
    }

    /**
     * Leaves both grids null until cinitclone runs again, so code reading them in between must not
     * index them.
     */
    public static void clears() {
        loaded = false;
        frameIndexes  = null;
        colorIndexes  = null;
    }

    static {
        // regClass runs before cinitclone, so the flag and grids are set as soon as the class is
        // initialised.
        Static.regClass(27);
        cinitclone();
    }

}
