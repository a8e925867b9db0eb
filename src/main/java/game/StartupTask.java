package game;

/**
 * Background loading routine.
 * 
 * Loads fonts, resources and the farm screen while advancing the splash
 * screen's progress counter.
 */
public final class StartupTask implements Runnable {

	private final SplashScreen owner;

	StartupTask(SplashScreen splashScreen) {
		this.owner = splashScreen;
	}

	/**
	 * Nine progress steps in all. If any load throws, the trace is printed and setLoaded is never
	 * called.
	 */
	public final void run() {
		try {
			Fonts.load();
			owner.progress++;
			owner.progress++;
			Resources.load();
			owner.progress++;
			Assets.loadImage(5);
			Assets.loadImage(6);
			Resources.splash = Assets.loadImage(0);
			Resources.tileSheet = new SpriteSheet(Assets.loadImage(7), 6);
			owner.progress++;
			owner.progress++;
			FarmScreen farm = FarmScreen.getInstance();
			owner.progress++;
			owner.progress++;
			farm.createCommands();
			owner.progress++;
			owner.progress++;
			owner.progress++;
			SplashScreen.setLoaded(owner, true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
