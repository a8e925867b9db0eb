/*
 * Shows a modal side panel whose rows and commands depend on a mode byte given at construction:
 * modes 0 and 3 list ListItem2 buddies, modes 1 and 2 list Contact items, and mode 4 lists
 * recharge amounts. The constructor sets the size and soft keys, then setItems or setItemsWithId
 * builds the row Container, and finishLayout attaches and focuses it. Every row and menu command
 * points back to this object, so execute is the single entry point and dispatches first on mode,
 * then on the command code. State that execute shares across calls includes the selection vectors,
 * the pending item, the input field and the closed flag.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Side panel that lists buddies, items or amounts, depending on its mode.
 */
public final class ItemListScreen extends Screen implements ActionHandler {
    /**
     * Static, so every instance shares it; each constructor overwrites it for its own mode.
     */
    private static int panelHeight;
    static {
        // Registers the class under id 23, then computes the shared static sizes once.
        Static.regClass(23);
        cinitclone();
    }
    /**
     * Replaced with a new Container on every setItems or setItemsWithId call.
     */
    private Container list = new Container();
    private static int itemWidth;
    /**
     * Chooses the row type, the soft keys and the meaning of each command code in execute.
     */
    public byte mode;
    private Vector items = new Vector();

    /**
     * Index of the row an action applies to, in mode 0 through codes 3, 5 and 10, and in mode 2
     * when focus is restored.
     */
    private int selectedIndex;

    private int tileWidth;

    /**
     * Creates the panel for the given mode.
     */
    public ItemListScreen(byte mode) {

        modal = true;

        this.mode = mode;

        // Modes 0 and 3 get 100, mode 4 gets 130 or the viewport width minus two margins if that
        // is 130 or less, and every other mode gets 70.
        switch (mode) {
        case 0:
        case 3:
            panelHeight = 100;
            break;
        case 4:
            if (Viewport.width > 130) {
                panelHeight = 130;
            } else {
                panelHeight = Viewport.width - (Layout.margin << 1);
            }
            break;
        default:
            panelHeight = 70;
        }

        // starts just outside the right edge
        setBounds(Viewport.width, 1, panelHeight, Viewport.height - Layout.gap - 2);
        // Resting position, panelHeight short of the right edge of the viewport; close() later
        // sets it past that edge.
        this.panelY = Viewport.width - panelHeight;

        // items is still the empty Vector here, so size() - 1 is -1 and any non-negative lastIndex
        // resets to 0.
        selectedIndex = Game.lastIndex;

        if (selectedIndex > items.size() - 1) {
            selectedIndex = 0;
        }

        Resources.images.barImage.getHeight();

        Resources.fonts.load();

        tileWidth = Resources.images.tileImage.getWidth();

        // Mode 4 is the only mode with a right command; its code 6 opens the recharge menu in
        // execute.
        switch (this.mode) {
        case 0:
            leftCommand = new Command2(0, Strings.getString(11), this);
            break;
        case 1:
            leftCommand = new Command2(0, Strings.getString(46), this);
            break;
        case 2:
            leftCommand = new Command2(0, Strings.getString(46), this);
            break;
        case 3:
            leftCommand = new Command2(0, Strings.getString(46), this);
            break;
        case 4:
            leftCommand = new Command2(0, Strings.getString(11), this);
            rightCommand = new Command2(6, Strings.getString(37), this);
            break;
        default:
            break;
        }

        // showIcons starts true; setItems may turn it off in mode 0 for long lists.
        closed = false;
        showIcons = true;

    }

    /**
     * Clears the current screen's popups before running the base entry logic.
     */
    public final void onEnter(boolean forward) {
        ((MainScreen) Viewport.currentScreen).clearPopups();
        super.onEnter(forward);

        // With key code 27 the farm screen's menu is refreshed and its actionState is set to 3.
        if (Game.keyCode == 27) {
            FarmScreen.getInstance().refreshMenu();
            FarmScreen.getInstance().actionState = 3;
        }

    }

