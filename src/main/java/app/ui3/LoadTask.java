/*
 * Loads assets and images, builds the farm screen and its actions, and bumps game.version after
 * each stage as progress for the splash screen. The load is marked finished only if every step
 * succeeds; an exception is printed and that call is skipped.
 */
package app.ui3;

public final class LoadTask implements Runnable {

  private final SplashScreen game;

  LoadTask(SplashScreen game) {
    this.game = game;
  }

  @Override
  public final void run() {
    try {
      Assets.load();
      ++game.version;

      ++game.version;
      Assets2.init();
      ++game.version;

      ImageLoader.load(5);
      ImageLoader.load(6);
      Assets2.image = ImageLoader.load(0);
      Assets2.strip = new FrameStrip(ImageLoader.load(7), 6);
      ++game.version;

      ++game.version;

      final FarmScreen farm = FarmScreen.getInstance();
      ++game.version;

      ++game.version;

      farm.createActions();
      ++game.version;

      ++game.version;

      ++game.version;

      SplashScreen.markLoadFinished(game, true);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

}
