package game;

import javax.microedition.lcdui.Graphics;

/**
 * Base UI component (Static slot 15).
 *
 * Bounds are relative to the content origin of the parent. x/y ease towards
 * targetX/targetY on every update (setBounds puts both at the same place), so
 * a component slides when only its target is moved. The content area is the
 * bounds less border and padding; it can be scrolled: scrollX/scrollY is the
 * offset it is drawn with, scrollPos is where scrollY eases to.
 */
public class Widget {
    static {
        Static.regClass(15);
        cinitclone();
    }

    /** Screen y of the last pointer event, shared by all components. */
    private static int pointerY;
    /** Where the pointer went down; a drag starts once it moves away from it. */
    private static int pressX;
    private static int pressY;

    public int x;
    public int y;
    public int width;
    public int height;
    public int targetX;
    public int targetY;
    public int padding;
    public int border;
    /** Size of the content (may be larger than the content area). */
    public Size contentSize = new Size();
    public int scrollX;
    public int scrollY;
    public int scrollPos;
    /** Scroll bar thumb, worked out on every draw of a scrolled component. */
    public int thumbY;
    public int thumbHeight;

    public boolean visible = true;
    public boolean focusable = true;
    public boolean scrollable = false;
    public boolean focused = false;
    public boolean pressed = false;
    public boolean modal = false;
    public boolean autoScroll = false;
    public boolean dragging = false;

    public Widget parent;
    public Command2 leftCommand;
    public Command2 command;
    public Command2 rightCommand;

    public Widget() {
    }

    public Widget(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = this.targetX = x;
        this.y = this.targetY = y;
        this.width = width;
        this.height = height;
    }

    /** Width of the content area. */
    public final int innerWidth() {
        return width - (border + padding << 1);
    }

    /** Height of the content area. */
    public final int innerHeight() {
        return height - (border + padding << 1);
    }

    /** Screen x of this component's top left corner. */
    public final int screenX() {
        return parent == null ? x : parent.screenX() + parent.border + parent.padding - parent.scrollX + x;
    }

    /** Screen y of this component's top left corner. */
    public final int screenY() {
        return parent == null ? y : parent.screenY() + parent.border + parent.padding - parent.scrollY + y;
    }

    /** Whether the screen point (px, py) lies on this component. */
    public boolean contains(int px, int py) {
        int sx = screenX();
        int sy = screenY();
        return px >= sx && py >= sy && px < sx + width && py < sy + height;
    }

    // ── Drawing ───────────────────────────────────────────────────────────

    /** Draws this component at its place within the current translation. */
    public void draw() {
        if (!visible || width <= 0 || height <= 0) {
            return;
        }
        Graphics g = Display2.graphics;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.translate(x, y);
        g.clipRect(0, 0, width, height);
        if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
            paintBackground();
            int inset = border + padding;
            g.translate(inset, inset);
            g.clipRect(0, 0, innerWidth(), innerHeight());
            paint();
            g.translate(-inset, -inset);
            g.setClip(clipX - x, clipY - y, clipWidth, clipHeight);
            g.clipRect(0, 0, width, height);
            paintDividers();
            if (scrollable && contentSize.height > innerHeight() && innerHeight() > 0) {
                int track = height - (border << 1);
                thumbHeight = Math.max(8, track * innerHeight() / contentSize.height);
                thumbY = border + (track - thumbHeight) * scrollY / Math.max(1, maxScrollY());
                Layout.drawScrollBar(this);
            }
        }
        g.translate(-x, -y);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Paints the background, in the component's own coordinates. */
    public void paintBackground() {
    }

    /** Paints the content, translated to the content area. */
    public void paint() {
    }

    /** Paints the frame over the content, in the component's own coordinates. */
    protected void paintDividers() {
    }

    // ── Animation ─────────────────────────────────────────────────────────

    /** Moves value half way to target; the last pixel snaps. */
    private static int ease(int value, int target) {
        int step = target - value >> 1;
        return step == 0 ? target : value + step;
    }

    /** Advances the slide and scroll animations; called once a frame. */
    public void update() {
        if (x != targetX) {
            x = ease(x, targetX);
        }
        if (y != targetY) {
            y = ease(y, targetY);
        }
        if (!dragging && scrollY != scrollPos) {
            scrollY = ease(scrollY, scrollPos);
        }
    }

    // ── Scrolling ─────────────────────────────────────────────────────────

    /** Largest scroll offset the content allows. */
    public final int maxScrollY() {
        int max = contentSize.height - innerHeight();
        return max > 0 ? max : 0;
    }

