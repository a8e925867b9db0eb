package app.ui3;

public final class ScrollNotice extends Task {
   private int scrollY;
   private int stopY;
   private int textX;
   private int boxWidth;
   private int boxHeight;
   private String[] lines;
   private byte state;
   private long stateStartTime;

   public ScrollNotice(String text) {
      this.lines = Assets2.smallFont.wrap(text, GameCanvas.screenWidth >> 1);
      if (this.lines.length > 0) {
         this.boxWidth = Assets2.smallFont.stringWidth(this.lines[0]) + 10;

         for (int i = 1; i < this.lines.length; i++) {
            int lineWidth;
            if ((lineWidth = Assets2.smallFont.stringWidth(this.lines[i]) + 4) > this.boxWidth) {
               this.boxWidth = lineWidth;
            }
         }

         this.textX = GameCanvas.screenWidth - this.boxWidth - 1;
         this.boxHeight = Assets2.smallFont.getHeight() * this.lines.length + 7;
      }
   }

   public final void startScroll() {
      this.running = true;
      this.state = 0;
      this.scrollY = GameCanvas.screenHeight - UiPainter.margin;
      this.stopY = GameCanvas.screenHeight - UiPainter.margin - this.boxHeight;
      Screen screen;
      if ((screen = (Screen)GameCanvas.getCurrentScreen()) == null) {
         return;
      }
   }

   public final void drawText() {
      GameCanvas.graphics.setColor(14473688);
      HudRenderer.drawFilledBox(
         this.textX, this.scrollY, this.boxWidth, this.boxHeight, GameCanvas.graphics
      );
      GameCanvas.graphics.setColor(0);
      HudRenderer.drawBorder(this.textX, this.scrollY, this.boxWidth, this.boxHeight, GameCanvas.graphics);

      for (int i = 0; i < this.lines.length; i++) {
         Assets2.smallFont.draw(
            GameCanvas.graphics,
            this.lines[i],
            this.textX + 3,
            this.scrollY + 2 + i * Assets2.smallFont.getHeight(),
            0
         );
      }
   }

   public final void update(long now) {
      switch (this.state) {
         case 0:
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
            if (MathUtil.abs(GameCanvas.screenHeight - UiPainter.margin - this.scrollY) >= 3) {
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
