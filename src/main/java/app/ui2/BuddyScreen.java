/*
 * Shows one page of Player2 entries in a scrolling list and turns menu and button commands into
 * server requests through PacketSender, Network and Alert. handleCommand is the single entry point
 * for every command and branches on the command id. setItems rebuilds the list from each page of
 * results and adds paging buttons when screenMode is 1. The static state (screenMode, pageIndex,
 * sharedItems and cache) is shared by all instances and is set up by cinitclone. Entries picked
 * with command 17 wait in pendingItems until the back command offers to commit them.
 */
package app.ui2;

import java.util.Hashtable;
import java.util.Vector;

public final class BuddyScreen extends ScreenManager {
    /**
     * Zero-based page number, shared by all instances and set back to 0 by reset. Command 21 can
     * leave it at -1, and in that case no request is sent.
     */
    private static int pageIndex;
    /**
     * Entries of the current page, in the same order as the cells of itemList. getSelectedItem and
     * removeItem rely on matching positions between the two. After setItems this is the caller's
     * Vector itself, so trimming the 21st entry also changes the caller's Vector.
     */
    private Vector items;
    public static Vector sharedItems;
    private Container itemList;
    /**
     * Captured when a menu opens (commands 0 and 23), so the later menu commands act on the entry
     * that was focused at that moment.
     */
    private Player2 selectedItem;
    /**
     * Created lazily by command 17, which appends without checking, so the same entry can appear
     * more than once.
     */
    private Vector pendingItems;
    /**
     * Only value 1 enables the options menu entries and the paging row. cinitclone and reset set
     * it to 1, and clears sets it to 0.
     */
    public static byte screenMode;
    public static Hashtable cache;

    static {
        // The class is registered before the static fields are initialised.
        Static.regClass(35);
        cinitclone();
    }

    public BuddyScreen() {
        super(true);
        items = new Vector();
        itemList = new Container();
        title = "BUDDY_SCREEN";
        FarmWorld.configureView(this);
        rightCommand = new MenuCommand(1, Texts.get(11), this);
        leftCommand = new MenuCommand(0, Texts.get(37), this);
        initTitle();
        // items already exists at this point, so reset empties a live Vector and puts the screen
        // in mode 1 on page 0.
        reset();
    }

