/*
 * Shows the startup screen: a centred logo over black, a waiting message that cycles its dots, and
 * the app name in the corner. The constructor loads the logo and initialises resources, and
 * `refreshPopup` runs a `StartupTask` on a new thread. `tick` moves to the login screen once more
 * than 40 ticks have passed and `markReady` has set the flag.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen
{

    public SplashScreen()
    {
        ready = false;
        state = 0;
        messages = new String[3];
        title2 = null;
        title = "SPLASH_SCREEN";
        logo = ResourceLoader.loadImage("/logo.dat", 0);
        lastTick = Display2.currentTime;
        // The three messages are one text with one, two and three trailing dots.
        messages[0] = "Xin chờ.";
        messages[1] = "Xin chờ..";
        messages[2] = "Xin chờ...";
        Resources.init();
    }

    public final void refreshPopup()
    {
        (new Thread(new StartupTask(this))).start();
    }

    public final void tick()
    {
        super.tick();
        // Both conditions are needed: the flag alone does not switch screens before 41 ticks have
        // been counted.
        if(frames > 40 && ready)
        {
            logo = null;
            (new LoginScreen()).registerCommand(0);
        }
        if(Display2.currentTime - lastTick > 8L)
        {
            lastTick = Display2.currentTime;
            // Cycles the message index 0, 1, 2, 0 each time more than 8 time units pass.
            messageIndex = (messageIndex + 1) % 3;
        }
        frames++;
    }

    public final void clearBackground()
    {
        super.clearBackground();
        Display2.graphics.setColor(0);
        Font font = Resources.font;
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
        int i;
        if(logo != null)
        {
            Display2.graphics.drawImage(logo, Display2.width >> 1, Display2.height >> 1, 3);
            // The text starts 10 pixels below the logo's bottom edge; for example, centre 160 and
            // logo height 40 give 190.
            i = Display2.centerY + (logo.getHeight() >> 1) + 10;
        } else
        {
            i = Display2.centerY;
        }
        // The x position comes from the first message, so the text does not shift as dots are
        // added.
        int j = Display2.centerX - (font.textWidth(messages[0]) >> 1);
        font.drawText(Display2.graphics, messages[messageIndex], j, i, 20);
        // Anchor 24 is top plus right, drawing the app name 2 pixels in from the right and 15 up
        // from the bottom.
        font.drawText(Display2.graphics, GameConfig.appName, Display2.width - 2, Display2.height - 15, 24);
    }

    /**
     * Reports every key as handled, so key presses do nothing on this screen.
     */
    public final boolean dispatchKey(int i)
    {
        return true;
    }

    public static void clears()
    {
    }

    private Image logo;
    private boolean ready;
    private int messageIndex;
    private long lastTick;
    private int frames;
    public int state;
    private String messages[];
    private String title2;

    public static void cinitclone()
    {
    }

    // Always marks the screen ready, whatever flag is passed.
    static boolean markReady(SplashScreen splashscreen, boolean flag)
    {
        splashscreen.ready = true;
        return true;
    }

    /**
     * Registers id 2, the id `Static` dispatches to `SplashScreen`.
     */
    static 
    {
        Static.regClass(2);
        cinitclone();
    }
}
