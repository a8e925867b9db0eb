/*
 * Paints color gradients and a filled panel of concentric ovals, and recolors the opaque pixels of
 * an image. The two paint methods share one pattern: look up a rendered image in a static
 * Hashtable by six ints, render it off-screen on a miss, store it and draw it. Without caching
 * they draw straight to the target. Every color goes through setBlendedColor, which blends each
 * 8-bit channel in fixed point. The static block calls cinitclone, which turns both caches on.
 * clears turns them off and drops them, while clearCaches only empties them.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GradientPainter
{

    public GradientPainter()
    {
    }

    /**
     * The cache key is start color, end color, 0, width, height and 0 for horizontal or 1 for
     * vertical. The target x and y are not part of it, so a gradient of the same size and colors
     * is reused at any position.
     */
    public static void paintCachedGradient(Graphics g, int startColor, int endColor, int x, int y, int width, int height, boolean horizontal)
    {
        // Nothing is drawn for an empty or negative area, so Image.createImage below never
        // receives a non-positive size.
        if(width <= 0 || height <= 0)
            return;
        if(cacheEnabled)
        {
            Image gradientImage = findCachedImage(shadeCache, startColor, endColor, 0, width, height, horizontal ? 0 : 1);
            if(gradientImage == null)
            {
                gradientImage = Image.createImage(width, height);
                drawGradientFill(gradientImage.getGraphics(), startColor, endColor, 0, 0, width, height, horizontal);
                if(shadeCache == null)
                    shadeCache = new Hashtable();
                storeCachedImage(gradientImage, shadeCache, startColor, endColor, 0, width, height, horizontal ? 0 : 1);
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's top-left
            // corner.
            g.drawImage(gradientImage, x, y, 20);
        } else
        {
            drawGradientFill(g, startColor, endColor, x, y, width, height, horizontal);
        }
    }

    /**
     * Fills panelWidth by panelHeight with borderColor, then paints the oval blend at 0,-10,
     * always anchored at the target's origin. The cache key uses only fillColor, borderColor,
     * width and height, with 1 in the third slot.
     */
    public static void paintFilledPanel(Graphics g, int fillColor, int borderColor, int secondaryFillColor, int thirdFillColor, int panelWidth, int panelHeight, int sixthFillColor, int seventhFillColor, int width, int height)
    {
        if(gradientCacheEnabled)
        {
            Image gradientFrame = findCachedImage(gradientCache, fillColor, borderColor, 1, width, height, 0);
            if(gradientFrame == null)
            {
                // On a miss the image is built at panel size, not oval size, so the border fill
                // covers everything behind the ovals.
                gradientFrame = Image.createImage(panelWidth, panelHeight);
                Graphics frameGraphics = gradientFrame.getGraphics();
                frameGraphics.setColor(borderColor);
                frameGraphics.fillRect(0, 0, panelWidth, panelHeight);
                drawRoundedFill(frameGraphics, fillColor, borderColor, 0, -10, width, height);
                // The new image is drawn before it is stored, so this call already shows the
                // result.
                g.drawImage(gradientFrame, 0, 0, 20);
                if(gradientCache == null)
                    gradientCache = new Hashtable();
                storeCachedImage(gradientFrame, gradientCache, fillColor, borderColor, 1, width, height, 0);
            } else
            {
                g.drawImage(gradientFrame, 0, 0, 20);
            }
        } else
        {
            g.setColor(borderColor);
            g.fillRect(0, 0, panelWidth, panelHeight);
            drawRoundedFill(g, fillColor, borderColor, 0, -10, width, height);
        }
    }

    /**
     * Draws one line per pixel step across the area. Horizontal varies the color along x with
     * vertical lines, and vertical varies it along y with horizontal lines. step stops at size -
     * 1, so the far edge gets close to endColor without reaching it. Example: red 0 to 255 over
     * width 4 gives the last column factor 3072/4 = 768, which is 255*768>>10 = 191.
     */
    private static void drawGradientFill(Graphics graphics, int startColor, int endColor, int x, int y, int width, 
                                        int height, boolean horizontal)
    {
        int startRed = (startColor >> 16) & 0xff;
        int startGreen = (startColor >> 8) & 0xff;
        int startBlue = startColor & 0xff;
        int endRed = (endColor >> 16) & 0xff;
        int endGreen = (endColor >> 8) & 0xff;
        int endBlue = endColor & 0xff;
        int right = x + width;
        int bottom = y + height;
        int step;
        if(horizontal)
        {
            for(step = 0; step < width; step++)
            {
                setBlendedColor(graphics, startRed, startGreen, startBlue, endRed, endGreen, endBlue, width, step);
                graphics.drawLine(x + step, y, x + step, bottom);
            }

        } else
        {
            for(step = 0; step < height; step++)
            {
                setBlendedColor(graphics, startRed, startGreen, startBlue, endRed, endGreen, endBlue, height, step);
                graphics.drawLine(x, y + step, right, y + step);
            }

        }
    }

    // Draws shrinking concentric ovals, blending from the start color towards the end color.
    private static void drawRoundedFill(Graphics g, int startColor, int endColor, int x, int y, int w, int h)
    {
        // The starting height is kept as the blend total, while h shrinks each pass.
        int h0 = h;
        int r1 = (startColor >> 16) & 0xff;
        int g1 = (startColor >> 8) & 0xff;
        int b1 = startColor & 0xff;
        int r2 = (endColor >> 16) & 0xff;
        int g2 = (endColor >> 8) & 0xff;
        int b2 = endColor & 0xff;
        // Each pass shrinks the oval by 2 in both directions and moves its corner by 1, so the
        // ovals stay concentric. The loop ends once either size reaches zero. The first pass has h
        // == h0, which gives factor 1024, so the outer oval is exactly endColor. Example: h0 = 40
        // and h = 20 lands halfway, and the colors move toward startColor at the center. In
        // paintFilledPanel endColor is the border color, so the edge matches the background.
        for(; w > 0 && h > 0; h -= 2)
        {
            setBlendedColor(g, r1, g1, b1, r2, g2, b2, h0, h);
            g.fillArc(x, y, w, h, 0, 360);
            w -= 2;
            x++;
            y++;
        }

    }

    private static void setBlendedColor(Graphics g, int startRed, int startGreen, int startBlue, int endRed, int endGreen, int endBlue, 
                                       int total, int current)
    {
        int red = blendChannel(startRed, endRed, total, current);
        int green = blendChannel(startGreen, endGreen, total, current);
        int blue = blendChannel(startBlue, endBlue, total, current);
        // Each channel is masked into its own byte of a 0xRRGGBB value, so the result has no alpha
        // bits.
        g.setColor((red << 16 & 0xff0000) | (green << 8 & 0xff00) | (blue & 0xff));
    }

    // Linear interpolation in 10-bit fixed point.
    private static int blendChannel(int start, int end, int total, int current)
    {
        // Equal channels return at once, before the division, so total only matters when the
        // channels differ. Callers pass a total above zero whenever they reach this point.
        if(start == end)
            return start;
        // current/total scaled by 1024. Example: current 1 and total 4 give 256, and with diff 200
        // the delta is 200*256>>10 = 50. diff is at most 255 and factor at most 1024, so the
        // product cannot overflow.
        int factor = (current << 10) / total;
        int diff = Math.abs(start - end);
        int delta = diff * factor >> 10;
        if(start > end)
            return start - delta;
        else
            return start + delta;
    }

    private static void storeCachedImage(Image img, Hashtable cache, int param0, int param1, int param2, int param3, int param4, int param5)
    {
        // A new array is the key on every store. Both callers store only after findCachedImage
        // missed, so no two keys hold the same values.
        int key[] = {
            param0, param1, param2, param3, param4, param5
        };
        cache.put(key, img);
    }

    // Array keys hash by identity, so the keys are compared by value here.
    private static Image findCachedImage(Hashtable cache, int param0, int param1, int param2, int param3, int param4, int param5)
    {
        if(cache != null)
        {
            int key[];
            // Lookup is a linear scan over every key, so the cost grows with the number of cached
            // sizes and colors.
            for(Enumeration keys = cache.keys(); keys.hasMoreElements();)
            {
                key = (int[])keys.nextElement();
                if(key[0] == param0 && key[1] == param1 && key[2] == param2 && key[3] == param3 && key[4] == param4 && key[5] == param5)
                    return (Image)cache.get(key);
            }

        }
        return null;
    }

    /**
     * Draws the source over an all-black and then an all-white off-screen image to find
     * see-through pixels. It then replaces every pixel whose alpha is above zero with tintColor.
     * tintColor is used as a full ARGB value, so its top byte becomes the pixel alpha: 0xFF0000FF
     * gives opaque blue, and 0x000000FF gives nothing visible.
     */
    public static Image tintOpaquePixels(Image source, int tintColor)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropW = width;
        int cropH = height;
        int x = 0;
        int y = 0;
        Image maskImg = source;
        int w = cropW;
        int h = cropH;
        // Three w*h buffers: the source's own ARGB, and the composites over black and over white.
        int alpha[] = new int[w * h];
        int mask0[] = new int[w * h];
        int mask1[] = new int[w * h];
        Image temp = Image.createImage(w, h);
        Graphics g = temp.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        // Transform 0 is Sprite.TRANS_NONE, and anchor 20 places the region at the top-left.
        g.drawRegion(maskImg, x, y, w, h, 0, 0, 0, 20);
        temp.getRGB(mask0, 0, w, 0, 0, w, h);
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        g.drawRegion(maskImg, x, y, w, h, 0, 0, 0, 20);
        temp.getRGB(mask1, 0, w, 0, 0, w, h);
        // The source's own ARGB fills alpha. The loop below then zeroes each pixel that the two
        // composites show as see-through.
        maskImg.getRGB(alpha, 0, w, 0, 0, w, h);
        // A pixel that shows the black and the white background is transparent.
        for(int i = 0; i < alpha.length; i++)
        {
            int b0 = mask0[i] & 0xffffff;
            int b1 = mask1[i] & 0xffffff;
            // An opaque pixel looks the same over both backgrounds. Only a pixel that is pure
            // black over black and pure white over white is treated as fully transparent.
            if(b0 == 0 && b1 == 0xffffff)
                alpha[i] = 0;
        }

        int rgb[] = alpha;
        int size = rgb.length;
        while(--size >= 0) 
            if(rgb[size] >>> 24 > 0)
                rgb[size] = tintColor;
        // true makes createRGBImage honor the alpha bytes, so pixels set to 0 stay transparent.
        return Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * Drops both caches but leaves the enable flags as they are, so the next paint rebuilds its
     * image and creates a new Hashtable.
     */
    public static void clearCaches()
    {
        if(shadeCache != null)
        {
            shadeCache.clear();
            shadeCache = null;
        }
        if(gradientCache != null)
        {
            gradientCache.clear();
            gradientCache = null;
        }
    }

    /**
     * Turns both caches on. The static block calls this, and it can be called again after clears.
     */
    public static void cinitclone() {

        cacheEnabled = true;
        gradientCacheEnabled = true;
    }

    /**
     * With both flags false, the paint methods draw directly every time and the caches stay null.
     */
    public static void clears() {

        cacheEnabled = false;
        shadeCache = null;
        gradientCacheEnabled = false;
        gradientCache = null;
    }

        /**
         * Gradient images from paintCachedGradient. It is created on the first miss.
         */
        private static Hashtable shadeCache;
        private static boolean cacheEnabled;
        /**
         * Public, so code outside this class can switch panel caching on or off independently.
         */
        public static boolean gradientCacheEnabled;
        /**
         * Panel images from paintFilledPanel. It is created on the first miss.
         */
        private static Hashtable gradientCache;

        static {
            Static.regClass(26);
            cinitclone();
        }
}
