package game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * Test harness for the job tests: starts the game-server stand-in (stubs/standin) on free loopback ports,
 * writes a JAD that points the client at it, and starts the MIDlet in MicroEmulator in this JVM
 * (org.microemu.app.Headless with --usesystemclassloader, so the test sees the game's statics; RMS in memory).
 * Keys go through the real canvas as the emulator delivers them (Display2.keyPressed/keyReleased).
 * The game keeps static state: one harness per JVM (surefire forks a JVM per test class).
 */
public final class GameHarness {
    /** Key codes the canvas understands. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final long TIMEOUT = 15000;

    public final StandIn server;
    public final File jad;

    private GameHarness(StandIn server, File jad) {
        this.server = server;
        this.jad = jad;
    }

    /** Starts the stand-in and the game; returns once the MIDlet's canvas exists. */
    public static GameHarness start() throws Exception {
        // Port 0 for both listeners lets the system pick free ports. writeJad reads the ports
        // actually bound back through port() and httpPort().
        StandIn server = new StandIn("127.0.0.1", 0, 0);
        server.start();
        // The JAD can only be written after start(), because the ports are not known before it.
        File jad = writeJad(server);
        final String[] args = {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "game.AppMidlet"};
        // The listener is registered before the MIDlet starts so that no platformRequest message
        // is missed. It is static and added once per start(), so a second harness in the same JVM
        // would record every URL twice.
        listenToHost();
        // This returns before the MIDlet has built its screens, hence the wait below.
        org.microemu.app.Headless.main(args);
        GameHarness h = new GameHarness(server, jad);
        // Both statics are needed: the navigator to take keys, current to have a screen to
        // inspect.
        h.waitFor("the canvas", new Callable<Boolean>() {
            public Boolean call() { return Display2.navigator != null && Display2.current != null; }
        });
        return h;
    }

    /** The project's JAD with Server-Host/Server-Port/Server-List-URL pointing at the stand-in. */
    private static File writeJad(StandIn server) throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(new File("src/main/jad/game.jad").toPath()), "UTF-8");
        // (?m) makes ^ and $ match at each line, so only the value of that one property is
        // replaced. A property absent from the JAD stays absent; it is not added.
        text = text.replaceAll("(?m)^Server-Host:.*$", "Server-Host: 127.0.0.1")
                .replaceAll("(?m)^Server-Port:.*$", "Server-Port: " + server.port())
                .replaceAll("(?m)^Server-List-URL:.*$", "Server-List-URL: http://127.0.0.1:" + server.httpPort() + "/servers");
        File jad = File.createTempFile("game", ".jad");
        // Each start writes a new temp file; it is removed when the JVM exits.
        jad.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        w.write(text);
        w.close();
        return jad;
    }

    // ------------------------------------------------------------------ screen

    /** The screen shown (Display2.current). */
    public Drawable screen() {
        return Display2.current;
    }

    /** The name of the screen shown ("LOGIN_SCREEN" ...), or its class name when it has none. */
    public String screenName() {
        Drawable d = Display2.current;
        if (d instanceof NavigableScreen && ((NavigableScreen) d).name != null) {
            return ((NavigableScreen) d).name;
        }
        return d == null ? null : d.getClass().getSimpleName();
    }

    /** The popup on top of the screen (dialog, notice, menu), or null. */
    public BaseScreen popup() {
        return NavigableScreen.currentPopup;
    }

    /** The text of the popup when it is a notice or an alert (InfoBox; its wrapped lines joined by spaces), else null. */
    public String popupText() throws Exception {
        BaseScreen p = popup();
        if (!(p instanceof InfoBox)) {
            return null;
        }
        java.lang.reflect.Field f = InfoBox.class.getDeclaredField("lines");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(p);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            sb.append(i > 0 ? " " : "").append(lines[i]);
        }
        return sb.toString();
    }

    /**
     * The dark pixels (text) in the top band (height px) of the popup, 4 px in from its edges, that are not of its
     * fill colour, the canvas painted as the phone shows it now.
     */
    public int popupInk(int height) {
        BaseScreen p = popup();
        // The whole canvas is painted off-screen, so the sample is what the phone shows now, with
        // the popup over the screen.
        int w = Display2.width, ht = Display2.height;
        int[] rgb = new int[w * ht];
        // Painting under Display2.lock keeps the frame loop from changing the screens halfway
        // through the paint.
        synchronized (Display2.lock) {
            javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(w, ht);
            Display2.navigator.paint(image.getGraphics());
            image.getRGB(rgb, 0, w, 0, 0, w, ht);
        }
        // The 4 px inset keeps the popup's border out of the sample. The clamps keep a popup that
        // is partly off the screen inside the pixel array.
        int x0 = Math.max(0, p.screenX() + 4), x1 = Math.min(w, p.screenX() + p.width - 4);
        // With height 8 or less, y1 <= y0, both loops are empty and the result is 0.
        int y0 = Math.max(0, p.screenY() + 4), y1 = Math.min(ht, p.screenY() + height - 4);
        java.util.Map<Integer, Integer> colours = new java.util.HashMap<Integer, Integer>();
        int fill = 0;
        for (int j = y0; j < y1; j++) {
            for (int i = x0; i < x1; i++) {
                // The fill is the most frequent colour in the band. A colour takes over once its
                // count passes the current leader's: the first pixel gives count 1 > 0, so it
                // starts as fill.
                if (colours.merge(rgb[j * w + i], 1, Integer::sum) > colours.getOrDefault(fill, 0)) {
                    fill = rgb[j * w + i];
                }
            }
        }
        int ink = 0;
        for (int j = y0; j < y1; j++) {
            for (int i = x0; i < x1; i++) {
                int c = rgb[j * w + i];
                // Ink means each of R, G and B is below 0x60: 0x404040 counts, 0x606060 does not.
                // The fill colour never counts, even when it is dark.
                ink += c != fill && (c >> 16 & 0xff) < 0x60 && (c >> 8 & 0xff) < 0x60 && (c & 0xff) < 0x60 ? 1 : 0;
            }
        }
        return ink;
    }

    /** The lines of the Page dialog shown (its title first). */
    public String[] pageLines() throws Exception {
        java.lang.reflect.Field f = Page.class.getDeclaredField("lines");
        f.setAccessible(true);
        // The popup shown must be a Page; any other popup fails the cast or the field read.
        String[] lines = (String[]) f.get(popup());
        String[] trimmed = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            trimmed[i] = lines[i].trim();
        }
        return trimmed;
    }

    /** Whether the popup lies within the screen once it has slid in. */
    public boolean popupOnScreen() throws Exception {
        // Twenty frames give the slide-in animation time to end before the bounds are read.
        frames(20);
        BaseScreen p = popup();
        return p.x >= 0 && p.y >= 0 && p.x + p.width <= Display2.width && p.y + p.height <= Display2.height;
    }

    public void waitScreen(final String name) throws Exception {
        waitFor("screen " + name, new Callable<Boolean>() {
            public Boolean call() { return name.equals(screenName()); }
        });
    }

    /** Polls the condition until it holds; fails with what was expected and the screen shown. */
    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, TIMEOUT);
    }

    public void waitFor(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The condition is always tried at least once, even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Boolean ok;
            try {
                // A RuntimeException thrown while screens change (a cast or a null mid-switch)
                // counts as "not yet". Checked exceptions propagate and end the wait.
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = Boolean.FALSE;
            }
            // A null answer also counts as "not yet".
            if (ok != null && ok.booleanValue()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + screenName() + ", popup "
                        + (popup() == null ? "none" : popup().getClass().getSimpleName()) + ")");
            }
            // The condition is polled every 20 ms; the real wait can overrun timeoutMs by up to
            // one poll plus the time of one call.
            Thread.sleep(20);
        }
    }

    /** Lets the frame loop run n frames (so queued keys are handled and animations move). */
    public void frames(int n) throws Exception {
        // Display2.frame is a running count, so the target is relative to the frame seen now: at
        // frame 100, n = 2 waits for frame 102.
        final int until = Display2.frame + n;
        waitFor(n + " frames", new Callable<Boolean>() {
            public Boolean call() { return Display2.frame >= until; }
        });
    }

    // ------------------------------------------------------------------ keys

    /** Presses and releases a key on the game's canvas, then lets two frames handle it. */
    public void press(int keyCode) throws Exception {
        // Events go straight to the canvas, bypassing the emulator's key mapping. The two frames
        // let the frame loop handle them before the next step.
        Display2.navigator.keyPressed(keyCode);
        Display2.navigator.keyReleased(keyCode);
        frames(2);
    }

    public void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Types text as a phone with a keyboard does: one key event per character. */
    public void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            // A char is passed as its positive code point, which is how it stays apart from the
            // negative special codes (UP .. SOFT_RIGHT).
            Display2.navigator.keyPressed(text.charAt(i));
            Display2.navigator.keyReleased(text.charAt(i));
        }
        frames(2);
    }

    /** Queues key presses and releases without waiting (e.g. many backspaces), then lets two frames run. */
    public void keys(int[] codes) throws Exception {
        // No frames pass between events, so the whole batch is queued before the game handles any
        // of it.
        for (int i = 0; i < codes.length; i++) {
            Display2.navigator.keyPressed(codes[i]);
            Display2.navigator.keyReleased(codes[i]);
        }
        frames(2);
    }

    /** Holds a key down for n frames (e.g. an arrow that walks the avatar), then releases it. */
    public void hold(int keyCode, int n) throws Exception {
        Display2.navigator.keyPressed(keyCode);
        frames(n);
        Display2.navigator.keyReleased(keyCode);
        frames(2);
    }

    /** The widget that has the focus: in the popup when one is shown, else in the screen. */
    public Widget focused() {
        BaseScreen popup = popup();
        if (popup != null) {
            return popup.getFocusedChild(true);
        }
        Drawable d = screen();
        return d instanceof NavigableScreen ? ((NavigableScreen) d).rootContainer.getFocusedChild(true) : null;
    }

    /** Replaces the text of the focused input field (backspaces, then the text typed). */
    public void replaceText(String text) throws Exception {
        Widget w = focused();
        if (!(w instanceof InputField)) {
            throw new AssertionError("no input field has the focus (" + w + ")");
        }
        // One backspace (code 8) is sent per character now in the field; an empty field gets none.
        int[] back = new int[((InputField) w).getText().length()];
        java.util.Arrays.fill(back, 8);
        keys(back);
        type(text);
    }

    /**
     * Logs in through the login screen as a user does: nick and password typed into their fields (the nick
     * field has the focus; DOWN moves it), right soft key on the "remember" box (the login command), then the
     * first server of the list (it has the focus; left soft key "OK"). Returns when the map (AREA_SELECT_SCREEN)
     * is shown.
     */
    public void login(String nick, String password) throws Exception {
        waitScreen("LOGIN_SCREEN");
        // This takes at most three steps to reach an input field. If none is reached, replaceText
        // fails with the focused widget in its message.
        for (int i = 0; i < 3 && !(focused() instanceof InputField); i++) {
            press(DOWN);
        }
        replaceText(nick);
        press(DOWN);
        replaceText(password);
        // The "remember" box is the first IconItem reached going down; at most four steps are
        // taken.
        for (int i = 0; i < 4 && !(focused() instanceof IconItem); i++) {
            press(DOWN);
        }
        press(SOFT_RIGHT);
        waitFor("the server list", new Callable<Boolean>() {
            public Boolean call() { return popup() != null; }
        });
        press(SOFT_LEFT);
        waitScreen("AREA_SELECT_SCREEN");
    }

    // ------------------------------------------------------------------ stand-in

    /** Waits for the stand-in to have answered a request ("-36", "3", "108/9/1" ...) logged at or after from. */
    public StandIn.Request awaitRequest(String key, int from) throws Exception {
        StandIn.Request r = server.await(key, from, TIMEOUT);
        if (r == null) {
            throw new AssertionError("the stand-in got no " + key + " request; it got " + server.requests());
        }
        return r;
    }

    // ------------------------------------------------------------------ host

    private static final java.util.List<String> URLS = new java.util.ArrayList<String>();
    private static final String URL_PREFIX = "MIDlet requests that the device handle the following URL: ";

    /**
     * The URLs the game asked the phone to open (MIDlet.platformRequest), in order: MicroEmulator opens
     * nothing, it reports each request as a message ("MIDlet requests that the device handle ..."), read here.
     */
    public java.util.List<String> platformRequests() {
        // The listener adds from the emulator's thread; a copy taken under the lock gives callers
        // a stable list.
        synchronized (URLS) {
            return new java.util.ArrayList<String>(URLS);
        }
    }

    private static void listenToHost() {
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // Only messages with the prefix are platform requests. The URL is whatever follows
                // the prefix.
                if (text != null && text.startsWith(URL_PREFIX)) {
                    synchronized (URLS) {
                        URLS.add(text.substring(URL_PREFIX.length()));
                    }
                }
            }
        });
    }

    /**
     * Ends the MIDlet from the login screen as the user does (Menu > "Thoát game", left soft key "Có"), then starts
     * it again in the same emulator, the phone's RMS kept (as J-14's LoginJobsTest does). Returns on the new login
     * screen.
     */
    public void exitAndStartAgain() throws Exception {
        waitScreen("LOGIN_SCREEN");
        press(SOFT_LEFT);
        press(DOWN, 3);
        press(FIRE);
        waitFor("the exit question", new Callable<Boolean>() {
            public Boolean call() { return popup() != null; }
        });
        // Keys are sent directly, without press(): press() waits for frames, and the frame loop
        // stops once the MIDlet ends, so that wait would time out.
        Display2.navigator.keyPressed(SOFT_LEFT);
        Display2.navigator.keyReleased(SOFT_LEFT);
        waitFor("the MIDlet to end", new Callable<Boolean>() {
            public Boolean call() { return org.microemu.MIDletBridge.getCurrentMIDlet() != AppMidlet.instance; }
        });
        // The old screen is captured so the wait below tells the new MIDlet's login screen from
        // the one still in the static.
        final Drawable old = screen();
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("a new login screen", new Callable<Boolean>() {
            public Boolean call() { return screen() != old && "LOGIN_SCREEN".equals(screenName()); }
        });
        // A few frames let the new login screen settle before keys reach it.
        frames(5);
    }

    /**
     * Gives the host an SMS connection (stubs/sms/SmsCentre, as run.sh's sms.Emulator does): what the game sends by
     * SMS goes to the stand-in's HTTP /sms (StandIn.sms).
     */
    public void connectSms() {
        String centre = "http://127.0.0.1:" + server.httpPort() + "/sms";
        org.microemu.microedition.ImplFactory.registerGCF("sms", new sms.SmsCentre(centre));
    }

    public void stop() {
        server.stop();
    }
}
