package game;

/**
 * A component holding other components: children, the focused child, focus
 * moves by key, pointer routing, layout and scrolling of the children.
 *
 * focusedChild is the component that has the focus inside this container (the
 * innermost one: the screen points every container on the way at it).
 * layout(kind): 0 keeps the children where they are, 1 stacks them in one
 * column (centred across when layoutMode is 2), 2 puts them in rows of
 * `columns` cells (as many as fit if columns is 0); gap is the space between
 * them. maxRows, when set, limits the height of a grid to that many rows.
 */
public class ComponentContainer extends Widget {
    /**
     * The array is never shared: adding and removing children build new arrays.
     */
    public Widget[] items = new Widget[0];
    public Widget focusedChild;
    public int gap;
    public int columns;
    public int maxRows;
    /** 2: the children of a column are centred across it. */
    public int layoutMode;
    /** Kind of layout set by layout(int). */
    private int arrangement;
    /** Focus moves from the last child to the first and back. */
    public boolean wrap;

    public ComponentContainer() {
    }

    public ComponentContainer(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    // ── Children ──────────────────────────────────────────────────────────

    public int childCount() {
        return items.length;
    }

    public Widget getChild(int index) {
        return items[index];
    }

    public boolean containsChild(Widget w) {
        return indexOf(w) >= 0;
    }

    private int indexOf(Widget w) {
        for (int i = items.length; --i >= 0;) {
            if (items[i] == w) {
                return i;
            }
        }
        return -1;
    }

    /** Adds w as the last child (a child already there stays as it is); with focus set, w takes the focus. */
    public void addComponent(Widget w, boolean focus) {
        // Null and a child already present are ignored, so a child never appears twice.
        if (w == null || containsChild(w)) {
            return;
        }
        Widget[] grown = new Widget[items.length + 1];
        System.arraycopy(items, 0, grown, 0, items.length);
        grown[items.length] = w;
        items = grown;
        w.parent = this;
        if (focus) {
            // Taking the focus goes through w.show().
            w.show();
        }
    }

    /** Adds w as the last child and lays the children out again. */
    public void append(Widget w) {
        addComponent(w, false);
        refresh();
    }

    public void removeComponent(Widget w) {
        int index = indexOf(w);
        if (index < 0) {
            return;
        }
        Widget[] shrunk = new Widget[items.length - 1];
        System.arraycopy(items, 0, shrunk, 0, index);
        System.arraycopy(items, index + 1, shrunk, index, items.length - index - 1);
        items = shrunk;
        // Focus is dropped when it sits on w or anywhere inside w, so no container keeps pointing
        // into a removed subtree.
        if (focusedChild != null && (focusedChild == w || isInside(focusedChild, w))) {
            dropFocus();
        }
        // The parent is cleared only after the focus has been dropped, because dropFocus walks
        // upward from this container.
        w.parent = null;
    }

    /** Unfocuses the focused child, here and in the containers above that remember it (NavigableScreen.setFocus). */
    private void dropFocus() {
        focusedChild.setFocused(false);
        // The walk climbs only while each ancestor still points at the same component and stops at
        // the first that points elsewhere.
        for (Widget p = parent; p instanceof ComponentContainer && ((ComponentContainer) p).focusedChild == focusedChild; p = p.parent) {
            ((ComponentContainer) p).focusedChild = null;
        }
        focusedChild = null;
    }

    public void removeAll() {
        for (int i = items.length; --i >= 0;) {
            items[i].parent = null;
        }
        items = new Widget[0];
        if (focusedChild != null) {
            dropFocus();
        }
        // With no children left, any scroll offset would be stale.
        scrollX = scrollY = scrollPos = 0;
    }

    /** Whether w lies inside the component `in` (at any depth). */
    private static boolean isInside(Widget w, Widget in) {
        for (Widget p = w.parent; p != null; p = p.parent) {
            if (p == in) {
                return true;
            }
        }
        return false;
    }

    // ── Focus ─────────────────────────────────────────────────────────────

    /** The focused component inside; this container itself if none and orSelf. */
    public Widget getFocusedChild(boolean orSelf) {
        return focusedChild != null ? focusedChild : orSelf ? this : null;
    }

    /** Index of the child that holds the focus, or -1. */
    public int getFocusIndex() {
        // focusedChild may lie deep inside; the walk climbs to the ancestor that is a direct child
        // of this container.
        for (Widget w = focusedChild; w != null; w = w.parent) {
            if (w.parent == this) {
                return indexOf(w);
            }
        }
        return -1;
    }

    /** Whether w can take the focus. */
    private static boolean canFocus(Widget w) {
        if (!w.visible || !w.focusable) {
            return false;
        }
        // A non-empty container whose getPanel() returns itself holds nothing focusable and is
        // skipped; an empty focusable container can take the focus itself.
        return !(w instanceof ComponentContainer) || ((ComponentContainer) w).getPanel() != w || ((ComponentContainer) w).items.length == 0;
    }

    /** The component that should take the focus when this container gets it. */
    public Widget getPanel() {
        if (focusedChild != null) {
            return focusedChild;
        }
        for (int i = 0; i < items.length; i++) {
            if (canFocus(items[i])) {
                // The search descends, so the focus lands on the innermost focusable component.
                return items[i] instanceof ComponentContainer ? ((ComponentContainer) items[i]).getPanel() : items[i];
            }
        }
        return this;
    }

    // ── Layout ────────────────────────────────────────────────────────────

    /** Sets the kind of layout and lays the children out. */
    public void layout(int kind) {
        arrangement = kind;
        refresh();
    }

    /** Sets the size of the content before the children are laid out. */
    public void setSize(int width, int height) {
        contentSize.width = width;
        contentSize.height = height;
    }

    /** Lays the children out again, inner containers first. */
    public void relayout() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof ComponentContainer) {
                ((ComponentContainer) items[i]).relayout();
            }
        }
        refresh();
    }

    /** Places the children after the layout mode and measures the content. */
    public void refresh() {
        int inner = innerWidth();
        int right = 0;
        int bottom = 0;
        if (arrangement == 1) {
            int top = 0;
            for (int i = 0; i < items.length; i++) {
                Widget w = items[i];
                if (!w.visible) {
                    continue;
                }
                if (layoutMode == 2) {
                    // Shift binds looser than minus: an inner width of 100 and a child width of 40
                    // give x = 30. Without layoutMode 2, x is left as set.
                    w.x = w.targetX = inner - w.width >> 1;
                }
                w.y = w.targetY = top;
                // Heights 20 and 30 with a gap of 4 give y = 0 and y = 24; invisible children take
                // no room.
                top += w.height + gap;
            }
        } else if (arrangement == 2) {
            int left = 0;
            int top = 0;
            int rowHeight = 0;
            int column = 0;
            int rowsUsed = 1;
            for (int i = 0; i < items.length; i++) {
                Widget w = items[i];
                if (!w.visible) {
                    continue;
                }
                // The first child of a row is always placed, even if it is wider than the row.
                if (column > 0 && (columns > 0 ? column >= columns : left + w.width > inner)) {
                    left = 0;
                    top += rowHeight + gap;
                    rowHeight = 0;
                    column = 0;
                    rowsUsed++;
                }
                w.x = w.targetX = left;
                w.y = w.targetY = top;
                left += w.width + gap;
                rowHeight = Math.max(rowHeight, w.height);
                column++;
                if (maxRows > 0 && rowsUsed == maxRows) {
                    // While on row maxRows the height follows that row; later rows leave it
                    // unchanged, which limits the visible height to maxRows rows. With border 1
                    // and padding 2, the added amount is (1 + 2) * 2 = 6.
                    height = top + rowHeight + (border + padding << 1);
                }
            }
            // A grid with fewer rows than maxRows is sized to the rows it has.
            if (maxRows > 0 && rowsUsed < maxRows) {
                height = top + rowHeight + (border + padding << 1);
            }
        }
        for (int i = 0; i < items.length; i++) {
            Widget w = items[i];
            if (w.visible) {
                // The content size uses target positions, so it measures the laid-out places
                // rather than positions still moving there.
                right = Math.max(right, w.targetX + w.width);
                bottom = Math.max(bottom, w.targetY + w.height);
            }
        }
        contentSize.width = right;
        contentSize.height = bottom;
        scrollTo(scrollPos);
        if (scrollY > maxScrollY()) {
            scrollY = scrollPos;
        }
        if (autoScroll && focusedChild != null) {
            keepInView(focusedChild);
        }
    }

    /** Scrolls so that the component w inside this container is in view. */
    private void keepInView(Widget w) {
        int wx = 0;
        int wy = 0;
        Widget child = w;
        // Each level adds the child's place plus its container's border and padding, minus that
        // container's scroll. If w is not inside this container, child ends as null and nothing
        // scrolls.
        while (child != null && child.parent != this) {
            wx += child.targetX + child.parent.border + child.parent.padding - child.parent.scrollX;
            wy += child.targetY + child.parent.border + child.parent.padding - child.parent.scrollY;
            child = child.parent;
        }
        if (child != null) {
            scrollIntoView(wx + child.targetX, wy + child.targetY, w.width, w.height);
        }
    }

    // ── Drawing and animation ─────────────────────────────────────────────

    /** Draws the children over the content area. */
    public void paint() {
        // Children are drawn in scrolled coordinates; the translation is undone afterwards, so
        // siblings are unaffected.
        Display2.graphics.translate(-scrollX, -scrollY);
        for (int i = 0; i < items.length; i++) {
            items[i].draw();
        }
        Display2.graphics.translate(scrollX, scrollY);
    }

    public void update() {
        super.update();
        for (int i = 0; i < items.length; i++) {
            items[i].update();
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────

    /** The focused component first, then focus moves between the children. */
    public boolean keyPressed(int type, int key) {
        int index = getFocusIndex();
        if (index >= 0) {
            Widget child = items[index];
            // A child container gets the key itself to route it to its own focus; otherwise the
            // focused leaf gets it.
            if (child instanceof ComponentContainer ? child.keyPressed(type, key)
                    : focusedChild.keyPressed(type, key)) {
                return true;
            }
        }
        // Only type 0 moves the focus.
        if (type == 0 && moveFocus(index, key)) {
            return true;
        }
        return super.keyPressed(type, key);
    }

    /** Moves the focus from the child at index in the direction of key. */
    private boolean moveFocus(int index, int key) {
        int step;
        if (arrangement == 2) {
            int across = columns > 0 ? columns : rowLength();
            // In a grid, -3 and -4 move by one and -1 and -2 by a row. With 3 columns, -1 from
            // index 4 goes to 1. Other layouts move only with -1 and -2.
            step = key == -3 ? -1 : key == -4 ? 1 : key == -1 ? -across : key == -2 ? across : 0;
        } else {
            step = key == -1 ? -1 : key == -2 ? 1 : 0;
        }
        if (step == 0 || items.length == 0) {
            return false;
        }
        // With no focus, the search starts just outside the first or last child, depending on
        // direction.
        int i = index < 0 ? (step > 0 ? -1 : items.length) : index;
        for (int tries = items.length; tries > 0; tries--) {
            i += step;
            if (i < 0 || i >= items.length) {
                // Wrapping happens only from an existing focus, and goes to the first or last
                // child, not to the same column.
                if (!wrap || index < 0) {
                    return false;
                }
                i = step > 0 ? 0 : items.length - 1;
            }
            // Coming back to the starting child, or running out of tries, ends the search without
            // a move.
            if (i == index) {
                return false;
            }
            if (canFocus(items[i])) {
                Widget target = items[i] instanceof ComponentContainer ? ((ComponentContainer) items[i]).getPanel() : items[i];
                target.show();
                if (!isActive()) {
                    keepInView(target);
                }
                return true;
            }
        }
        return false;
    }

    /** Number of children on the first row of a grid. */
    private int rowLength() {
        int n = 0;
        for (int i = 0; i < items.length; i++) {
            // Children are counted if they share the first child's row; at least 1 is returned, so
            // a step is never 0.
            if (items[i].visible && items[i].targetY == items[0].targetY) {
                n++;
            }
        }
        return n > 0 ? n : 1;
    }

    /** Index of the last visible child under the screen point (px, py), or -1. */
    private int childAt(int px, int py) {
        // The search runs from the last child, which is drawn last and lies on top.
        for (int i = items.length; --i >= 0;) {
            if (items[i].visible && items[i].contains(px, py)) {
                return i;
            }
        }
        return -1;
    }

    public boolean pointerPressed(int px, int py) {
        if (!visible || !contains(px, py)) {
            return false;
        }
        int index = childAt(px, py);
        if (index >= 0 && items[index].pointerPressed(px, py)) {
            return true;
        }
        // A press that no child takes goes to the container itself.
        return super.pointerPressed(px, py);
    }

    /** A release on the container itself (not on a child) only ends the press or drag. */
    public boolean pointerReleased(int px, int py) {
        // Releases are not passed to children; the result tells whether a press or drag was in
        // progress.
        boolean was = pressed || dragging;
        pressed = false;
        dragging = false;
        return was;
    }
}
