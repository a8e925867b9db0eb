/*
 * Shows a right-aligned scrolling list whose rows, soft keys and menus depend on the type byte:
 * types 0 and 3 list HudTarget entries, 1 and 2 BonusPanel entries, and 4 uses CoverPanel rows
 * built by ShopScreen. A caller constructs it, then fills it with setItems, or with setItemsForId
 * for type 4; both rebuild the list and hand it to arrangeList for focus and display. Every row
 * and menu command is a Command2 with this screen as callback, so handle receives them all and
 * branches first on type, then on command id, with the command data carrying the row payload. The
 * selected and marked vectors, pendingTarget and subMenu carry state between callbacks, and close
 * sets finished so that later callbacks are ignored.
 */
package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemListScreen extends BaseScreen implements Callback {

    /**
     * Chooses the panel width, soft keys, row commands, option menu and handle branch; values 0 to
     * 4 are handled.
     */
    public byte type;
    private Vector items = new Vector();
    /**
     * Replaced by setItems and setItemsForId; the empty instance created here is only a
     * placeholder until then.
     */
    private Component list = new Component();
    /**
     * Row that options apply to; taken from the list when options open and used afterwards to
     * refocus that row once popups close.
     */
    private int selectedIndex;

    /**
     * Width of one background tile, read once in the constructor for paintBackground.
     */
    private int tileWidth;
    /**
     * Static, so every instance shares it; the latest constructor or cinitclone sets it, and it
     * decides the panel width.
     */
    private static int itemWidth;

    /**
     * Entries chosen by the user: type 0 rows are moved here, and for type 1 it is the caller's
     * vector given to setSelected.
     */
    private Vector selected = new Vector();
    /**
     * Copy of the selection taken in setSelected, used by type 1 command 3 to restore it.
     */
    private Vector marked = new Vector();

    /**
     * Set by close; once true, handle ignores every further command.
     */
    private boolean finished = false;
    /**
     * Set when a type 1 entry is toggled, so the back command asks for confirmation instead of
     * closing at once.
     */
    private boolean confirmPending = false;

    /**
     * Holds the row for type 3 options, or the BonusPanel waiting for a price in type 2.
     */
    private Object pendingTarget; // pending item for options

    /**
     * For type 4 it carries the id-3 command whose data is the context id; after command 2 it is
     * replaced by the input dialog's header so the typed text can be read.
     */
    private InputField subMenu;

    /**
     * False when a type 0 list has more than 20 entries; rows then keep shared images and
     * refreshItems skips per-entry images.
     */
    private boolean ready;

    /**
     * Row width passed to createItem: tile width less padding on both sides.
     */
    private static int itemMargin;

    static {
        Static.regClass(23);
        // Gives itemWidth and itemMargin values before the first instance is built.
        cinitclone();
    }

    /**
     * Computes the panel width from type, docks the panel to the right screen edge and sets soft
     * keys; every type gets a left command with id 0, and type 4 also gets a right command with id
     * 6.
     */
    public ItemListScreen(byte type) {
        this.type = type;
        closable = true;
        switch (type) {
        default:
            itemWidth = 70;
            break;
        case 4:
            // Example: a 176-pixel screen gives 130; a 128-pixel screen with padding 4 gives 128 -
            // 8 = 120.
            if (GameCanvas.screenWidth > 130)
                itemWidth = 130;
            else
                itemWidth = GameCanvas.screenWidth - (UiPainter.padding << 1);
            break;
        case 0:
        case 3:
            itemWidth = 100;
        }
        // Starts at x = screenWidth; the next line moves it so its right edge meets the screen
        // edge, e.g. 176 - 100 = 76.
        setBounds(GameCanvas.screenWidth, 1, itemWidth, GameCanvas.screenHeight - UiPainter.margin - 2);
        x = GameCanvas.screenWidth - itemWidth;
        this.selectedIndex = AppConfig.storedValue;
        // items is still empty here, so any stored value of zero or more falls back to 0.
        if (selectedIndex > items.size() - 1)
            selectedIndex = 0;
        Assets.tiles.frameImage.getHeight();
        Assets.loader.load();
        tileWidth = Assets.tiles.tileImage.getWidth();

        switch (this.type) {
        case 1:
            leftCommand = new Command2(0, StringTable.getString(46), this);
            break;
        case 2:
            leftCommand = new Command2(0, StringTable.getString(46), this);
            break;
        case 3:
            leftCommand = new Command2(0, StringTable.getString(46), this);
            break;
        case 0:
            leftCommand = new Command2(0, StringTable.getString(11), this);
            break;
        case 4:
            leftCommand = new Command2(0, StringTable.getString(11), this);
            rightCommand = new Command2(6, StringTable.getString(37), this);
            break;
        }

        finished = false;
        ready = true;
    }

    /**
     * Clears popups on the current screen before showing; in auth mode 27 it also dismisses the
     * FarmScreen and sets its mode to 3.
     */
    public final void onShow(boolean instant) {
        ((Screen) GameCanvas.currentScreen).clearPopups();
        super.onShow(instant);
        if (AppConfig.authMode == 27) {
            FarmScreen.getInstance().dismiss();
            FarmScreen.getInstance().mode = 3;
        }
    }

    /**
     * Stores source as the entries, rebuilds the list with one 60-pixel row per entry and shows
     * it; type 4 builds nothing here and is filled by setItemsForId.
     */
    public final void setItems(Vector source) {
        this.items = source;

        resetLayout();

        // The old list is cleared before the reference is dropped.
        if (this.list != null) {
            list.clear();
            list = null;
        }

        list = new Component(0, 1, width - (UiPainter.padding << 1),
                height - (UiPainter.padding << 1));
        int itemCount = source.size();
        // Content height leaves room for two spare rows; e.g. 5 entries give 60 * 7 = 420.
        list.setContentSize(width, 60 * (itemCount + 2));

        switch (this.type) {

        case 1:
            for (int i = 0; i < itemCount; i++) {
                BonusPanel opt = (BonusPanel) items.elementAt(i);
                Command2 detailCmd;
                // The equip command's label follows the current equipped state; handle case 1
                // updates it after Dispatcher.select.
                if (opt.equipped) {
                    detailCmd = new Command2(1, StringTable.getString(254), this);
                } else {
                    detailCmd = new Command2(1, StringTable.getString(255), this);
                }
                Component targetList = list;
                // Primary command 4 opens details and alternative command 1 toggles the entry;
                // both carry the entry as data.
                Frame item = createItem(itemMargin, 60, "", 
                        new Command2(4, StringTable.getString(79), this), detailCmd, opt, 1);
                targetList.addItem(item, false);
            }
            arrangeList();
            break;

        case 2:
            for (int i = 0; i < itemCount; i++) {
                BonusPanel crop = (BonusPanel) items.elementAt(i);
                Component targetList = list;
                // Command 2 lets the panel install its own commands, and command 1 opens the
                // options menu.
                Frame item = createItem(itemMargin, 60, "", 
                        new Command2(2, StringTable.getString(79), this),
                        new Command2(1, StringTable.getString(247), this), crop, 0);
                targetList.addItem(item, false);
            }
            arrangeList();
            break;

        case 3:
            for (int i = 0; i < itemCount; i++) {
                HudTarget buddy = (HudTarget) items.elementAt(i);
                // Skips the entry whose id equals the configured appName.
                if (buddy.id == AppConfig.recordConfig.appName)
                    continue;
                DialogManager.openWith(BuddyScreen.buddyGroup, buddy.id, buddy.data);
                Component targetList = list;
                Frame item = createItem(itemMargin, 60, buddy.data, null,
                        new Command2(4, StringTable.getString(247), this), buddy, 0);
                targetList.addItem(item, false);
            }
            arrangeList();
            break;

        case 0:
            Image placeholderImage = ImageLoader.load("/profile.dat", 42);
            Image personImage = ImageLoader.load("/profile.dat", 41);
            // Above 20 entries, per-entry images are not loaded; each row gets one of two shared
            // images chosen by kind.
            if (itemCount > 20)
                ready = false;
            for (int i = 0; i < itemCount; i++) {
                HudTarget target = (HudTarget) items.elementAt(i);
                if (target.id == AppConfig.recordConfig.appName)
                    continue;
                DialogManager.openWith(BuddyScreen.buddyGroup, target.id, target.data);
                Component targetList = list;
                Frame item = createItem(itemMargin, 60, target.data, null,
                        new Command2(4, StringTable.getString(247), this), target, 0);
                if (!ready) {
                    if (target.kind == 1)
                        item.setImage(personImage);
                    else
                        item.setImage(placeholderImage);
                }
                targetList.addItem(item, false);
            }
            arrangeList();
            break;

        case 4:
            break;
        }

    }

    /**
     * Builds the list only for type 4, from source through ShopScreen.buildItemList, and tags each
     * row with id; other types are left with an empty list that is never shown.
     */
    public final void setItemsForId(int id, Vector source) {
        this.items = source;

        resetLayout();

        if (this.list != null) {
            list.clear();
            list = null;
        }
        // Boxed once so the input command and every row share the same id object.
        Integer contextId = new Integer(id);
        // The id-3 command is fired after an amount is entered; its data supplies the context id
        // for the coin calculation.
        subMenu = new InputField();
        subMenu.command = new Command2(3, StringTable.getString(59), this);
        subMenu.command.data = contextId;
        list = new Component(0, 1, width - (UiPainter.padding << 1),
                height - (UiPainter.padding << 1));
        int itemCount = source.size();
        list.setContentSize(width, 60 * (itemCount + 2));

        switch (this.type) {
        case 4:
            // With a top bar present, moves the list top down by one margin and shrinks the height
            // to match.
            if (((Screen) GameCanvas.currentScreen).topBar != null) {
                top = innerTop += UiPainter.margin;
                height -= UiPainter.margin;
            }
            list = ShopScreen.buildItemList(new Rect(0, UiPainter.padding, width - (UiPainter.padding << 1),
                    height - (UiPainter.padding << 1)), source, null,
                    new Command2(1, StringTable.getString(140), this), null, false, UiPainter.itemHeight);
            int j = list.size();
            while (--j >= 0) {
                // Each row from ShopScreen is a CoverPanel; it gets mode2 1 and the context id as
                // its command data.
                CoverPanel giftItem = (CoverPanel) list.itemAt(j);
                giftItem.mode2 = 1;
                giftItem.command.data = contextId;
            }
            arrangeList();
        }
    }

    /**
     * Runs at the end of each list build: resets scrolling, makes the list a single cyclic
     * scrolling column, adds it to the screen, focuses the first row and re-shows the screen
     * instantly.
     */
    private void arrangeList() {
        if (list == null)
            return;
        Component l = list;
        list.scrollX = 0;
        l.scrollY = 0;
        list.layoutMode = 2;
        list.setColumns(1);
        list.scrollable = true;
        list.cyclic = true;
        addComponent(l, false);
        // Guards an empty list, where itemAt(0) has no row.
        if (list.size() > 0)
            list.itemAt(0).focus();
        // onShow also clears popups on the current screen.
        onShow(true);
    }

    /**
     * Builds one 60-pixel ItemBadge row; altCmd becomes the row command and primaryCmd its action,
     * both carrying payload. altCmd must not be null because its data is set unconditionally,
     * while primaryCmd may be.
     */
    private Frame createItem(int w, int h, String name, Command2 primaryCmd, Command2 altCmd, Object payload,
            int flags) {
        ItemBadge item = new ItemBadge(this, name, Assets.itemBackground);
        item.setBounds(0, 0, w, 60);
        item.size = 32;
        item.yOffset = 17;
        item.anchor = 2;
        item.style = 1;
        item.flags = 0;
        item.background = Assets.itemBackground;
        item.border = Assets.itemBorder;
        item.command = altCmd;
        altCmd.data = payload;
        item.action = primaryCmd;
        item.color = 0xff316ac5;
        if (primaryCmd != null)
            primaryCmd.data = payload;
        // Counts above 1 are shown as text; the calls here pass 0 or 1, so text stays null.
        item.count = flags;
        if (flags > 1)
            item.text = Integer.toString(flags);
        else
            item.text = null;
        return item;
    }

    /**
     * Tiles the tile image along the top inside a 2-pixel inset, then restores the caller's clip.
     */
    public final void paintBackground() {
        int cx = GameCanvas.graphics.getClipX();
        int cy = GameCanvas.graphics.getClipY();
        int cw = GameCanvas.graphics.getClipWidth();
        int ch = GameCanvas.graphics.getClipHeight();
        GameCanvas.graphics.clipRect(2, 2, width - 4, height - 4);
        // One extra tile covers the remainder; width 100 with tile width 32 gives 4 tiles, 128
        // pixels, trimmed by the clip.
        int tileCount = width / tileWidth + 1;
        for (int i = 0; i < tileCount; i++) {
            GameCanvas.graphics.drawImage(Assets.tiles.tileImage, i * tileWidth, 0, 0);
        }
        GameCanvas.graphics.setClip(cx, cy, cw, ch);
    }

    /**
     * data is an Object array whose first element is the fired Command2; that command's id selects
     * the action within the branch for this type.
     */
    public final void handle(Object data) {
        if (finished)
            return;
        switch (type) {
        // Type 4 ids: 0 closes, 1 takes the selected row, 6 opens a menu of 2 and 7, 2 asks for an
        // amount, 3 applies it, and 7 sets mode -2.
        case 4:
            int code = ((Command2) ((Object[]) data)[0]).id;
            switch (code) {
            case 1:
                CoverPanel giftItem = (CoverPanel) list.getSelectedItem(true);
                if (giftItem != null) {
                    Screen popup = (Screen) GameCanvas.currentScreen;
                    popup.removePopup();
                    TradeItem gift = (TradeItem) giftItem.tradeItem;
                    // Records the previous fallbackPort before it is overwritten with the chosen
                    // id.
                    FarmController.record(AppConfig.fallbackPort, AppConfig.recordConfig.appName);
                    FarmController.adjustCoins(gift.id);
                    AppConfig.fallbackPort = gift.id;
                    BaseScreen.popScreen(true);
                }
                break;
            case 0:
                close();
                break;
            case 6:
                Vector extOpts = new Vector();
                extOpts.addElement(new Command2(2, StringTable.getString(508), this));
                extOpts.addElement(new Command2(7, StringTable.getString(167), this));
                ((Screen) GameCanvas.currentScreen).showMenu(extOpts, 0);
                break;
            case 2:
                // The new dialog's header takes over the id-3 command, and subMenu points at that
                // header so case 3 reads the typed text.
                BaseScreen.showInputDialog(StringTable.getString(508), null, Command2.exitCommand, 1);
                ChoiceDialog dlg = (ChoiceDialog) Screen.popupStack;
                dlg.header.command = subMenu.command;
                subMenu = dlg.header;
                break;
            case 3:
                if (subMenu != null) {
                    int coinTarget = 0;
                    String entry = subMenu.getText();
                    try {
                        // Non-numeric input throws and returns with the dialog still open;
                        // negative amounts also return.
                        coinTarget = Integer.parseInt(entry);
                        if (coinTarget < 0)
                            return;
                        ((Screen) GameCanvas.currentScreen).clearPopups();
                        int reqCoins = ((Integer) subMenu.command.data).intValue();
                        FarmController.record(AppConfig.fallbackPort, AppConfig.recordConfig.appName);
                        // Example: context id 3 and entry 500 give 3 * 10000 - 500 = 29500.
                        FarmController.adjustCoins(reqCoins * 10000 - coinTarget);
                        AppConfig.fallbackPort = coinTarget;
                        BaseScreen.popScreen(true);
                    } catch (Exception e) {
                        return;
                    }
                    break;
                } else
                    break;
            case 7:
                FarmController.setMode(-2);
                BaseScreen.popScreen(true);
                break;
            }
            return;

        // Type 2 ids: 0 closes and drops the held item, 1 opens options, 2 installs panel
        // commands, 3 holds the entry, 4 opens the price menu, 7 confirms, 5 applies the price, 6
        // cancels, and 8 and 9 map to 3 and 4.
        case 2:
            int cmdId = ((Command2) ((Object[]) data)[0]).id;
            switch (cmdId) {
            case 0:
                WorldScene.releaseHeldItem();
                Dispatcher.pendingItem = null;
                close();
                break;
            case 1:
                // Kept so cases 3, 5 and 6 can refocus the same row.
                selectedIndex = list.getSelectedIndex();
                Item crop = list.getSelectedItem(true);
                if (crop instanceof ItemBadge) {
                    Vector menuOpts2 = new Vector();
                    Screen menuScreen2 = (Screen) GameCanvas.currentScreen;
                    Command2 optionsCmd = new Command2(3, StringTable.getString(256), this);
                    optionsCmd.data = crop.command.data;
                    Command2 closeCmd = new Command2(4, StringTable.getString(28), this);
                    closeCmd.data = crop.command.data;
                    menuOpts2.addElement(optionsCmd);
                    menuOpts2.addElement(closeCmd);
                    menuScreen2.showMenu(menuOpts2, 2);
                    // Cancelling this menu sends id 6, which returns focus to the row.
                    SelectionMenu popupMenu = ((Screen) GameCanvas.currentScreen).menu;
                    if (popupMenu != null)
                        popupMenu.cancelCommand = new Command2(6, StringTable.getString(46), this);
                }
                break;
            case 2:
                if (((Command2) ((Object[]) data)[0]).data != null && ((Command2) ((Object[]) data)[0]).data instanceof BonusPanel) {
                    BonusPanel entry3 = (BonusPanel) ((Command2) ((Object[]) data)[0]).data;
                    Command2 closeCmd2 = new Command2(9, StringTable.getString(28), this);
                    Command2 optionsCmd2 = new Command2(8, StringTable.getString(256), this);
                    optionsCmd2.data = entry3;
                    closeCmd2.data = entry3;
                    // Panel commands 8 and 9 are mapped to 3 and 4 further down.
                    entry3.setCommands(false, optionsCmd2, closeCmd2, null);
                }
                break;
            case 3:
                focus();
                // The bounds check keeps focus away from a missing row.
                if (selectedIndex >= 0 && selectedIndex < list.size())
                    list.itemAt(selectedIndex).focus();
                BonusPanel selected = (BonusPanel) ((Command2) ((Object[]) data)[0]).data;
                WorldScene.setHeldItem(selected);
                Dispatcher.pendingItem = selected;
                break;
            case 4:
                BaseScreen.popScreen(true);
                BonusPanel buyItem = (BonusPanel) ((Command2) ((Object[]) data)[0]).data;
                // Kept for case 5, because the price command carries only the price data.
                pendingTarget = buyItem;
                Command2 priceCmd = new Command2(7, StringTable.getString(28), this);
                // Passes the entry position; the menu's command 7 leads to the confirmation
                // dialog.
                ShopScreen.showPriceMenu(new int[]{buyItem.posX, buyItem.posY}, priceCmd);
                break;
            case 5:
                ((Screen) GameCanvas.currentScreen).removePopup();
                focus();
                if (selectedIndex >= 0 && selectedIndex < list.size())
                    list.itemAt(selectedIndex).focus();
                if (pendingTarget != null && pendingTarget instanceof BonusPanel) {
                    BonusPanel priceTarget = (BonusPanel) pendingTarget;
                    // Expects a two-element array; only the second value is used, as a byte.
                    Integer[] priceData = (Integer[]) ((Command2) ((Object[]) data)[0]).data;
                    if (priceData != null && priceData.length == 2) {
                        WorldScene.releaseHeldItem();
                        Dispatcher.pendingItem = null;
                        Rect.processWith(priceTarget.typeId, priceData[1].byteValue());
                    }
                }
                break;
            case 6:
                if (((Screen) GameCanvas.currentScreen).menu != null) {
                    SelectionMenu.returnToGame();
                }
                focus();
                if (selectedIndex >= 0 && selectedIndex < list.size())
                    list.itemAt(selectedIndex).focus();
                break;
            case 7:
                Command2 confirmTrade = new Command2(5,
                        StringTable.getString(28), this);
                // Forwards the chosen price data to command 5.
                confirmTrade.data = ((Command2) ((Object[]) data)[0]).data;
                BaseScreen.showDialog(StringTable.getString(225), confirmTrade, Command2.exitCommand);
                break;
            // Rewrites the id to 3 and fires the same command again, reusing the id-3 handling.
            case 8:
                ((Screen) GameCanvas.currentScreen).removePopup();
                ((Command2) ((Object[]) data)[0]).id = 3;
                ((Command2) ((Object[]) data)[0]).fire(new Object[]{((Command2) ((Object[]) data)[0])});
                break;
            // Rewrites the id to 4 and fires the same command again, reusing the id-4 handling.
            case 9:
                ((Screen) GameCanvas.currentScreen).removePopup();
                ((Command2) ((Object[]) data)[0]).id = 4;
                ((Command2) ((Object[]) data)[0]).fire(new Object[]{((Command2) ((Object[]) data)[0])});
                break;
            }
            return;

        // Type 3 ids: 0 closes, 4 opens options for the selected row, then 1, 5 or 6 act on that
        // row's HudTarget.
        case 3:
            switch (((Command2) ((Object[]) data)[0]).id) {
            case 0:
                close();
                break;
            case 1:
                if (pendingTarget != null) {
                    ((Screen) GameCanvas.currentScreen).removePopup();
                    HudTarget prefsTarget = (HudTarget) ((ItemBadge) pendingTarget).command.data;
                    Dispatcher.inspecting = true;
                    // authMode is set to 29 before DialogManager.open runs.
                    AppConfig.authMode = 29;
                    DialogManager.open(prefsTarget);
                }
                break;
            case 4:
                // Stored because the option commands carry no data.
                pendingTarget = list.getSelectedItem(true);
                if (pendingTarget != null) {
                    showOptions();
                }
                break;
            case 5:
                if (pendingTarget != null) {
                    ItemBadge linked = (ItemBadge) pendingTarget;
                    Rect.process(((HudTarget) linked.command.data).id);
                    BaseScreen.popScreen(true);
                }
                break;
            case 6:
                if (pendingTarget != null) {
                    Item buddly = (Item) pendingTarget;
                    HudTarget buddyNpc = (HudTarget) buddly.command.data;
                    DialogManager.openByName(buddyNpc.data);
                }
                break;
            }
            return;

        // Type 1 ids: 4 shows details, 1 toggles, 2 applies tags, 3 restores, and 0 goes back.
        case 1:
            int choiceId = ((Command2) ((Object[]) data)[0]).id;
            switch (choiceId) {
            case 4:
                if (((Command2) ((Object[]) data)[0]).data != null && ((Command2) ((Object[]) data)[0]).data instanceof BonusPanel) {
                    BonusPanel entry = (BonusPanel) ((Command2) ((Object[]) data)[0]).data;
                    entry.showDetail(null, null, null);
                }
                break;
            case 1:
                confirmPending = true;
                Item opt = list.getSelectedItem(true);
                if (opt instanceof ItemBadge) {
                    ItemBadge equipBtn = (ItemBadge) opt;
                    if (equipBtn.command != null && equipBtn.command.data != null) {
                        BonusPanel storyEntry = (BonusPanel) equipBtn.command.data;
                        // Entries whose status is neither the configured authMode nor -1 only show
                        // a notice.
                        if (storyEntry.status != AppConfig.recordConfig.authMode && storyEntry.status != -1) {
                            BaseScreen.showNotice(StringTable.getString(215), true);
                        } else {
                            Dispatcher.select(selected, storyEntry, true);
                            if (type == 1) {
                                if (storyEntry.equipped)
                                    equipBtn.command.label = StringTable.getString(254);
                                else
                                    equipBtn.command.label = StringTable.getString(255);
                            }
                        }
                    }
                }
                break;
            case 2:
                // Collects the non-null tags of the selected entries; processNames and applyState
                // run only when at least one exists.
                int selectedCount = selected.size();
                Vector tags = new Vector();
                if (selectedCount > 0) {
                    for (int i = 0; i < selectedCount; i++) {
                        String tag = ((BonusPanel) selected.elementAt(i)).tag;
                        if (tag != null)
                            tags.addElement(tag);
                    }
                    String[] tagArray = new String[tags.size()];
                    if (tagArray.length > 0) {
                        for (int i = 0; i < tagArray.length; i++)
                            tagArray[i] = (String) tags.elementAt(i);
                        Rect.processNames(tagArray);
                        AppConfig.recordConfig.applyState(AppConfig.recordConfig.state);
                    }
                }
                close();
                ((Screen) GameCanvas.currentScreen).removePopup();
                break;
            case 3:
                // Restores the selection from marked; the countdown adds them in reverse, so
                // marked [a, b, c] gives selected [c, b, a].
                selected.removeAllElements();
                int markCount = marked.size();
                while (--markCount >= 0) {
                    selected.addElement(marked.elementAt(markCount));
                }
                Avatar.layoutItems(selected, AppConfig.recordConfig.authMode);
                close();
                ((Screen) GameCanvas.currentScreen).removePopup();
                break;
            case 0:
                if (type == 2) {
                    close();
                    return;
                }
                // After a toggle, back asks first: 2 applies and 3 restores.
                if (confirmPending) {
                    Command2 primaryCmd = new Command2(2, StringTable.getString(59), this);
                    Command2 secondaryCmd = new Command2(3, StringTable.getString(46), this);
                    BaseScreen.showDialog(StringTable.getString(257), primaryCmd, secondaryCmd);
                    return;
                }
                close();
                break;
            }
            return;

        // Type 0 ids: 0 goes back, 4 shows options, 10 opens, 3 processes one entry, 5 moves a row
        // to the selection, 6 processes the selection, and 7 discards it.
        case 0:
            Command2 c = (Command2) ((Object[]) data)[0];
            switch (c.id) {
            case 10:
                if (selectedIndex >= 0 && selectedIndex < list.size()) {
                    ((Screen) GameCanvas.currentScreen).removePopup();
                    HudTarget buddy = (HudTarget) list.itemAt(selectedIndex).command.data;
                    DialogManager.open(buddy);
                }
                break;
            case 7:
                selected.removeAllElements();
                ((Screen) GameCanvas.currentScreen).removePopup();
                close();
                break;
            case 0:
                // With a non-empty selection, back asks for confirmation: 6 processes and 7
                // discards.
                if ((selected != null) & (selected.size() > 0)) {
                    BaseScreen.showDialog(StringTable.getString(257),
                            new Command2(6, StringTable.getString(59), this),
                            new Command2(7, StringTable.getString(46), this));
                    return;
                } else {
                    close();
                }
                break;
            case 4:
                selectedIndex = list.getSelectedIndex();
                showOptions();
                break;
            case 5:
                if (selectedIndex >= 0) {
                    // Moves the row's entry into selected, then removes the row.
                    selected.addElement(((ItemBadge) list.itemAt(selectedIndex)).command.data);

                    list.removeItem(list.itemAt(selectedIndex));

                    int listSize = list.size();

                    if (listSize != 0) {
                        // Focuses the row now at the same index, or the new last row if the last
                        // one was removed; e.g. 3 rows with index 2 removed leave 2 rows and focus
                        // index 1.
                        if (selectedIndex < listSize) {
                            list.itemAt(selectedIndex).focus();
                        } else {
                            list.itemAt(selectedIndex - 1).focus();
                            return;
                        }
                    }
                }
                break;
            case 3:
                if (selectedIndex >= 0 && selectedIndex < list.size()) {
                    HudTarget buddy2 = (HudTarget) list.itemAt(selectedIndex).command.data;
                    Rect.process(buddy2.id);
                    BaseScreen.popScreen(true);
                }
                break;
            case 6:
                ((Screen) GameCanvas.currentScreen).removePopup();

                int selectedCount = selected.size();

                // Sized from the selection; each element must be a HudTarget.
                HudTarget[] candidates = new HudTarget[selectedCount];

                for (int i = 0; i < selectedCount; i++) {
                    candidates[i] = (HudTarget) selected.elementAt(i);
                }
                Rect.processAll(candidates);
                // The pending buddy list is emptied once the selection has been processed.
                BuddyScreen.pendingBuddies.removeAllElements();
                close();
            }
        }
    }

    /**
     * Keeps the caller's vector as the live selection, so the caller sees changes, and copies its
     * elements into marked for the type 1 restore.
     */
    public final void setSelected(Vector source) {
        this.selected = source;
        int selectedCount = selected.size();
        marked.removeAllElements();
        for (int i = 0; i < selectedCount; i++) {
            marked.addElement(selected.elementAt(i));
        }
    }

    /**
     * Marks the screen finished and moves it one pixel past the right edge; in auth mode 27 it
     * also refreshes the FarmScreen menu.
     */
    private void close() {
        finished = true;
        x = GameCanvas.screenWidth + 1;
        if (AppConfig.authMode == 27)
            FarmScreen.getInstance().refreshMenu();
    }

    /**
     * Shows the option menu for the current type with this screen as callback; type 2 gets an
     * empty menu.
     */
    private void showOptions() {
        Vector extOpts = new Vector();
        switch (type) {
        case 0:
            extOpts.addElement(new Command2(10, StringTable.getString(53), this));
            extOpts.addElement(new Command2(3, StringTable.getString(79), this));
            extOpts.addElement(new Command2(5, StringTable.getString(258), this));
            break;
        case 2:
            break;
        case 3:
            extOpts.addElement(new Command2(1, StringTable.getString(327), this));
            extOpts.addElement(new Command2(5, StringTable.getString(79), this));
            extOpts.addElement(new Command2(6, StringTable.getString(54), this));
        }
        ((Screen) GameCanvas.currentScreen).showMenu(extOpts, 2);
    }

    /**
     * After the base refresh, and only when ready, sets each row's image from its payload:
     * HudTarget.getImage for types 0 and 3, Assets.getImage by imageKey for types 1 and 2.
     */
    public final void refreshItems() {
        super.refreshItems();
        Frame item = null;
        if (ready) {
            int count = list.size();
            switch (type) {
            case 0:
            case 3:
                while (--count >= 0) {
                    item = (Frame) list.itemAt(count);
                    Image itemImage = ((HudTarget) item.command.data).getImage();
                    item.setImage(itemImage);
                }
                break;
            case 1:
                while (--count >= 0) {
                    item = (Frame) list.itemAt(count);
                    Image skillImage = Assets.getImage(((BonusPanel) item
                            .command.data).imageKey,
                            false);
                    item.setImage(skillImage);
                }
                break;
            case 2:
                while (--count >= 0) {
                    item = (Frame) list.itemAt(count);
                    Image cropImage = Assets.getImage(((BonusPanel) item.command.data).imageKey, false);
                    item.setImage(cropImage);
                }
                break;
            }
        }
        // Removes this screen's popup when expireTime exceeds the screen width and this screen is
        // the top popup.
        if (expireTime > GameCanvas.screenWidth && equals(Screen.popupStack))
            ((Screen) GameCanvas.currentScreen).removePopup();
    }

    /**
     * Sets itemWidth to 100 and itemMargin to tile width less two paddings; e.g. a 120-pixel tile
     * with padding 4 gives 112.
     */
    public static void cinitclone() {
        itemWidth = 100;
        itemMargin = Assets.tiles.tileImage.getWidth() - (UiPainter.padding << 1);
    }

    /**
     * Zeroes both statics; cinitclone sets them again.
     */
    public static void clears() {
        itemWidth = 0;
        itemMargin = 0;
    }

}
