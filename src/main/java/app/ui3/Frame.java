/*
 * A selectable label that can act as a toggle (kind 1) or as one option of a SelectableList radio
 * group (kind 2). updateSelection and restoreSelection switch the icon frame and the animation
 * flag when focus arrives and leaves, using the indexes given to setIndex. handle is fired by the
 * right command that kinds 1 and 2 get, and it flips or selects the item.
 */
package app.ui3;

public class Frame extends Label implements Callback {
	public int kind = 0;
	public boolean toggled = false;
	public int textColor = 16777215;
	public int highlightColor = 16777215;
	public int borderColor = 16777215;
	
	/**
	 * Icon frame used on select for icon states 1 and 4; -1 means unset.
	 */
	private int savedIndex = -1;    // 保留索引
	/**
	 * Icon frame used on restore; for states 2 and 3, -1 falls back to frame 0.
	 */
	private int restoreIndex = -1;  // 恢复索引

	public Frame() {
		this(0);
	}

	public Frame(int type){
		this("");
		this.kind = type;
		if(type == 1 || type == 2){
			// Kinds 1 and 2 get a right command whose callback is this frame, so pressing it calls
			// handle.
			this.rightCommand = new Command2(0, Labels.get(7), this);
			
		}
	}

	public  Frame(String text, Font font) {
		super(text, font);
		super.wrapText = true;

	}
	public Frame(String text) {
		super(text);
		this.wrapText = true;

	}
	// 焦点时
	public void onAttach() {
		UiPainter.drawButtonBackground(this);
	}
	// 移除时
	public void onRemove() {
		super.onRemove();
		UiPainter.drawButtonIcon(this);
	}

	protected final void onHide() {
		UiPainter.drawButtonBorder(this);
	}

	// 设置索引
	public final void setIndex(int index, int restore) {
		this.savedIndex = index;
		this.restoreIndex = restore;
	}

	// 更新选择
	public final void updateSelection() {
		super.updateSelection();
		// 图标状态为1，并且已经保存索引
		if(this.iconState == 1 && this.savedIndex >= 0) {
			this.iconFrame = this.savedIndex;
		}
		// 图标状态为4，并且已经保存索引
		if(this.iconState == 4 && this.savedIndex >= 0) {
			this.iconFrame = this.savedIndex;
			this.animated = true;
		}
		// 种类 为 1 或者 2 
		if((this.kind == 1 || this.kind == 2) && this.icon != null) {
			this.iconFrame = 1;
			this.layoutPass = 1;
		}
		// 图标状态为 2 或 3 
		if(this.iconState == 2 || this.iconState == 3) {
			this.animated = true;
		}

	}

	// 恢复选择
	public final void restoreSelection() {
		super.restoreSelection();
		// 如果 类型 为 1 或者 2 
		if((this.kind == 1 || this.kind == 2) && this.icon != null) {
			this.iconFrame = 0;
			this.layoutPass = 0;
		}
		// 恢复索引不小于 0
		if(this.iconState == 1 && this.restoreIndex >= 0) {
			this.iconFrame = this.restoreIndex;
		}
		// 恢复索引不小于 0
		if(this.iconState == 4 && this.restoreIndex >= 0) {
			this.iconFrame = this.restoreIndex;
			this.animated = false;
		}
		// 图标状态为 2 或 3 
		if(this.iconState == 2 || this.iconState == 3) {
			this.animated = false;
			// 恢复索引为 -1 时置 0
			this.iconFrame = this.restoreIndex == -1 ? 0 : this.restoreIndex;
		}

	}

	// 判断 类型 是否为 1 或者 2 
	public final void handle(Object event) {
		if(this.kind == 1) {
			this.toggled = !this.toggled;
		}

		// An already toggled radio item does nothing; otherwise its index is found by scanning the
		// group's items from the end.
		if(this.kind == 2 && !this.toggled) {
			SelectableList list = (SelectableList)this.group;
			Frame item = this;
			if(item != null) {
				int index = list.items.length;
				while(--index >= 0) {
					if(item != list.items[index]) {
						continue;
					}
					// Picking the current index again changes nothing; a new index clears the
					// others, marks this item, updates the list and notifies the listener with the
					// list.
					if(list.selectedIndex != index) {
						list.clearSelection();
						((Frame) list.getItem(index)).toggled = true;
						list.selectedIndex = index;
						list.selectedItem = (Frame)list.getItem(index);
						if(list.listener != null) {
							list.listener.handle(list);
						}
					}
					break;
				}
				return;
			}
			list.clearSelection();
		}
	}
}
