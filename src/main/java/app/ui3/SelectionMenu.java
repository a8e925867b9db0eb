/*
 * A popup list of Command2 entries drawn one per row, with the selected row highlighted. setItems
 * sizes the list from its labels and places it above the bottom bar. Touch and key handlers move
 * selectedIndex, and confirmSelection fires the chosen Command2. It is also its own Callback for
 * its back (id 0) and ok (id 2) commands.
 */
package app.ui3;

import java.util.Vector;

public final class SelectionMenu extends Component implements Callback {
	public Item scrollbar;
	private Font primaryFont = Assets2.baseFont;
	private Font secondaryFont = Assets2.baseFont;
	/**
	 * Row height fits the taller of the two fonts plus UiPainter.padding above and below; setItems
	 * recomputes it.
	 */
	private int rowHeight = Math.max(this.primaryFont.getHeight(), this.secondaryFont.getHeight()) + (2 * UiPainter.padding);
	private Vector entries;
	private int selectedIndex = 0;
	/**
	 * Set when setItems receives a different vector while one is shown. The next confirmSelection
	 * then skips closing the menu and clears the flag.
	 */
	public boolean listReplaced = false;

	public SelectionMenu() {
		this.padding = 1;
		this.border = 3;
		this.backCommand = new Command2(0, Labels.get(0), this);
		this.okCommand = new Command2(2, Labels.get(7), this);
		this.focusable = true;
		this.stickToBottom = true;
	}

	public final void setItems(Vector items, int alignment) {
		this.selectedIndex = 0;
		this.pressed = false;
		if (this.entries != null && this.entries != items) this.listReplaced = true;
		this.entries = items;
		int itemCount = items.size();
		this.rowHeight = Math.max(this.primaryFont.getHeight(), this.secondaryFont.getHeight()) + (2 * UiPainter.padding);
		this.bounds.height = itemCount * this.rowHeight;
		// View height is the content plus border and padding on both sides, capped at
		// GameCanvas.maxHeight. For example, 5 rows of 16 with border 3 and padding 1 give 80 + 8
		// = 88.
		this.viewHeight = (this.bounds.height + (this.border + this.padding << 1)) > GameCanvas.maxHeight ? GameCanvas.maxHeight : this.bounds.height + (this.border + this.padding << 1);
		// Width only grows here: it takes the widest label but never shrinks below a previous
		// list's width, and is at least GameCanvas.baseWidth.
		for (int i = itemCount;--i >= 0;) {
			int width = primaryFont.stringWidth(((Command2)items.elementAt(i)).label);
			bounds.width = bounds.width > width ? bounds.width : width;
		}
		if (bounds.width < GameCanvas.baseWidth) bounds.width = GameCanvas.baseWidth;
		viewWidth = bounds.width + (2 * (padding + border));
		maxY = GameCanvas.screenHeight - UiPainter.topHeight
		 - viewHeight - 1;
		y = GameCanvas.screenHeight - UiPainter.topHeight;
		// Alignment 0 pins the menu to the left edge and 1 to the right edge; any other value
		// centres it on x = GameCanvas.baseWidth.
		if (alignment == 0) {
			left = 1;
			x = 1;
		} else if (alignment == 1) {
			left = x = GameCanvas.screenWidth - viewWidth;
		} else {
			left = x = GameCanvas.baseWidth - (viewWidth >> 1);
		}
	}

	public final void paintList() {
		GameCanvas.graphics.translate(-(this.scrollX), -(this.scrollY));
		if (this.entries != null && !this.entries.isEmpty()) {
			int itemCount = this.entries.size();
			for (int i = 0;i < itemCount;i++) {
				// The selected row gets a gradient fill, using the warning colours while pressed,
				// plus an outline drawn after its label.
				if (this.selectedIndex == i) {
					PaintUtil.drawGradientLines(GameCanvas.graphics,
					 (this.pressed ? UiPainter.warnFillColor
					 : UiPainter.borderColor), (this.pressed ? UiPainter.warnColor
					 : UiPainter.panelColor), 0, i * this.rowHeight, (this.viewWidth
					 - (this.padding + this.border << 1)) - 1, this.rowHeight - 1,
					 false);
				}
				this.primaryFont.drawString(GameCanvas.graphics,
				 ((Command2) this.entries.elementAt(i)).label,
				 UiPainter.padding,
				 i * this.rowHeight + UiPainter.padding, 20);
				if (this.selectedIndex == i) {
					GameCanvas.graphics.setColor(UiPainter.highlightColor);
					GameCanvas.graphics.drawRect(0, i * this.rowHeight,
					 (this.viewWidth - (this.padding + this.border << 1)) - 1,
					 this.rowHeight - 1);
				}
				if (((Command2) this.entries.elementAt(i)).icon != null) {
					GameCanvas.graphics.drawImage(
					 ((Command2) this.entries.elementAt(i)).icon,
					 (this.viewWidth - (this.padding + this.border << 1)) - 1,
					 i * this.rowHeight + UiPainter.padding, 24);
				}
			}
		}
		GameCanvas.graphics.translate(this.scrollX, this.scrollY);
	}

