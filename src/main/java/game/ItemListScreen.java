/*
 * A side panel that lists players or items, with its behaviour set by a mode byte fixed at
 * construction. It is placed just past the right edge of the screen, with a target x inside it.
 * The owner builds it and then fills it through setItems (modes 0 to 3) or showItemsWithIndex
 * (mode 4), after optionally passing in a shared selection vector with setSelected. Both fill
 * paths rebuild the row container and end in layoutList, which attaches and shows it. Every row
 * and menu command uses this screen as its callback, so each action returns through handle, which
 * switches on mode and then on command type. finish blocks further commands and pushes the panel
 * off screen, and update then closes it as the current popup.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemListScreen extends BaseScreen implements Callback
{
    // Selects which kind of list this screen shows and how its commands behave.
    public byte mode;
    private Vector items;                 // backing data for the list
    private ComponentContainer list;       // scrollable container holding the rendered rows
    /**
     * Position in list of the row that a command acts on. It is taken from the list's focus index
     * when a row command fires, and is seeded from Session.retries in the constructor.
     */
    private int selectedIndex;
    /**
     * Width of one background tile, used by paintBackground to work out how many tiles cover the
     * panel.
     */
    private int tileWidth;
    /**
     * This width is static, so building any ItemListScreen changes it for every instance, and the
     * last mode constructed wins.
     */
    private static int panelWidth;
    private Vector selected;               // entries the user picked
    private Vector originalSelected;       // snapshot used to revert "selected" on cancel
    /**
     * Set by finish; once true, handle ignores every command.
     */
    private boolean finished;
    private boolean confirmPending;        // whether leaving asks for confirmation (dirty state)
    /**
     * Holds a different kind of object in each mode: the Item whose price is being chosen in mode
     * 2, and the focused row, a CharacterLabel, in mode 3.
     */
    private Object pendingTarget;
    /**
     * Starts as a detached field that only carries the type 3 command and the room base. Mode 4's
     * type 2 command swaps it for the input dialog's title field, so type 3 can read the typed
     * text.
     */
    private InputField pendingEdit;
    /**
     * While true, update reloads each row's icon on every call. setItems clears it in mode 0 for
     * lists of more than 20 entries, which then get fixed gender icons once.
     */
    private boolean textOnly;
    /**
     * Width given to each row, computed when the class initialises as the tile width minus a gap
     * on each side.
     */
    private static int contentWidth;

    static {
        Static.regClass(23);
        // contentWidth is read from Fonts.icons.tile, so that image must exist when the class is
        // first loaded.
        cinitclone();
    }

    /**
     * Sizes the panel for the mode and builds its soft-key commands; the list stays empty until
     * setItems or showItemsWithIndex is called.
     */
    public ItemListScreen(final byte mode) {
        this.items = new Vector();
        this.list = new ComponentContainer();
        this.selected = new Vector();
        this.originalSelected = new Vector();
        this.finished = false;
        this.confirmPending = false;
        this.mode = mode;
        super.visible = true;
        // Widths are 100 for modes 0 and 3 and 70 for modes 1 and 2. Mode 4 gets 130 on screens
        // wider than 130, else the screen width less a gap on each side, e.g. width 128 with gap 4
        // gives 120.
        switch (mode) {
            case 0:
            case 3: {
                ItemListScreen.panelWidth = 100;
                break;
            }
            case 4: {
                if (Display2.width > 130) {
                    ItemListScreen.panelWidth = 130;
                    break;
                }
                ItemListScreen.panelWidth = Display2.width - (Layout.gap << 1);
                break;
            }
            default: {
                ItemListScreen.panelWidth = 70;
                break;
            }
        }
        // The x starts at the screen width, fully past the right edge. targetX lines the panel's
        // right side up with the screen's, e.g. a 240-wide screen in mode 0 gives targetX 140.
        this.setBounds(Display2.width, 1, ItemListScreen.panelWidth, Display2.height - Layout.margin - 2);
        super.targetX = Display2.width - ItemListScreen.panelWidth;
        this.selectedIndex = Session.retries;
        // items is still the new empty Vector here, so size() - 1 is -1 and any non-negative start
        // index is reset to 0.
        if (this.selectedIndex > this.items.size() - 1) {
            this.selectedIndex = 0;
        }
        Fonts.icons.topEdge.getHeight();
        Fonts.load();
        this.tileWidth = Fonts.icons.tile.getWidth();
        // Every mode gets a type 0 left command, which handle routes to finish, asking first in
        // modes 0 and 1 when there are changes. Mode 4 also gets a type 6 right command that opens
        // its room menu.
        switch (this.mode) {
            case 0: {
                super.leftCommand = new Command2(0, Strings.get(11), this);
                break;
            }
            case 1: {
                super.leftCommand = new Command2(0, Strings.get(46), this);
                break;
            }
            case 2: {
                super.leftCommand = new Command2(0, Strings.get(46), this);
                break;
            }
            case 3: {
                super.leftCommand = new Command2(0, Strings.get(46), this);
                break;
            }
            case 4: {
                super.leftCommand = new Command2(0, Strings.get(11), this);
                super.rightCommand = new Command2(6, Strings.get(37), this);
                break;
            }
        }
        this.finished = false;
        this.textOnly = true;
    }
    
    /**
     * Clears the current screen's popups before showing, so any open menu or dialog is dismissed;
     * layoutList calls this after attaching the list.
     */
    public final void show(final boolean b) {
        ((NavigableScreen)Display2.current).clearPopups();
        super.show(b);
        // In state 27 the farm screen's menu is refreshed and its mode set to 3 while this panel
        // is shown.
        if (Session.state == 27) {
            FarmScreen.getInstance().refreshMenu();
            FarmScreen.getInstance().currentMode = 3;
        }
    }
    
    /**
     * Replaces the data and rebuilds every row for modes 0 to 3. Mode 4 and other modes build
     * nothing here and never attach a list, so mode 4 needs showItemsWithIndex.
     */
    public final void setItems(final Vector list) {
        this.items = list;
        this.removeAll();
        if (this.list != null) {
            this.list.removeAll();
            this.list = null;
        }
        // The container is first inset by a gap on each side. Its size is then reset to the full
        // panel width and to 60 pixels per entry plus two spare rows, e.g. 5 entries give 420.
        this.list = new ComponentContainer(0, 1, super.width - (Layout.gap << 1), super.height - (Layout.gap << 1));
        final int size = list.size();
        this.list.setSize(super.width, (size + 2) * 60);
        switch (this.mode) {
            case 0: {
                final Image load = Assets.loadImage("/profile.dat", 42);
                final Image load3 = Assets.loadImage("/profile.dat", 41);
                // Lists of more than 20 players drop the per-call icon reload in update and
                // instead get one of the two images loaded above, picked by gender.
                if (size > 20) {
                    this.textOnly = false;
                }
                for (int i = 0; i < size; ++i) {
                    final ServerInfo serverInfo;
                    // The local player is skipped, so row positions in list can differ from
                    // positions in items. Each player shown is also recorded in
                    // BuddyScreen.nameTable by id and name.
                    if ((serverInfo = (ServerInfo)this.items.elementAt(i)).id != Session.player.id) {
                        AppMidlet.addBuddy(BuddyScreen.nameTable, serverInfo.id, serverInfo.name);
                        // The row's only command is type 4, which opens the player menu in handle;
                        // there is no right command.
                        final IconItem row = this.createRow(contentWidth, 60, serverInfo.name, null, new Command2(4, Strings.get(247), this), serverInfo, 0);
                        if (!this.textOnly) {
                            if (serverInfo.gender == 1) {
                                row.setIcon(load3);
                            }
                            else {
                                row.setIcon(load);
                            }
                        }
                        this.list.addComponent(row, false);
                    }
                }
                this.layoutList();
                return;
            }
            case 1: {
                for (int j = 0; j < size; ++j) {
                    final Item item;
                    Command2 command2;
                    // The main command is type 1 and is labelled by the item's current selected
                    // flag; handle swaps the label when the item is toggled. The right command is
                    // type 4, for item details.
                    if ((item = (Item)this.items.elementAt(j)).selected) {
                        command2 = new Command2(1, Strings.get(254), this);
                    }
                    else {
                        command2 = new Command2(1, Strings.get(255), this);
                    }
                    this.list.addComponent(this.createRow(contentWidth, 60, "", new Command2(4, Strings.get(79), this), command2, item, 1), false);
                }
                this.layoutList();
                return;
            }
            case 2: {
                for (int k = 0; k < size; ++k) {
                    final Item item2 = (Item)this.items.elementAt(k);
                    // The main command (type 1) opens the show and cost menu, and the right
                    // command (type 2) activates the item.
                    this.list.addComponent(this.createRow(contentWidth, 60, "", new Command2(2, Strings.get(79), this), new Command2(1, Strings.get(247), this), item2, 0), false);
                }
                this.layoutList();
                break;
            }
            case 3: {
                for (int l = 0; l < size; ++l) {
                    final ServerInfo serverInfo2;
                    // Same rows as mode 0, but never with gender icons; their icons come only from
                    // update.
                    if ((serverInfo2 = (ServerInfo)this.items.elementAt(l)).id != Session.player.id) {
                        AppMidlet.addBuddy(BuddyScreen.nameTable, serverInfo2.id, serverInfo2.name);
                        this.list.addComponent(this.createRow(contentWidth, 60, serverInfo2.name, null, new Command2(4, Strings.get(247), this), serverInfo2, 0), false);
                    }
                }
                this.layoutList();
                return;
            }
            default: {}
        }
    }
    
    /**
     * Builds the mode 4 room list. n is a base number stored on every row's command and on the
     * pending entry field, and is later combined with a typed number into a room id.
     */
    public final void showItemsWithIndex(final int n, final Vector list) {
        this.items = list;
        this.removeAll();
        if (this.list != null) {
            this.list.removeAll();
            this.list = null;
        }
        // The InputField built next is never shown; it only carries the type 3 command so that a
        // later type 2 command can move it onto the real input dialog.
        final Integer n2 = new Integer(n);
        (this.pendingEdit = new InputField()).command = new Command2(3, Strings.get(59), this);
        this.pendingEdit.command.data = n2;
        this.list = new ComponentContainer(0, 1, super.width - (Layout.gap << 1), super.height - (Layout.gap << 1));
        final int n3 = list.size();
        this.list.setSize(super.width, (n3 + 2) * 60);
        switch (this.mode) {
            case 4: {
                // When the current screen shows status text, the panel moves down by the margin
                // and shrinks by the same amount, so its bottom edge stays put.
                if (((NavigableScreen)Display2.current).statusText != null) {
                    super.y = super.targetY += Layout.margin;
                    super.height -= Layout.margin;
                }
                // Replaces the container built above with one from ShopScreen.buildList, whose
                // rows are AnimatedPanels with a type 1 command.
                this.list = ShopScreen.buildList(new Rect(0, Layout.gap, super.width - (Layout.gap << 1), super.height - (Layout.gap << 1)), list, null, new Command2(1, Strings.get(140), this), null, false, Layout.rowHeight);
                // Walks the rows from last to first, setting each row's mode to 1 in the body and
                // its command data to the base n in the update step.
                for (int i = this.list.childCount(); --i >= 0; ((AnimatedPanel)this.list.getChild(i)).command.data = n2) {
                    ((AnimatedPanel)this.list.getChild(i)).mode = 1;
                }
                this.layoutList();
                return;
            }
            default: {}
        }
    }
    
    /**
     * Attaches the rebuilt list: resets scrolling to the top left, lays it out, adds it to the
     * panel, focuses the first row if there is one and shows the panel.
     */
    private void layoutList() {
        if (this.list == null) {
            return;
        }
        this.list.scrollX = 0;
        this.list.scrollY = 0;
        this.list.layoutMode = 2;
        this.list.layout(1);
        this.list.scrollable = true;
        this.list.wrap = true;
        super.addComponent(this.list, false);
        if (this.list.childCount() > 0) {
            this.list.getChild(0).show();
        }
        this.show(true);
    }
    
    /**
     * Builds one CharacterLabel row of width n and height 60, switching from Fonts.font to
     * Fonts.titleFont on focus.
     */
    private IconItem createRow(final int n, final int size, final String label, final Command2 rightCommand, final Command2 command, final Object data, int lineCount) {
        final CharacterLabel characterLabel = new CharacterLabel(this, label, Fonts.font);
        characterLabel.setBounds(0, 0, n, 60);
        characterLabel.textAlign = 32;
        characterLabel.alignment = 17;
        characterLabel.padding = 2;
        characterLabel.border = 1;
        characterLabel.iconFrame = 0;
        characterLabel.normalFont = Fonts.font;
        characterLabel.focusFont = Fonts.titleFont;
        // command must not be null, since its data is set at once. Both commands carry the same
        // row data, so handle can read the Item or ServerInfo back from either.
        characterLabel.command = command;
        characterLabel.command.data = data;
        characterLabel.rightCommand = rightCommand;
        characterLabel.selectedColor = -13538619;
        if (rightCommand != null) {
            rightCommand.data = data;
        }
        // Only a count above 1 is shown as text, so the values this class passes, 0 and 1, leave
        // label null.
        characterLabel.lineCount = lineCount;
        if (lineCount > 1) {
            characterLabel.label = Integer.toString(lineCount);
        }
        else {
            characterLabel.label = null;
        }
        return characterLabel;
    }
    
    /**
     * Besides refreshing icons, this notices when finish has pushed the panel off screen and
     * closes it.
     */
    public final void update() {
        super.update();
        // Icons are looked up again on each call from each row's command data, not once when the
        // row was made.
        if (this.textOnly) {
            final int n = this.list.childCount();
            switch (this.mode) {
                case 0:
                case 3: {
                    int i = n;
                    while (--i >= 0) {
                        ((IconItem)this.list.getChild(i)).setIcon(((ServerInfo)((IconItem)this.list.getChild(i)).command.data).getIcon());
                    }
                    break;
                }
                case 1: {
                    int j = n;
                    while (--j >= 0) {
                        ((IconItem)this.list.getChild(j)).setIcon(Fonts.loadImage(((Item)((IconItem)this.list.getChild(j)).command.data).iconName, false));
                    }
                    break;
                }
                case 2: {
                    int k = n;
                    while (--k >= 0) {
                        ((IconItem)this.list.getChild(k)).setIcon(Fonts.loadImage(((Item)((IconItem)this.list.getChild(k)).command.data).iconName, false));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // finish sets x to the screen width plus one, which meets this test; the popup is closed
        // only while this panel is still the current one.
        if (super.x > Display2.width && this.equals(NavigableScreen.currentPopup)) {
            ((NavigableScreen)Display2.current).closeCurrentPopup();
        }
    }
    
    /**
     * Tiles the background image along the top of the panel. n covers the width with one spare for
     * a partial tile, e.g. width 100 and tile 32 give 4 tiles spanning 128. Drawing is clipped to
     * the panel inset by 2 pixels, and the caller's clip is restored afterwards.
     */
    public final void paintBackground() {
        final int clipX = Display2.graphics.getClipX();
        final int clipY = Display2.graphics.getClipY();
        final int n = super.width / this.tileWidth + 1;
        final int clipWidth = Display2.graphics.getClipWidth();
        final int clipHeight = Display2.graphics.getClipHeight();
        Display2.graphics.clipRect(2, 2, super.width - 4, super.height - 4);
        for (int i = 0; i < n; ++i) {
            Display2.graphics.drawImage(Fonts.icons.tile, this.tileWidth * i, 0, 0);
        }
        Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    // Dispatches a command callback according to the list mode and the command type.
    public final void handle(final Object o) {
        // Commands created before finish can still fire later, and this guard drops them.
        if (this.finished) {
            return;
        }
        // The callback data is an Object[] whose first element is the command that fired; its type
        // picks the action within the mode.
        final Command2 command2 = (Command2)((Object[])o)[0];
        switch (this.mode) {
            case 0: {
                // In mode 0, players can be marked for removal with type 5. Leaving with marks
                // asks for confirmation, then sends them (type 6) or drops them (type 7).
                switch (command2.type) {
                    case 0: {
                        if (this.selected != null & this.selected.size() > 0) {
                            BaseScreen.confirm(Strings.get(257), new Command2(6, Strings.get(59), this), new Command2(7, Strings.get(46), this));
                            return;
                        }
                        this.finish();
                        return;
                    }
                    case 3: {
                        if (!this.items.isEmpty()) {
                            // selectedIndex is a position in list, recorded when the row menu was
                            // opened.
                            PacketSender.sendValue(((ServerInfo)((CharacterLabel)this.list.getChild(this.selectedIndex)).command.data).id);
                            BaseScreen.setBusy(true);
                            return;
                        }
                        return;
                    }
                    case 4: {
                        // The focus index is saved before the menu opens, because the menu's
                        // commands act on that row later.
                        this.selectedIndex = this.list.getFocusIndex();
                        this.showMenu();
                        return;
                    }
                    case 5: {
                        if (this.selectedIndex >= 0) {
                            this.selected.addElement(((CharacterLabel)this.list.getChild(this.selectedIndex)).command.data);
                            this.list.removeComponent(this.list.getChild(this.selectedIndex));
                            final int size;
                            // Focus stays on the same index, or moves back one if the removed row
                            // was last. E.g. with 3 rows, removing index 2 leaves 2 rows and
                            // focuses index 1. With no rows left, nothing is focused.
                            if ((size = this.list.childCount()) != 0) {
                                if (this.selectedIndex < size) {
                                    this.list.getChild(this.selectedIndex).show();
                                    return;
                                }
                                this.list.getChild(this.selectedIndex - 1).show();
                                return;
                            }
                        }
                        return;
                    }
                    case 6: {
                        ((NavigableScreen)Display2.current).closeCurrentPopup();
                        // Sends every marked player in the order marked, then empties
                        // BuddyScreen.buddies before closing.
                        final int size2 = this.selected.size();
                        final ServerInfo[] array = new ServerInfo[size2];
                        for (int i = 0; i < size2; ++i) {
                            array[i] = (ServerInfo)this.selected.elementAt(i);
                        }
                        PacketSender.sendRecordIds(array);
                        BuddyScreen.buddies.removeAllElements();
                        this.finish();
                        return;
                    }
                    case 7: {
                        this.selected.removeAllElements();
                        ((NavigableScreen)Display2.current).closeCurrentPopup();
                        this.finish();
                        return;
                    }
                    case 10: {
                        if (!this.items.isEmpty()) {
                            ((NavigableScreen)Display2.current).closeCurrentPopup();
                            AppMidlet.showInfo((ServerInfo)((CharacterLabel)this.list.getChild(this.selectedIndex)).command.data);
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 1: {
                // In mode 1, items are toggled in the shared selected vector. Any type 1 press,
                // even a refused one, sets confirmPending, so leaving asks whether to keep (type
                // 2) or revert (type 3).
                switch (command2.type) {
                    case 0: {
                        if (this.mode == 2) {
                            this.finish();
                            return;
                        }
                        if (this.confirmPending) {
                            BaseScreen.confirm(Strings.get(257), new Command2(2, Strings.get(59), this), new Command2(3, Strings.get(46), this));
                            return;
                        }
                        this.finish();
                        return;
                    }
                    case 1: {
                        this.confirmPending = true;
                        final Widget focused;
                        if ((focused = this.list.getFocusedChild(true)) instanceof CharacterLabel) {
                            final CharacterLabel characterLabel;
                            if ((characterLabel = (CharacterLabel)focused).command != null && characterLabel.command.data != null) {
                                final Item item;
                                // An item whose gender differs from the player's is refused with a
                                // notice; gender -1 is accepted for anyone.
                                if ((item = (Item)characterLabel.command.data).gender != Session.player.gender && item.gender != -1) {
                                    BaseScreen.showNotice(Strings.get(215), true);
                                }
                                else {
                                    // toggleSelection works on selected, the same Vector passed to
                                    // setSelected, so the caller sees the change at once; the row
                                    // label then follows item.selected.
                                    ProfileScreen.toggleSelection(this.selected, item, true);
                                    if (this.mode == 1) {
                                        if (item.selected) {
                                            characterLabel.command.label = Strings.get(254);
                                            return;
                                        }
                                        characterLabel.command.label = Strings.get(255);
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        return;
                    }
                    case 2: {
                        // Only items with a non-null key are sent. If none has one, nothing is
                        // sent and the player image is not reloaded, but the panel still closes.
                        final int size = this.selected.size();
                        final Vector vector = new Vector();
                        if (size > 0) {
                            for (int i = 0; i < size; ++i) {
                                final String uid;
                                if ((uid = ((Item)this.selected.elementAt(i)).key) != null) {
                                    vector.addElement(uid);
                                }
                            }
                            final String[] names;
                            if ((names = new String[vector.size()]).length > 0) {
                                for (int i = 0; i < names.length; ++i) {
                                    names[i] = (String)vector.elementAt(i);
                                }
                                PacketSender.sendNames(names);
                                Session.player.loadImage(Session.player.imageUrl);
                            }
                        }
                        this.finish();
                        ((NavigableScreen)Display2.current).closeCurrentPopup();
                        return;
                    }
                    case 3: {
                        this.selected.removeAllElements();
                        // Copies the snapshot from setSelected back into the shared vector from
                        // its last element, so the restored order is reversed. addMissingItems
                        // then runs on the result for the player's gender.
                        for (int k = this.originalSelected.size(); --k >= 0; this.selected.addElement(this.originalSelected.elementAt(k))) {}
                        Avatar.addMissingItems(this.selected, Session.player.gender);
                        this.finish();
                        ((NavigableScreen)Display2.current).closeCurrentPopup();
                        return;
                    }
                    case 4: {
                        if (command2.data != null && command2.data instanceof Item) {
                            ((Item)command2.data).showDetails(null, null, null);
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 2: {
                // In mode 2, each item row offers show (type 3) and cost (type 4). A chosen amount
                // is confirmed through types 7 and then 5 and sent as an item option.
                switch (command2.type) {
                    case 0: {
                        SceneManager.deselectItem();
                        ProfileScreen.selectedItem = null;
                        this.finish();
                        return;
                    }
                    case 1: {
                        this.selectedIndex = this.list.getFocusIndex();
                        final Widget focused;
                        if ((focused = this.list.getFocusedChild(true)) instanceof CharacterLabel) {
                            final Vector vector = new Vector();
                            // Both menu entries carry the focused row's item, and the menu's left
                            // command becomes type 6, so leaving the menu refocuses this panel.
                            final Command2 showCommand;
                            (showCommand = new Command2(3, Strings.get(256), this)).data = focused.command.data;
                            final Command2 costCommand;
                            (costCommand = new Command2(4, Strings.get(28), this)).data = focused.command.data;
                            vector.addElement(showCommand);
                            vector.addElement(costCommand);
                            ((NavigableScreen)Display2.current).showMenu(vector, 2);
                            final MenuList menu;
                            if ((menu = ((NavigableScreen)Display2.current).menu) != null) {
                                menu.leftCommand = new Command2(6, Strings.get(46), this);
                            }
                            return;
                        }
                        return;
                    }
                    case 2: {
                        if (command2.data != null && command2.data instanceof Item) {
                            final Item item = (Item)command2.data;
                            final Command2 command3 = new Command2(9, Strings.get(28), this);
                            final Command2 command4 = new Command2(8, Strings.get(256), this);
                            command4.data = item;
                            command3.data = item;
                            // The item gets its own type 8 and 9 commands; handle closes the
                            // item's popup and then maps them onto the type 3 and type 4 branches.
                            item.activate(false, command4, command3, null);
                            return;
                        }
                        return;
                    }
                    case 3: {
                        this.show();
                        // The saved row is refocused only while it is still a valid index in the
                        // current list.
                        if (this.selectedIndex >= 0 && this.selectedIndex < this.list.childCount()) {
                            this.list.getChild(this.selectedIndex).show();
                        }
                        final Item item6;
                        SceneManager.selectItem(item6 = (Item)command2.data);
                        ProfileScreen.selectedItem = item6;
                        return;
                    }
                    case 4: {
                        BaseScreen.setBusy(true);
                        final Item item7 = (Item)command2.data;
                        // The item is kept in pendingTarget because the amount choice comes back
                        // later as separate type 7 and type 5 commands.
                        this.pendingTarget = item7;
                        final Command2 command5 = new Command2(7, Strings.get(28), this);
                        ShopScreen.showAmounts(new int[] { item7.coinPrice, item7.goldPrice }, command5);
                        return;
                    }
                    case 5: {
                        ((NavigableScreen)Display2.current).closeCurrentPopup();
                        this.show();
                        if (this.selectedIndex >= 0 && this.selectedIndex < this.list.childCount()) {
                            this.list.getChild(this.selectedIndex).show();
                        }
                        if (this.pendingTarget != null && this.pendingTarget instanceof Item) {
                            final Item target = (Item)this.pendingTarget;
                            final Integer[] values;
                            // Expects exactly two Integer values from the amount choice. Only the
                            // second is sent, narrowed to a byte (300 would become 44), and any
                            // other data is ignored.
                            if ((values = (Integer[])command2.data) != null && values.length == 2) {
                                SceneManager.deselectItem();
                                ProfileScreen.selectedItem = null;
                                PacketSender.sendItemOption(target.id, values[1].byteValue());
                            }
                            return;
                        }
                        return;
                    }
                    case 6: {
                        if (((NavigableScreen)Display2.current).menu != null) {
                            MenuList.goBack();
                        }
                        this.show();
                        if (this.selectedIndex >= 0 && this.selectedIndex < this.list.childCount()) {
                            this.list.getChild(this.selectedIndex).show();
                        }
                        return;
                    }
                    case 7: {
                        // Passes the amount data on to the confirmation's type 5 command.
                        // Cancelling uses the shared cancel command and leaves pendingTarget set.
                        final Command2 command6;
                        (command6 = new Command2(5, Strings.get(28), this)).data = command2.data;
                        BaseScreen.confirm(Strings.get(225), command6, Command2.cancelCommand);
                        return;
                    }
                    case 8: {
                        ((NavigableScreen)Display2.current).closeCurrentPopup();
                        // Changing the command's type before dispatching it again sends it through
                        // the type 3 branch with the same item data.
                        command2.type = 3;
                        command2.dispatch(new Object[] { command2 });
                        return;
                    }
                    case 9: {
                        ((NavigableScreen)Display2.current).closeCurrentPopup();
                        command2.type = 4;
                        command2.dispatch(new Object[] { command2 });
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 3: {
                // In mode 3, the focused player row is stored in pendingTarget when its menu opens
                // (type 4), and the menu's entries then act on that row.
                switch (command2.type) {
                    case 0: {
                        this.finish();
                        return;
                    }
                    case 1: {
                        if (this.pendingTarget != null) {
                            ((NavigableScreen)Display2.current).closeCurrentPopup();
                            final CharacterLabel pendingTarget = (CharacterLabel)this.pendingTarget;
                            // Locks the profile and sets state 29 before opening the player's
                            // info.
                            ProfileScreen.isLocked = true;
                            Session.state = 29;
                            AppMidlet.showInfo((ServerInfo)pendingTarget.command.data);
                            return;
                        }
                        return;
                    }
                    case 4: {
                        this.pendingTarget = this.list.getFocusedChild(true);
                        if (this.pendingTarget != null) {
                            this.showMenu();
                            return;
                        }
                        return;
                    }
                    case 5: {
                        if (this.pendingTarget != null) {
                            PacketSender.sendValue(((ServerInfo)((CharacterLabel)this.pendingTarget).command.data).id);
                            BaseScreen.setBusy(true);
                            return;
                        }
                        return;
                    }
                    case 6: {
                        if (this.pendingTarget != null) {
                            AppMidlet.viewProfile(((ServerInfo)((Widget)this.pendingTarget).command.data).name);
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 4: {
                // In mode 4, rows are rooms. Joining sends a move out of Session.roomId, then the
                // join, and only then updates Session.roomId.
                switch (command2.type) {
                    case 0: {
                        this.finish();
                        return;
                    }
                    case 1: {
                        final Widget focused2;
                        if ((focused2 = this.list.getFocusedChild(true)) != null) {
                            ((NavigableScreen)Display2.current).closeCurrentPopup();
                            // The room comes from the panel's source, not from its command data,
                            // which holds the base n.
                            final ProgressItem destination = (ProgressItem)((AnimatedPanel)focused2).source;
                            Navigator.sendMove(Session.roomId, Session.player.id);
                            Navigator.sendJoinRoom(destination.id);
                            Session.roomId = destination.id;
                            BaseScreen.setBusy(true);
                            return;
                        }
                        return;
                    }
                    case 2: {
                        BaseScreen.showInput(Strings.get(508), null, Command2.cancelCommand, 1);
                        // The dialog's title field takes over the type 3 command and its base
                        // number, and becomes pendingEdit so type 3 reads the typed text from it.
                        final MessageBox dialog;
                        (dialog = (MessageBox)NavigableScreen.currentPopup).titleLabel.command = this.pendingEdit.command;
                        this.pendingEdit = dialog.titleLabel;
                        return;
                    }
                    case 3: {
                        if (this.pendingEdit != null) {
                            final String s = this.pendingEdit.getText();
                            try {
                                final int parsed;
                                // The room id is the base times 10000 minus the typed number, e.g.
                                // base 3 with 25 typed gives 29975. Negative input is ignored, and
                                // non-numeric input lands in the catch and does nothing.
                                if ((parsed = Integer.parseInt(s)) >= 0) {
                                    ((NavigableScreen)Display2.current).clearPopups();
                                    final int base = ((Integer)this.pendingEdit.command.data).intValue();
                                    Navigator.sendMove(Session.roomId, Session.player.id);
                                    Navigator.sendJoinRoom(base * 10000 - parsed);
                                    Session.roomId = base * 10000 - parsed;
                                    BaseScreen.setBusy(true);
                                }
                            }
                            catch (Exception ex) {
                                return;
                            }
                        }
                        return;
                    }
                    case 6: {
                        final Vector<Command2> vector;
                        (vector = new Vector<Command2>()).addElement(new Command2(2, Strings.get(508), this));
                        vector.addElement(new Command2(7, Strings.get(167), this));
                        ((NavigableScreen)Display2.current).showMenu(vector, 0);
                        return;
                    }
                    case 7: {
                        // Joins room -2 without first sending a move or changing Session.roomId.
                        Navigator.sendJoinRoom(-2);
                        BaseScreen.setBusy(true);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                return;
            }
        }
    }
    
    /**
     * Uses the given vector itself as the selection, so mode 1 changes reach the caller, and
     * copies its current elements into originalSelected for a later revert.
     */
    public final void setSelected(final Vector vector) {
        this.selected = vector;
        final int size = this.selected.size();
        this.originalSelected.removeAllElements();
        for (int i = 0; i < size; ++i) {
            this.originalSelected.addElement(this.selected.elementAt(i));
        }
    }
    
    /**
     * Moving x past the right edge is what makes the next update close this popup; finished stops
     * handle from acting on any command that arrives meanwhile.
     */
    private void finish() {
        this.finished = true;
        super.x = Display2.width + 1;
        if (Session.state == 27) {
            FarmScreen.getInstance().refreshMenu();
        }
    }
    
    /**
     * Opens the current screen's menu with row actions for modes 0 and 3; any other mode gets an
     * empty menu.
     */
    private void showMenu() {
        final Vector<Command2> vector = new Vector<Command2>();
        switch (this.mode) {
            case 0: {
                vector.addElement(new Command2(10, Strings.get(53), this));
                vector.addElement(new Command2(3, Strings.get(79), this));
                vector.addElement(new Command2(5, Strings.get(258), this));
                break;
            }
            case 3: {
                vector.addElement(new Command2(1, Strings.get(327), this));
                vector.addElement(new Command2(5, Strings.get(79), this));
                vector.addElement(new Command2(6, Strings.get(54), this));
                break;
            }
        }
        ((NavigableScreen)Display2.current).showMenu(vector, 2);
    }
    
    /**
     * Sets both static widths; the static initialiser calls it, and clears resets both to 0.
     */
    public static void cinitclone() {
        ItemListScreen.panelWidth = 100;
        ItemListScreen.contentWidth = Fonts.icons.tile.getWidth() - (Layout.gap << 1);
    }
    
    public static void clears() {
        ItemListScreen.panelWidth = 0;
        ItemListScreen.contentWidth = 0;
    }
}
