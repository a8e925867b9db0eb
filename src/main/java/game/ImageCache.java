package game;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws gradients and oval glows, optionally keeping the rendered images in static tables keyed by
 * int[] parameter arrays.
 */
public final class ImageCache {

    private static Hashtable shadowCache;
    private static Hashtable fillCache;

    /// Whether to cache/read shadow data
    private static boolean cacheEnabled;

    /// Whether to call drawImage() or use raw drawRect/fillArc
    public static boolean fastDraw;



    // -- Shadow caching --



    /**
     * Draw a two-tone rectangular gradient.  If cacheEnabled is set,
     * these are cached for later reuse.
     */
    public static void drawCachedRect(Graphics g, int colorA, int colorB,
                                      int offsetX, int offsetY, int w, int h,
                                      boolean horz) {
        // An empty or negative area draws nothing, which also keeps Image.createImage from
        // rejecting the size.
        if (w <= 0  ||  h <= 0) return;

        if (!cacheEnabled) {
            drawGradientStrips(g, colorA, colorB, offsetX, offsetY, w, h, horz);

        } else {
            // The draw offset is not part of the key, so one cached image serves every position.
            // The last slot holds 0 for horizontal and 1 for vertical.
            Image shadow = findCached(shadowCache, colorA, colorB, 0, w, h, horz ? 0 : 1);

            if (shadow == null) {
                shadow = Image.createImage(w, h);
                drawGradientStrips(shadow.getGraphics(), colorA, colorB,
                                   0, 0, w, h, horz);

                if (shadowCache == null) shadowCache = new Hashtable();
                storeCached(shadow, shadowCache, colorA, colorB, 0, w, h, horz ? 0 : 1);
            }

            g.drawImage(shadow, offsetX, offsetY, g.TOP|g.LEFT);
        }
    }


    /**
     * Fill a w x h area at the origin with colorB and draw an oval glow over it.
     * If fastDraw is set, the result is cached.  x, y, anchor and iColor are not used.
     */
    public static void drawBlendedFill(Graphics g, int colorA, int colorB,
                                       int x, int y, int w, int h, int anchor, int iColor,
                                       int cornerWidth, int cornerHeight) {
        if (fastDraw == false) {
            g.setColor(colorB);
            g.fillRect(0, 0, w, h);
            // The glow starts ten pixels above the filled area.
            drawRoundGlow(g, colorA, colorB, 0, -10, cornerWidth, cornerHeight);
            return;
        }
        // Caching here follows fastDraw, not cacheEnabled. The key order w, cornerWidth,
        // cornerHeight, h must match the storeCached call below.
        Image fill = findCached(fillCache, colorA, colorB, w, cornerWidth, cornerHeight, h);
        if (fill == null) {
            fill = Image.createImage(w, h);
            Graphics gr = fill.getGraphics();
            gr.setColor(colorB);
            gr.fillRect(0, 0, w, h);
            drawRoundGlow(gr, colorA, colorB, 0, -10, cornerWidth, cornerHeight);
            g.drawImage(fill, 0, 0, g.TOP | g.LEFT);

            if (fillCache == null) {
                fillCache = new Hashtable();
            }
            storeCached(fill, fillCache, colorA, colorB, w, cornerWidth, cornerHeight, h);
            return;
        }
        g.drawImage(fill, 0, 0, g.TOP | g.LEFT);
    }


    /**
     * Draw a two-tone rectangular gradient at given coordinates.
     */
    private static void drawGradientStrips(Graphics g, int colorA, int colorB,
                                           int offsetX, int offsetY, int w, int h,
                                           boolean horz) {
        int aR = (colorA >> 16) & 0xff;
        int aG = (colorA >>  8) & 0xff;
        int aB = (colorA      ) & 0xff;
        int bR = (colorB >> 16) & 0xff;
        int bG = (colorB >>  8) & 0xff;
        int bB = (colorB      ) & 0xff;

        int endX = offsetX + w;
        int endY = offsetY + h;

        if (horz) {
            for (int i = 0; i < w; ++i) {
                // Column 0 is pure colorA, and each later column moves one step of w toward
                // colorB, so the last column stays one step short of it.
                setBlendColor(g, aR, aG, aB, bR, bG, bB, w, i);
                g.drawLine(offsetX + i, offsetY, offsetX + i, endY);
            }

        } else {
            for (int i = 0; i < h; ++i) {
                setBlendColor(g, aR, aG, aB, bR, bG, bB, h, i);
                g.drawLine(offsetX, offsetY + i, endX, offsetY + i);
            }
        }
    }


    /**
     * Draw glow effect by filling a series of progressively smaller ovals of the same
     * center.
     */
    private static void drawRoundGlow(Graphics g, int colorA, int colorB,
                                      int startX, int startY, int size, int borderOffset) {
        int aR = (colorA >> 16) & 0xff;
        int aG = (colorA >> 8)  & 0xff;
        int aB = (colorA & 0xff);
        int bR = (colorB >> 16) & 0xff;
        int bG = (colorB >> 8)  & 0xff;
        int bB = (colorB & 0xff);

        // The outer oval is step borderOffset, which is pure colorB, and each inner oval moves two
        // steps toward colorA.
        int segment = borderOffset;
        int interval = size;

        while (interval > 0 && segment > 0) {
            setBlendColor(g, aR, aG, aB, bR, bG, bB, borderOffset, segment);
            g.fillArc(startX, startY, interval, segment, 0, 360);
            // Shrinking both axes by 2 and shifting the origin by 1 keeps every oval centred. The
            // loop ends when either axis reaches zero.
            interval -= 2;
            segment -= 2;
            startX++;
            startY++;
        }
    }

