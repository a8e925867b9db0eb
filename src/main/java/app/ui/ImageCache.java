/*
 * Draws colour gradients and shaded panels, either straight onto a Graphics or through off-screen
 * Images kept in two static Hashtables, and builds single-colour silhouettes of images.
 * drawGradientRect uses gradientCache while cacheEnabled is set, and drawCachedPanel uses
 * outlineCache while shadeEnabled is set; on a miss each renders an Image, stores it under a
 * six-int key and draws it. All colour stepping goes through setBlendColor and blendChannel in
 * 10-bit fixed point. cinitclone, run by the static initialiser, turns both flags on, clears turns
 * them off and drops the tables, and clearCaches empties the tables but keeps the flags.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache {
   /**
    * Panel images from drawCachedPanel, keyed {centerColor, edgeColor, glowWidth, width, height,
    * glowHeight}; null until the first store.
    */
   private static Hashtable outlineCache;
   /**
    * Gradient images keyed {fromColor, toColor, 0, width, height, 0 for horizontal or 1 for
    * vertical}; null until the first store.
    */
   private static Hashtable gradientCache;
   /**
    * Gates only the gradient cache; when false each call redraws line by line onto g.
    */
   private static boolean cacheEnabled;
   /**
    * Gates only the panel cache; when false the panel is still drawn, just without an intermediate
    * Image.
    */
   public static boolean shadeEnabled;

   /**
    * Negative width or height draws nothing. The key leaves out x and y, so one cached image
    * serves the same gradient at any position.
    */
   public static void drawGradientRect(Graphics g, int fromColor, int toColor, int x, int y, int width, int height, boolean horizontal) {
      Image image = null;
      if(width >= 0 && height >= 0) {
         if(cacheEnabled) {
            image = findCachedImage(gradientCache, fromColor, toColor, 0, width, height, horizontal?0:1);
            if(image == null) {
               image = Image.createImage(width, height);
               drawLinearGradient(image.getGraphics(), fromColor, toColor, 0, 0, width, height, horizontal);
               if(gradientCache == null) {
                  gradientCache = new Hashtable();
               }

               cacheImage(image, gradientCache, fromColor, toColor, 0, width, height, horizontal?0:1);
            }

            // Anchor 20 is TOP|LEFT, so (x, y) is the image's top-left corner.
            g.drawImage(image, x, y, 20);
         } else {
            drawLinearGradient(g, fromColor, toColor, x, y, width, height, horizontal);
         }
      }

   }

   /**
    * The panel is always drawn at the Graphics origin. Its key puts glowWidth and glowHeight in
    * the slots the gradient cache uses for kind and orientation, so the two tables must stay
    * separate.
    */
   public static void drawCachedPanel(Graphics g, int centerColor, int edgeColor, int x, int y, int width, int height, int glowX, int glowY, int glowWidth, int glowHeight) {
      if(shadeEnabled) {
         Image image;
         if((image = findCachedImage(outlineCache, centerColor, edgeColor, glowWidth, width, height, glowHeight)) == null) {
            image = Image.createImage(width, height);
            Graphics imageGraphics = image.getGraphics();
            imageGraphics.setColor(edgeColor);
            imageGraphics.fillRect(0, 0, width, height);
            // The glow ellipse starts 10 pixels above the top edge, so its upper part falls
            // outside the image.
            drawRadialGlow(imageGraphics, centerColor, edgeColor, 0, -10, glowWidth, glowHeight);
            // On a miss the new image is drawn before it is stored, so the first call already
            // shows the panel.
            g.drawImage(image, 0, 0, 20);
            if(outlineCache == null) {
               outlineCache = new Hashtable();
            }

            cacheImage(image, outlineCache, centerColor, edgeColor, glowWidth, width, height, glowHeight);
         } else {
            g.drawImage(image, 0, 0, 20);
         }
      } else {
         g.setColor(edgeColor);
         g.fillRect(0, 0, width, height);
         drawRadialGlow(g, centerColor, edgeColor, 0, -10, glowWidth, glowHeight);
      }

   }

   /**
    * Draws one line per column when horizontal, otherwise one per row, each coloured step/total of
    * the way from fromColor to toColor, so the last line stops one step short of toColor. Example:
    * width 4 with red going 0 to 255 gives 0, 63, 127, 191.
    */
   private static void drawLinearGradient(Graphics g, int fromColor, int toColor, int x, int y, int width, int height, boolean horizontal) {
      int fromRed = fromColor >> 16 & 255;
      int fromGreen = fromColor >> 8 & 255;
      int fromBlue = fromColor & 255;
      int toRed = toColor >> 16 & 255;
      int toGreen = toColor >> 8 & 255;
      int toBlue = toColor & 255;
      int right = x + width;
      int bottom = y + height;
      int step;
      if(horizontal) {
         for(step = 0; step < width; ++step) {
            setBlendColor(g, fromRed, fromGreen, fromBlue, toRed, toGreen, toBlue, width, step);
            g.drawLine(x + step, y, x + step, bottom);
         }
      } else {
         for(step = 0; step < height; ++step) {
            setBlendColor(g, fromRed, fromGreen, fromBlue, toRed, toGreen, toBlue, height, step);
            g.drawLine(x, y + step, right, y + step);
         }
      }

   }

   // Concentric filled ellipses, shrinking by 2 pixels per step, shaded from the edge colour inwards.
   private static void drawRadialGlow(Graphics g, int centerColor, int edgeColor, int x, int y, int width, int height) {
      int centerRed = centerColor >> 16 & 255;
      int centerGreen = centerColor >> 8 & 255;
      int centerBlue = centerColor & 255;
      int edgeRed = edgeColor >> 16 & 255;
      int edgeGreen = edgeColor >> 8 & 255;
      int edgeBlue = edgeColor & 255;
      // The starting height stays the divisor while height shrinks, so the outermost ellipse gets
      // the full edge colour and inner ones move toward centerColor. Example: height 10, red 0 at
      // the centre and 200 at the edge: step 10 gives 200, step 8 gives ratio 819 and 159.
      int totalHeight = height;

      // Stops once either size reaches zero or below; a zero starting height never enters the
      // loop, so blendChannel never divides by zero from here.
      while(width > 0 && height > 0) {
         setBlendColor(g, centerRed, centerGreen, centerBlue, edgeRed, edgeGreen, edgeBlue, totalHeight, height);
         g.fillArc(x, y, width, height, 0, 360);
         ++x;
         ++y;
         width -= 2;
         height -= 2;
      }

   }

   /**
    * Packs the three blended channels into 0xRRGGBB; each mask keeps its channel inside its own
    * byte.
    */
   private static void setBlendColor(Graphics g, int fromRed, int fromGreen, int fromBlue, int toRed, int toGreen, int toBlue, int total, int step) {
      g.setColor((blendChannel(fromRed, toRed, total, step) << 16 & 16711680) + (blendChannel(fromGreen, toGreen, total, step) << 8 & '\uff00') + (blendChannel(fromBlue, toBlue, total, step) & 255));
   }

   // Linear interpolation in 10-bit fixed point between two channel values.
   private static int blendChannel(int from, int to, int total, int step) {
      // Equal channels return at once and skip the division.
      if(from == to) {
         return from;
      } else {
         // ratio is step/total scaled by 1024; a zero total would throw, but both callers only
         // reach this with a positive total.
         int ratio = (step << 10) / total;
         int delta = Math.abs(from - to) * ratio >> 10;
         // The delta is applied toward to, so for a step between 0 and total the result stays
         // between from and to.
         if(from > to) {
            return from - delta;
         } else {
            return from + delta;
         }
      }
   }

   /**
    * The key is a new int array each time; Hashtable compares arrays by identity, so get with a
    * freshly built array would miss, which is why findCachedImage scans.
    */
   private static void cacheImage(Image image, Hashtable cache, int color1, int color2, int kind, int width, int height, int orientation) {
      cache.put(new int[]{color1, color2, kind, width, height, orientation}, image);
   }

   // Keys are int arrays, so the lookup compares their contents one by one.
   private static Image findCachedImage(Hashtable cache, int color1, int color2, int kind, int width, int height, int orientation) {
      if(cache != null) {
         Enumeration keys = cache.keys();

         while(keys.hasMoreElements()) {
            int[] key;
            // Linear scan over every key; the first key matching all six values wins.
            if((key = (int[])keys.nextElement())[0] == color1 && key[1] == color2 && key[2] == kind && key[3] == width && key[4] == height && key[5] == orientation) {
               // Looks up with the stored key object itself, so the identity-based match succeeds.
               return (Image)cache.get(key);
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Returns an image the size of source whose visible pixels are all replaced by color, taken as
    * a full ARGB value, and whose background pixels become 0.
    */
   public static Image makeOutlineImage(Image source, int color) {
      int width = source.getWidth();
      int height = source.getHeight();
      int pixelCount = width * height;
      int[] onBlack = new int[pixelCount];
      int[] onWhite = new int[pixelCount];
      Image buffer = Image.createImage(width, height);
      Graphics g;
      (g = buffer.getGraphics()).setColor(0);
      g.fillRect(0, 0, width, height);
      g.drawRegion(source, 0, 0, width, height, 0, 0, 0, 20);
      buffer.getRGB(onBlack, 0, width, 0, 0, width, height);
      g.setColor(0xffffff);
      g.fillRect(0, 0, width, height);
      g.drawRegion(source, 0, 0, width, height, 0, 0, 0, 20);
      buffer.getRGB(onWhite, 0, width, 0, 0, width, height);
      int[] pixels = new int[pixelCount];
      // The result starts from the source's own ARGB data; the two renders only decide which
      // pixels are cleared.
      source.getRGB(pixels, 0, width, 0, 0, width, height);

      // A pixel that shows the background on both fills is treated as transparent.
      for(int i = 0; i < pixelCount; ++i) {
         // Example: a pixel read as 0x000000 over black and 0xFFFFFF over white shows each fill
         // unchanged, so it is cleared to 0.
         if((onBlack[i] & 16777215) == 0 && (onWhite[i] & 16777215) == 16777215) {
            pixels[i] = 0;
         }
      }

      int index = pixels.length;

      while(--index >= 0) {
         // The unsigned shift yields the alpha byte; any alpha above zero counts as visible and
         // takes color.
         if(pixels[index] >>> 24 > 0) {
            pixels[index] = color;
         }
      }

      // true keeps the alpha channel, so cleared pixels stay transparent.
      return Image.createRGBImage(pixels, width, height, true);
   }

   /**
    * Only empties and drops the tables; the flags keep their values, so the next cached draw
    * starts a new table.
    */
   public static void clearCaches() {
      if(gradientCache != null) {
         gradientCache.clear();
         gradientCache = null;
      }

      if(outlineCache != null) {
         outlineCache.clear();
         outlineCache = null;
      }

   }

   public static void cinitclone() {
      cacheEnabled = true;
      shadeEnabled = true;
   }

   /**
    * Turns both caches off and drops the tables without emptying them.
    */
   public static void clears() {
      cacheEnabled = false;
      shadeEnabled = false;
      gradientCache = null;
      outlineCache = null;
   }

   static {
      // Registration with id 26 runs before cinitclone, so caching is on once the class is
      // initialised.
      Static.regClass(26);
      cinitclone();
   }
}
