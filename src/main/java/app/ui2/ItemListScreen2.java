/*
 * Slides a panel in from the right edge that lists players or items in one of five modes chosen by
 * type, builds one row per entry, and sends each row and popup command back into handleCommand.
 * setItems or setItemsWithTitle fills the list. update applies thumbnails each frame while
 * thumbsHidden is set, and closes the panel once finish has slid it off-screen. Command ids mean
 * different things in each mode, and several flows span calls through shared fields: selectedIndex
 * and pendingTarget remember the row a popup was opened for, while selectedItems and backupItems
 * hold pending choices and a snapshot for reverting them.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemListScreen2 extends Alert implements CommandListener2 {
	/**
	 * Mode 0 to 4, fixed at construction; it picks the panel width, the back labels, the row
	 * layout and how handleCommand reads each command id.
	 */
	public byte type;

	/**
	 * Entries last passed to setItems or setItemsWithTitle; each row also keeps its own entry in
	 * its command data.
	 */
	private Vector items;
	/**
	 * Row container, rebuilt on each fill and attached to the dialog by layoutList.
	 */
	private Container list;
	/**
	 * Row index saved when a popup or detail view opens, so later commands act on that row even
	 * after focus has moved.
	 */
	private int selectedIndex;
	/**
	 * Width of one background tile, used by paintBackground to work out how many copies span the
	 * panel.
	 */
	private int tileWidth;
	/**
	 * Static, so every instance shares it and the most recently constructed panel's value wins.
	 */
	private static int itemWidth;

	/**
	 * Entries picked or removed during this session; after setSelectedItems this is the caller's
	 * own vector.
	 */
	private Vector selectedItems = new Vector();
	/**
	 * Copy taken by setSelectedItems; it is written back into selectedItems when the user discards
	 * changes in mode 1.
	 */
	private Vector backupItems = new Vector();
	/**
	 * Set by finish; from then on handleCommand ignores every command while the panel slides out.
	 */
	private boolean finished = false;
	/**
	 * Set once any entry is toggled in mode 1, so the back command asks for confirmation before
	 * leaving.
	 */
	private boolean confirmPending = false;
	/**
	 * Holds the target between steps of a flow: the item being sold in mode 2, or the chosen row
	 * component in mode 3.
	 */
	private Object pendingTarget;
	/**
	 * While true, update re-applies a thumbnail to every row on each frame; setItems clears it for
	 * long player lists.
	 */
	private boolean thumbsHidden;
	/**
	 * Field whose command carries the mode 4 payload; handleCommand id 2 repoints it to the input
	 * dialog's field so id 3 can read the typed text.
	 */
	private InputField activeChoice;
	/**
	 * Row width passed to createItem, set at class initialisation from the background width minus
	 * both margins.
	 */
	private static int imageWidth;

	static {
		Static.regClass(23);
		cinitclone();
	}

	/**
	 * Sizes the panel for its mode and places it just past the right edge; with sliding on, it
	 * moves towards targetX.
	 */
	public ItemListScreen2(byte type) {
		this.items = new Vector();
		this.list = new Container();
		this.type = type;
		this.sliding = true;

		switch (type) {
		case 0:
		case 3:
			itemWidth = 100;
			break;
		case 4:
			// Mode 4 is capped at 130 pixels; on a 120-pixel screen with a margin of 4 it becomes
			// 120 - 8 = 112.
			itemWidth = ((Screen.width > 130) ? 130 : (Screen.width - (Layout.margin << 1)));
			break;
		default:
			itemWidth = 70;
			break;
		}

		// Starts at x = Screen.width, fully hidden; on a 240-pixel screen with itemWidth 100 it
		// slides from 240 to targetX 140.
		setBounds(Screen.width, 1, itemWidth, Screen.height - Layout.barHeight - 2);
		targetX = Screen.width - itemWidth;

		// items is still empty here, so the check below compares against -1 and resets any stored
		// value of zero or more to 0; only a negative stored value is kept.
		selectedIndex = AppConfig.storedValue;
		if (selectedIndex > items.size() - 1)
			selectedIndex = 0;

		Assets.theme.titleBar.getHeight();
		Assets.cache.load();

		tileWidth = Assets.theme.background.getWidth();

		// Modes 1 to 3 share one back label; mode 4 also gets a secondary command with id 6 that
		// opens its options menu.
		switch (this.type) {
		case 0:
			backCommand = new MenuCommand(0, Strings.get(11), this);
			break;
		case 1:
		case 2:
		case 3:
			backCommand = new MenuCommand(0, Strings.get(46), this);
			break;
		case 4:
			backCommand = new MenuCommand(0, Strings.get(11), this);
			secondaryCommand = new MenuCommand(6, Strings.get(37), this);
			break;
		}

		this.finished = false;
		// Thumbnails are applied in update unless setItems turns this off.
		this.thumbsHidden = true;
	}

	
	/**
	 * Closes open dialogs before entering; in network mode 27 it also flags the farm screen's menu
	 * for redraw and switches that screen to mode 3.
	 */
	public final void onEnter(boolean animate) {
		((ScreenManager)Screen.manager).clearDialogs();
		super.onEnter(animate);
		if (AppConfig.networkMode == 27) {
			FarmScreen.getInstance().markMenuDirty();
			FarmScreen.getInstance().mode = 3;
		}
	}

	
	/**
	 * Discards the previous rows and builds one row per entry for modes 0 to 3; mode 4 builds
	 * nothing here and is filled by setItemsWithTitle instead.
	 */
	public final void setItems(Vector items) {
		this.items = items;
		clear();

		if (this.list != null) {
			this.list.clear();
			this.list = null;
		}

		this.list = new Container(0, 1, width - (Layout.margin << 1), height - (Layout.margin << 1));
		int count = items.size();
		// The scroll height leaves room for two spare 60-pixel rows, so 10 entries give 720.
		this.list.setContentSize(width, (count + 2) * 60);

		switch (type) {
		case 0: {
			CheckBox item;
			Image ph = Loader.loadImage("/profile.dat", 42);
			Image fromImage = Loader.loadImage("/profile.dat", 41);

			// with many entries the avatars are not loaded one by one in update()
			if (count > 20)
				thumbsHidden = false;

			for (int i = 0; i < count; i++) {
				Player2 tile = (Player2)this.items.elementAt(i);
				// The local player is never listed.
				if (tile.id == AppConfig.player.id)
					continue;

				Midlet.cacheName(BuddyScreen.names, tile.id, tile.name);
				item = createItem(imageWidth, 60, tile.name, null,
					new MenuCommand(4, Strings.get(247), this),
					tile,
					0);

				// For long lists the image is picked once here from the avatar type, and update
				// leaves it alone.
				if (thumbsHidden == false) {
					if (tile.avatarType == 1) {
						item.setImage(fromImage);
					} else {
						item.setImage(ph);
					}
				}

				list.add(item, false);
			}

			layoutList();
			break;
		}
		case 1:
			for (int i = 0; i < count; i++) {
				Item item = (Item)this.items.elementAt(i);

				MenuCommand infoCmd;
				// The primary label reflects the entry's current selected state; handleCommand id
				// 1 updates it after a toggle.
				if (item.selected) {
					infoCmd = new MenuCommand(1, Strings.get(254), this);
				} else {
					infoCmd = new MenuCommand(1, Strings.get(255), this);
				}

				// Primary command id 1 toggles the entry and secondary id 4 shows its info; extra
				// 1 becomes the row's line count.
				CheckBox item2 = createItem(imageWidth, 60, "",
						new MenuCommand(4, Strings.get(79), this),
						infoCmd, item, 1);
				list.add(item2, false);
			}
			layoutList();
			break;
		case 2:
			for (int i = 0; i < count; i++) {
				Item item = (Item)this.items.elementAt(i);
				// Primary command id 1 opens the sale popup; secondary id 2 shows details.
				CheckBox item2 = createItem(imageWidth, 60, "",
						new MenuCommand(2, Strings.get(79), this),
						new MenuCommand(1, Strings.get(247), this),
						item, 0);
				list.add(item2, false);
			}
			layoutList();
			break;
		case 3:
			for (int i = 0; i < count; i++) {
				Player2 tile = (Player2)this.items.elementAt(i);
				if (tile.id != AppConfig.player.id) {
					Midlet.cacheName(BuddyScreen.names, tile.id, tile.name);
					CheckBox item = createItem(imageWidth, 60, tile.name, null,
						new MenuCommand(4, Strings.get(247), this), tile, 0);
					list.add(item, false);
				}
			}
			layoutList();
			break;
		}
	}

	
	/**
	 * Used in mode 4: builds rows through ShopScreen.createItemList and tags each row's command,
	 * and the id 3 input command, with gemValue. handleCommand id 3 later uses that value to
	 * compute the id to join.
	 */
	public final void setItemsWithTitle(int gemValue, Vector items) {
		Alert dialog;
		Integer payload;

		this.items = items;
		clear();

		if (list != null) {
			this.list.clear();
			list = null;
		}

		payload = new Integer(gemValue);
		activeChoice = new InputField();
		activeChoice.command = new MenuCommand(3, Strings.get(59), this);
		activeChoice.command.data = payload;

		list = new Container(0, 1, width - (Layout.margin << 1),
				height - (Layout.margin << 1));
		int count = items.size();
		list.setContentSize(width, (count + 2) * 60);

		switch (type) {
		case 4:
			// While help text is showing, the panel moves down one bar height and shrinks by the
			// same amount.
			if (((ScreenManager)Screen.manager).helpText != null) {
				dialog = this;
				dialog.targetY = dialog.y += Layout.barHeight;
				height -= Layout.barHeight;
			}

			list = ShopScreen.createItemList(
				new Bounds(0, Layout.margin, width - (Layout.margin << 1), height - (Layout.margin << 1)),
				items, null, new MenuCommand(1, Strings.get(140), this),
				null, false, Layout.rowHeight);

			int idx = list.getChildCount();
			do {
				// The post-decrement visits children from count - 1 down to 0 and stops before a
				// negative index; an empty list exits at once.
				if (idx-- <= 0)
					break;

				ListCell p = (ListCell)list.getChild(idx);
				p.mode = 1;
				p.command.data = payload;
			} while (true);

			layoutList();
			break;
		}
	}

	/**
	 * Resets the scroll offsets, sets selection mode 1 and turns on the scroll bar and
	 * wrap-around. It then attaches the list, focuses the first row if there is one, and re-runs
	 * onEnter. Returns at once when there is no list.
	 */
	private void layoutList() {
		Alert dialog;

		if (this.list == null) return;

		Container c = list;
		dialog = this;

		c.offsetY = 0;
		this.list.offsetX = 0;
		this.list.alignment = 2;
		this.list.setSelectionMode(1);
		this.list.showScrollBar = true;
		this.list.wrapAround = true;
		Container cont = this.list;
		dialog.add(cont, false);
		if (this.list.getChildCount() > 0) {
			this.list.getChild(0).focus();
		}

		onEnter(true);
	}

	/**
	 * Builds one row. cmd2 becomes the primary command and must not be null, because its data is
	 * set right away. cmd1 may be null; it becomes the secondary command and gets the same data.
	 * The height argument is unused, and every row is 60 pixels high.
	 */
	private CheckBox createItem(int w, int h, String text, MenuCommand cmd1,
			MenuCommand cmd2, Object data, int extra) {
		NameLabel box = new NameLabel(this, text, Assets.font);
		box.setBounds(0, 0, w, 60);
		box.alignment = 0x20;
		box.textAnchor = 0x11;
		box.padding = 2;
		box.offsetX = 1;
		box.borderStyle = 0;
		box.font = Assets.font;
		box.selectedFont = Assets.boldFont;
		box.command = cmd2;
		box.command.data = data;
		box.secondaryCommand = cmd1;
		box.selectedColor = -13538619;
		if (cmd1 != null)
			cmd1.data = data;

		box.lineCount = extra;
		// Every call shown passes extra as 0 or 1, so text ends up null.
		if (extra > 1) {
			box.text = Integer.toString(extra);
		} else {
			box.text = null;
		}

		return box;
	}

	
	public final void update() {
		super.update();

		// Row commands carry the Player2 or Item set in createItem, so each image is looked up
		// again from that data on every frame; mode 4 has no case here.
		if (thumbsHidden == true) {
			CheckBox item;
			Image pic;
			int itemCount = list.getChildCount();

			switch (type) {
			case 0:
			case 3: {
				int idx = itemCount;
				while (--idx >= 0) {
					item = (CheckBox)list.getChild(idx);
					pic = ((Player2)item.command.data).getAvatar();
					item.setImage(pic);
				}
				break;
			}
			case 1: {
				int idx = itemCount;
				while (--idx >= 0) {
					item = (CheckBox)list.getChild(idx);
					pic = Assets.getItemImage(((Item)item.command.data).imageId, false);
					item.setImage(pic);
				}
				break;
			}
			case 2: {
				int idx = itemCount;
				while (--idx >= 0) {
					item = (CheckBox)list.getChild(idx);
					pic = Assets.getItemImage(((Item)item.command.data).imageId, false);
					item.setImage(pic);
				}
				break;
			}
			}
		}

		// once slid past the right edge of the screen, close this dialog
		if (x > Screen.width && this.equals(ScreenManager.activeDialog)) {
			((ScreenManager)Screen.manager).dismissActive();
		}
	}

	
	/**
	 * Clips 2 pixels inside the panel and tiles the background once along its top, then restores
	 * the caller's clip.
	 */
	public final void paintBackground() {
		int savedClipX = Screen.graphics.getClipX();
		int savedClipY = Screen.graphics.getClipY();
		int savedClipW = Screen.graphics.getClipWidth();
		int savedClipH = Screen.graphics.getClipHeight();

		Screen.graphics.clipRect(2, 2, width - 4, height - 4);

		// One extra tile covers the remainder: a width of 100 with 32-pixel tiles draws 4 tiles
		// over 128 pixels, and the clip trims the overflow.
		int col = width / tileWidth + 1;

		int idx = 0;
		while (idx < col) {
			Screen.graphics.drawImage(Assets.theme.background, tileWidth * idx, 0, 0);
			idx++;
		}

		Screen.graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	
	/**
	 * target is an Object array whose first element is the triggering MenuCommand. Ids are read
	 * per mode, so the same id can mean different actions in different modes.
	 */
	public final void handleCommand(Object target) {
		// Ignores input once finish has started the slide-out.
		if (finished) return;

		Object[] args = (Object[])target;
		MenuCommand cmd = (MenuCommand)args[0];

		switch (type) {
		case 0: {
			switch (cmd.id) {
			case 0:
				// When removals are pending, asks first: id 6 applies them and id 7 drops them.
				if (selectedItems != null & selectedItems.size() > 0) {
					Alert.showConfirm(Strings.get(257),
							new MenuCommand(6, Strings.get(59), this),
							new MenuCommand(7, Strings.get(46), this));
				} else {
					finish();
				}
				break;
			case 3:
				if ((selectedIndex >= 0) && (selectedIndex < list.getChildCount())) {
					Player2 item = (Player2)((NameLabel)list.getChild(selectedIndex)).command.data;
					Bounds.requestInfo(item.id);
					Alert.showWaiting(true);
				}
				break;
			case 4:
				// Saves the row before the popup takes focus; ids 3, 5 and 10 act on this index.
				selectedIndex = list.getSelectedIndex();
				showMenu();
				break;
			case 5:
				if (selectedIndex >= 0) {
					// Moves the row's player into selectedItems and drops the row. With 3 rows and
					// index 2 removed, 2 rows remain and focus moves to index 1.
					selectedItems.addElement(((NameLabel)list.getChild(selectedIndex)).command.data);
					list.remove(list.getChild(selectedIndex));
					int count = list.getChildCount();
					if (count != 0) {
						if (selectedIndex < count) {
							(list.getChild(selectedIndex)).focus();
						} else {
							(list.getChild(selectedIndex - 1)).focus();
						}
					}
				}
				break;
			case 6: {
				((ScreenManager)Screen.manager).dismissActive();
				// Copies the collected players into an array for a single removal request.
				int j = selectedItems.size();
				Player2[] profiles = new Player2[j];
				for (int i = 0; i < j; i++) {
					profiles[i] = (Player2)selectedItems.elementAt(i);
				}
				Bounds.removeFriends(profiles);
				BuddyScreen.selectedBuddies.removeAllElements();
				finish();
				break;
			}
			case 7:
				selectedItems.removeAllElements();
				((ScreenManager)Screen.manager).dismissActive();
				finish();
				break;
			case 10:
				if ((selectedIndex >= 0) && (selectedIndex < list.getChildCount())) {
					((ScreenManager)Screen.manager).dismissActive();
					Midlet.visit((Player2)((NameLabel)list.getChild(selectedIndex)).command.data);
				}
				break;
			}
			break;
		}
		case 1: {
			switch (cmd.id) {
			case 0:
				if (type == 2) {
					finish();
				} else {
					// Only asks when a toggle has happened; id 2 then submits the choices and id 3
					// reverts them.
					if (confirmPending) {
						Alert.showConfirm(Strings.get(257),
								new MenuCommand(2, Strings.get(59), this),
								new MenuCommand(3, Strings.get(46), this));
					} else {
						finish();
					}
				}
				break;
			case 1: {
				confirmPending = true;
				Component c = list.getSelected(true);
				if (c instanceof NameLabel) {
					NameLabel selected = (NameLabel)c;
					if ((selected.command != null) && (selected.command.data != null)) {
						Item item = (Item)selected.command.data;
						// Only entries owned by the local player, or with owner -1, may be
						// toggled; any other entry shows a message instead.
						if ((item.ownerId == AppConfig.player.ownerId) || (item.ownerId == -1)) {
							ProfileScreen.toggle(selectedItems, item, true);
							if (type == 1) {
								if (item.selected == true) {
									selected.command.label = Strings.get(254);
								} else
									selected.command.label = Strings.get(255);
							}
						} else {
							String msg = Strings.get(215);
							Alert.showMessage(msg, true);
						}
					}
				}
				break;
			}
			case 2: {
				// Sends the codes of the chosen entries and skips any null code. Nothing is sent
				// when no code remains, but the panel still closes.
				int count = selectedItems.size();
				Vector selectedNames = new Vector();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						Item item = (Item)selectedItems.elementAt(i);
						String name = item.code;
						if (name != null) {
							selectedNames.addElement(name);
						}
					}
					String[] ids = new String[selectedNames.size()];
					if (ids.length > 0) {
						for (int i = 0; i < ids.length; i++) {
							ids[i] = (String)selectedNames.elementAt(i);
						}
						Bounds.submitItems(ids);
						AppConfig.player.reload(AppConfig.player.currentId);
					}
				}
				finish();
				((ScreenManager)Screen.manager).dismissActive();
				break;
			}
			case 3:
				selectedItems.removeAllElements();
				// Restores the snapshot from setSelectedItems, walking the backups from last to
				// first, before fillAndSort runs.
				for (int i = backupItems.size() - 1; i >= 0; i--) {
					selectedItems.addElement(backupItems.elementAt(i));
				}
				Unit.fillAndSort(selectedItems, AppConfig.player.ownerId);
				finish();
				((ScreenManager)Screen.manager).dismissActive();
				break;
			case 4:
				if (cmd.data != null) {
					if ((cmd.data instanceof Item)) {
						((Item)cmd.data).showInfo(null, null, null);
					}
				}
				break;
			}
			break;
		}
		case 2: {
			switch (cmd.id) {
			case 0:
				FarmWorld.deselectItem();
				ProfileScreen.selectedItem = null;
				finish();
				break;
			case 1: {
				// Opens a popup with id 3 to select the item and id 4 to start a sale, both
				// carrying the row's item; the popup's back command id 6 refocuses this row.
				selectedIndex = list.getSelectedIndex();
				Component c = list.getSelected(true);
				if (c instanceof NameLabel) {
					Vector popItems = new Vector();
					MenuCommand sellCmd = new MenuCommand(3, Strings.get(256), this);
					sellCmd.data = c.command.data;
					MenuCommand infoCmd2 = new MenuCommand(4, Strings.get(28), this);
					infoCmd2.data = c.command.data;
					popItems.addElement(sellCmd);
					popItems.addElement(infoCmd2);
					((ScreenManager)Screen.manager).openMenu(popItems, 2);
					SelectionMenu menu = ((ScreenManager)Screen.manager).popupMenu;
					if (menu != null) {
						menu.backCommand = new MenuCommand(6, Strings.get(46), this);
					}
				}
				break;
			}
			case 2:
					if (cmd.data != null) {
					if (cmd.data instanceof Item) {
						Item itemData = (Item)cmd.data;
						// The detail buttons id 8 and id 9 are mapped to ids 3 and 4 below.
						MenuCommand sellCmd3 = new MenuCommand(9, Strings.get(28), this);
						MenuCommand polishCmd = new MenuCommand(8, Strings.get(256), this);
						polishCmd.data = itemData;
						sellCmd3.data = itemData;
						itemData.showDetails(false, polishCmd, sellCmd3, null);
					}
				}
				break;
			case 3: {
				focus();
				if ((selectedIndex >= 0) && (selectedIndex < list.getChildCount()))
					(list.getChild(selectedIndex)).focus();
				Item chosen = (Item)cmd.data;
				FarmWorld.selectItem(chosen);
				ProfileScreen.selectedItem = chosen;
				break;
			}
			case 4: {
				Alert.showWaiting(true);
				Item targetCrop = (Item)cmd.data;
				// Kept for id 5, which performs the sale after the cost popup (id 7) and a
				// confirmation.
				pendingTarget = targetCrop;
				MenuCommand confirmCmd = new MenuCommand(7, Strings.get(28), this);
				int[] priceTag = new int[]{targetCrop.price, targetCrop.priceType};
				ShopScreen.showCostPopup(priceTag, confirmCmd);
				break;
			}
			case 5:
				((ScreenManager)Screen.manager).dismissActive();
				focus();
				if ((selectedIndex >= 0) && (selectedIndex < list.getChildCount()))
					(list.getChild(selectedIndex)).focus();
				if (pendingTarget != null && (pendingTarget instanceof Item)) {
					Item harvested = (Item)pendingTarget;
					// Proceeds only when the data handed on from id 7 is a two-element Integer
					// array; its second element is sent as a byte.
					Integer[] resource = (Integer[])cmd.data;
					if ((resource != null) && (resource.length == 2)) {
						FarmWorld.deselectItem();
						ProfileScreen.selectedItem = null;
						Bounds.sellItem(harvested.id, resource[1].byteValue());
					}
				}
				break;
			case 6:
				if (((ScreenManager)Screen.manager).popupMenu != null) {
					SelectionMenu.openMenu();
				}
				focus();
				if ((selectedIndex >= 0) && (selectedIndex < list.getChildCount()))
					(list.getChild(selectedIndex)).focus();
				break;
			case 7: {
				MenuCommand confirmCmd3 = new MenuCommand(5, Strings.get(28), this);
				// Passes the data on, so id 5 receives it.
				confirmCmd3.data = cmd.data;
				String msg = Strings.get(225);
				Alert.showConfirm(msg, confirmCmd3, MenuCommand.exitCommand);
				break;
			}
			case 8:
				((ScreenManager)Screen.manager).dismissActive();
				// Reuses the same command object: its id is rewritten and it is run again, so from
				// then on it acts as id 3 (or id 4 below) with the same item data.
				cmd.id = 3;
				cmd.execute(new Object[]{ cmd });
				break;
			case 9:
				((ScreenManager)Screen.manager).dismissActive();
				cmd.id = 4;
				cmd.execute(new Object[]{ cmd });
				break;
			}
			break;
		}
		case 4: {
			switch (cmd.id) {
			case 1:
					// Mode 4 rows are ListCells whose task holds the destination; the client
					// leaves its current id, joins the new one and stores it.
					Component selectedComp = this.list.getSelected(true);
				if (selectedComp != null) {
					((ScreenManager)Screen.manager).dismissActive();
					Item2 gemInfo = (Item2)((ListCell)selectedComp).task;
					Dispatcher.leave(AppConfig.clientId, AppConfig.player.id);
					Dispatcher.join(gemInfo.id);
					AppConfig.clientId = gemInfo.id;
					Alert.showWaiting(true);
				}
				break;
			case 2: {
				Alert.showInput(Strings.get(508), null, MenuCommand.exitCommand, 1);
				InputDialog inputDialog = (InputDialog)ScreenManager.activeDialog;
				// Moves the command holding gemValue onto the dialog's input field and keeps that
				// field, so id 3 reads the typed text.
				inputDialog.inputField.command = activeChoice.command;
				activeChoice = inputDialog.inputField;
				break;
			}
			case 3:
				if (this.activeChoice != null) {
					String valueStr = activeChoice.getText();
					try {
						int parsed = Integer.parseInt(valueStr);
						if (parsed >= 0) {
							((ScreenManager)Screen.manager).clearDialogs();
							int amountIdx = ((Integer)activeChoice.command.data).intValue();
							Dispatcher.leave(AppConfig.clientId, AppConfig.player.id);
							// The joined id is gemValue * 10000 - input, so gemValue 3 and input
							// 25 give 29975. Non-numeric text throws and is ignored, and negative
							// input is ignored too.
							Dispatcher.join((amountIdx * 10000) - parsed);
							AppConfig.clientId = (amountIdx * 10000) - parsed;
							Alert.showWaiting(true);
						}
					} catch (Exception input) {
						// ignore
					}
				}
				break;
			case 6: {
				Vector opts = new Vector();
				// Options menu opened by the secondary command: id 2 asks for a number and id 7
				// connects with -2.
				opts.addElement(new MenuCommand(2, Strings.get(508), this));
				opts.addElement(new MenuCommand(7, Strings.get(167), this));
				((ScreenManager)Screen.manager).openMenu(opts, 0);
				break;
			}
			case 0:
				finish();
				break;
			case 7:
				Dispatcher.connect(-2);
				Alert.showWaiting(true);
				break;
			}
			break;
		}
		case 3: {
			switch (cmd.id) {
			case 0:
				finish();
				break;
			case 4:
				// Stores the selected row component itself; ids 1, 5 and 6 read its player from
				// the command data.
				pendingTarget = list.getSelected(true);
				if (pendingTarget != null) {
					showMenu();
				}
				break;
			case 1:
				if (pendingTarget != null) {
					((ScreenManager)Screen.manager).dismissActive();
					NameLabel buddyComp = (NameLabel)pendingTarget;
					ProfileScreen.visiting = true;
					// Sets the visiting flags before starting the visit.
					AppConfig.networkMode = 29;
					Midlet.visit((Player2)buddyComp.command.data);
				}
				break;
			case 5:
				if (pendingTarget != null) {
					NameLabel buddyComp = (NameLabel)pendingTarget;
					Player2 buddyPlayer = (Player2)buddyComp.command.data;
					Bounds.requestInfo(buddyPlayer.id);
					Alert.showWaiting(true);
				}
				break;
			case 6:
				if (pendingTarget != null) {
					String buddyName = ((Player2)((Component)pendingTarget).command.data).name;
					Midlet.openProfile(buddyName);
				}
				break;
			}
			break;
		}
		}
	}

	
	/**
	 * Keeps the given vector itself, not a copy, so later changes here, such as clearing it on
	 * revert, act on the caller's vector. backupItems gets a copy of its current elements for id 3
	 * to restore.
	 */
	public final void setSelectedItems(Vector items) {
		this.selectedItems = items;
		int count = this.selectedItems.size();
		backupItems.removeAllElements();
		for (int i = 0; i < count; i++) {
			this.backupItems.addElement(this.selectedItems.elementAt(i));
		}
	}

	// slides the dialog out to the right; update() closes it once it is off-screen
	private void finish() {
		// Setting targetX one pixel past the edge is what lets update's x > Screen.width test
		// fire.
		finished = true;
		targetX = Screen.width + 1;
		if (AppConfig.networkMode == 27) {
			FarmScreen.getInstance().refreshCropMenu();
		}
	}

	/**
	 * Opens a popup for the row saved beforehand: mode 0 offers ids 10, 3 and 5, mode 3 offers ids
	 * 1, 5 and 6, and any other mode opens an empty menu.
	 */
	private void showMenu() {
		Vector popItems = new Vector();

		switch (type) {
		case 0:
			popItems.addElement(new MenuCommand(10,
					Strings.get(53), this));
			popItems.addElement(new MenuCommand(3,
					Strings.get(79), this));
			popItems.addElement(new MenuCommand(5,
					Strings.get(258), this));
			break;
		case 3:
			popItems.addElement(new MenuCommand(1,
					Strings.get(327), this));
			popItems.addElement(new MenuCommand(5,
					Strings.get(79), this));
			popItems.addElement(new MenuCommand(6,
					Strings.get(54), this));
			break;
		}
		((ScreenManager)Screen.manager).openMenu(popItems, 2);
	}

	/**
	 * Runs from the static initializer and resets the shared widths; it needs the theme background
	 * already loaded, because it reads its width.
	 */
	public static void cinitclone() {
		itemWidth = 100;
		imageWidth = (Assets.theme.background.getWidth() - (Layout.margin << 1));
	}

	/**
	 * Zeroes both shared widths; cinitclone sets them again.
	 */
	public static void clears() {
		itemWidth = 0;
		imageWidth = 0;
	}
}
