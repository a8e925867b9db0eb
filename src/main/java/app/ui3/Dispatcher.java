/*
 * Drives a profile screen whose commands are all routed through handle by id. The constructor sets
 * up an input line and two soft-key commands. handle builds popup menus, sends FarmController or
 * raw network messages, opens shop or item-list screens, or tears the world scene down. Each tick
 * moves two ScrollValue targets toward the focused item or the current avatar, limited by the
 * WorldScene offsets, and paintBackground draws the scene at those offsets plus a blinking badge
 * while showBadge is set. The static fields are shared by every instance and reset by clears;
 * createSoftKeys reads isNew during construction, so isNew must be set before the screen is built.
 */
package app.ui3;

import java.util.Vector;

// ============================================================
// Dispatcher
// Description: Profile screen — builds the profile and house menus,
//   toggles the house door badge, and keeps the view on the avatar
//   or on the focused item.
// ============================================================
public final class Dispatcher extends Screen {
    /**
     * Horizontal and vertical scroll values: tick sets their targets and steps them, and
     * paintBackground applies their negated offsets as the view offset.
     */
    private ScrollValue scrollX;
    private ScrollValue scrollY;
    /**
     * leftCommand2 has id 0 and opens the menu built in case 0; rightCommand2 has id 1 and asks
     * for confirmation before case 21 resets the scene.
     */
    private Command2 leftCommand2;
    private Command2 rightCommand2;
    /**
     * Holds references to the avatar's items, refilled by backupSelection before the shop (case 2)
     * and case 3 paths. It is created by the static initializer and nulled by clears.
     */
    private static Vector selectionBackup;
    /**
     * When non-null, tick steers the view from this item's position instead of the avatar's.
     */
    public static BonusPanel focusedItem;
    /**
     * Makes paintBackground blink the badge; commands 18 and 19 set it and send the same flag
     * through FarmController.sendToggle.
     */
    public static boolean showBadge;
    /**
     * Read by createSoftKeys: when true, the middle soft key reuses rightCommand2 instead of a new
     * id-30 command.
     */
    public static boolean isNew;

    /**
     * Order matters: the input box and both commands must exist before createSoftKeys, which may
     * reuse rightCommand2 as the middle command.
     */
    public Dispatcher() {
        super(true);
        this.scrollX = new ScrollValue();
        this.scrollY = new ScrollValue();
        this.title = "PROFILE_SCREEN";
        WorldScene.initPanel(this);
        this.createInputBox(true);
        this.leftCommand2 = new Command2(0, StringTable.get(37), this);
        this.rightCommand2 = new Command2(1, StringTable.get(15), this);
        this.leftCommand = this.leftCommand2;
        this.createSoftKeys();
        WorldScene.setState((byte)29, true);
    }

    /**
     * After the base onEnter, publishes this screen and its two commands to ScreenController's
     * static fields each time the screen is entered.
     */
    public final void onEnter() {
        super.onEnter();
        ScreenController.screen = this;
        ScreenController.savedHomeCommand = this.rightCommand2;
        ScreenController.savedBackCommand = this.leftCommand2;
    }

    /**
     * Key -6 toggles the input line. An empty field that has focus is deactivated and hidden. A
     * non-empty field without focus is shown and activated. Other combinations do nothing. Key -5
     * always opens an InputDialog on the field, and other codes are ignored.
     */
    public static void handleKey(final Screen screen, final int n) {
        switch (n) {
            case -6: {
                if (screen.inputField.getText().length() == 0 && screen.widgetList.hasFocus(screen.inputField)) {
                    ((InputLine)screen.inputField).active = false;
                    screen.hideField(screen.inputField);
                    return;
                }
                if (screen.inputField.getText().length() > 0 && !screen.widgetList.hasFocus(screen.inputField)) {
                    ((InputLine)screen.inputField).active = true;
                    screen.showField(screen.inputField);
                    screen.inputField.activate();
                    // Checked after activation. Example: the text "*" on an unfocused field shows
                    // and activates it, then opens the dialog and clears the text.
                    if ("*".equals(screen.inputField.getText())) {
                        new InputDialog(screen.inputField).show(false);
                        screen.inputField.clear();
                        return;
                    }
                    break;
                }
                break;
            }
            case -5: {
                new InputDialog(screen.inputField).show(false);
            }
        }
    }

