/*
 * Shows a timed notice that rises from the top of the bottom button bar, stays for three seconds
 * and sinks back, then clears running. The constructor wraps the text to half the display width
 * and sizes a right-aligned box; start must run before update because it sets the start and stop
 * positions. Each update call moves the box by a fixed step and reads the given time only to time
 * the pause.
 */
package game;

public final class TimedMessage extends Animator {
   private int scrollY;
   private int stopY;
   private int textX;
   private int boxWidth;
   private int boxHeight;
   private String[] lines;
   private byte state;
   private long stateStartTime;

   public TimedMessage(String text) {
      this.lines = Resources.smallFont.wrap(text, Display2.width >> 1);
      if (this.lines.length > 0) {
         // Width is the larger of the first line plus 10 and each later line plus 4: a 50 px first
         // line and a 58 px second line give 62.
         this.boxWidth = Resources.smallFont.stringWidth(this.lines[0]) + 10;

         for (int i = 1; i < this.lines.length; i++) {
            int lineWidth;
            if ((lineWidth = Resources.smallFont.stringWidth(this.lines[i]) + 4) > this.boxWidth) {
               this.boxWidth = lineWidth;
            }
         }

         // Right-aligned, one pixel from the right edge.
         this.textX = Display2.width - this.boxWidth - 1;
         // Two lines of a 12 px font give 31. With no lines, width, height and x all stay 0.
         this.boxHeight = Resources.smallFont.getHeight() * this.lines.length + 7;
      }
   }

   public final void start() {
      this.running = true;
      this.state = 0;
      this.scrollY = Display2.height - Layout.buttonHeight;
      // The box's bottom edge then meets the top of the button bar.
      this.stopY = Display2.height - Layout.buttonHeight - this.boxHeight;
      NavigableScreen screen;
      if ((screen = (NavigableScreen)Display2.current) == null) {
         return;
      }
   }

   public final void paint() {
      Display2.graphics.setColor(14473688);
      UiPainter.drawCard(
         this.textX, this.scrollY, this.boxWidth, this.boxHeight, Display2.graphics
      );
      Display2.graphics.setColor(0);
      UiPainter.drawBorder(this.textX, this.scrollY, this.boxWidth, this.boxHeight, Display2.graphics);

      for (int i = 0; i < this.lines.length; i++) {
         // Lines are spaced by the font height, 3 px in from the left edge and 2 px down from the
         // top.
         Resources.smallFont.drawString(
            Display2.graphics,
            this.lines[i],
            this.textX + 3,
            this.scrollY + 2 + i * Resources.smallFont.getHeight(),
            0
         );
      }
   }

   public final void update(long now) {
      switch (this.state) {
         case 0:
            // Rises 3 px a call; a gap of 31 takes ten steps to reach 1, then snaps to stopY and
            // starts the pause.
            if (MathUtil.abs(this.scrollY - this.stopY) >= 3) {
               this.scrollY -= 3;
            } else {
               this.scrollY = this.stopY;
               this.state = 1;
               this.stateStartTime = now;
            }
            break;
         case 1:
            if (now - this.stateStartTime >= 3000L) {
               this.state = 2;
            }
            break;
         case 2:
            // Sinks 3 px a call until within 3 px of the start position; the position is not
            // snapped before running is cleared.
            if (MathUtil.abs(Display2.height - Layout.buttonHeight - this.scrollY) >= 3) {
               this.scrollY += 3;
            } else {
               this.running = false;
            }
            break;
         case 3:
            if (MathUtil.abs(this.scrollY - this.stopY) >= 6) {
               this.scrollY += 6;
            } else {
               this.scrollY = this.stopY;
               this.state = 4;
               this.stateStartTime = now;
            }
            break;
         case 4:
            if (now - this.stateStartTime >= 2500L) {
               this.state = 5;
            }
         case 5:
         default:
      }
   }
}