    /** Set the graphics color to step i of limit in a gradual colour transition. */
    private static void setBlendColor(Graphics g, int aR, int aG, int aB,
                                      int bR, int bG, int bB, int limit, int i) {
        g.setColor( (blendChannel(aR, bR, limit, i) << 16) & 0x00ff0000   |
                    (blendChannel(aG, bG, limit, i) <<  8) & 0x0000ff00   |
                   (blendChannel(aB, bB, limit, i))       & 0xff);
    }


    /** Calculate gradient value = start + (end - start) * (i/limit). */
    private static int blendChannel(int start, int end, int limit, int i) {
        // Equal channels return early and skip the division.
        if (start == end) return start;

        // This uses fixed point with 10 fraction bits. For start 0, end 200, limit 8 and i 2, i
        // becomes 256 and delta is 200*256>>10 = 50. limit must be non-zero, and every caller
        // passes a positive one.
        i = (i << 10) / limit;
        int delta = (Math.abs(start - end) * i) >> 10;

        return start > end ? start - delta :
                             start + delta;
    }


    /** Store an image in the cache, mapped from parameter values. */
    private static void storeCached(Image img, Hashtable table,
                                    int colorA, int colorB, int x, int y, int w, int h) {
        int[] params = {colorA, colorB, x, y, w, h};
        // Images are stored only after a failed lookup, so each parameter set appears at most
        // once.
        table.put(params, img);
    }


    /** Retrieve an image from a Hashtable, or null if none matches. */
    private static Image findCached(Hashtable table,
                                    int colorA, int colorB, int x, int y, int w, int h) {
        if (table != null) {
            // int[] keys hash by identity, so a fresh array never matches through get. The keys
            // are scanned and compared element by element instead.
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                int[] params = (int[]) e.nextElement();
                if (params[0] == colorA  &&  params[1] == colorB  &&
                    params[2] == x  &&  params[3] == y  &&
                    params[4] == w  &&  params[5] == h) {
                    // The lookup uses the stored key array itself, the only one get can find.
                    return (Image) table.get(params);
                }
            }
        }

        return null;
    }


    // -- Image color combining --



    /**
     * Return an image in which non-transparent pixels from image are drawn in rgb.
     */
    public static Image tintImage(Image image, int rgb) {
        int w = image.getWidth();
        int h = image.getHeight();

        int[] blackRGB = new int[w * h];
        int[] whiteRGB = new int[w * h];
        Image scratch = Image.createImage(w, h);
        Graphics gr = scratch.getGraphics();

        /// Image drawn over black

        gr.setColor(0);
        gr.fillRect(0, 0, w, h);
        gr.drawRegion(image, 0, 0, w, h, 0, 0, 0, Graphics.TOP|Graphics.LEFT);

        scratch.getRGB(blackRGB, 0, w, 0, 0, w, h);

        /// Image drawn over white

        gr.setColor(0xffffff);
        gr.fillRect(0, 0, w, h);
        gr.drawRegion(image, 0, 0, w, h, 0, 0, 0, Graphics.TOP|Graphics.LEFT);

        scratch.getRGB(whiteRGB, 0, w, 0, 0, w, h);

        /// Clear the pixels where both backgrounds show through unchanged
        /// (fully transparent pixels)

        int[] rgb0 = new int[w * h];
        image.getRGB(rgb0, 0, w, 0, 0, w, h);

        for (int i = 0; i < rgb0.length; ++i) {
            // Only colour bits are compared. A pixel that leaves both backgrounds unchanged is
            // fully transparent.
            if ((blackRGB[i] & 0xffffff) == 0x000000  &&
                (whiteRGB[i] & 0xffffff) == 0xffffff) {
                rgb0[i] = 0x00000000;
            }
        }

        /// Recolor these remaining pixels in rgb

        for (int i = rgb0.length; --i >= 0; ) {
            if (rgb0[i] >>> 24 > 0) {  // >>> causes unsigned shift
                // rgb is used as a whole ARGB value, so its top byte becomes the alpha: 0xff0000ff
                // is opaque blue and 0x0000ff is invisible.
                rgb0[i] = rgb;
            }
        }

        // true keeps each pixel's alpha.
        return Image.createRGBImage(rgb0, w, h, true);
    }



    // -- Object Life-Cycle Management --



    /** Clear and drop the cached images. */
    public static void clearCaches() {
        // The tables are emptied before being dropped, and the next cached draw creates them
        // again.
        if (shadowCache != null) {
            shadowCache.clear();
            shadowCache = null;
        }

        if (fillCache != null) {
            fillCache.clear();
            fillCache = null;
        }
    }

    /**
     * Turns on both caching paths. This is the state right after class loading.
     */
    public static void cinitclone() {
        cacheEnabled = true;
        fastDraw = true;
    }

    /**
     * Drops the tables without emptying them and turns off both caching paths.
     */
    public static void clears() {
        cacheEnabled = false;
        fastDraw = false;
        shadowCache = null;
        fillCache = null;
    }

    static {
        Static.regClass(26);
        cinitclone();
    }

}
