/*
 * Shows a logo and a three-step waiting message on a black screen, then hands over to a new
 * LoginScreen. refreshPopup starts a StartupTask on its own thread, and setLoaded sets the loaded
 * flag. tick switches screens only when that flag is set and more than 40 ticks have passed.
 */
package game;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends NavigableScreen {

  static
  {
    Static.regClass(2);cinitclone();}


  private int tickCount;
  private Image logo; private boolean loaded = false;
  public int progress = 0;

  private String[] messages = new String[3];
  private String pending= null; private long lastMessageTime; private int messageIndex = 0;
  public SplashScreen() {
    name = "SPLASH_SCREEN";
    logo = Assets.loadImage("/logo.dat", 0);
    lastMessageTime = Display2.frame;
    messages[0] = "Xin ch\u1edd.";
    messages[1] = "Xin ch\u1edd..";
    messages[2] = "Xin ch\u1edd...";
    Fonts.load();
  }
  
  public final void refreshPopup() {
    new Thread(new StartupTask(this)).start();
  }
  public final void tick() {
    super.tick();
    if ((tickCount > 40) && (loaded)) {
      logo = null;
      new LoginScreen().slideView(0);
    }

    if (Display2.frame - lastMessageTime > 8L) {
      lastMessageTime = Display2.frame;
      // Moves to the next message once more than 8 frames have passed, wrapping from 2 back to 0.
      messageIndex = ((messageIndex + 1) % messages.length);
    }
    tickCount += 1;
  }
  public final void clearBackground() {
    super.clearBackground();
    Display2.graphics.setColor(0);

    Font baseFont = Fonts.base;
    Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    int textTop;
    if (logo == null) {
      textTop = Display2.centerY;
    }
    else {
      Display2.graphics.drawImage(logo, Display2.width >> 1, Display2.height >> 1, 3);
      // The text sits 10 pixels below the lower edge of the centred logo.
      textTop = Display2.centerY + (logo.getHeight() >> 1) + 10;
    }
    // Centres on the shortest message, so the left edge stays fixed while the dots grow.
    int textLeft = Display2.centerX - (baseFont.stringWidth(messages[0]) >> 1);

    baseFont.drawString(Display2.graphics, messages[messageIndex], textLeft, textTop, 20);

    baseFont.drawString(Display2.graphics, Session.prefix, Display2.width - 2, Display2.height - 15, 24);
  }

  public final boolean dispatchKey(int keyCode)
  {
    return true;
  }
  
  static boolean setLoaded(SplashScreen screen, boolean value) {
    screen.loaded = true; return true;
  }

  public static void cinitclone() {
  }

public static void clears()
  {
  	
  }
}