    public final void handle(final Object o) {
        // The command arrives as the first element of an Object array.
        final Command2 command2 = (Command2)((Object[])o)[0];
        switch (command2.id) {
            // Soft-key ids are passed to handleKey so they act like the matching key codes.
            case -6:
            case -5: {
                handleKey(this, command2.id);
                return;
            }
            // Sends message 108 with bytes 8, 6, 1 and enters the waiting state. An exception
            // while writing is ignored and the message is still sent and closed.
            case 23: {
                final Message message = new Message(108);
                try {
                    message.getWriter().writeByte(8);
                    message.getWriter().writeByte(6);
                    message.getWriter().writeByte(1);
                }
                catch (Exception ex2) {}
                Network2.connection.send(message);
                message.close();
                BaseScreen.setWaiting(true);
                return;
            }
            case 17: {
                // Six entries: ids 19 and 18 are handled by this screen, and the other four go to
                // DialogManager.manager.
                final Vector<Command2> vector = new Vector<Command2>();
                vector.addElement(new Command2(39, StringTable.get(24), (Object)DialogManager.manager));
                vector.addElement(new Command2(4, StringTable.get(62), (Object)DialogManager.manager));
                vector.addElement(new Command2(8, StringTable.get(231), (Object)DialogManager.manager));
                vector.addElement(new Command2(19, "M\u1edf c\u1eeda nh\u00e0", (Object)this));
                vector.addElement(new Command2(18, "Kh\u00f3a c\u1eeda nh\u00e0", (Object)this));
                vector.addElement(new Command2(23, StringTable.get(294), (Object)DialogManager.manager));
                ((Screen)GameCanvas.currentScreen).showMenu(vector, 0);
                return;
            }
            case 19: {
                // Ids 19 and 18 set showBadge to false and true respectively and send that same
                // value through FarmController.sendToggle.
                Dispatcher.showBadge = false;
                FarmController.sendToggle(false);
                return;
            }
            case 18: {
                Dispatcher.showBadge = true;
                FarmController.sendToggle(true);
                return;
            }
            case 24: {
                BaseScreen.showMessage(StringTable.get(355), false);
                return;
            }
            case 0: {
                // When fallbackPort equals the record's profileId, the menu has five entries, with
                // ids 4 and 17 handled here. Otherwise it has only the three entries that go to
                // DialogManager.manager.
                if (AppConfig.fallbackPort == AppConfig.recordConfig.profileId) {
                    final Vector<Command2> vector2;
                    (vector2 = new Vector<Command2>()).addElement(new Command2(4, StringTable.get(284), (Object)this));
                    vector2.addElement(new Command2(24, StringTable.get(25), (Object)DialogManager.manager));
                    vector2.addElement(new Command2(31, StringTable.get(23), (Object)DialogManager.manager));
                    vector2.addElement(new Command2(0, StringTable.get(277), (Object)DialogManager.manager));
                    vector2.addElement(new Command2(17, StringTable.get(310), (Object)this));
                    ((Screen)GameCanvas.currentScreen).showMenu(vector2, 0);
                    return;
                }
                final Vector<Command2> vector3;
                (vector3 = new Vector<Command2>()).addElement(new Command2(24, StringTable.get(25), (Object)DialogManager.manager));
                vector3.addElement(new Command2(31, StringTable.get(23), (Object)DialogManager.manager));
                vector3.addElement(new Command2(0, StringTable.get(277), (Object)DialogManager.manager));
                ((Screen)GameCanvas.currentScreen).showMenu(vector3, 0);
                return;
            }
            case 31: {
                // Reached from the id-30 confirmation: sends position and then join for the
                // record's profileId while the waiting state shows.
                BaseScreen.setWaiting(true);
                FarmController.sendPosition(AppConfig.fallbackPort, AppConfig.recordConfig.profileId);
                FarmController.sendJoin(AppConfig.recordConfig.profileId);
                return;
            }
            case 4: {
                // Id 2 is always listed, id 23 only under the same fallbackPort and profileId
                // equality as case 0, and id 24 always; all three come back to this handler.
                final Vector<Command2> vector4;
                (vector4 = new Vector<Command2>()).addElement(new Command2(2, StringTable.get(285), (Object)this));
                if (AppConfig.fallbackPort == AppConfig.recordConfig.profileId) {
                    vector4.addElement(new Command2(23, StringTable.get(286), (Object)this));
                }
                vector4.addElement(new Command2(24, StringTable.get(287), (Object)this));
                ((Screen)GameCanvas.currentScreen).showMenu(vector4, 0);
                return;
            }
            case 2: {
                // The avatar's items are backed up before the ShopScreen is given that same list
                // as its source items.
                backupSelection();
                final ShopScreen shopScreen;
                (shopScreen = new ShopScreen((byte)(-1), (byte)0, (byte)1)).setSourceItems(Avatar.current.items);
                shopScreen.open(1, true);
                return;
            }
            case 30: {
                BaseScreen.showConfirm(StringTable.get(325), new Command2(31, StringTable.get(59), (Object)this), Command2.exitCommand);
                return;
            }
            case 1: {
                // The confirmation's accept command has id 21, so the reset only happens in case
                // 21.
                BaseScreen.showConfirm(StringTable.get(86), new Command2(21, StringTable.get(59), (Object)this), Command2.exitCommand);
                return;
            }
            case 21: {
                // Tears the session down in order: sends position, sets authMode to 0, starts a
                // RefreshTask as an animator, clears references, shop state, asset cache and scene
                // objects, resets the scene, then opens an AreaSelectScreen with selection 0.
                BaseScreen.setWaiting(true);
                FarmController.sendPosition(AppConfig.fallbackPort, AppConfig.recordConfig.profileId);
                AppConfig.authMode = 0;
                final RefreshTask refreshTask;
                (refreshTask = new RefreshTask()).restart();
                Screen.animators.addElement(refreshTask);
                WorldScene.resetReferences();
                ShopScreen.reset(false);
                Assets.clearCache();
                WorldScene.clearObjects();
                WorldScene.resetScene();
                new AreaSelectScreen().select(0);
                return;
            }
            case 3: {
                // Only backs up items, calls Rect.clear and enters the waiting state.
                backupSelection();
                Rect.clear();
                BaseScreen.setWaiting(true);
                return;
            }
            default: {
                // Any other id goes to the base Screen handler.
                super.handle(o);
            }
        }
    }

