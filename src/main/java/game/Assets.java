package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reader of the art packs (Static slot 47): /profile.dat, /bg.dat, /common.dat, /farm.dat, /logo.dat,
 * /basic.dat, /banner.dat, resources of the jar whose pictures are taken by index.
 *
 * Pack format (big-endian, as DataInputStream reads it):
 *   u16 count, then count entries of { s32 length, length bytes of a PNG }; length 0 marks an empty entry.
 *
 * open(pack) makes a pack the current one and loadImage(index) takes its pictures; loadImage(pack, index)
 * takes one picture of any pack and leaves the current pack as it is. The art is not shipped: a missing
 * pack, entry or undecodable picture gives a blank (fully transparent) picture, of the size the code that
 * draws it expects (table below), else 16x16; the stage backdrop tiles of /bg.dat are blank light grey (see blank).
 */
public final class Assets {
    private static String packName;

    private static byte[][] entries;

    private static final String[] PACKS = { "/profile.dat", "/bg.dat", "/common.dat", "/farm.dat", "/logo.dat", "/basic.dat", "/banner.dat" };

    /** Sizes the drawing code needs: pack (index in PACKS), entry, width, height. */
    private static final int[] SIZES = {
        // Avatar: the shadow/label sheet (regions up to 40x71), the flash (23x13), the legs (kind 8: a 41-wide
        // standing frame and a 40-wide walking frame side by side, 20 high)
        0, 17, 40, 71,   0, 18, 23, 13,   0, 23, 81, 20,
        // ProfileChooser / ProfileItem: two 36x32 frames side by side
        0, 44, 72, 32,   0, 46, 72, 32,
        // SceneManager: map tiles are 64x64 (map width = columns << 6)
        1, 31, 64, 64,   1, 32, 64, 64,   1, 33, 64, 64,   1, 34, 64, 64,   1, 35, 64, 64,   1, 36, 64, 64,
        1, 37, 64, 64,   1, 38, 64, 64,   1, 39, 64, 64,   1, 40, 64, 64,   1, 41, 64, 64,   1, 42, 64, 64,
        // BetGameScreen: a 6-frame strip
        2, 21, 24, 144,
        // Fonts.icons (see Fonts): coin, lock, badge, strips of 14x14 frames, bubble frame, list tile,
        // top edge, bet cell, 4-frame badge sheet, 43x21 scenery, bullet, arrow, mark, decor, cursor, smileys
        2, 0, 10, 10,    2, 1, 12, 12,    2, 2, 12, 12,    2, 3, 70, 14,    2, 4, 28, 14,    2, 6, 70, 14,
        2, 7, 70, 14,    2, 8, 5, 11,     2, 9, 64, 64,    2, 10, 64, 4,    2, 11, 24, 24,   2, 12, 16, 64,
        2, 16, 43, 21,   2, 17, 8, 8,     2, 18, 10, 6,    2, 22, 10, 10,   2, 23, 48, 48,   2, 24, 32, 48,
        2, 25, 24, 24,   2, 26, 10, 10,   2, 39, 300, 12,
        // FarmScreen: isometric plots
        3, 5, 64, 32,    3, 6, 64, 32,    3, 7, 64, 32,    3, 22, 64, 32,   3, 23, 64, 32,
        // FarmScreen menu bar (MenuBar cells, ProfileItem): farm tools, two 36x32 frames side by side
        2, 29, 72, 32,   2, 30, 72, 32,   2, 31, 72, 32,   2, 32, 72, 32,   2, 33, 72, 32,   2, 34, 72, 32,
        2, 35, 72, 32,   2, 36, 72, 32,   2, 37, 72, 32,   2, 38, 72, 32,   3, 35, 72, 32,
        // Resources: 2-frame check icon, 8-frame spinner (16x16), frame corners, the 6-frame tile sheet
        5, 1, 12, 24,    5, 2, 16, 128,   5, 3, 10, 10,    5, 7, 16, 96
    };

    private static Hashtable blanks;

    static {
        Static.regClass(47);
        cinitclone();
    }

    public static void open(String name) {
        if (name.equals(packName)) {
            return;
        }
        packName = name;
        entries = readPack(name, -1);
    }

    public static Image loadImage(int index) {
        return decode(packName, entries, index);
    }

    public static Image loadImage(String name, int index) {
        if (name.equals(packName)) {
            return decode(name, entries, index);
        }
        return decode(name, readPack(name, index), index);
    }

    // Reads the entries of a pack (only entry `only` when only >= 0); null when the pack is missing or broken
    private static byte[][] readPack(String name, int only) {
        InputStream in = null;
        try {
            if ((in = Assets.class.getResourceAsStream(name)) == null) {
                return null;
            }
            DataInputStream data = new DataInputStream(in);
            int count = data.readUnsignedShort();
            byte[][] list = new byte[count][];
            for (int i = 0; i < count; i++) {
                int length = data.readInt();
                if (length < 0) {
                    break;
                }
                if (only >= 0 && i != only) {
                    while (length > 0) {
                        int skipped = data.skipBytes(length);
                        if (skipped <= 0) {
                            data.readByte();
                            skipped = 1;
                        }
                        length -= skipped;
                    }
                    continue;
                }
                data.readFully(list[i] = new byte[length]);
                if (i == only) {
                    break;
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static Image decode(String name, byte[][] list, int index) {
        if (list != null && index >= 0 && index < list.length && list[index] != null && list[index].length > 0) {
            try {
                return Image.createImage(list[index], 0, list[index].length);
            } catch (Exception e) {
            }
        }
        return blank(name, index);
    }

    private static Image blank(String name, int index) {
        int w = 16;
        int h = 16;
        for (int i = 0; i < SIZES.length; i += 4) {
            if (PACKS[SIZES[i]].equals(name) && SIZES[i + 1] == index) {
                w = SIZES[i + 2];
                h = SIZES[i + 3];
                break;
            }
        }
        // the nine backdrop tiles of a stage (bg pack entries 2-10, 12-20, 22-30) lie 3x3 at 0/107/213 under the
        // whole view (SceneManager): as the art does, a blank one still covers the screen, so it is 107x107 and opaque
        boolean backdrop = PACKS[1].equals(name) && index >= 2 && index <= 30 && index % 10 != 1;
        if (backdrop) {
            w = h = 107;
        }
        // so do the 64x64 map tiles of the world's stages (bg pack entries 31-42: 5 rows of 64 under the view)
        boolean opaque = backdrop || PACKS[1].equals(name) && index >= 31 && index <= 42;
        String key = w + "x" + h + (opaque ? "o" : "");
        Image image;
        if (blanks == null) {
            blanks = new Hashtable();
        }
        if ((image = (Image) blanks.get(key)) == null) {
            int[] rgb = new int[w * h];
            for (int i = opaque ? rgb.length : 0; --i >= 0;) {
                rgb[i] = 0xFFE0E0E0;
            }
            blanks.put(key, image = Image.createRGBImage(rgb, w, h, !opaque));
        }
        return image;
    }

    public static void cinitclone() {
        blanks = new Hashtable();
    }

    public static void clears() {
        packName = null;
        entries = null;
        blanks = null;
    }
}