	public final boolean handlePress(int x, int y) {
		int idx = this.indexAt(x, y);
		this.selectedIndex = idx >= 0 ? idx : this.selectedIndex;
		this.pressed = idx >= 0;
		return super.handlePress(x, y);
	}

	public final boolean onPointerRelease(int x, int y) {
		if (super.onPointerRelease(x, y)) {
			this.pressed = false;
			return true;
		} else return false;
	}

	public final boolean onPointerDrag(int x, int y) {
		int idx = this.indexAt(x, y);
		// Dragging onto the row that is already selected and pressed confirms it unless the menu
		// is disabled; otherwise pressed is cleared. Drags over other rows leave the selection
		// unchanged.
		if (this.selectedIndex == idx) {
			this.selectedIndex = idx;
			if (this.pressed && !this.disabled) {
				this.confirmSelection();
				return true;
			}
			this.pressed = false;
		}
		return super.onPointerDrag(x, y);
	}

	/**
	 * Maps a screen point to a row index by removing position, padding and scroll. Bounds are
	 * exclusive, so a point on a row border or at localX 0 returns -1.
	 */
	private int indexAt(int x, int y) {
		if (this.entries != null && !this.entries.isEmpty()) {
			int itemCount = this.entries.size();
			for (int i = 0;i < itemCount;i++) {
				int localX = x - this.x - this.padding + this.scrollX;
				int localY = y - this.y - this.padding + this.scrollY;
				if (localX > 0 && localX < this.viewWidth
				 && localY > i * this.rowHeight
				 && localY < i * this.rowHeight + this.rowHeight)
					return i;
			}
			return -1;
		} else return -1;
	}

	/**
	 * Keys -3 and -4 are consumed. Key -5 sets pressed, or confirms on type 1. Keys -1 and -2 with
	 * type 0 wrap around the list and scroll the new row into view.
	 */
	public final boolean onKey(int type, int key) {
		if (key == -3 || key == -4) return true;
		else if (key == -5) {
			if (type == 1) {
				this.confirmSelection();
				this.pressed = false;
			} else this.pressed = true;
			return true;
		} else {
			boolean acted = false;
			if (key == -2 && type == 0) {
				if (this.entries != null && !this.entries.isEmpty()) {
					if (this.selectedIndex < this.entries.size() - 1) {
						this.selectedIndex = this.selectedIndex + 1;
					} else this.selectedIndex = 0;
					acted = true;
				}
			} else if (key == -1 && type == 0) {
				if (this.entries != null && !this.entries.isEmpty()) {
					if (this.selectedIndex > 0) {
						this.selectedIndex = this.selectedIndex - 1;
					} else this.selectedIndex = this.entries.size() - 1;
					acted = true;
				}
			}
			if (acted) this.scrollIntoView(0, this.selectedIndex
			 * this.rowHeight, this.viewWidth - (this.border
			 + this.padding << 1), this.rowHeight);
			return acted;
		}
	}

	protected final void onShow() {
		super.onShow();
		UiPainter.drawWindowBorder(this);
	}

	public final void onHide() {
		UiPainter.drawWindowFill(this);
	}

	public static void returnToGame() {
		((Screen) GameCanvas.getCurrent()).closeMenu();
	}

	private void confirmSelection() {
		if (this.entries != null && this.selectedIndex >= 0
		 && this.selectedIndex < this.entries.size()) {
			// Closes the current screen's menu unless the list was just replaced, then fires the
			// entry with a one-element array holding itself.
			if (!this.listReplaced) {
				((Screen) GameCanvas.getCurrent()).closeMenu();
			} else this.listReplaced = false;
			((Command2) this.entries.elementAt(this.selectedIndex)).fire(
			 new Command2[]{(Command2) this.entries.elementAt(this.selectedIndex)});
		}
	}

	public final void handle(Object param) {
		Command2 command = (Command2) ((Object[]) param)[0];
		switch (command.id) {
			case 0: ((Screen) GameCanvas.getCurrent()).closeMenu(); break;
			case 2: this.confirmSelection(); break;
		}
	}
}
