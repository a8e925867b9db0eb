package game;

import javax.microedition.lcdui.Image;

/**
 * Fonts and pictures of the UI toolkit (Static slot 42): the text of dialogs, title bar and soft keys,
 * the screens' default font, the check icon, the busy spinner, the frame corners; and the splash picture
 * and tile sheet that the start-up task takes from /basic.dat.
 *
 * load() (start-up task) builds the fonts from the device font (see Fonts.face) and takes the pictures of
 * /basic.dat, which it leaves open for the start-up task.
 */
public final class Resources {
    /** Plain face, white: dialogs, title bar, soft keys, the login screen's labels. */
    public static Font font;
    /** Small face, white: scrolling notices, labels of the first skin. */
    public static Font smallFont;
    /** Bold face, white: the screens' default font (NavigableScreen.theme), menu rows. */
    public static Font mainFont;
    /** Bold face, dark blue: row titles. */
    public static Font titleFont;
    /** Two square frames (off, on) of the check icon. */
    public static Image arrowIcon;
    /** The busy spinner: eight 16x16 frames. */
    public static SpriteSheet frames;
    /** Four 5x5 corners of a dialog frame. */
    public static Image frameCorners;
    public static Image splash;
    public static SpriteSheet tileSheet;

    static {
        Static.regClass(42);
        cinitclone();
    }

    public static void load() {
        font = Fonts.face(javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.STYLE_PLAIN);
        smallFont = Fonts.face(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_PLAIN);
        mainFont = Fonts.face(javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.STYLE_BOLD);
        titleFont = new Font(mainFont, 0xff00285a);
        Assets.open("/basic.dat");
        arrowIcon = Assets.loadImage(1);
        frames = new SpriteSheet(Assets.loadImage(2), 8);
        frameCorners = Assets.loadImage(3);
    }

    public static void cinitclone() {
        font = null;
        smallFont = null;
        mainFont = null;
        titleFont = null;
        arrowIcon = null;
        frames = null;
        frameCorners = null;
        splash = null;
        tileSheet = null;
    }

    public static void clears() {
        font = null;
        smallFont = null;
        mainFont = null;
        titleFont = null;
        arrowIcon = null;
        frames = null;
        frameCorners = null;
        splash = null;
        tileSheet = null;
    }
}
