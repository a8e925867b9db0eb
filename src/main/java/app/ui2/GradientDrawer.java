/*
 * Paints linear gradient rectangles and a glow box made of concentric filled ellipses, and
 * recolors every visible pixel of an image to one color. Colors are blended channel by channel in
 * interpolateChannel using 10-bit fixed-point fractions. When caching is on, finished gradients
 * are rendered into off-screen images and kept in two static Hashtables keyed by int arrays of
 * colors and sizes, which findCachedImage searches linearly. The caches and their enable flags are
 * class-wide: cinitclone and clears set the flags, and clearCaches and clears drop the caches.
 */
package app.ui2;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GradientDrawer {
    /**
     * Read only by drawGradientRect; cinitclone sets it true and clears sets it false, and while
     * it is false each rectangle is painted line by line straight onto the target.
     */
    private static boolean rectCacheEnabled;
    public static boolean gradientCacheEnabled;
    /**
     * Created on the first cache miss; it is null before that and after clearCaches or clears,
     * which findCachedImage treats as a miss.
     */
    private static Hashtable rectCache;
    private static Hashtable gradientCache;

    static {
        Static.regClass(26);
        cinitclone();
    }

    public static void drawGradientRect(Graphics g, int fromColor, int toColor, int x, int y, int width, int height, boolean horizontal) {
        if (width >= 0 && height >= 0) {
            // Zero-sized rectangles skip the cache because Image.createImage rejects non-positive
            // dimensions; negative sizes were already filtered above, so nothing is drawn for
            // them.
            if (rectCacheEnabled && width > 0 && height > 0) {
                Image image;
                // The key holds both colors, the size and a direction flag (0 horizontal, 1
                // vertical) with kind 0, but no position, so one cached image is reused at any x
                // and y.
                if ((image = findCachedImage(rectCache, fromColor, toColor, 0, width, height, horizontal ? 0 : 1)) == null) {
                    image = Image.createImage(width, height);
                    drawGradientStrips(image.getGraphics(), fromColor, toColor, 0, 0, width, height, horizontal);
                    if (rectCache == null) {
                        rectCache = new Hashtable();
                    }

                    cacheImage(image, rectCache, fromColor, toColor, 0, width, height, horizontal ? 0 : 1);
                }

                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner lands
                // on x, y.
                g.drawImage(image, x, y, 20);
            } else {
                drawGradientStrips(g, fromColor, toColor, x, y, width, height, horizontal);
            }

        }
    }

    public static void drawGradientBox(Graphics g, int innerColor, int outerColor, int x, int y, int width, int height, int glowX, int glowY, int glowWidth, int glowHeight) {
        if (gradientCacheEnabled) {
            Image image;
            // The box size is kept in the kind and direction slots of the key.
            if ((image = findCachedImage(gradientCache, innerColor, outerColor, width, glowWidth, glowHeight, height)) == null) {
                // On a miss the box is rendered once into a mutable image, drawn, then stored, so
                // later calls with the same colors and sizes only copy it.
                Image buffer = Image.createImage(width, height);
                Graphics bufferGraphics = buffer.getGraphics();
                bufferGraphics.setColor(outerColor);
                bufferGraphics.fillRect(0, 0, width, height);
                fillGradientArcs(bufferGraphics, innerColor, outerColor, 0, -10, glowWidth, glowHeight);
                g.drawImage(buffer, 0, 0, 20);
                if (gradientCache == null) {
                    gradientCache = new Hashtable();
                }

                cacheImage(buffer, gradientCache, innerColor, outerColor, width, glowWidth, glowHeight, height);
            } else {
                g.drawImage(image, 0, 0, 20);
            }
        } else {
            g.setColor(outerColor);
            g.fillRect(0, 0, width, height);
            fillGradientArcs(g, innerColor, outerColor, 0, -10, glowWidth, glowHeight);
        }
    }

    /**
     * Draws one line per pixel along the gradient axis, each colored by its step fraction; for
     * width 4 from red 0 to 255 the columns get 0, 63, 127 and 191, so the last strip stops one
     * step short of toColor.
     */
    private static void drawGradientStrips(Graphics g, int fromColor, int toColor, int x, int y, int width, int height, boolean horizontal) {
        int fromRed = fromColor >> 16 & 255;
        int fromGreen = fromColor >> 8 & 255;
        int fromBlue = fromColor & 255;
        int toRed = toColor >> 16 & 255;
        int toGreen = toColor >> 8 & 255;
        int toBlue = toColor & 255;
        int right = x + width;
        int bottom = y + height;
        int color;
        int step;
        if (horizontal) {
            for (step = 0; step < width; ++step) {
                color = interpolateChannel(fromRed, toRed, width, step) << 16 & 16711680 | interpolateChannel(fromGreen, toGreen, width, step) << 8 & '\uff00' | interpolateChannel(fromBlue, toBlue, width, step) & 255;
                g.setColor(color);
                g.drawLine(x + step, y, x + step, bottom);
            }

        } else {
            for (step = 0; step < height; ++step) {
                color = interpolateChannel(fromRed, toRed, height, step) << 16 & 16711680 | interpolateChannel(fromGreen, toGreen, height, step) << 8 & '\uff00' | interpolateChannel(fromBlue, toBlue, height, step) & 255;
                g.setColor(color);
                g.drawLine(x, y + step, right, y + step);
            }

        }
    }

    // Draws shrinking ellipses, fading from the outer color at the edge toward the inner color.
    private static void fillGradientArcs(Graphics g, int innerColor, int outerColor, int x, int y, int width, int height) {
        int innerRed = innerColor >> 16 & 255;
        int innerGreen = innerColor >> 8 & 255;
        int innerBlue = innerColor & 255;
        int outerRed = outerColor >> 16 & 255;
        int outerGreen = outerColor >> 8 & 255;
        int outerBlue = outerColor & 255;
        int startHeight = height;

        // Each pass shrinks the ellipse by 2 and moves its corner by 1, keeping it centered; a
        // 20-high glow gives heights 20, 18, ..., 2, which is 10 ellipses, the first in outerColor
        // and the rest stepping toward innerColor.
        for (; width > 0 && height > 0; width -= 2, height -= 2) {
            setInterpolatedColor(g, innerRed, innerGreen, innerBlue, outerRed, outerGreen, outerBlue, startHeight, height);
            g.fillArc(x, y, width, height, 0, 360);
            ++x;
            ++y;
        }

    }

    private static void setInterpolatedColor(Graphics g, int fromRed, int fromGreen, int fromBlue, int toRed, int toGreen, int toBlue, int total, int step) {
        g.setColor(interpolateChannel(fromRed, toRed, total, step) << 16 & 16711680 | interpolateChannel(fromGreen, toGreen, total, step) << 8 & '\uff00' | interpolateChannel(fromBlue, toBlue, total, step) & 255);
    }

    /**
     * Blends in 10-bit fixed point: ratio is step/total scaled by 1024 and the channel moves that
     * share of the gap, rounded down. From 0 to 255 with total 10 and step 5, ratio is 512 and the
     * result is 127. Equal channels return early, and every caller passes a total of at least 1.
     */
    private static int interpolateChannel(int from, int to, int total, int step) {
        if (from == to) {
            return from;
        } else {
            int ratio = (step << 10) / total;
            int delta = (Math.abs(from - to) * ratio) / 1024;
            return from > to ? from - delta : from + delta;
        }
    }

    // Keys are int arrays, so lookups compare their contents in findCachedImage.
    private static void cacheImage(Image image, Hashtable cache, int fromColor, int toColor, int kind, int width, int height, int direction) {
        int[] key = new int[]{fromColor, toColor, kind, width, height, direction};
        cache.put(key, image);
    }

    /**
     * Scans every key and returns the image of the first one whose six values all match, so lookup
     * time grows with the number of cached entries; a null cache yields null.
     */
    private static Image findCachedImage(Hashtable cache, int fromColor, int toColor, int kind, int width, int height, int direction) {
        if (cache != null) {
            Enumeration keys = cache.keys();

            while (keys.hasMoreElements()) {
                int[] key = (int[]) keys.nextElement();
                if (key[0] == fromColor && key[1] == toColor && key[2] == kind && key[3] == width && key[4] == height && key[5] == direction) {
                    return (Image) cache.get(key);
                }
            }
        }

        return null;
    }

    /**
     * Returns a new image the size of source in which every visible pixel is replaced by color,
     * used as a full ARGB value including its alpha byte.
     */
    public static Image tintImage(Image source, int color) {
        int width = source.getWidth();
        int height = source.getHeight();
        int size = width * height;
        int[] onBlack = new int[size];
        int[] onWhite = new int[size];
        // The source is composited once over black and once over white into this scratch buffer,
        // to find pixels that leave both backgrounds unchanged.
        Image buffer = Image.createImage(width, height);
        Graphics bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);
        bufferGraphics.drawRegion(source, 0, 0, width, height, 0, 0, 0, 20);
        buffer.getRGB(onBlack, 0, width, 0, 0, width, height);
        bufferGraphics.setColor(16777215);
        bufferGraphics.fillRect(0, 0, width, height);
        bufferGraphics.drawRegion(source, 0, 0, width, height, 0, 0, 0, 20);
        buffer.getRGB(onWhite, 0, width, 0, 0, width, height);
        int[] pixels = new int[size];
        source.getRGB(pixels, 0, width, 0, 0, width, height);

        // A pixel that leaves both the black and the white background unchanged is transparent
        for (int i = 0; i < size; ++i) {
            if ((onBlack[i] & 16777215) == 0 && (onWhite[i] & 16777215) == 16777215) {
                pixels[i] = 0;
            }
        }

        int index = pixels.length;

        while (--index >= 0) {
            // Any pixel with nonzero alpha, even a faint edge, becomes exactly color, so the
            // output has no partial transparency beyond what color itself carries.
            if (pixels[index] >>> 24 > 0) {
                pixels[index] = color;
            }
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Drops both caches but leaves the enable flags alone, so the next cached draw rebuilds them
     * from empty.
     */
    public static void clearCaches() {
        if (rectCache != null) {
            rectCache.clear();
            rectCache = null;
        }

        if (gradientCache != null) {
            gradientCache.clear();
            gradientCache = null;
        }

    }

    public static void cinitclone() {
        rectCacheEnabled = true;
        gradientCacheEnabled = true;
    }

    /**
     * Disables both caches and drops them without clearing, so later draws paint directly until
     * cinitclone runs again.
     */
    public static void clears() {
        rectCacheEnabled = false;
        gradientCacheEnabled = false;
        rectCache = null;
        gradientCache = null;
    }
}