    /**
     * @param items
     *            the items to set
     */
    public final void setItems(Vector items) {

        // Builds one row per element; elements must be ListItem2 in modes 0 and 3 and Contact in
        // modes 1 and 2, or the casts below throw.
        this.items = items;

        reset();

        if (list != null) {
            list.clear();
            list = null;

        }

        list = new Container(0, 1, width - (Layout.margin << 1), height - (Layout.margin << 1));

        int size = items.size();

        // Leaves two spare rows of scroll height: 5 items give (5 + 2) * 60 = 420 pixels.
        list.setContentSize(width, (size + 2) * ITEM_HEIGHT);

        switch (mode) {

        case 0: {

            ListItem2 e;

            // Two fixed placeholder images, read from the same file at indexes 42 and 41.
            Image profileImage = ResourceLoader.loadImage("/profile.dat", 42);

            Image demoImage = ResourceLoader.loadImage("/profile.dat", 41);

            // too many rows to load every photo
            if (size > 20) {
                // With showIcons false, refreshIcons does no loading, so these rows keep the
                // placeholders set below.
                showIcons = false;
            }

            for (int j = 0; j < size; j++) {
                e = (ListItem2) this.items.elementAt(j);

                // dont show yourself
                if (e.id == Game.currentPlayer.id) {
                    // Skipping rows means the list can hold fewer rows than items, so list indexes
                    // and item indexes can differ.
                    continue;
                }

                CommandDialogs.showInfo(BuddyScreen.buddyList, e.id, e.name);

                IconItem item = createItem(itemWidth, ITEM_HEIGHT, e.name, null,
                        new Command2(4, Strings.getString(247), this), e, 0);

                if (!showIcons) {

                    // Kind 1 gets the second image; every other kind gets the first.
                    if (e.kind == 1) {
                        item.setImage(demoImage);
                    } else {
                        item.setImage(profileImage);
                    }

                }

                list.add(item, false);

            }

            finishLayout();
            return;
        }

        case 3: {
            ListItem2 e;

            for (int j = 0; j < size; j++) {
                e = (ListItem2) this.items.elementAt(j);

                // dont show yourself
                if (e.id == Game.currentPlayer.id) {
                    continue;
                }

                CommandDialogs.showInfo(BuddyScreen.buddyList, e.id, e.name);

                IconItem item = createItem(itemWidth, ITEM_HEIGHT, e.name, null,
                        new Command2(4, Strings.getString(247), this), e, 0);

                list.add(item, false);

            }

            finishLayout();
            return;
        }

        case 1: {

            Contact e;
            Command2 command;
            for (int j = 0; j < size; j++) {
                e = (Contact) this.items.elementAt(j);

                // The primary label reflects the equipped state when the list is built; execute
                // updates it after each toggle.
                if (e.isEquipped) {
                    command = new Command2(1, Strings.getString(254), this);
                } else {
                    command = new Command2(1, Strings.getString(255), this);
                }

                // Each row has a count of 1, so createItem shows no count label.
                IconItem item = createItem(itemWidth, ITEM_HEIGHT, "",
                        new Command2(4, Strings.getString(79), this), command, e, 1);

                list.add(item, false);

            }

            finishLayout();
            return;
        }
        case 2: {

            Contact e;

            for (int j = 0; j < size; j++) {

                e = (Contact) this.items.elementAt(j);

                IconItem item = createItem(
                        itemWidth, ITEM_HEIGHT, "", new Command2(2, Strings.getString(79), this),
                        new Command2(1, Strings.getString(247), this), e, 0);

                list.add(item, false);

            }

            finishLayout();
            break;
        }

        default:

            break;

        }

    }

    /**
     * Builds the mode 4 recharge list; the id is kept as an Integer on the input field's command
     * so execute can read it back in code 3.
     */
    public final void setItemsWithId(int id, Vector items) {

        this.items = items;

        reset();

        if (list != null) {
            list.clear();
            list = null;

        }

        Integer tid = new Integer(id);

        inputPopup = new TextField();

        inputPopup.primary = new Command2(3, Strings.getString(59), this);
        inputPopup.primary.data = tid;

        list = new Container(0, 1, width - (Layout.margin << 1), height - (Layout.margin << 1));

        int size = items.size();

        // This sizing only affects the container built just above; in mode 4 it is replaced by the
        // one ShopScreen.buildList returns.
        list.setContentSize(width, (size + 2) * 60);

        switch (mode) {

        case 4:

            if (((MainScreen) Viewport.currentScreen).caption != null) {
                // When the current screen has a caption, the panel moves down by one gap and loses
                // that height, so the list starts below it.
                this.contentY = y += Layout.gap;
                height -= Layout.gap;
            }

            list = ShopScreen.buildList(new Bounds(0, Layout.margin, width - (Layout.margin << 1), height
                    - (Layout.margin << 1)), items, null, new Command2(1, Strings
                    .getString(140), this), null, false, Layout.maxRows);

            InfoPanel panel;
            int j = list.size();

            // Walks the panels from last to first, puts each into mode 1 and attaches the id to
            // its primary command.
            while (--j >= 0) {
                panel = (InfoPanel) list.get(j);
                panel.mode = 1;
                panel.primary.data = tid;
            }

            finishLayout();
            break;

        default:

            break;

        }

    }