    /**
     * Empties the backup vector and refills it, in order, with references to the avatar's current
     * items. It returns early, leaving the backup untouched, when the item list is null.
     */
    public static void backupSelection() {
        final Vector items;
        if ((items = Avatar.current.items) == null) {
            return;
        }
        Vector<Object> vector;
        if ((vector = Dispatcher.selectionBackup) == null) {
            vector = new Vector<Object>();
        }
        vector.removeAllElements();
        for (int i = 0; i < items.size(); ++i) {
            vector.addElement(items.elementAt(i));
        }
    }

    /**
     * Removes every entry whose itemId matches bonusPanel's. A match with an equal key flips
     * bonusPanel's selected flag and copies it to the old entry; a match with a different key
     * deselects the old entry. Unless an equal-key match was found and b is true, bonusPanel is
     * appended and marked selected. Either way the list is laid out again, and null arguments do
     * nothing. Example: vector [A(itemId 5, key k)], panel with itemId 5 and key k, b true: A is
     * removed, both flags flip, and an empty list is laid out.
     */
    public static void toggleSelection(final Vector vector, final BonusPanel bonusPanel, final boolean b) {
        if (bonusPanel == null || vector == null) {
            return;
        }
        boolean b2 = false;
        for (int i = 0; i < vector.size(); ++i) {
            final BonusPanel bonusPanel2;
            if ((bonusPanel2 = (BonusPanel)vector.elementAt(i)).itemId == bonusPanel.itemId) {
                // The i-- keeps the index on the element that slides into the removed slot.
                vector.removeElementAt(i--);
                if (bonusPanel2.key.equals(bonusPanel.key)) {
                    final BonusPanel bonusPanel3 = bonusPanel;
                    bonusPanel.selected = !bonusPanel.selected;
                    bonusPanel2.selected = bonusPanel3.selected;
                    b2 = true;
                }
                else {
                    bonusPanel2.selected = false;
                    bonusPanel.selected = true;
                }
            }
        }
        if (b2 && b) {
            Avatar.layoutItems(vector, AppConfig.recordConfig.authMode);
            return;
        }
        vector.addElement(bonusPanel);
        bonusPanel.selected = true;
        Avatar.layoutItems(vector, AppConfig.recordConfig.authMode);
    }

    public final boolean handleInput(final int n, final int n2) {
        // Input the base screen does not consume is forwarded to ScreenController.handleKey, and
        // false is still returned.
        if (super.handleInput(n, n2)) {
            return true;
        }
        ScreenController.handleKey(n, n2);
        return false;
    }

    public final void paintAll() {
        // Nothing is painted until WorldScene reports its background as loaded.
        if (WorldScene.backgroundLoaded) {
            super.paintAll();
        }
    }

    public final void paintBackground() {
        WorldScene.clearBackdrop();
        // The scene is shifted by the negated scroll offsets computed in tick.
        WorldScene.setViewOffset(-this.scrollX.offset, -this.scrollY.offset);
        WorldScene.drawBackground();
        WorldScene.drawActors();
        ScreenController.updateCursor();
        HudRenderer.drawUnitInfo(AppConfig.recordConfig, 3, 1, true);
        InboxScreen.refresh();
        // The badge shows when the halved frame counter mod 15 is above 5. Example: frameCounter
        // 12 gives 6, so it is drawn; frameCounter 10 gives 5, so it is hidden. It is drawn at y
        // 35, with its right edge one padding in from the screen edge.
        if (Dispatcher.showBadge && (GameCanvas.frameCounter >> 1) % 15 > 5) {
            GameCanvas.graphics.drawImage(Assets.badgeSet.badge, GameCanvas.screenWidth - Assets.badgeSet.badge.getWidth() - UiPainter.padding, 35, 0);
        }
    }

