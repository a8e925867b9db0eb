/**
 * A focusable label that acts as a plain button (kind 0), a toggle (kind 1) or a one-of-many
 * choice inside a SelectableList (kind 2). Painting hands the background, focus and pressed looks
 * to Layout. onShow and onHide switch the icon frame and animation between the frames set through
 * setIndexes. onEvent flips checked for kind 1; for kind 2 it makes this button the parent list's
 * selection and notifies the list's listener.
 */
public class Button extends LabelWidget implements CommandListener2 {
    /**
     * 0 is a plain button, 1 flips checked on each event, and 2 selects this button within its
     * parent SelectableList.
     */
    public int kind = 0;
    public boolean checked = false;
    public int normalColor = 16777215;
    public int focusColor = 16777215;
    public int disabledColor = 16777215;
    /**
     * Icon frame that onShow uses when iconState is 1 or 4; -1 leaves the frame as it is.
     */
    private int selectedIndex = -1;
    /**
     * Icon frame that onHide restores; -1 leaves it unchanged for iconState 1 or 4, and falls back
     * to frame 0 for iconState 2 or 3.
     */
    private int defaultIndex = -1;

    public Button() {
        this(0);
    }

    /**
     * Kinds 1 and 2 get a select command whose listener is this button, so choosing it lands in
     * onEvent; kind 0 gets none here.
     */
    public Button(int kind) {
        this("");
        this.kind = kind;
        if (kind == 1 || kind == 2) {
            this.selectCommand = new MenuCommand(0, Strings.get(7), this);
        }

    }

    public Button(String text, Font font) {
        super(text, font);
        this.focusable = true;
    }

    public Button(String text) {
        super(text);
        this.focusable = true;
    }

    public void paintBackground() {
        Layout.drawButton(this);
    }

    public void paint() {
        super.paint();
        Layout.drawFocus(this);
    }

    protected final void release() {
        Layout.drawPressed(this);
    }

    /**
     * Both indexes are read only by onShow and onHide, so they should be set before the button is
     * shown.
     */
    public final void setIndexes(int selected, int defaultIndex) {
        this.selectedIndex = selected;
        this.defaultIndex = defaultIndex;
    }

    public final void onShow() {
        super.onShow();
        if (this.iconState == 1 && this.selectedIndex >= 0) {
            this.iconFrame = this.selectedIndex;
        }

        if (this.iconState == 4 && this.selectedIndex >= 0) {
            this.iconFrame = this.selectedIndex;
            this.animated = true;
        }

        // This runs after the iconState checks, so for kinds 1 and 2 with an icon, frame 1
        // overrides any selectedIndex frame.
        if ((this.kind == 1 || this.kind == 2) && this.icon != null) {
            this.iconFrame = 1;
            this.highlight = 1;
        }

        if (this.iconState == 2 || this.iconState == 3) {
            this.animated = true;
        }

    }

    public final void onHide() {
        super.onHide();
        if ((this.kind == 1 || this.kind == 2) && this.icon != null) {
            this.iconFrame = 0;
            this.highlight = 0;
        }

        if (this.iconState == 1 && this.defaultIndex >= 0) {
            this.iconFrame = this.defaultIndex;
        }

        if (this.iconState == 4 && this.defaultIndex >= 0) {
            this.iconFrame = this.defaultIndex;
            this.animated = false;
        }

        if (this.iconState == 2 || this.iconState == 3) {
            this.animated = false;
            // States 2 and 3 animate only while shown; on hide they rest on defaultIndex, or on
            // frame 0 when it is -1.
            this.iconFrame = this.defaultIndex == -1 ? 0 : this.defaultIndex;
        }

    }

    public final void onEvent(Object arg) {
        if (this.kind == 1) {
            this.checked = !this.checked;
        }

        // A kind 2 button that is already checked ignores the event, so it cannot clear its own
        // selection.
        if (this.kind == 2 && !this.checked) {
            SelectableList list = (SelectableList)this.parent;
            Button self = this;
            SelectableList owner = list;
            if (this != null) {
                int index = owner.items.length;

                // Scans the parent's items from last to first to find this button; if it is not
                // among them, the method returns with nothing changed.
                do {
                    if (--index < 0) {
                        return;
                    }
                } while(self != owner.items[index]);

                SelectableList target = owner;
                // Choosing the current index again is skipped, so the listener fires only on a
                // real change; otherwise the selection is cleared before the new item is checked
                // and stored.
                if (owner.selectedIndex != index) {
                    target.clearSelection();
                    ((Button)target.getItem(index)).checked = true;
                    target.selectedIndex = index;
                    target.selected = (Button)target.getItem(target.selectedIndex);
                    if (target.listener != null) {
                        target.listener.onEvent(target);
                    }
                }
            } else {
                owner.clearSelection();
            }
        }

    }
}
