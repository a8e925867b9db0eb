/*
 * Shows a popup list of menu items and turns the chosen one into an action. The constructor sizes
 * the popup either to fill the screen or to fit the widest item text. It then adds a title label
 * and a scrollable container with one panel per item. Items with iconType 1 get a copy of the left
 * command that carries the item as its data; all other items are unfocusable. handle() reads that
 * item back through getSelectedItem(), then opens a URL, sends a message or joins a room,
 * depending on the command type.
 */
package game;

import java.util.Vector;

/**
 * Simple item selection screen.
 *
 * Selecting an entry either opens its download link, sends its {@code id}
 * to the server or switches to another screen, depending on the command type.
 */
public final class ItemMenu extends BaseScreen implements Callback {

	/**
	 * Holds the item panels; getSelectedItem() reads the focused panel from it.
	 */
	private ComponentContainer itemList;
	/**
	 * Sent as the first int in the command type 0 message; a negative value skips the send.
	 */
	private int parentId;

	private ItemMenu(AppMidlet midlet, byte type, int parentId, String title,
		Vector items, boolean isScroll, Command2 centerCmd, Command2 okCmd, Command2 cancelCmd, byte flags)
	{
		super();
		// Never changed, so every panel gets style 0.
		byte subType = 0;
		this.parentId = parentId;
		// The scroll layout fills the screen minus one gap on each side and starts at y =
		// Display2.height, with targetY set to the gap.
		if (isScroll) {
			setBounds(Layout.gap, Display2.height,
						Display2.width - (Layout.gap << 1), Display2.height - (Layout.gap << 1));
			targetY = Layout.gap;
		}
		else {
			// Example: with gap 4, a widest text of 100px gives maxW 180, then 196, then 246; on a
			// 240px display that becomes 282 and is clamped below to 232.
			int height = 70 + (Layout.gap << 1);
			int width = 0;
			if (items != null && !items.isEmpty()) {
				// widest description or label, plus padding
				int maxW = 0;
				int i = 0;
				do {
					int size = items.size();
					if (i >= size) {
						break;
					}
					int acc = Fonts.font.stringWidth(((MenuItem)items.elementAt(i)).description);
					if ((acc += 80) > maxW) {
						maxW = acc;
					}
					acc = Fonts.font.stringWidth(((MenuItem)items.elementAt(i)).label);
					if ((acc += 80) > maxW) {
						maxW = acc;
					}
					++i;
				} while (true);
				width = maxW;
			}
			width += (Layout.gap << 2);
			if ((width += 50) > Display2.width) {
				width = (Display2.width - (Layout.gap << 1)) + 50;
			}
			if (items != null) {
				// Adds one row per item plus one, for example 78 + 4 * (12 + 4) = 142 for three
				// items with a 12px font.
				height += (items.size() + 1) * (Fonts.font.getHeight() + Layout.gap);
			}
			if (height > Display2.maxHeight) {
				height = Display2.maxHeight;
			}
			if (width > Display2.width) {
				width = Display2.width - (Layout.gap << 1);
			}
			// Centred horizontally and placed at y = Display2.height; targetY is the top that
			// centres it vertically.
			setBounds(Display2.centerX - (width >> 1), Display2.height, width, height);
			targetY = (Display2.height - height) >> 1;
		}
		if (cancelCmd != null) {
			this.rightCommand = cancelCmd;
		}
		else {
			this.rightCommand = Command2.cancelCommand;
		}
		// An explicit okCmd wins; otherwise types 1 to 4 become command types 0 to 3, with this
		// screen as listener.
		Command2 leftCmd = null;
		if (okCmd != null) {
			leftCmd = okCmd;
		}
		else if (type == 1) {
			leftCmd = new Command2(0, Strings.get(10), this);
		}
		else if (type == 2) {
			leftCmd = new Command2(1, Strings.get(10), this);
		}
		else if (type == 3) {
			leftCmd = new Command2(2, Strings.get(10), this);
		}
		else if (type == 4) {
			leftCmd = new Command2(3, Strings.get(247), this);
		}
		if (centerCmd != null) {
			this.leftCommand = centerCmd;
		}
		TextLabel titleLabel = new TextLabel(title);
		titleLabel.normalFont = Fonts.font;
		titleLabel.alignment = 17;
		titleLabel.setBounds(0, 0, width, Layout.lineHeight);
		titleLabel.focusable = false;
		addComponent(titleLabel, false);
		refresh();
		// The list is inset 5px below the title and is 15px narrower and shorter than the popup.
		Rect listBounds = new Rect(5, 5 + titleLabel.height, width - 15, height - 15 - titleLabel.height);
		// Template copied into each selectable panel, so each panel has its own command with its
		// own data.
		Command2 station = leftCmd;
		ComponentContainer container = new ComponentContainer(listBounds.x, listBounds.y,
							listBounds.size.width, listBounds.size.height);
		if (items != null && !items.isEmpty()) {
			int count =
				items.size();
			int index = 0;
			do {
				if (index >= count) {
					break;
				}
				// Each element is cast to both MenuItem and IconSource, so it must implement both.
				MenuItem mi = (MenuItem)items.elementAt(index);
				AnimatedPanel panel = new AnimatedPanel((IconSource)
								items.elementAt(index), 0, 0, container.width - ((container.padding + container.border) << 1), Layout.rowHeight);
				panel.narrowText = Fonts.titleFont;
				panel.wideText = Fonts.highlightFont;
				panel.font = Fonts.font;
				panel.textRenderer = Fonts.font;
				if (mi.iconType == 1) {
					panel.iconImage = Fonts.selectedIcon;
					panel.command = new Command2(station.type, station.label, station.listener);
					panel.command.data = items.elementAt(index);
					// An item with a non-empty tooltip shows a different label on its command.
					if (mi.tooltip != null && !mi.tooltip.equals("")) {
						panel.command.label = Strings.get(302);
					}
				}
				else {
					panel.iconImage = Fonts.emptyIcon;
					panel.focusable = false;
				}
				// Panels carry no soft-key commands of their own.
				panel.leftCommand = null;
				panel.rightCommand = null;
				panel.setStyle(subType);
				container.addComponent(panel, false);
				++index;
			} while (true);
			container.gap = 0;
			container.wrap = true;
			container.scrollable = true;
			container.layout(1);
		}
		else {
			// With null or empty items the container is empty, so no child is shown below.
			container = new ComponentContainer();
		}
		this.itemList = container;
		addComponent(container, false);
		refresh();
		if (this.itemList.childCount() > 0) {
			this.itemList.getChild(0).show();
		}
	}

