/*
 * Runs a shop and inventory screen: it turns entries from a shared static array of five vectors
 * (itemLists) into scrollable panel lists, routes each command to a handler by its numeric code,
 * and sends buy, sell and request packets through Bounds helpers or Connection. The constructor
 * picks commands and initial content by mode and dialog type. handleEvent then dispatches by mode
 * and kind to handleItemAction, onCategoryCommand or inline handlers. Most actions happen in
 * steps: a select or info command first stores the focused entry in selectedItem or
 * selectedProduct, and a later confirm code acts on it. Amount choices follow the chain
 * scaleAmounts, showAmounts, code 4, code 17, with the chosen row index carried in each command's
 * data. itemLists, shopImage and totalCost are static and outlive instances until clearLists or
 * clearStatics runs.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A Screen whose layout and command handling depend on three constructor values: category (27
 * enables the ShopItem path), mode (0, 1 or 2) and a dialog type stored as kind (0 to 4).
 */
public final class ShopScreen extends Screen {
    /**
     * Chooses the constructor layout and the top-level branch in handleEvent; mode 1 also makes
     * clearBackground draw the total line.
     */
    private byte mode;
    /**
     * Dialog type; picks which rows loadDefaults builds, which command pair loadCategory attaches,
     * and which handler handleEvent calls.
     */
    private byte kind;
    private byte category;
    /**
     * Row last chosen with code 6. In kind 1 it selects the filter in loadCategory and the action
     * in showProductInfo, and loadDefaults refocuses it when in range.
     */
    private int selectedIndex;
    /**
     * Set by getSelectedItem in handleItemAction; later confirm codes (17, 53, 60, 10) read it
     * without refreshing it, so the select step must come first.
     */
    private MenuEntry selectedItem;

    /**
     * The list currently on screen; every builder method replaces it with a new container.
     */
    private ScrollContainer itemList;

    /**
     * Each command carries a numeric code that handleEvent switches on; the label strings come
     * from Strings2 and do not affect dispatch.
     */
    private Command2 cmdBuy;
    private Command2 cmdSell;
    private Command2 cmdMain;
    private Command2 cmdInfo;
    private Command2 cmdUse;
    private Command2 cmdSelect;
    private Command2 cmdRefresh;
    private Command2 cmdDelete;
    private Command2 cmdClose;
    private Command2 cmdHelp;
    /**
     * When true, clearBackground skips the total line; code 71 sets it and the info handlers (code
     * 0) clear it.
     */
    private boolean hidePrice = false;

    /**
     * Static, five slots (see initInventories and clearLists). Slot 4 is the stock list used by
     * showCollection and the totals; kind 1 filters slots 0, 1 and 2. A null slot is treated as
     * not yet loaded.
     */
    public static Vector[] itemLists;
    /**
     * Vector whose element i must match panel i of itemList, because getSelectedItem indexes both
     * with the same number; computeTotal sums it.
     */
    private Vector currentItems;
    /**
     * Formatted total drawn after the coin icon by clearBackground; refreshed by showCollection,
     * removeFromStock and resetStock.
     */
    private String totalText = "";
    public static Image shopImage;
    /**
     * Sum of the count fields in slot 4, rebuilt from scratch by resetStockTotal.
     */
    private static int totalCost;

    /**
     * Created only by setCartItems when still null; the code 0 and code 7 handlers clear it, so
     * setCartItems must have run before them. Handed to CommandDialogs in kind 1.
     */
    private Vector selection;
    /**
     * The caller's vector, stored by setCartItems and filled by addToCart.
     */
    private Vector cart;
    /**
     * Contact under focus, taken by getCurrentItem; codes 17, 62, 66 and 67 act on it later.
     */
    private Contact selectedProduct;
    /**
     * ImageHolder picked in mode 2 by code 1; codes 2, 5 and 6 do nothing while it is null.
     */
    private ImageHolder selectedTarget;
    /**
     * Text box of the price dialog opened by code 65, read back by code 66.
     */
    private TextField inputField2;
    /**
     * Set by code 66 once a price has been typed; makes code 1 ask before leaving when any entry
     * is marked. confirmSale clears it.
     */
    private boolean awaitingInput;
    /**
     * removeEntry only edits the list when its first argument equals this value.
     */
    public int activeIndex;
    /**
     * Appended to the caption in kinds 3 and 4, so it must be set before loadCategory runs for
     * them.
     */
    public String regionName;

    static {
        // Registers the class with Static, then allocates the five list slots so itemLists is
        // non-null before any instance or static call uses it.
        Static.regClass(9);
        initInventories();
    }

    /**
     * Stores the three values first, because loadDefaults, called from inside the mode switch,
     * reads kind and category. The commands shared by every mode are created before the switch.
     */
    public ShopScreen(byte category, byte mode, byte dialogType) {
        super(true);
        title = "SHOP_SCREEN";
        Background.enableHud(this);
        this.category = category;
        this.mode = mode;
        this.kind = dialogType;
        // The fallback is code 1, which leaves the screen or closes dialogs, depending on the
        // handler.
        fallbackCommand = cmdMain = new Command2(1, Strings2.getString(11), this);
        cmdInfo = new Command2(0, Strings2.getString(27), this);
        cmdSell = new Command2(5, Strings2.getString(46), this);
        cmdRefresh = new Command2(7, Strings2.getString(226), this);

        switch (mode) {
            case 0: {
                if (dialogType == 1) {
                    // Dialog type 1 keeps code 0 but uses a different label for the info command.
                    cmdInfo = new Command2(0, Strings2.getString(214), this);
                }
                // cmdBuy and cmdUse share a label but differ in code (3 versus 60); the case-4
                // handlers later replace cmdBuy with a code-17 confirm command.
                cmdBuy = new Command2(3, Strings2.getString(28), this);
                cmdUse = new Command2(60, Strings2.getString(28), this);
                // Created before the inner switch because loadDefaults passes it as the select
                // command of every default row.
                cmdSelect = new Command2(6, Strings2.getString(140), this);
                // Types 2 and 4 build no list here, type 3 only loads the static shopImage, and
                // types 0 and 1 build the default rows.
                switch (dialogType) {
                    case 2:
                    case 4: {
                        break;
                    }
                    case 3: {
                        shopImage = ImageLoader.loadImage("/common.dat", 20);
                        break;
                    }
                    default: {
                        loadDefaults();
                        break;
                    }
                }
                caption = Strings2.getString(21);
                break;
            }
            // Mode 1 adds the delete and sell flow (codes 50, 53, 52) and an empty, wrapping list
            // container sized to the area between header and footer.
            case 1: {
                cmdDelete = new Command2(50, Strings2.getString(32), this);
                cmdClose = new Command2(53, Strings2.getString(32), this);
                cmdHelp = new Command2(52, Strings2.getString(33), this);
                caption = Strings2.getString(22);
                // Inside this branch mode is 1, so each conditional takes its second arm. With
                // footerHeight 20 and a 320-pixel display, the list starts at y 20 and is 320 - 40
                // = 280 pixels high.
                int x = (mode == 0 ? 0 : Config.footerHeight);
                int w = (mode == 0 ? (((PanelFrame) null).width - 2 * (((PanelFrame) null).margin + ((PanelFrame) null).border)) : Display2.width);
                int h = (mode == 0 ? (((PanelFrame) null).height - 2 * (((PanelFrame) null).margin + ((PanelFrame) null).border) - 35) : (Display2.height - (Config.footerHeight << 1)));
                itemList = new ScrollContainer(0, x, w, h);
                itemList.wrap = true;
                itemList.margin = 5;
                add(itemList);
                break;
            }
        }
    }

    /**
     * Removes every panel whose Contact key equals targetKey, but only when entryId equals
     * activeIndex. It closes all dialogs first, in every case.
     */
    public final void removeEntry(int entryId, String targetKey) {
        Dialog.closeAll();
        if (entryId == activeIndex) {
            // Walks from the last panel to the first, so removing a panel never shifts an index
            // that is still to be visited.
            for (int i = itemList.size(); --i >= 0; ) {
                Contact entry = (Contact) ((Panel) itemList.get(i)).item;
                if ((entry.key).equals(targetKey)) {
                    itemList.remove(itemList.get(i));
                }
                itemList.selectIndex(1);
            }
        }
    }

