package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's fonts and pictures (Static slot 34).
 *
 * Fonts: load() builds the bitmap fonts once. Their glyph sheets are drawn from the device font (the font
 * art is not among the packs): one sheet per face, white glyphs on a clear ground, then tinted per use.
 *
 * Pictures: icons, the shared instance, holds the pictures of /common.dat that screens draw
 * (Fonts.icons.coinImage, ...); loadCommon() adds the farm tool icons, unloadIcons() drops them.
 *
 * Item pictures: pictures sent by the server by number (load(id, data), load(id, stage, data): crop and
 * growth stage pictures) and item pictures by name (loadImage(name, mirrored)), kept in memory and in the
 * record store, asked for through the file service (NetworkManager) when missing; update(), called every
 * tick by the scenes, sends the requests queued since the last tick, and reload(data) takes the answer.
 * A picture not there yet is null (by number) or a 1x1 picture (by name): callers test getWidth() <= 1.
 */
public final class Fonts {
    // Characters of the bitmap fonts; index 0 (a space) stands for any character not in the list
    private static final String CHARS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
            + "ÀÁÂÃÈÉÊÌÍÒÓÔÕÙÚÝàáâãèéêìíòóôõùúýĂăĐđĨĩŨũƠơƯưẠạẢảẤấẦầẨẩẪẫẬậẮắẰằẲẳẴẵẶặẸẹẺẻẼẽẾếỀềỂểỄễỆệỈỉỊịỌọỎỏỐốỒồỔổỖỗỘộỚớỜờỞởỠỡỢợỤụỦủỨứỪừỬửỮữỰựỲỳỴỵỶỷỸỹ";

    /** White glyphs of the plain face, the font the others are tinted from (splash text). */
    public static Font base;
    /** Plain black: the text of lists, panels, menus, names over avatars. */
    public static Font font;
    /** Small face, black: tooltips, chat bubbles, message text, sub lines. */
    public static Font smallFont;
    /** Bold face, brown: titles and selected labels. */
    public static Font titleFont;
    /** Plain blue: names of players and items. */
    public static Font nameFont;
    /** Plain red: own name, hints, values that stand out. */
    public static Font highlightFont;
    /** Large bold face, yellow: the betting game's messages and amounts. */
    public static Font largeFont;
    /** Small bold face, yellow: amounts floating over the scene, figures on the farm plots. */
    public static Font numberFont;
    /** Small bold face, white: the HUD, soft keys and footer of the scene screens and the login screen. */
    public static Font hudFont;

    /** Check marks of menu rows: on and off. */
    public static Image selectedIcon;
    public static Image emptyIcon;

    /** The shared instance holding the pictures. */
    public static Fonts icons;

    public Image coinImage;
    public Image lockImage;
    public Image badgeImage;
    public Image tickSheet;
    public Image spinnerSheet;
    public Image gemStrip;
    public Image bonusStrip;
    public Image frameSheet;
    public Image tile;
    public Image topEdge;
    public Image cellImage;
    public SpriteSheet badge;
    public Image placeholderIcon;
    public Image badgeIcon;
    public Image alertBadgeIcon;
    public Image sceneryImage;
    public Image bullet;
    public Image arrowDown;
    public Image markIcon;
    public Image houseImage;
    public Image treeImage;
    public Image signImage;
    public Image cursor;
    // farm tools (loadCommon)
    public Image plant;
    public Image harvest;
    public Image buy;
    public Image sell;
    public Image fertilizer;
    public Image shovel;
    public Image upgrade;
    public Image crop;
    public Image remove;
    public Image list;

    private static Hashtable images;
    private static Hashtable altImages;
    private static Hashtable stageImages;
    private static Hashtable named;
    private static Hashtable mirrored;
    private static Hashtable requested;
    private static Vector pending;
    private static Image notLoaded;

    static {
        Static.regClass(34);
        cinitclone();
    }

    /**
     * Only cinitclone builds the instance, reading the shared pictures from /common.dat.
     */
    private Fonts() {
        coinImage = Assets.loadImage("/common.dat", 0);
        lockImage = Assets.loadImage("/common.dat", 1);
        badgeImage = Assets.loadImage("/common.dat", 2);
        tickSheet = Assets.loadImage("/common.dat", 3);
        spinnerSheet = Assets.loadImage("/common.dat", 4);
        gemStrip = Assets.loadImage("/common.dat", 6);
        bonusStrip = Assets.loadImage("/common.dat", 7);
        frameSheet = Assets.loadImage("/common.dat", 8);
        tile = Assets.loadImage("/common.dat", 9);
        topEdge = Assets.loadImage("/common.dat", 10);
        cellImage = Assets.loadImage("/common.dat", 11);
        badge = new SpriteSheet(Assets.loadImage("/common.dat", 12), 4);
        placeholderIcon = Assets.loadImage("/common.dat", 13);
        badgeIcon = Assets.loadImage("/common.dat", 14);
        alertBadgeIcon = Assets.loadImage("/common.dat", 15);
        sceneryImage = Assets.loadImage("/common.dat", 16);
        bullet = Assets.loadImage("/common.dat", 17);
        arrowDown = Assets.loadImage("/common.dat", 18);
        markIcon = Assets.loadImage("/common.dat", 22);
        houseImage = Assets.loadImage("/common.dat", 23);
        treeImage = Assets.loadImage("/common.dat", 24);
        signImage = Assets.loadImage("/common.dat", 25);
        cursor = Assets.loadImage("/common.dat", 26);
    }

