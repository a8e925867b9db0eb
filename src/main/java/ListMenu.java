/*
 * A modal popup list of MenuCommands, sized to its widest label and placed just above the footer.
 * setItems sizes and positions it, and paintItems draws the rows with the selected row
 * highlighted. The pointer and key handlers move the selection, and activateSelected hides the
 * popup and performs the selected command. The left soft command closes the popup and the right
 * one activates the selection, both through handleCommand.
 */
import java.util.Vector;

public final class ListMenu extends Container implements CommandListener2 {

    public Widget scroll;
    private Vector items;
    private int selected;
    private int rowHeight;
    private BitmapFont textFont;
    private BitmapFont markFont;
    /**
     * Set when setItems replaces a different, non-null list; the next activation then skips
     * hidePopup once and clears the flag.
     */
    public boolean suppressAction;

    public ListMenu() {
        this.textFont = Resources.baseFont;
        this.markFont = Resources.baseFont;
        // Row height is the taller of the two fonts plus Layout.spacing above and below.
        this.rowHeight = Math.max(this.textFont.getHeight(), this.markFont.getHeight()) + (2 * Layout.spacing);
        this.selected = 0;
        this.suppressAction = false;
        this.padding = 1;
        this.border = 3;
        // Ids 0 and 2 are the cases that handleCommand dispatches on.
        this.leftCommand = new MenuCommand(0, Strings.get(0), this);
        this.rightCommand = new MenuCommand(2, Strings.get(7), this);
        this.modal = true;
        this.autoScroll = true;
    }

    public final void setItems(Vector list, int placement) {
        this.selected = 0;
        this.pressed = false;
        if (this.items != null && this.items != list) {
            this.suppressAction = true;
        }
        this.items = list;
        int count = list.size();
        // Recomputed from the current fonts and spacing on every call.
        this.rowHeight = Math.max(this.textFont.getHeight(), this.markFont.getHeight()) + (2 * Layout.spacing);
        this.contentSize.height = count * this.rowHeight;
        // Rows plus border and padding on both sides, capped at popupMaxHeight, e.g. 5 rows of 20
        // with border 3 and padding 1 gives 108.
        this.viewHeight = (this.contentSize.height + ((this.border + this.padding) << 1) > Display2.popupMaxHeight)
                ? Display2.popupMaxHeight
                : (this.contentSize.height + ((this.border + this.padding) << 1));

        // Find widest label
        for (int idx = count; --idx >= 0;) {
            int lw = textFont.stringWidth(((MenuCommand) list.elementAt(idx)).label);
            this.contentSize.width = this.contentSize.width > lw ? this.contentSize.width : lw;
        }
        // The list is never narrower than half the display.
        if (this.contentSize.width < Display2.halfWidth) {
            this.contentSize.width = Display2.halfWidth;
        }
        this.viewWidth = this.contentSize.width + (2 * (this.padding + this.border));
        // The bottom is set one pixel above the footer, and posY starts at the footer line.
        this.targetY = Display2.height - Layout.footerHeight - this.viewHeight - 1;
        this.posY = Display2.height - Layout.footerHeight;

        // Placement 0 puts the list at the left edge (x=1), 1 puts it against the right edge, and
        // any other value centres it.
        if (placement == 0) {
            this.posX = 1;
            this.targetX = 1;
        } else if (placement == 1) {
            this.posX = Display2.width - this.viewWidth;
            this.targetX = this.posX;
        } else {
            this.posX = Display2.halfWidth - (this.viewWidth >> 1);
            this.targetX = this.posX;
        }
    }

    public final void paintItems() {
        // Rows are drawn in content coordinates shifted by the scroll offset, and the shift is
        // undone at the end.
        Display2.graphics.translate(-this.scrollX, -this.scrollY);
        if (this.items != null && !this.items.isEmpty()) {
            int count = this.items.size();
            for (int i = 0; i < count; i++) {
                if (this.selected == i) {
                    GradientPainter.paintCachedGradient(Display2.graphics,
                            this.pressed ? Layout.pressedTopColor : Layout.selectTopColor,
                            this.pressed ? Layout.pressedBottomColor : Layout.selectBottomColor,
                            0, i * this.rowHeight,
                            this.viewWidth - ((this.padding + this.border) << 1) - 1,
                            this.rowHeight - 1, false);
                }
                this.textFont.drawString(Display2.graphics,
                        ((MenuCommand) this.items.elementAt(i)).label,
                        Layout.spacing, i * this.rowHeight + Layout.spacing, 20);
                if (this.selected == i) {
                    Display2.graphics.setColor(Layout.borderColor);
                    Display2.graphics.drawRect(0, i * this.rowHeight,
                            this.viewWidth - ((this.padding + this.border) << 1) - 1,
                            this.rowHeight - 1);
                }
                // The icon is anchored top-right (anchor 24) at the row's inner right edge.
                if (((MenuCommand) this.items.elementAt(i)).icon != null) {
                    Display2.graphics.drawImage(
                            ((MenuCommand) this.items.elementAt(i)).icon,
                            this.viewWidth - ((this.padding + this.border) << 1) - 1,
                            i * this.rowHeight + Layout.spacing, 24);
                }
            }
        }
        Display2.graphics.translate(this.scrollX, this.scrollY);
    }

