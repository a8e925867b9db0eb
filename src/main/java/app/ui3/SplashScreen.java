/*
 * Shows a black screen with the logo centred, a cycling three-step "please wait" text and the app
 * name in a corner, and swallows all key presses. hideInput starts a LoadTask on a new thread;
 * once markLoadFinished has set the flag and more than 40 ticks have passed, tick drops the logo
 * and shows a LoginScreen.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {
    private Image  logoImage;
    private String   pendingText;
    public int version;
    private long    lastTickTime;
    private boolean    loadFinished = false;
    private String[] loadingTexts;
    private int        textIndex;
    private int        tickCount;

    public SplashScreen() {
        pendingText = null;
        version = 0;
        loadingTexts = new String[3];
        textIndex = 0;
        super.title = "SPLASH_SCREEN";
        this.logoImage = ImageLoader.loadImage("/logo.dat", 0);
        // Timing here counts GameCanvas.ticks, not milliseconds.
        this.lastTickTime = GameCanvas.ticks;
        this.loadingTexts[0] = "Xin ch\u1edd.";
        this.loadingTexts[1] = "Xin ch\u1edd..";
        this.loadingTexts[2] = "Xin ch\u1edd...";
        Assets.load();
    }

    public final void hideInput()
    {
        new Thread(new LoadTask(this)).start();
    }

    public final void tick() {
        super.tick();

        // Both conditions are needed: a fast load still waits until tick 41, and a slow one waits
        // for the flag.
        if (this.tickCount > 40 && this.loadFinished) {
            this.logoImage = null;
            new LoginScreen().show(0);
        }

        long currentTime = GameCanvas.ticks;
        // The text moves to the next of its three forms once more than 8 ticks have passed since
        // the last change, wrapping from 2 back to 0.
        if (currentTime - this.lastTickTime > 8L) {
            this.lastTickTime = currentTime;
            this.textIndex = (this.textIndex + 1) % 3;
        }

        this.tickCount++;
    }

    public final void paintBackground() {
        super.paintBackground();
        GameCanvas.graphics.setColor(0);
        Font font = Assets.font;
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, 
            GameCanvas.screenHeight);
        int y;
        if (this.logoImage != null) {
            GameCanvas.graphics.drawImage(this.logoImage, GameCanvas.screenWidth 
                >> 1, 
                GameCanvas.screenHeight >> 1, 
                3);

            // With a logo, the text starts 10 pixels below the logo's lower edge; without one it
            // sits at the centre line.
            y = GameCanvas.centerY + 
                (this.logoImage.getHeight() 
                    >> 1) + 10;
        } else {
            y = GameCanvas.centerY;
        }

        String text = this.loadingTexts[0];
        // The x position comes from the first, shortest text, so the start of the text stays put
        // as the dots are added.
        int  stateIndex = GameCanvas.centerX 
            - (font.stringWidth(text) >> 1);
        font.drawString(GameCanvas.graphics, this.loadingTexts[this.textIndex], 
            stateIndex, 
            y, 20);

        String appName = AppConfig.appName;
        // The app name is anchored 2 pixels from the right edge and 15 pixels from the bottom,
        // with anchor 24.
        int loadingTextWidth = GameCanvas.screenWidth 
            - 2;
        int loadingTextHeight = GameCanvas.screenHeight 
            - 15;
        font.drawString(GameCanvas.graphics, appName, loadingTextWidth, 
            loadingTextHeight, 24);
    }

    public final boolean handleKeyPress(int keyCode) {
        // Returning true for every key consumes all input while the splash is shown.
        return true;
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }

    /**
     * Sets the flag that tick checks before moving to the login screen, and returns true.
     */
    static boolean markLoadFinished(SplashScreen screen, boolean bl) {
        return screen.loadFinished = true;
    }

    static {
        // Registers under index 2, matching case 2 in Static's switches.
        Static.regClass(2);
        cinitclone();
    }
}
