/*
 * Shows a black screen with a centred logo, a cycling wait message and the version text in the
 * bottom-right corner, while startLoading runs StartupTask on its own thread. Once the intro is
 * marked done and more than 40 updates have passed, update drops the logo and opens an
 * IntroScreen. The message advances to the next of its three versions each time frameTime moves on
 * by more than 8.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
   private int tick;
   private Image logo;
   private boolean introDone;
   public int loadingStep;
   private String[] messages;
   private String pendingMessage;
   private long lastMessageTime;
   private int messageIndex;

   static {
      // Registers index 2, which Static maps back to this class.
      Static.regClass(2);
      cinitclone();
   }

   public SplashScreen() {
      this.introDone = false;
      this.loadingStep = 0;
      this.messages = new String[3];
      this.pendingMessage = null;
      this.messageIndex = 0;
      this.screenId = "SPLASH_SCREEN";
      this.logo = Resources2.loadImage("/logo.dat", 0);
      // Starting from the current frameTime makes the first message change wait a full interval.
      this.lastMessageTime = Display2.frameTime;
      this.messages[0] = "Xin chờ.";
      this.messages[1] = "Xin chờ..";
      this.messages[2] = "Xin chờ...";
      ImageLoader.init();
   }

   public final void startLoading() {
      (new Thread(new StartupTask(this))).start();
   }

   public final void update() {
      super.update();
      // The logo stays up for at least 41 updates, even if loading finishes at once.
      if (this.tick > 40 && this.introDone) {
         this.logo = null;
         (new IntroScreen()).open(0);
      }

      if (Display2.frameTime - this.lastMessageTime > 8L) {
         this.lastMessageTime = Display2.frameTime;
         // The index cycles 0, 1, 2, 0, so one to three dots are shown.
         this.messageIndex = (this.messageIndex + 1) % 3;
      }

      ++this.tick;
   }

   public final void paint() {
      super.paint();
      Display2.graphics.setColor(0);
      Font font = ImageLoader.defaultFont;
      Display2.graphics.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
      int textY;
      if (this.logo != null) {
         Display2.graphics.drawImage(this.logo, Display2.screenWidth >> 1, Display2.screenHeight >> 1, 3);
         // The text sits below the logo: half the logo height plus 10 below textY.
         textY = Display2.textY + (this.logo.getHeight() >> 1) + 10;
      } else {
         textY = Display2.textY;
      }

      // The text is placed using the width of the shortest message, so its left edge stays fixed
      // as dots are added.
      int textX = Display2.centerX - (font.stringWidth(this.messages[0]) >> 1);
      font.drawString(Display2.graphics, this.messages[this.messageIndex], textX, textY, 20);
      font.drawString(Display2.graphics, Game.versionText, Display2.screenWidth - 2, Display2.screenHeight - 15, 24);
   }

   public final boolean acceptsKey(int keyCode) {
      return true;
   }

   static boolean setIntroDone(SplashScreen screen, boolean done) {
      // This static accessor lets code outside the class mark the intro as done so update can
      // leave the splash.
      screen.introDone = true;
      return true;
   }

   public static void cinitclone() {
   }

   public static void clears() {
   }
}