    /** Scrolls so that the content rectangle (rx, ry, rw, rh) is in view. */
    public void scrollIntoView(int rx, int ry, int rw, int rh) {
        int view = innerHeight();
        int pos = scrollPos;
        if (ry + rh > pos + view) {
            pos = ry + rh - view;
        }
        if (ry < pos) {
            pos = ry;
        }
        scrollTo(pos);
        int viewWidth = innerWidth();
        if (rx + rw > scrollX + viewWidth) {
            scrollX = rx + rw - viewWidth;
        }
        if (rx < scrollX) {
            scrollX = rx;
        }
        if (scrollX < 0 || contentSize.width <= viewWidth) {
            scrollX = 0;
        }
    }

    /** Sets where the content scrolls to, kept within the content. */
    public final void scrollTo(int pos) {
        int max = maxScrollY();
        scrollPos = pos > max ? max : pos < 0 ? 0 : pos;
    }

    /** Scrolls to the end of the content. */
    public final void scrollToEnd() {
        scrollTo(maxScrollY());
    }

    // ── Focus ─────────────────────────────────────────────────────────────

    public void setFocused(boolean focused) {
        this.focused = focused;
        if (!focused) {
            pressed = false;
        }
    }

    /** Asks the current screen to move the focus to this component. */
    public void show() {
        NavigableScreen screen = (NavigableScreen) Display2.current;
        if (screen != null) {
            screen.setFocus(this);
        }
    }

    /** Called when this component gains the focus. */
    public void onShow() {
    }

    /** Called when this component loses the focus. */
    public void onHide() {
    }

    /** Whether this component scrolls to keep its focused part in view. */
    public boolean isActive() {
        return scrollable || autoScroll;
    }

    // ── Commands ──────────────────────────────────────────────────────────

    public Command2 getLeftCommand() {
        return leftCommand != null ? leftCommand : parent != null ? parent.getLeftCommand() : null;
    }

    public Command2 getCenterCommand() {
        return command != null ? command : parent != null ? parent.getCenterCommand() : null;
    }

    public Command2 getRightCommand() {
        return rightCommand != null ? rightCommand : parent != null ? parent.getRightCommand() : null;
    }

    // ── Input ─────────────────────────────────────────────────────────────

    /**
     * Key event: type 0 is a press, 1 a release; keys -1..-4 are up, down,
     * left, right and -5 fire. Returns whether the key was used.
     */
    public boolean keyPressed(int type, int key) {
        if (key == -5 && type == 0 && getCenterCommand() != null) {
            pressed = true;
            return true;
        }
        if (scrollable && type == 0 && (key == -1 && scrollPos > 0 || key == -2 && scrollPos < maxScrollY())) {
            int step = innerHeight() >> 2;
            scrollTo(scrollPos + (key == -2 ? step : -step));
            return true;
        }
        return false;
    }

    public boolean pointerPressed(int px, int py) {
        if (!visible || !contains(px, py)) {
            return false;
        }
        pressX = px;
        pointerY = pressY = py;
        dragging = false;
        pressed = true;
        NavigableScreen screen = (NavigableScreen) Display2.current;
        if (screen != null) {
            screen.pressedComponent = this;
            if (focusable && !focused && !(this instanceof ComponentContainer)) {
                screen.setFocus(this);
            }
        }
        return true;
    }

    /** Drags scroll the content of the nearest scrollable component. */
    public boolean pointerDragged(int px, int py) {
        int dy = py - pointerY;
        pointerY = py;
        if (!dragging && Math.abs(py - pressY) < 5 && Math.abs(px - pressX) < 5) {
            return false;
        }
        Widget target = this;
        while (target != null && !((target.scrollable || target.autoScroll) && target.maxScrollY() > 0)) {
            target = target.parent;
        }
        if (target == null) {
            return false;
        }
        dragging = true;
        target.dragging = true;
        pressed = false;
        target.scrollTo(target.scrollY - dy);
        target.scrollY = target.scrollPos;
        return true;
    }

    /** A release over a pressed component fires its center command. */
    public boolean pointerReleased(int px, int py) {
        boolean fire = pressed && !dragging && contains(px, py);
        pressed = false;
        dragging = false;
        for (Widget w = parent; w != null; w = w.parent) {
            w.dragging = false;
        }
        if (fire) {
            Command2 c = getCenterCommand();
            if (c != null) {
                c.dispatch(new Object[] { c, this });
                return true;
            }
        }
        return fire;
    }

    public static void cinitclone() {
        pointerY = 0;
        pressX = pressY = 0;
    }

    public static void clears() {
        pointerY = 0;
        pressX = pressY = 0;
    }
}