    public final void handleCommand(Object context) {
        // The context must be an Object[] whose first element is a MenuCommand; any other shape
        // throws ClassCastException. Ids without a case are ignored.
        int commandId = ((MenuCommand) ((Object[]) context)[0]).id;

        switch (commandId) {
            case 0: {
                selectedItem = getSelectedItem();
                Vector menu = new Vector();
                // In any mode other than 1 the menu opens empty.
                switch (screenMode) {
                    case 1:
                        menu.addElement(new MenuCommand(19, Texts.get(63), this));
                        menu.addElement(new MenuCommand(22, Texts.get(70), this));
                        menu.addElement(new MenuCommand(15, Texts.get(54), Midlet.instance));
                        menu.addElement(new MenuCommand(13, Texts.get(169), this));
                        break;
                }
                openMenu(menu, 0);
                return;
            }
            case 1:
                // While picked entries are pending, leaving is replaced by a modal that offers
                // command 18 (commit them) or command 25 (leave as is).
                if (pendingItems != null && pendingItems.size() > 0) {
                    Alert.showMessageModal(Texts.get(257), new MenuCommand(18, Texts.get(59), this), new MenuCommand(25, Texts.get(46), this));
                    return;
                }
                if (screenMode == 1) {
                    reset();
                    goBack(null);
                    return;
                }
                screenMode = 1;
                // Page p starts at offset p*21 here, and 21 entries are requested; for page 0 this
                // is offset 0.
                PacketSender.sendSelectSlot(AppConfig.currentServer.id, pageIndex * 21, 21);
                Alert.showDefault(true);
                return;

            case 2:
                Midlet.openPlayer(selectedItem);
                return;
            case 3:
                if (selectedItem != null) {
                    int id = selectedItem.index;
                    String label = selectedItem.text;
                    Alert.showChoices(Texts.get(65) + " (" + label + ")", new MenuCommand(3, Texts.get(66), Midlet.instance), MenuCommand.exitCommand, 0);
                    // The dialog created by showChoices must exist before its command gets the
                    // entry id, which the Midlet-side command 3 receives as data.
                    ScreenManager.activeDialog.command.data = new Integer(id);
                    return;
                }
                return;
            case 4:
                if (selectedItem != null) {
                    Alert.showDefault(true);
                    PacketSender.sendSelect(selectedItem.index);
                    return;
                }
                return;
            case 5:
                if (selectedItem != null) {
                    Alert.showDefault(true);
                    PacketSender.sendRemove(selectedItem.index);
                    return;
                }
                return;
            case 10:
                Alert.showPrompt(Texts.get(355), false);
                return;
            case 13:
                if (selectedItem != null) {
                    Alert.showMessageModal(Texts.get(267) + " " + selectedItem.text + "?", new MenuCommand(14, Texts.get(59), this), MenuCommand.exitCommand);
                    return;
                }
                return;
            case 14:
                // The confirmation dialog is closed before the packet goes out. The packet carries
                // two fixed bytes and then the entry's index.
                dismissActive();
                if (selectedItem != null) {
                    int itemId = selectedItem.index;
                    Packet packet = new Packet(108);
                    packet.writeByte4(6);
                    packet.writeByte4(7);
                    packet.writeInt4(itemId);
                    Network.connection.send(packet);
                    packet.closeStreams();
                    return;
                }
                return;
            case 17:
                if (selectedItem != null) {
                    if (pendingItems == null) {
                        pendingItems = new Vector();
                    }
                    pendingItems.addElement(selectedItem);
                    return;
                }
                return;
            case 18:
                // This case is only offered when pendingItems is non-empty, so it is not null
                // here. Each pending entry goes both into sharedItems and into one batch sent by
                // sendRecords; reset then empties pendingItems.
                int count = pendingItems.size();
                Player2[] players = new Player2[count];
                for (int i = 0; i < count; i++) {
                    Player2 item = (Player2) pendingItems.elementAt(i);
                    sharedItems.addElement(item);
                    players[i] = item;
                }
                PacketSender.sendRecords(players);
                reset();
                goBack(null);
                return;
            case 19:
                if (selectedItem != null) {
                    PacketSender.sendValue(selectedItem.index);
                    Alert.showDefault(true);
                    return;
                }
                return;
            case 20:
                Alert.showDefault(true);
                switch (screenMode) {
                    case 1:
                        resetDisplay();
                        // Moving from page 0 to page 1 requests 21 entries from offset 1*20 = 20.
                        // The 21st entry of each reply only tells whether a further page exists.
                        pageIndex++;
                        PacketSender.sendSelectSlot(AppConfig.currentServer.id, pageIndex * 20, 21);
                        Alert.showDefault(true);
                    default:
                        return;
                }
            case 21:
                Alert.showDefault(true);
                switch (screenMode) {
                    case 1:
                        // The index is decremented before the check. Going from page 2 to page 1
                        // requests offset 20, while going from page 0 stops at -1 without a
                        // request.
                        pageIndex--;
                        if (pageIndex >= 0) {
                            resetDisplay();
                            PacketSender.sendSelectSlot(AppConfig.currentServer.id, pageIndex * 20, 21);
                            Alert.showDefault(true);
                        }
                    default:
                        return;
                }
            case 22:
                Alert.showPrompt(Texts.get(355), false);
                return;
            case 23:
                // This is the command of every list cell. It builds the per-entry menu, and in
                // mode 1 that menu includes adding the entry to pendingItems.
                selectedItem = getSelectedItem();
                if (selectedItem != null) {
                    Vector menu = new Vector();
                    menu.addElement(new MenuCommand(2, Texts.get(53), this));
                    menu.addElement(new MenuCommand(3, Texts.get(65), this));
                    if (screenMode == 1) {
                        menu.addElement(new MenuCommand(17, Texts.get(249), this));
                    }
                    openMenu(menu, 2);
                    return;
                }
                return;
            case 25:
                goBack(null);
                return;
        }
    }

    public final void clearBackground() {
        Screen.graphics.setColor(0x00ffffff);
        Screen.graphics.fillRect(0, 0, Screen.width, Screen.height);
    }

    /**
     * Modes other than 1 keep whatever helpText was already set.
     */
    private void initTitle() {
        switch (screenMode) {
            case 1:
                helpText = Texts.get(23);
                return;
            default:
        }
    }

