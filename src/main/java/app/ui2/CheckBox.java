/*
 * A label that acts as a toggle or as a radio button depending on mode, and that swaps its
 * animation frame as focus enters and leaves. Modes 1 and 2 get a MenuCommand that calls back
 * handleCommand. In mode 1 that flips checked; in mode 2 it selects this box inside its SelectList
 * group and notifies the list's listener.
 */
package app.ui2;

public class CheckBox extends Label implements CommandListener2 {

    /**
     * Values 1 and 2 add the command and the icon frame switching; other values do neither.
     */
    public int mode = 0;

    public boolean checked = false;
	public int normalColor = 0xffffff;
    public int selectedColor = 0xffffff;
	public int disabledColor = 0xffffff;

    /**
     * Frame to restore on leave in states 1 to 4; -1 means none, and in that case states 2 and 3
     * fall back to frame 0.
     */
    private int enterIndex = -1 ;
    private int leaveIndex = -1 ;

    public CheckBox() {
        this(0);
    }

    public CheckBox(int layout) {
        this("");
        mode = layout;
        if (layout == 1 || layout == 2) {
			command = new MenuCommand(0, Localizer.get(7), this);
        }
    }

    public CheckBox(String t, TextRenderer f) {
        super(t, f);
        wrap = true;
    }
	
	public CheckBox(String t) {
		super(t);
        wrap = true;
	}

    public void onShow() { Layout.register(this); }

    public void onHide() {
        super.onHide();
        Layout.release(this);
    }

	protected final void unregister() { Layout.remove(this); }

    public final void setLeaveIndex(int enter, int leave) { enterIndex = -1; leaveIndex = leave; }

    public final void onEnter() {
        super.onEnter();
		if (state == 1 && enterIndex >= 0) frame = enterIndex;
        if (state == 4 && enterIndex >= 0) { frame = enterIndex; animated = true; }
        // Boxes in mode 1 or 2 that have an icon show frame and row 1 while focused, and frame and
        // row 0 otherwise.
        if ((mode == 1 || mode == 2) && icon != null) { frame = 1; selectedRow = 1; }
        if (state == 2 || state == 3) animated = true;
    }

    public final void onLeave() {
        super.onLeave();
        if ((mode == 1 || mode == 2) && icon != null) { frame = 0; selectedRow = 0; }
        if (state == 1 && leaveIndex >= 0) frame = leaveIndex;
		if (state == 4 && leaveIndex >= 0){frame = leaveIndex; animated = false;}
        if (state == 2 || state == 3) {
            animated = false;
            frame = leaveIndex == -1 ? 0 : leaveIndex ;
        }
    }

    public final void handleCommand(Object args) {
        if (mode == 1) { checked = !checked; }
        // Only an unchecked radio box acts here. It finds its own index by scanning list.items
        // from the end. If that index is not already selected, it clears the others, checks itself
        // and calls the list's listener with the list. The group must be a SelectList.
        if (mode == 2 && !checked) {
			SelectList list = (SelectList)group;
            CheckBox item = this;
			if (item != null) {
				int i = list.items.length;
				while(--i >= 0) {
					if (item != list.items[i]) {
						continue;
					}
					if (list.selectedIndex != i) {
						list.clearSelection();
						((CheckBox)list.getItem(i)).checked = true;
						list.selectedIndex = i;
						list.selected = (CheckBox)list.getItem(i);
						if (list.listener != null) list.listener.handleCommand(list);
					}
					break;
				}
				return;
			}
			list.clearSelection();
        }
    }
}