    /** Builds the fonts, the check marks and the smiley sheet (once). */
    public static void load() {
        // base stays set once built, so later calls do nothing until clears() drops the fonts.
        if (base != null) {
            return;
        }
        base = face(javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.STYLE_PLAIN);
        Font small = face(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_PLAIN);
        Font bold = face(javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.STYLE_BOLD);
        font = new Font(base, 0xff000000);
        nameFont = new Font(base, 0xff0000c8);
        highlightFont = new Font(base, 0xffc83200);
        smallFont = new Font(small, 0xff000000);
        titleFont = new Font(bold, 0xff4a1e09);
        largeFont = new Font(face(javax.microedition.lcdui.Font.SIZE_LARGE, javax.microedition.lcdui.Font.STYLE_BOLD), 0xffffff00);
        // hudFont is the white face itself; numberFont is the same face tinted yellow.
        hudFont = face(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_BOLD);
        numberFont = new Font(hudFont, 0xffffff00);
        selectedIcon = Assets.loadImage("/common.dat", 27);
        emptyIcon = Assets.loadImage("/common.dat", 28);
        Font.smileySheet = Assets.loadImage("/common.dat", 39);
        // Smiley size is taken from the sheet's height.
        Font.smileySize = Font.smileySheet.getHeight();
    }

