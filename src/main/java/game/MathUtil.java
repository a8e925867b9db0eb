/*
 * Static helpers for the game: a reseeded random source, horizontal image mirroring, clamping,
 * thousands-grouped number strings, and splitting a duration into clock parts. The shared state is
 * the public seed counter and the Random that the static initializer creates through cinitclone;
 * after clears nulls it, random fails until cinitclone runs again.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class MathUtil {
   public static long seed = 0L;
   private static Random rng;

   static {
      Static.regClass(31);
      cinitclone();
   }

   /**
    * Each call increments seed and reseeds, so results depend only on how many calls have been
    * made; setting seed back to 0 replays the same sequence. bound must be positive.
    */
   public static int random(int bound) {
      seed++;
      rng.setSeed(seed);
      return Math.abs(rng.nextInt()) % bound;
   }

   public static Image mirror(Image image) {
      int width = image.getWidth();
      int height = image.getHeight();
      // With an odd width the middle column has no partner and stays put; width 5 gives half 2,
      // swapping columns 0↔4 and 1↔3.
      int half = width >> 1;
      int[] pixels = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);

      for (int row = 0; row < height; row++) {
         int rowStart;
         int rowEnd = (rowStart = row * width) + width - 1;

         for (int col = 0; col < half; col++) {
            int pixel = pixels[rowStart + col];
            pixels[rowStart + col] = pixels[rowEnd - col];
            pixels[rowEnd - col] = pixel;
         }
      }

      return Image.createRGBImage(pixels, width, height, true);
   }

   public static int clamp(int value, int min, int max) {
      if (value < min) {
         return min;
      } else {
         return value > max ? max : value;
      }
   }

   public static String format(long value) {
      String tail = "";
      String digits;

      // Peels three digits at a time from the right: 1234567 leaves tail "234.567" and digits "1",
      // giving "1.234.567".
      for (digits = "" + value; digits.length() > 3; digits = digits.substring(0, digits.length() - 3)) {
         if (tail.length() == 0) {
            tail = digits.substring(digits.length() - 3, digits.length());
         } else {
            String group = digits.substring(digits.length() - 3, digits.length());
            tail = group + "." + tail;
         }
      }

      if (tail.length() == 0) {
         return digits;
      } else {
         digits = digits + "." + tail;
         return digits;
      }
   }

   public static String formatNumber(long value) {
      String tail = "";
      String digits;

      for (digits = "" + value; digits.length() > 3; digits = digits.substring(0, digits.length() - 3)) {
         if (tail.length() == 0) {
            tail = digits.substring(digits.length() - 3, digits.length());
         } else {
            String group = digits.substring(digits.length() - 3, digits.length());
            tail = group + "." + tail;
         }
      }

      if (tail.length() == 0) {
         return digits;
      } else {
         // Only the highest group is joined with a comma, so 1234567 becomes "1,234.567".
         digits = digits + "," + tail;
         return digits;
      }
   }

   public static int abs(int value) {
      return value > 0 ? value : -value;
   }

   // Splits seconds, rounded up to whole minutes, into {hours, minutes, minutes, days}.
   public static byte[] splitTime(long seconds) {
      // Partial minutes round up: 3661 seconds gives 61 minutes plus 1, which is 62, so hours 1,
      // minute 2, days 0.
      int minutes = (int)(seconds / 60L);
      if (seconds % 60L != 0L) {
         minutes++;
      }

      int hours = minutes / 60;
      byte minute = (byte)(minutes %= 60);
      byte minuteAgain = (byte)(minutes % 60);
      byte days = (byte)(hours / 24);
      hours %= 24;
      byte[] result;
      (result = new byte[4])[0] = (byte)hours;
      result[1] = minute;
      result[2] = minuteAgain;
      result[3] = days;
      return result;
   }

   public static int max(int first, int second) {
      return first > second ? first : second;
   }

   public static void cinitclone() {
      rng = new Random();
   }

   /**
    * Returns the random sequence to its start but leaves no Random in place.
    */
   public static void clears() {
      seed = 0L;
      rng = null;
   }
}
