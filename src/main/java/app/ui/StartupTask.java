/*
 * Loads startup resources for a SplashScreen, increasing the owner's state counter ten times as
 * the stages finish, then calls SplashScreen.markReady. FarmScreen's commands are created only
 * after its instance is fetched.
 */
package app.ui;

public final class StartupTask
implements Runnable {
   private final SplashScreen owner;

   StartupTask(SplashScreen owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      try {
         Resources.load();
         ++this.owner.state;
         ++this.owner.state;
         Resources2.init();
         ++this.owner.state;
         ResourceLoader.load(5);
         ResourceLoader.load(6);
         Resources2.tileImage = ResourceLoader.load(0);
         Resources2.tileSheet = new ImageStrip(ResourceLoader.load(7), 6);
         ++this.owner.state;
         ++this.owner.state;
         FarmScreen farmScreen = FarmScreen.getInstance();
         ++this.owner.state;
         ++this.owner.state;
         farmScreen.createCommands();
         ++this.owner.state;
         ++this.owner.state;
         ++this.owner.state;
         SplashScreen.markReady(this.owner, true);
      }
      catch (Exception exception) {
         exception.printStackTrace();
      }
   }
}
