/*
 * Builds the fixed scenery and buttons for one of four scenes, chosen by Farm.sceneType values 30
 * to 33, by appending IsoTile and LabelButton objects to Farm.objects. Each builder opens /bg.dat
 * and takes images from it by index. buildStageObjects sets the static initialized flag after its
 * first call, so later calls add nothing until cinitclone or clears resets it. cinitclone also
 * fills two byte tables, which clears releases.
 */
import javax.microedition.lcdui.Image;

public final class StageLayout {
    /**
     * Tiles are appended in the order listed. The second and third IsoTile arguments differ per
     * tile, while the next four are the same for every tile that uses the same image.
     */
    private static void buildOpeningStage()
    {
        ResourcePack.open("/bg.dat");
        Image openingBackground = ResourcePack.getImage(48);
        Image signBoard = ResourcePack.getImage(49);
        Image panelBackground = ResourcePack.getImage(50);
        Image framePanel = ResourcePack.getImage(51);
        Image button = ResourcePack.getImage(0);
        // Five tiles share one image with all four trailing values zero.
        Farm.objects.addElement(new IsoTile((byte) 3, 16, 240, 0, 0, 0, 0, openingBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 44, 241, 0, 0, 0, 0, openingBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 181, 231, 0, 0, 0, 0, openingBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 175, 236, 0, 0, 0, 0, openingBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 506, 234, 0, 0, 0, 0, openingBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 100, 89, -20, -16, 45, 22, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 125, 86, -20, -16, 45, 22, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 505, 83, -20, -16, 45, 22, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 570, 82, -20, -16, 45, 22, signBoard));
        // This image comes from ImageLoader.instance, not from the pack opened above.
        Farm.objects.addElement(new IsoTile((byte) 3, 48, 85, -21, -14, 43, 21, ImageLoader.instance.decorImage));
        Farm.objects.addElement(new IsoTile((byte) 3, 537, 76, -21, -14, 43, 21, ImageLoader.instance.decorImage));
        Farm.objects.addElement(new IsoTile((byte) 3, 33, 73, -23, -15, 44, 22, panelBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 97, 72, -23, -15, 44, 22, panelBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 241, 74, -23, -15, 44, 22, panelBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 602, 80, -23, -15, 44, 22, panelBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 360, 48, -45, -31, 91, 45, framePanel));
        // interactive 1 together with a MenuCommand makes this tile carry an action: the label
        // Strings2.get(507) and a ScrollDownAction.
        IsoTile openButton = new IsoTile((byte) 3, 116, 212, -33, -21, 67, 33, button);
        openButton.interactive = 1;
        openButton.command = new MenuCommand(Strings2.get(507), new ScrollDownAction());
        Farm.objects.addElement(openButton);
        // This image is loaded through loadImage with the file name given again, instead of
        // through getImage.
        IsoTile shopButton = new IsoTile((byte) 3, 582, 237, -50, -41, 100, 50, ResourcePack.loadImage("/bg.dat", 53));
        shopButton.interactive = 1;
        shopButton.command = new MenuCommand(Strings2.get(522), new OpenShop());
        Farm.objects.addElement(shopButton);
    }

    private static void buildUpperStage()
    {
        ResourcePack.open("/bg.dat");
        Image upperBackground = ResourcePack.getImage(48);
        Image panelBackground = ResourcePack.getImage(50);
        Image largePanel = ResourcePack.getImage(52);
        Image backButton = ResourcePack.getImage(0);
        // Same first image index as the opening stage, used here with zero trailing values.
        Farm.objects.addElement(new IsoTile((byte) 3, 34, 242, 0, 0, 0, 0, upperBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 181, 238, 0, 0, 0, 0, upperBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 261, 230, 0, 0, 0, 0, upperBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 473, 240, 0, 0, 0, 0, upperBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 256, 74, -21, -14, 43, 21, ImageLoader.instance.decorImage));
        Farm.objects.addElement(new IsoTile((byte) 3, 407, 71, -21, -14, 43, 21, ImageLoader.instance.decorImage));
        Farm.objects.addElement(new IsoTile((byte) 3, 610, 83, -21, -14, 43, 21, ImageLoader.instance.decorImage));
        Farm.objects.addElement(new IsoTile((byte) 3, 349, 82, -23, -15, 44, 22, panelBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 572, 81, -23, -15, 44, 22, panelBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 107, 78, -65, -49, 130, 65, largePanel));
        IsoTile closeButton = new IsoTile((byte) 3, 116, 212, -33, -21, 67, 33, backButton);
        closeButton.interactive = 1;
        // Same label as the opening button, but it runs ScrollUpAction.
        closeButton.command = new MenuCommand(Strings2.get(507), new ScrollUpAction());
        Farm.objects.addElement(closeButton);
    }