    public final void onInputDone(final String s) {
        // Confirmed input text goes straight to ScreenController.sendMessage.
        ScreenController.sendMessage(s);
    }

    public final void tick() {
        super.tick();
        // The avatar's moving flag is cleared on every tick, before the key state is updated.
        Avatar.current.moving = false;
        ScreenController.updateKeys();

        // Each target is the item's or avatar's position minus the camera, passed through
        // MathUtil.clamp with bounds 0 and the WorldScene offset. For the avatar, halfScreenHeight
        // is also subtracted: posY 300, cameraY 40 and halfScreenHeight 100 give 160 before
        // clamping.
        int clamp, clamp2;
        if (Dispatcher.focusedItem != null) {
            clamp = MathUtil.clamp(Dispatcher.focusedItem.posX - GameCanvas.cameraX, 0, WorldScene.offsetX);
            clamp2 = MathUtil.clamp(Dispatcher.focusedItem.posY - GameCanvas.cameraY, 0, WorldScene.offsetY);
        }
        else {
            clamp = MathUtil.clamp(Avatar.current.posX - GameCanvas.cameraX, 0, WorldScene.offsetX);
            clamp2 = MathUtil.clamp(Avatar.current.posY - GameCanvas.cameraY - Avatar.halfScreenHeight, 0, WorldScene.offsetY);
        }
        this.scrollX.target = clamp;
        this.scrollY.target = clamp2;
        // Both values are stepped after their targets are set, so paintBackground reads the
        // updated offsets.
        this.scrollX.step();
        this.scrollY.step();
        WorldScene.updateActors();
        Assets.updateCache();
    }

    public static void showSelection(final Vector vector) {
        // In editMode, matching entries are first swapped into the avatar's items by
        // syncSelection. The list screen is then given the avatar's items as its selection and
        // vector as its items. Outside editMode it gets only vector.
        if (ScreenController.editMode) {
            final Vector<Object> vector2 = new Vector<Object>();
            int n = vector.size();
            while (--n >= 0) {
                final BonusPanel bonusPanel;
                if ((bonusPanel = (BonusPanel)vector.elementAt(n)).selected) {
                    vector2.addElement(bonusPanel);
                }
            }
            syncSelection(vector);
            final ItemListScreen itemListScreen;
            (itemListScreen = new ItemListScreen((byte)1)).setSelected(Avatar.current.items);
            itemListScreen.onShow(true);
            itemListScreen.setItems(vector);
            return;
        }
        final ItemListScreen itemListScreen2;
        (itemListScreen2 = new ItemListScreen((byte)1)).onShow(true);
        itemListScreen2.setItems(vector);
    }

    /**
     * For each entry in vector, finds the first avatar item with an equal key, copies that item's
     * amount onto the entry, then removes the item and appends the entry to the avatar's list.
     * Entries with no match are not added. Example: avatar items [X(key a), Y(key b)] and vector
     * [Z(key a)] end as [Y, Z], with Z holding X's amount.
     */
    private static void syncSelection(final Vector vector) {
        // Reading size once holds up because each removal is paired with one append.
        final int size = Avatar.current.items.size();
        for (int size2 = vector.size(), i = 0; i < size2; ++i) {
            final BonusPanel bonusPanel = (BonusPanel)vector.elementAt(i);
            for (int j = 0; j < size; ++j) {
                final BonusPanel bonusPanel2;
                if ((bonusPanel2 = (BonusPanel)Avatar.current.items.elementAt(j)).key.equals(bonusPanel.key)) {
                    bonusPanel.amount = bonusPanel2.amount;
                    Avatar.current.items.removeElement(bonusPanel2);
                    Avatar.current.items.addElement(bonusPanel);
                    break;
                }
            }
        }
    }

    public final void createSoftKeys() {
        // The middle key is rightCommand2 when fallbackPort equals the record's profileId or isNew
        // is set. Otherwise it is an id-30 command whose confirmation leads to case 31.
        if (AppConfig.fallbackPort == AppConfig.recordConfig.profileId || Dispatcher.isNew) {
            this.middleCommand = this.rightCommand2;
            return;
        }
        this.middleCommand = new Command2(30, StringTable.get(60), this);
    }

    static {
        // On class load, registers with Static under 16 and creates the backup vector.
        Static.regClass(16);
        cinitclone();
    }

    public static void cinitclone() {
        selectionBackup = new Vector();
    }

    /**
     * Resets all four static fields; selectionBackup stays null until cinitclone runs again.
     */
    public static void clears() { selectionBackup = null; focusedItem = null; showBadge = false; isNew = false; }
}
