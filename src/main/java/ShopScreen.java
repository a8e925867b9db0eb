/*
 * Runs a shop-style screen whose behaviour is set by three bytes given at construction. Mode picks
 * the layout and the top-level branch in handleAction, subType picks which list and commands a
 * category shows, and kind 27 turns on bundle rows and the raw buy and category packets. Category
 * lists are cached in the static five-slot inventories array, which showCategory, showCollection,
 * resetShop and the totals code all read. User input arrives as MenuCommand ids through
 * handleAction, and the handlers often chain them: an info or use command opens a dialog whose own
 * command id is handled on a later call. A purchase runs use (60/62), then the showAmounts
 * currency dialog, then confirm (4), then buy (17), with the quantity and currency carried in the
 * command's data.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ShopScreen extends BaseScreen {
	/**
	 * The values 0 and 1 are compared with mode in the constructor's outer switch; 2, 3 and 4 are
	 * compared only with the shop type in its inner switch.
	 */
	private static final int SHOP_TYPE_ITEM = 0;
	private static final int SHOP_TYPE_SPECIAL = 1;
	private static final int SHOP_TYPE_BUNDLE = 2;
	private static final int SHOP_TYPE_PROPERTY = 3;
	private static final int SHOP_TYPE_HISTORY = 4;

	/**
	 * Selects layout and dispatch: 0 builds the category menu, 1 a scrolling list with sell and
	 * delete commands and the total header drawn in paintBackground, and 2 the contact list
	 * handled at the bottom of handleAction.
	 */
	private byte mode;
	/**
	 * Selects filtering and command sets: 1 filters cached inventories by menu row and gender, 3
	 * is the price-setting and selling list, and 0, 2 and 4 show a slot as it is.
	 */
	private byte subType;
	/**
	 * The value 27 turns on bundle rows, bundle details and the raw buy and category request
	 * packets in handleItemAction.
	 */
	private byte kind;
	/**
	 * Holds the row last chosen in the category menu. showCategory and showItemDetails read it for
	 * filtering and the gender preview, and buildDefaultItems refocuses it if it is still in
	 * range.
	 */
	private int selectedIndex;
	private ShopEntry selectedEntry;
	private Container itemList;
	private MenuCommand cmdBuy;
	private MenuCommand cmdSell;
	private MenuCommand cmdMain;
	private MenuCommand cmdInfo;
	private MenuCommand cmdUse;
	private MenuCommand cmdSelect;
	private MenuCommand cmdRefresh;
	private MenuCommand cmdDelete;
	private MenuCommand cmdClose;
	private MenuCommand cmdHelp;
	/**
	 * Command 71 sets this to hide the mode 1 total header; each info command (0) clears it again.
	 */
	private boolean hideInfo = false;
	/**
	 * Holds five cached category lists shared by every instance. Slot 4 is the collection used by
	 * the totals, sell-all and showCollection.
	 */
	public static Vector[] inventories;
	/**
	 * Backs the displayed list. getSelectedEntry indexes it with the list's selected row and
	 * computeTotalValue sums it, so it must be non-null before either of them runs.
	 */
	private Vector currentItems;
	/**
	 * Holds the formatted total shown in the mode 1 header and in the sell-all confirmation text.
	 */
	private String priceText = "";
	public static Image shopImage;
	private static int totalValue;
	/**
	 * Holds the items passed to the detail dialog in subType 1. Only setItems creates it, and
	 * setItems must run before the handlers that clear it.
	 */
	private Vector selectionList;
	private Vector visibleItems;
	private Item selectedProduct;
	private ImageHolder selectedContact;
	private TextField priceInput;
	/**
	 * Becomes true once a price is edited in subType 3. While it is true, any checked row makes
	 * the back command ask before leaving. sellSelected clears it.
	 */
	private boolean busy;
	/**
	 * Rows are removed only when the id passed to removeMatching equals this value.
	 */
	public int selectedId;
	public String currency;

	static {
		// Registers the class under id 9 before the cache array is created, so inventories exists
		// before any instance does.
		Static.regClass(9);
		cinitclone();
	}

	/**
	 * Builds the commands shared by every mode, then the ones for the given mode. In mode 0 the
	 * shop type decides what loads now: types 2 and 4 load nothing yet, type 3 only fetches an
	 * image, and the others build the menu rows. Mode 1 creates an empty scrolling container that
	 * later calls fill. Any other mode keeps only the shared commands.
	 */
	public ShopScreen(final byte kind, final byte mode, final byte shopType) {
		super(true);
		screenId = "SHOP_SCREEN";
		Farm.register(this);
		this.kind = kind;
		this.mode = mode;
		subType = shopType;
		// In most handlers, command 1 on the right soft key returns to the previous screen.
		rightSoftKey = cmdMain = new MenuCommand(1, Strings2.get(11), this);
		cmdInfo = new MenuCommand(0, Strings2.get(27), this);
		cmdSell = new MenuCommand(5, Strings2.get(46), this);
		cmdRefresh = new MenuCommand(7, Strings2.get(226), this);
		switch (mode) {
		case SHOP_TYPE_ITEM:
			if (shopType == SHOP_TYPE_SPECIAL) {
				cmdInfo = new MenuCommand(0, Strings2.get(214), this);
			}
			cmdBuy = new MenuCommand(3, Strings2.get(28), this);
			// Id 60 carries the same label as buy. In handleItemAction it reads the quantity typed
			// into the active dialog before the prices are shown.
			cmdUse = new MenuCommand(60, Strings2.get(28), this);
			cmdSelect = new MenuCommand(6, Strings2.get(140), this);
			switch (shopType) {
			case SHOP_TYPE_BUNDLE:
			case SHOP_TYPE_HISTORY:
				break;
			case SHOP_TYPE_PROPERTY:
				shopImage = Resources2.loadImage("/common.dat", 20);
				break;
			default:
				buildDefaultItems();
				break;
			}
			title = Strings2.get(21);
			return;
		case SHOP_TYPE_SPECIAL:
			cmdDelete = new MenuCommand(50, Strings2.get(32), this);
			cmdClose = new MenuCommand(53, Strings2.get(32), this);
			cmdHelp = new MenuCommand(52, Strings2.get(33), this);
			title = Strings2.get(22);
			Container container;
			// In this branch mode is 1, so each conditional takes its second arm. The list then
			// fills the space between the top and bottom bars; for example, a 320 px screen with
			// 20 px bars gives a 280 px height.
			itemList = container = new Container(0, mode == 0 ? 0 : Layout.barHeight,
					mode == 0 ? ((SplitPanel) null).width
							- ((((SplitPanel) null).border + ((SplitPanel) null).padding) << 1)
							: Display2.width,
					mode == 0 ? ((SplitPanel) null).height
							- ((((SplitPanel) null).border + ((SplitPanel) null).padding) << 1)
							- 35 : Display2.height - (Layout.barHeight << 1));
			container.scrollable = true;
			container.padding = 5;
			addComponent(itemList);
			break;
		default:
			break;
		}
	}

	/**
	 * Closes all dialogs first. For a matching id it walks the list from the last row to the
	 * first, so each removal leaves the rows still to visit at their indexes. It drops every row
	 * whose item code equals name.
	 */
	public final void removeMatching(final int id, final String name) {
		Dialog2.closeAll();
		if (id == selectedId) {
			int count = itemList.count();
			while (--count >= 0) {
				final Item item;
				if ((item = (Item) ((ListCell) itemList.get(count)).data).code
						.equals(name)) {
					itemList.remove(itemList.get(count));
				}
				itemList.setCols(1);
			}
		}
	}

	/**
	 * Builds the contact list for mode 2. A null or empty vector yields a centred message label
	 * instead of a list.
	 */
	public final void showItems(final Vector vector) {
		clearList();
		if (vector == null || vector.isEmpty()) {
			final LabelWidget label;
			(label = new LabelWidget(Strings2.get(513), ImageLoader.normalFont))
					.align = 17;
			label.setBounds(0, Layout.barHeight << 2, Display2.width, Layout.barHeight);
			addComponent(label);
		} else {
			// Each row fires command 1, which opens the contact menu in mode 2 of handleAction.
			itemList = buildList(new Bounds(Display2.offsetX, Layout.topMargin,
					Display2.width, Display2.height - Layout.barHeight - Layout.topMargin),
					vector, null, new MenuCommand(1, Strings2.get(247),
							this), null, false, Layout.rowHeight);
			final int count = itemList.count();
			// Only the first row whose id matches the player loses its fire command; the loop
			// stops there.
			for (int i = 0; i < count; ++i) {
				final AnimatedImagePanel cell;
				final ImageHolder contact;
				if ((contact = (ImageHolder) (cell = (AnimatedImagePanel) itemList
						.get(i)).data).id == Game.player.id) {
					// the player's own entry gets no select command
					cell.fireCommand = null;
					break;
				}
			}
			// The scroll is reset and the first row focused, so a rebuilt list always starts at
			// the top.
			itemList.scrollY = 0;
			addComponent(itemList);
			if (itemList.count() > 0) {
				itemList.get(0).focus();
			}
		}
		// The right-key command 0 leaves the screen in mode 2.
		rightSoftKey = new MenuCommand(0, Strings2.get(11), this);
	}

	public final boolean onPointer(final int n, final int n2) {
		return super.onPointer(n, n2);
	}

	/**
	 * Builds the top-level menu: seven category rows when subType is 1, three bundle rows when
	 * kind is 27, and otherwise an empty vector, which buildList turns into a container holding
	 * only a message label. The variable s holds the row count that bounds the remembered
	 * selection.
	 */
	private void buildDefaultItems() {
		// Inflate specific shops
		final Vector vector = new Vector();
		short s = 0;
		if (subType == 1) {
			s = 7;
			// The icons below are read from this resource, so it must be opened first.
			Resources2.open("/profile.dat");
			Item it = new Item();
			it.icon = Resources2.getImage(64);
			it.name = Strings2.get(221);
			// A gender of -1 marks the row as usable by either gender.
			it.gender = -1;
			it.update();
			Item it2 = new Item();
			it2.icon = Resources2.getImage(41);
			it2.name = Strings2.get(259);
			it2.gender = -1;
			it2.update();
			Item it3 = new Item();
			it3.icon = Resources2.getImage(42);
			it3.name = Strings2.get(260);
			it3.gender = -1;
			it3.update();
			Item it4 = new Item();
			it4.icon = Resources2.getImage(39);
			it4.name = Strings2.get(261);
			it4.gender = -1;
			it4.update();
			Item it5 = new Item();
			it5.icon = Resources2.getImage(40);
			it5.name = Strings2.get(262);
			it5.gender = -1;
			it5.update();
			Item it6 = new Item();
			it6.icon = Resources2.getImage(43);
			it6.name = Strings2.get(263);
			it6.gender = -1;
			it6.update();
			Item it7 = new Item();
			it7.icon = Resources2.getImage(62);
			it7.name = Strings2.get(264);
			it7.gender = -1;
			it7.update();
			vector.addElement(it);
			vector.addElement(it2);
			vector.addElement(it3);
			vector.addElement(it4);
			vector.addElement(it5);
			vector.addElement(it6);
			vector.addElement(it7);
		} else if (kind == 27) {
			s = 3;
			final ShopBundle bundle = new ShopBundle((byte) 0);
			final ShopBundle bundle2 = new ShopBundle((byte) 1);
			final ShopBundle bundle3 = new ShopBundle((byte) 2);
			bundle3.state = -1;
			bundle2.state = -1;
			bundle.state = -1;
			vector.addElement(bundle);
			vector.addElement(bundle2);
			vector.addElement(bundle3);
		}
		// Build container
		itemList = buildList(new Bounds(-Display2.offsetX, Layout.topMargin,
				Display2.width, Display2.height - Layout.barHeight - Layout.topMargin),
				vector, null, cmdSelect, null, false, Layout.rowHeight);
		itemList.scrollY = 0;
		addComponent(itemList);
		// Select the remembered item or the first one
		if (selectedIndex >= 0 && selectedIndex < s) {
			itemList.get(selectedIndex).focus();
		} else {
			itemList.get(0).focus();
		}
	}

	/**
	 * A null argument is ignored and leaves visibleItems and selectionList as they were. Otherwise
	 * selectionList is created on first use and the vector is kept by reference for applyItem.
	 */
	public final void setItems(final Vector items) {
		if (items == null) {
			return;
		}
		if (selectionList == null) {
			selectionList = new Vector();
		}
		visibleItems = items;
	}

	/**
	 * Makes one focusable row per element, and every row shares the same left, fire and right
	 * commands. Each element must be an IconSet, or the cast throws. A null or empty vector
	 * returns a container holding only a centred message and skips the scrolling and focus setup.
	 */
	public static Container buildList(final Bounds bounds,
			final Vector vector,
			final MenuCommand command, final MenuCommand fireCommand,
			final MenuCommand rightCommand, final boolean wrapAround,
			final int rowHeight) {
		final Container container = new Container(bounds.x, bounds.y,
				bounds.size.width, bounds.size.height);
		if (vector == null || vector.isEmpty()) {
			final LabelWidget label;
			(label = new LabelWidget(Strings2.get(541), ImageLoader.normalFont))
					.setBounds(0, Display2.offsetY, Display2.width, Layout.barHeight);
			label.align = 17;
			container.add(label, false);
			return container;
		}
		for (int size = vector.size(), i = 0; i < size; ++i) {
			final IconSet entry = (IconSet) vector.elementAt(i);
			// The row width subtracts padding and border on both sides, as (padding + border) <<
			// 1. For example, a width of 240 with padding 5 and border 1 gives 228.
			final AnimatedImagePanel cell = new AnimatedImagePanel(entry, 0, 0,
					container.width - (container.padding + container.border << 1),
					rowHeight);
			cell.font = ImageLoader.normalFont;
			cell.subFont = ImageLoader.smallFont;
			cell.focusFont = ImageLoader.boldFont;
			cell.focusSubFont = ImageLoader.smallBoldFont;
			cell.fireCommand = fireCommand;
			cell.leftCommand = command;
			cell.rightCommand = rightCommand;
			// Entries with a positive badge count are 6 px taller than rowHeight and carry the
			// badge icon.
			if (entry instanceof ShopEntry && ((ShopEntry) entry).badgeCount > 0) {
				cell.height = rowHeight + 6;
				cell.setBadge(ImageLoader.icons.badge,
						ImageLoader.icons.badge.width);
			}
			cell.setStyle((byte) 0);
			container.add(cell, false);
		}
		// Focus starts at row 0 and wraps at the ends, and the layout is a single column.
		container.focusIndex = 0;
		container.scrollable = true;
		container.wrap = true;
		container.setCols(1);
		return container;
	}

	/**
	 * Rebuilds the list for one inventory slot. In subType 1 the slot's contents are filtered by
	 * the remembered menu row rather than by index, and each row pairs info (left) with use
	 * (fire). The other subTypes show inventories[index] unfiltered, each with its own pair of
	 * commands. Afterwards the chosen slot becomes currentItems, whatever filter ran.
	 */
	public final void showCategory(final int index) {
		clearList();
		rightSoftKey = cmdRefresh;
		if (subType == 1) {
			final Vector vector;
			final Vector vector2 = new Vector();
			// Filter the cached inventories into the chosen category
			if (selectedIndex >= 0 && selectedIndex <= 6) {
				switch (selectedIndex) {
				case 0:
					title = Strings2.get(221);
					int size = inventories[0].size();
					while (--size >= 0) {
						final Item item;
						if ((item = (Item) inventories[0].elementAt(size)).category == 4) {
							vector2.addElement(item);
						}
					}
					break;
				case 1:
					title = Strings2.get(259);
					size = inventories[2].size();
					while (--size >= 0) {
						final Item item;
						if (((item = (Item) inventories[2].elementAt(size)).category != 2
								&& item.category != 3)
								|| (item.gender != 1 && item.gender != -1)) {
							continue;
						}
						vector2.addElement(item);
					}
					break;
				case 2:
					title = Strings2.get(260);
					size = inventories[2].size();
					while (--size >= 0) {
						final Item item;
						if (((item = (Item) inventories[2].elementAt(size)).category != 2
								&& item.category != 3)
								|| (item.gender != 0 && item.gender != -1)) {
							continue;
						}
						vector2.addElement(item);
					}
					break;
				case 3:
					title = Strings2.get(261);
					size = inventories[1].size();
					while (--size >= 0) {
						final Item item;
						if (((item = (Item) inventories[1].elementAt(size)).category != 7
								&& item.category != 8)
								|| (item.gender != 1 && item.gender != -1)) {
							continue;
						}
						vector2.addElement(item);
					}
					break;
				case 4:
					title = Strings2.get(262);
					size = inventories[1].size();
					while (--size >= 0) {
						final Item item;
						if (((item = (Item) inventories[1].elementAt(size)).category != 7
								&& item.category != 8)
								|| (item.gender != 0 && item.gender != -1)) {
							continue;
						}
						vector2.addElement(item);
					}
					break;
				case 5:
					title = Strings2.get(263);
					size = inventories[0].size();
					while (--size >= 0) {
						final Item item;
						if ((item = (Item) inventories[0].elementAt(size)).category == 9) {
							vector2.addElement(item);
						}
					}
					break;
				case 6:
					title = Strings2.get(264);
					size = inventories[0].size();
					while (--size >= 0) {
						final Item item;
						// Row 6 takes everything in slot 0 outside categories 9 and 4, which rows
						// 5 and 0 claim.
						if ((item = (Item) inventories[0].elementAt(size)).category != 9
								&& item.category != 4) {
							vector2.addElement(item);
						}
					}
					break;
				default:
					break;
				}
				vector = vector2;
			} else {
				vector = vector2;
			}
			// Rows 1 and 2 get rows 10 px taller than the others.
			if (selectedIndex != 1 && selectedIndex != 2) {
				itemList = buildList(new Bounds(
						Display2.offsetX, Layout.topMargin,
						Display2.width, Display2.height
								- Layout.barHeight - Layout.topMargin),
						vector, cmdInfo, cmdUse,
						null, false, Layout.rowHeight);
			} else {
				itemList = buildList(new Bounds(Display2.offsetX,
						Layout.topMargin, Display2.width,
						Display2.height - Layout.barHeight - Layout.topMargin),
						vector, cmdInfo, cmdUse,
						null, false, Layout.rowHeight + 10);
			}
		} else if (subType == 0) {
			// Fire command 2 opens a quantity input when kind is 27.
			final Vector items = inventories[index];
			itemList = buildList(new Bounds(Display2.offsetX,
					Layout.topMargin, Display2.width, Display2.height
							- Layout.barHeight - Layout.topMargin),
					items, cmdInfo, new MenuCommand(2, Strings2.get(28), this),
					null, false, Layout.rowHeight);
		} else if (subType == 2) {
			title = Strings2.get(264);
			final Vector items = inventories[index];
			rightSoftKey = cmdMain;
			itemList = buildList(new Bounds(Display2.offsetX,
					Layout.topMargin, Display2.width, Display2.height
							- Layout.barHeight - Layout.topMargin),
					items, cmdInfo, new MenuCommand(
							60, Strings2.get(28), this),
					null, false, Layout.rowHeight);
		} else if (subType == 3) {
			// Left command 68 sells the checked rows, and fire command 69 opens the per-row menu.
			title = Strings2.get(540) + currency;
			final Vector items = inventories[index];
			rightSoftKey = cmdMain;
			itemList = buildList(new Bounds(Display2.offsetX,
					Layout.topMargin, Display2.width, Display2.height
							- Layout.barHeight - Layout.topMargin),
					items, new MenuCommand(68,
							Strings2.get(545), this),
					new MenuCommand(69, Strings2.get(247), this),
					null, false, Layout.rowHeight);
		} else if (subType == 4) {
			// Left command 72 shows details, and fire command 60 starts the purchase.
			title = Strings2.get(540) + currency;
			final Vector items = inventories[index];
			rightSoftKey = cmdMain;
			itemList = buildList(new Bounds(Display2.offsetX,
					Layout.topMargin, Display2.width, Display2.height
							- Layout.barHeight - Layout.topMargin),
					items, new MenuCommand(72,
							Strings2.get(79), this),
					new MenuCommand(60, Strings2.get(28), this),
					null, false, Layout.rowHeight);
		}
		// Whichever branch ran, the list is scrolled to the top, stored, added to the screen and
		// its first row focused.
		this.itemList.scrollY = 0;
		this.currentItems = inventories[index];
		this.addComponent(itemList);
		if (this.itemList.count() > 0) {
			this.itemList.get(0).focus();
		}
	}

	/**
	 * Shows slot 4 with a total in the header: priceText is the sum of price × quantity over that
	 * slot. The list is built before clearList runs and added after it, so only the old components
	 * are cleared. Left key 8 leads to the sell-all confirmation.
	 */
	public final void showCollection() {
		this.currentItems = inventories[4];
		this.leftSoftKey = new MenuCommand(8, Strings2.get(33),
				this);
		this.rightSoftKey = new MenuCommand(1, Strings2.get(11),
				this);
		this.priceText = MathUtil.format((long) computeTotalValue());
		itemList = buildList(new Bounds(0, Layout.barHeight + Layout.topMargin + 2,
				Display2.width, Display2.height - 42
						- Layout.topMargin), inventories[4],
				null, this.cmdInfo, this.cmdMain, false, Layout.rowHeight);
		this.clearList();
		this.addComponent(this.itemList);
		if (itemList.count() > 0) {
			itemList.get(0).focus();
		}
	}

	public final void paintBackground() {
		// 16777215 is 0xFFFFFF (white), which covers the whole screen before the components draw.
		Display2.graphics.setColor(16777215);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
		// Draws the header row as the label, the coin icon and then priceText, each placed after
		// the width of the one before it.
		if (this.mode == 1 && !this.hideInfo) {
			int n = Layout.topMargin + Layout.padding;
			int n2 = Layout.padding;
			final String string;
			ImageLoader.normalFont.drawString(Display2.graphics,
					string = Strings2.get(31) + ": ", n2, n, 0);
			n2 += ImageLoader.normalFont.stringWidth(string);
			Display2.graphics.drawImage(ImageLoader.icons.coin, n2,
					n, 0);
			n2 += ImageLoader.icons.coin
					.getWidth();
			ImageLoader.normalFont.drawString(Display2.graphics, this.priceText,
					n2, n, 0);
		}
	}

	/**
	 * Collects the text lines for the detail dialog and passes them with a use command (62). That
	 * command runs the gender check and price dialog for the same stored product. Price, the
	 * subType 1 gender line, level and quantity come first. A warning follows when the item's
	 * gender differs from the player's, then the description if it is non-empty.
	 */
	private void showItemDetails(final Item selectedProduct) {
		final Vector vector = new Vector();
		final String string = Strings2.get(0) + ": ";
		// Each positive price is shown. For example, 50 coins and 2 gems give one line with both
		// parts, and gems alone omit the coin part. No price adds no line.
		if (selectedProduct.coinPrice > 0) {
			String string2 = string + selectedProduct.coinPrice
					+ " " + Strings2.get(84);
			if (selectedProduct.gemPrice > 0) {
				string2 += ", " + selectedProduct.gemPrice + " "
						+ Strings2.get(251);
			}
			vector.addElement(string2);
		} else if (selectedProduct.gemPrice > 0) {
			vector.addElement(string + selectedProduct.gemPrice
					+ " " + Strings2.get(251));
		}
		if (subType == 1) {
			// The line defaults to both genders; a gender of 1 or 0 narrows it to one.
			String string3 = Strings2.get(352) + ": "
					+ Strings2.get(212) + "-" + Strings2.get(213);
			if (this.selectedProduct.gender == 1) {
				string3 = Strings2.get(352) + ": "
						+ Strings2.get(212);
			} else if (this.selectedProduct.gender == 0) {
				string3 = Strings2.get(352) + ": "
						+ Strings2.get(213);
			}
			vector.addElement(string3);
		}
		vector.addElement(Strings2.get(57) + ": "
				+ this.selectedProduct.level);
		vector.addElement(Strings2.get(353) + ": "
				+ this.selectedProduct.quantity);
		if (this.selectedProduct.gender >= 0
				&& this.selectedProduct.gender != Game.player.gender) {
			vector.addElement(Strings2.get(265));
		}
		if (selectedProduct.description != null
				&& selectedProduct.description.length() > 0) {
			vector.addElement(Strings2.get(354) + ": "
					+ selectedProduct.description);
		}
		final int size;
		if ((size = vector.size()) > 0) {
			final String[] array = new String[size];
			for (int i = 0; i < size; ++i) {
				array[i] = (String) vector.elementAt(i);
			}
			if (subType == 1) {
				final Debug debug = Debug.instance;
				final Vector selection = this.selectionList;
				final byte gender = selectedProduct.gender;
				byte response;
				// Sets the gender passed to the preview. Rows 1 and 3 force 1, and rows 2 and 4
				// force 0. Other rows use the item's gender when it is fixed and differs from the
				// player's, and the player's gender otherwise. For example, player 0 with item 1
				// gives 1, and player 0 with item -1 gives 0.
				switch (this.selectedIndex) {
				case 1:
				case 3:
					response = 1;
					break;
				case 2:
				case 4:
					response = 0;
					break;
				default:
					if (gender != -1
							&& gender != Game.player.gender) {
						response = Game.player.gender == 0 ? (byte) 1
								: (byte) 0;
					} else {
						response = Game.player.gender;
					}
					break;
				}
				debug.showItemsInfo(selection, response, selectedProduct.name, array, null,
						new MenuCommand(62, Strings2.get(28),
								this), null, false);
				return;
			}
			Debug.instance.showInfo(selectedProduct.image, selectedProduct.name,
					array, null,
					new MenuCommand(62, Strings2.get(28), this), null, false);
		}
	}

	/**
	 * Pairs the focused list row with the entry at the same index in currentItems and copies the
	 * row's icon onto it. Returns null when nothing is selected or when any cast, index or null
	 * lookup throws.
	 */
	private ShopEntry getSelectedEntry() {
		try {
			final int index;
			if ((index = this.itemList.getSelectedIndex()) < 0) {
				return null;
			}
			final ListCell cell = (ListCell) this.itemList
					.get(index);
			final ShopEntry entry;
			(entry = (ShopEntry) this.currentItems
					.elementAt(index)).icon = cell.data.getIcon();
			return entry;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses the first text item of the active dialog as a count. Any failure, such as a
	 * non-message dialog or non-numeric text, gives 0, which callers treat as no purchase.
	 */
	private static int readCoinCount() {
		try {
			final MessageDialog dialog;
			return Integer
					.parseInt((dialog = (MessageDialog) BaseScreen.activeDialog)
							.getItemText(0));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Opens a sliding dialog with one button per positive amount: index 0 in coins, index 1 in
	 * gems. It returns without a dialog when the array is null, empty or holds no positive value.
	 * Both of the first two entries are read, so the array needs at least two.
	 */
	public static void showAmounts(final int[] array,
			MenuCommand command) {
		if (array == null || array.length == 0) {
			return;
		}
		boolean b = false;
		for (int i = 0; i < array.length; ++i) {
			if (array[i] > 0) {
				b = true;
			}
		}
		if (!b) {
			return;
		}
		// The dialog is 150 px wide, or on screens of 150 px or less, the screen width minus
		// padding on each side.
		Dialog2 dialog;
		(dialog = new Dialog2(0, 0, 150 < Display2.width ? 150
				: Display2.width - (Layout.padding << 1), 80)).padding = Layout.padding;
		final LabelWidget label;
		(label = new LabelWidget(Strings2.get(351))).align = 17;
		dialog.add(label, false);
		dialog.add(new SeparatorPanel(), false);
		for (int j = 0; j < 2; ++j) {
			if (array[j] > 0) {
				final Button button = new Button();
				if (j == 1) {
					final Image gemIcon;
					button.setIcon(gemIcon = ImageLoader.icons.gem,
							new Dimensions(gemIcon.getHeight(), gemIcon
									.getHeight()), true);
					button.iconLayout = 3;
					button.setMargins(-1, 4);
					button.textColor = -13538619;
				} else if (j == 0) {
					button.setImage(ImageLoader.icons.coin);
					button.iconLayout = 2;
					button.textColor = -13538619;
				}
				button.setText(" " + MathUtil.format((long) array[j]));
				// Each button gets a copy of the command whose data becomes {original data,
				// currency index}. The buy handler reads index 1 as the payment byte and, for
				// subType 0, index 0 as the quantity.
				button.fireCommand = new MenuCommand(command.id, Strings2
						.get(28), command.listener);
				button.fireCommand.data = new Integer[] {
						(Integer) command.data, new Integer(j) };
				dialog.add(button, false);
			}
		}
		dialog.rightCommand = MenuCommand.cancelCommand;
		// The children are the label (0), the separator (1) and the first button (2), so focus
		// ends on the first currency button after show.
		dialog.get(1).focus();
		// The dialog starts just below the screen and moves up to targetY, the vertical centre;
		// for example, a 320 px screen and an 80 px dialog give 120.
		dialog.setBounds(Display2.width - dialog.width >> 1, Display2.height,
				dialog.width, dialog.height);
		dialog.targetY = Display2.height - dialog.height >> 1;
		dialog.setCols(1);
		dialog.scrollable = true;
		dialog.show(true);
		dialog.get(2).focus();
	}

	/**
	 * Entry point for every command: o is an Object[] whose first element is the MenuCommand.
	 * Modes 0 and 1 dispatch on subType, and mode 2 handles the contact list. Mode 0 subTypes 2 to
	 * 4 are handled inline here.
	 */
	public final void handleAction(final Object o) {
		switch (mode) {
		case 0:
			switch (subType) {
			case 0:
				handleItemAction(o);
				break;
			case 1:
				handleSpecialAction(o);
				break;
			case 2: {
				// In subType 2, use (60) or use from details (62) leads to the price dialog, then
				// confirm (4), then buy (17) with the currency byte taken from the button's data.
				final MenuCommand command = (MenuCommand) ((Object[]) o)[0];
				switch (command.id) {
				case 0:
					hideInfo = false;
					if ((selectedProduct = getCurrentProduct()) != null) {
						showItemDetails(selectedProduct);
					}
					return;
				case 1:
					resetInventory(false);
					showScreen((BaseScreen) null);
					return;
				case 4:
					cmdBuy = new MenuCommand(17, Strings2.get(28), this);
					cmdBuy.data = command.data;
					Dialog2.confirm(Strings2.get(225),
							cmdBuy, MenuCommand.cancelCommand);
					return;
				// The buy needs both a stored product and data with exactly two entries. cmdBuy's
				// data is cleared unless the data has the wrong shape.
				case 17:
					if (selectedProduct != null
							&& command.data != null) {
						final Integer[] array3;
						if ((array3 = (Integer[]) command.data) == null
								|| array3.length != 2) {
							return;
						}
						Bounds.buyItem(selectedProduct.id,
								array3[1].byteValue());
						refreshItems();
					}
					cmdBuy.data = null;
					return;
				case 60:
					if ((selectedProduct = getCurrentProduct()) == null) {
						return;
					}
					// A gender of -1 lets any player use the item. Otherwise the item's gender
					// must equal the player's, or error 215 is shown.
					if (selectedProduct.gender == -1
							|| selectedProduct.gender == Game.player.gender) {
						consumeItem(new int[] {
								selectedProduct.coinPrice, selectedProduct.gemPrice }, 1);
						return;
					}
					Dialog2.showError(Strings2.get(215), true);
					return;
				case 62:
					if (selectedProduct == null) {
						return;
					}
					if (selectedProduct.gender == -1
							|| selectedProduct.gender == Game.player.gender) {
						consumeItem(new int[] {
								selectedProduct.coinPrice, selectedProduct.gemPrice }, 1);
						return;
					}
					Dialog2.showError(Strings2.get(215), true);
					return;
				default:
					return;
				}
			}
			// In subType 3 the player sets prices and checks rows to sell.
			case 3: {
				final MenuCommand command = (MenuCommand) ((Object[]) o)[0];
				switch (command.id) {
				case 1: {
					// The target is cleared before deciding whether to leave.
					Session.targetId = -1;
					boolean b = false;
					if (busy) {
						// Rows are searched only while a price edit is pending; any checked row
						// then brings up the confirmation.
						for (int i = itemList.count(); --i >= 0;) {
							if (((Item) ((ListCell) itemList
									.get(i)).data).selected) {
								b = true;
								break;
							}
						}
					}
					if (b) {
						// unsent price changes: ask before leaving
						Dialog2.confirm(Strings2.get(257),
								new MenuCommand(70,
										MenuCommand.okCommand.label, this),
								new MenuCommand(71,
										MenuCommand.cancelCommand.label, this));
						return;
					}
					resetInventory(false);
					showScreen((BaseScreen) null);
					return;
				}
				case 65:
					if ((selectedProduct = getCurrentProduct()) == null) {
						return;
					}
					// Opens the price input and keeps its text field, so command 66 can read it
					// after the dialog returns.
					Dialog2.input(Strings2.get(538) + ": "
							+ selectedProduct.name, new MenuCommand(
							66, Strings2.get(59), this),
							MenuCommand.cancelCommand, 1);
					priceInput = ((MessageDialog) BaseScreen.activeDialog).textField;
					return;
				case 66:
					if (selectedProduct == null) {
						return;
					}
					try {
						// The screen is marked busy before parsing, so even a rejected or
						// non-numeric entry counts as a pending edit. Only a positive number
						// updates the price and its label, and a parse failure is swallowed.
						busy = true;
						final int parseInt;
						if ((parseInt = Integer
								.parseInt(priceInput
										.getText())) > 0) {
							selectedProduct.coinPrice = parseInt;
							selectedProduct.priceLabel = Strings2
									.get(538)
									+ ": "
									+ MathUtil
											.format((long) parseInt)
									+ " "
									+ Strings2.get(84);
							((BaseScreen) Display2.currentScreen).refreshItems();
						}
					} catch (Exception e) {
					}
					return;
				case 67:
					if (selectedProduct != null) {
						// Flips the check that sellSelected and the leave prompt look for.
						selectedProduct.selected = !selectedProduct.selected;
					}
					return;
				case 68:
					sellSelected();
					return;
				case 69: {
					if ((selectedProduct = getCurrentProduct()) == null) {
						return;
					}
					// The per-row menu offers check or uncheck, set price (65) and details (72).
					final Vector vector = new Vector();
					switch (subType) {
					case 3:
						if (selectedProduct.selected) {
							vector.addElement(new MenuCommand(67, "B\u1ecf ch\u1ecdn", this));
						} else {
							vector.addElement(new MenuCommand(67, "Ch\u1ecdn", this));
						}
						vector.addElement(new MenuCommand(65, "\u0110\u1ecbnh gi\u00e1", this));
						vector.addElement(new MenuCommand(72, "Xem t.tin", this));
						break;
					default:
						break;
					}
					showMenu(vector, 2);
					return;
				}
				// Command 70 is the confirmation's OK: it sends the checked rows, then leaves.
				// Command 71 leaves without sending.
				case 70:
					sellSelected();
					resetInventory(false);
					showScreen((BaseScreen) null);
					return;
				case 71:
					resetInventory(false);
					showScreen((BaseScreen) null);
					return;
				case 72:
					if ((selectedProduct = getCurrentProduct()) != null) {
						showItemDetails(selectedProduct);
					}
					return;
				default:
					return;
				}
			}
			// In subType 4 the player buys on behalf of Session.targetId.
			case 4: {
				final MenuCommand command = (MenuCommand) ((Object[]) o)[0];
				switch (command.id) {
				case 0:
					hideInfo = false;
					if ((selectedProduct = getCurrentProduct()) == null) {
						return;
					}
					// Outside categories 1 and 20 to 22, the detail preview is limited to this
					// product.
					if (selectedProduct.category != 1
							&& selectedProduct.category != 20
							&& selectedProduct.category != 21
							&& selectedProduct.category != 22) {
						selectionList.removeAllElements();
						selectionList.addElement(selectedProduct);
					}
					showItemDetails(selectedProduct);
					return;
				case 1:
					resetInventory(false);
					showScreen((BaseScreen) null);
					return;
				case 4:
					cmdBuy = new MenuCommand(17, Strings2.get(28), this);
					cmdBuy.data = command.data;
					Dialog2.confirm(Strings2.get(225),
							cmdBuy, MenuCommand.cancelCommand);
					return;
				case 17:
					// The list is refreshed first. The buy then sends the stored product's code
					// for the current target and waits under a loading indicator.
					refreshItems();
					if (selectedProduct != null) {
						Bounds.buyFor(Session.targetId,
								selectedProduct.code);
						Dialog2.showLoading(true);
					}
					cmdBuy.data = null;
					return;
				case 60:
					if ((selectedProduct = getCurrentProduct()) == null) {
						return;
					}
					if (selectedProduct.gender == -1
							|| selectedProduct.gender == Game.player.gender) {
						consumeItem(new int[] {
								selectedProduct.coinPrice, selectedProduct.gemPrice }, 1);
						return;
					}
					Dialog2.showError(Strings2.get(215), true);
					return;
				case 62:
					if (selectedProduct == null) {
						return;
					}
					if (selectedProduct.gender == -1
							|| selectedProduct.gender == Game.player.gender) {
						consumeItem(new int[] {
								selectedProduct.coinPrice, selectedProduct.gemPrice }, 1);
						return;
					}
					Dialog2.showError(Strings2.get(215), true);
					return;
				case 72:
					if ((selectedProduct = getCurrentProduct()) != null) {
						showItemDetails(selectedProduct);
					}
					return;
				default:
					return;
				}
			}
			default:
				break;
			}
			return;
		case 1:
			switch (subType) {
			case 0:
				handleItemAction(o);
				break;
			case 1:
				handleSpecialAction(o);
				break;
			default:
				break;
			}
			return;
		// Handles the contact list built by showItems.
		case 2: {
			final MenuCommand command = (MenuCommand) ((Object[]) o)[0];
			switch (command.id) {
			case 0:
				showScreen((BaseScreen) null);
				return;
			case 1: {
				// Remembers the focused contact for the follow-up commands 2, 5 and 6, or null if
				// focus is not on a row.
				final Object focused = itemList.getFocused(true);
				selectedContact = focused instanceof ListCell
						? (ImageHolder) ((ListCell) focused).data
						: null;
				final Vector vector = new Vector();
				vector.addElement(new MenuCommand(2, Strings2.get(327), this));
				vector.addElement(new MenuCommand(5, Strings2.get(79), this));
				vector.addElement(new MenuCommand(6, Strings2.get(54), this));
				((BaseScreen) Display2.currentScreen).showMenu(vector, 2);
				return;
			}
			case 2:
				if (selectedContact != null) {
					final LevelInfo level;
					(level = new LevelInfo()).id = selectedContact.id;
					Refresher.pending = true;
					Game.state = 29;
					Debug.openLevel(level);
				}
				return;
			case 5:
				if (selectedContact != null) {
					Bounds.contactAction(selectedContact.id);
					Dialog2.showLoading(true);
				}
				return;
			case 6:
				if (selectedContact != null) {
					Debug.openByName(selectedContact.name);
				}
				return;
			default:
				return;
			}
		}
		default:
			break;
		}
	}

	/**
	 * Gathers the checked rows with a positive coin price, scanning from the last row; checked
	 * rows without a price are skipped. A non-empty set is sent in one request under a loading
	 * indicator, and otherwise error 544 is shown. Either way busy is cleared, which ends the
	 * pending-edit state.
	 */
	private void sellSelected() {
		final Vector vector = new Vector();
		int i = this.itemList.count();
		while (--i >= 0) {
			final Item item;
			if ((item = (Item) ((ListCell) this.itemList
					.get(i)).data).selected) {
				if (item.coinPrice <= 0) {
					continue;
				}
				vector.addElement(item);
			}
		}
		if (!vector.isEmpty()) {
			Bounds.sellItems(vector);
			Dialog2.showLoading(true);
		} else {
			Dialog2.showError(Strings2.get(544), true);
		}
		this.busy = false;
	}

	/**
	 * Handles the mode 0 and 1 commands for subType 1, the gendered item categories.
	 */
	private void handleSpecialAction(final Object o) {
		final MenuCommand command;
		switch ((command = (MenuCommand) ((Object[]) o)[0]).id) {
		case 0:
			hideInfo = false;
			selectedProduct = getCurrentProduct();
			if (selectedProduct == null) {
				return;
			}
			selectionList.removeAllElements();
			selectionList.addElement(selectedProduct);
			showItemDetails(selectedProduct);
			return;
		case 1:
			resetInventory(false);
			showScreen((BaseScreen) null);
			return;
		case 4:
			cmdBuy = new MenuCommand(17, Strings2.get(28), this);
			cmdBuy.data = command.data;
			Dialog2.confirm(Strings2.get(225), cmdBuy, MenuCommand.cancelCommand);
			return;
		case 6: {
			// The menu row is remembered so that showCategory and the detail preview can filter by
			// it.
			selectedIndex = itemList.getSelectedIndex();
			final int index = selectedIndex;
			int category;
			// Map the chosen menu row to its inventory
			if (subType == 1) {
				switch (index) {
				case 0:
				case 5:
				case 6:
					category = 1;
					break;
				case 1:
				case 2:
					category = 3;
					break;
				case 3:
				case 4:
					category = 2;
					break;
				default:
					category = 0;
					break;
				}
			} else {
				category = 0;
			}
			// A cached, non-empty slot is shown at once. Otherwise the loading indicator waits for
			// the server's reply, which is requested only for subType 1.
			if (category > 0 && inventories != null
					&& inventories[category - 1] != null
					&& !inventories[category - 1].isEmpty()) {
				showCategory(category - 1);
				return;
			}
			Dialog2.showLoading(true);
			if (subType == 1) {
				Bounds.requestCategory((byte) category);
			}
			break;
		}
		// Refresh clears the list and the selection, then in mode 0 restores the main title and
		// rebuilds the menu; other modes are left empty.
		case 7:
			clearList();
			rightSoftKey = cmdMain;
			leftSoftKey = null;
			selectionList.removeAllElements();
			switch (mode) {
			case 0:
				title = Strings2.get(21);
				buildDefaultItems();
				break;
			default:
				break;
			}
			return;
		case 17:
			if (selectedProduct != null && command.data != null) {
				final Integer[] array3;
				if ((array3 = (Integer[]) command.data) == null
						|| array3.length != 2) {
					return;
				}
				Bounds.buyItem(selectedProduct.id,
						array3[1].byteValue());
				Dialog2.showLoading(true);
			}
			cmdBuy.data = null;
			return;
		case 60:
			selectedProduct = getCurrentProduct();
			if (selectedProduct != null) {
				if (selectedProduct.gender == -1
						|| selectedProduct.gender == Game.player.gender) {
					consumeItem(new int[] { selectedProduct.coinPrice,
							selectedProduct.gemPrice }, 1);
				} else {
					Dialog2.showError(Strings2.get(215), true);
				}
				return;
			}
			break;
		case 62:
			if (selectedProduct != null) {
				if (selectedProduct.gender == -1
						|| selectedProduct.gender == Game.player.gender) {
					consumeItem(new int[] { selectedProduct.coinPrice,
							selectedProduct.gemPrice }, 1);
					return;
				}
				Dialog2.showError(Strings2.get(215), true);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Scales the price pair by the quantity in place, then opens showAmounts; for example, 50
	 * coins and 2 gems with n = 3 become 150 and 6. The follow-up command is id 4 for subTypes 0,
	 * 1, 2 and 4, and carries the quantity only for 0. SubType 3 gets id -1, which no handler acts
	 * on.
	 */
	private void consumeItem(final int[] array, final int n) {
		if (array == null || array.length == 0) {
			return;
		}
		final MenuCommand command;
		switch (subType) {
		case 0:
			(command = new MenuCommand(4, Strings2.get(59), this)).data = new Integer(
					n);
			break;
		case 1:
		case 2:
		case 4:
			command = new MenuCommand(4, Strings2.get(59), this);
			break;
		default:
			command = new MenuCommand(-1, Strings2.get(28), this);
			break;
		}
		for (int i = 0; i < array.length; ++i) {
			array[i] *= n;
		}
		showAmounts(array, command);
	}

	/**
	 * Ignores null. Otherwise merges the item into the list given to setItems, then updates that
	 * list for the player's gender.
	 */
	public final void applyItem(final Item item) {
		if (item == null) {
			return;
		}
		Refresher.apply(visibleItems, item, false);
		Unit.update(visibleItems, Game.player.gender);
	}

	/**
	 * Returns the item behind the focused row, or null when focus is elsewhere.
	 */
	private Item getCurrentProduct() {
		Object focused;
		if ((focused = itemList.getFocused(true)) instanceof ListCell) {
			return (Item) ((ListCell) focused).data;
		}
		return null;
	}

	/**
	 * Handles the commands for subType 0 in modes 0 and 1, including the kind 27 bundle and
	 * selling flows.
	 */
	private void handleItemAction(final Object o) {
		final MenuCommand command;
		switch ((command = (MenuCommand) ((Object[]) o)[0]).id) {
		case 0:
			if ((selectedEntry = getSelectedEntry()) == null) {
				return;
			}
			if (mode == 0) {
				if (kind == 27) {
					final ShopBundle bundle = (ShopBundle) selectedEntry;
					final Vector lines = new Vector();
					// A bundle with no price in either currency gets no price line.
					if (bundle.coinPrice > 0 || bundle.gemPrice > 0) {
						final String prefix = Strings2.get(0) + ": ";
						String line;
						if (bundle.coinPrice > 0) {
							line = prefix + bundle.coinPrice + " "
									+ Strings2.get(84);
							if (bundle.gemPrice > 0) {
								line += ", " + bundle.gemPrice + " "
										+ Strings2.get(251);
							}
						} else {
							line = prefix + bundle.gemPrice + " "
									+ Strings2.get(251);
						}
						lines.addElement(line);
					}
					// Types 0 and 1 show grade, count, duration, any extra period, unit price,
					// total and the level requirement; type 2 shows only the description and the
					// level requirement.
					switch (bundle.type) {
					case 0:
					case 1: {
						lines.addElement(Strings2.get(1) + ": "
								+ Strings2.get(3) + " " + bundle.grade + " "
								+ Strings2.get(2));
						lines.addElement(Strings2.get(4) + ": " + bundle.count);
						String time = Strings2.get(5) + ": ";
						// Hours and days are combined; for example, 1 day, 3 hours and 15 minutes
						// become 27 followed by the hour suffix, then 15 with the minute suffix.
						if (bundle.hours > 0 || bundle.days > 0) {
							time += (bundle.hours + bundle.days * 24)
									+ Strings2.get(141);
						}
						if (bundle.minutes > 0) {
							time += bundle.minutes + Strings2.get(142);
						}
						lines.addElement(time);
						if (bundle.extraCount > 0) {
							String extra = Strings2.get(6) + ": ";
							if (bundle.extraHours > 0) {
								extra += (bundle.extraHours + bundle.extraDays * 24)
										+ Strings2.get(141);
							}
							if (bundle.extraMinutes > 0) {
								extra += bundle.extraMinutes + Strings2.get(142);
							}
							lines.addElement(extra);
						}
						final int change;
						final String priceLine;
						// The difference is cast to byte before scaling: a price of 120 with a
						// base of 100 gives 20 * 100 / 100 = 20.
						if ((change = (byte) (bundle.price - bundle.basePrice) * 100
								/ bundle.basePrice) >= 0) {
							priceLine = Strings2.get(7) + ": " + bundle.price + " "
									+ Strings2.get(84);
						} else {
							priceLine = Strings2.get(7) + ": " + bundle.price + " "
									+ Strings2.get(84);
						}
						lines.addElement(priceLine);
						// The total is price × count; for example, 12 × 5 gives 60.
						lines.addElement(Strings2.get(8) + ": "
								+ MathUtil.format((long) (bundle.price * bundle.count)));
						if (bundle.description != null
								&& !bundle.description.equals("")) {
							lines.addElement(Strings2.get(354) + ": "
									+ bundle.description);
						}
						if (bundle.requiredLevel > Game.player.level) {
							lines.addElement(Strings2.get(145) + bundle.requiredLevel);
						}
						break;
					}
					case 2:
						if (bundle.description != null
								&& !bundle.description.equals("")) {
							lines.addElement(Strings2.get(354) + ": "
									+ bundle.description);
						}
						if (bundle.requiredLevel > Game.player.level) {
							lines.addElement(Strings2.get(145) + bundle.requiredLevel);
						}
						break;
					default:
						break;
					}
					final int n;
					if ((n = lines.size()) > 0) {
						final String[] array = new String[n];
						for (int i = 0; i < n; ++i) {
							array[i] = (String) lines.elementAt(i);
						}
						// Fire command 3 opens the quantity input for this bundle.
						Debug.instance.showInfo(bundle.icon, bundle.name, array, null,
								new MenuCommand(3, Strings2.get(28), this), null, false);
					}
					return;
				}
				break;
			}
			// In mode 1 both kinds show the same quantity-and-price dialog, whose fire command 50
			// asks how many to remove.
			if (mode == 1) {
				if (kind == 27) {
					showShopItem(selectedEntry);
					return;
				}
				showShopItem(selectedEntry);
				return;
			}
			break;
		case 1:
			// Shows the loading indicator first; for kind 27 the farm screen then switches to mode
			// 1, and other kinds only show the indicator.
			Dialog2.showLoading(true);
			if (kind == 27) {
				FarmScreen.current().setMode(1);
				return;
			}
			break;
		case 2:
			selectedEntry = getSelectedEntry();
			if (kind == 27) {
				// Opens a quantity input prefilled with 1. Its OK is cmdUse (60), which reads the
				// number back through readCoinCount.
				Dialog2.input(Strings2.get(9), cmdUse, MenuCommand.cancelCommand, 1);
				if (BaseScreen.activeDialog instanceof MessageDialog) {
					((MessageDialog) BaseScreen.activeDialog).textField.setText("1");
					return;
				}
			}
			break;
		case 3:
			if (selectedEntry == null) {
				return;
			}
			if (kind == 27) {
				Dialog2.input(Strings2.get(9), cmdUse, MenuCommand.cancelCommand, 1);
				if (BaseScreen.activeDialog instanceof MessageDialog) {
					((MessageDialog) BaseScreen.activeDialog).textField.setText("1");
					return;
				}
			}
			break;
		case 4:
			cmdBuy = new MenuCommand(17, Strings2.get(28), this);
			cmdBuy.data = command.data;
			Dialog2.confirm(Strings2.get(225), cmdBuy,
					MenuCommand.cancelCommand);
			return;
		case 17:
			if (selectedEntry != null && command.data != null) {
				final Integer[] array3;
				if ((array3 = (Integer[]) command.data) == null
						|| array3.length != 2) {
					return;
				}
				if (kind == 27) {
					final int entryId = selectedEntry.id;
					final int amount = array3[0].intValue();
					final byte payment = array3[1].byteValue();
					// buy request: entry id, amount, currency
					final Packet packet = new Packet(108);
					// Write failures are ignored, and the packet is sent and released either way.
					try {
						packet.out().writeByte(3);
						packet.out().writeByte(94);
						packet.out().writeInt(entryId);
						packet.out().writeInt(amount);
						packet.out().writeByte(payment);
					} catch (Exception e) {
					}
					Connection.instance.send(packet);
					packet.release();
				}
				Dialog2.showLoading(true);
			}
			// Clearing the data before case 5 means the list reloads after every purchase attempt
			// that reaches this point.
			cmdBuy.data = null;
			// falls through
		case 5:
			reloadItems();
			return;
		case 6: {
			final int index;
			if ((index = itemList.getSelectedIndex()) < 0) {
				return;
			}
			selectedIndex = index;
			// A cached slot is shown at once, and refresh is put on the right key.
			if (inventories[index] != null) {
				showCategory(index);
				rightSoftKey = cmdRefresh;
				return;
			}
			// When nothing is cached, kind 27 asks for one of three categories by request code,
			// with rows past 2 reusing the first code, followed by two fixed bytes. For other
			// kinds, choosing row 0 drops every cached slot. The loading indicator covers both
			// cases.
			if (kind == 27) {
				int request;
				switch (index) {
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
				final Packet packet = new Packet(108);
				try {
					packet.out().writeByte(3);
					packet.out().writeByte(request);
					packet.out().writeByte(0);
					packet.out().writeByte(100);
				} catch (Exception e) {
				}
				Connection.instance.send(packet);
				packet.release();
			} else if (index == 0) {
				for (int i = 0; i < inventories.length; ++i) {
					inventories[i] = null;
				}
			}
			Dialog2.showLoading(true);
			return;
		}
		case 7:
			clearList();
			rightSoftKey = cmdMain;
			leftSoftKey = null;
			switch (mode) {
			case 0:
				title = Strings2.get(21);
				buildDefaultItems();
				return;
			case 1:
				addComponent(itemList);
				break;
			default:
				break;
			}
			return;
		case 8: {
			final MenuCommand confirm = new MenuCommand(9, Strings2.get(59),
					this);
			Dialog2.confirm(Strings2.get(33) + "?", confirm, MenuCommand.cancelCommand);
			return;
		}
		case 9:
			// Sells everything only when the collection slot has entries; an empty slot does
			// nothing.
			if (inventories[4] != null
					&& !inventories[4].isEmpty()) {
				Dialog2.showLoading(true);
				Bounds.sellAll();
				return;
			}
			break;
		case 10:
			// Sells the whole quantity of the last chosen entry.
			if (selectedEntry != null) {
				Dialog2.showLoading(true);
				Bounds.sellItem(selectedEntry.id,
						selectedEntry.quantity);
				return;
			}
			break;
		case 11:
			return;
		case 50:
			if (selectedEntry != null) {
				// Opens a quantity prompt prefilled with 1. Its OK is cmdClose (53), which removes
				// the typed amount, and its cancel is cmdSell (5), which reloads.
				Dialog2.input(Strings2.get(153), cmdClose, cmdSell, 1);
				try {
					if (BaseScreen.activeDialog instanceof MessageDialog) {
						((MessageDialog) BaseScreen.activeDialog).textField
								.setText("1");
					}
					return;
				} catch (Exception e) {
					return;
				}
			}
			break;
		case 51:
			// The OK is cmdHelp (52), which sells everything, and the cancel is cmdSell (5).
			Dialog2.confirm(Strings2.get(155) + priceText + ".", cmdHelp,
					cmdSell);
			return;
		case 52:
			Dialog2.showLoading(true);
			Bounds.sellAll();
			return;
		case 53:
			if (selectedEntry == null) {
				return;
			}
			// The typed amount must parse as an int; otherwise the command ends quietly without
			// sending a request.
			try {
				final MessageDialog dialog = (MessageDialog) BaseScreen.activeDialog;
				Bounds.removeItem(selectedEntry.id,
						Integer.parseInt(dialog.getItemText(0)));
				Dialog2.showLoading(true);
				return;
			} catch (Exception e) {
				return;
			}
		case 60: {
			final int count;
			// Needs a positive typed quantity and a remembered entry; the prices are then
			// multiplied by that quantity.
			if ((count = readCoinCount()) > 0
					&& selectedEntry != null) {
				consumeItem(new int[] { selectedEntry.coinPrice,
						selectedEntry.gemPrice }, count);
				return;
			}
			break;
		}
		case 70: {
			selectedEntry = getSelectedEntry();
			final Vector v = new Vector();
			v.addElement(new MenuCommand(9, Strings2.get(33), this));
			showMenu(v, 0);
			return;
		}
		case 71:
			// Hides the total header until an info command clears the flag.
			hideInfo = true;
			return;
		case 72: {
			final Vector v2 = new Vector();
			v2.addElement(cmdClose);
			((BaseScreen) Display2.currentScreen).showMenu(v2, 2);
			return;
		}
		case 73:
			selectedEntry = getSelectedEntry();
			if (selectedEntry != null) {
				try {
					final MessageDialog dialog = (MessageDialog) BaseScreen.activeDialog;
					Dialog2.showLoading(true);
					Bounds.sellItem(selectedEntry.id,
							Integer.parseInt(dialog.getItemText(0)));
					return;
				} catch (Exception e) {
					return;
				}
			}
			break;
		case 74:
			selectedEntry = getSelectedEntry();
			if (selectedEntry != null) {
				try {
					Dialog2.showLoading(true);
					Bounds.removeItem(selectedEntry.id,
							selectedEntry.quantity);
					return;
				} catch (Exception e) {
					return;
				}
			}
			break;
		default:
			super.handleAction(o);
			break;
		}
	}

	/**
	 * Sums the quantities, not the values, of the collection slot into totalValue. It creates the
	 * slot if it is absent, so later readers never find null there.
	 */
	private static void recalcTotal() {
		totalValue = 0;
		if (inventories[4] == null) {
			inventories[4] = new Vector();
		}
		for (int size = inventories[4].size(), i = 0; i < size; ++i) {
			final ShopEntry entry = (ShopEntry) inventories[4].elementAt(i);
			totalValue += entry.quantity;
		}
	}

	/**
	 * Handles the result of a sell or remove request. Type 0 reports failure and leaves the cache
	 * unchanged. Otherwise, in each slot the first entry with itemId loses amount, its description
	 * shows the new quantity, and it is dropped at zero or below. For example, a quantity of 5
	 * minus 2 leaves 3, and 5 minus 5 removes the entry. The totals are then recomputed.
	 */
	public final void resetShop(final int type, final int itemId,
			final int amount) {
		reloadItems();
		if (type == 0) {
			Dialog2.showError(Strings2.get(50), true);
			return;
		}
		Dialog2.showMessage(Strings2.get(49), false);
		ShopEntry entry;
		for (int i = 0; i < inventories.length; ++i) {
			if (inventories[i] != null) {
				for (int size = inventories[i].size(), j = 0; j < size; ++j) {
					if ((entry = (ShopEntry) inventories[i]
							.elementAt(j)).id == itemId) {
						entry.quantity -= amount;
						entry.description = Strings2.get(9) + ": "
								+ entry.quantity;
						if (entry.quantity <= 0) {
							inventories[i].removeElement(entry);
						}
						// Only the first match in each slot is changed, and removing inside the
						// loop does no harm because the loop stops right after.
						break;
					}
				}
			}
		}
		recalcTotal();
		priceText = MathUtil.format((long) computeTotalValue());
		if (type != 0) {
			HudRenderer.onResult(type);
		}
	}

	/**
	 * Handles the sell-all result. On success slot 4 is emptied and the header reset to 0. The
	 * list is reloaded and refreshed in both cases.
	 */
	public final void onSellAllResult(final int i) {
		if (i == 0) {
			Dialog2.showError(Strings2.get(50), true);
		} else {
			Dialog2.showMessage(Strings2.get(49), false);
			inventories[4].removeAllElements();
			recalcTotal();
			priceText = "0";
		}
		reloadItems();
		itemList.refresh();
	}

	/**
	 * Sums price × quantity over currentItems; for example, 30 × 4 + 10 × 2 = 140. The result is
	 * an int, so very large totals wrap.
	 */
	private int computeTotalValue() {
		int n = 0;
		for (int size = currentItems.size(), i = 0; i < size; ++i) {
			final ShopEntry entry = (ShopEntry) currentItems.elementAt(i);
			n += entry.price * entry.quantity;
		}
		return n;
	}

	/**
	 * Empties each cached vector in place, so anyone holding one of them sees it empty too. With b
	 * false the array is then replaced by five fresh null slots; with b true the emptied vectors
	 * stay in place.
	 */
	public static void resetInventory(final boolean b) {
		shopImage = null;
		if (inventories != null) {
			for (int i = 0; i < inventories.length; ++i) {
				if (inventories[i] != null) {
					inventories[i].removeAllElements();
				}
			}
		}
		if (!b) {
			inventories = new Vector[5];
		}
	}

	/**
	 * Shows the quantity and unit price. The fire command is cmdDelete (50), the remove-quantity
	 * prompt.
	 */
	private void showShopItem(final ShopEntry entry) {
		final String[] array;
		(array = new String[2])[0] = Strings2.get(9) + ": "
				+ entry.quantity;
		array[1] = Strings2.get(7) + ": " + entry.price + " " + Strings2.get(84);
		Debug.instance.showInfo(entry.icon, entry.name, array,
				null,
				cmdDelete,
				null,
				false);
	}

	/**
	 * Creates five slots, matching the indexes 0 to 4 used throughout.
	 */
	public static void cinitclone() {
		inventories = new Vector[5];
	}

	/**
	 * Drops all static state. inventories stays null until cinitclone or resetInventory(false)
	 * creates a new array.
	 */
	public static void clears() {
		inventories = null;
		shopImage = null;
		totalValue = 0;
	}
}
