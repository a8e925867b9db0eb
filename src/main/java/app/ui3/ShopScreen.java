/*
 * Shows shop and inventory lists drawn from the five shared Vectors in itemLists, turning a chosen
 * slot into a scrollable Component of CoverPanel rows with createList. The constructor picks
 * commands and layout by mode and type. handle(Object) routes every command by mode and then type,
 * and hands types 0 and 1 to handleShopCommand and handleTabCommand. A purchase runs in steps:
 * pick a row, then showPriceOptions scales the prices, showPriceMenu shows one button per currency
 * carrying {amount, currency index}, and a confirm dialog with command 17 sends the request.
 * openTab and showHistory set currentItems, which getSelectedItem and getTotalValue index into, so
 * a list must be open before either is used.
 */
package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ShopScreen extends Screen {
	/**
	 * Five slots, each null until filled. Slot 4 holds the sell list used by showHistory,
	 * computeTotal, resetShop and sell-all (case 9).
	 */
	public static Vector[] itemLists;
	public static Image img2;
	/**
	 * Written only by computeTotal, as the sum of quantities in slot 4. The total that is shown
	 * comes from getTotalValue instead.
	 */
	private static int totalValue;

	/**
	 * Selects the layout and handler set: 0 builds category lists, 1 shows a plain list under a
	 * drawn total, and 2 handles RankRow entries through a per-row menu.
	 */
	private byte mode;
	private byte type;
	/**
	 * The value 27 selects the three-tab ShopItem layout and the network requests in
	 * handleShopCommand.
	 */
	private byte sort;

	/**
	 * Index of the category row last opened. handle() uses it to restore focus, openTab uses it to
	 * pick a filter, and showItemInfo uses it to pick the dialog side.
	 */
	private int tabIndex;
	/**
	 * Item whose id and quantity go into buy and sell requests. Commands that arrive later rely on
	 * it still being set from an earlier selection.
	 */
	private FarmPlot selectedItem;
	private Component itemList;

	public int listId;
	public String itemName;
	private Command2 yesCommand;
	private Command2 cancelCommand;
	private Command2 okCommand;
	private Command2 switchCommand;
	private Command2 subtract;
	private Command2 confirmCommand;
	private Command2 categoryCommand;
	private Command2 sellCommand;
	private Command2 sellConfirmCommand;
	private Command2 sellAllCommand;
	private boolean totalHidden = false;
	/**
	 * Vector whose order should match the rows of itemList, because getSelectedItem reads the same
	 * index from both.
	 */
	private Vector currentItems;
	private String totalText = "";
	/**
	 * Created only in setSourceItems. The handlers that clear it or add to it need that call to
	 * have happened first.
	 */
	private Vector selectedItems;
	private Vector selectedList;
	/**
	 * BonusPanel that the current command chain acts on. It is set when a row is picked and read
	 * again by later confirm commands.
	 */
	private BonusPanel key;
	private RankRow values;
	/**
	 * Input field of the price dialog, captured in case 65 and parsed in case 66.
	 */
	private InputField state;
	/**
	 * Set once a price is entered. Together with any selected row, it makes the back command in
	 * type 3 ask whether to sell first.
	 */
	private boolean priceChanged;

	static {
		// Registers the class and allocates five empty slots before any instance can index
		// itemLists.
		Static.regClass(9);
		cinitclone();
	}

	public ShopScreen(byte sort, byte mode, byte type) {
		super(true);
		this.title = "SHOP_SCREEN";
		WorldScene.register(this);
		this.sort = sort;
		this.mode = mode;
		this.type = type;
		// okCommand (id 1) is the default right command. Commands that return to the category list
		// swap it back in.
		this.cmdPlaceholder = this.okCommand = new Command2(1, StringTable.get(11), this);
		this.switchCommand = new Command2(0, StringTable.get(27), this);
		this.cancelCommand = new Command2(5, StringTable.get(46), this);
		this.subtract = new Command2(7, StringTable.get(226), this);
		switch(this.mode) {
			case 0:
				// In the category view of type 1, switchCommand gets its own label but keeps id 0,
				// so it still opens item info.
				if(this.type == 1) {
					this.switchCommand = new Command2(0, StringTable.get(214), this);
				}

				this.yesCommand = new Command2(3, StringTable.get(28), this);
				this.confirmCommand = new Command2(60, StringTable.get(28), this);
				this.categoryCommand = new Command2(6, StringTable.get(140), this);
				// Types 2 and 4 build no list here and wait for data. Type 3 loads a shared image.
				// Every other type builds the category list right away.
				switch(this.type) {
					case 2:
					case 4:
						break;
					case 3:
						img2 = ImageLoader.load("/common.dat", 20);
						break;
					default:
						this.handle();
						break;
				}

				this.loadingText = StringTable.get(21);
				break;
			case 1:
				this.sellCommand = new Command2(50, StringTable.get(32), this);
				this.sellConfirmCommand = new Command2(53, StringTable.get(32), this);
				this.sellAllCommand = new Command2(52, StringTable.get(33), this);
				this.loadingText = StringTable.get(22);
				// This branch runs only for mode 1, so each ternary takes its second value. The
				// list starts one line down and fills the width. With height 320 and lineHeight
				// 20, its height is 320 - 40 = 280.
				int listY = this.mode == 0?0:UiPainter.lineHeight;
				int listWidth = this.mode == 0?((Panel)null).width - 2 * (((Panel)null).gap + ((Panel)null).spacing):GameCanvas.width;
				int listHeight = this.mode == 0?((Panel)null).height - 2 * (((Panel)null).gap + ((Panel)null).spacing) - 35:GameCanvas.height - (UiPainter.lineHeight << 1);
				this.itemList = new Component(0, listY, listWidth, listHeight);
				this.itemList.scrollable = true;
				this.itemList.gap = 5;
				this.addItem(this.itemList);
				break;
			default:
				break;
		}

	}

	/**
	 * Applies a removal reply. The waiting indicator closes even when the reply is for another
	 * list. The walk runs from the last row back so that removing a row leaves the unvisited
	 * indexes unchanged, and every row with a matching key is removed, duplicates included.
	 */
	public final void removeByKey(int listId, String itemKey) {
		BaseScreen.closeWaiting();
		if(listId == this.listId) {
			int index = this.itemList.size();

			while(--index >= 0) {
				BonusPanel entry;
				if((entry = (BonusPanel)((ListItem)this.itemList.itemAt(index)).source).key.equals(itemKey)) {
					this.itemList.removeItem(this.itemList.itemAt(index));
				}

				this.itemList.layout(1);
			}
		}
	}

	/**
	 * Shows a list of RankRow entries. Each row gets command id 1, and the right command gets id
	 * 0, which mode 2 treats as leaving the screen. A null or empty vector shows a message label
	 * instead.
	 */
	public final void setItems(Vector items) {
		this.reset();
		if(items != null && !items.isEmpty()) {
			this.itemList = createList(new Rect(GameCanvas.originX, UiPainter.headerHeight, GameCanvas.width, GameCanvas.height - UiPainter.lineHeight - UiPainter.headerHeight), items, null, new Command2(1, StringTable.get(247), this), null, false, UiPainter.itemHeight);
			int count = this.itemList.size();

			// The player's own entry gets no action.
			for(int i = 0; i < count; i++) {
				CoverPanel p = (CoverPanel)this.itemList.itemAt(i);
				RankRow r = (RankRow)p.source;
				// Only the first row whose id matches the player loses its command, so selecting
				// that row does nothing.
				if(r.id == Game.player.id) {
					p.command = null;
					break;
				}
			}

			((Component)this.itemList).selectedIndex = 0;
			this.addItem(this.itemList);
			if(this.itemList.size() > 0) {
				this.itemList.itemAt(0).activate();
			}
		} else {
			Label emptyLabel;
			(emptyLabel = new Label(StringTable.get(513), Assets.font)).alignment = 17;
			emptyLabel.setBounds(0, UiPainter.lineHeight << 2, GameCanvas.width, UiPainter.lineHeight);
			this.addItem(emptyLabel);
		}

		this.cmdPlaceholder = new Command2(0, StringTable.get(11), this);
	}

	public final boolean onPointer(int x, int y) {
		return super.onPointer(x, y);
	}

	/**
	 * Builds the category list. Type 1 gets seven BonusPanel headers with state -1, and sort 27
	 * gets three ShopItem tabs with stock -1. Any other case yields no entries, so createList
	 * returns its empty-message label, which is then activated as row 0.
	 */
	private void handle() {
		Vector entries = new Vector();
		int count = 0;
		if(this.type == 1) {
			count = 7;
			ImageLoader.open("/profile.dat");
			BonusPanel panel;
			(panel = new BonusPanel()).icon = ImageLoader.getImage(64);
			panel.title = StringTable.get(221);
			panel.state = -1;
			panel.refresh();
			entries.addElement(panel);
			(panel = new BonusPanel()).icon = ImageLoader.getImage(41);
			panel.title = StringTable.get(259);
			panel.state = -1;
			panel.refresh();
			entries.addElement(panel);
			(panel = new BonusPanel()).icon = ImageLoader.getImage(42);
			panel.title = StringTable.get(260);
			panel.state = -1;
			panel.refresh();
			entries.addElement(panel);
			(panel = new BonusPanel()).icon = ImageLoader.getImage(39);
			panel.title = StringTable.get(261);
			panel.state = -1;
			panel.refresh();
			entries.addElement(panel);
			(panel = new BonusPanel()).icon = ImageLoader.getImage(40);
			panel.title = StringTable.get(262);
			panel.state = -1;
			panel.refresh();
			entries.addElement(panel);
			(panel = new BonusPanel()).icon = ImageLoader.getImage(43);
			panel.title = StringTable.get(263);
			panel.state = -1;
			panel.refresh();
			entries.addElement(panel);
			(panel = new BonusPanel()).icon = ImageLoader.getImage(62);
			panel.title = StringTable.get(264);
			panel.state = -1;
			panel.refresh();
			entries.addElement(panel);
		} else if(this.sort == 27) {
			count = 3;
			ShopItem firstTab;
			(firstTab = new ShopItem((byte)0)).stock = -1;
			ShopItem secondTab;
			(secondTab = new ShopItem((byte)1)).stock = -1;
			ShopItem thirdTab;
			(thirdTab = new ShopItem((byte)2)).stock = -1;
			entries.addElement(firstTab);
			entries.addElement(secondTab);
			entries.addElement(thirdTab);
		}

		this.itemList = createList(new Rect(-GameCanvas.originX, UiPainter.headerHeight, GameCanvas.width, GameCanvas.height - UiPainter.lineHeight - UiPainter.headerHeight), entries, null, this.categoryCommand, null, false, UiPainter.itemHeight);
		((Component)this.itemList).selectedIndex = 0;
		this.addItem(this.itemList);
		// Reopens the last tab when it is in range. For example, tabIndex 3 with 7 entries
		// activates row 3. A tab of 9 with 7 entries falls back to row 0.
		if(this.tabIndex >= 0 && this.tabIndex < count) {
			this.itemList.itemAt(this.tabIndex).activate();
		} else {
			this.itemList.itemAt(0).activate();
		}

	}

	/**
	 * A null argument is ignored. Otherwise the vector is kept as the target of selectItem, and
	 * selectedItems is created once.
	 */
	public final void setSourceItems(Vector items) {
		if(items != null) {
			if(this.selectedItems == null) {
				this.selectedItems = new Vector();
			}

			this.selectedList = items;
		}
	}

	/**
	 * Every entry must be a MenuItemInfo. Each row is as wide as the list minus twice (gap +
	 * spacing), since + binds tighter than <<. With width 240, gap 5 and spacing 2, that is 240 -
	 * 14 = 226. The command fires on selection, owner is the owner command, and listener is passed
	 * through. Focus starts at 0, and the list scrolls and wraps.
	 */
	public static Component createList(Rect bounds, Vector entries, Command2 ownerCommand, Command2 command, Command2 listener, boolean flag, int itemHeight) {
		Component list = new Component(bounds.x, bounds.y, bounds.size.width, bounds.size.height);
		if(entries != null && !entries.isEmpty()) {
			int count = entries.size();

			for(int i = 0; i < count; ++i) {
				MenuItemInfo info = (MenuItemInfo)entries.elementAt(i);
				CoverPanel panel;
				(panel = new CoverPanel(info, 0, 0, list.width - (list.gap + list.spacing << 1), itemHeight)).font = Assets.font;
				panel.highlightFont = Assets.highlightFont;
				panel.normalFont = Assets.normalFont;
				panel.selectedFont = Assets.selectedFont;
				panel.command = command;
				panel.owner = ownerCommand;
				panel.listener = listener;
				FarmPlot plot;
				// items with a count show a badge
				if(info instanceof FarmPlot && (plot = (FarmPlot)info).count > 0) {
					panel.maxWidth = itemHeight + 6;
					panel.setFrames(Assets.icons.badge, Assets.icons.badge.frameCount);
				}

				panel.setAlignment((byte)0);
				list.addItem(panel, false);
			}

			list.focusIndex = 0;
			list.scrollable = true;
			list.wrap = true;
			list.layout(1);
			return list;
		}

		// For null or empty input, the list holds one Label rather than a ListItem, so
		// getSelectedCard returns null on it.
		Label emptyLabel;
		(emptyLabel = new Label(StringTable.get(541), Assets.font)).setBounds(0, GameCanvas.contentY, GameCanvas.width, UiPainter.lineHeight);
		emptyLabel.alignment = 17;
		list.addItem(emptyLabel, false);
		return list;
	}

	/**
	 * Rebuilds the screen for one list, with subtract (id 7) as the back command. Type 1 filters
	 * BonusPanels by typeId and state for the current tabIndex. Every other type shows
	 * itemLists[listIndex] directly, with owner and row commands that depend on the type.
	 */
	public final void openTab(int listIndex) {
		this.reset();
		this.cmdPlaceholder = this.subtract;
		Vector source;
		if(this.type == 1) {
			Vector filtered = new Vector();
			int size;
			BonusPanel entry;
			// The filters read fixed slots. Tabs 0, 5 and 6 read slot 0 (typeId 4, typeId 9, and
			// all others). Tabs 1 and 2 read slot 2, tabs 3 and 4 read slot 1, with typeIds 2/3
			// and 7/8. Odd tabs keep states 1 and -1, and even tabs keep states 0 and -1.
			if(this.tabIndex >= 0 && this.tabIndex <= 6) {
				switch(this.tabIndex) {
					case 0:
						this.loadingText = StringTable.get(221);
						size = itemLists[0].size();

						// Scanning from the end means filtered holds entries in the reverse of
						// their order in the slot. A tabIndex outside 0..6 leaves it empty.
						while(--size >= 0) {
							if((entry = (BonusPanel)itemLists[0].elementAt(size)).typeId == 4) {
								filtered.addElement(entry);
							}
						}
						break;
					case 1:
						this.loadingText = StringTable.get(259);
						size = itemLists[2].size();

						while(--size >= 0) {
							if((entry = (BonusPanel)itemLists[2].elementAt(size)).typeId == 2 || entry.typeId == 3) {
								if(entry.state == 1 || entry.state == -1) {
									filtered.addElement(entry);
								}
							}
						}
						break;
					case 2:
						this.loadingText = StringTable.get(260);
						size = itemLists[2].size();

						while(--size >= 0) {
							if((entry = (BonusPanel)itemLists[2].elementAt(size)).typeId == 2 || entry.typeId == 3) {
								if(entry.state == 0 || entry.state == -1) {
									filtered.addElement(entry);
								}
							}
						}
						break;
					case 3:
						this.loadingText = StringTable.get(261);
						size = itemLists[1].size();

						while(--size >= 0) {
							if((entry = (BonusPanel)itemLists[1].elementAt(size)).typeId == 7 || entry.typeId == 8) {
								if(entry.state == 1 || entry.state == -1) {
									filtered.addElement(entry);
								}
							}
						}
						break;
					case 4:
						this.loadingText = StringTable.get(262);
						size = itemLists[1].size();

						while(--size >= 0) {
							if((entry = (BonusPanel)itemLists[1].elementAt(size)).typeId == 7 || entry.typeId == 8) {
								if(entry.state == 0 || entry.state == -1) {
									filtered.addElement(entry);
								}
							}
						}
						break;
					case 5:
						this.loadingText = StringTable.get(263);
						size = itemLists[0].size();

						while(--size >= 0) {
							if((entry = (BonusPanel)itemLists[0].elementAt(size)).typeId == 9) {
								filtered.addElement(entry);
							}
						}
						break;
					case 6:
						this.loadingText = StringTable.get(264);
						size = itemLists[0].size();

						while(--size >= 0) {
							if((entry = (BonusPanel)itemLists[0].elementAt(size)).typeId != 9 && entry.typeId != 4) {
								filtered.addElement(entry);
							}
						}
						break;
					default:
						break;
				}

				source = filtered;
			} else {
				source = filtered;
			}

			filtered = source;
			// Tabs 1 and 2 use rows 10 pixels taller than the other tabs.
			if(this.tabIndex == 1 || this.tabIndex == 2) {
				this.itemList = createList(new Rect(GameCanvas.originX, UiPainter.headerHeight, GameCanvas.width, GameCanvas.height - UiPainter.lineHeight - UiPainter.headerHeight), filtered, this.switchCommand, this.confirmCommand, null, false, UiPainter.itemHeight + 10);
			} else {
				this.itemList = createList(new Rect(GameCanvas.originX, UiPainter.headerHeight, GameCanvas.width, GameCanvas.height - UiPainter.lineHeight - UiPainter.headerHeight), filtered, this.switchCommand, this.confirmCommand, null, false, UiPainter.itemHeight);
			}
		} else if(this.type == 0) {
			source = itemLists[listIndex];
			this.itemList = createList(new Rect(GameCanvas.originX, UiPainter.headerHeight, GameCanvas.width, GameCanvas.height - UiPainter.lineHeight - UiPainter.headerHeight), source, this.switchCommand, new Command2(2, StringTable.get(28), this), null, false, UiPainter.itemHeight);
		} else if(this.type == 2) {
			this.loadingText = StringTable.get(264);
			source = itemLists[listIndex];
			this.cmdPlaceholder = this.okCommand;
			this.itemList = createList(new Rect(GameCanvas.originX, UiPainter.headerHeight, GameCanvas.width, GameCanvas.height - UiPainter.lineHeight - UiPainter.headerHeight), source, this.switchCommand, new Command2(60, StringTable.get(28), this), null, false, UiPainter.itemHeight);
		} else if(this.type == 3) {
			this.loadingText = StringTable.get(540) + this.itemName;
			source = itemLists[listIndex];
			this.cmdPlaceholder = this.okCommand;
			// Type 3 lets the owner command (68) sell every selected row, and the row command (69)
			// opens a per-row menu.
			this.itemList = createList(new Rect(GameCanvas.originX, UiPainter.headerHeight, GameCanvas.width, GameCanvas.height - UiPainter.lineHeight - UiPainter.headerHeight), source, new Command2(68, StringTable.get(545), this), new Command2(69, StringTable.get(247), this), null, false, UiPainter.itemHeight);
		} else if(this.type == 4) {
			this.loadingText = StringTable.get(540) + this.itemName;
			source = itemLists[listIndex];
			this.cmdPlaceholder = this.okCommand;
			this.itemList = createList(new Rect(GameCanvas.originX, UiPainter.headerHeight, GameCanvas.width, GameCanvas.height - UiPainter.lineHeight - UiPainter.headerHeight), source, new Command2(72, StringTable.get(79), this), new Command2(60, StringTable.get(28), this), null, false, UiPainter.itemHeight);
		}

		((Component)this.itemList).selectedIndex = 0;
		// The type 1 handlers read the focused row through getSelectedCard, so they do not rely on
		// this vector matching the filtered rows.
		this.currentItems = itemLists[listIndex];
		this.addItem(this.itemList);
		if(this.itemList.size() > 0) {
			this.itemList.itemAt(0).activate();
		}

	}

	/**
	 * Shows the sell list in slot 4. currentItems must be set before getTotalValue runs, because
	 * that sum reads it. The left command (id 8) asks whether to sell everything.
	 */
	public final void showHistory() {
		this.currentItems = itemLists[4];
		this.leftCommand = new Command2(8, StringTable.get(33), this);
		this.cmdPlaceholder = new Command2(1, StringTable.get(11), this);
		this.totalText = MathUtil.formatDotted((long)this.getTotalValue());
		this.itemList = createList(new Rect(0, UiPainter.lineHeight + UiPainter.headerHeight + 2, GameCanvas.width, GameCanvas.height - 42 - UiPainter.headerHeight), itemLists[4], null, this.switchCommand, this.okCommand, false, UiPainter.itemHeight);
		this.reset();
		this.addItem(this.itemList);
		if(this.itemList.size() > 0) {
			this.itemList.itemAt(0).activate();
		}
	}

	/**
	 * Fills the screen with white. In mode 1, unless the total is hidden, it draws the label, coin
	 * icon and total text left to right, moving x forward by each part's measured width.
	 */
	public final void paintBackground() {
		GameCanvas.g.setColor(16777215);
		GameCanvas.g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		if(this.mode == 1 && !this.totalHidden) {
			int y = UiPainter.headerHeight + UiPainter.margin;
			int x = UiPainter.margin;
			String label = StringTable.get(31) + ": ";
			Assets.font.drawString(GameCanvas.g, label, x, y, 0);
			x += Assets.font.stringWidth(label);
			GameCanvas.g.drawImage(Assets.icons.coinIcon, x, y, 0);
			x += Assets.icons.coinIcon.getWidth();
			Assets.font.drawString(GameCanvas.g, this.totalText, x, y, 0);
		}

	}

	/**
	 * Builds the lines for the info dialog. The price line lists coins, gems or both, and is
	 * skipped when both are 0. Type 1 adds a side line from key.state: 1 or 0 picks one label,
	 * anything else shows both. A warning line appears when key.state is 0 or more and differs
	 * from the player's authMode. Callers pass key itself as item.
	 */
	private void showItemInfo(BonusPanel item) {
		Vector lines = new Vector();
		String pricePrefix = StringTable.get(0) + ": ";
		String line;
		if(item.coins > 0) {
			line = pricePrefix + item.coins + " " + StringTable.get(84);
			if(item.gems > 0) {
				line = line + ", " + item.gems + " " + StringTable.get(251);
			}

			lines.addElement(line);
		} else if(item.gems > 0) {
			lines.addElement(pricePrefix + item.gems + " " + StringTable.get(251));
		}

		if(this.type == 1) {
			line = StringTable.get(352) + ": " + StringTable.get(212) + "-" + StringTable.get(213);
			if(this.key.state == 1) {
				line = StringTable.get(352) + ": " + StringTable.get(212);
			} else if(this.key.state == 0) {
				line = StringTable.get(352) + ": " + StringTable.get(213);
			}

			lines.addElement(line);
		}

		lines.addElement(StringTable.get(57) + ": " + this.key.quantity);
		lines.addElement(StringTable.get(353) + ": " + this.key.level);
		if(this.key.state >= 0 && this.key.state != Game.player.authMode) {
			lines.addElement(StringTable.get(265));
		}

		if(item.note != null && item.note.length() > 0) {
			lines.addElement(StringTable.get(354) + ": " + item.note);
		}

		int count;
		if((count = lines.size()) > 0) {
			String[] texts = new String[count];

			for(int i = 0; i < count; ++i) {
				texts[i] = (String)lines.elementAt(i);
			}

			if(this.type == 1) {
				// Tabs 1 and 3 force side 1, and tabs 2 and 4 force side 0. Otherwise an item with
				// state -1, or one matching authMode, takes the player's side and any other takes
				// the opposite one. With authMode 0 and state 1, side is 1.
				int side;
				switch(this.tabIndex) {
					case 1:
					case 3:
						side = 1;
						break;
					case 2:
					case 4:
						side = 0;
						break;
					default:
						side = (item.state == -1 || item.state == Game.player.authMode)?Game.player.authMode:(Game.player.authMode == 0?1:0);
				}

				// Confirming (62) leads to the same state check and price menu as command 60.
				DialogManager.instance.show(this.selectedItems, (byte)side, item.title, texts, null, new Command2(62, StringTable.get(28), this), null, false);
			} else {
				DialogManager.instance.show(item.image, item.title, texts, null, new Command2(62, StringTable.get(28), this), null, false);
			}
		}

	}

	/**
	 * Maps the selected row index onto currentItems at the same index and copies the row's image
	 * onto the item. A negative index, an out-of-range index or a failed cast all give null.
	 */
	private FarmPlot getSelectedItem() {
		try {
			int index;
			if((index = this.itemList.getSelectedIndex()) < 0) {
				return null;
			} else {
				ListItem entry = (ListItem)this.itemList.itemAt(index);
				FarmPlot item;
				(item = (FarmPlot)this.currentItems.elementAt(index)).image = entry.source.getImage();
				return item;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the first item text of the top popup as a whole number. A popup that is not a
	 * ChoiceDialog, or text that is not a number, gives 0.
	 */
	private static int readIntSetting() {
		int value;
		try {
			value = Integer.parseInt(((ChoiceDialog)Screen.popupStack).getItemText(0));
		} catch (Exception e) {
			value = 0;
		}

		return value;
	}

	/**
	 * Does nothing unless some price is positive. It reads only indexes 0 (coins, coin icon) and 1
	 * (second currency, button icon), so the array needs at least two entries. Each button copies
	 * the id and listener of command and carries {command.data, i}. command.data must be null or
	 * an Integer. For prices {500, 0}, only the coin button appears.
	 */
	public static void showPriceMenu(int[] prices, Command2 command) {
		if(prices != null && prices.length != 0) {
			boolean hasPrice = false;

			for(int i = 0; i < prices.length; ++i) {
				if(prices[i] > 0) {
					hasPrice = true;
				}
			}

			if(hasPrice) {
				BaseScreen dialog;
				(dialog = new BaseScreen(0, 0, 150 < GameCanvas.width?150:GameCanvas.width - (UiPainter.margin << 1), 80)).gap = UiPainter.margin;
				Label heading;
				(heading = new Label(StringTable.get(351))).alignment = 17;
				dialog.addItem(heading, false);
				dialog.addItem(new SeparatorWidget(), false);

				for(int i = 0; i < 2; ++i) {
					if(prices[i] > 0) {
						Frame button = new Frame();
						if(i == 1) {
							Image icon = Assets.icons.buttonIcon;
							button.setIcon(icon, new Size(icon.getHeight(), icon.getHeight()), true);
							button.layoutMode = 3;
							button.setIconGap(-1, 4);
							button.color = -13538619;
						} else if(i == 0) {
							button.setIcon(Assets.icons.coinIcon);
							button.layoutMode = 2;
							button.color = -13538619;
						}

						button.setText(" " + MathUtil.formatDotted((long)prices[i]));
						button.command = new Command2(command.id, StringTable.get(28), command.listener);
						button.command.data = new Integer[]{(Integer)command.data, new Integer(i)};
						dialog.addItem(button, false);
					}
				}

				dialog.closeAction = Command2.backCommand;
				// Children are heading (0), separator (1) and the first price button (2). The last
				// activation leaves focus on that button.
				dialog.itemAt(1).activate();
				dialog.setBounds(GameCanvas.width - dialog.width >> 1, GameCanvas.height, dialog.width, dialog.height);
				dialog.top = GameCanvas.height - dialog.height >> 1;
				dialog.layout(1);
				dialog.scrollable = true;
				dialog.setActive(true);
				dialog.itemAt(2).activate();
			}
		}
	}

	/**
	 * o is an Object[] with the Command2 at index 0. Mode 0 splits by type, with types 2, 3 and 4
	 * handled inline. Mode 1 passes types 0 and 1 to the shared handlers. Mode 2 drives the
	 * RankRow menu.
	 */
	public final void handle(Object o) {
		switch(this.mode) {
			case 0:
				switch(this.type) {
					case 0:
						this.handleShopCommand(o);
						return;
					case 1:
						this.handleTabCommand(o);
						return;
					case 2: {
						Command2 command = (Command2)((Object[])o)[0];
						switch(command.id) {
							case 0:
								this.totalHidden = false;
								this.key = this.getSelectedCard();
								if(this.key != null) {
									this.showItemInfo(this.key);
								}
								return;
							case 1:
								// Leaving empties and reallocates every shared slot before the
								// screen changes.
								reset(false);
								this.showScreen(null);
								return;
							case 4:
								this.yesCommand = new Command2(17, StringTable.get(28), this);
								// Carries the {amount, currency} pair from the price button to the
								// confirm command (17).
								this.yesCommand.data = command.data;
								BaseScreen.showDialog(StringTable.get(225), this.yesCommand, Command2.backCommand);
								return;
							case 17:
								if(this.key != null && command.data != null) {
									Integer[] choice;
									if((choice = (Integer[])command.data) == null || choice.length != 2) {
										return;
									}

									// choice[1] is the button index from showPriceMenu: 0 for
									// coins, 1 for the second currency.
									Rect.buy(this.key.itemId, choice[1].byteValue());
									this.removePopup();
								}

								// Cleared on every path that reaches here, including a null key,
								// so a later confirm cannot reuse an old choice.
								this.yesCommand.data = null;
								return;
							case 60:
								this.key = this.getSelectedCard();
								if(this.key != null) {
									// An item with a set state that differs from the player's
									// authMode shows a message instead of prices.
									if(this.key.state != -1 && this.key.state != Game.player.authMode) {
										BaseScreen.showMessage(StringTable.get(215), true);
										return;
									}

									this.showPriceOptions(new int[]{this.key.coins, this.key.gems}, 1);
								}
								return;
							case 62:
								if(this.key != null) {
									if(this.key.state != -1 && this.key.state != Game.player.authMode) {
										BaseScreen.showMessage(StringTable.get(215), true);
										return;
									}

									this.showPriceOptions(new int[]{this.key.coins, this.key.gems}, 1);
								}
								return;
							default:
								return;
						}
					}
					case 3: {
						Command2 command = (Command2)((Object[])o)[0];
						switch(command.id) {
							case 1:
								Session.targetId = -1;
								int found;
								selection: {
									// Scans rows from the end. found becomes 1 at the first
									// selected row and stays 0 when no row is selected or no price
									// has changed.
									if(this.priceChanged) {
										found = this.itemList.size();

										do {
											if(--found < 0) {
												found = 0;
												break selection;
											}
										} while(!((BonusPanel)((ListItem)this.itemList.itemAt(found)).source).selected);

										found = 1;
									} else {
										found = 0;
									}
								}

								if(found != 0) {
									// Command 70 sells the selected rows and then leaves, and
									// command 71 leaves without selling.
									BaseScreen.showDialog(StringTable.get(257), new Command2(70, Command2.okCommand.label, this), new Command2(71, Command2.backCommand.label, this));
									return;
								}

								reset(false);
								this.showScreen(null);
								return;
							case 65:
								this.key = this.getSelectedCard();
								if(this.key == null) {
									return;
								}

								BaseScreen.showDialog(StringTable.get(538) + ": " + this.key.title, new Command2(66, StringTable.get(59), this), Command2.backCommand, 1);
								// The dialog opened just above is the top popup, so its header is
								// the field that case 66 parses.
								this.state = ((ChoiceDialog)Screen.popupStack).header;
								return;
							case 66:
								if(this.key != null) {
									try {
										this.priceChanged = true;
										int price;
										// priceChanged is set before parsing. A number that is 0
										// or less leaves the popup open, and text that is not a
										// number is ignored by the catch.
										if((price = Integer.parseInt(this.state.text())) > 0) {
											this.key.coins = price;
											this.key.priceText = StringTable.get(538) + ": " + MathUtil.formatDotted((long)price) + " " + StringTable.get(84);
											((Screen)GameCanvas.currentScreen).removePopup();
										}
									} catch (Exception e) {
										return;
									}
								}

								return;
							case 67:
								if(this.key != null) {
									this.key.selected = !this.key.selected;
								}

								return;
							case 68:
								this.sellSelected();
								return;
							case 69:
								this.key = this.getSelectedCard();
								if(this.key != null) {
									Vector menu = new Vector();
									switch(this.type) {
										case 3:
											// The first entry's label depends on whether the row
											// is already selected. All three entries route back
											// through this handler (67, 65, 72).
											if(this.key.selected) {
												menu.addElement(new Command2(67, "Bỏ chọn", this));
											} else {
												menu.addElement(new Command2(67, "Chọn", this));
											}

											menu.addElement(new Command2(65, "Định giá", this));
											menu.addElement(new Command2(72, "Xem t.tin", this));
											break;
										default:
											break;
									}

									this.showMenu(menu, 2);
								}

								return;
							case 70:
								this.sellSelected();
								reset(false);
								this.showScreen(null);
								return;
							case 71:
								reset(false);
								this.showScreen(null);
								return;
							case 72:
								this.key = this.getSelectedCard();
								if(this.key != null) {
									this.showItemInfo(this.key);
								}

								return;
							default:
								return;
						}
					}
					case 4: {
						Command2 command = (Command2)((Object[])o)[0];
						switch(command.id) {
							case 0:
								this.totalHidden = false;
								this.key = this.getSelectedCard();
								if(this.key == null) {
									return;
								}

								// Item types 1, 20, 21 and 22 leave selectedItems as it was. Any
								// other type replaces its contents with this item.
								if(this.key.typeId != 1 && this.key.typeId != 20 && this.key.typeId != 21 && this.key.typeId != 22) {
									this.selectedItems.removeAllElements();
									this.selectedItems.addElement(this.key);
								}

								this.showItemInfo(this.key);
								return;
							case 1:
								reset(false);
								this.showScreen(null);
								return;
							case 4:
								this.yesCommand = new Command2(17, StringTable.get(28), this);
								this.yesCommand.data = command.data;
								BaseScreen.showDialog(StringTable.get(225), this.yesCommand, Command2.backCommand);
								return;
							case 17:
								this.removePopup();
								if(this.key != null) {
									// Sends the gift for key.key to the target stored in
									// Session.targetId, and only after the confirm popup is
									// removed.
									Rect.buyGift(Session.targetId, this.key.key);
									BaseScreen.close(true);
								}

								this.yesCommand.data = null;
								return;
							case 60:
								this.key = this.getSelectedCard();
								if(this.key != null) {
									if(this.key.state != -1 && this.key.state != Game.player.authMode) {
										BaseScreen.showMessage(StringTable.get(215), true);
										return;
									}

									this.showPriceOptions(new int[]{this.key.coins, this.key.gems}, 1);
								}
								return;
							case 62:
								if(this.key != null) {
									if(this.key.state != -1 && this.key.state != Game.player.authMode) {
										BaseScreen.showMessage(StringTable.get(215), true);
										return;
									}

									this.showPriceOptions(new int[]{this.key.coins, this.key.gems}, 1);
								}
								return;
							case 72:
								this.key = this.getSelectedCard();
								if(this.key != null) {
									this.showItemInfo(this.key);
								}
								return;
							default:
								return;
						}
					}
					default:
						return;
				}
			case 1:
				switch(this.type) {
					case 0:
						this.handleShopCommand(o);
						return;
					case 1:
						this.handleTabCommand(o);
						return;
					default:
						return;
				}
			case 2:
				switch(((Command2)((Object[])o)[0]).id) {
					case 0:
						this.showScreen(null);
						return;
					case 1:
						Component2 focused = this.itemList.getFocused(true);
						// The RankRow is captured now, because the menu commands 2, 5 and 6 that
						// follow read values rather than the focus.
						this.values = focused instanceof ListItem?(RankRow)((ListItem)focused).source:null;
						Vector menu = new Vector();
						menu.addElement(new Command2(2, StringTable.get(327), this));
						menu.addElement(new Command2(5, StringTable.get(79), this));
						menu.addElement(new Command2(6, StringTable.get(54), this));
						((Screen)GameCanvas.currentScreen).showMenu(menu, 2);
						return;
					case 2:
						if(this.values != null) {
							HudTarget target;
							(target = new HudTarget()).id = this.values.id;
							Dispatcher.busy = true;
							// Marks the dispatcher busy and switches the game state before the
							// target view opens.
							Game.screenState = 29;
							DialogManager.openTarget(target);
							return;
						}
						break;
					case 5:
						if(this.values != null) {
							Rect.remove(this.values.id);
							BaseScreen.close(true);
							return;
						}
						break;
					case 6:
						if(this.values != null) {
							DialogManager.openData(this.values.data);
						}
						break;
					default:
						break;
				}

				return;
			default:
		}
	}

	/**
	 * Sends only rows that are selected and have a positive coin price. When none qualify, it
	 * shows a message and the screen stays open. priceChanged is cleared either way.
	 */
	private void sellSelected() {
		Vector selected = new Vector();
		int index = this.itemList.size();

		while(--index >= 0) {
			BonusPanel entry;
			if((entry = (BonusPanel)((ListItem)this.itemList.itemAt(index)).source).selected && entry.coins > 0) {
				selected.addElement(entry);
			}
		}

		if(!selected.isEmpty()) {
			Rect.sellItems(selected);
			BaseScreen.close(true);
		} else {
			BaseScreen.showMessage(StringTable.get(544), true);
		}

		this.priceChanged = false;
	}

	/**
	 * Command handler for types 0 and 1 that know their tab. Case 6 opens a category, case 7 goes
	 * back to the category list, and cases 4, 17, 60 and 62 run the purchase chain.
	 */
	private void handleTabCommand(Object o) {
		Command2 command;
		switch((command = (Command2)((Object[])o)[0]).id) {
			case 0:
				this.totalHidden = false;
				this.key = this.getSelectedCard();
				if(this.key == null) {
					return;
				}

				this.selectedItems.removeAllElements();
				this.selectedItems.addElement(this.key);
				this.showItemInfo(this.key);
				return;
			case 1:
				reset(false);
				this.showScreen(null);
				return;
			case 4:
				this.yesCommand = new Command2(17, StringTable.get(28), this);
				this.yesCommand.data = command.data;
				BaseScreen.showDialog(StringTable.get(225), this.yesCommand, Command2.backCommand);
				return;
			case 6: {
				this.tabIndex = this.itemList.getSelectedIndex();
				int tab = this.tabIndex;
				// maps the chosen category to the item list it is drawn from
				int listIndex;
				// For example, tab 4 maps to listIndex 2. The check below then tests itemLists[1]
				// before opening, and openTab uses slot 2 as currentItems.
				if(this.type == 1) {
					switch(tab) {
						case 0:
						case 5:
						case 6:
							listIndex = 1;
							break;
						case 1:
						case 2:
							listIndex = 3;
							break;
						case 3:
						case 4:
							listIndex = 2;
							break;
						default:
							listIndex = 0;
							break;
					}
				} else {
					listIndex = 0;
				}

				if(listIndex > 0 && itemLists != null && itemLists[listIndex - 1] != null && !itemLists[listIndex - 1].isEmpty()) {
					this.openTab(listIndex);
					return;
				}

				// When the slot is empty or missing, the screen closes and, for type 1, the
				// category is requested from the server.
				BaseScreen.close(true);
				if(this.type == 1) {
					Rect.requestCategory((byte)listIndex);
				}

				return;
			}
			case 7:
				this.reset();
				this.cmdPlaceholder = this.okCommand;
				this.leftCommand = null;
				this.selectedItems.removeAllElements();
				switch(this.mode) {
					case 0:
						this.loadingText = StringTable.get(21);
						this.handle();
						break;
					default:
						break;
				}

				return;
			case 17:
				if(this.key != null && command.data != null) {
					Integer[] choice;
					if((choice = (Integer[])command.data) == null || choice.length != 2) {
						return;
					}

					Rect.buy(this.key.itemId, choice[1].byteValue());
					BaseScreen.close(true);
				}

				this.yesCommand.data = null;
				return;
			case 60:
				this.key = this.getSelectedCard();
				if(this.key != null) {
					if(this.key.state != -1 && this.key.state != Game.player.authMode) {
						BaseScreen.showMessage(StringTable.get(215), true);
						return;
					}

					this.showPriceOptions(new int[]{this.key.coins, this.key.gems}, 1);
					return;
				}
				break;
			case 62:
				if(this.key != null) {
					if(this.key.state != -1 && this.key.state != Game.player.authMode) {
						BaseScreen.showMessage(StringTable.get(215), true);
						return;
					}

					this.showPriceOptions(new int[]{this.key.coins, this.key.gems}, 1);
					return;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Multiplies the caller's array in place, so callers pass a new array. Coins 200 and gems 5
	 * with multiplier 3 become {600, 15}. Only type 0 stores the multiplier as data, so choice[0]
	 * is a quantity there. Types 1, 2 and 4 leave it null, and other types use command id -1.
	 */
	private void showPriceOptions(int[] prices, int multiplier) {
		if(prices != null && prices.length != 0) {
			Command2 command;
			switch(this.type) {
				case 0:
					(command = new Command2(4, StringTable.get(59), this)).data = new Integer(multiplier);
					break;
				case 1:
				case 2:
				case 4:
					command = new Command2(4, StringTable.get(59), this);
					break;
				default:
					command = new Command2(-1, StringTable.get(28), this);
					break;
			}

			for(int i = 0; i < prices.length; ++i) {
				prices[i] *= multiplier;
			}

			showPriceMenu(prices, command);
		}
	}

	/**
	 * A null item is ignored. Otherwise the item is applied to the list set by setSourceItems, and
	 * that list is synced using the player's authMode.
	 */
	public final void selectItem(BonusPanel item) {
		if(item != null) {
			Dispatcher.apply(this.selectedList, item, false);
			ItemSync.update(this.selectedList, Game.player.authMode);
		}
	}

	/**
	 * Returns null when the focus is not a ListItem, such as the empty-list label.
	 */
	private BonusPanel getSelectedCard() {
		Component2 focused;
		if((focused = this.itemList.getFocused(true)) instanceof ListItem) {
			return (BonusPanel)((ListItem)focused).source;
		}

		return null;
	}

	/**
	 * Command handler for type 0, and for mode 1 through handle. Sort 27 covers ShopItem details,
	 * quantity entry, buying through message 108 and tab loading. Mode 1 covers the sell commands,
	 * whose server calls go through Rect.
	 */
	private void handleShopCommand(Object o) {
		Command2 command;
		switch((command = (Command2)((Object[])o)[0]).id) {
			case 0:
				this.selectedItem = this.getSelectedItem();
				if(this.selectedItem == null) {
					return;
				}

				if(this.mode == 0) {
					if(this.sort == 27) {
						ShopItem item = (ShopItem)this.selectedItem;
						Vector lines = new Vector();
						if(item.coins > 0 || item.gems > 0) {
							String prefix = StringTable.get(0) + ": ";
							String line;
							if(item.coins > 0) {
								line = prefix + item.coins + " " + StringTable.get(84);
								if(item.gems > 0) {
									line = line + ", " + item.gems + " " + StringTable.get(251);
								}
							} else {
								line = prefix + item.gems + " " + StringTable.get(251);
							}

							lines.addElement(line);
						}

						switch(item.type) {
							case 0:
							case 1: {
								// Types 0 and 1 get the full detail block, and type 2 gets only
								// the note and level lines.
								lines.addElement(StringTable.get(1) + ": " + StringTable.get(3) + " " + item.rank + " " + StringTable.get(2));
								lines.addElement(StringTable.get(4) + ": " + item.info);
								String growth = StringTable.get(5) + ": ";
								if(item.baseAttack > 0 || item.bonusAttack > 0) {
									// The number shown is baseAttack plus 24 times bonusAttack, so
									// 10 and 2 give 58. The defense line below combines its fields
									// the same way.
									growth = growth + (item.baseAttack + item.bonusAttack * 24) + StringTable.get(141);
								}

								if(item.baseDefense > 0) {
									growth = growth + item.baseDefense + StringTable.get(142);
								}

								lines.addElement(growth);
								if(item.power > 0) {
									String extra = StringTable.get(6) + ": ";
									if(item.defenseA > 0) {
										extra = extra + (item.defenseA + item.defenseB * 24) + StringTable.get(141);
									}

									if(item.defenseC > 0) {
										extra = extra + item.defenseC + StringTable.get(142);
									}

									lines.addElement(extra);
								}

								String priceLine;
								if((byte)(item.price - item.basePrice) * 100 / item.basePrice >= 0) {
									priceLine = StringTable.get(7) + ": " + item.price + " " + StringTable.get(84);
								} else {
									priceLine = StringTable.get(7) + ": " + item.price + " " + StringTable.get(84);
								}

								lines.addElement(priceLine);
								// Shows price times info, formatted with dotted grouping.
								lines.addElement(StringTable.get(8) + ": " + MathUtil.formatDotted((long)(item.price * item.info)));
								if(item.note != null && !item.note.equals("")) {
									lines.addElement(StringTable.get(354) + ": " + item.note);
								}

								// The required level appears only when it is above the player's
								// limit.
								if(item.minLevel > Game.player.limit) {
									lines.addElement(StringTable.get(145) + item.minLevel);
								}
								break;
							}
							case 2:
								if(item.note != null && !item.note.equals("")) {
									lines.addElement(StringTable.get(354) + ": " + item.note);
								}

								if(item.minLevel > Game.player.limit) {
									lines.addElement(StringTable.get(145) + item.minLevel);
								}
								break;
							default:
								break;
						}

						int count;
						if((count = lines.size()) > 0) {
							String[] texts = new String[count];

							for(int i = 0; i < count; ++i) {
								texts[i] = (String)lines.elementAt(i);
							}

							DialogManager.instance.show(item.image, item.title, texts, null, new Command2(3, StringTable.get(28), this), null, false);
						}

						return;
					}
					break;
				}

				if(this.mode == 1) {
					if(this.sort == 27) {
						this.showItemDetail(this.selectedItem);
						return;
					}

					this.showItemDetail(this.selectedItem);
					return;
				}
				break;
			case 1:
				BaseScreen.close(true);
				if(this.sort == 27) {
					FarmScreen.getInstance().navigateTo(1);
					return;
				}
				break;
			case 2:
				this.selectedItem = this.getSelectedItem();
				if(this.sort == 27) {
					// Opens a quantity dialog prefilled with "1". Its confirm command (60) reads
					// that number through readIntSetting.
					BaseScreen.showDialog(StringTable.get(9), this.confirmCommand, Command2.backCommand, 1);
					if(Screen.popupStack instanceof ChoiceDialog) {
						((ChoiceDialog)Screen.popupStack).header.set("1");
						return;
					}
				}
				break;
			case 3:
				if(this.selectedItem == null) {
					return;
				}

				if(this.sort == 27) {
					BaseScreen.showDialog(StringTable.get(9), this.confirmCommand, Command2.backCommand, 1);
					if(Screen.popupStack instanceof ChoiceDialog) {
						((ChoiceDialog)Screen.popupStack).header.set("1");
						return;
					}
				}
				break;
			case 4:
				this.yesCommand = new Command2(17, StringTable.get(28), this);
				this.yesCommand.data = command.data;
				BaseScreen.showDialog(StringTable.get(225), this.yesCommand, Command2.backCommand);
				return;
			case 17: {
				if(this.selectedItem != null && command.data != null) {
					Integer[] choice;
					if((choice = (Integer[])command.data) == null || choice.length != 2) {
						return;
					}

					if(this.sort == 27) {
						// choice[0] is the quantity, stored by showPriceOptions as the multiplier,
						// and choice[1] is the currency index. The message is written as bytes 3
						// and 94, the item id, the amount and the currency. A write error is
						// ignored and the message is still sent.
						int itemId = this.selectedItem.id;
						int amount = choice[0].intValue();
						byte currency = choice[1].byteValue();
						Message message = new Message(108);

						try {
							message.getWriter().writeByte(3);
							message.getWriter().writeByte(94);
							message.getWriter().writeInt(itemId);
							message.getWriter().writeInt(amount);
							message.getWriter().writeByte(currency);
						} catch (Exception e) {
						}

						Network2.instance.send(message);
						message.finish();
					}

					BaseScreen.close(true);
				}

				this.yesCommand.data = null;
				// falls through to reload the screen
			}
			case 5:
				this.loadPlaceholder();
				return;
			case 6: {
				int index;
				if((index = this.itemList.getSelectedIndex()) < 0) {
					return;
				}

				this.tabIndex = index;
				// A slot that is already loaded opens at once. Otherwise, sort 27 requests slot
				// data with codes 121 to 123 by index, defaulting to 121, and the screen closes to
				// wait for it.
				if(itemLists[index] != null) {
					this.openTab(index);
					this.cmdPlaceholder = this.subtract;
					return;
				}

				if(this.sort == 27) {
					int request;
					switch(index) {
						case 0:
							request = 121;
							break;
						case 1:
							request = 122;
							break;
						case 2:
							request = 123;
							break;
						default:
							request = 121;
							break;
					}

					Message message = new Message(108);

					try {
						message.getWriter().writeByte(3);
						message.getWriter().writeByte(request);
						message.getWriter().writeByte(0);
						message.getWriter().writeByte(100);
					} catch (Exception e) {
					}

					Network2.instance.send(message);
					message.finish();
				} else if(index == 0) {
					// Outside sort 27, tab 0 sets every slot to null instead of sending a request.
					for(int i = 0; i < itemLists.length; ++i) {
						itemLists[i] = null;
					}
				}

				BaseScreen.close(true);
				return;
			}
			case 7:
				this.reset();
				this.cmdPlaceholder = this.okCommand;
				this.leftCommand = null;
				switch(this.mode) {
					case 0:
						this.loadingText = StringTable.get(21);
						this.handle();
						return;
					case 1:
						// In mode 1, the list built earlier is added back after reset.
						this.addItem(this.itemList);
						break;
					default:
						break;
				}

				return;
			case 8: {
				Command2 confirm = new Command2(9, StringTable.get(59), this);
				BaseScreen.showDialog(StringTable.get(33) + "?", confirm, Command2.backCommand);
				return;
			}
			case 9:
				// Selling everything runs only when slot 4 has entries. Otherwise nothing happens.
				if(itemLists[4] != null && !itemLists[4].isEmpty()) {
					BaseScreen.close(true);
					Rect.clear();
					return;
				}
				break;
			case 10:
				if(this.selectedItem != null) {
					BaseScreen.close(true);
					Rect.confirmSell(this.selectedItem.id, this.selectedItem.quantity);
					return;
				}
				break;
			case 11:
				return;
			case 50:
				if(this.selectedItem != null) {
					// The sell dialog is prefilled with "1". Command 53 then reads the number
					// typed into it.
					BaseScreen.showDialog(StringTable.get(153), this.sellConfirmCommand, this.cancelCommand, 1);

					try {
						if(Screen.popupStack instanceof ChoiceDialog) {
							((ChoiceDialog)Screen.popupStack).header.set("1");
						}

						return;
					} catch (Exception e) {
						return;
					}
				}
				break;
			case 51:
				BaseScreen.showDialog(StringTable.get(155) + this.totalText + ".", this.sellAllCommand, this.cancelCommand);
				return;
			case 52:
				BaseScreen.close(true);
				Rect.clear();
				return;
			case 53:
				if(this.selectedItem == null) {
					return;
				}

				try {
					ChoiceDialog dialog = (ChoiceDialog)Screen.popupStack;
					// Text that is not a number, or a top popup that is not a ChoiceDialog, ends
					// up in the catch and leaves the dialog open.
					Rect.requestSell(this.selectedItem.id, Integer.parseInt(dialog.getItemText(0)));
					BaseScreen.close(true);
					return;
				} catch (Exception e) {
					return;
				}
			case 60: {
				int multiplier;
				// A quantity of 0, or input that is not a number, shows no price menu.
				if((multiplier = readIntSetting()) > 0 && this.selectedItem != null) {
					this.showPriceOptions(new int[]{this.selectedItem.coins, this.selectedItem.gems}, multiplier);
					return;
				}
				break;
			}
			case 70: {
				this.selectedItem = this.getSelectedItem();
				Vector menu;
				(menu = new Vector()).addElement(new Command2(9, StringTable.get(33), this));
				this.showMenu(menu, 0);
				return;
			}
			case 71:
				this.totalHidden = true;
				return;
			case 72: {
				Vector menu;
				(menu = new Vector()).addElement(this.sellConfirmCommand);
				((Screen)GameCanvas.currentScreen).showMenu(menu, 2);
				return;
			}
			case 73:
				this.selectedItem = this.getSelectedItem();
				if(this.selectedItem != null) {
					try {
						ChoiceDialog dialog = (ChoiceDialog)Screen.popupStack;
						BaseScreen.close(true);
						Rect.confirmSell(this.selectedItem.id, Integer.parseInt(dialog.getItemText(0)));
						return;
					} catch (Exception e) {
						return;
					}
				}
				break;
			case 74:
				this.selectedItem = this.getSelectedItem();
				if(this.selectedItem != null) {
					try {
						BaseScreen.close(true);
						// Requests the sale of the item's whole quantity, with no quantity dialog.
						Rect.requestSell(this.selectedItem.id, this.selectedItem.quantity);
						return;
					} catch (Exception e) {
						return;
					}
				}
				break;
			default:
				super.handle(o);
				break;
		}

	}

	/**
	 * Creates slot 4 if needed and sums the quantities in it, not prices. Quantities 3 and 4 give
	 * 7.
	 */
	private static void computeTotal() {
		int total = 0;
		if(itemLists[4] == null) {
			itemLists[4] = new Vector();
		}

		int size = itemLists[4].size();

		for(int i = 0; i < size; ++i) {
			FarmPlot item = (FarmPlot)itemLists[4].elementAt(i);
			total += item.quantity;
		}

		totalValue = total;
	}

	/**
	 * Applies a use or sell result. A result of 0 only shows the failure message. Any other result
	 * lowers the first row with the given id in each slot by amount and drops it at 0 or below:
	 * quantity 5 minus 2 leaves 3, minus 5 removes the row. The totals are then recomputed, and
	 * the countdown starts with the result.
	 */
	public final void useItem(int result, int itemId, int amount) {
		this.loadPlaceholder();
		if(result == 0) {
			BaseScreen.showMessage(StringTable.get(50), true);
		} else {
			BaseScreen.showNotice(StringTable.get(49), false);

			for(int i = 0; i < itemLists.length; ++i) {
				if(itemLists[i] != null) {
					int size = itemLists[i].size();

					for(int j = 0; j < size; ++j) {
						FarmPlot item;
						if((item = (FarmPlot)itemLists[i].elementAt(j)).id == itemId) {
							item.quantity -= amount;
							item.note = StringTable.get(9) + ": " + item.quantity;
							if(item.quantity <= 0) {
								itemLists[i].removeElement(item);
							}
							break;
						}
					}
				}
			}

			computeTotal();
			this.totalText = MathUtil.formatDotted((long)this.getTotalValue());
		}

		if(result != 0) {
			HudRenderer.startCountdown(result);
		}

	}

	/**
	 * On success, empties slot 4, which must not be null, and sets the shown total to "0". The
	 * placeholder reloads and the list refreshes on both paths.
	 */
	public final void resetShop(int result) {
		if(result == 0) {
			BaseScreen.showMessage(StringTable.get(50), true);
		} else {
			BaseScreen.showNotice(StringTable.get(49), false);
			itemLists[4].removeAllElements();
			computeTotal();
			this.totalText = "0";
		}

		this.loadPlaceholder();
		this.itemList.refresh();
	}

	/**
	 * Sums price times quantity over currentItems, which must already be set. Rows at 100 × 3 and
	 * 50 × 2 give 400.
	 */
	private int getTotalValue() {
		int total = 0;
		int size = this.currentItems.size();

		for(int i = 0; i < size; ++i) {
			FarmPlot item = (FarmPlot)this.currentItems.elementAt(i);
			total += item.price * item.quantity;
		}

		return total;
	}

	/**
	 * Empties every existing slot in place, so any other holder of those same Vectors, such as
	 * currentItems or selectedList, also sees them empty. Unless keepLists is true, a new array of
	 * five null slots replaces the old one.
	 */
	public static void reset(boolean keepLists) {
		img2 = null;
		if(itemLists != null) {
			for(int i = 0; i < itemLists.length; ++i) {
				if(itemLists[i] != null) {
					itemLists[i].removeAllElements();
				}
			}
		}

		if(!keepLists) {
			itemLists = new Vector[5];
		}

	}

	private void showItemDetail(FarmPlot item) {
		String[] lines;
		(lines = new String[2])[0] = StringTable.get(9) + ": " + item.quantity;
		lines[1] = StringTable.get(7) + ": " + item.price + " " + StringTable.get(84);
		DialogManager.instance.show(item.image, item.title, lines, null, this.sellCommand, null, false);
	}

	/**
	 * Also used by the static initializer, so itemLists always holds five slots before first use.
	 */
	public static void cinitclone() {
		itemLists = new Vector[5];
	}

	/**
	 * Sets itemLists to null. Code that indexes it without a null check needs cinitclone or
	 * reset(false) to run first.
	 */
	public static void clears() {
		itemLists = null;
		img2 = null;
		totalValue = 0;
	}
}