    /** A font of the device face of that size and style: white glyphs stacked in one column. */
    static Font face(int size, int style) {
        javax.microedition.lcdui.Font device = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        int count = CHARS.length();
        int height = device.getHeight();
        byte[] widths = new byte[count];
        // At least 1, so the sheet is never zero pixels wide.
        int width = 1;
        for (int i = 0; i < count; i++) {
            // Widths are clamped to 1..127 to fit a byte and never be zero.
            widths[i] = (byte) Math.max(1, Math.min(127, device.charWidth(CHARS.charAt(i))));
            width = Math.max(width, widths[i]);
        }
        // One column as wide as the widest character: glyph i takes rows i*height to (i+1)*height
        // - 1.
        Image paper = Image.createImage(width, count * height);
        Graphics g = paper.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, count * height);
        g.setColor(0);
        g.setFont(device);
        for (int i = 0; i < count; i++) {
            g.drawChar(CHARS.charAt(i), 0, i * height, Graphics.TOP | Graphics.LEFT);
        }
        int[] pixels = new int[width * count * height];
        paper.getRGB(pixels, 0, width, 0, 0, width, count * height);
        for (int i = 0; i < pixels.length; i++) {
            // Drawn black on white, then dark pixels (blue byte below 0x80) become opaque white
            // and the rest clear, giving white glyphs for tinting.
            pixels[i] = (pixels[i] & 0xff) < 0x80 ? 0xffffffff : 0;
        }
        return new Font(CHARS, widths, height, Image.createRGBImage(pixels, width, count * height, true), 0);
    }

    /** Loads the farm tool icons. */
    public static void loadCommon() {
        icons.plant = Assets.loadImage("/common.dat", 29);
        icons.harvest = Assets.loadImage("/common.dat", 30);
        icons.buy = Assets.loadImage("/common.dat", 31);
        icons.sell = Assets.loadImage("/common.dat", 32);
        icons.fertilizer = Assets.loadImage("/common.dat", 33);
        icons.shovel = Assets.loadImage("/common.dat", 34);
        icons.upgrade = Assets.loadImage("/common.dat", 35);
        icons.crop = Assets.loadImage("/common.dat", 36);
        icons.remove = Assets.loadImage("/common.dat", 37);
        icons.list = Assets.loadImage("/common.dat", 38);
    }

    /**
     * Only the farm tool icons are dropped; the other pictures stay.
     */
    public static void unloadIcons() {
        icons.plant = null;
        icons.harvest = null;
        icons.buy = null;
        icons.sell = null;
        icons.fertilizer = null;
        icons.shovel = null;
        icons.upgrade = null;
        icons.crop = null;
        icons.remove = null;
        icons.list = null;
    }

    /** Server picture number id (crop pictures). */
    public static void load(int id, byte[] data) {
        try {
            // The cached mirror of the old picture is dropped so getAltImage mirrors the new one.
            // Bad data throws before either step and leaves the old picture.
            images.put(new Integer(id), Image.createImage(data, 0, data.length));
            altImages.remove(new Integer(id));
        } catch (Exception e) {
        }
    }

    /** Server picture of stage `stage` of number id (growth stages). */
    public static void load(int id, byte stage, byte[] data) {
        try {
            // Key is the number and stage joined by "_", e.g. 12_3.
            stageImages.put(id + "_" + stage, Image.createImage(data, 0, data.length));
        } catch (Exception e) {
        }
    }

    /**
     * Null until the server has sent a picture of that number.
     */
    public static Image getImage(int id) {
        return (Image) images.get(new Integer(id));
    }

    /** The picture of number id facing the other way. */
    public static Image getAltImage(int id) {
        Image image = (Image) altImages.get(new Integer(id));
        // Mirrored on first use and cached; stays null while there is no picture of that number.
        if (image == null && (image = getImage(id)) != null) {
            altImages.put(new Integer(id), image = MathUtil.mirror(image));
        }
        return image;
    }

    public static Image getStageImage(int id, byte stage) {
        return (Image) stageImages.get(id + "_" + stage);
    }

    /** Item picture by name, mirrored or not; 1x1 until it has come. */
    public static Image loadImage(String name, boolean mirror) {
        if (name == null || name.length() == 0) {
            return notLoaded;
        }
        Image image;
        if (mirror) {
            // The 1x1 placeholder is returned but not cached as a mirror, so a later call mirrors
            // the real picture once it has come.
            if ((image = (Image) mirrored.get(name)) == null && (image = loadImage(name, false)).getWidth() > 1) {
                mirrored.put(name, image = MathUtil.mirror(image));
            }
            return image;
        }
        // Memory first, then the record store; a stored picture is kept in memory afterwards.
        if ((image = (Image) named.get(name)) == null && (image = RecordStorage.readImage(recordName(name))) != null) {
            named.put(name, image);
        }
        if (image != null) {
            return image;
        }
        // requested stops a name from being queued twice while its answer is awaited.
        if (requested.get(name) == null) {
            requested.put(name, name);
            pending.addElement(name);
        }
        return notLoaded;
    }

    /** Answer of the file service to a request made by update(): {name, bytes}. */
    public static void reload(Object data) {
        Object[] answer = (Object[]) data;
        String name = (String) answer[0];
        byte[] bytes = (byte[]) answer[1];
        // Cleared before decoding, so a picture that fails to decode is asked for again on next
        // use.
        requested.remove(name);
        try {
            named.put(name, Image.createImage(bytes, 0, bytes.length));
            mirrored.remove(name);
            // Written to the record store only after it decoded.
            RecordStorage.writeImage(recordName(name), bytes);
        } catch (Exception e) {
        }
    }

    /** Sends the picture requests queued since the last tick. */
    public static void update() {
        // Requests wait while there is no player, since each one sends the player's id.
        if (pending.size() == 0 || Session.player == null) {
            return;
        }
        ServerConfig.connect();
        for (int i = 0; i < pending.size(); i++) {
            String name = (String) pending.elementAt(i);
            // The callback is registered under the name before the request goes out.
            NetworkManager.getInstance().registerCallback(name, new RefreshAction());
            NetworkManager.getInstance().sendRequest(Session.player.id, name);
        }
        // The queue empties, but requested keeps the names until answered or reset().
        pending.removeAllElements();
    }

    /** Forgets the requests not answered (leaving a scene): they are made again when needed. */
    public static void reset() {
        pending.removeAllElements();
        // Without this, names whose answers never came would never be queued again.
        requested.clear();
    }

    public static void clearAltImages() {
        altImages.clear();
        mirrored.clear();
    }

    public static void clearCache() {
        named.clear();
    }

    public static void clearImages() {
        images.clear();
        stageImages.clear();
    }

    public static void unloadCrops() {
        stageImages.clear();
    }

    public static void unloadFarm() {
        // Mirrors share the Integer keys of images, so only the mirrors of number pictures go;
        // named mirrors stay.
        Enumeration keys = images.keys();
        while (keys.hasMoreElements()) {
            altImages.remove(keys.nextElement());
        }
        images.clear();
    }

    // Record store names are short: keep the last 20 characters of the name
    private static String recordName(String name) {
        // E.g. a 25-character name keeps its last 20; names ending in the same 20 characters share
        // one record.
        return name.length() > 20 ? name.substring(name.length() - 20) : name;
    }

    public static void cinitclone() {
        images = new Hashtable();
        altImages = new Hashtable();
        stageImages = new Hashtable();
        named = new Hashtable();
        mirrored = new Hashtable();
        requested = new Hashtable();
        pending = new Vector();
        // A single fully transparent pixel; callers spot it by its width of 1.
        notLoaded = Image.createRGBImage(new int[1], 1, 1, true);
        icons = new Fonts();
    }

    public static void clears() {
        base = null;
        font = null;
        smallFont = null;
        titleFont = null;
        nameFont = null;
        highlightFont = null;
        largeFont = null;
        numberFont = null;
        hudFont = null;
        selectedIcon = null;
        emptyIcon = null;
        icons = null;
        images = null;
        altImages = null;
        stageImages = null;
        named = null;
        mirrored = null;
        requested = null;
        pending = null;
        notLoaded = null;
    }
}
