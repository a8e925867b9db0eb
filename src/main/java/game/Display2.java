package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: full screen, it shows the current screen ({@link Drawable}), runs the frame loop
 * (input, tick, paint) on its own thread and keeps the screen metrics every screen lays itself out with.
 */
public final class Display2 extends Canvas implements Runnable {

    /** Frame period in milliseconds. */
    private static final int FRAME_TIME = 50;

    /** Input event kinds queued for the frame thread. */
    private static final int KEY_PRESSED = 0;
    private static final int KEY_RELEASED = 1;
    private static final int KEY_REPEATED = 2;
    private static final int POINTER_PRESSED = 3;
    private static final int POINTER_DRAGGED = 4;
    private static final int POINTER_RELEASED = 5;

    /** The canvas. */
    public static Display2 navigator;
    /** The graphics of the paint in progress. */
    public static Graphics graphics;
    /** The screen size. */
    public static int width;
    public static int height;
    /** The centre of the screen. */
    public static int centerX;
    public static int centerY;
    /** Width of a soft-key slot (a third of the screen) and x of the right slot. */
    public static int pad;
    public static int padRight;
    /** Largest height of a popup or dialog, smallest width of a dialog. */
    public static int maxHeight;
    public static int minWidth;
    /** x origin of the content area. */
    public static int screenLeft;
    /** Frames run so far. */
    public static int frame;
    /** The screen shown. */
    public static Drawable current;
    /** Set while another Displayable (a form) is shown instead of the canvas. */
    public static boolean busy;

    /** Held while a frame is run or painted and while a server packet is handled: neither sees the other half done. */
    public static final Object lock = new Object();

    private final Vector events = new Vector();
    private Thread thread;

    static {
        Static.regClass(41);
        cinitclone();
    }

    public Display2() {
        setFullScreenMode(true);
        navigator = this;
        setSize(getWidth(), getHeight());
    }

    /**
     * Sets the screen metrics for a canvas of the given size.
     */
    private static void setSize(int w, int h) {
        width = w;
        height = h;
        centerX = w >> 1;
        centerY = h >> 1;
        pad = w / 3;
        padRight = (w * 2) / 3;
        screenLeft = 0;
        minWidth = (w * 3) >> 2;
        // a dialog is laid out around the centre: keep its frame off the soft-key bar
        maxHeight = h - (Layout.buttonHeight << 1);
    }

    /**
     * Makes a screen the current one and tells it so.
     */
    public static void setCurrent(Drawable screen) {
        current = screen;
        if (screen != null) {
            screen.refreshPopup();
        }
    }

    /**
     * Shows the canvas again (after a text box or a form).
     */
    public final void refresh() {
        Display.getDisplay(AppMidlet.instance).setCurrent(this);
    }

    /**
     * Starts the frame thread.
     */
    public final void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stops the frame thread.
     */
    public final void stop() {
        thread = null;
    }

    public final void run() {
        Thread self = Thread.currentThread();
        while (thread == self) {
            long start = System.currentTimeMillis();
            try {
                synchronized (lock) {
                    handleEvents();
                    if (current != null) {
                        frame++;
                        current.tick();
                    }
                }
                if (!busy) {
                    repaint();
                    serviceRepaints();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Hands the queued key and pointer events to the current screen, on the frame thread.
     */
    private void handleEvents() {
        while (!events.isEmpty()) {
            int[] event = (int[]) events.elementAt(0);
            events.removeElementAt(0);
            Drawable screen = current;
            if (screen == null) {
                continue;
            }
            switch (event[0]) {
                case KEY_PRESSED:
                    if (!screen.dispatchKey(event[1])) {
                        screen.handleKey(0, toGameKey(event[1]));
                    }
                    break;
                case KEY_REPEATED:
                    screen.handleKey(0, toGameKey(event[1]));
                    break;
                case KEY_RELEASED:
                    screen.handleKey(1, toGameKey(event[1]));
                    break;
                case POINTER_PRESSED:
                    screen.pressPointer(event[1], event[2]);
                    break;
                case POINTER_DRAGGED:
                    screen.dragPointer(event[1], event[2]);
                    break;
                case POINTER_RELEASED:
                    screen.releasePointer(event[1], event[2]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The key the screens understand: -1..-4 arrows, -5 fire, -6/-7 soft keys; characters stay as they are.
     */
    private int toGameKey(int keyCode) {
        if (keyCode >= 0 || (keyCode <= -1 && keyCode >= -7)) {
            return keyCode;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return keyCode;
        }
        switch (action) {
            case UP:
                return -1;
            case DOWN:
                return -2;
            case LEFT:
                return -3;
            case RIGHT:
                return -4;
            case FIRE:
                return -5;
            default:
                return keyCode;
        }
    }

    private void queue(int kind, int a, int b) {
        events.addElement(new int[]{kind, a, b});
    }

    protected final void paint(Graphics g) {
        synchronized (lock) {
            graphics = g;
            if (current != null) {
                try {
                    current.drawScreen();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        queue(KEY_PRESSED, keyCode, 0);
    }

    protected final void keyRepeated(int keyCode) {
        queue(KEY_REPEATED, keyCode, 0);
    }

    protected final void keyReleased(int keyCode) {
        queue(KEY_RELEASED, keyCode, 0);
    }

    protected final void pointerPressed(int x, int y) {
        queue(POINTER_PRESSED, x, y);
    }

    protected final void pointerDragged(int x, int y) {
        queue(POINTER_DRAGGED, x, y);
    }

    protected final void pointerReleased(int x, int y) {
        queue(POINTER_RELEASED, x, y);
    }

    protected final void sizeChanged(int w, int h) {
        setSize(w, h);
        if (current != null) {
            current.layoutComponents();
        }
    }

    protected final void showNotify() {
        busy = false;
    }

    public static void cinitclone() {
        frame = 0;
        busy = false;
    }

    public static void clears() {
        navigator = null;
        graphics = null;
        current = null;
        width = 0;
        height = 0;
        centerX = 0;
        centerY = 0;
        pad = 0;
        padRight = 0;
        maxHeight = 0;
        minWidth = 0;
        screenLeft = 0;
        frame = 0;
        busy = false;
    }
}