    /**
     * Lays out the list and attaches it to the panel.
     */
    private void finishLayout() {
        // Guard for a call made when no list has been built.
        if (list == null) {
            return;
        }

        list.offsetX = 0;
        list.offsetY = 0;
        list.layoutMode = 2;
        // One column, with offsets reset so the list starts at its top-left.
        list.setColumns(1);

        list.fitContent = true;
        list.scrollable = true;

        attachView(list, false);

        if (list.size() > 0) {
            // Focuses the first row so the soft keys act on a row straight away.
            list.get(0).focus();
        }

        // Runs the entry logic again now that the list is attached.
        onEnter(true);
    }

    /**
     * Row height, also used to size the scroll content in setItems.
     */
    static final int ITEM_HEIGHT = 60;

    /**
     * Creates a row whose commands carry the given item.
     */
    private IconItem createItem(int width, int height, String name, Command2 secondary, Command2 primary,
            Object item, int count) {

        // primary must not be null, since its data is set without a check; secondary may be null.
        NameLabel c = new NameLabel(this, name, Resources.font);

        c.setBounds(0, 0, width, height);
        c.padding = 32;
        c.alignment = 17;
        c.lineCount = 2;
        c.rowSpan = 1;
        c.flags = 0;
        c.font = Resources.font;
        c.labelFont = Resources.boldFont;
        c.primary = primary;
        // Both commands carry the item, so execute and refreshIcons get it back through
        // primary.data.
        c.primary.data = item;
        c.secondary = secondary;
        c.color = 0xFF316AC5;

        if (null != secondary) {
            secondary.data = item;
        }

        c.count = count;

        // use count
        if (count > 1) {
            c.label = Integer.toString(count);
        } else {
            c.label = null;
        }

        return c;

    }

    /**
     * Apply any queued icons.
     */
    public final void refreshIcons() {
        super.refreshIcons();

        // Each row's image comes from the item held in its primary command's data: buddies supply
        // their own image, and Contacts load one through their iconPath.
        if (showIcons) {

            int i, stop = list.size();

            IconItem item;
            ListItem2 buddy;
            Image b;

            switch (mode) {
            case 0:
            case 3: {

                i = stop;

                while (--i >= 0) {

                    item = (IconItem) list.get(i);

                    buddy = ((ListItem2) (item.primary.data));

                    b = buddy.getImage();

                    item.setImage(b);

                }
                break;

            }

            case 1: {
                i = stop;
                Contact e;

                while (--i >= 0) {
                    item = (IconItem) list.get(i);

                    // custom icon path
                    e = (Contact) item.primary.data;
                    b = Resources.loadIcon(e.iconPath, false);

                    item.setImage(b);

                }
                break;
            }

            case 2: {
                i = stop;

                while (--i >= 0) {

                    item = (IconItem) list.get(i);

                    // custom icon path
                    b = Resources.loadIcon(((Contact) (item.primary.data)).iconPath, false);

                    item.setImage(b);

                }

                break;
            }

            default:
                break;

            }

        }

        if (autoCloseTime > Viewport.width && this.equals(MainScreen.activePopup)) {
            ((MainScreen) Viewport.currentScreen).closePopup();
        }

    }

