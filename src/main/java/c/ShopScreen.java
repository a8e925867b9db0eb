/*
 * Shows a shop backed by five shared shelves of goods, turns the player's menu choices into detail
 * popups, cost popups and server requests, and updates the shelves when the server answers. The
 * constructor fixes mode, view and shopKind, and those values decide which commands exist, how
 * lists are built and which branch of handleCommand handles input. Lists are built by
 * createItemList from a shelf or a fixed set of tabs, and currentItems is kept pointing at the
 * shelf that was shown. Every command comes back into handleCommand as an Object[] with the
 * MenuCommand at index 0. handleCommand dispatches on mode, then on view, to handleBuyCommand,
 * handleTabCommand or an inline switch. The static shelves, background and total outlive any one
 * screen until resetData or clears empties them.
 */
package c;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ShopScreen extends ScreenManager {

    /**
     * Five shared lists. showCategory reads index tab, the view-1 tab filters read indexes 0 to 2,
     * and index 4 holds the entries that showHistory lists and recalcTotal sums. Being static,
     * they carry over to later ShopScreen instances until resetData(false) or clears replaces the
     * array.
     */
    public static Vector[] shelves;
    /**
     * Loaded only by the mode 0, view 3 constructor path, and dropped by resetData and clears.
     */
    public static Image shopBackground;
    /**
     * Sum of the quantity field over shelf 4, rebuilt from zero by every recalcTotal call.
     */
    private static int totalPrice;

    /**
     * Top-level switch for handleCommand: 0 and 1 reach the view-based handlers, and 2 handles the
     * list built by loadItems.
     */
    private byte mode;
    /**
     * Second-level switch: chooses the list layout in showCategory, the handler in handleCommand
     * and the cost command id in showCost.
     */
    private byte view;
    /**
     * Only the value 27 is tested. It turns on ShopItem rows, the ShopItem detail popup and
     * packet-sending buy and category requests.
     */
    private byte shopKind;

    /**
     * Row index chosen at the top list. buildItems refocuses this row when it is within range, and
     * the view-1 branch of showCategory filters by this field, not by its tab parameter.
     */
    private int tabIndex;

    /**
     * Set through getSelectedEntry. The quantity, cost and send commands in handleBuyCommand act
     * on this entry.
     */
    private MenuItem selectedEntry;
    /**
     * Replaced each time a list is built. Every selection lookup reads its focused or selected
     * row.
     */
    private Container itemList;

    /**
     * Confirmation command, id 17. The id 4 handlers copy the cost popup row's Integer pair into
     * its data, and the id 17 handlers read that pair and then null the data again.
     */
    private MenuCommand pendingCmd;
    private MenuCommand cmdRetry;
    private MenuCommand cmdTop;
    private MenuCommand cmdPrev;
    private MenuCommand cmdBuy;
    private MenuCommand cmdSelect;
    private MenuCommand cmdShowAll;
    private MenuCommand cmdClose;
    private MenuCommand cmdConfirm;
    private MenuCommand cmdInfo;

    /**
     * When true, clearBackground skips the money header. Command 71 in handleBuyCommand sets it,
     * and the detail commands with id 0 clear it.
     */
    private boolean headerHidden = false;

    /**
     * Shelf whose indexes getSelectedEntry matches against itemList rows and over which
     * computeTotal sums. computeTotal fails until showCategory or showHistory has set it.
     */
    private Vector currentItems;
    /**
     * Formatted total drawn after the coin icon in the mode 1 header.
     */
    private String totalText;

    /**
     * removeEntry only edits the list when its shop_id equals this value.
     */
    public int targetId;
    public String shopName;

    /**
     * Created lazily by setPickedItems. The detail commands with id 0 clear it and add the
     * inspected item, and handleTabCommand cases 0 and 7 dereference it, so setPickedItems must
     * have run with a non-null vector first.
     */
    private Vector cart;
    /**
     * Reference handed over by setPickedItems and passed unchanged to Profile and Player in
     * applyItem.
     */
    private Vector pickedItems;

    /**
     * Item behind the focused cell. showDetails and the cost and send commands read it.
     */
    private Item selectedItem;
    /**
     * ImageSlot behind the focused row of the mode 2 list, kept so the follow-up menu commands
     * know which row they act on.
     */
    private ImageSlot selectedOffer;
    /**
     * Text field of the price prompt opened by command 65, read back by command 66.
     */
    private InputField priceInput;

    /**
     * Set once a price is entered in view 3 and cleared by sellItems. While true, leaving view 3
     * with checked rows asks for confirmation first.
     */
    private boolean purchasing;

    /**
     * Allocates five empty shelf slots. All of them start as null, and callers treat a null shelf
     * as not yet loaded.
     */
    public static void cinitclone() {
        shelves = new Vector[5];
    }

    /**
     * Builds the commands for the given mode. In mode 0 it also prepares the first list, except in
     * views 2 and 4, which wait for showCategory.
     */
    public ShopScreen(byte kind, byte mode, byte view) {
        super(true);
        totalText = "";
        this.headerHidden = false;
        this.title = "SHOP_SCREEN";
        // Lets FarmWorld apply its view settings before any command or list is created.
        FarmWorld.configureView(this);
        this.shopKind = kind;
        this.mode = mode;
        this.view = view;
        // Id 1 is the back or leave action in every dispatcher, so this is the default right soft
        // key.
        this.rightCommand = this.cmdTop = new MenuCommand(1, Strings.get(11), this);
        this.cmdPrev = new MenuCommand(0, Strings.get(27), this);
        this.cmdRetry = new MenuCommand(5, Strings.get(46), this);
        this.cmdShowAll = new MenuCommand(7, Strings.get(226), this);

        switch (mode) {
            case 0:
                if (view == 1) {
                    // Only view 1 gets a relabelled id 0 command. Its lists pass cmdPrev as the
                    // cell command that leads to showDetails.
                    this.cmdPrev = new MenuCommand(0, Strings.get(214), this);
                }

                this.pendingCmd = new MenuCommand(3, Strings.get(28), this);
                // Id 60 starts the cost flow. In view 0 it follows the quantity prompt, and in the
                // other views it follows the ownership check.
                this.cmdBuy = new MenuCommand(60, Strings.get(28), this);
                this.cmdSelect = new MenuCommand(6, Strings.get(140), this);
                // Views 2 and 4 get their list later from showCategory. View 3 only loads the
                // background here, and every other view builds the tab list at once.
                switch (view) {
                    case 2:
                    case 4:
                        break;
                    case 3:
                        shopBackground = Loader.load("/common.dat", 20);
                        break;
                    default:
                        this.buildItems();
                        break;
                }

                this.helpText = Strings.get(21);
                return;
            case 1:
                this.cmdClose = new MenuCommand(50, Strings.get(32), this);
                this.cmdConfirm = new MenuCommand(53, Strings.get(32), this);
                this.cmdInfo = new MenuCommand(52, Strings.get(33), this);
                // Mode 1 uses its own close, confirm and info commands (ids 50, 53 and 52), which
                // handleBuyCommand handles.
                this.helpText = Strings.get(22);
                // the mode 0 sizes are never taken here, as this branch only runs in mode 1
                int top = this.mode == 0 ? 0 : Layout.rowHeight;
                int width = this.mode == 0 ? ((Panel) null).width - 2 * (((Panel) null).padding
                        + ((Panel) null).border) : Screen.width;
                int height = this.mode == 0
                        ? ((Panel) null).height - 2 * (((Panel) null).padding + ((Panel) null).border) - 35
                        : Screen.height - (Layout.rowHeight << 1);
                // Empty scrollable panel that leaves one row height above and below for the header
                // and soft keys. Shelf rows are added to it later.
                Container panel = new Container(0, top, width, height);
                panel.scrollable = true;
                panel.padding = 5;
                this.itemList = panel;
                this.focusOn(this.itemList);
                break;
            default:
                break;
        }
    }

    /**
     * Closes any open alert first. Then, only for the matching shop, removes every row whose Item
     * serverId equals entry_name.
     */
    public final void removeEntry(int shop_id, String entry_name) {
        Alert.clear();
        if (shop_id == this.targetId) {
            // Walks indexes from the last row down, so removing a row never shifts a row that has
            // not been checked yet.
            for (int i = this.itemList.size(); --i >= 0; this.itemList.move(1)) {
                if (((Item) (((CellItem) this.itemList.get(i)).item)).serverId.equals(entry_name)) {
                    this.itemList.remove(this.itemList.get(i));
                }
            }
        }
    }

    /**
     * Builds the list used by mode 2 from v, whose elements must be ImageSlot objects because each
     * cell's item is cast to that type. An empty or null v shows a message label instead.
     */
    public final void loadItems(Vector v) {
        this.layoutRoot();
        if (v != null && !v.isEmpty()) {
            this.itemList = createItemList(new Bounds(Screen.graphicsX, Layout.margin, Screen.width,
                            Screen.height - Layout.rowHeight - Layout.margin), v, null,
                    new MenuCommand(1, Strings.get(247), this), null, false, Layout.itemHeight);
            for (int i = 0, s = this.itemList.size(); i < s; ++i) {
                ListCell c = (ListCell) this.itemList.get(i);
                ImageSlot fr = (ImageSlot) c.item;
                // The row for the current server loses its select command, so activating it sends
                // no id 1 command. The loop stops at the first match.
                if (fr.id == AppConfig.currentServer.id) {
                    c.onSelect = null;
                    break;
                }
            }

            ((Container) this.itemList).firstVisible = 0;
            this.focusOn(this.itemList);
            if (this.itemList.size() > 0) this.itemList.get(0).focus();
        } else {
            Label msg = new Label(Strings.get(513), Assets.font);
            msg.alignment = 17;
            msg.setBounds(0, Layout.rowHeight << 2, Screen.width, Layout.rowHeight);
            this.focusOn(msg);
        }

        // Id 0 is the back action in the mode 2 dispatcher.
        this.rightCommand = new MenuCommand(0, Strings.get(11), this);
    }

    public final boolean handleKey(int code, int action) {
        // Passes keys to the base class unchanged; the shop adds no key handling of its own.
        return super.handleKey(code, action);
    }

    /**
     * Builds the top-level tab list. View 1 gets seven fixed Item tabs, and shopKind 27 gets three
     * ShopItem tabs. Any other setup passes an empty vector, which createItemList turns into a
     * single message label.
     */
    private void buildItems() {
        Vector items = new Vector();
        int max_index = 0;

        if (this.view == 1) {
            max_index = 7;
            // Loaded before the tab icons are fetched with loadImage.
            Loader.load("/profile.dat");

            Item item1 = new Item();
            item1.icon = Loader.loadImage(64);
            item1.name = Strings.get(221);
            // Ownership -1 counts as usable on either side in showDetails and the cost checks, so
            // tabs are never refused.
            item1.ownership = -1;
            item1.tick();

            Item item2 = new Item();
            item2.icon = Loader.loadImage(41);
            item2.name = Strings.get(259);
            item2.ownership = -1;
            item2.tick();

            Item item3 = new Item();
            item3.icon = Loader.loadImage(42);
            item3.name = Strings.get(260);
            item3.ownership = -1;
            item3.tick();

            Item item4 = new Item();
            item4.icon = Loader.loadImage(39);
            item4.name = Strings.get(261);
            item4.ownership = -1;
            item4.tick();

            Item item5 = new Item();
            item5.icon = Loader.loadImage(40);
            item5.name = Strings.get(262);
            item5.ownership = -1;
            item5.tick();

            Item item6 = new Item();
            item6.icon = Loader.loadImage(43);
            item6.name = Strings.get(263);
            item6.ownership = -1;
            item6.tick();

            Item item7 = new Item();
            item7.icon = Loader.loadImage(62);
            item7.name = Strings.get(264);
            item7.ownership = -1;
            item7.tick();

            items.addElement(item1);
            items.addElement(item2);
            items.addElement(item3);
            items.addElement(item4);
            items.addElement(item5);
            items.addElement(item6);
            items.addElement(item7);
        } else if (this.shopKind == 27) {
            max_index = 3;
            ShopItem si1 = new ShopItem((byte) 0);
            ShopItem si2 = new ShopItem((byte) 1);
            ShopItem si3 = new ShopItem((byte) 2);
            // All three ShopItem tabs get slot -1 before they are added.
            si3.slot = -1;
            si2.slot = -1;
            si1.slot = -1;
            items.addElement(si1);
            items.addElement(si2);
            items.addElement(si3);
        }

        this.itemList = createItemList(new Bounds(-Screen.graphicsX, Layout.margin, Screen.width,
                        Screen.height - Layout.rowHeight - Layout.margin), items, null, this.cmdSelect, null,
                false, Layout.itemHeight);

        ((Container) this.itemList).firstVisible = 0;
        this.focusOn(this.itemList);
        // max_index is the number of tabs just built, so a remembered tabIndex is only reused when
        // it points at an existing row. For example, tabIndex 5 with the three shopKind 27 tabs
        // falls back to row 0.
        if (this.tabIndex >= 0 && this.tabIndex < max_index)
            this.itemList.get(this.tabIndex).focus();
        else this.itemList.get(0).focus();
    }

    public final void setPickedItems(Vector items) {
        // A null vector leaves both cart and pickedItems untouched.
        if (items == null) return;
        if (this.cart == null) this.cart = new Vector();
        this.pickedItems = items;
    }

    /**
     * Builds a scrollable, wrapping container with one ListCell per dataset element, each of which
     * must be an IconSet. onAction is stored in the cell's onSelect, onSelect in onDelete, and
     * onCommand in secondaryFont, so callers pass commands in that order. A null or empty dataset
     * yields one centred message label instead of cells.
     */
    public static Container createItemList(Bounds area, Vector dataset, MenuCommand onSelect, MenuCommand onAction, MenuCommand onCommand, boolean showDivider, int cellHeight) {
        Container container = new Container(area.x, area.y, area.size.width, area.size.height);
        if (dataset == null || dataset.isEmpty()) {
            Label empty = new Label(Strings.get(541), Assets.font);
            empty.setBounds(0, Screen.cellHeight, Screen.width, Layout.rowHeight);
            empty.alignment = 17;
            container.add(empty, false);
        } else {
            for (int idx = 0, count = dataset.size(); idx < count; ++idx) {
                IconSet src = (IconSet) dataset.elementAt(idx);
                // + binds tighter than <<, so the cell width is the container width minus twice
                // the padding plus border. For example, width 240, padding 5 and border 1 give
                // 228.
                ListCell item = new ListCell(src, 0, 0, container.width - (container.padding + container.border << 1), cellHeight);
                item.accent = Assets.font;
                item.font = Assets.normalFont;
                item.fontBold = Assets.highlight;
                item.fontSmall = Assets.fontSmall;
                item.onSelect = onAction;
                item.onDelete = onSelect;
                item.secondaryFont = onCommand;
                if (src instanceof MenuItem) {
                    MenuItem mi = (MenuItem) src;
                    // MenuItem rows with stock above zero are indented by the cell height plus 6
                    // and get the arrow icon.
                    if (mi.stock > 0) {
                        item.iconIndent = cellHeight + 6;
                        item.setNextIcon(Assets.icons.arrow, Assets.icons.arrow.frames);
                    }
                }

                item.setStyle((byte) 0);
                container.add(item, false);
            }

            // The list starts focused on the first child and is then moved once with move(1).
            container.focusIndex = 0;
            container.scrollable = true;
            container.wrapAround = true;
            container.move(1);
        }

        return container;
    }

    /**
     * Lays out a category list. The cell commands depend on view: view 0 sends id 2 to the
     * quantity prompt, views 1, 2 and 4 send id 60 or 72, and view 3 sends 69 for the row menu and
     * 68 for selling.
     */
    public final void showCategory(int tab) {
        this.layoutRoot();
        this.rightCommand = this.cmdShowAll;
        if (this.view == 1) {
            Vector items = new Vector();
            int count;
            // Each view-1 tab filters one shelf: tab 0 takes kind 4 and tab 5 kind 9 from shelf 0,
            // and tab 6 takes everything else from shelf 0. Tabs 1 and 2 take kinds 2 and 3 from
            // shelf 2, and tabs 3 and 4 take kinds 7 and 8 from shelf 1. Odd tabs keep ownership
            // 1, even ones ownership 0, and ownership -1 items appear in both.
            switch (this.tabIndex) {
                case 0:
                    this.helpText = Strings.get(221);
                    count = shelves[0].size();

                    Item item;
                    // Counts down, so the rows come out in reverse shelf order.
                    while (--count >= 0) {
                        item = (Item) shelves[0].elementAt(count);
                        if (item.kind == 4) items.addElement(item);
                    }
                    break;
                case 1:
                    this.helpText = Strings.get(259);
                    count = shelves[2].size();

                    while (--count >= 0) {
                        item = (Item) shelves[2].elementAt(count);
                        if ((item.kind == 2 || item.kind == 3)
                                && (item.ownership == 1 || item.ownership == -1))
                            items.addElement(item);
                    }
                    break;
                case 2:
                    this.helpText = Strings.get(260);
                    count = shelves[2].size();

                    while (--count >= 0) {
                        item = (Item) shelves[2].elementAt(count);
                        if ((item.kind == 2 || item.kind == 3)
                                && (item.ownership == 0 || item.ownership == -1))
                            items.addElement(item);
                    }
                    break;
                case 3:
                    this.helpText = Strings.get(261);
                    count = shelves[1].size();

                    while (--count >= 0) {
                        item = (Item) shelves[1].elementAt(count);
                        if ((item.kind == 7 || item.kind == 8)
                                && (item.ownership == 1 || item.ownership == -1))
                            items.addElement(item);
                    }
                    break;
                case 4:
                    this.helpText = Strings.get(262);
                    count = shelves[1].size();

                    while (--count >= 0) {
                        item = (Item) shelves[1].elementAt(count);
                        if ((item.kind == 7 || item.kind == 8)
                                && (item.ownership == 0 || item.ownership == -1))
                            items.addElement(item);
                    }
                    break;

                case 5:
                    this.helpText = Strings.get(263);
                    count = shelves[0].size();

                    while (--count >= 0) {
                        item = (Item) shelves[0].elementAt(count);
                        if (item.kind == 9) items.addElement(item);
                    }
                    break;
                case 6:
                    this.helpText = Strings.get(264);
                    count = shelves[0].size();

                    while (--count >= 0) {
                        item = (Item) shelves[0].elementAt(count);
                        if (item.kind != 9 && item.kind != 4) items.addElement(item);
                    }
                    break;
                default:
                    break;
            }

            // Tabs 1 and 2 use rows 10 pixels taller than the standard item height.
            if (this.tabIndex == 1 || this.tabIndex == 2) {
                this.itemList = createItemList(new Bounds(Screen.graphicsX, Layout.margin, Screen.width,
                                Screen.height - Layout.rowHeight - Layout.margin), items, this.cmdPrev,
                        this.cmdBuy, null, false, Layout.itemHeight + 10);
            } else {
                this.itemList = createItemList(new Bounds(Screen.graphicsX, Layout.margin, Screen.width,
                                Screen.height - Layout.rowHeight - Layout.margin), items, this.cmdPrev,
                        this.cmdBuy, null, false, Layout.itemHeight);
            }
        } else if (this.view == 0) {
            Vector items = shelves[tab];
            this.itemList = createItemList(new Bounds(Screen.graphicsX, Layout.margin, Screen.width,
                            Screen.height - Layout.rowHeight - Layout.margin), items, this.cmdPrev,
                    new MenuCommand(2, Strings.get(28), this), null, false, Layout.itemHeight);
        } else if (this.view == 2) {
            this.helpText = Strings.get(264);
            Vector items = shelves[tab];
            this.rightCommand = this.cmdTop;
            this.itemList = createItemList(new Bounds(Screen.graphicsX, Layout.margin, Screen.width,
                            Screen.height - Layout.rowHeight - Layout.margin), items, this.cmdPrev,
                    new MenuCommand(60, Strings.get(28), this), null, false, Layout.itemHeight);
        } else if (this.view == 3) {
            // The shop name is appended to a fixed label for the help line.
            this.helpText = Strings.get(540) + this.shopName;
            Vector items = shelves[tab];
            this.rightCommand = this.cmdTop;
            this.itemList = createItemList(new Bounds(Screen.graphicsX, Layout.margin, Screen.width,
                            Screen.height - Layout.rowHeight - Layout.margin), items,
                    new MenuCommand(68, Strings.get(545), this),
                    new MenuCommand(69, Strings.get(247), this),
                    null, false, Layout.itemHeight);
        } else if (this.view == 4) {
            this.helpText = Strings.get(540) + this.shopName;
            Vector items = shelves[tab];
            this.rightCommand = this.cmdTop;
            this.itemList = createItemList(new Bounds(Screen.graphicsX, Layout.margin, Screen.width,
                            Screen.height - Layout.rowHeight - Layout.margin), items,
                    new MenuCommand(72, Strings.get(79), this),
                    new MenuCommand(60, Strings.get(28), this),
                    null, false,
                    Layout.itemHeight);
        }

        ((Container) this.itemList).firstVisible = 0;
        // Set after the list is built. In view 1 the rows are a filtered subset, which is why the
        // item commands there read the Item from the focused cell through getSelectedCartItem.
        this.currentItems = shelves[tab];
        this.focusOn(this.itemList);
        if (this.itemList.size() > 0) this.itemList.get(0).focus();
    }

    /**
     * Lists shelf 4 and shows its total. currentItems must be assigned before computeTotal runs,
     * because computeTotal sums whatever vector it points at.
     */
    public final void showHistory() {
        this.currentItems = shelves[4];
        // Left key id 8 asks for confirmation, and id 9 then sends the request for the whole
        // shelf.
        this.leftCommand = new MenuCommand(8, Strings.get(33), this);
        this.rightCommand = new MenuCommand(1, Strings.get(11), this);
        // For example, entries at unit price 5 with quantity 3 and unit price 2 with quantity 10
        // give 15 + 20 = 35.
        this.totalText = MoneyFormat.format((long) this.computeTotal());
        // Top is pushed below the header row that clearBackground draws, and 42 pixels are taken
        // off the height for it.
        this.itemList = createItemList(new Bounds(0, Layout.rowHeight + Layout.margin + 2, Screen.width,
                        Screen.height - 42 - Layout.margin), shelves[4], null, this.cmdPrev,
                this.cmdTop, false, Layout.itemHeight);
        this.layoutRoot();
        this.focusOn(this.itemList);
        if (this.itemList.size() > 0) this.itemList.get(0).focus();
    }

    /**
     * Paints the whole screen white. In mode 1, unless headerHidden is set, it then draws the
     * money label, the coin icon and totalText left to right, with x advanced by each piece's
     * width.
     */
    public final void clearBackground() {
        Screen.graphics.setColor(16777215);
        Screen.graphics.fillRect(0, 0, Screen.width, Screen.height);

        if (this.mode == 1 && !this.headerHidden) {
            int y = Layout.margin + Layout.padding;
            int x = Layout.padding;
            String moneyLabel = Strings.get(31) + ": ";
            Assets.font.drawString(Screen.graphics, moneyLabel, x, y, 0);
            x += Assets.font.stringWidth(moneyLabel);
            Screen.graphics.drawImage(Assets.icons.coinIcon, x, y, 0);
            x += Assets.icons.coinIcon.getWidth();
            Assets.font.drawString(Screen.graphics, this.totalText, x, y, 0);
        }
    }

    /**
     * Collects text lines for a detail popup. Every caller passes selectedItem, so item and
     * this.selectedItem are the same object here.
     */
    private void showDetails(Item item) {
        Vector msgs = new Vector();
        String prefix = Strings.get(0) + ": ";
        // Price and gems share one line when both are positive. For example, price 100 and gems 5
        // give the prefix, then "100 ", then the 84 label, then ", 5 ", then the 251 label. A zero
        // price with positive gems gives only the gems part.
        if (item.price > 0) {
            String priceText = prefix + item.price + " " + Strings.get(84);
            if (item.gems > 0) {
                priceText += ", " + item.gems + " " + Strings.get(251);
            }

            msgs.addElement(priceText);
        } else if (item.gems > 0) {
            msgs.addElement(prefix + item.gems + " " + Strings.get(251));
        }

        if (this.view == 1) {
            // Ownership -1 joins both owner labels with a dash, and 1 or 0 shows just one of them.
            String ownerText = Strings.get(352) + ": " + Strings.get(212) + "-" + Strings.get(213);
            if (this.selectedItem.ownership == 1) {
                ownerText = Strings.get(352) + ": " + Strings.get(212);
            } else if (this.selectedItem.ownership == 0) {
                ownerText = Strings.get(352) + ": " + Strings.get(213);
            }

            msgs.addElement(ownerText);
        }

        msgs.addElement(Strings.get(57) + ": " + this.selectedItem.stock);
        msgs.addElement(Strings.get(353) + ": " + this.selectedItem.level);
        // An extra warning line is added when the item belongs to a definite side that differs
        // from the current server's networkMode.
        if (this.selectedItem.ownership >= 0 && this.selectedItem.ownership != AppConfig.currentServer.networkMode) {
            msgs.addElement(Strings.get(265));
        }

        if (item.note != null && item.note.length() > 0) {
            msgs.addElement(Strings.get(354) + ": " + item.note);
        }

        int count = msgs.size();
        if (count > 0) {
            String[] notes = new String[count];

            for (int i = 0; i < count; ++i) {
                notes[i] = (String) msgs.elementAt(i);
            }

            // The close command carries id 62, so confirming the popup goes straight into the cost
            // flow for selectedItem.
            if (this.view == 1) {
                MenuCommand closeCmd = new MenuCommand(62, Strings.get(28), this);
                byte owner = item.ownership;
                // Tabs 1 and 3 force owner 1 and tabs 2 and 4 force owner 0. Otherwise -1 or a
                // match maps to networkMode, and a mismatch maps to the other side. For example,
                // networkMode 1 and ownership 0 give 0.
                switch (tabIndex) {
                    case 1:
                    case 3:
                        owner = 1;
                        break;
                    case 2:
                    case 4:
                        owner = 0;
                        break;
                    default:
                        if (owner == -1 || owner == AppConfig.currentServer.networkMode) {
                            owner = AppConfig.currentServer.networkMode;
                        } else {
                            owner = (byte) (AppConfig.currentServer.networkMode == 0 ? 1 : 0);
                        }
                }

                Midlet.instance.showPopup(this.cart, owner, item.name, notes, null, closeCmd, null, false);
            } else {
                MenuCommand closeCmd = new MenuCommand(62, Strings.get(28), this);
                Midlet.instance.showPopup(item.category, item.name, notes, null, closeCmd, null, false);
            }
        }

    }

    /**
     * Takes the selected row index and reads the same index from currentItems, so both must be in
     * the same order. It also copies the cell's image into the entry. A negative index or any
     * exception, such as a wrong type or an index past the end, yields null.
     */
    private MenuItem getSelectedEntry() {
        try {
            int currentIndex = this.itemList.selectedIndex();
            if (currentIndex < 0) return null;
            CellItem cell = (CellItem) this.itemList.get(currentIndex);
            MenuItem entry = (MenuItem) this.currentItems.elementAt(currentIndex);
            entry.image = cell.item.getImage();
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the first item text of the active ChoiceDialog. Any failure, such as another dialog
     * type, a missing dialog or non-numeric text, returns 0, which makes command 60 skip the cost
     * popup.
     */
    private static int readCoinCount() {
        try {
            ChoiceDialog field = (ChoiceDialog) ScreenManager.activeDialog;
            return Integer.parseInt(field.getItemText(0));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Shows a choice of payment with one row per positive amount. It returns without a dialog when
     * counts is null, empty or holds no positive value. Only indexes 0 and 1 are read, so counts
     * needs at least two entries.
     */
    public static void showCostPopup(int[] counts, MenuCommand base) {
        if (counts == null || counts.length == 0) return;
        boolean hasAny = false;

        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] > 0) {
                hasAny = true;
            }
        }

        if (!hasAny) return;

        // 150 pixels wide, or the screen width minus twice the padding when the screen is 150
        // pixels or narrower.
        Alert dialog = new Alert(0, 0, 150 < Screen.width ? 150 : Screen.width - (Layout.padding << 1), 80);
        dialog.padding = Layout.padding;
        Label title = new Label(Strings.get(351));
        title.alignment = 17;
        dialog.add(title, false);
        dialog.add(new Divider(), false);

        for (int i = 0; i < 2; ++i) {
            if (counts[i] > 0) {
                CheckBox row = new CheckBox();
                if (i == 1) {
                    Image img = Assets.icons.bigIcon;
                    // The icon for row 1 is scaled to a square whose side is its own height.
                    row.setIconSized(img, new Dimension(img.getHeight(), img.getHeight()), true);
                    row.iconMode = 3;
                    row.setOffset(-1, 4);
                    row.textColor = -13538619;
                } else if (i == 0) {
                    row.setIcon(Assets.icons.coinIcon);
                    row.iconMode = 2;
                    row.textColor = -13538619;
                }

                row.setText(" " + MoneyFormat.format((long) counts[i]));
                // Each row command copies the base id and listener, and its data becomes
                // Integer[]{base.data, row index}. base.data must therefore be an Integer or null,
                // and the handler learns which row was picked from element 1.
                row.command = new MenuCommand(base.id, Strings.get(28), base.listener);
                Integer kind = new Integer(i);
                row.command.data = new Integer[] {(Integer) base.data, kind};
                dialog.add(row, false);
            }
        }

        dialog.dismissCommand = MenuCommand.exitCommand;
        dialog.get(1).focus();
        // The dialog is first placed at the bottom edge, then given a vertically centred top
        // before move(1).
        dialog.setBounds(Screen.width - dialog.width >> 1, Screen.height, dialog.width, dialog.height);
        dialog.top = Screen.height - dialog.height >> 1;
        dialog.move(1);
        dialog.scrollable = true;
        dialog.setCentered(true);
        // Children 0 and 1 are the title and divider, so child 2 is the first payment row. With
        // counts {0, 20} that is the row for index 1.
        dialog.get(2).focus();
    }

    /**
     * dataRaw must be an Object[] whose element 0 is the MenuCommand. Modes 0 and 1 share
     * handleBuyCommand for view 0 and handleTabCommand for view 1, and mode 2 serves the list from
     * loadItems.
     */
    public final void handleCommand(Object dataRaw) {
        switch (this.mode) {
            case 0:
                switch (this.view) {
                    case 0:
                        this.handleBuyCommand(dataRaw);
                        break;

                    case 1:
                        this.handleTabCommand(dataRaw);
                        break;
                    case 2: {
                        Object[] args = (Object[]) dataRaw;
                        MenuCommand menu = (MenuCommand) args[0];
                        switch (menu.id) {
                            case 0:
                                this.headerHidden = false;
                                this.selectedItem = this.getSelectedCartItem();
                                if (this.selectedItem != null) this.showDetails(this.selectedItem);
                                break;
                            case 1:
                                // Leaving empties every shelf and allocates fresh ones, so the
                                // next shop screen reloads its data.
                                resetData(false);
                                this.goBack((ScreenManager) null);
                                break;
                            case 4:
                                this.pendingCmd = new MenuCommand(17, Strings.get(28), this);
                                // Keeps the Integer pair from the chosen payment row so the id 17
                                // confirmation can read it.
                                this.pendingCmd.data = menu.data;
                                Alert.show(Strings.get(225), this.pendingCmd, MenuCommand.exitCommand);
                                break;
                            case 17:
                                if (this.selectedItem != null && menu.data != null) {
                                    Integer[] indices = (Integer[]) menu.data;
                                    if (indices == null || indices.length != 2) return;
                                    // Element 1 is the payment row index chosen in showCostPopup,
                                    // sent with the item id.
                                    Bounds.sendIdByte(this.selectedItem.id, indices[1].byteValue());
                                    this.refresh();
                                }

                                // Runs whether or not anything was sent, so the next confirmation
                                // starts without a leftover choice.
                                this.pendingCmd.data = null;
                                break;
                            case 60:
                                this.selectedItem = this.getSelectedCartItem();
                                if (this.selectedItem == null) return;
                                // Items tied to the other side are refused. Only ownership -1 or
                                // the current networkMode proceeds to the cost popup, with
                                // quantity 1.
                                if (this.selectedItem.ownership != -1
                                        && this.selectedItem.ownership != AppConfig.currentServer.networkMode) {
                                    Alert.showError(Strings.get(215), true);
                                    return;
                                }

                                this.showCost(new int[] {this.selectedItem.price, this.selectedItem.gems}, 1);
                                break;
                            case 62:
                                if (this.selectedItem != null) {
                                    if (this.selectedItem.ownership != -1 && this.selectedItem.ownership != AppConfig.currentServer.networkMode) {
                                        Alert.showError(Strings.get(215), true);
                                        return;
                                    }

                                    this.showCost(new int[] {this.selectedItem.price, this.selectedItem.gems}, 1);
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    case 3: {
                        Object[] args = (Object[]) dataRaw;
                        MenuCommand menu = (MenuCommand) args[0];
                        switch (menu.id) {
                            case 1:
                                // Leaving view 3 resets the fight selection before anything else.
                                // While purchasing, a checked row triggers a confirmation whose
                                // ids are 70 (sell, then leave) and 71 (leave without selling).
                                Session.selectedFight = -1;

                                boolean pending = false;
                                if (this.purchasing) {
                                    int i = this.itemList.size();

                                    while (--i >= 0) {
                                        Item it = (Item) ((CellItem) this.itemList.get(i)).item;
                                        if (it.selected) {
                                            pending = true;
                                            break;
                                        }
                                    }
                                }

                                if (pending) {
                                    Alert.show(Strings.get(257),
                                            new MenuCommand(70, MenuCommand.confirmCommand.label, this),
                                            new MenuCommand(71, MenuCommand.exitCommand.label, this));
                                    return;
                                }

                                resetData(false);
                                this.goBack((ScreenManager) null);
                                break;
                            case 65:
                                this.selectedItem = this.getSelectedCartItem();
                                if (this.selectedItem != null) {
                                    MenuCommand changePrice = new MenuCommand(66, Strings.get(59), this);
                                    Alert.showPrompt(Strings.get(538) + ": " + this.selectedItem.name, changePrice, MenuCommand.exitCommand, 1);
                                    // Keeps the prompt's text field so command 66 can read the
                                    // typed price after the dialog answers.
                                    this.priceInput = ((ChoiceDialog) ScreenManager.activeDialog).headerLabel;
                                }
                                break;
                            case 66:
                                if (this.selectedItem != null) {
                                    try {
                                        this.purchasing = true;
                                        // Non-positive or unparsable input leaves the price
                                        // unchanged. purchasing is still set before the parse is
                                        // tried.
                                        int newPrice = Integer.parseInt(this.priceInput.getText());
                                        if (newPrice > 0) {
                                            this.selectedItem.price = newPrice;
                                            this.selectedItem.label = Strings.get(538) + ": " + MoneyFormat.format((long) newPrice) + " " + Strings.get(84);
                                            ((ScreenManager) Screen.current).refresh();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                break;
                            case 67:
                                if (this.selectedItem != null) {
                                    this.selectedItem.selected = !this.selectedItem.selected;
                                }
                                break;
                            case 68:
                                this.sellItems();
                                break;
                            case 69:
                                this.selectedItem = this.getSelectedCartItem();
                                if (this.selectedItem != null) {
                                    Vector menu2 = new Vector();
                                    switch (this.view) {
                                        case 3:
                                            if (this.selectedItem.selected) {
                                                // The first row menu entry toggles the checked
                                                // state, and its label depends on the current state.
                                                menu2.addElement(new MenuCommand(67, "B\u1ecf ch\u1ecdn", this));
                                            } else {
                                                menu2.addElement(new MenuCommand(67, "Ch\u1ecdn", this));
                                            }

                                            menu2.addElement(new MenuCommand(65, "\u0110\u1ecbnh gi\u00e1", this));
                                            menu2.addElement(new MenuCommand(72, "Xem t.tin", this));
                                            break;
                                        default:
                                            break;
                                    }

                                    this.openMenu(menu2, 2);
                                }
                                break;
                            case 70:
                                this.sellItems();
                                resetData(false);
                                this.goBack((ScreenManager) null);
                                break;
                            case 71:
                                resetData(false);
                                this.goBack((ScreenManager) null);
                                break;
                            case 72:
                                this.selectedItem = this.getSelectedCartItem();
                                if (this.selectedItem != null) this.showDetails(this.selectedItem);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    case 4: {
                        Object[] args = (Object[]) dataRaw;
                        MenuCommand menu = (MenuCommand) args[0];
                        switch (menu.id) {
                            case 0:
                                this.headerHidden = false;
                                this.selectedItem = this.getSelectedCartItem();
                                if (this.selectedItem != null) {
                                    // Kinds 1, 20, 21 and 22 are not put into cart, so for them
                                    // the cart keeps its previous contents when the popup opens.
                                    if (this.selectedItem.kind != 1 && this.selectedItem.kind != 20 && this.selectedItem.kind != 21
                                            && this.selectedItem.kind != 22) {
                                        this.cart.removeAllElements();
                                        this.cart.addElement(this.selectedItem);
                                    }

                                    this.showDetails(this.selectedItem);
                                }
                                break;
                            case 1:
                                resetData(false);
                                this.goBack((ScreenManager) null);
                                break;
                            case 4:
                                this.pendingCmd = new MenuCommand(17, Strings.get(28), this);
                                this.pendingCmd.data = menu.data;
                                Alert.show(Strings.get(225), this.pendingCmd, MenuCommand.exitCommand);
                                break;
                            case 17:
                                this.refresh();
                                if (this.selectedItem != null) {
                                    // Sends the current fight selection with the item's serverId,
                                    // after refreshing the screen.
                                    Bounds.sendIdText(Session.selectedFight, this.selectedItem.serverId);
                                    Alert.close(true);
                                }

                                this.pendingCmd.data = null;
                                break;
                            case 60:
                                this.selectedItem = this.getSelectedCartItem();
                                if (this.selectedItem == null) return;
                                if (this.selectedItem.ownership != -1 && this.selectedItem.ownership != AppConfig.currentServer.networkMode) {
                                    Alert.showError(Strings.get(215), true);
                                    return;
                                }

                                this.showCost(new int[] {this.selectedItem.price, this.selectedItem.gems}, 1);
                                break;
                            case 62:
                                if (this.selectedItem != null) {
                                    if (this.selectedItem.ownership != -1 && this.selectedItem.ownership != AppConfig.currentServer.networkMode) {
                                        Alert.showError(Strings.get(215), true);
                                        return;
                                    }

                                    this.showCost(new int[] {this.selectedItem.price, this.selectedItem.gems}, 1);
                                }
                                break;
                            case 72:
                                this.selectedItem = this.getSelectedCartItem();
                                if (this.selectedItem != null) this.showDetails(this.selectedItem);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    default:
                        break;
                }
                return;
            case 1:
                switch (this.view) {
                    case 0:
                        this.handleBuyCommand(dataRaw);
                        break;
                    case 1:
                        this.handleTabCommand(dataRaw);
                        break;
                    default:
                        break;
                }
                return;
            case 2: {
                Object[] args = (Object[]) dataRaw;
                MenuCommand cmd = (MenuCommand) args[0];
                switch (cmd.id) {
                    case 0:
                        this.goBack((ScreenManager) null);
                        break;
                    case 1:
                        Slot focused = this.itemList.getFocused(true);
                        // A focused child that is not a CellItem leaves selectedOffer null, and
                        // commands 2, 5 and 6 then do nothing.
                        this.selectedOffer = focused instanceof CellItem ? (ImageSlot) ((CellItem) focused).item : null;
                        Vector actions = new Vector();
                        actions.addElement(new MenuCommand(2, Strings.get(327), this));
                        actions.addElement(new MenuCommand(5, Strings.get(79), this));
                        actions.addElement(new MenuCommand(6, Strings.get(54), this));
                        ((ScreenManager) Screen.current).openMenu(actions, 2);
                        break;
                    case 2:
                        if (this.selectedOffer != null) {
                            Player2 player = new Player2();
                            player.id = this.selectedOffer.id;
                            // The profile is opened read-only, and screen state 29 is recorded
                            // before it opens.
                            Profile.readOnly = true;
                            AppConfig.screenState = 29;
                            Midlet.openProfile(player);
                        }
                        break;
                    case 5:
                        if (this.selectedOffer != null) {
                            Bounds.sendValue(this.selectedOffer.id);
                            Alert.close(true);
                        }
                        break;
                    case 6:
                        if (this.selectedOffer != null) {
                            Midlet.openProfile(this.selectedOffer.data);
                        }
                        break;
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
     * Gathers rows that are checked and priced above zero, scanning from the last row down, and
     * sends them in one request. With nothing eligible it shows an error instead. purchasing is
     * cleared in both cases.
     */
    private void sellItems() {
        Vector selection = new Vector();
        int count = this.itemList.size();
        while (--count >= 0) {
            Item item = (Item) ((CellItem) this.itemList.get(count)).item;
            if (item.selected && item.price > 0) selection.addElement(item);
        }

        if (!selection.isEmpty()) {
            Bounds.sendEntries(selection);
            Alert.close(true);
        } else {
            Alert.showError(Strings.get(544), true);
        }

        this.purchasing = false;
    }

    /**
     * Handles commands for the view-1 tab list and its category lists: opening a tab, details,
     * leaving, returning to the tabs and the cost flow.
     */
    private void handleTabCommand(Object dataRaw) {
        Object[] ops = (Object[]) dataRaw;
        MenuCommand cmd = (MenuCommand) ops[0];
        switch (cmd.id) {
            case 0:
                this.headerHidden = false;
                this.selectedItem = this.getSelectedCartItem();
                if (this.selectedItem == null) return;
                this.cart.removeAllElements();
                this.cart.addElement(this.selectedItem);
                this.showDetails(this.selectedItem);
                return;
            case 1:
                resetData(false);
                this.goBack((ScreenManager) null);
                return;
            case 4:
                this.pendingCmd = new MenuCommand(17, Strings.get(28), this);
                this.pendingCmd.data = cmd.data;
                Alert.show(Strings.get(225), this.pendingCmd, MenuCommand.exitCommand);
                return;
            case 6:
                // Maps the chosen tab to a shelf number, 1-based, that matches showCategory's
                // filters: tabs 0, 5 and 6 use shelf 0, tabs 3 and 4 use shelf 1, and tabs 1 and 2
                // use shelf 2.
                this.tabIndex = this.itemList.selectedIndex();
                int viewType;
                if (this.view == 1) {
                    switch (this.tabIndex) {
                        case 0:
                        case 5:
                        case 6:
                            viewType = 1;
                            break;
                        case 1:
                        case 2:
                            viewType = 3;
                            break;
                        case 3:
                        case 4:
                            viewType = 2;
                            break;
                        default:
                            viewType = 0;
                    }
                } else {
                    viewType = 0;
                }

                // A cached non-empty shelf is shown at once. Otherwise the alert is closed and, in
                // view 1, the 1-based shelf number is sent to request it. For example, tab 4 with
                // an empty shelf 1 sends 2.
                if (viewType > 0 && shelves != null && shelves[viewType - 1] != null && !shelves[viewType - 1].isEmpty()) {
                    this.showCategory(viewType);
                    return;
                }

                Alert.close(true);
                if (this.view == 1) {
                    Bounds.sendByte((byte) viewType);
                }

                return;
            case 7:
                this.layoutRoot();
                this.rightCommand = this.cmdTop;
                this.leftCommand = null;
                // Returning to the tabs empties the cart, so cart must already exist.
                this.cart.removeAllElements();
                switch (this.mode) {
                    case 0:
                        this.helpText = Strings.get(21);
                        this.buildItems();
                        break;
                    default:
                        break;
                }
                return;
            case 17:
                if (this.selectedItem != null && cmd.data != null) {
                    Integer[] data = (Integer[]) cmd.data;
                    if (data == null || data.length != 2) return;
                    // Only the payment row index is used here. The quantity slot is null because
                    // the view-1 cost handler has no data.
                    Bounds.sendIdByte(this.selectedItem.id, data[1].byteValue());
                    Alert.close(true);
                }

                this.pendingCmd.data = null;
                return;
            case 60:
                this.selectedItem = this.getSelectedCartItem();
                if (this.selectedItem != null) {
                    if (this.selectedItem.ownership != -1 && this.selectedItem.ownership != AppConfig.currentServer.networkMode) {
                        Alert.showError(Strings.get(215), true);
                        return;
                    }

                    this.showCost(new int[] {this.selectedItem.price, this.selectedItem.gems}, 1);
                    return;
                }
                break;
            case 62:
                if (this.selectedItem != null) {
                    if (this.selectedItem.ownership != -1 && this.selectedItem.ownership != AppConfig.currentServer.networkMode) {
                        Alert.showError(Strings.get(215), true);
                        return;
                    }

                    this.showCost(new int[] {this.selectedItem.price, this.selectedItem.gems}, 1);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Multiplies every value in place by quantity before showing the popup, so callers pass a
     * fresh array. For example, price 50 and bonusHits 2 with quantity 3 become {150, 6}.
     */
    private void showCost(int[] values, int quantity) {
        if (values == null || values.length == 0) return;
        MenuCommand handler;
        switch (this.view) {
            case 0:
                handler = new MenuCommand(4, Strings.get(59), this);
                // Only view 0 stores the quantity in the handler, so the row pair becomes
                // {quantity, row index} and case 17 of handleBuyCommand can send the amount.
                handler.data = new Integer(quantity);
                break;
            case 1:
            case 2:
            case 4:
                handler = new MenuCommand(4, Strings.get(59), this);
                break;
            default:
                // Any other view gets id -1, which no shop dispatcher handles.
                handler = new MenuCommand(-1, Strings.get(28), this);
        }

        for (int i = 0; i < values.length; ++i) {
            values[i] *= quantity;
        }

        showCostPopup(values, handler);
    }

    /**
     * Sets item as current within pickedItems, then refills pickedItems for the current server's
     * networkMode. A null item does nothing.
     */
    public final void applyItem(Item item) {
        if (item == null) return;
        Profile.setCurrentItem(this.pickedItems, item, false);
        Player.fillItems(this.pickedItems, AppConfig.currentServer.networkMode);
    }

    /**
     * Reads the Item straight from the focused cell, so it works even when the rows are a filtered
     * subset of currentItems. A focused child that is not a cell gives null.
     */
    private Item getSelectedCartItem() {
        Slot focused = this.itemList.getFocused(true);
        return focused instanceof CellItem ? (Item) ((CellItem) focused).item : null;
    }

    /**
     * Handles the view-0 list in modes 0 and 1. For shopKind 27 buying runs: detail popup (id 3),
     * then quantity prompt (id 60), then cost popup (id 4), then confirmation (id 17), then the
     * buy packet.
     */
    private void handleBuyCommand(Object dataRaw) {
        Object[] params = (Object[]) dataRaw;
        MenuCommand cmd = (MenuCommand) params[0];
        switch (cmd.id) {
            case 0:
                this.selectedEntry = this.getSelectedEntry();
                if (this.selectedEntry == null) return;
                // Mode 1 shows only quantity and unit price through showEntryInfo, and mode 0
                // builds the fuller ShopItem description below.
                if (this.mode != 0) {
                    if (this.mode == 1) {
                        if (this.shopKind == 27) {
                            this.showEntryInfo(this.selectedEntry);
                        } else {
                            this.showEntryInfo(this.selectedEntry);
                        }
                    }
                    break;
                }

                if (this.shopKind == 27) {
                    ShopItem shop = (ShopItem) this.selectedEntry;
                    Vector messages = new Vector();
                    if (shop.price > 0 || shop.bonusHits > 0) {
                        String prefix = Strings.get(0) + ": ";
                        if (shop.price > 0) {
                            prefix += shop.price + " " + Strings.get(84);
                            if (shop.bonusHits > 0) {
                                prefix += ", " + shop.bonusHits + " " + Strings.get(251);
                            }
                        } else {
                            prefix += shop.bonusHits + " " + Strings.get(251);
                        }

                        messages.addElement(prefix);
                    }

                    String line;
                    switch (shop.view) {
                        case 0:
                        case 1:
                            messages.addElement(Strings.get(1) + ": " + Strings.get(3) + " " + shop.cost + " " + Strings.get(2));
                            messages.addElement(Strings.get(4) + ": " + shop.units);
                            line = Strings.get(5) + ": ";
                            if (shop.count > 0 || shop.packs > 0) {
                                // Each pack counts as 24 units. For example, count 5 and packs 2
                                // give 53 before the 141 label.
                                line += shop.count + shop.packs * 24 + Strings.get(141);
                            }

                            if (shop.extra > 0) {
                                line += shop.extra + Strings.get(142);
                            }

                            messages.addElement(line);
                            if (shop.hasSecond > 0) {
                                line = Strings.get(6) + ": ";
                                if (shop.count2 > 0) {
                                    line += shop.count2 + shop.packs2 * 24 + Strings.get(141);
                                }

                                if (shop.extra2 > 0) {
                                    line += shop.extra2 + Strings.get(142);
                                }

                                messages.addElement(line);
                            }

                            int percent = (byte) (shop.unitPrice - shop.maximum) * 100 / shop.maximum;
                            if (percent >= 0) {
                                line = Strings.get(7) + ": " + shop.unitPrice + " " + Strings.get(84);
                            } else {
                                line = Strings.get(7) + ": " + shop.unitPrice + " " + Strings.get(84);
                            }

                            messages.addElement(line);
                            // Total line: unitPrice multiplied by units, then formatted. For
                            // example, 12 and 10 give 120.
                            messages.addElement(Strings.get(8) + ": " + MoneyFormat.format((long) (shop.unitPrice * shop.units)));
                            if (shop.note != null && !shop.note.equals("")) {
                                messages.addElement(Strings.get(354) + ": " + shop.note);
                            }

                            // A level line is added only when the entry's level is above the
                            // current server's maxLevel.
                            if (shop.level > AppConfig.currentServer.maxLevel) {
                                messages.addElement(Strings.get(145) + shop.level);
                            }
                            break;
                        case 2:
                            if (shop.note != null && !shop.note.equals("")) {
                                messages.addElement(Strings.get(354) + ": " + shop.note);
                            }

                            if (shop.level > AppConfig.currentServer.maxLevel) {
                                messages.addElement(Strings.get(145) + shop.level);
                            }
                            break;
                        default:
                            break;
                    }

                    int messageCount = messages.size();
                    if (messageCount > 0) {
                        String[] strArray = new String[messageCount];

                        for (int i = 0; i < messageCount; ++i) {
                            strArray[i] = (String) messages.elementAt(i);
                        }

                        // Id 3 opens the quantity prompt for selectedEntry.
                        MenuCommand buyCmd = new MenuCommand(3, Strings.get(28), this);
                        Midlet.instance.showPopup(shop.image, shop.altImage, strArray, null, buyCmd, null, false);
                    }
                }
                break;
            case 1:
                Alert.close(true);
                if (this.shopKind == 27) {
                    FarmScreen.getInstance().navigate(1);
                    break;
                }
                break;
            case 2:
                this.selectedEntry = this.getSelectedEntry();
                if (this.shopKind == 27) {
                    // The prompt starts at "1" and confirms with cmdBuy, id 60, which reads the
                    // typed count back through readCoinCount.
                    Alert.showPrompt(Strings.get(9), this.cmdBuy, MenuCommand.exitCommand, 1);
                    if (ScreenManager.activeDialog instanceof ChoiceDialog) {
                        ((ChoiceDialog) ScreenManager.activeDialog).headerLabel.setText("1");
                    }
                }
                break;
            case 3:
                if (this.selectedEntry == null) return;
                if (this.shopKind == 27) {
                    Alert.showPrompt(Strings.get(9), this.cmdBuy, MenuCommand.exitCommand, 1);
                    if (ScreenManager.activeDialog instanceof ChoiceDialog) {
                        ((ChoiceDialog) ScreenManager.activeDialog).headerLabel.setText("1");
                    }
                }
                break;
            case 4:
                this.pendingCmd = new MenuCommand(17, Strings.get(28), this);
                this.pendingCmd.data = cmd.data;
                Alert.show(Strings.get(225), this.pendingCmd, MenuCommand.exitCommand);
                break;
            case 17:
                // Index 0 is the quantity stored by showCost and index 1 is the payment row.
                // Anything but a two-element array returns before data is cleared or the screen
                // dismissed.
                if (this.selectedEntry != null && cmd.data != null) {
                    Integer[] indices = (Integer[]) cmd.data;
                    if (indices == null || indices.length != 2) return;
                    if (this.shopKind == 27) {
                        int entryId = this.selectedEntry.entryId;
                        int amount = indices[0].intValue();
                        byte kind = indices[1].byteValue();
                        // Write failures are swallowed, and the packet is still sent and then
                        // closed.
                        Packet packet = new Packet(108);

                        try {
                            packet.getStream().writeByte(3);
                            packet.getStream().writeByte(94);
                            packet.getStream().writeInt(entryId);
                            packet.getStream().writeInt(amount);
                            packet.getStream().writeByte(kind);
                        } catch (Exception e) {
                        }

                        Network.instance.send(packet);
                        packet.close();
                    }

                    Alert.close(true);
                }

                // Execution then continues into case 5, so the screen is dismissed after every
                // confirmation that gets this far.
                this.pendingCmd.data = null;
                // falls through
            case 5:
                this.dismiss();
                break;
            case 6:
                int index = this.itemList.selectedIndex();
                if (index < 0) return;
                this.tabIndex = index;
                // A shelf already loaded is shown directly. Otherwise shopKind 27 requests tab 0,
                // 1 or 2 by type 121, 122 or 123, with any other tab using 121.
                if (shelves[this.tabIndex] != null) {
                    this.showCategory(this.tabIndex);
                    this.rightCommand = this.cmdShowAll;
                    break;
                }

                if (this.shopKind == 27) {
                    int type;
                    switch (this.tabIndex) {
                        case 0:
                            type = 121;
                            break;
                        case 1:
                            type = 122;
                            break;
                        case 2:
                            type = 123;
                            break;
                        default:
                            type = 121;
                    }

                    Packet packet = new Packet(108);

                    try {
                        packet.getStream().writeByte(3);
                        packet.getStream().writeByte(type);
                        packet.getStream().writeByte(0);
                        packet.getStream().writeByte(100);
                    } catch (Exception e) {
                    }

                    Network.instance.send(packet);
                    packet.close();
                } else if (this.tabIndex == 0) {
                    for (int i = 0; i < shelves.length; ++i) {
                        shelves[i] = null;
                    }
                }

                Alert.close(true);
                break;
            case 7:
                this.layoutRoot();
                this.rightCommand = this.cmdTop;
                this.leftCommand = null;
                switch (this.mode) {
                    case 0:
                        this.helpText = Strings.get(21);
                        this.buildItems();
                        return;
                    case 1:
                        this.focusOn(this.itemList);
                        break;
                    default:
                        break;
                }

                return;
            case 8:
                MenuCommand sellAllCmd = new MenuCommand(9, Strings.get(59), this);
                Alert.show(Strings.get(33) + "?", sellAllCmd, MenuCommand.exitCommand);
                return;
            case 9:
                // Shelf 4 must hold entries. A null or empty shelf returns with the confirmation
                // still open.
                if (shelves[4] == null || shelves[4].isEmpty()) {
                    return;
                }

                Alert.close(true);
                Bounds.sendDefault();
                break;
            case 10:
                if (this.selectedEntry != null) {
                    Alert.close(true);
                    Bounds.sendCoordinates(this.selectedEntry.entryId, this.selectedEntry.quantity);
                }

                return;
            case 11:
                return;
            case 50:
                if (this.selectedEntry != null) {
                    // Mode 1 quantity prompt, prefilled with "1". Confirming sends id 53, and
                    // cmdRetry (id 5) dismisses the screen.
                    Alert.showPrompt(Strings.get(153), this.cmdConfirm, this.cmdRetry, 1);

                    try {
                        if (ScreenManager.activeDialog instanceof ChoiceDialog) {
                            ((ChoiceDialog) ScreenManager.activeDialog).headerLabel.setText("1");
                        }

                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            case 51:
                // Message built from the 155 label, the current totalText and a full stop. Its
                // buttons are cmdInfo (id 52, which sends) and cmdRetry.
                String msg = Strings.get(155) + this.totalText + ".";
                Alert.show(msg, this.cmdInfo, this.cmdRetry);
                return;
            case 52:
                Alert.close(true);
                Bounds.sendDefault();
                break;
            case 53:
                if (this.selectedEntry == null) return;

                try {
                    ChoiceDialog field = (ChoiceDialog) ScreenManager.activeDialog;
                    // Sends the entry id with the typed number. A non-numeric entry or another
                    // dialog type ends quietly with the dialog left open.
                    Bounds.sendIntPair(this.selectedEntry.entryId, Integer.parseInt(field.getItemText(0)));
                    Alert.close(true);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 60:
                // Zero from readCoinCount means invalid input, and the command then ends without a
                // popup.
                int count = readCoinCount();
                if (count > 0 && this.selectedEntry != null) {
                    this.showCost(new int[] {this.selectedEntry.price, this.selectedEntry.bonusHits}, count);
                    return;
                }
                break;
            case 70:
                this.selectedEntry = this.getSelectedEntry();
                Vector selling = new Vector();
                selling.addElement(new MenuCommand(9, Strings.get(33), this));
                this.openMenu(selling, 0);
                return;
            case 71:
                this.headerHidden = true;
                return;
            case 72:
                Vector actions = new Vector();
                actions.addElement(this.cmdConfirm);
                ((ScreenManager) Screen.current).openMenu(actions, 2);
                return;
            case 73:
                this.selectedEntry = this.getSelectedEntry();
                if (this.selectedEntry == null) return;

                try {
                    ChoiceDialog field = (ChoiceDialog) ScreenManager.activeDialog;
                    Alert.close(true);
                    // The dialog is closed before its text is parsed, and the reference taken just
                    // before is still used for the parse.
                    Bounds.sendCoordinates(this.selectedEntry.entryId, Integer.parseInt(field.getItemText(0)));
                    return;
                } catch (Exception e) {
                    return;
                }
            case 74:
                this.selectedEntry = this.getSelectedEntry();
                if (this.selectedEntry == null) return;

                try {
                    Alert.close(true);
                    Bounds.sendIntPair(this.selectedEntry.entryId, this.selectedEntry.quantity);
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                // Ids the shop does not handle go to the base screen.
                super.handleCommand(dataRaw);
        }

    }

    /**
     * Recreates shelf 4 when it is null, then sums quantity, not price. For example, quantities 2
     * and 5 give 7. The shelves array itself must not be null.
     */
    private static void recalcTotal() {
        totalPrice = 0;
        if (shelves[4] == null) {
            shelves[4] = new Vector();
        }

        int size = shelves[4].size();

        for (int i = 0; i < size; ++i) {
            MenuItem entry = (MenuItem) shelves[4].elementAt(i);
            totalPrice += entry.quantity;
        }

    }

    /**
     * Handles the server's answer to a purchase: shop_id 0 means failure, and anything else means
     * success. On success the first entry in each shelf with entry_id has quantity subtracted. Its
     * note is rewritten, and it is removed at zero or below. The totals are then rebuilt.
     */
    public final void consumeItem(int shop_id, int entry_id, int quantity) {
        this.dismiss();
        String msg;
        if (shop_id == 0) {
            msg = Strings.get(50);
            Alert.showError(msg, true);
        } else {
            msg = Strings.get(49);
            Alert.showInfo(msg, false);

            for (int i = 0; i < shelves.length; ++i) {
                if (shelves[i] != null) {
                    int size = shelves[i].size();

                    // break stops after the first match in each shelf, but the outer loop still
                    // checks every shelf, so the same entry id is reduced once per shelf that
                    // holds it.
                    for (int j = 0; j < size; ++j) {
                        MenuItem entry = (MenuItem) shelves[i].elementAt(j);
                        if (entry.entryId == entry_id) {
                            entry.quantity -= quantity;
                            entry.note = Strings.get(9) + ": " + entry.quantity;
                            // For example, quantity 5 minus 5 reaches 0 and the entry is removed.
                            // Quantity 5 minus 2 leaves 3 and the note shows 3.
                            if (entry.quantity <= 0) {
                                shelves[i].removeElement(entry);
                            }
                            break;
                        }
                    }
                }
            }

            recalcTotal();
            // Recomputed from currentItems, so the header reflects whichever shelf is on screen.
            this.totalText = MoneyFormat.format((long) this.computeTotal());
            if (shop_id != 0) {
                Hud.flash(shop_id);
            }
        }

    }

    /**
     * id 0 reports failure. Any other id empties shelf 4, which must exist, and zeroes the totals.
     * The screen is dismissed and the list cleared in both cases.
     */
    public final void resetShelves(int id) {
        String msg;
        if (id == 0) {
            msg = Strings.get(50);
            Alert.showError(msg, true);
        } else {
            msg = Strings.get(49);
            Alert.showInfo(msg, false);
            shelves[4].removeAllElements();
            recalcTotal();
            this.totalText = "0";
        }

        this.dismiss();
        this.itemList.clear();
    }

    /**
     * Sums unitPrice times quantity over currentItems. Its elements must be MenuItem objects, and
     * an empty shelf gives 0.
     */
    private int computeTotal() {
        int sum = 0;
        int size = this.currentItems.size();

        for (int i = 0; i < size; ++i) {
            MenuItem entry = (MenuItem) this.currentItems.elementAt(i);
            sum += entry.unitPrice * entry.quantity;
        }

        return sum;
    }

    /**
     * Always empties the existing shelves in place. With keep false it also swaps in a fresh array
     * of five null slots, so later code treats every shelf as not loaded. A null array is simply
     * reallocated.
     */
    public static void resetData(boolean keep) {
        shopBackground = null;
        if (shelves != null) {
            for (int i = 0; i < shelves.length; ++i) {
                if (shelves[i] != null) {
                    shelves[i].removeAllElements();
                }
            }
        }

        if (!keep) {
            shelves = new Vector[5];
        }
    }

    /**
     * Two lines, quantity and unit price. The popup button is cmdClose, whose id 50 opens the
     * quantity prompt, so this is only reached in mode 1, where that command exists.
     */
    private void showEntryInfo(MenuItem entry) {
        String[] msgs = new String[2];
        msgs[0] = Strings.get(9) + ": " + entry.quantity;
        msgs[1] = Strings.get(7) + ": " + entry.unitPrice + " " + Strings.get(84);
        Midlet.instance.showPopup(entry.image, entry.altImage, msgs, null, this.cmdClose, null, false);
    }

    /**
     * Unlike resetData, this leaves shelves null. Code that indexes shelves, such as recalcTotal,
     * needs cinitclone or resetData(false) to run before it.
     */
    public static void clears() {
        shelves = null;
        shopBackground = null;
        totalPrice = 0;
    }

    static {
        Static.regClass(9);
        // Runs on class load, so a fresh array of five empty slots exists before any screen is
        // built.
        cinitclone();
    }
}
