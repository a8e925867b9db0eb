/*
 * Draws colour gradients and elliptical glows for the UI, and builds tinted silhouettes of images.
 * Each channel is pulled out of a 0xRRGGBB colour, interpolated in 10-bit fixed point by
 * interpolateColor and packed again by setGradientColor. Gradient bars and glow fills can be drawn
 * once into an off-screen image and reused, kept in two lazily created Hashtables whose int[] keys
 * are matched by value in a linear scan. The static initializer registers the class and switches
 * both caches on; clears switches them off and drops the stored images.
 */
package app.ui3;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PaintUtil {

    /**
     * Gates caching in drawGradientBar only; glowCacheEnabled gates drawCachedFill.
     */
    private static boolean cacheEnabled;
    public static boolean glowCacheEnabled;
    /**
     * Both caches stay null until the first image is stored, so lookups must accept a null table.
     */
    private static Hashtable glowCache;
    private static Hashtable gradientCache;
            
    /**
     * Draws one line per pixel step across the area, each line's colour interpolated by step over
     * the total span. A horizontal gradient uses vertical lines and a vertical gradient uses
     * horizontal lines. With a width or height of zero, the loop draws nothing.
     */
    private static void drawGradientLines(Graphics g, int startColor, int endColor, int x, int y, int width, int height, boolean horizontal) {
        int startRed = ((startColor >> 16) & 0xff);
        int startGreen = ((startColor >> 8) & 0xff);
        int startBlue = (startColor & 0xff);
        int endRed = ((endColor >> 16) & 0xff);
        int endGreen = ((endColor >> 8) & 0xff);
        int endBlue = (endColor & 0xff);
        int endX = x + width;
        int endY = y + height;
        if (horizontal) {
            for (int step = 0; step < width; step++) {
                setGradientColor(g, startRed, startGreen, startBlue, endRed, endGreen, endBlue, width, step);
                g.drawLine(x + step, y, x + step, endY);
            }
            return;
        }
        for (int step = 0; step < height; step++) {
            setGradientColor(g, startRed, startGreen, startBlue, endRed, endGreen, endBlue, height, step);
            g.drawLine(x, y + step, endX, y + step);
        }
    }
    
    // Fills the area with endColor and draws a concentric glow towards startColor; cached as an image when enabled
    public static void drawCachedFill(Graphics g, int startColor, int endColor, int x, int y, int width, int height, int drawX, int drawY, int glowWidth, int glowHeight) {
        // The drawX, drawY, x and y arguments are not read; the fill always starts at 0,0 and the
        // glow at 0,-10.
        if (glowCacheEnabled) {
            Image cached;
            // The lookup key holds the two colours, a 1 tag, the glow size and 0. The fill width
            // and height are not part of the key.
            if ((cached = findCachedImage(glowCache, startColor, endColor, 1, glowWidth, glowHeight, 0)) == null) {
                Image buf;
                Graphics bufGraphics;
                (bufGraphics = (buf = Image.createImage(width, height)).getGraphics()).setColor(endColor);
                bufGraphics.fillRect(0, 0, width, height);
                drawRoundGlow(bufGraphics, startColor, endColor, 0, -10, glowWidth, glowHeight);
                // 0x10 | 4 is Graphics.TOP | Graphics.LEFT.
                g.drawImage(buf, 0, 0, 0x10 | 4);
                if (glowCache == null) {
                    glowCache = new Hashtable();
                }
                cacheImage(buf, glowCache, startColor, endColor, 1, glowWidth, glowHeight, 0);
                return;
            }
            g.drawImage(cached, 0, 0, 0x10 | 4);
            return;
        }
        g.setColor(endColor);
        g.fillRect(0, 0, width, height);
        drawRoundGlow(g, startColor, endColor, 0, -10, glowWidth, glowHeight);
    }

    /**
     * Fills concentric ellipses, each 2 pixels smaller and offset 1 pixel inward, until either
     * size reaches zero. For example, a glow of 40x20 gives 10 ellipses with heights 20, 18, down
     * to 2.
     */
    private static void drawRoundGlow(Graphics g, int startColor, int endColor, int x, int y, int width, int height) {
        int startRed = ((startColor >> 16) & 0xff);
        int startGreen = ((startColor >> 8) & 0xff);
        int startBlue = (startColor & 0xff);
        int endRed = ((endColor >> 16) & 0xff);
        int endGreen = ((endColor >> 8) & 0xff);
        int endBlue = (endColor & 0xff);
        int maxSize = height;
        while (width > 0 && height > 0) {
            // Uses the current height against the starting height. The outermost ellipse (step
            // equals max) gets exactly endColor, which blends into the endColor background. Inner
            // ellipses move toward startColor.
            setGradientColor(g, startRed, startGreen, startBlue, endRed, endGreen, endBlue, maxSize, height);
            g.fillArc(x, y, width, height, 0, 360);
            width -= 2;
            height -= 2;
            x++;
            y++;
        }
    }

    private static void setGradientColor(Graphics g, int startRed, int startGreen, int startBlue, int endRed, int endGreen, int endBlue, int maxStep, int currentStep) {
        // Each interpolated channel is masked back into its byte before the three are ORed into
        // one RGB value.
        g.setColor(interpolateColor(startRed, endRed, maxStep, currentStep) << 16 & 0xff0000 | interpolateColor(startGreen, endGreen, maxStep, currentStep) << 8 & 0xff00 | interpolateColor(startBlue, endBlue, maxStep, currentStep) & 0xff);
    }

    private static int interpolateColor(int startValue, int endValue, int maxStep, int currentStep) {
        if (startValue == endValue) {
            return startValue;
        }
        // Fraction in 10-bit fixed point. For example, with start 0, end 255, maxStep 100 and step
        // 50: scale is 51200/100 = 512, delta is 255*512 >> 10 = 127, and the result is 127. Equal
        // channels return early, so a maxStep of 0 only divides when the channels differ.
        int scale = (currentStep << 10) / maxStep;
        int delta = (Math.abs(startValue - endValue) * scale) >> 10;
        if (startValue > endValue) {
            return startValue - delta;
        }
        return startValue + delta;
    }

    private static void cacheImage(Image image, Hashtable cache, int key1, int key2, int key3, int width, int height, int key4) {
        // An int[] key hashes by identity, so lookups cannot use get with a fresh array;
        // findCachedImage scans instead.
        cache.put(new int[]{key1, key2, key3, width, height, key4}, image);
    }

    private static Image findCachedImage(Hashtable cache, int key1, int key2, int key3, int width, int height, int key4) {
        if (cache != null) {
            Enumeration enumeration = cache.keys();
            while (enumeration.hasMoreElements()) {
                int[] cacheKey;
                // Compares all six slots by value, then fetches the entry with the stored key
                // instance itself.
                if ((cacheKey = (int[]) enumeration.nextElement())[0] == key1 && cacheKey[1] == key2 && cacheKey[2] == key3 && cacheKey[3] == width && cacheKey[4] == height && cacheKey[5] == key4) {
                    return (Image) cache.get(cacheKey);
                }
            }
        }
        return null;
    }

    /**
     * Builds a single-colour copy of the image with the same shape. Pixels judged to show the
     * background become fully transparent, and every other pixel with any alpha becomes tint.
     */
    public static Image tintImage(Image image, int tint) {
        int width = image.getWidth();
        int height = image.getHeight();
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        int[] buffer1 = new int[imgWidth * imgHeight];
        int[] buffer2 = new int[buffer1.length];

        Image mutableImage = Image.createImage(imgWidth, imgHeight);
        Graphics mutableGraphics = mutableImage.getGraphics();

        // First rendering pass with black background
        mutableGraphics.setColor(0);
        mutableGraphics.fillRect(0, 0, imgWidth, imgHeight);
        mutableGraphics.drawRegion(image, 0, 0, imgWidth, imgHeight, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        mutableImage.getRGB(buffer1, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        // Second rendering pass with white background
        mutableGraphics.setColor(0xFFFFFF);
        mutableGraphics.fillRect(0, 0, imgWidth, imgHeight);
        mutableGraphics.drawRegion(image, 0, 0, imgWidth, imgHeight, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        mutableImage.getRGB(buffer2, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        int[] originalPixels = new int[buffer1.length];
        image.getRGB(originalPixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        // Clear pixels that show the background on both passes
        for (int i = 0; i < originalPixels.length; i++) {
            // A pixel that is pure black over black and pure white over white let the background
            // through on both passes, so it is cleared.
            if ((buffer1[i] & 0xFFFFFF) == 0 && (buffer2[i] & 0xFFFFFF) == 0xFFFFFF) {
                originalPixels[i] = 0;
            }
        }

        // Apply tint to non-transparent pixels
        int[] pixels = originalPixels;
        int length = pixels.length;
        while (--length >= 0) {
            if (pixels[length] >>> 24 > 0) {
                // tint is written unchanged, top byte included, and createRGBImage with alpha
                // processing reads that byte as the pixel's alpha.
                pixels[length] = tint;
            }
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Drops all cached images but leaves the enable flags as they are, so the next draws rebuild
     * the caches.
     */
    public static void clearCaches() {
        if (gradientCache != null) {
            gradientCache.clear();
            gradientCache = null;
        }
        if (glowCache != null) {
            glowCache.clear();
            glowCache = null;
        }
    }

    public static void cinitclone() {
        cacheEnabled = true;
        glowCacheEnabled = true;
    }

    /**
     * Turns caching off and drops both tables, so later draws paint directly.
     */
    public static void clears() {
        cacheEnabled = false;
        glowCacheEnabled = false;
        gradientCache = null;
        glowCache = null;
    }

    static {
        // Registers the class with id 0x1a before enabling the caches.
        Static.regClass(0x1a);
        cinitclone();
    }

    public static void drawGradientBar(Graphics g, int startColor, int endColor, int x, int y, int width, int height, boolean horizontal) {
		// Negative sizes draw nothing.
		if(width >= 0 && height >= 0)
		{
			if(cacheEnabled)
			{
				Image gameimage;
				// The last key slot records orientation: 1 for vertical and 0 for horizontal. This
				// keeps the two orientations of the same colours and size apart.
				if((gameimage = findCachedImage(gradientCache, startColor, endColor, 0, width, height, !horizontal ? 1 : 0)) == null)
				{
					gameimage = Image.createImage(width, height);
					// The gradient is rendered once at 0,0 into the buffer and then placed at x,y.
					// A cache hit reuses it at any position.
					drawGradientLines(gameimage.getGraphics(), startColor, endColor, 0, 0, width, height, horizontal);
					if(gradientCache == null)
						gradientCache = new Hashtable();
					cacheImage(gameimage, gradientCache, startColor, endColor, 0, width, height, !horizontal ? 1 : 0);
				}
                g.drawImage(gameimage, x, y, 0x10 | 4);
			}
			else
			{
                // Without caching, the lines are drawn straight at x,y every call.
                drawGradientLines(g, startColor, endColor, x, y, width, height, horizontal);
			}
		}
    }
}