    public final void drawBackground() {
        // Saves the caller's clip so it can be restored after tiling.
        int clipX = Viewport.graphics.getClipX();
        int clipY = Viewport.graphics.getClipY();
        int clipWidth = Viewport.graphics.getClipWidth();
        int clipHeight = Viewport.graphics.getClipHeight();

        // Narrows the clip to an inset of 2 pixels on each side.
        Viewport.graphics.clipRect(2, 2, width - 4, height - 4);

        // tile the background image across the panel
        int i = (width / tileWidth) + 1;

        for (int j = 0; j < i; j++) {
            Viewport.graphics.drawImage(Resources.images.tileImage, j * tileWidth, 0, 0);
        }

        // Restores the saved clip so later drawing is not limited to this panel.
        Viewport.graphics.setClip(clipX, clipY, clipWidth, clipHeight);

    }

    /**
     * Current selection; in mode 1 it is the vector the toggles change and the one sent on
     * confirm.
     */
    private Vector selectedItems = new Vector();
    /**
     * Snapshot of the selection taken by setSelectedItems, which mode 1 code 3 copies back.
     */
    private Vector allItems = new Vector();

    /**
     * @param items
     *            the items to set
     */
    public final void setSelectedItems(Vector items) {

        // Keeps a reference to the caller's vector, so later changes through selectedItems also
        // show in that vector.
        selectedItems = items;

        // keep a copy to restore on cancel
        int i = selectedItems.size();

        allItems.removeAllElements();

        for (int j = 0; j < i; j++) {
            allItems.addElement(selectedItems.elementAt(j));
        }

    }

    /**
     * Set by close(); once it is true, execute ignores every command.
     */
    private boolean closed = false;

    /**
     * Becomes true on the first toggle in mode 1, so leaving with code 0 asks for confirmation.
     */
    private boolean selecting = false;

    /**
     * In mode 3 it holds the focused row when the menu opens; in mode 2 it holds the Contact being
     * bought.
     */
    private Object pendingItem;

    /**
     * Holds the OK command and its id in mode 4; code 2 replaces it with the dialog's own text
     * box.
     */
    private TextField inputPopup;

    private boolean showIcons;

    /**
     * Marks the panel closed and slides it off screen.
     */
    private void close() {
        closed = true;

        // Moves the resting position one pixel past the right edge of the viewport.
        panelY = Viewport.width + 1;

        // Key code 27 also sends the farm screen back to its home state.
        if (Game.keyCode == 27) {
            FarmScreen.getInstance().resetToHome();
        }

    }