    public final void setItems(Vector items) {
        initTitle();
        int size = items.size();
        int count = size;
        // The old container is unregistered before it is replaced, and the new one is registered
        // again by addScroller at the end.
        removeScroller(itemList);
        // The list starts at the bottom edge of the screen with targetY at the header height, and
        // its height is whatever remains between header and footer.
        itemList = new Container(0, Screen.height, Screen.width, (Screen.height - Layout.headerHeight) - Layout.footerHeight);
        itemList.targetY = Layout.headerHeight;
        this.items = items;
        // a full page carries one extra entry that only signals a next page
        if (size == 21) {
            count = 20;
            items.removeElementAt(20);
        }
        for (int i = 0; i < count; i++) {
            ListCell cell;
            Player2 player = (Player2) items.elementAt(i);
            // Each shown entry's index and text are recorded in the shared cache.
            Midlet.cacheName(cache, player.index, player.text);
            // The cell width is the container width minus border and padding on both sides,
            // because the shift by one doubles that sum.
            cell = new ListCell(player, 0, 0, itemList.width - ((itemList.borderWidth + itemList.padding) << 1), Layout.rowHeight + Layout.spacing);
            cell.textStyle = Assets.primaryStyle;
            cell.background = Resources.rowBackground;
            cell.selectedStyle = Assets.selectedStyle;
            cell.detailStyle = Assets.detailStyle;
            cell.command = new MenuCommand(23, Texts.get(10), this);
            itemList.add(cell, false);
        }

        Container navigationRow;
        CheckBox nextButton;
        CheckBox prevButton;
        Label pageLabel;
        if (screenMode == 1) {
            nextButton = new CheckBox(">>>");
            nextButton.alignment = 17;
            nextButton.setBounds(Screen.width - 70 - Layout.spacing, 0, 70, 25);
            nextButton.command = new MenuCommand(20, "", this);
            nextButton.selectedColor = -13538619;
            prevButton = new CheckBox("<<<");
            prevButton.alignment = 17;
            prevButton.setBounds(Layout.spacing, 0, 70, 25);
            prevButton.command = new MenuCommand(21, "", this);
            prevButton.selectedColor = -13538619;
            // The page label is one-based: for pageIndex 0 it reads the text followed by "-1".
            pageLabel = new Label(Texts.get(271) + "-" + ((this.screenMode == 1) ? (this.pageIndex + 1) : 1));
            pageLabel.setBounds(0, 0, Screen.width, 25);
            pageLabel.alignment = 17;
            pageLabel.textStyle = Assets.primaryStyle;
            navigationRow = new Container(0, 0, 70, 25);
            // The previous button appears only after page 0. The next button appears only when the
            // reply held 21 entries, since size was read before trimming.
            boolean hasMultiplePages;
            if (this.screenMode == 1) {
                hasMultiplePages = (this.pageIndex > 0);
            } else {
                hasMultiplePages = true;
            }
            boolean atEnd;
            // atEnd records whether any button was added. The row and its label are added only
            // then: page 0 with 21 entries gets only a next button, and page 0 with 15 entries
            // gets no row.
            if (!hasMultiplePages) {
                atEnd = false;
            } else {
                atEnd = true;
                navigationRow.add(prevButton, false);
            }
            if (this.screenMode == 1) {
                if (size == 21) {
                    navigationRow.add(nextButton, false);
                    atEnd = true;
                }
            } else if (size == 21) {
                navigationRow.add(nextButton, false);
                atEnd = true;
            }
            if (atEnd) {
                navigationRow.add(pageLabel, false);
                itemList.add(navigationRow, false);
            }
        }
        itemList.padding = 0;
        itemList.scrollY = 0;
        itemList.clipContent = true;
        itemList.scrollable = true;
        itemList.relayout(1);

        // Focus goes to the first cell only in mode 1 and only when the page is not empty.
        if (this.screenMode == 1 && size > 0) {
            itemList.setActive(true);
            itemList.getElementAt(0).focusWidget();
        }
        addScroller(itemList);
        itemList.focusWidget();
    }

    /**
     * Returns null for an empty page or when the selection is outside items. With 20 cells the
     * navigation row sits at index 20, which equals items.size(), so selecting it yields null.
     */
    private Player2 getSelectedItem() {
        if (items.isEmpty()) {
            return null;
        }
        int selectedIndex = itemList.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return (Player2) items.elementAt(selectedIndex);
    }

    /**
     * Removes the first entry whose index matches, from both items and the same position in
     * itemList. sendRecordIds is then sent with a bare Player2 carrying only the id, even when no
     * entry matched.
     */
    public final void removeItem(int id) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Player2 item = (Player2) items.elementAt(i);
                if (item.index == id) {
                    items.removeElementAt(i);
                    itemList.remove(itemList.getElementAt(i));
                    itemList.relayout(1);
                    break;
                }
            }
        }
        Player2 player2 = new Player2();
        player2.index = id;
        PacketSender.sendRecordIds(new Player2[]{player2});
    }

    /**
     * sharedItems and cache are left untouched here.
     */
    private void reset() {
        screenMode = 1;
        pageIndex = 0;
        if (pendingItems != null) {
            pendingItems.removeAllElements();
        }
        if (items != null) {
            items.removeAllElements();
        }
    }

    public static void resetDisplay() {
        // Each page request in commands 20 and 21 first installs a fresh BuddyListHandler as the
        // listener.
        BuddyRequest.eventListener = new BuddyListHandler();
    }

    public static void clearAll() {
        // This needs cinitclone to have run after the last clears, because clears nulls both
        // collections.
        sharedItems.removeAllElements();
        cache.clear();
    }

    public static void cinitclone() {
        screenMode = 1;
        sharedItems = new Vector();
        cache = new Hashtable();
    }

    public static void clears() {
        screenMode = 0;
        pageIndex = 0;
        sharedItems = null;
        cache = null;
    }
}
