/**
 * Runs the startup loading sequence: it initialises the image loader, loads resources, sets the
 * main image and tile sheet, then builds the farm screen and its commands. It advances the splash
 * screen's loadingStep counter between stages, nine steps in all, and finally marks the intro
 * done.
 */
public final class StartupTask implements Runnable {
    private final SplashScreen game;

    StartupTask(SplashScreen game) {
        this.game = game;
    }
    public final void run() {
        try
        {
            ImageLoader.init();
            game.loadingStep++;
            game.loadingStep++;
            Resources.load();
            game.loadingStep++;

            Resources2.getImage(5);
            Resources2.getImage(6);

            Resources.mainImage = Resources2.getImage(0);
            Resources.tiles = new TileSheet(Resources2.getImage(7), 6);

            game.loadingStep++;
            game.loadingStep++;
            FarmScreen screen = FarmScreen.getInstance();
            game.loadingStep++;
            game.loadingStep++;
            screen.createCommands();
            game.loadingStep++;
            game.loadingStep++;
            game.loadingStep++;
            SplashScreen.setIntroDone(game, true);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