    /**
     * Lists ImageHolder entries with select code 1 and fallback code 0. When the screen's mode is
     * 2, handleEvent routes code 1 to the target menu and code 0 off the screen. A null or empty
     * vector shows only a message line.
     */
    public final void showItems(Vector items) {
        layoutRoot();
        if (items != null && !items.isEmpty()) {
            itemList = buildItemList(new Bounds(Display2.originX, Config.headerHeight, Display2.width, Display2.height - Config.footerHeight - Config.headerHeight), items, null, new Command2(1, Strings2.getString(247), this), null, false, Config.itemHeight);
            int count = itemList.size();
            // Only the first entry whose id equals the current host's id loses its select command,
            // so that entry cannot be picked; the loop stops at that match.
            for (int i = 0; i < count; i++) {
                InfoPanel panel = (InfoPanel) itemList.get(i);
                ImageHolder holder = (ImageHolder) panel.item;
                if (holder.id == GameConfig.currentHost.id) {
                    panel.selectCommand = null;
                    break;
                }
            }
            itemList.layoutMode = 0;
            add(itemList);
            // Focus goes to the first panel when there is one.
            if (itemList.size() > 0) {
                itemList.get(0).focus();
            }
        } else {
            Scroller s = new Scroller(Strings2.getString(513), ResourceLoader.font);
            s.anchor = 17;
            s.setBounds(0, Config.footerHeight << 2, Display2.width, Config.footerHeight);
            add(s);
        }
        fallbackCommand = new Command2(0, Strings2.getString(11), this);
    }

    public final boolean handleKey(int keyCode, int action) {
        return super.handleKey(keyCode, action);
    }

    /**
     * In kind 1 it builds seven fixed category rows; for category 27 it builds three ShopItems;
     * otherwise it builds an empty list, which buildItemList turns into a message line. Each row
     * uses cmdSelect (code 6), so picking a row enters the category flow.
     */
    private void loadDefaults() {
        Vector items = new Vector();
        int count = 0;
        if (kind == 1) {
            count = 7;
            // The archive is opened before the icon loads below.
            ImageLoader.openArchive("/profile.dat");
            Contact e1 = new Contact();
            e1.icon = ImageLoader.loadIcon(64);
            e1.name = Strings2.getString(221);
            // Owner -1 marks a row that is not tied to either side; the owner filters in
            // loadCategory and showProductInfo treat -1 as matching any side.
            e1.owner = -1;
            e1.refresh();
            Contact e2 = new Contact();
            e2.icon = ImageLoader.loadIcon(41);
            e2.name = Strings2.getString(259);
            e2.owner = -1;
            e2.refresh();
            Contact e3 = new Contact();
            e3.icon = ImageLoader.loadIcon(42);
            e3.name = Strings2.getString(260);
            e3.owner = -1;
            e3.refresh();
            Contact e4 = new Contact();
            e4.icon = ImageLoader.loadIcon(39);
            e4.name = Strings2.getString(261);
            e4.owner = -1;
            e4.refresh();
            Contact e5 = new Contact();
            e5.icon = ImageLoader.loadIcon(40);
            e5.name = Strings2.getString(262);
            e5.owner = -1;
            e5.refresh();
            Contact e6 = new Contact();
            e6.icon = ImageLoader.loadIcon(43);
            e6.name = Strings2.getString(263);
            e6.owner = -1;
            e6.refresh();
            Contact e7 = new Contact();
            e7.icon = ImageLoader.loadIcon(62);
            e7.name = Strings2.getString(264);
            e7.owner = -1;
            e7.refresh();
            // Row order matters: the index of each row becomes selectedIndex, which loadCategory,
            // onCategoryCommand and showProductInfo map to fixed lists and actions (0 to 6).
            items.addElement(e1);
            items.addElement(e2);
            items.addElement(e3);
            items.addElement(e4);
            items.addElement(e5);
            items.addElement(e6);
            items.addElement(e7);
        } else if (category == 27) {
            count = 3;
            ShopItem a1 = new ShopItem((byte) 0);
            ShopItem a2 = new ShopItem((byte) 1);
            ShopItem a3 = new ShopItem((byte) 2);
            // A limit of -1 is set on all three ShopItems.
            a3.limit = -1;
            a2.limit = -1;
            a1.limit = -1;
            items.addElement(a1);
            items.addElement(a2);
            items.addElement(a3);
        }

        itemList = buildItemList(new Bounds(-Display2.originX, Config.headerHeight, Display2.width, Display2.height - Config.footerHeight - Config.headerHeight), items, null, cmdSelect, null, false, Config.itemHeight);
        itemList.layoutMode = 0;
        add(itemList);
        // Restores the previously chosen row when it lies in [0, count). Example: selectedIndex 3
        // refocuses row 3 in kind 1 (count 7), but with category 27 (count 3) the first row is
        // focused instead. With an empty list, child 0 is the message line.
        if (selectedIndex >= 0 && selectedIndex < count) {
            itemList.get(selectedIndex).focus();
        } else {
            itemList.get(0).focus();
        }
    }

    /**
     * A null argument is ignored. Otherwise it makes sure selection exists and keeps the caller's
     * vector itself as the cart, so later additions by addToCart land in that same vector.
     */
    public final void setCartItems(Vector items) {
        if (items == null) {
            return;
        }
        if (selection == null) {
            selection = new Vector();
        }
        cart = items;
    }

