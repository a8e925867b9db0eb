/*
 * Splash screen shown while startup loading runs. The constructor loads the logo and the shared
 * assets. Each tick moves the waiting message through three dot counts, and after enough frames,
 * once loading is done, hands over to LoginScreen. Every frame paints a black screen with the logo
 * centred and the message below it.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class Controller extends ScreenManager {
   private boolean loaded = false;
   private int frameTick;
   public int flag = 0;
   private Image logo;
   /**
    * Three variants of the waiting message, picked by messageIndex.
    */
   private String[] messages = new String[3];
   private long lastTick;
   private int messageIndex = 0;
   private String title4;

   public Controller() {
      this.title4 = null;
      this.title = "SPLASH_SCREEN";
      this.logo = Loader.loadImage("/logo.dat", 0);
      this.lastTick = Screen.currentTime;
      this.messages[0] = "Xin chờ.";
      this.messages[1] = "Xin chờ..";
      this.messages[2] = "Xin chờ...";
      Assets.load();
   }

   public final void resetDialog() {
      // The startup work runs on its own thread, so ticking and painting go on while it runs.
      new Thread(new StartupTask(this)).start();
   }

   public final void tick() {
      super.tick();
      // Both conditions must hold, so the splash stays up until frameTick reaches 41 even if
      // loading finishes sooner.
      if (this.frameTick > 40 && this.loaded) {
         // Dropping the logo makes clearBackground put the text at the screen centre.
         this.logo = null;
         new LoginScreen().enterScreen(0);
      }

      if (Screen.currentTime - this.lastTick > 8L) {
         this.lastTick = Screen.currentTime;
         // Cycles 0, 1, 2, 0, so the dots grow and then reset.
         this.messageIndex = (this.messageIndex + 1) % 3;
      }

      this.frameTick++;
   }

   public final void clearBackground() {
      super.clearBackground();
      Screen.graphics.setColor(0);
      TextRenderer font = Assets.font;
      Screen.graphics.fillRect(0, 0, Screen.width, Screen.height);
      int textY;
      if (this.logo != null) {
         // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the screen.
         Screen.graphics.drawImage(this.logo, Screen.width >> 1, Screen.height >> 1, 3);
         // Puts the text 10 px below the logo's bottom edge: centerY 160 with a 60 px logo gives
         // 160 + 30 + 10 = 200.
         textY = Screen.centerY + (this.logo.getHeight() >> 1) + 10;
      } else {
         textY = Screen.centerY;
      }

      // The x position comes from the one-dot message, so the text starts at the same x as the
      // dots grow.
      int textX = Screen.centerX - (font.getWidth(this.messages[0]) >> 1);
      font.drawText(Screen.graphics, this.messages[this.messageIndex], textX, textY, 20);
      font.drawText(Screen.graphics, AppConfig.appName, Screen.width - 2, Screen.height - 15, 24);
   }

   public final boolean handleKeyCode(int keyCode) {
      // Consumes every key, so no input reaches anything else during the splash.
      return true;
   }

   static boolean markLoaded(Controller controller, boolean value) {
      // Sets loaded to true whatever value is passed, and always returns true.
      controller.loaded = true;
      return true;
   }

   static {
      Static.regClass(2);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public static void clears() {
   }
}
