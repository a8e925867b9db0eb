/*
 * Loads assets, resources, sprite images and the farm screen's actions in a fixed order,
 * incrementing host.flag ten times across the stages. It then marks the host loaded. An exception
 * is printed and skips every later step, including the loaded mark.
 */
package app.ui2;

public final class StartupTask implements Runnable {
    private final Controller host;

    StartupTask(Controller host) {
        this.host = host;
    }

    public final void run() {
        try {
            Assets.init();
            host.flag++;
            host.flag++;
            Resources.load();
            host.flag++;
            Loader.getImage(5);
            Loader.getImage(6);
            Resources.sheet = Loader.getImage(0);
            Resources.strip = new SpriteStrip(Loader.getImage(7), 6);
            host.flag++;
            host.flag++;
            final FarmScreen farmScreen = FarmScreen.getInstance();
            host.flag++;
            host.flag++;
            farmScreen.createActions();
            host.flag++;
            host.flag++;
            host.flag++;
            Controller.markLoaded(host,true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