    public final boolean pointerPressed(int x, int y) {
        int sel = this.rowAt(x, y);
        // A press outside every row keeps the old selection but clears pressed.
        this.selected = sel >= 0 ? sel : this.selected;
        this.pressed = sel >= 0;
        return super.pointerPressed(x, y);
    }

    public final boolean pointerCanceled(int x, int y) {
        if (super.pointerCanceled(x, y)) {
            this.pressed = false;
            return true;
        }
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        int sel = this.rowAt(x, y);
        // Activation needs the release on the same row as the selection, a press that was
        // registered, and no dragging; other releases go to the superclass.
        if (this.selected == sel) {
            this.selected = sel;
            if (this.pressed && !this.dragging) {
                this.activateSelected();
                return true;
            }
            this.pressed = false;
        }
        return super.pointerReleased(x, y);
    }

    private int rowAt(int x, int y) {
        if (this.items != null && !this.items.isEmpty()) {
            int count = this.items.size();
            for (int i = 0; i < count; i++) {
                // Coordinates are made relative to the list's inner top-left, plus scroll. The
                // bounds are strict, so with rowHeight 20 a point at ry=20 matches no row and the
                // method returns -1.
                int rx = x - this.posX - this.padding + this.scrollX;
                int ry = y - this.posY - this.padding + this.scrollY;
                if (rx > 0 && rx < this.viewWidth && ry > i * this.rowHeight
                        && ry < i * this.rowHeight + this.rowHeight) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public final boolean keyPressed(int type, int keyCode) {
        // Codes -3 and -4 are consumed with no effect.
        if (keyCode == -3 || keyCode == -4) {
            return true;
        }
        // For -5, type 1 activates the selection and clears pressed; any other type only marks the
        // row pressed.
        if (keyCode == -5) {
            if (type == 1) {
                this.activateSelected();
                this.pressed = false;
            } else {
                this.pressed = true;
            }
            return true;
        }
        boolean handled = false;
        // With type 0, -2 moves down and -1 moves up, each wrapping at the ends of the list; an
        // empty or null list is not handled.
        if (keyCode == -2 && type == 0) {
            if (this.items != null && !this.items.isEmpty()) {
                if (this.selected < this.items.size() - 1) {
                    this.selected++;
                } else {
                    this.selected = 0;
                }
                handled = true;
            }
        } else if (keyCode == -1 && type == 0) {
            if (this.items != null && !this.items.isEmpty()) {
                if (this.selected > 0) {
                    this.selected--;
                } else {
                    this.selected = this.items.size() - 1;
                }
                handled = true;
            }
        }
        if (handled) {
            // Scrolls so the newly selected row is visible.
            this.scrollIntoView(0, this.selected * this.rowHeight,
                    this.viewWidth - ((this.border + this.padding) << 1), this.rowHeight);
        }
        return handled;
    }

    protected final void onShow() {
        super.onShow();
        Layout.register(this);
    }

    public final void onHide() {
        Layout.unregister(this);
    }

    public static void goBack() {
        ((BaseScreen) Display2.getCurrent()).hidePopup();
    }

    /**
     * The bounds check covers an empty list. hidePopup runs before perform, so a popup the command
     * opens is not hidden by this call.
     */
    private void activateSelected() {
        if (this.items != null && this.selected >= 0
                && this.selected < this.items.size()) {
            if (!this.suppressAction) {
                ((BaseScreen) Display2.getCurrent()).hidePopup();
            } else {
                this.suppressAction = false;
            }
            ((MenuCommand) this.items.elementAt(this.selected))
                    .perform(new MenuCommand[] {
                            (MenuCommand) this.items.elementAt(this.selected) });
        }
    }

    /**
     * data is an Object[] whose first element is the command; id 0 closes the popup, id 2
     * activates the selection, and any other id is ignored.
     */
    public final void handleCommand(Object data) {
        MenuCommand command;
        switch ((command = (MenuCommand) ((Object[]) data)[0]).id) {
            case 0:
                ((BaseScreen) Display2.getCurrent()).hidePopup();
                return;
            case 2:
                this.activateSelected();
                return;
            default:
                return;
        }
    }
}