    /**
     * Wraps each element, which must be an IconSet, in an InfoPanel. cmd2 becomes the select
     * command, cmd1 the right command and cmd3 the third one; isTransaction is not read. A null or
     * empty vector yields a list holding only a centered message line.
     */
    public static ScrollContainer buildItemList(Bounds bounds, Vector items, Command2 cmd1, Command2 cmd2, Command2 cmd3, boolean isTransaction, int indent) {
        ScrollContainer list = new ScrollContainer(bounds.x, bounds.y, bounds.size.width, bounds.size.height);
        if (items != null && !items.isEmpty()) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                IconSet entry = (IconSet) items.elementAt(i);
                // The shift binds after the addition, so width is list.width - 2 * (margin +
                // border). For example, a width of 240 with margin 5 and border 1 gives 228.
                InfoPanel panel = new InfoPanel(entry, 0, 0, list.width - (list.margin + list.border << 1), indent);
                panel.font = ResourceLoader.font;
                panel.titleFont = ResourceLoader.focusFont;
                panel.background = ResourceLoader.panelBg;
                panel.border = ResourceLoader.selectedBg;
                panel.selectCommand = cmd2;
                panel.rightCmd = cmd1;
                panel.cmdC = cmd3;
                // Menu entries with slots get 6 extra pixels of indent and the shared frame image;
                // other entries keep the given indent.
                if (entry instanceof MenuEntry && ((MenuEntry) entry).slots > 0) {
                    panel.indent = indent + 6;
                    panel.setFrameSource(ResourceLoader.icons.frame, ResourceLoader.icons.frame.size);
                }
                panel.setMode((byte) 0);
                list.add(panel, false);
            }
            list.selectionMode = 0;
            list.wrap = true;
            list.scrollable = true;
            // Selection starts at index 1 after the list has been filled and set to wrap and
            // scroll.
            list.selectIndex(1);
            return list;
        }

        Scroller scroller = new Scroller(Strings2.getString(541), ResourceLoader.font);
        scroller.setBounds(0, Display2.contentY, Display2.width, Config.footerHeight);
        scroller.anchor = 17;
        list.add(scroller, false);
        return list;
    }

    /**
     * Replaces the list with one category. In kind 1 the filter is chosen by selectedIndex rather
     * than categoryIndex; the other kinds show itemLists[categoryIndex] as is. Kinds 0 to 4 attach
     * different command pairs, and any kind outside 0 to 4 keeps the previous itemList.
     */
    public final void loadCategory(int categoryIndex) {
        layoutRoot();
        // Refresh (code 7) is the default fallback; kinds 2, 3 and 4 replace it with cmdMain (code
        // 1).
        fallbackCommand = cmdRefresh;
        if (kind == 1) {
            Vector filtered = new Vector();
            int count;
            Contact item;
            // An index outside 0..6 leaves filtered empty, so only the message line is shown.
            if (selectedIndex >= 0 && selectedIndex <= 6) {
                switch (selectedIndex) {
                    case 0: {
                        caption = Strings2.getString(221);
                        // Each filter loop runs from the last element to the first, so the
                        // filtered vector lists entries in reverse of their source order.
                        for (count = itemLists[0].size(); --count >= 0; ) {
                            item = (Contact) itemLists[0].elementAt(count);
                            if (item.type == 4) {
                                filtered.addElement(item);
                            }
                        }
                        break;
                    }
                    case 1: {
                        caption = Strings2.getString(259);
                        for (count = itemLists[2].size(); --count >= 0; ) {
                            item = (Contact) itemLists[2].elementAt(count);
                            // An entry is skipped unless its type is 2 or 3 and its owner is 1 or
                            // -1. Example: type 3 with owner 0 is skipped; type 2 with owner -1 is
                            // kept. Row 2 below is the same test with owner 0.
                            if (!(item.type == 2 || item.type == 3) || item.owner != 1 && item.owner != -1) {
                                continue;
                            }
                            filtered.addElement(item);
                        }
                        break;
                    }
                    case 2: {
                        caption = Strings2.getString(260);
                        for (count = itemLists[2].size(); --count >= 0; ) {
                            item = (Contact) itemLists[2].elementAt(count);
                            if (!(item.type == 2 || item.type == 3) || item.owner != 0 && item.owner != -1) {
                                continue;
                            }
                            filtered.addElement(item);
                        }
                        break;
                    }
                    case 3: {
                        caption = Strings2.getString(261);
                        for (count = itemLists[1].size(); --count >= 0; ) {
                            item = (Contact) itemLists[1].elementAt(count);
                            // Rows 3 and 4 apply the same owner test to types 7 and 8 from slot 1.
                            if (!(item.type == 7 || item.type == 8) || item.owner != 1 && item.owner != -1) {
                                continue;
                            }
                            filtered.addElement(item);
                        }
                        break;
                    }
                    case 4: {
                        caption = Strings2.getString(262);
                        for (count = itemLists[1].size(); --count >= 0; ) {
                            item = (Contact) itemLists[1].elementAt(count);
                            if (!(item.type == 7 || item.type == 8) || item.owner != 0 && item.owner != -1) {
                                continue;
                            }
                            filtered.addElement(item);
                        }
                        break;
                    }
                    case 5: {
                        caption = Strings2.getString(263);
                        for (count = itemLists[0].size(); --count >= 0; ) {
                            item = (Contact) itemLists[0].elementAt(count);
                            if (item.type == 9) {
                                filtered.addElement(item);
                            }
                        }
                        break;
                    }
                    case 6: {
                        caption = Strings2.getString(264);
                        for (count = itemLists[0].size(); --count >= 0; ) {
                            item = (Contact) itemLists[0].elementAt(count);
                            // Row 6 takes everything in slot 0 that rows 0 (type 4) and 5 (type 9)
                            // do not.
                            if (item.type != 9 && item.type != 4) {
                                filtered.addElement(item);
                            }
                        }
                        break;
                    }
                }
            }
            // Rows 1 and 2 use panels 10 pixels taller than the others.
            if (selectedIndex == 1 || selectedIndex == 2) {
                ScrollContainer list = buildItemList(new Bounds(Display2.originX, Config.headerHeight, Display2.width, Display2.height - Config.footerHeight - Config.headerHeight), filtered, cmdInfo, cmdUse, null, false, Config.itemHeight + 10);
                itemList = list;
            } else {
                ScrollContainer list = buildItemList(new Bounds(Display2.originX, Config.headerHeight, Display2.width, Display2.height - Config.footerHeight - Config.headerHeight), filtered, cmdInfo, cmdUse, null, false, Config.itemHeight);
                itemList = list;
            }
        } else if (kind == 0) {
            Vector a = itemLists[categoryIndex];
            // Kind 0 uses a fresh code-2 command as the select action, which opens the quantity
            // prompt in handleItemAction.
            ScrollContainer box = buildItemList(new Bounds(Display2.originX, Config.headerHeight, Display2.width, Display2.height - Config.footerHeight - Config.headerHeight), a, cmdInfo, new Command2(2, Strings2.getString(28), this), null, false, Config.itemHeight);
            itemList = box;
        } else if (kind == 2) {
            caption = Strings2.getString(264);
            Vector a = itemLists[categoryIndex];
            fallbackCommand = cmdMain;
            ScrollContainer box = buildItemList(new Bounds(Display2.originX, Config.headerHeight, Display2.width, Display2.height - Config.footerHeight - Config.headerHeight), a, cmdInfo, new Command2(60, Strings2.getString(28), this), null, false, Config.itemHeight);
            itemList = box;
        } else if (kind == 3) {
            caption = Strings2.getString(540) + regionName;
            Vector a = itemLists[categoryIndex];
            fallbackCommand = cmdMain;
            // Kind 3: the right command is code 68 (send the marked entries) and selecting a row
            // is code 69 (context menu).
            ScrollContainer box = buildItemList(new Bounds(Display2.originX, Config.headerHeight, Display2.width, Display2.height - Config.footerHeight - Config.headerHeight), a, new Command2(68, Strings2.getString(545), this), new Command2(69, Strings2.getString(247), this), null, false, Config.itemHeight);
            itemList = box;
        } else if (kind == 4) {
            caption = Strings2.getString(540) + regionName;
            Vector a = itemLists[categoryIndex];
            fallbackCommand = cmdMain;
            // Kind 4: the right command is code 72 (info) and selecting a row is code 60 (amount
            // choice).
            ScrollContainer box = buildItemList(new Bounds(Display2.originX, Config.headerHeight, Display2.width, Display2.height - Config.footerHeight - Config.headerHeight), a, new Command2(72, Strings2.getString(79), this), new Command2(60, Strings2.getString(28), this), null, false, Config.itemHeight);
            itemList = box;
        }
        itemList.layoutMode = 0;
        // Aliases the static slot, so clearLists emptying it in place also empties currentItems.
        // In kind 1 the panels hold the filtered entries, and the kind 1 handlers read them
        // through getCurrentItem from the panel itself.
        currentItems = itemLists[categoryIndex];
        add(itemList);
        if (itemList.size() > 0) {
            itemList.get(0).focus();
        }
    }

    /**
     * Shows stock slot 4 with a left code-8 command (confirm prompt) and fallback code 1. It
     * computes totalText before building the list. Slot 4 must be non-null, because computeTotal
     * sizes currentItems.
     */
    public final void showCollection() {
        Vector a = itemLists[4];
        currentItems = a;
        leftCommand = new Command2(8, Strings2.getString(33), this);
        fallbackCommand = new Command2(1, Strings2.getString(11), this);
        // Example: entries with unitValue 10 and count 3, and unitValue 5 and count 2, give a
        // total of 30 + 10 = 40.
        totalText = MathUtil.format((long) computeTotal());
        ScrollContainer list = buildItemList(new Bounds(0, Config.footerHeight + Config.headerHeight + 2, Display2.width, Display2.height - 42 - Config.headerHeight), a, null, cmdInfo, cmdMain, false, Config.itemHeight);
        itemList = list;
        layoutRoot();
        add(itemList);
        if (itemList.size() > 0) {
            itemList.get(0).focus();
        }
    }

    /**
     * Fills the whole display with 16777215 (RGB white). In mode 1, unless hidePrice is set, it
     * draws label, coin icon and totalText left to right, moving x past the width of each part.
     */
    public final void clearBackground() {
        Display2.graphics.setColor(16777215);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
        if (mode == 1 && !hidePrice) {
            int x = Config.padding;
            int y = Config.headerHeight + Config.padding;
            String label = Strings2.getString(31) + ": ";
            ResourceLoader.font.drawString(Display2.graphics, label, x, y, 0);
            x += ResourceLoader.font.stringWidth(label);
            Display2.graphics.drawImage(ResourceLoader.icons.coinIcon, x, y, 0);
            x += ResourceLoader.icons.coinIcon.getWidth();
            ResourceLoader.font.drawString(Display2.graphics, totalText, x, y, 0);
        }
    }

    /**
     * Builds the lines of an info dialog for a Contact; every caller passes selectedProduct, so
     * entry and selectedProduct are the same object. The level and balance lines are always added,
     * so count is never zero and the dialog always opens.
     */
    private void showProductInfo(Contact entry) {
        Vector lines = new Vector();
        String prefix = Strings2.getString(0) + ": ";
        String info;
        // Quantity line: both amounts when both are positive, otherwise whichever one is positive,
        // and no line when neither is.
        if (entry.quantity > 0) {
            info = prefix + entry.quantity + " " + Strings2.getString(84);
            if (entry.extraQuantity > 0) {
                info = info + ", " + entry.extraQuantity + " " + Strings2.getString(251);
            }
            lines.addElement(info);
        } else if (entry.extraQuantity > 0) {
            info = prefix + entry.extraQuantity + " " + Strings2.getString(251);
            lines.addElement(info);
        }
        if (kind == 1) {
            // The default owner text joins both side labels with a dash; owner 1 or owner 0
            // narrows it to one side.
            info = Strings2.getString(352) + ": " + Strings2.getString(212) + "-" + Strings2.getString(213);
            if (selectedProduct.owner == 1) {
                info = Strings2.getString(352) + ": " + Strings2.getString(212);
            } else if (selectedProduct.owner == 0) {
                info = Strings2.getString(352) + ": " + Strings2.getString(213);
            }
            lines.addElement(info);
        }
        info = Strings2.getString(57) + ": " + selectedProduct.level;
        lines.addElement(info);
        info = Strings2.getString(353) + ": " + selectedProduct.balance;
        lines.addElement(info);
        // An extra notice line is added when the entry belongs to a side other than the current
        // host's server type; owner -1 never triggers it.
        if (selectedProduct.owner >= 0 && selectedProduct.owner != GameConfig.currentHost.serverType) {
            info = Strings2.getString(265);
            lines.addElement(info);
        }
        if (entry.note != null && entry.note.length() > 0) {
            info = Strings2.getString(354) + ": " + entry.note;
            lines.addElement(info);
        }
        int count = lines.size();
        if (count > 0) {
            String[] text = new String[count];
            for (int i = 0; i < count; i++) {
                text[i] = (String) lines.elementAt(i);
            }
            if (kind == 1) {
                CommandDialogs dialogs = CommandDialogs.instance;
                Vector picks = selection;
                byte owner = entry.owner;
                byte action2;
                // Rows 1 and 3 fix the side to 1 and rows 2 and 4 to 0. Other rows use the host's
                // side when the owner is -1 or equals it, and otherwise the opposite side.
                // Example: host side 1, owner 0, row 0 gives 0.
                switch (selectedIndex) {
                    case 1:
                    case 3: {
                        action2 = 1;
                        break;
                    }
                    case 2:
                    case 4: {
                        action2 = 0;
                        break;
                    }
                    default: {
                        if (owner == -1 || owner == GameConfig.currentHost.serverType) {
                            action2 = GameConfig.currentHost.serverType;
                        } else if (GameConfig.currentHost.serverType == 0) {
                            action2 = 1;
                        } else {
                            action2 = 0;
                        }
                        break;
                    }
                }
                // The dialog's action is code 62, which re-checks ownership and opens the amount
                // choice for the product shown.
                Command2 back = new Command2(62, Strings2.getString(28), this);
                dialogs.show(picks, action2, entry.name, text, null, back, null, false);
            } else {
                CommandDialogs.instance.show(entry.picture, entry.name, text, null, new Command2(62, Strings2.getString(28), this), null, false);
            }
        }
    }

    /**
     * Reads the selected index, then takes the panel and the currentItems element at that same
     * index and copies the panel's icon onto the entry. Any failure (no selection, wrong type,
     * index past the vector, null vector) returns null.
     */
    private MenuEntry getSelectedItem() {
        try {
            int selected;
            if ((selected = itemList.selectedIndex()) < 0) {
                return null;
            }
            Panel panel = (Panel) itemList.get(selected);
            MenuEntry item = (MenuEntry) currentItems.elementAt(selected);
            item.icon = panel.item.getIcon();
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the first option text of the active popup as an integer; any failure, including a
     * popup that is not a ChoiceDialog, yields 0, which the code 60 handler treats as nothing to
     * do.
     */
    private static int readBalance() {
        int balance;
        try {
            ChoiceDialog dialog = (ChoiceDialog) Screen.activePopup;
            balance = Integer.parseInt(dialog.getOptionText(0));
        } catch (Exception e) {
            balance = 0;
        }
        return balance;
    }

    /**
     * Opens a small form with one row per positive amount: index 0 gets the coin icon, index 1 the
     * arrow icon. Nothing happens when the array is null, empty or has no positive value.
     */
    public static void showAmounts(int[] amounts, Command2 command) {
        if (amounts == null || amounts.length == 0) {
            return;
        }
        boolean hasValue = false;
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] > 0) {
                hasValue = true;
            }
        }
        if (!hasValue) {
            return;
        }
        // Example: on a 128-pixel display with padding 4 the form is 120 pixels wide; any display
        // wider than 150 gets exactly 150.
        int width = 150 < Display2.width ? 150 : Display2.width - (Config.padding << 1);
        Dialog form = new Dialog(0, 0, width, 80);
        form.padding = Config.padding;
        String label = Strings2.getString(351);
        Scroller title = new Scroller(label);
        title.anchor = 17;
        form.add(title, false);
        SeparatorWidget sep = new SeparatorWidget();
        form.add(sep, false);
        // Only the first two elements become rows, so callers pass two-element arrays, as every
        // caller in this class does.
        for (int i = 0; i < 2; i++) {
            if (amounts[i] > 0) {
                Image img;
                IconItem row = new IconItem();
                if (i == 1) {
                    img = ResourceLoader.icons.arrowIcon;
                    row.setIconSized(img, new Dimensions(img.getHeight(), img.getHeight()), true);
                    row.iconStyle = 3;
                    int wrapWidth = 4;
                    row.setPadding(-1, wrapWidth);
                    row.textColor = -13538619;
                } else if (i == 0) {
                    img = ResourceLoader.icons.coinIcon;
                    row.setIcon(img);
                    row.iconStyle = 2;
                    row.textColor = -13538619;
                }
                label = " " + MathUtil.format((long) amounts[i]);
                row.setText(label);
                // Each row copies the code and listener of the given command. Its data is {given
                // data, row index}, so the given data must be an Integer or null. Code 17 later
                // reads the row index as params[1].
                row.command = new Command2(command.code, Strings2.getString(28), command.listener);
                row.command.data = new Integer[] {(Integer) command.data, new Integer(i)};
                form.add(row, false);
            }
        }
        form.cancelCommand = Command2.backCommand;
        // Children 0 and 1 are the title and the separator, so the first amount row sits at index
        // 2.
        form.get(1).focus();
        // Placed horizontally centered just below the visible area, then its y is moved to the
        // vertical middle.
        form.setBounds((Display2.width - form.width) >> 1, Display2.height, form.width, form.height);
        form.y = (Display2.height - form.height) >> 1;
        form.selectIndex(1);
        form.wrap = true;
        form.center(true);
        form.get(2).focus();
    }

    /**
     * The value is an Object array whose first element is the Command2. Mode 0 dispatches by kind,
     * mode 1 serves only kinds 0 and 1, and mode 2 handles the target menu. Every mode 0 and mode
     * 1 branch returns, so control never falls into the next mode.
     */
    public final void handleEvent(Object value) {
        switch (mode) {
            case 0: {
                switch (kind) {
                    case 0: {
                        handleItemAction(value);
                        return;
                    }
                    case 1: {
                        onCategoryCommand(value);
                        return;
                    }
                    case 2: {
                        // Kind 2 uses the flow: info (0) or use (60), then an amount row (code 4),
                        // a confirm prompt (code 17), and sending the product id with the row
                        // index.
                        Command2 cmd = (Command2) ((Object[]) value)[0];
                        switch (cmd.code) {
                            case 0: {
                                hidePrice = false;
                                selectedProduct = getCurrentItem();
                                if (selectedProduct != null) {
                                    showProductInfo(selectedProduct);
                                }
                                break;
                            }
                            case 1: {
                                clearLists(false);
                                showScreen(null);
                                return;
                            }
                            case 4: {
                                // The prompt's confirm command carries the row's {data, index}
                                // pair on to code 17.
                                cmdBuy = new Command2(17, Strings2.getString(28), this);
                                cmdBuy.data = cmd.data;
                                Dialog.show(Strings2.getString(225), cmdBuy, Command2.backCommand);
                                break;
                            }
                            case 17: {
                                if (selectedProduct != null && cmd.data != null) {
                                    Integer[] params;
                                    // params[1] is the index of the amount row the user picked (0
                                    // for the coin row, 1 for the arrow row).
                                    if ((params = (Integer[]) cmd.data) == null || params.length != 2) {
                                        break;
                                    }
                                    Bounds.sendIdByte(selectedProduct.id, params[1].byteValue());
                                    closePopup();
                                }
                                // Reached whenever the handler does not break early, so the stored
                                // pair is not reused by a later confirm.
                                cmdBuy.data = null;
                                break;
                            }
                            case 60: {
                                // Code 60 takes the product from the current focus; code 62 below
                                // reuses the product already shown in the info dialog.
                                selectedProduct = getCurrentItem();
                                if (selectedProduct != null) {
                                    if (selectedProduct.owner != -1 && selectedProduct.owner != GameConfig.currentHost.serverType) {
                                        Dialog.showMessage(Strings2.getString(215), true);
                                    } else {
                                        // A multiplier of 1 leaves both amounts unchanged; the
                                        // product's quantity and extra quantity become the two
                                        // rows.
                                        scaleAmounts(new int[] {selectedProduct.quantity, selectedProduct.extraQuantity}, 1);
                                    }
                                }
                                break;
                            }
                            case 62: {
                                if (selectedProduct != null) {
                                    if (selectedProduct.owner != -1 && selectedProduct.owner != GameConfig.currentHost.serverType) {
                                        Dialog.showMessage(Strings2.getString(215), true);
                                    } else {
                                        scaleAmounts(new int[] {selectedProduct.quantity, selectedProduct.extraQuantity}, 1);
                                    }
                                }
                                break;
                            }
                        }
                        return;
                    }
                    case 3: {
                        Command2 cmd = (Command2) ((Object[]) value)[0];
                        switch (cmd.code) {
                            case 1: {
                                // Leaving clears the pending id. When a price has been typed
                                // (awaitingInput) and any panel is marked selected, the user is
                                // asked with codes 70 and 71 instead of leaving right away.
                                OnlineMode.pendingId = -1;
                                boolean hasSelection = false;
                                if (awaitingInput) {
                                    int index = itemList.size();
                                    while (--index >= 0) {
                                        Panel panel = (Panel) itemList.get(index);
                                        Contact entry = (Contact) panel.item;
                                        if (entry.selected) {
                                            hasSelection = true;
                                            break;
                                        }
                                    }
                                }

                                if (hasSelection) {
                                    Dialog.show(Strings2.getString(257), new Command2(70, Command2.okCommand.label, this), new Command2(71, Command2.backCommand.label, this));
                                } else {
                                    clearLists(false);
                                    showScreen(null);
                                }
                                break;
                            }
                            case 65: {
                                selectedProduct = getCurrentItem();
                                if (selectedProduct != null) {
                                    Dialog.show(Strings2.getString(538) + ": " + selectedProduct.name, new Command2(66, Strings2.getString(59), this), Command2.backCommand, 1);
                                    // The text box is captured while the dialog is the active
                                    // popup, so code 66 can read it after focus moves.
                                    inputField2 = ((ChoiceDialog) activePopup).textBox;
                                }
                                break;
                            }
                            case 66: {
                                if (selectedProduct != null) {
                                    try {
                                        // The flag is set before parsing, so even an entry that
                                        // fails to parse counts as a price attempt for the code 1
                                        // check.
                                        awaitingInput = true;
                                        int quantity;
                                        // Only a positive number is stored. A non-number or a
                                        // value of zero or less leaves the dialog open, and the
                                        // exception is dropped.
                                        if ((quantity = Integer.parseInt(inputField2.getText())) > 0) {
                                            selectedProduct.quantity = quantity;
                                            selectedProduct.priceLabel = Strings2.getString(538) + ": " + MathUtil.format((long) quantity) + " " + Strings2.getString(84);
                                            ((Screen) Display2.currentScreen).closePopup();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                break;
                            }
                            case 67: {
                                if (selectedProduct != null) {
                                    selectedProduct.selected = !selectedProduct.selected;
                                    return;
                                }
                                break;
                            }
                            case 68: {
                                confirmSale();
                                break;
                            }
                            case 69: {
                                selectedProduct = getCurrentItem();
                                if (selectedProduct != null) {
                                    // kind is always 3 in this branch, so the first arm always
                                    // runs; the first menu item's label depends on whether the
                                    // product is currently marked.
                                    ShopScreen owner = this;
                                    Vector commands = new Vector();
                                    switch (kind) {
                                        case 3: {
                                            if (selectedProduct.selected) {
                                                commands.addElement(new Command2(67, "B\u1ecf ch\u1ecdn", owner));
                                            } else {
                                                commands.addElement(new Command2(67, "Ch\u1ecdn", owner));
                                            }
                                            commands.addElement(new Command2(65, "\u0110\u1ecbnh gi\u00e1", owner));
                                            commands.addElement(new Command2(72, "Xem t.tin", owner));
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    owner.showMenu(commands, 2);
                                }
                                break;
                            }
                            case 70: {
                                // Code 70 sends the marked entries and then leaves; code 71 leaves
                                // without sending. Both reset the shared lists.
                                confirmSale();
                                clearLists(false);
                                showScreen(null);
                                break;
                            }
                            case 71: {
                                clearLists(false);
                                showScreen(null);
                                break;
                            }
                            case 72: {
                                selectedProduct = getCurrentItem();
                                if (selectedProduct != null) {
                                    showProductInfo(selectedProduct);
                                }
                                break;
                            }
                        }
                        return;
                    }
                    case 4: {
                        Command2 cmd = (Command2) ((Object[]) value)[0];
                        switch (cmd.code) {
                            case 0: {
                                hidePrice = false;
                                selectedProduct = getCurrentItem();
                                if (selectedProduct != null) {
                                    // For types other than 1, 20, 21 and 22, the selection is
                                    // replaced with just this product before the info dialog
                                    // opens.
                                    if (selectedProduct.type != 1 && selectedProduct.type != 20 && selectedProduct.type != 21 && selectedProduct.type != 22) {
                                        selection.removeAllElements();
                                        selection.addElement(selectedProduct);
                                    }
                                    showProductInfo(selectedProduct);
                                }
                                break;
                            }
                            case 1: {
                                clearLists(false);
                                showScreen(null);
                                return;
                            }
                            case 4: {
                                cmdBuy = new Command2(17, Strings2.getString(28), this);
                                cmdBuy.data = cmd.data;
                                Dialog.show(Strings2.getString(225), cmdBuy, Command2.backCommand);
                                break;
                            }
                            case 17: {
                                // The popup closes first; the send goes out only when a product is
                                // stored, using the pending id and the product key.
                                closePopup();
                                if (selectedProduct != null) {
                                    Bounds.sendIdentified(OnlineMode.pendingId, selectedProduct.key);
                                    Dialog.dismiss(true);
                                }
                                cmdBuy.data = null;
                                break;
                            }
                            case 60: {
                                selectedProduct = getCurrentItem();
                                if (selectedProduct != null) {
                                    if (selectedProduct.owner != -1 && selectedProduct.owner != GameConfig.currentHost.serverType) {
                                        Dialog.showMessage(Strings2.getString(215), true);
                                    } else {
                                        scaleAmounts(new int[] {selectedProduct.quantity, selectedProduct.extraQuantity}, 1);
                                    }
                                }
                                break;
                            }
                            case 62: {
                                if (selectedProduct != null) {
                                    if (selectedProduct.owner != -1 && selectedProduct.owner != GameConfig.currentHost.serverType) {
                                        Dialog.showMessage(Strings2.getString(215), true);
                                    } else {
                                        scaleAmounts(new int[] {selectedProduct.quantity, selectedProduct.extraQuantity}, 1);
                                    }
                                }
                                break;
                            }
                            case 72: {
                                selectedProduct = getCurrentItem();
                                if (selectedProduct != null) {
                                    showProductInfo(selectedProduct);
                                }
                                break;
                            }
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 1: {
                switch (kind) {
                    case 0: {
                        handleItemAction(value);
                        return;
                    }
                    case 1: {
                        onCategoryCommand(value);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 2: {
                Command2 commandCode = (Command2) ((Object[]) value)[0];
                switch (commandCode.code) {
                    case 0: {
                        showScreen(null);
                        return;
                    }
                    case 1: {
                        // A focused child that is not a Panel gives a null target, which makes
                        // codes 2, 5 and 6 do nothing.
                        Widget target = itemList.getSelectedChild(true);
                        selectedTarget = target instanceof Panel ? (ImageHolder) ((Panel) target).item : null;
                        Vector commands = new Vector();
                        commands.addElement(new Command2(2, Strings2.getString(327), this));
                        commands.addElement(new Command2(5, Strings2.getString(79), this));
                        commands.addElement(new Command2(6, Strings2.getString(54), this));
                        ((Screen) Display2.currentScreen).showMenu(commands, 2);
                        return;
                    }
                    case 2: {
                        if (selectedTarget != null) {
                            ListItem2 item = new ListItem2();
                            item.code = selectedTarget.id;
                            // The navigation flag and the server type 29 are set before the level
                            // view is opened for the target id.
                            Navigator.navigateLevel = true;
                            GameConfig.serverType = 29;
                            CommandDialogs.showLevel(item);
                            return;
                        }
                        break;
                    }
                    case 5: {
                        if (selectedTarget != null) {
                            Bounds.sendValue(selectedTarget.id);
                            Dialog.dismiss(true);
                            return;
                        }
                        break;
                    }
                    case 6: {
                        if (selectedTarget != null) {
                            CommandDialogs.showInfo(selectedTarget.info);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects, from the last panel to the first, each entry marked selected with a positive
     * quantity. Example: panels with (marked, qty) of (true, 5), (true, 0) and (false, 3) send
     * only the first. An empty result shows a message instead, and awaitingInput is cleared either
     * way.
     */
    private void confirmSale() {
        Vector items = new Vector();
        for (int i = itemList.size(); --i >= 0; ) {
            Contact entry = (Contact) ((Panel) itemList.get(i)).item;
            if (entry.selected && entry.quantity > 0) {
                items.addElement(entry);
            }
        }

        if (!items.isEmpty()) {
            Bounds.sendEntries(items);
            Dialog.dismiss(true);
        } else {
            Dialog.showMessage(Strings2.getString(544), true);
        }
        awaitingInput = false;
    }

    /**
     * Kind 1 handler: code 6 opens a category row, code 0 shows info and makes the product the
     * only selection, and codes 60 and 62 start the amount choice.
     */
    private void onCategoryCommand(Object payload) {
        Command2 cmd = (Command2) ((Object[]) payload)[0];
        switch (cmd.code) {
            case 0: {
                hidePrice = false;
                selectedProduct = getCurrentItem();
                if (selectedProduct == null) {
                    return;
                }
                // selection must already exist (see setCartItems), or this call fails.
                selection.removeAllElements();
                selection.addElement(selectedProduct);
                showProductInfo(selectedProduct);
                return;
            }
            case 1: {
                clearLists(false);
                showScreen(null);
                return;
            }
            case 4: {
                cmdBuy = new Command2(17, Strings2.getString(28), this);
                cmdBuy.data = cmd.data;
                Dialog.show(Strings2.getString(225), cmdBuy, Command2.backCommand);
                return;
            }
            case 6: {
                // Row indexes map to a target: 0, 5 and 6 give 1; 1 and 2 give 3; 3 and 4 give 2.
                // Slot target - 1 is the slot that row filters, for example row 3 gives target 2
                // and checks slot 1.
                selectedIndex = itemList.selectedIndex();
                int index = selectedIndex;
                byte target;
                if (kind == 1) {
                    switch (index) {
                        case 0:
                        case 5:
                        case 6: {
                            target = 1;
                            break;
                        }
                        case 1:
                        case 2: {
                            target = 3;
                            break;
                        }
                        case 3:
                        case 4: {
                            target = 2;
                            break;
                        }
                        default: {
                            target = 0;
                            break;
                        }
                    }
                } else {
                    target = 0;
                }

                // A missing or empty source slot dismisses the dialogs, and in kind 1 it sends the
                // target byte to request it. Outside kind 1 target stays 0, so this path is always
                // taken without sending.
                if (target <= 0 || itemLists == null || itemLists[target - 1] == null || itemLists[target - 1].isEmpty()) {
                    Dialog.dismiss(true);
                    if (kind == 1) {
                        Bounds.sendByte(target);
                    }
                } else {
                    loadCategory(target);
                }
                return;
            }
            case 7: {
                layoutRoot();
                fallbackCommand = cmdMain;
                leftCommand = null;
                // As with code 0, selection must exist before this reset.
                selection.removeAllElements();
                switch (mode) {
                    case 0: {
                        caption = Strings2.getString(21);
                        loadDefaults();
                        break;
                    }
                }
                return;
            }
            case 17: {
                if (selectedProduct != null && cmd.data != null) {
                    Integer[] params;
                    if ((params = (Integer[]) cmd.data) == null || params.length != 2) {
                        return;
                    }
                    Bounds.sendIdByte(selectedProduct.id, params[1].byteValue());
                    // This handler dismisses all dialogs, where the kind 2 handler only closes the
                    // popup.
                    Dialog.dismiss(true);
                }
                cmdBuy.data = null;
                return;
            }
            case 60: {
                selectedProduct = getCurrentItem();
                if (selectedProduct != null) {
                    if (selectedProduct.owner != -1 && selectedProduct.owner != GameConfig.currentHost.serverType) {
                        Dialog.showMessage(Strings2.getString(215), true);
                    } else {
                        scaleAmounts(new int[] {selectedProduct.quantity, selectedProduct.extraQuantity}, 1);
                    }
                }
                return;
            }
            case 62: {
                if (selectedProduct != null) {
                    if (selectedProduct.owner != -1 && selectedProduct.owner != GameConfig.currentHost.serverType) {
                        Dialog.showMessage(Strings2.getString(215), true);
                    } else {
                        scaleAmounts(new int[] {selectedProduct.quantity, selectedProduct.extraQuantity}, 1);
                    }
                }
                return;
            }
        }
    }

    /**
     * Multiplies the caller's array in place, then shows the amount rows. Kind 0 attaches the
     * multiplier as the command data, which reaches code 17 as params[0]. Example: {3, 0} with
     * multiplier 5 becomes {15, 0}, so only the coin row appears.
     */
    private void scaleAmounts(final int[] amounts, final int multiplier) {
        if (amounts == null || amounts.length == 0) {
            return;
        }
        Command2 cmd;
        switch (kind) {
            case 0: {
                Command2 dialogCommand = new Command2(4, Strings2.getString(59), this);
                dialogCommand.data = new Integer(multiplier);
                cmd = dialogCommand;
                break;
            }
            case 1:
            case 2:
            case 4: {
                cmd = new Command2(4, Strings2.getString(59), this);
                break;
            }
            default: {
                // Kinds outside 0, 1, 2 and 4 get code -1, which none of the switches in this
                // class handle.
                cmd = new Command2(-1, Strings2.getString(28), this);
                break;
            }
        }

        for (int i = 0; i < amounts.length; i++) {
            amounts[i] *= multiplier;
        }
        showAmounts(amounts, cmd);
    }

    /**
     * A null item is ignored. Otherwise the item goes into the cart vector given to setCartItems,
     * which must have been called first, and the cart view opens for the host's server type.
     */
    public final void addToCart(final Contact item) {
        if (item == null) {
            return;
        }
        Navigator.addItem(cart, item, false);
        CartView.show(cart, GameConfig.currentHost.serverType);
    }

    /**
     * Works from the focused panel itself rather than an index, so it stays correct for filtered
     * lists; a focused child that is not a Panel gives null.
     */
    private Contact getCurrentItem() {
        Widget selected;
        if ((selected = itemList.getSelectedChild(true)) instanceof Panel) {
            return (Contact) ((Panel) selected).item;
        }
        return null;
    }

    /**
     * Kind 0 handler, used in modes 0 and 1. Code 0 shows details (ShopItem lines for category 27
     * in mode 0, count and price in mode 1). Codes 2 and 3 open a quantity prompt preset to "1",
     * whose confirm is code 60. Codes 4 and 17 confirm a purchase, and 50 and 53 a sale. Other
     * codes go to the parent class.
     */
    private void handleItemAction(Object payload) {
        Command2 cmd = (Command2) ((Object[]) payload)[0];
        switch (cmd.code) {
            case 0: {
                if ((selectedItem = getSelectedItem()) == null) {
                    return;
                }
                if (mode == 0) {
                    if (category == 27) {
                        ShopItem entry = (ShopItem) selectedItem;
                        Vector info = new Vector();
                        String prefix;
                        String line;
                        // The quantity line lists owned and sold amounts, the same way
                        // showProductInfo combines its two amounts.
                        if (entry.ownedQty > 0 || entry.soldQty > 0) {
                            prefix = Strings2.getString(0) + ": ";
                            if (entry.ownedQty > 0) {
                                line = prefix + entry.ownedQty + " " + Strings2.getString(84);
                                if (entry.soldQty > 0) {
                                    line = line + ", " + entry.soldQty + " " + Strings2.getString(251);
                                }
                            } else {
                                line = prefix + entry.soldQty + " " + Strings2.getString(251);
                            }
                            info.addElement(line);
                        }

                        switch (entry.itemType) {
                            case 0:
                            case 1: {
                                line = Strings2.getString(1) + ": " + Strings2.getString(3) + " " + entry.power + " " + Strings2.getString(2);
                                info.addElement(line);
                                line = Strings2.getString(4) + ": " + entry.detail;
                                info.addElement(line);
                                line = Strings2.getString(5) + ": ";
                                if (entry.energyBase > 0 || entry.energyScale > 0) {
                                    // The numbers are added before the string is joined. Example:
                                    // energyBase 2 and energyScale 1 give 2 + 24 = 26, followed by
                                    // the unit text. The label alone is added when both bonuses
                                    // are zero.
                                    line += entry.energyBase + entry.energyScale * 24 + Strings2.getString(141);
                                }
                                if (entry.healthBonus > 0) {
                                    line += entry.healthBonus + Strings2.getString(142);
                                }
                                info.addElement(line);
                                if (entry.boost > 0) {
                                    prefix = Strings2.getString(6) + ": ";
                                    if (entry.boostBase > 0) {
                                        prefix += entry.boostBase + entry.boostScale * 24 + Strings2.getString(141);
                                    }
                                    if (entry.boostBonus > 0) {
                                        prefix += entry.boostBonus + Strings2.getString(142);
                                    }
                                    info.addElement(prefix);
                                }
                                int pct;
                                if ((pct = entry.priceBase == 0 ? 0 : (byte) (entry.price - entry.priceBase) * 100 / entry.priceBase) >= 0) {
                                    line = Strings2.getString(7) + ": " + entry.price + " " + Strings2.getString(84);
                                } else {
                                    line = Strings2.getString(7) + ": " + entry.price + " " + Strings2.getString(84);
                                }
                                info.addElement(line);
                                // Total cost is price times detail. Example: price 12 and detail 5
                                // give 60, formatted by MathUtil.
                                line = Strings2.getString(8) + ": " + MathUtil.format((long) (entry.price * entry.detail));
                                info.addElement(line);
                                if (entry.note != null && !entry.note.equals("")) {
                                    line = Strings2.getString(354) + ": " + entry.note;
                                    info.addElement(line);
                                }
                                // A requirement line appears only when the item's level
                                // requirement is above the host's currentServer value.
                                if (entry.levelReq > GameConfig.currentHost.currentServer) {
                                    line = Strings2.getString(145) + entry.levelReq;
                                    info.addElement(line);
                                }
                                break;
                            }
                            case 2: {
                                if (entry.note != null && !entry.note.equals("")) {
                                    line = Strings2.getString(354) + ": " + entry.note;
                                    info.addElement(line);
                                }
                                if (entry.levelReq > GameConfig.currentHost.currentServer) {
                                    line = Strings2.getString(145) + entry.levelReq;
                                    info.addElement(line);
                                }
                                break;
                            }
                        }

                        int count = info.size();
                        if (count > 0) {
                            String[] lines = new String[count];
                            for (int i = 0; i < count; i++) {
                                lines[i] = (String) info.elementAt(i);
                            }
                            // The dialog's action is cmdBuy (code 3), which re-prompts for
                            // quantity while selectedItem is still set.
                            CommandDialogs.instance.show(entry.icon, entry.picture, lines, null, new Command2(3, Strings2.getString(28), this), null, false);
                        }
                    }
                    return;
                }
                if (mode == 1) {
                    if (category == 27) {
                        showDetails(selectedItem);
                    } else {
                        showDetails(selectedItem);
                    }
                    return;
                }
                return;
            }
            case 1: {
                Dialog.dismiss(true);
                if (category == 27) {
                    FarmScreen.getInstance().navigate(1);
                    return;
                }
                return;
            }
            case 2: {
                selectedItem = getSelectedItem();
                if (category == 27) {
                    Dialog.show(Strings2.getString(9), cmdUse, Command2.backCommand, 1);
                    // The preset "1" becomes the multiplier readBalance returns when the user
                    // confirms without editing.
                    if (activePopup instanceof ChoiceDialog) {
                        ((ChoiceDialog) activePopup).textBox.setText("1");
                        return;
                    }
                }
                return;
            }
            case 3: {
                if (selectedItem == null) {
                    return;
                }
                if (category == 27) {
                    Dialog.show(Strings2.getString(9), cmdUse, Command2.backCommand, 1);
                    if (activePopup instanceof ChoiceDialog) {
                        ((ChoiceDialog) activePopup).textBox.setText("1");
                        return;
                    }
                }
                return;
            }
            case 4: {
                cmdBuy = new Command2(17, Strings2.getString(28), this);
                cmdBuy.data = cmd.data;
                Dialog.show(Strings2.getString(225), cmdBuy, Command2.backCommand);
                return;
            }
            case 17: {
                // params[0] is the multiplier set by scaleAmounts and params[1] the chosen amount
                // row. The purchase is sent only for category 27, but the dialogs are dismissed in
                // every case that passes the checks.
                if (selectedItem != null && cmd.data != null) {
                    Integer[] params;
                    if ((params = (Integer[]) cmd.data) == null || params.length != 2) {
                        return;
                    }
                    if (category == 27) {
                        buyShopItem(selectedItem.id, params[0], params[1].byteValue());
                    }
                    Dialog.dismiss(true);
                }
                // After the data is cleared this case runs on into case 5, so the popups close as
                // well. A malformed data array returns early and skips both steps.
                cmdBuy.data = null;
                // falls through to close the popups
            }
            case 5: {
                clearPopups();
                return;
            }
            case 6: {
                int index;
                if ((index = itemList.selectedIndex()) < 0) {
                    return;
                }
                selectedIndex = index;
                // A loaded slot is shown directly. Otherwise category 27 requests it from the
                // server (rows 0, 1 and 2 map to service bytes 121, 122 and 123, with 121 for
                // anything else), and other categories clear every slot when row 0 is picked.
                if (itemLists[index] != null) {
                    loadCategory(index);
                    fallbackCommand = cmdRefresh;
                    return;
                }
                if (category == 27) {
                    int serviceType;
                    switch (index) {
                        case 0: {
                            serviceType = 121;
                            break;
                        }
                        case 1: {
                            serviceType = 122;
                            break;
                        }
                        case 2: {
                            serviceType = 123;
                            break;
                        }
                        default: {
                            serviceType = 121;
                            break;
                        }
                    }
                    Packet packet = new Packet(108);
                    // Write failures are ignored and the packet is still sent; it is released only
                    // after sending.
                    try {
                        packet.getOutput().writeByte(3);
                        packet.getOutput().writeByte(serviceType);
                        packet.getOutput().writeByte(0);
                        packet.getOutput().writeByte(100);
                    } catch (Exception e) {
                    }
                    Connection.instance.send(packet);
                    packet.release();
                } else if (index == 0) {
                    for (int i = 0; i < itemLists.length; i++) {
                        itemLists[i] = null;
                    }
                }
                Dialog.dismiss(true);
                return;
            }
            case 7: {
                // Refresh: mode 0 rebuilds the default rows, and mode 1 re-adds the existing list
                // after the root layout.
                layoutRoot();
                fallbackCommand = cmdMain;
                leftCommand = null;
                switch (mode) {
                    case 0: {
                        caption = Strings2.getString(21);
                        loadDefaults();
                        break;
                    }
                    case 1: {
                        add(itemList);
                        break;
                    }
                }
                return;
            }
            case 8: {
                Command2 backCommand = new Command2(9, Strings2.getString(59), this);
                Dialog.show(Strings2.getString(33) + "?", backCommand, Command2.backCommand);
                return;
            }
            case 9: {
                // The stock send goes out only when slot 4 holds at least one entry.
                if (itemLists[4] == null || itemLists[4].isEmpty()) {
                    return;
                }
                Dialog.dismiss(true);
                Bounds.sendDefault();
                return;
            }
            case 10: {
                if (selectedItem != null) {
                    Dialog.dismiss(true);
                    Bounds.sendIdAmount(selectedItem.id, selectedItem.count);
                    return;
                }
                return;
            }
            case 11: {
                return;
            }
            case 50: {
                if (selectedItem != null) {
                    // Sale quantity prompt preset to "1": confirm is cmdClose (code 53), cancel is
                    // cmdSell (code 5, which clears the popups).
                    Dialog.show(Strings2.getString(153), cmdClose, cmdSell, 1);
                    try {
                        if (activePopup instanceof ChoiceDialog) {
                            ((ChoiceDialog) activePopup).textBox.setText("1");
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            case 51: {
                Dialog.show(Strings2.getString(155) + totalText + ".", cmdHelp, cmdSell);
                return;
            }
            case 52: {
                Dialog.dismiss(true);
                Bounds.sendDefault();
                return;
            }
            case 53: {
                if (selectedItem == null) {
                    return;
                }
                try {
                    ChoiceDialog dialog = (ChoiceDialog) activePopup;
                    // A text that is not a number, or a popup that is not a ChoiceDialog, ends in
                    // the catch and sends nothing.
                    int quantity = Integer.parseInt(dialog.getOptionText(0));
                    Bounds.sendIntPair(selectedItem.id, quantity);
                    Dialog.dismiss(true);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 60: {
                int value;
                // Multiplies the entry's two slot amounts by the typed quantity. Example: slotsA
                // 4, slotsB 2 and quantity 3 show rows of 12 and 6.
                if ((value = readBalance()) > 0 && selectedItem != null) {
                    int[] amounts = new int[] {selectedItem.slotsA, selectedItem.slotsB};
                    scaleAmounts(amounts, value);
                }
                return;
            }
            case 70: {
                selectedItem = getSelectedItem();
                Vector commands = new Vector();
                commands.addElement(new Command2(9, Strings2.getString(33), this));
                showMenu(commands, 0);
                return;
            }
            case 71: {
                hidePrice = true;
                return;
            }
            case 72: {
                Vector commands = new Vector();
                commands.addElement(cmdClose);
                ((Screen) Display2.currentScreen).showMenu(commands, 2);
                return;
            }
            case 73: {
                if ((selectedItem = getSelectedItem()) != null) {
                    try {
                        // The dialog reference is taken before dismissal, so its text can still be
                        // read afterwards.
                        ChoiceDialog dialog = (ChoiceDialog) activePopup;
                        Dialog.dismiss(true);
                        int quantity = Integer.parseInt(dialog.getOptionText(0));
                        Bounds.sendIdAmount(selectedItem.id, quantity);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            case 74: {
                if ((selectedItem = getSelectedItem()) != null) {
                    try {
                        Dialog.dismiss(true);
                        Bounds.sendIntPair(selectedItem.id, selectedItem.count);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            default: {
                super.handleEvent(payload);
            }
        }
    }

    /**
     * Creates slot 4 when missing, then rebuilds totalCost as the sum of its count fields.
     * Example: counts 3 and 4 give 7.
     */
    private static void resetStockTotal() {
        totalCost = 0;
        if (itemLists[4] == null) {
            itemLists[4] = new Vector();
        }
        for (int count = itemLists[4].size(), i = 0; i < count; i++) {
            MenuEntry entry = (MenuEntry) itemLists[4].elementAt(i);
            totalCost += entry.count;
        }
    }

    /**
     * A zero first argument shows a failure message; any other value is passed on to the HUD
     * scroll. listIdx is compared with entry ids, and quantity is subtracted from the count of the
     * first matching entry in each slot.
     */
    public final void removeFromStock(int entryId, int listIdx, int quantity) {
        clearPopups();
        String message;
        if (entryId == 0) {
            message = Strings2.getString(50);
            Dialog.showMessage(message, true);
        } else {
            message = Strings2.getString(49);
            Dialog.showPending(message, false);
            for (int idx = 0; idx < itemLists.length; idx++) {
                if (itemLists[idx] != null) {
                    int count = itemLists[idx].size();
                    for (int j = 0; j < count; j++) {
                        MenuEntry entry = (MenuEntry) itemLists[idx].elementAt(j);
                        if (entry.id == listIdx) {
                            // Example: count 5 minus 2 leaves 3 and relabels the entry with the
                            // new count; subtracting 5 leaves 0 and removes the entry. The break
                            // after a match is needed because removeElement shifts the vector.
                            entry.count -= quantity;
                            entry.label = Strings2.getString(9) + ": " + entry.count;
                            if (entry.count <= 0) {
                                itemLists[idx].removeElement(entry);
                            }
                            break;
                        }
                    }
                }
            }

            resetStockTotal();
            // computeTotal reads currentItems, so a list must have been shown before this call.
            totalText = MathUtil.format((long) computeTotal());
            if (entryId != 0) {
                HudRenderer.startScroll(entryId);
            }
        }
    }

    /**
     * A zero status shows a failure message. Otherwise it empties stock slot 4, which must already
     * exist because it is cleared before resetStockTotal could create it, and sets the total text
     * to "0". Both paths close the popups and relayout the list.
     */
    public final void resetStock(int status) {
        if (status == 0) {
            String message = Strings2.getString(50);
            Dialog.showMessage(message, true);
        } else {
            String message;
            message = Strings2.getString(49);
            Dialog.showPending(message, false);
            itemLists[4].removeAllElements();
            resetStockTotal();
            totalText = "0";
        }

        clearPopups();
        itemList.relayout();
    }

    /**
     * Sums unitValue * count over currentItems; a null currentItems fails at size().
     */
    private int computeTotal() {
        int total = 0;
        for (int count = currentItems.size(), i = 0; i < count; i++) {
            MenuEntry entry = (MenuEntry) currentItems.elementAt(i);
            total += entry.unitValue * entry.count;
        }
        return total;
    }

    /**
     * Empties every existing slot in place, so any other holder of those vectors, such as
     * currentItems, sees them empty too. Unless keepArrays is set, it then allocates a fresh
     * five-slot array. A null array is handled.
     */
    public static void clearLists(boolean keepArrays) {
        shopImage = null;
        if (itemLists != null) {
            for (int listIdx = 0; listIdx < itemLists.length; listIdx++) {
                if (itemLists[listIdx] != null) {
                    itemLists[listIdx].removeAllElements();
                }
            }
        }
        if (!keepArrays) {
            itemLists = new Vector[5];
        }
    }

    /**
     * Two lines, count and unit price, with cmdDelete (code 50) as the action that starts the sale
     * prompt.
     */
    private void showDetails(MenuEntry item) {
        String[] details = new String[2];
        details[0] = Strings2.getString(9) + ": " + item.count;
        details[1] = Strings2.getString(7) + ": " + item.unitValue + " " + Strings2.getString(84);
        CommandDialogs.instance.show(item.icon, item.picture, details, null, cmdDelete, null, false);
    }

    public static void initInventories() {
        itemLists = new Vector[5];
    }

    /**
     * Leaves itemLists null; methods that index it fail until initInventories or clearLists(false)
     * allocates it again.
     */
    public static void clearStatics() {
        itemLists = null;
        shopImage = null;
        totalCost = 0;
    }

    /**
     * Packet 108 layout: byte 3, byte 94, int itemId, int amount, then the last argument as a
     * single byte. The code 17 handler passes the chosen amount row index there. Write failures
     * are ignored, and the packet is sent and then released.
     */
    private static void buyShopItem(int itemId, int amount, int quantity) {
        Packet packet = new Packet(108);

        try {
            packet.getOutput().writeByte(3);
            packet.getOutput().writeByte(94);
            packet.getOutput().writeInt(itemId);
            packet.getOutput().writeInt(amount);
            packet.getOutput().writeByte(quantity);
        } catch (Exception e) {
        }

        Connection.instance.send(packet);
        packet.release();
    }
}