	/**
	 * Passes flags 0 to the private constructor.
	 */
	ItemMenu(AppMidlet midlet, byte type, int parentId, String title,
		Vector items, boolean isScroll, Command2 centerCmd, Command2 okCmd, Command2 cancelCmd) {
		this(midlet, type, parentId, title, items, isScroll, centerCmd, okCmd, cancelCmd, (byte) 0);
	}

	public final void paintBackground() {
		UiPainter.drawTiledBackground(2, 2, width, height, Display2.graphics);
	}

	/**
	 * args[0] must be the Command2 that fired; its type picks the action.
	 */
	public final void handle(Object params) {
		Object[] args = (Object[])params;
		Command2 cmd = (Command2)args[0];
		switch (cmd.type) {
			case 0:
			{
				// Null when the focused panel has no item, and then the popup stays open.
				MenuItem selected = getSelectedItem();
				if (selected == null) {
					return;
				}
				dismiss();
				// A non-empty tooltip is used as the download URL instead of sending a message.
				if (selected.tooltip != null && !selected.tooltip.equals("")) {
					String url = selected.tooltip;
					AppMidlet.instance.openUrl("Download: " + url, url, true);
				}
				else {
					if (parentId >= 0) {
						int destId = parentId, itemId = selected.kind;
						// Two lead bytes, then parentId and the item kind as ints; a write
						// exception is swallowed and the buffer is still sent.
						ByteWriter bw = new ByteWriter(122);
						try {
							bw.getOutput().writeByte(2);
							bw.getOutput().writeByte(6);
							bw.getOutput().writeInt(destId);
							bw.getOutput().writeInt(itemId);
						}
						catch (Exception ex) {
						}
						Connection.connection.send(bw);
						bw.close();
						setBusy(true);
					}
					break;
				}
				break;
			}
			case 1:
			{
				MenuItem item = getSelectedItem();
				if (item == null) {
					return;
				}
				dismiss();
				int itemId = item.kind;
				ByteWriter bw = new ByteWriter(108);
				try {
					bw.getOutput().writeByte(7);
					bw.getOutput().writeByte(2);
					bw.getOutput().writeInt(itemId);
				}
				catch (Exception ex) {
				}
				Connection.connection.send(bw);
				bw.close();
				setBusy(true);
				break;
			}
			case 2:
			{
				MenuItem item = getSelectedItem();
				if (item == null) {
					return;
				}
				// Kinds 0 and 1 set the session state, join room -3 or -5 and close the current
				// popup; kind 2 only shows an alert; any other kind does nothing.
				switch (item.kind) {
					case 0: {
						Session.state = 31;
						Navigator.sendJoinRoom(-3);
						((NavigableScreen)Display2.current).closeCurrentPopup();
						setBusy(true);
						break;
					}
					case 1: {
						Session.state = 33;
						Navigator.sendJoinRoom(-5);
						((NavigableScreen)Display2.current).closeCurrentPopup();
						setBusy(true);
						break;
					}
					case 2: {
						String msg = Strings.get(355);
						showAlert(msg, false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the item stored as command data on the focused panel; unfocusable panels have no
	 * command.
	 */
	private MenuItem getSelectedItem() {
		Widget item = itemList.getFocusedChild(true);
		if (item == null || item.command == null || item.command.data == null) {
			return null;
		}
		MenuItem mi = (MenuItem)item.command.data;
		return mi;
	}
}
