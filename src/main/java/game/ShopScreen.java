/*
 * Builds and drives a shop screen whose layout and commands depend on three bytes given to the
 * constructor: screenType picks the layout and the top branch of handle, shopKind picks the tab
 * set and the command set, and category 27 switches to crop entries. Entry data lives in the
 * static itemLists array of five Vectors, which all instances share. showTab, showCollection and
 * showItems turn a Vector into a ComponentContainer through buildList, and currentItems records
 * which Vector is on screen so focus indices map back to entries. Soft-key commands reach handle,
 * which dispatches on Command2.type to handleItemCommand, handleSpecialAction or inline switches.
 * Purchases flow through useItem, showAmounts, a confirm popup and a type-17 command that sends a
 * packet, and server replies come back through onSellResult, resetShop and onAction.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ShopScreen extends NavigableScreen {
	/**
	 * screenType selects the constructor layout and the outer switch in handle; shopKind selects
	 * which tab filters and commands apply; category 27 turns the default tab row and the info
	 * dialog into their crop forms.
	 */
	private byte screenType, shopKind, category;

	/**
	 * Focus index of the tab row when a tab was last opened; buildDefaultItems restores focus to
	 * it, showTab picks its shopKind-1 filter from it, and showItemInfo derives the dialog gender
	 * from it.
	 */
	private int selectedTab;
	/**
	 * Entry resolved by getSelectedEntry from the focus index into currentItems; the quantity,
	 * gift and sell commands in handleItemCommand read its id, prices and quantity.
	 */
	private ShopEntry selectedItem;
	/**
	 * Container currently on screen; most show methods replace it, so a focus index read from it
	 * refers to the latest list only.
	 */
	private ComponentContainer itemList;
	/**
	 * Shared command objects; their type numbers are the values the switches in handle,
	 * handleItemCommand and handleSpecialAction compare against.
	 */
	private Command2 selectCmd, sellCmd, backCmd, infoCmd, useCmd, upgradeCmd, closeCmd, sendCmd, giftCmd, sellAllCmd;
	/**
	 * While true, clearBackground skips the total line; command 71 sets it and the info commands
	 * clear it.
	 */
	private boolean loading = false;

	/**
	 * Five cached entry lists shared by every instance; slot 4 is the sell collection summed by
	 * recalcTotalValue, and a null slot means the list has not been fetched yet.
	 */
	public static Vector[] itemLists;
	/**
	 * Vector whose order matches the panels of itemList after showTab or showCollection;
	 * getSelectedEntry and computeTotalValue index into it, so it must be set before they run.
	 */
	private Vector currentItems;
	/**
	 * Formatted money total drawn by clearBackground and quoted in the sell-all confirmation of
	 * command 51.
	 */
	private String totalText = "";
	public static Image commonImage;
	private static int totalValue;
	/**
	 * selectedList is handed to the shopKind-1 info dialog; pendingList is the list stored by
	 * setItems and edited by applyItem.
	 */
	private Vector selectedList, pendingList;
	/**
	 * Item taken from the focused panel by getSelectedItemRef; showItemInfo reads its gender,
	 * level and durationText, and the buy and price commands act on it.
	 */
	private Item selectedProduct;
	private ImageOwner selectedContact;
	/**
	 * Text field of the price popup opened by command 65; command 66 parses its text.
	 */
	private InputField inputField;
	/**
	 * Set once a price has been entered through command 66; while set, the back command checks for
	 * marked rows before leaving, and sellSelected clears it.
	 */
	private boolean purchasing;

	/**
	 * onAction only removes rows when its id argument equals this value.
	 */
	public int screenId;
	/**
	 * Appended to the status text of shopKind 3 and 4 tabs.
	 */
	public String cityName;

	/**
	 * Creates the commands every layout needs, with back as the default right soft key. Within
	 * screenType 0, shopKind 2 and 4 build no list here (showTab supplies it later), shopKind 3
	 * only loads the shared image, and any other kind builds the tab row at once.
	 */
	public ShopScreen(byte category, byte screenType, byte shopKind) {
		super(true);
		name = "SHOP_SCREEN";
		SceneManager.configureScreen(this);
		this.category = category;
		this.screenType = screenType;
		this.shopKind = shopKind;
		rightCommand = backCmd = new Command2(1, Strings.get(11), this);
		infoCmd = new Command2(0, Strings.get(27), this);
		sellCmd = new Command2(5, Strings.get(46), this);
		closeCmd = new Command2(7, Strings.get(226), this);

		// Any screenType other than 0 or 1 gets only the shared commands and no list until
		// showItems is called.
		switch (screenType) {
		case 0:
			if (shopKind == 1)
				infoCmd = new Command2(0, Strings.get(214), this);

			selectCmd = new Command2(3, Strings.get(28), this);
			useCmd = new Command2(60, Strings.get(28), this);
			upgradeCmd = new Command2(6, Strings.get(140), this);
			switch (shopKind) {
			case 2:
			case 4:
				break;
			case 3:
				commonImage = Assets.loadImage("/common.dat", 20);
				break;
			default:
				buildDefaultItems();
				break;
			}

			statusText = Strings.get(21);
			break;
		case 1:
			sendCmd = new Command2(50, Strings.get(32), this);
			giftCmd = new Command2(53, Strings.get(32), this);
			sellAllCmd = new Command2(52, Strings.get(33), this);
			statusText = Strings.get(22);
			// Inside case 1 screenType is never 0, so the container always starts one button
			// height down, spans Display2.width, and leaves one button height free at top and
			// bottom (height minus buttonHeight shifted left by one).
			int top = this.screenType == 0 ? 0 : Layout.buttonHeight;
			int width = this.screenType == 0 ? ((ContentPanel) null).width - 2 * (((ContentPanel) null).padding + ((ContentPanel) null).border)
					: Display2.width;
			int height = this.screenType == 0 ? ((ContentPanel) null).height - 2 * (((ContentPanel) null).padding + ((ContentPanel) null).border)
					- 35 : Display2.height - (Layout.buttonHeight << 1);
			ComponentContainer container;
			(container = new ComponentContainer(0, top, width, height)).scrollable = true;
			container.padding = 5;
			itemList = container;
			addChild(itemList);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes from itemList every row whose Item key equals key, but only when id matches
	 * screenId. Counting down means a removal never shifts a row that has not been visited yet,
	 * and the list is laid out again after each step.
	 */
	public final void onAction(int id, String key) {
		BaseScreen.clearDialogs();
		if (id == screenId) {
			int count = itemList.childCount();
			while (--count >= 0) {
				Item item;
				if ((item = ((Item) ((Panel) itemList
						.getChild(count)).source)).key.equals(key)) {
					itemList.removeComponent(itemList.getChild(count));
				}
				itemList.layout(1);
			}
		}
	}

	/**
	 * Replaces all content with the given contacts. A null or empty Vector shows a single label
	 * four button heights down, and otherwise builds a list whose rows carry a type-1 command that
	 * opens the contact menu in handle.
	 */
	public final void showItems(Vector vector) {
		rootContainer.removeAll();
		if (vector == null || vector.isEmpty()) {
			TextLabel label;
			(label = new TextLabel(Strings.get(513), Fonts.font)).alignment = 17;
			label.setBounds(0, Layout.buttonHeight << 2, Display2.width,
					Layout.buttonHeight);
			addChild(label);
		} else {
			itemList = buildList(
					new Rect(Display2.screenLeft, Layout.margin,
							Display2.width, Display2.height - Layout.buttonHeight
									- Layout.margin), vector, null, new Command2(
							1, Strings.get(247), this), null, false,
					Layout.rowHeight);
			int count = itemList.childCount();
			for (int i = 0; i < count; ++i) {
				AnimatedPanel panel;
				ImageOwner contact;
				// Only the first row whose contact index equals the player's id loses its action,
				// and the loop stops there.
				if ((contact = (ImageOwner) (panel = (AnimatedPanel) itemList.getChild(i)).source).index == Session.player.id) {
					// the player's own entry gets no action
					panel.command = null;
					break;
				}
			}
			itemList.scrollY = 0;
			addChild(itemList);
			if (itemList.childCount() > 0) {
				itemList.getChild(0).show();
			}
		}
		// Type 0 on this screen makes the screenType-2 branch of handle go back.
		rightCommand = new Command2(0, Strings.get(11), this);
	}

	public final boolean handleKey(final int keyCode, final int action) {
		return super.handleKey(keyCode, action);
	}

	/**
	 * Builds the tab row shown before any list. shopKind 1 gets seven Item tabs whose icons come
	 * from profile.dat, and category 27 gets three crop ShopEntry tabs. Any other combination
	 * passes an empty Vector, so buildList shows its placeholder label. Every row gets upgradeCmd
	 * (type 6), which the handlers treat as opening the focused tab.
	 */
	private void buildDefaultItems() {
		Vector vector = new Vector<>();
		// Number of tabs built; the focus restore below only trusts selectedTab when it falls in
		// 0..count-1.
		int count = 0;
		if (shopKind == 1) {
			count = 7;
			Assets.open("/profile.dat");
			Item item1;
			(item1 = new Item()).icon = Assets.loadImage(64);
			item1.name = Strings.get(221);
			item1.gender = -1;
			item1.refresh();
			Item item2;
			(item2 = new Item()).icon = Assets.loadImage(41);
			item2.name = Strings.get(259);
			item2.gender = -1;
			item2.refresh();
			Item item3;
			(item3 = new Item()).icon = Assets.loadImage(42);
			item3.name = Strings.get(260);
			item3.gender = -1;
			item3.refresh();
			Item item4;
			(item4 = new Item()).icon = Assets.loadImage(39);
			item4.name = Strings.get(261);
			item4.gender = -1;
			item4.refresh();
			Item item5;
			(item5 = new Item()).icon = Assets.loadImage(40);
			item5.name = Strings.get(262);
			item5.gender = -1;
			item5.refresh();
			Item item6;
			(item6 = new Item()).icon = Assets.loadImage(43);
			item6.name = Strings.get(263);
			item6.gender = -1;
			item6.refresh();
			Item item7;
			(item7 = new Item()).icon = Assets.loadImage(62);
			item7.name = Strings.get(264);
			item7.gender = -1;
			item7.refresh();
			vector.addElement(item1);
			vector.addElement(item2);
			vector.addElement(item3);
			vector.addElement(item4);
			vector.addElement(item5);
			vector.addElement(item6);
			vector.addElement(item7);
		} else if (category == 27) {
			count = 3;
			ShopEntry crop1 = new ShopEntry((byte) 0);
			ShopEntry crop2 = new ShopEntry((byte) 1);
			ShopEntry crop3 = new ShopEntry((byte) 2);
			crop3.status = -1;
			crop2.status = -1;
			crop1.status = -1;
			vector.addElement(crop1);
			vector.addElement(crop2);
			vector.addElement(crop3);
		}
		// The tab order here is what handleSpecialAction case 6 and handleItemCommand case 6 map
		// focus indices against, so reordering these elements changes which list each tab opens.
		itemList = buildList(new Rect(-Display2.screenLeft,
				Layout.margin, Display2.width, Display2.height
						- Layout.buttonHeight - Layout.margin), vector,
				null,
				upgradeCmd,
				null, false, Layout.rowHeight);
		itemList.scrollY = 0;
		addChild(itemList);
		// With no tabs (count 0), child 0 is the placeholder label built by buildList, so
		// getChild(0) still finds a component.
		if (selectedTab >= 0 && selectedTab < count) {
			itemList.getChild(selectedTab).show();
		} else {
			itemList.getChild(0).show();
		}

	}

	/**
	 * A null list is ignored. Otherwise the list is kept as pendingList for applyItem, and
	 * selectedList is created here if it does not exist yet, so setItems must run before any
	 * command that clears selectedList.
	 */
	public final void setItems(Vector list) {
		if (list == null) {
			return;
		}
		if (selectedList == null) {
			selectedList = new Vector<>();
		}
		pendingList = list;
	}

	/**
	 * Makes one AnimatedPanel per element; actionCommand becomes the panel's main command, command
	 * its left soft key and extraCommand its right soft key. A null or empty Vector yields a
	 * non-scrollable container holding only a centered message label at Display2.centerY.
	 */
	public static ComponentContainer buildList(Rect bounds, Vector vector, Command2 command, Command2 actionCommand, Command2 extraCommand, boolean flag, int rowHeight) {
		ComponentContainer list = new ComponentContainer(bounds.x, bounds.y, bounds.size.width, bounds.size.height);
		if (vector == null || vector.isEmpty()) {
			TextLabel label;
			(label = new TextLabel(Strings.get(541), Fonts.font)).setBounds(0, Display2.centerY,
					Display2.width, Layout.buttonHeight);
			label.alignment = 17;
			list.addComponent(label, false);
		} else {
			int size = vector.size();
			for (int i = 0; i < size; ++i) {
				IconSource source = (IconSource) vector.elementAt(i);
				AnimatedPanel panel;
				(panel = new AnimatedPanel(source, 0, 0, list.width - (list.padding + list.border << 1),
						rowHeight)).font = Fonts.font;
				panel.narrowText = Fonts.titleFont;
				panel.textRenderer = Fonts.smallFont;
				panel.wideText = Fonts.highlightFont;
				panel.command = actionCommand;
				panel.leftCommand = command;
				panel.rightCommand = extraCommand;
				ShopEntry entry;
				// ShopEntry rows with a positive count are 6 pixels taller and animate the badge
				// icon through all of its frames.
				if (source instanceof ShopEntry
						&& (entry = (ShopEntry) source).count > 0) {
					panel.height = rowHeight + 6;
					panel.setAnimation(Fonts.icons.badge, Fonts.icons.badge.frameCount);
				}
				panel.setStyle((byte) 0);
				list.addComponent(panel, false);
			}
			list.gap = 0;
			list.scrollable = true;
			list.wrap = true;
			// Layout runs once after all rows are added, because rows go in with addComponent(...,
			// false).
			list.layout(1);
		}
		return list;
	}

	/**
	 * Rebuilds the screen for one tab. The index argument picks the Vector for currentItems (and
	 * the whole list for shopKind 0, 2, 3 and 4), but the shopKind-1 filter is chosen by
	 * selectedTab. For shopKind 1 the rows are therefore a filtered subset, and its commands read
	 * the Item from the focused panel through getSelectedItemRef rather than by index. A shopKind
	 * outside 0..4 leaves the previous itemList in place.
	 */
	public final void showTab(final int index) {
		rootContainer.removeAll();
		rightCommand = closeCmd;
		if (shopKind == 1) {
			Vector vector = new Vector<>();
			// Each filter walks its source Vector from the end, so rows appear in reverse stored
			// order. Tabs 0, 5 and 6 read list 0, tabs 1 and 2 read list 2, and tabs 3 and 4 read
			// list 1, which matches the mapping in handleSpecialAction case 6.
			if (selectedTab >= 0 && selectedTab <= 6) {
				switch (selectedTab) {
				case 0:
					 {
						statusText = Strings.get(221);
						int size = itemLists[0].size();
						while (--size >= 0) {
							Item item;
							if ((item = (Item) itemLists[0]
									.elementAt(size)).kind == 4) {
								vector.addElement(item);
							}
						}
						break;
					}
				case 1:
					 {
						statusText = Strings.get(259);
						int size = itemLists[2].size();
						while (--size >= 0) {
							Item item;
							if ((item = (Item) itemLists[2]
									.elementAt(size)).kind == 2
									|| item.kind == 3) {
								// Keeps items whose gender is 1 or -1; any other value is skipped.
								// Tab 2 below does the same with 0 in place of 1.
								if (item.gender != 1) {
									if (item.gender != -1) {
										continue;
									}
								}
								vector.addElement(item);
							}
						}
						break;
					}
				case 2:
					 {
						statusText = Strings.get(260);
						int size = itemLists[2].size();
						while (--size >= 0) {
							Item item;
							if ((item = (Item) itemLists[2]
									.elementAt(size)).kind == 2
									|| item.kind == 3) {
								if (item.gender != 0) {
									if (item.gender != -1) {
										continue;
									}
								}
								vector.addElement(item);
							}
						}
						break;
					}
				case 3:
					 {
						statusText = Strings.get(261);
						int size = itemLists[1].size();
						while (--size >= 0) {
							Item item;
							if ((item = (Item) itemLists[1]
									.elementAt(size)).kind == 7
									|| item.kind == 8) {
								if (item.gender != 1) {
									if (item.gender != -1) {
										continue;
									}
								}
								vector.addElement(item);
							}
						}
						break;
					}
				case 4:
					 {
						statusText = Strings.get(262);
						int size = itemLists[1].size();
						while (--size >= 0) {
							Item item;
							if ((item = (Item) itemLists[1]
									.elementAt(size)).kind == 7
									|| item.kind == 8) {
								if (item.gender != 0) {
									if (item.gender != -1) {
										continue;
									}
								}
								vector.addElement(item);
							}
						}
						break;
					}
				case 5:
					 {
						statusText = Strings.get(263);
						int size = itemLists[0].size();
						while (--size >= 0) {
							Item item;
							if ((item = (Item) itemLists[0]
									.elementAt(size)).kind == 9) {
								vector.addElement(item);
							}
						}
						break;
					}
				case 6:
					 {
						statusText = Strings.get(264);
						int size = itemLists[0].size();
						while (--size >= 0) {
							Item item;
							// Tab 6 keeps every item in list 0 whose kind is neither 9 (tab 5) nor
							// 4 (tab 0).
							if ((item = (Item) itemLists[0]
									.elementAt(size)).kind != 9) {
								if (item.kind != 4) {
									vector.addElement(item);
								}
							}
						}
						break;
					}
				default:
					break;
				}
			}
			// Rows on tabs 1 and 2 are 10 pixels taller than on the other tabs.
			if (selectedTab == 1 || selectedTab == 2) {
				itemList = buildList(new Rect(Display2.screenLeft,
						Layout.margin, Display2.width, Display2.height
						- Layout.buttonHeight - Layout.margin), vector,
						infoCmd,
						useCmd, null, false, Layout.rowHeight + 10);
			} else {
				itemList = buildList(new Rect(Display2.screenLeft,
						Layout.margin, Display2.width, Display2.height
						- Layout.buttonHeight - Layout.margin), vector,
						infoCmd,
						useCmd, null, false, Layout.rowHeight);
			}
		} else if (shopKind == 0) {
			final Vector vector = itemLists[index];
			itemList = buildList(new Rect(Display2.screenLeft,
					Layout.margin, Display2.width, Display2.height - Layout.buttonHeight
					- Layout.margin), vector, infoCmd,
					new Command2(2, Strings.get(28), this), null, false, Layout.rowHeight);
		} else if (shopKind == 2) {
			statusText = Strings.get(264);
			final Vector vector = itemLists[index];
			rightCommand = backCmd;
			itemList = buildList(new Rect(Display2.screenLeft,
					Layout.margin, Display2.width, Display2.height - Layout.buttonHeight
					- Layout.margin), vector, infoCmd,
					new Command2(60, Strings.get(28), this), null, false, Layout.rowHeight);
		} else if (shopKind == 3) {
			statusText = new StringBuffer().append(Strings.get(540))
					.append(cityName).toString();
			final Vector vector = itemLists[index];
			rightCommand = backCmd;
			itemList = buildList(new Rect(Display2.screenLeft,
					Layout.margin, Display2.width, Display2.height - Layout.buttonHeight
					- Layout.margin),
					vector,
					new Command2(68, Strings.get(545), this),
					new Command2(69, Strings.get(247), this), null, false,
					Layout.rowHeight);
		} else if (shopKind == 4) {
			statusText = new StringBuffer().append(Strings.get(540))
					.append(cityName).toString();
			final Vector vector = itemLists[index];
			rightCommand = backCmd;
			itemList = buildList(new Rect(Display2.screenLeft,
					Layout.margin, Display2.width, Display2.height - Layout.buttonHeight
					- Layout.margin), vector,
					new Command2(72, Strings.get(79), this),
					new Command2(60, Strings.get(28), this),
					null, false, Layout.rowHeight);
		}
		itemList.scrollY = 0;
		// Set after the branches, so getSelectedEntry and computeTotalValue always index the
		// Vector named by index.
		currentItems = itemLists[index];
		addChild(itemList);
		if (itemList.childCount() > 0) {
			itemList.getChild(0).show();
		}
	}

	/**
	 * Shows the sell collection in itemLists[4]. currentItems is set first because
	 * computeTotalValue reads it to fill totalText. The list starts two pixels below buttonHeight
	 * + margin, leaving room for the total line that clearBackground draws above it. The left soft
	 * key (8) asks to sell everything.
	 */
	public final void showCollection() {
		currentItems = itemLists[4];
		leftCommand = new Command2(8, Strings.get(33), this);
		rightCommand = new Command2(1, Strings.get(11), this);
		totalText = MathUtil.format((long) computeTotalValue());
		itemList = buildList(new Rect(0,
				Layout.buttonHeight + Layout.margin + 2, Display2.width,
				Display2.height - 42 - Layout.margin), itemLists[4], null,
				infoCmd, backCmd, false, Layout.rowHeight);
		rootContainer.removeAll();
		addChild(itemList);
		if (itemList.childCount() > 0) {
			itemList.getChild(0).show();
		}
	}

	/**
	 * Fills the whole screen with white (0xFFFFFF). On screenType 1, unless loading is set, it
	 * then draws the label, the coin icon and totalText on one line, each starting where the
	 * previous one ends.
	 */
	public final void clearBackground() {
		Display2.graphics.setColor(16777215);
		Display2.graphics.fillRect(0, 0, Display2.width,
				Display2.height);
		if (screenType == 1 && !loading) {
			int y = Layout.margin + Layout.gap;
			int x = Layout.gap;
			String label = new StringBuffer()
					.append(Strings.get(31)).append(": ").toString();
			Fonts.font.drawString(Display2.graphics, label, x, y, 0);
			int iconX = x + Fonts.font.stringWidth(label);
			Display2.graphics.drawImage(Fonts.icons.coinImage,
					iconX, y, 0);
			int textX = iconX + Fonts.icons.coinImage.getWidth();
			Fonts.font.drawString(Display2.graphics, totalText,
					textX, y, 0);
		}
	}

	/**
	 * Collects the dialog lines: a combined coin/gold price line, a gender line for shopKind 1,
	 * level, duration, a warning when the product's gender differs from the player's, and the
	 * description. Every shown caller passes selectedProduct, so item and selectedProduct are the
	 * same object here. The dialog's command type 62 leads on to buying.
	 */
	private void showItemInfo(final Item item) {
		final Vector vector = new Vector<>();
		String prefix = new StringBuffer().append(Strings.get(0)).append(": ").toString();
		// With coinPrice 50 and goldPrice 2 the line reads prefix, 50, coin word, comma, 2, gold
		// word. A zero coin price leaves only the gold part, and with both prices at zero no price
		// line is added.
		if (item.coinPrice > 0) {
			String line = new StringBuffer().append(prefix).append(item.coinPrice).append(" ")
					.append(Strings.get(84)).toString();
			if (item.goldPrice > 0) {
				line = new StringBuffer().append(line).append(", ")
						.append(item.goldPrice).append(" ").append(Strings.get(251))
						.toString();
			}
			vector.addElement(line);
		} else if (item.goldPrice > 0) {
			vector.addElement(new StringBuffer().append(prefix).append(item.goldPrice)
					.append(" ").append(Strings.get(251)).toString());
		}
		if (shopKind == 1) {
			// The gender line names both values by default and is narrowed to one when the
			// product's gender is 1 or 0.
			String line = new StringBuffer().append(Strings.get(352)).append(": ")
					.append(Strings.get(212)).append("-").append(Strings.get(213))
					.toString();
			if (selectedProduct.gender == 1) {
				line = new StringBuffer().append(Strings.get(352)).append(": ")
						.append(Strings.get(212)).toString();
			} else if (selectedProduct.gender == 0) {
				line = new StringBuffer().append(Strings.get(352)).append(": ")
						.append(Strings.get(213)).toString();
			}
			vector.addElement(line);
		}
		vector.addElement(new StringBuffer().append(Strings.get(57)).append(": ")
				.append(selectedProduct.level).toString());
		vector.addElement(new StringBuffer().append(Strings.get(353)).append(": ")
				.append(selectedProduct.durationText).toString());
		if (selectedProduct.gender >= 0 && selectedProduct.gender != Session.player.gender) {
			vector.addElement(Strings.get(265));
		}
		if (item.description != null && item.description.length() > 0) {
			vector.addElement(new StringBuffer().append(Strings.get(354))
					.append(": ").append(item.description).toString());
		}
		int size;
		if ((size = vector.size()) > 0) {
			String[] strings = new String[size];
			for (int i = 0; i < size; ++i) {
				strings[i] = (String) vector.elementAt(i);
			}
			if (shopKind == 1) {
				byte gender;
				// Tabs 1 and 3 force gender 1 and tabs 2 and 4 force 0. Elsewhere an item whose
				// set gender differs from the player's yields the other value (player 0 gives 1,
				// anything else gives 0), and the player's own gender is used otherwise.
				switch (selectedTab) {
				case 1:
				case 3:
					gender = 1;
					break;
				case 2:
				case 4:
					gender = 0;
					break;
				default:
					gender = (byte) (item.gender != -1 && item.gender != Session.player.gender
							? (Session.player.gender == 0 ? 1 : 0) : Session.player.gender);
					break;
				}
				AppMidlet.instance.showDialog(this.selectedList, gender,
						item.name, strings, null, new Command2(62, Strings.get(28), this), null, false);
				return;
			}
			AppMidlet.instance.showDialog(item.iconName, item.name,
					strings, null, new Command2(62,
							Strings.get(28), this), null, false);
		}
	}

	/**
	 * Maps the focus index to the same position in currentItems and copies the panel's icon onto
	 * the entry. It returns null when nothing is focused or when any exception occurs, such as an
	 * index past the end of currentItems or an element that is not a ShopEntry.
	 */
	private ShopEntry getSelectedEntry() {
		try {
			int index;
			if ((index = itemList.getFocusIndex()) < 0) {
				return null;
			}
			Panel widget = (Panel) itemList.getChild(index);
			final ShopEntry entry;
			(entry = (ShopEntry) currentItems.elementAt(index)).icon = widget.source.getIcon();
			return entry;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Parses the first option text of the open popup as the quantity. Any failure, such as a popup
	 * that is not a MessageBox or non-numeric text, gives 0, which the callers treat as nothing to
	 * do.
	 */
	private static int readCoinCount() {
		int parseInt;
		try {
			MessageBox box;
			parseInt = Integer.parseInt((box = (MessageBox) NavigableScreen.currentPopup).getOptionText(0));
		} catch (Exception ex) {
			parseInt = 0;
		}
		return parseInt;
	}

	/**
	 * Offers a currency choice as a popup, with one row for a positive coin amount (index 0) and
	 * one for a positive gold amount (index 1). It shows nothing if no element is positive. The
	 * row loop reads indices 0 and 1 directly, so a positive array needs at least two elements.
	 */
	public static void showAmounts(final int[] amounts, final Command2 command) {
		if (amounts == null || amounts.length == 0) {
			return;
		}
		int positive = 0;
		for (int i = 0; i < amounts.length; ++i) {
			if (amounts[i] > 0) {
				positive = 1;
			}
		}
		if (positive == 0) {
			return;
		}
		BaseScreen dialog;
		(dialog = new BaseScreen(0, 0, 150 < Display2.width ? 150 : Display2.width - (Layout.gap << 1), 80)).padding = Layout.gap;
		TextLabel title;
		(title = new TextLabel(Strings.get(351))).alignment = 17;
		dialog.addComponent(title, false);
		DividerBar divider = new DividerBar();
		dialog.addComponent(divider, false);
		for (int i = 0; i < 2; ++i) {
			if (amounts[i] > 0) {
				IconItem row = new IconItem();
				if (i == 1) {
					final Image lockImage = Fonts.icons.lockImage;
					row.setIconSized(lockImage, new Size(
							lockImage.getHeight(), lockImage.getHeight()), true);
					row.iconState = 3;
					row.setRestoreIndex(-1, 4);
					row.selectedColor = -13538619;
				} else if (i == 0) {
					row.setIcon(Fonts.icons.coinImage);
					row.iconState = 2;
					row.selectedColor = -13538619;
				}
				row.setText(new StringBuffer().append(" ").append(
						MathUtil.format((long) amounts[i])).toString());
				// Each row gets a fresh command with the caller's type and listener. Its data is
				// {caller's data, row index}, which the type-17 handlers read back as values[0]
				// and the chosen currency values[1].
				row.command = new Command2(command.type,
						Strings.get(28), command.listener);
				row.command.data = new Integer[] { (Integer) command.data,
						new Integer(i) };
				dialog.addComponent(row, false);
			}
		}
		dialog.rightCommand = Command2.cancelCommand;
		// Child 0 is the title and child 1 the divider, so child 2 is the first amount row.
		dialog.getChild(1).show();
		// The popup is placed just below the bottom edge, and targetY is its vertically centered
		// position.
		dialog.setBounds(Display2.width - dialog.width >> 1,
				Display2.height, dialog.width, dialog.height);
		dialog.targetY = Display2.height - dialog.height >> 1;
		dialog.layout(1);
		dialog.scrollable = true;
		dialog.show(true);
		dialog.getChild(2).show();
	}

	/**
	 * Dispatches a soft-key command, passed as element 0 of an Object array. Labelled breaks
	 * choose how far out each case jumps: break screenSwitch leaves the whole method, while a
	 * plain break leaves only the command switch.
	 */
	public final void handle(Object o) {
		screenSwitch: switch (screenType) {
		case 0:
			kindSwitch: switch (shopKind) {
			case 0:
				handleItemCommand(o);
				break screenSwitch;
			case 1:
				handleSpecialAction(o);
				break screenSwitch;
			case 2:
				 {
					Command2 command;
					// shopKind 2: 0 shows info, 1 clears the lists and goes back, 60 and 62 start
					// a purchase of one unit, 4 (from a showAmounts row) asks for confirmation,
					// and 17 sends the purchase.
					switch ((command = (Command2) ((Object[]) o)[0]).type) {
					case 0:
						 {
							loading = false;
							selectedProduct = getSelectedItemRef();
							if (selectedProduct != null) {
								showItemInfo(selectedProduct);
								break;
							}
							break screenSwitch;
						}
					case 1:
						 {
							resetLists(false);
							goBack(null);
							break;
						}
					case 4:
						 {
							// A new type-17 command carries the row's {data, currency} pair into
							// the confirmation popup.
							selectCmd = new Command2(17, Strings.get(28), this);
							selectCmd.data = command.data;
							BaseScreen.confirm(Strings.get(225), selectCmd, Command2.cancelCommand);
							break;
						}
					case 17:
						 {
							if (selectedProduct != null && command.data != null) {
								Integer[] values;
								if ((values = (Integer[]) command.data) == null || values.length != 2) {
									break;
								}
								// Sends the product id with the chosen currency index from
								// values[1], then closes the popup.
								PacketSender.sendIdByte(selectedProduct.id, values[1].byteValue());
								closeCurrentPopup();
							}
							selectCmd.data = null;
							break screenSwitch;
						}
					case 60:
						 {
							selectedProduct = getSelectedItemRef();
							if (selectedProduct != null) {
								if (selectedProduct.gender != -1
										&& selectedProduct.gender != Session.player.gender) {
									BaseScreen.showError(Strings.get(215), true);
									break;
								}
								useItem(new int[] { selectedProduct.coinPrice,
										selectedProduct.goldPrice }, 1);
								break;
							}
							break screenSwitch;
						}
					// Type 62 comes from the info dialog and reuses the product stored when that
					// dialog opened, rather than reading focus again.
					case 62:
						 {
							if (selectedProduct != null) {
								if (selectedProduct.gender != -1
										&& selectedProduct.gender != Session.player.gender) {
									BaseScreen.showError(Strings.get(215), true);
									break;
								}
								useItem(new int[] { selectedProduct.coinPrice,
										selectedProduct.goldPrice }, 1);
								break;
							}
							break screenSwitch;
						}
					default:
						break screenSwitch;
					}
					break;
				}
			case 3:
				 {
					Command2 command;
					switch ((command = (Command2) ((Object[]) o)[0]).type) {
					case 1:
						 {
							MenuData.mailCount = -1;
							boolean hasSelected = false;
							// Leaving with purchasing set and at least one marked row asks first
							// whether to sell; 70 sells and leaves, 71 leaves without selling.
							if (purchasing) {
								int count = itemList.childCount();
								while (--count >= 0) {
									if (((Item) ((Panel) itemList
											.getChild(count)).source).selected) {
										hasSelected = true;
										break;
									}
								}
							}
							if (hasSelected) {
								BaseScreen.confirm(Strings.get(257), new Command2(70, Command2.okCommand.label, this),
										new Command2(71, Command2.cancelCommand.label, this));
								break;
							}
							resetLists(false);
							goBack(null);
							break;
						}
					case 65:
						 {
							selectedProduct = getSelectedItemRef();
							if (selectedProduct != null) {
								BaseScreen.showInput(new StringBuffer().append(Strings.get(538)).append(": ")
										.append(selectedProduct.name).toString(),
										new Command2(66, Strings.get(59),
												this), Command2.cancelCommand, 1);
								// Keeps the popup's text field so type 66 can read the entered
								// price after the popup has been interacted with.
								inputField = ((MessageBox) NavigableScreen.currentPopup).titleLabel;
								break;
							}
							break screenSwitch;
						}
					case 66:
						 {
							if (selectedProduct != null) {
								try {
									purchasing = true;
									int parseInt;
									// Only a positive number updates the price and closes the
									// popup. Zero, negatives and non-numeric text leave the popup
									// open, and the last case is caught silently.
									if ((parseInt = Integer
											.parseInt(inputField
													.getText())) > 0) {
										selectedProduct.coinPrice = parseInt;
										selectedProduct.priceText = new StringBuffer()
												.append(Strings.get(538))
												.append(": ").append(
														MathUtil.format((long) parseInt))
												.append(" ").append(
														Strings.get(84)).toString();
										((NavigableScreen) Display2.current).closeCurrentPopup();
									}
								} catch (Exception ex) {
								}
								break;
							}
							break screenSwitch;
						}
					case 67:
						 {
							if (selectedProduct != null) {
								selectedProduct.selected = !selectedProduct.selected;
								break;
							}
							break screenSwitch;
						}
					case 68:
						 {
							sellSelected();
							break;
						}
					case 69:
						 {
							selectedProduct = getSelectedItemRef();
							if (selectedProduct != null) {
								Vector vector = new Vector<>();
								switch (shopKind) {
								case 3:
									// The first menu entry's label depends on whether the product
									// is currently marked, and both labels issue type 67, which
									// flips the mark.
									if (selectedProduct.selected) {
										vector.addElement(new Command2(67, "B\u1ecf ch\u1ecdn", this));
									} else {
										vector.addElement(new Command2(67, "Ch\u1ecdn", this));
									}
									vector.addElement(new Command2(65, "\u0110\u1ecbnh gi\u00e1", this));
									vector.addElement(new Command2(72, "Xem t.tin", this));
									break;
								default:
									break;
								}
								showMenu(vector, 2);
								break;
							}
							break screenSwitch;
						}
					case 70:
						 {
							sellSelected();
							resetLists(false);
							goBack(null);
							break;
						}
					case 71:
						 {
							resetLists(false);
							goBack(null);
							break;
						}
					case 72:
						 {
							selectedProduct = getSelectedItemRef();
							if (selectedProduct != null) {
								showItemInfo(selectedProduct);
							}
							break screenSwitch;
						}
					default:
						break screenSwitch;
					}
					break;
				}
			case 4:
				 {
					Command2 command;
					switch ((command = (Command2) ((Object[]) o)[0]).type) {
					case 0:
						 {
							loading = false;
							selectedProduct = getSelectedItemRef();
							if (selectedProduct != null) {
								// Kinds other than 1, 20, 21 and 22 become the only member of
								// selectedList before the dialog opens.
								if (selectedProduct.kind != 1
										&& selectedProduct.kind != 20
										&& selectedProduct.kind != 21
										&& selectedProduct.kind != 22) {
									selectedList.removeAllElements();
									selectedList.addElement(selectedProduct);
								}
								showItemInfo(selectedProduct);
								break;
							}
							break kindSwitch;
						}
					case 1:
						 {
							resetLists(false);
							goBack(null);
							break;
						}
					case 4:
						 {
							selectCmd = new Command2(17, Strings.get(28), this);
							selectCmd.data = command.data;
							BaseScreen.confirm(Strings.get(225), selectCmd, Command2.cancelCommand);
							break;
						}
					case 17:
						 {
							closeCurrentPopup();
							if (selectedProduct != null) {
								// Sends MenuData.mailCount together with the product's key; the
								// shopKind-3 back command resets mailCount to -1.
								PacketSender.sendIdKey(MenuData.mailCount, selectedProduct.key);
								BaseScreen.setBusy(true);
							}
							selectCmd.data = null;
							break;
						}
					case 60:
						 {
							selectedProduct = getSelectedItemRef();
							if (selectedProduct != null) {
								if (selectedProduct.gender != -1
										&& selectedProduct.gender != Session.player.gender) {
									BaseScreen.showError(Strings.get(215), true);
									break;
								}
								useItem(new int[] { selectedProduct.coinPrice,
										selectedProduct.goldPrice }, 1);
								break;
							}
							break kindSwitch;
						}
					case 62:
						 {
							if (selectedProduct != null) {
								if (selectedProduct.gender != -1
										&& selectedProduct.gender != Session.player.gender) {
									BaseScreen.showError(Strings.get(215), true);
									break;
								}
								useItem(new int[] { selectedProduct.coinPrice,
										selectedProduct.goldPrice }, 1);
								break;
							}
							break kindSwitch;
						}
					case 72:
						 {
							selectedProduct = getSelectedItemRef();
							if (selectedProduct != null) {
								showItemInfo(selectedProduct);
							}
							break kindSwitch;
						}
					default:
						break kindSwitch;
					}
					break screenSwitch;
				}
			default:
				break;
			}
			break;
		case 1:
			switch (shopKind) {
			case 0:
				handleItemCommand(o);
				break screenSwitch;
			case 1:
				handleSpecialAction(o);
				break;
			default:
				break;
			}
			break;
		// Contact list commands: 1 captures the focused contact and opens a menu of 2 (info), 5
		// (send request) and 6 (profile); 0 goes back.
		case 2:
			 {
				Command2 command;
				switch ((command = (Command2) ((Object[]) o)[0]).type) {
				case 0:
					goBack(null);
					return;
				case 1:
					 {
						Widget focused;
						selectedContact = ((focused = itemList.getFocusedChild(true)) instanceof Panel) ? (ImageOwner) ((Panel) focused).source : null;
						Vector vector;
						(vector = new Vector<>()).addElement(new Command2(2, Strings.get(327), this));
						vector.addElement(new Command2(5, Strings.get(79), this));
						vector.addElement(new Command2(6, Strings.get(54), this));
						((NavigableScreen) Display2.current).showMenu(vector, 2);
						return;
					}
				case 2:
					 {
						if (selectedContact != null) {
							ServerInfo info;
							(info = new ServerInfo()).id = selectedContact.index;
							ProfileScreen.isLocked = true;
							Session.state = 29;
							AppMidlet.showInfo(info);
							return;
						}
						break;
					}
				case 5:
					 {
						if (selectedContact != null) {
							PacketSender.sendValue(selectedContact.index);
							BaseScreen.setBusy(true);
							return;
						}
						break;
					}
				case 6:
					 {
						if (selectedContact != null) {
							AppMidlet.viewProfile(selectedContact.caption);
						}
						break;
					}
				default:
					break;
				}
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Sends every marked row with a positive coinPrice, which only a price entered through type 66
	 * sets. Rows are collected from the end. It shows an error when none qualify, and clears
	 * purchasing in both cases.
	 */
	private void sellSelected() {
		final Vector vector = new Vector<>();
		int size = itemList.childCount();
		Item item;
		while (--size >= 0) {
			if ((item = ((Item) ((Panel) itemList
					.getChild(size)).source)).selected
					&& item.coinPrice > 0) {
				vector.addElement(item);
			}
		}
		if (!vector.isEmpty()) {
			PacketSender.sendEntries(vector);
			BaseScreen.setBusy(true);
		} else {
			BaseScreen.showError(Strings.get(544), true);
		}
		purchasing = false;
	}

	/**
	 * Handles shopKind 1 commands. Cases 0, 17, 60 and 62 mirror the shopKind-2 block, except that
	 * 0 also puts the product into selectedList and 17 sets the busy state instead of closing the
	 * popup.
	 */
	private void handleSpecialAction(final Object o) {
		Command2 command;
		switch ((command = (Command2) ((Object[]) o)[0]).type) {
		case 0:
			 {
				loading = false;
				if ((selectedProduct = getSelectedItemRef()) == null) return;
				selectedList.removeAllElements();
				selectedList.addElement(selectedProduct);
				showItemInfo(selectedProduct);
				return;
			}
		case 1:
			 {
				resetLists(false);
				goBack(null);
				return;
			}
		case 4:
			 {
				selectCmd = new Command2(17, Strings.get(28), this);
				selectCmd.data = command.data;
				BaseScreen.confirm(Strings.get(225), selectCmd, Command2.cancelCommand);
				return;
			}
		case 6:
			 {
				// Tab 3 gives listIndex 2, so itemLists[1] opens at once if it already holds
				// items; otherwise byte 2 is sent and the busy state shown. listIndex is one-based
				// so that 0 can mean "no list".
				selectedTab = itemList.getFocusIndex();
				int tab = selectedTab;
				// tab index to category list index (1-based, 0 = none)
				int listIndex;
				if (shopKind == 1) {
					switch (tab) {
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
				if (listIndex > 0 && itemLists != null
						&& itemLists[listIndex - 1] != null
						&& !itemLists[listIndex - 1].isEmpty()) {
					// showTab gets the zero-based list slot for currentItems, while selectedTab,
					// already updated above, picks the filter.
					showTab(listIndex - 1);
					return;
				}
				BaseScreen.setBusy(true);
				if (shopKind == 1) {
					PacketSender.sendByte((byte) listIndex);
				}
				break;
			}
		case 7:
			// Returns to the tab row; selectedList is emptied so no earlier product is carried
			// into the next dialog.
			rootContainer.removeAll();
			rightCommand = backCmd;
			leftCommand = null;
			selectedList.removeAllElements();
			switch (screenType) {
			case 0:
				statusText = Strings.get(21);
				buildDefaultItems();
				break;
			default:
				break;
			}
			return;
		case 17:
			 {
				if (selectedProduct != null && command.data != null) {
					Integer[] values;
					if ((values = (Integer[]) command.data) == null || values.length != 2) return;
					PacketSender.sendIdByte(selectedProduct.id, values[1].byteValue());
					BaseScreen.setBusy(true);
				}
				selectCmd.data = null;
				return;
			}
		case 60:
			 {
				selectedProduct = getSelectedItemRef();
				if (selectedProduct != null) {
					if (selectedProduct.gender != -1
							&& selectedProduct.gender != Session.player.gender) {
						BaseScreen.showError(Strings.get(215), true);
						return;
					}
					useItem(new int[] { selectedProduct.coinPrice,
							selectedProduct.goldPrice }, 1);
					return;
				}
				break;
			}
		case 62:
			 {
				if (selectedProduct != null) {
					if (selectedProduct.gender != -1
							&& selectedProduct.gender != Session.player.gender) {
						BaseScreen.showError(Strings.get(215), true);
						return;
					}
					useItem(new int[] { selectedProduct.coinPrice,
							selectedProduct.goldPrice }, 1);
					return;
				}
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Builds the command that the showAmounts rows will carry and scales the amounts in place by
	 * quantity; coin 50 and gold 2 with quantity 3 become 150 and 6. Only shopKind 0 stores the
	 * quantity in data, which later arrives as values[0] in the type-17 handler. Callers pass
	 * fresh arrays because the array is modified.
	 */
	private void useItem(int[] amounts, int quantity) {
		if (amounts == null || amounts.length == 0) {
			return;
		}
		Command2 command;
		switch (shopKind) {
		case 0:
			(command = new Command2(4, Strings.get(59), this)).data = new Integer(quantity);
			break;
		case 1:
		case 2:
		case 4:
			command = new Command2(4, Strings.get(59), this);
			break;
		default:
			command = new Command2(-1, Strings.get(28), this);
			break;
		}
		for (int index = 0; index < amounts.length; index++) {
			amounts[index] *= quantity;
		}
		showAmounts(amounts, command);
	}

	/**
	 * Does nothing for a null item. Otherwise it updates pendingList, so setItems must have
	 * supplied that list first.
	 */
	public final void applyItem(final Item item) {
		if (item == null) {
			return;
		}
		ProfileScreen.toggleSelection(pendingList, item, false);
		Avatar.addMissingItems(pendingList, Session.player.gender);
	}

	/**
	 * Unlike getSelectedEntry, this reads the Item straight from the focused panel, so it works
	 * when the shown rows are a filtered subset of currentItems. It returns null when the focused
	 * child is not a Panel.
	 */
	private Item getSelectedItemRef() {
		Widget focused;
		if ((focused = itemList.getFocusedChild(true)) instanceof Panel) {
			return (Item) ((Panel) focused).source;
		}
		return null;
	}

	private void handleItemCommand(Object o) {
		Command2 command;
		switch ((command = (Command2) ((Object[]) o)[0]).type) {
		case 0:
			selectedItem = getSelectedEntry();
			if (selectedItem == null) return;
			// Crop entries on screenType 0 get a full detail dialog whose command type 3 opens the
			// quantity input. Other screenType-0 entries show nothing.
			if (screenType == 0) {
				if (category == 27) {
					ShopEntry crop = (ShopEntry) selectedItem;
					Vector vector = new Vector<>();
					if (crop.coinPrice > 0 || crop.goldPrice > 0) {
						String prefix = new StringBuffer().append(Strings.get(0)).append(": ").toString();
						String line;
						if (crop.coinPrice > 0) {
							line = new StringBuffer().append(prefix).append(crop.coinPrice).append(" ")
									.append(Strings.get(84)).toString();
							if (crop.goldPrice > 0) {
								line = new StringBuffer().append(line).append(", ").append(crop.goldPrice)
										.append(" ").append(Strings.get(251)).toString();
							}
						} else {
							line = new StringBuffer().append(prefix).append(crop.goldPrice).append(" ")
									.append(Strings.get(251)).toString();
						}
						vector.addElement(line);
					}
					switch (crop.cropType) {
					case 0:
					case 1:
						 {
							vector.addElement(new StringBuffer().append(Strings.get(1)).append(": ")
									.append(Strings.get(3)).append(" ").append(crop.rank).append(" ")
									.append(Strings.get(2)).toString());
							vector.addElement(new StringBuffer().append(Strings.get(4)).append(": ")
									.append(crop.harvestYield).toString());
							String growLine = new StringBuffer().append(Strings.get(5)).append(": ").toString();
							// Days are folded into hours (1 day and 3 hours prints 27 followed by
							// the hour word), and minutes are appended only when positive.
							if (crop.growHours > 0 || crop.growDays > 0) {
								growLine = new StringBuffer().append(growLine)
										.append(crop.growHours + crop.growDays * 24).append(Strings.get(141))
										.toString();
							}
							if (crop.growMinutes > 0) {
								growLine = new StringBuffer().append(growLine).append(crop.growMinutes)
										.append(Strings.get(142)).toString();
							}
							vector.addElement(growLine);
							// The regrow line appears only for crops with a positive harvests
							// count.
							if (crop.harvests > 0) {
								String regrowLine = new StringBuffer().append(Strings.get(6)).append(": ").toString();
								if (crop.regrowHours > 0) {
									regrowLine = new StringBuffer().append(regrowLine)
											.append(crop.regrowHours + crop.regrowDays * 24)
											.append(Strings.get(141)).toString();
								}
								if (crop.regrowMinutes > 0) {
									regrowLine = new StringBuffer().append(regrowLine).append(crop.regrowMinutes)
											.append(Strings.get(142)).toString();
								}
								vector.addElement(regrowLine);
							}
							int change;
							String priceLine;
							// The byte cast applies to the difference before the percentage:
							// unitPrice 120 and basePrice 100 give 20*100/100 = 20. A zero
							// basePrice gives 0 and avoids division by zero.
							if ((change = crop.basePrice == 0 ? 0 : (byte) (crop.unitPrice - crop.basePrice) * 100 / crop.basePrice) >= 0) {
								priceLine = new StringBuffer().append(Strings.get(7)).append(": ")
										.append(crop.unitPrice).append(" ").append(Strings.get(84)).toString();
							} else {
								priceLine = new StringBuffer().append(Strings.get(7)).append(": ")
										.append(crop.unitPrice).append(" ").append(Strings.get(84)).toString();
							}
							vector.addElement(priceLine);
							// Expected sale value is unitPrice times harvestYield, so price 12 and
							// yield 30 show 360 after formatting.
							vector.addElement(new StringBuffer().append(Strings.get(8)).append(": ")
									.append(MathUtil.format((long) (crop.unitPrice * crop.harvestYield))).toString());
							if (crop.note != null && !crop.note.equals("")) {
								vector.addElement(new StringBuffer().append(Strings.get(354)).append(": ")
										.append(crop.note).toString());
							}
							if (crop.requiredLevel > Session.player.level) {
								vector.addElement(new StringBuffer().append(Strings.get(145))
										.append(crop.requiredLevel).toString());
							}
							break;
						}
					case 2:
						if (crop.note != null && !crop.note.equals("")) {
							vector.addElement(new StringBuffer().append(Strings.get(354)).append(": ")
									.append(crop.note).toString());
						}
						if (crop.requiredLevel > Session.player.level) {
							vector.addElement(new StringBuffer().append(Strings.get(145))
									.append(crop.requiredLevel).toString());
						}
						break;
					default:
						break;
					}
					int size;
					if ((size = vector.size()) > 0) {
						String[] strings = new String[size];
						for (int i = 0; i < size; i++) {
							strings[i] = (String) vector.elementAt(i);
						}
						AppMidlet.instance.showDialog(crop.icon, crop.label, strings, null,
								new Command2(3, Strings.get(28), this), null, false);
					}
					return;
				}
				break;
			}
			// screenType 1 shows quantity and unit price for the entry, whatever its category.
			if (screenType == 1) {
				if (category == 27) {
					showEntryInfo(selectedItem);
					return;
				}
				showEntryInfo(selectedItem);
				return;
			}
			break;
		case 1:
			BaseScreen.setBusy(true);
			if (category == 27) {
				FarmScreen.getInstance().slideView(1);
				return;
			}
			break;
		case 2:
			selectedItem = getSelectedEntry();
			if (category == 27) {
				// Opens a quantity input prefilled with "1"; confirming issues useCmd (type 60),
				// which reads the quantity back through readCoinCount.
				BaseScreen.showInput(Strings.get(9), useCmd, Command2.cancelCommand, 1);
				if (ShopScreen.currentPopup instanceof MessageBox) {
					((MessageBox) ShopScreen.currentPopup).titleLabel.setText("1");
					return;
				}
			}
			break;
		case 3:
			if (selectedItem == null) return;
			if (category == 27) {
				BaseScreen.showInput(Strings.get(9), useCmd, Command2.cancelCommand, 1);
				if (ShopScreen.currentPopup instanceof MessageBox) {
					((MessageBox) ShopScreen.currentPopup).titleLabel.setText("1");
					return;
				}
			}
			break;
		case 4:
			 {
				selectCmd = new Command2(17, Strings.get(28), this);
				selectCmd.data = command.data;
				BaseScreen.confirm(Strings.get(225), selectCmd, Command2.cancelCommand);
				return;
			}
		case 17:
			 {
				if (selectedItem != null && command.data != null) {
					Integer[] values;
					// For crops the packet holds two header bytes, the entry id, the quantity from
					// values[0] and the currency byte from values[1]; the writer is closed after
					// sending. The case then falls through to clear the popups.
					if ((values = (Integer[]) command.data) == null || values.length != 2) return;
					if (category == 27) {
						int entryId = selectedItem.id;
						int quantity = values[0];
						byte option = values[1].byteValue();
						ByteWriter writer = new ByteWriter(108);
						try {
							writer.getOutput().writeByte(3);
							writer.getOutput().writeByte(94);
							writer.getOutput().writeInt(entryId);
							writer.getOutput().writeInt(quantity);
							writer.getOutput().writeByte(option);
						} catch (Exception ex) {
						}
						Connection.connection.send(writer);
						writer.close();
					}
					BaseScreen.setBusy(true);
				}
				selectCmd.data = null;
			}
			// falls through
		case 5:
			clearPopups();
			return;
		case 6:
			 {
				int index;
				if ((index = itemList.getFocusIndex()) < 0) return;
				selectedTab = index;
				// A non-null slot opens at once. A crop tab requests its list with one of three
				// codes by position, and any other index falls back to the first code. A non-crop
				// tab 0 empties every cached slot before showing the busy state.
				if (itemLists[index] != null) {
					showTab(index);
					rightCommand = closeCmd;
					return;
				}
				if (category == 27) {
					int requestCode;
					switch (index) {
					case 0:
						requestCode = 121;
						break;
					case 1:
						requestCode = 122;
						break;
					case 2:
						requestCode = 123;
						break;
					default:
						requestCode = 121;
						break;
					}
					ByteWriter writer = new ByteWriter(108);
					try {
						writer.getOutput().writeByte(3);
						writer.getOutput().writeByte(requestCode);
						writer.getOutput().writeByte(0);
						writer.getOutput().writeByte(100);
					} catch (Exception ex) {
					}
					Connection.connection.send(writer);
					writer.close();
				} else if (index == 0) {
					for (int i = 0; i < itemLists.length; ++i) {
						itemLists[i] = null;
					}
				}
				BaseScreen.setBusy(true);
				return;
			}
		case 7:
			rootContainer.removeAll();
			rightCommand = backCmd;
			leftCommand = null;
			switch (screenType) {
			case 0:
				statusText = Strings.get(21);
				buildDefaultItems();
				return;
			case 1:
				addChild(itemList);
				break;
			default:
				break;
			}
			return;
		case 8:
			 {
				Command2 confirmSell = new Command2(9, Strings.get(59), this);
				BaseScreen.confirm(new StringBuffer().append(Strings.get(33)).append("?").toString(), confirmSell, Command2.cancelCommand);
				return;
			}
		case 9:
			 {
				// Sell-all is sent only when the collection holds at least one entry; otherwise it
				// does nothing.
				if (itemLists[4] != null && !itemLists[4].isEmpty()) {
					BaseScreen.setBusy(true);
					PacketSender.sendDefault();
					return;
				}
				break;
			}
		case 10:
			 {
				if (selectedItem != null) {
					BaseScreen.setBusy(true);
					PacketSender.sendCoordinates(selectedItem.id, selectedItem.quantity);
					return;
				}
				break;
			}
		case 11:
			return;
		case 50:
			 {
				if (selectedItem != null) {
					// The gift quantity popup is prefilled with "1"; OK issues giftCmd (53) and
					// cancel issues sellCmd (5), which only clears the popups.
					BaseScreen.showInput(Strings.get(153), giftCmd, sellCmd, 1);
					try {
						if (ShopScreen.currentPopup instanceof MessageBox) {
							((MessageBox) ShopScreen.currentPopup).titleLabel.setText("1");
						}
						return;
					} catch (Exception ex) {
						return;
					}
				}
				break;
			}
		case 51:
			 {
				BaseScreen.confirm(new StringBuffer().append(Strings.get(155)).append(totalText).append(".").toString(),
						sellAllCmd, sellCmd);
				return;
			}
		case 52:
			 {
				BaseScreen.setBusy(true);
				PacketSender.sendDefault();
				return;
			}
		case 53:
			 {
				if (selectedItem == null) return;
				try {
					// A popup that is not a MessageBox or text that is not a number ends the
					// command without sending.
					MessageBox box = (MessageBox) NavigableScreen.currentPopup;
					PacketSender.sendIntPair(selectedItem.id, Integer.parseInt(box.getOptionText(0)));
					BaseScreen.setBusy(true);
					return;
				} catch (Exception ex) {
					return;
				}
			}
		case 60:
			 {
				int quantity;
				// Only a positive quantity with an entry chosen goes on to the currency popup;
				// prices are multiplied by that quantity in useItem.
				if ((quantity = readCoinCount()) > 0 && selectedItem != null) {
					useItem(new int[] { selectedItem.coinPrice,
							selectedItem.goldPrice }, quantity);
					return;
				}
				break;
			}
		case 70:
			 {
				selectedItem = getSelectedEntry();
				Vector vector;
				(vector = new Vector<>()).addElement(new Command2(9, Strings.get(33), this));
				showMenu(vector, 0);
				return;
			}
		case 71:
			 {
				loading = true;
				return;
			}
		case 72:
			 {
				Vector vector;
				(vector = new Vector<>()).addElement(giftCmd);
				((NavigableScreen) Display2.current).showMenu(vector, 2);
				return;
			}
		case 73:
			 {
				selectedItem = getSelectedEntry();
				if (selectedItem != null) {
					try {
						MessageBox box = (MessageBox) NavigableScreen.currentPopup;
						BaseScreen.setBusy(true);
						PacketSender.sendCoordinates(selectedItem.id, Integer.parseInt(box.getOptionText(0)));
						return;
					} catch (Exception ex) {
						return;
					}
				}
				break;
			}
		case 74:
			 {
				selectedItem = getSelectedEntry();
				if (selectedItem != null) {
					try {
						BaseScreen.setBusy(true);
						PacketSender.sendIntPair(selectedItem.id, selectedItem.quantity);
						return;
					} catch (Exception ex) {
						return;
					}
				}
				break;
			}
		default:
			super.handle(o);
			break;
		}
	}

	/**
	 * Sums entry quantities, not money, over itemLists[4], creating that slot if it is null so
	 * later reads find a Vector. It requires itemLists itself to be non-null.
	 */
	private static void recalcTotalValue() {
		totalValue = 0;
		if (itemLists[4] == null) {
			itemLists[4] = new Vector<>();
		}
		int size = itemLists[4].size();
		for (int i = 0; i < size; i++) {
			ShopEntry entry = (ShopEntry) itemLists[4].elementAt(i);
			totalValue += entry.quantity;
		}
	}

	/**
	 * A zero earned value only shows an error. Otherwise, in each list the first entry with a
	 * matching id loses soldCount: quantity 5 with 2 sold leaves 3 and rewrites the note, and 5
	 * sold leaves 0, which removes the entry. Totals are then recomputed from currentItems.
	 */
	public final void onSellResult(int earned, int entryId, int soldCount) {
		clearPopups();
		if (earned == 0) {
			BaseScreen.showError(Strings.get(50), true);
			return;
		}
		BaseScreen.showAlert(Strings.get(49), false);
		for (int listIndex = 0; listIndex < itemLists.length; listIndex++) {
			if (itemLists[listIndex] != null) {
				int size = itemLists[listIndex].size();
				for (int i = 0; i < size; i++) {
					ShopEntry entry;
					if ((entry = (ShopEntry) itemLists[listIndex].elementAt(i)).id == entryId) {
						entry.quantity -= soldCount;
						entry.note = new StringBuffer().append(Strings.get(9)).append(": ").append(entry.quantity).toString();
						if (entry.quantity <= 0) {
							itemLists[listIndex].removeElement(entry);
						}
						break;
					}
				}
			}
		}
		recalcTotalValue();
		totalText = MathUtil.format((long) computeTotalValue());
		if (earned != 0) {
			UiPainter.showGain(earned);
		}
	}

	/**
	 * On success the collection is emptied and the total shown as "0". In both cases popups are
	 * cleared and the current rows removed.
	 */
	public final void resetShop(int result) {
		if (result == 0) {
			BaseScreen.showError(Strings.get(50), true);
		} else {
			BaseScreen.showAlert(Strings.get(49), false);
			itemLists[4].removeAllElements();
			recalcTotalValue();
			totalText = "0";
		}
		clearPopups();
		itemList.removeAll();
	}

	/**
	 * Sums unitPrice times quantity over currentItems; entries 10×3 and 25×2 give 80. Every
	 * element must be a ShopEntry.
	 */
	private int computeTotalValue() {
		int total = 0;
		int size = currentItems.size();
		for (int i = 0; i < size; ++i) {
			final ShopEntry entry;
			total += (entry = (ShopEntry) currentItems.elementAt(i)).unitPrice * entry.quantity;
		}
		return total;
	}

	/**
	 * Empties each cached Vector in place, so any screen still holding one (for example through
	 * currentItems) sees it empty. Unless keepArray is set, it then installs a fresh array of five
	 * null slots, which marks every list as not yet fetched.
	 */
	public static void resetLists(final boolean keepArray) {
		ShopScreen.commonImage = null;
		if (ShopScreen.itemLists != null) {
			for (int i = 0; i < ShopScreen.itemLists.length; ++i) {
				if (ShopScreen.itemLists[i] != null) {
					ShopScreen.itemLists[i].removeAllElements();
				}
			}
		}
		if (!keepArray) {
			ShopScreen.itemLists = new Vector[5];
		}
	}

	private void showEntryInfo(final ShopEntry entry) {
		String[] array;
		(array = new String[2])[0] = new StringBuffer().append(Strings.get(9)).append(": ").append(entry.quantity).toString();
		array[1] = new StringBuffer().append(Strings.get(7)).append(": ").append(entry.unitPrice).append(" ").append(
				Strings.get(84)).toString();
		AppMidlet.instance.showDialog(entry.icon, entry.label, array, null,
				sendCmd, null, false);
	}

	static {
		// Runs once when the class loads, so itemLists exists before the first instance is built.
		Static.regClass(9);
		cinitclone();
	}

	public static void cinitclone() {
		itemLists = new Vector[5];
	}

	/**
	 * After this, itemLists is null and methods that index it fail until cinitclone or
	 * resetLists(false) installs a new array.
	 */
	public static void clears() {
		itemLists = null;
		commonImage = null;
		totalValue = 0;
	}
}