    public final void execute(Object source) {

        if (closed) {
            return;
        }

        // source is an Object[] whose first element is the Command2 that fired.
        Command2 event = (Command2) ((Object[]) source)[0];

        switch (mode) {

        case 0: {
            switch (event.code) {

            case 0: {

                // A non-empty selection needs confirming first: code 6 sends it and code 7
                // discards it.
                if (this.selectedItems != null & this.selectedItems.size() > 0) {
                    Screen.confirm(Strings.getString(257), new Command2(6, Strings.getString(59),
                            this), new Command2(7, Strings.getString(46), this));

                    return;
                }

                close();

            }
                break;

            case 3:
                if (selectedIndex >= 0 && selectedIndex < list.size()) {
                    Bounds.sendId(((ListItem2) ((NameLabel) list.get(selectedIndex)).primary.data).id);
                    Screen.closeDialogs(true);
                }
                break;

            case 4: {
                selectedIndex = list.getSelected();
                showMenu();
                break;
            }
            case 5: {
                if (selectedIndex >= 0) {

                    // Moves the row's item into the selection and removes the row, then moves
                    // focus to a neighbour: with 3 rows and index 2 removed, 2 rows remain, and
                    // since 2 is not less than 2, row 1 gets focus.
                    this.selectedItems.addElement(((NameLabel) list.get(this.selectedIndex)).primary.data);

                    list.remove(list.get(this.selectedIndex));

                    int i = list.size();

                    // move next if there is one
                    if (i != 0) {

                        if (selectedIndex < i) {
                            list.get(this.selectedIndex).focus();
                        } else {
                            list.get(this.selectedIndex - 1).focus();
                        }

                    }

                }
                break;
            }

            case 6: {

                ((MainScreen) Viewport.currentScreen).closePopup();

                // Copies the selection into an array for sendRecordIds, then clears the buddy list
                // and closes.
                ListItem2[] e = new ListItem2[selectedItems.size()];

                for (int j = 0; j < e.length; j++) {
                    e[j] = (ListItem2) selectedItems.elementAt(j);
                }

                Bounds.sendRecordIds(e);

                BuddyScreen.buddies.removeAllElements();
                close();

                break;
            }

            case 7:
                selectedItems.removeAllElements();
                ((MainScreen) Viewport.currentScreen).closePopup();

                close();

                break;

            case 10:
                if (selectedIndex >= 0 && selectedIndex < list.size()) {
                    ((MainScreen) Viewport.currentScreen).closePopup();
                    CommandDialogs.showDetails((ListItem2) ((NameLabel) list.get(selectedIndex)).primary.data);
                }
                break;

            }
            break;
        }

        case 1: {

            switch (event.code) {

            case 0:
                if (this.mode == 2) {
                    close();
                    return;
                }

                // ask before leaving with unsaved changes
                if (this.selecting) {
                    // Code 2 saves the selection and code 3 restores the snapshot.
                    Screen.confirm(Strings.getString(257), new Command2(2, Strings.getString(59),
                            this), new Command2(3, Strings.getString(46), this));
                    return;
                }

                close();

                break;

            case 1: {
                selecting = true;

                ListItem c;

                // Does nothing unless the focused row is a NameLabel whose primary command carries
                // a Contact.
                c = list.getFocused(true);

                if (!(c instanceof NameLabel)) {
                    break;
                }

                NameLabel item = (NameLabel) c;

                if (item.primary == null || item.primary.data == null) {
                    break;
                }

                Contact e;
                e = (Contact) item.primary.data;

                // players can only equip their own items
                if (e.kind != Game.currentPlayer.type && e.kind != -1) {
                    String dialogText = Strings.getString(215);
                    Screen.showText(dialogText, true);
                    break;
                }

                Navigator.select(selectedItems, e, true);

                switch (mode) {

                case 1:

                    if (e.isEquipped) {
                        // The label is read from isEquipped after Navigator.select, so it shows
                        // the state after the toggle.
                        item.primary.label = Strings.getString(254);
                    } else {
                        item.primary.label = Strings.getString(255);
                    }

                    break;

                }

                break;
            }

            case 2: {

                // Only non-null names are sent, and only when at least one exists; the panel
                // closes either way.
                int d = selectedItems.size();
                Vector names = new Vector();

                if (d > 0) {

                    for (int j = 0; j < d; j++) {
                        String name = ((Contact) selectedItems.elementAt(j)).name;
                        if (name != null) {
                            names.addElement(name);
                        }

                    }

                    String[] nameArray = new String[names.size()];
                    if (nameArray.length > 0) {
                        for (int j = 0; j < nameArray.length; j++) {
                            nameArray[j] = (String) names.elementAt(j);
                        }

                        Bounds.sendStrings(nameArray);

                        Game.currentPlayer.send(Game.currentPlayer.requestCode);
                    }

                }

                close();
                ((MainScreen) Viewport.currentScreen).closePopup();
                break;
            }

            // Restores the selection: the snapshot is copied back in reverse order, then passed to
            // Creature.fillAndSortItems with the player's type.
            case 3: {
                // restore the original selection
                selectedItems.removeAllElements();

                int d = allItems.size();

                while (--d >= 0) {
                    selectedItems.addElement(allItems.elementAt(d));
                }

                Creature.fillAndSortItems(selectedItems, Game.currentPlayer.type);

                close();
                ((MainScreen) Viewport.currentScreen).closePopup();

                break;
            }

            case 4:
                // Code 4 is the secondary command built by setItems, whose data holds the row's
                // Contact.
                if (event.data != null && event.data instanceof Contact) {
                    ((Contact) event.data).showDetails(null, null, null);
                }
                break;
            }
            break;
        }

        case 3:

            switch (event.code) {

            case 0:
                close();
                break;

            case 1:
                if (pendingItem != null) {
                    ((MainScreen) Viewport.currentScreen).closePopup();
                    NameLabel icon = (NameLabel) pendingItem;
                    Navigator.refreshScreenLayout = true;
                    // Sets key code 29 and asks for a layout refresh before the details dialog
                    // opens.
                    Game.keyCode = 29;
                    CommandDialogs.showDetails((ListItem2) icon.primary.data);
                }
                break;

            case 4: {
                // Remembers the focused row so codes 1, 5 and 6 can act on it after the menu
                // closes.
                pendingItem = list.getFocused(true);
                if (pendingItem != null) {
                    showMenu();
                }
                break;
            }
            case 5: {
                if (pendingItem != null) {
                    NameLabel icon = (NameLabel) pendingItem;
                    Bounds.sendId(((ListItem2) icon.primary.data).id);
                    Screen.closeDialogs(true);
                }
                break;
            }
            case 6: {
                if (pendingItem != null) {
                    CommandDialogs.showProfile(((ListItem2) ((ListItem) pendingItem).primary.data).name);

                }

                break;
            }

            }
            break;

        case 4: {
            switch (event.code) {

            case 0:
                close();

                return;

            case 1: {
                ListItem c = list.getFocused(true);

                if (c == null) {
                    break;
                }

                ((MainScreen) Viewport.currentScreen).closePopup();

                // The focused row must be an InfoPanel holding a Recharge; the old balance is
                // recorded before coins is set to the new amount.
                Recharge rechargeAmount = (Recharge) ((InfoPanel) c).data;

                Notifier.record(Game.coins, Game.currentPlayer.id);
                Notifier.addAmount(rechargeAmount.amount);
                Game.coins = rechargeAmount.amount;

                Screen.closeDialogs(true);
                return;
            }

            case 2: {

                Screen.show(Strings.getString(508), null, Command2.backCommand, 1);

                // the dialog's text box takes over our OK command
                InputDialog dialog = (InputDialog) MainScreen.activePopup;
                // The dialog's text box takes the OK command holding the id; inputPopup must be
                // switched after this copy, or the command would be lost.
                dialog.textBox.primary = inputPopup.primary;

                inputPopup = dialog.textBox;

                return;
            }
            case 3:
                if (inputPopup != null) {
                    String s = inputPopup.getText();
                    int cash = 0;

                    try {

                        // Text that is not a number ends the method quietly, and a negative value
                        // does nothing.
                        cash = Integer.parseInt(s);

                        // valid number
                        if (cash >= 0) {

                            ((MainScreen) Viewport.currentScreen).clearPopups();

                            int total = (Integer) inputPopup.primary.data;

                            Notifier.record(Game.coins, Game.currentPlayer.id);
                            // The amount is the id times 10000 minus the typed cash: an id of 5
                            // and cash of 30000 adds 20000.
                            Notifier.addAmount(total * 10000 - cash);
                            Game.coins = cash;

                            Screen.closeDialogs(true);
                        }

                    } catch (Exception e) {
                        return;

                    }

                }

                break;

            case 6: {

                Vector commands = new Vector();

                commands.addElement(new Command2(2, Strings.getString(508), this));
                // Code 2 opens the amount input and code 7 posts -2 and closes all dialogs.
                commands.addElement(new Command2(7, Strings.getString(167), this));

                ((MainScreen) Viewport.currentScreen).showMenu(commands, 0);

                return;
            }

            case 7:
                Notifier.post(-2);
                Screen.closeDialogs(true);
                break;
            default:
                break;

            }
        }
            break;

        case 2:

            switch (event.code) {

            case 0:
                // Leaving mode 2 drops the held item and clears the pending navigation item.
                Background.clearHeldItem();
                Navigator.pending = null;

                close();

                return;

            case 1: {
                selectedIndex = list.getSelected();

                ListItem c = list.getFocused(true);

                if (c instanceof NameLabel) {

                    Vector h;

                    h = new Vector();
                    Command2 showCommand;
                    showCommand = new Command2(3, Strings.getString(256), this);
                    // Both menu commands carry the row's Contact, so codes 3 and 4 can read it
                    // from event.data.
                    showCommand.data = c.primary.data;

                    Command2 buyCommand;
                    buyCommand = new Command2(4, Strings.getString(28), this);
                    buyCommand.data = c.primary.data;
                    h.addElement(showCommand);
                    h.addElement(buyCommand);

                    ((MainScreen) Viewport.currentScreen).showMenu(h, 2);

                    // closing the menu also restores the list focus
                    SelectionMenu menu;
                    if ((menu = ((MainScreen) Viewport.currentScreen).menu) != null) {
                        // Replaces the menu's left key with code 6, which goes back and restores
                        // focus to the list.
                        menu.leftCommand = new Command2(6, Strings.getString(46), this);
                    }

                }

                break;
            }

            case 2:
                if (event.data != null && event.data instanceof Contact) {
                    Contact e = (Contact) event.data;
                    // Codes 8 and 9 close the options popup and run again as codes 3 and 4.
                    Command2 buy = new Command2(9, Strings.getString(28), this);
                    Command2 show = new Command2(8, Strings.getString(256), this);
                    show.data = e;
                    buy.data = e;
                    e.showOptions(false, show, buy, null);
                }
                break;

            case 3: {

                resetFocus();

                // reselect item now we are back
                if (selectedIndex >= 0 && selectedIndex < list.size()) {
                    list.get(selectedIndex).focus();
                }

                Contact e = (Contact) event.data;

                // Holds the Contact and sets it as the pending navigation item; code 0 or a
                // completed purchase clears both.
                Background.holdItem(e);
                Navigator.pending = e;

                break;
            }

            case 4: {

                Screen.closeDialogs(true);

                Contact e = (Contact) event.data;

                pendingItem = e;

                Command2 buy = new Command2(7, Strings.getString(28), this);
                // The amount chooser's buy command is code 7, which asks for confirmation and then
                // passes its data on to code 5.
                ShopScreen.showAmounts(new int[] { e.x, e.y }, buy);

                break;

            }
            case 5: {

                ((MainScreen) Viewport.currentScreen).closePopup();

                resetFocus();

                // reselect item now we are back
                if (selectedIndex >= 0 && selectedIndex < list.size()) {

                    list.get(this.selectedIndex).focus();

                }

                if (pendingItem != null && pendingItem instanceof Contact) {

                    Contact e = (Contact) pendingItem;

                    Integer[] amounts = (Integer[]) event.data;

                    // The chooser's data must be two Integers; the second is sent as a byte, so
                    // only its low 8 bits remain, for example 300 becomes 44.
                    if (amounts != null && amounts.length == 2) {

                        Background.clearHeldItem();
                        Navigator.pending = null;

                        Bounds.sendIntByte(e.itemId, amounts[1].byteValue());

                    }

                }
                break;
            }

            case 6:
                if (((MainScreen) Viewport.currentScreen).menu != null) {
                    SelectionMenu.goBack();
                }

                resetFocus();

                // reselect item now we are back
                if (selectedIndex >= 0 && selectedIndex < list.size()) {
                    list.get(this.selectedIndex).focus();

                }
                break;

            case 7: {

                Command2 d;

                d = new Command2(5, Strings.getString(28), this);
                d.data = event.data;
                Screen.confirm(Strings.getString(225), d, Command2.backCommand);

                break;
            }

            case 8:
                ((MainScreen) Viewport.currentScreen).closePopup();

                // Reuses the same command: the code is changed and it is run again, wrapped in the
                // same Object[] shape that execute unpacks.
                event.code = 3;
                event.run(new Object[] { event });
                return;

            case 9:
                ((MainScreen) Viewport.currentScreen).closePopup();

                event.code = 4;
                event.run(new Object[] { event });
                break;
            default:
                return;
            }
            break;
        }

    }

    /**
     * Shows the options for the focused row.
     */
    private void showMenu() {
        // Only modes 0 and 3 add commands; in other modes an empty menu is shown.
        Vector commands = new Vector();

        switch (mode) {
        case 0:
            commands.addElement(new Command2(10, Strings.getString(53), this));
            commands.addElement(new Command2(3, Strings.getString(79), this));
            commands.addElement(new Command2(5, Strings.getString(258), this));
            break;
        case 3:
            commands.addElement(new Command2(1, Strings.getString(327), this));
            commands.addElement(new Command2(5, Strings.getString(79), this));
            commands.addElement(new Command2(6, Strings.getString(54), this));
            break;
        default:
            break;
        }

        ((MainScreen) Viewport.currentScreen).showMenu(commands, 2);
    }

    /**
     * itemWidth is the tile image width minus two margins, so rows fit inside the tiled
     * background.
     */
    public static void cinitclone() {

        panelHeight = 100;

        itemWidth = Resources.images.tileImage.getWidth() - (Layout.margin << 1);

    }

    /**
     * Zeroes the shared sizes; the static initializer is what sets them again.
     */
    public static void clears() {

        panelHeight = 0;
        itemWidth = 0;

    }

}