    private static void buildRightStage()
    {
        ResourcePack.open("/bg.dat");
        Image rightBackground = ResourcePack.getImage(48);
        Image signBoard = ResourcePack.getImage(49);
        Image panelBackground = ResourcePack.getImage(50);
        Image backButton = ResourcePack.getImage(0);
        // Thirteen tiles share the first image, all with zero trailing values.
        Farm.objects.addElement(new IsoTile((byte) 3, 46, 120, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 422, 121, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 441, 125, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 568, 121, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 817, 121, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 838, 115, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 40, 307, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 101, 296, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 268, 314, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 507, 302, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 816, 305, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 833, 291, 0, 0, 0, 0, rightBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 885, 313, 0, 0, 0, 0, rightBackground));
        // Sign boards here use zero trailing values, unlike the opening stage.
        Farm.objects.addElement(new IsoTile((byte) 3, 241, 87, 0, 0, 0, 0, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 269, 87, 0, 0, 0, 0, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 936, 88, 0, 0, 0, 0, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 78, 83, -21, -14, 43, 21, ImageLoader.instance.decorImage));
        Farm.objects.addElement(new IsoTile((byte) 3, 368, 81, -21, -14, 43, 21, ImageLoader.instance.decorImage));
        Farm.objects.addElement(new IsoTile((byte) 3, 648, 87, -21, -14, 43, 21, ImageLoader.instance.decorImage));
        Farm.objects.addElement(new IsoTile((byte) 3, 145, 78, -23, -15, 44, 22, panelBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 577, 73, -23, -15, 44, 22, panelBackground));
        Farm.objects.addElement(new IsoTile((byte) 3, 862, 82, -23, -15, 44, 22, panelBackground));
        // The back button uses different leading values here than in the other stages, and it runs
        // ScrollRightAction.
        IsoTile closeButton = new IsoTile((byte) 3, 180, 140, -33, -21, 67, 33, backButton);
        closeButton.interactive = 1;
        closeButton.command = new MenuCommand(Strings2.get(507), new ScrollRightAction());
        Farm.objects.addElement(closeButton);
    }

    private static void buildLeftStage()
    {
        ResourcePack.open("/bg.dat");
        Image terrainPanel = ResourcePack.getImage(54);
        Image signBoard = ResourcePack.getImage(49);
        Image backButton = ResourcePack.getImage(0);
        Farm.objects.addElement(new IsoTile((byte) 3, 21, 79, -20, -16, 45, 22, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 376, 77, -20, -16, 45, 22, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 503, 78, -20, -16, 45, 22, signBoard));
        Farm.objects.addElement(new IsoTile((byte) 3, 78, 76, -22, -21, 56, 28, terrainPanel));
        Farm.objects.addElement(new IsoTile((byte) 3, 173, 71, -22, -21, 56, 28, terrainPanel));
        Farm.objects.addElement(new IsoTile((byte) 3, 320, 77, -22, -21, 56, 28, terrainPanel));
        Farm.objects.addElement(new IsoTile((byte) 3, 452, 77, -22, -21, 56, 28, terrainPanel));
        Farm.objects.addElement(new IsoTile((byte) 3, 561, 70, -22, -21, 56, 28, terrainPanel));
        IsoTile closeButton = new IsoTile((byte) 3, 116, 212, -33, -21, 67, 33, backButton);
        closeButton.interactive = 1;
        // This back button runs ScrollLeftAction under the same label 507.
        closeButton.command = new MenuCommand(Strings2.get(507), new ScrollLeftAction());
        Farm.objects.addElement(closeButton);
        // Image 44 is read after the close button, from the same opened pack.
        Image panelImage = ResourcePack.getImage(44);
        LabelButton b0 = new LabelButton(80, 137, 0, Strings2.get(536), panelImage);
        LabelButton b1 = new LabelButton(416, 125, 1, Strings2.get(536), panelImage);
        LabelButton b2 = new LabelButton(557, 124, 2, Strings2.get(536), panelImage);
        // The fourth button's label is a literal string, not a Strings2 entry.
        LabelButton pb = new LabelButton(221, 117, 3, "Ti\u1ec7m t\u1ea1p h\u00f3a", panelImage);
        // Each build replaces the first three Session.labelButtons entries, so that array must
        // have at least three slots. pb is not stored there.
        Session.labelButtons[0] = b0;
        Session.labelButtons[1] = b1;
        Session.labelButtons[2] = b2;
        // Only pb gets a command, which runs SessionCloseAction under label Strings2.get(533).
        pb.command = new MenuCommand(Strings2.get(533), new SessionCloseAction());
        Farm.objects.addElement(b0);
        Farm.objects.addElement(b1);
        Farm.objects.addElement(b2);
        Farm.objects.addElement(pb);
    }

    /**
     * Only one branch can match a given sceneType. initialized is set even when none matches: a
     * call with sceneType 5 followed by one with 30 builds nothing until the flag is reset.
     */
    public static void buildStageObjects() {
        if(Farm.sceneType == 30)
        {
            if(!initialized)
                buildOpeningStage();
        }
        if(Farm.sceneType == 31)
        {
            if(!initialized)
                buildUpperStage();
        }
        if(Farm.sceneType == 32)
        {
            if(!initialized)
                buildRightStage();
        }
        if(Farm.sceneType == 33)
        {
            if(!initialized)
                buildLeftStage();
        }
        initialized = true;
    }

    /**
     * Resets initialized so the next buildStageObjects builds again, and allocates the tables:
     * five rows of 11 and five rows of 16.
     */
    public static void cinitclone() {

        initialized = false;
        paletteIndexes = new byte[][]{
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3},
                {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
                {6, 7, 8, 9, 8, 8, 6, 8, 8, 9, 7},
                {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}
        };
        paletteOffsets = new byte[][]{
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
                {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
                {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
                {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}
        };
    }

    /**
     * After this the tables are null until cinitclone runs again, so code reading them must run
     * after a re-init.
     */
    public static void clears() {

        initialized = false;
        paletteIndexes = null;
        paletteOffsets = null;
    }
        /**
         * A single flag covers all four scenes, not one per scene.
         */
        public static boolean initialized;
        public static byte paletteIndexes[][];
        public static byte paletteOffsets[][];

        static {
            Static.regClass(27);
            cinitclone();
        }

}
