/*
 * Runs a four-slot radial command menu over the play field and turns direction keys into movement
 * for the current unit. initCommands builds the localized commands and loads the icons into arrays
 * that cinitclone allocates. Every command reports to the shared instance, so onCommand receives
 * each activation. It then fills the four Piece slots with a new page, sends a packet or flag, or
 * closes the menu. setActive swaps the screen's soft keys and picks the first selection, and
 * handleKey either moves that selection or records held direction keys, which handleInput reads.
 * Chat lines are merged by sender into screenHistory.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Only one instance exists, created in initCommands and passed to every command as its listener;
 * everything else here is static and shared.
 */
public final class MenuController implements CommandListener2 {
    /** Tracked states for directional inputs. */
    public static boolean[] keysHeld;
    /** Index into keysHeld for the upward movement. */
    public static byte upKey;
    /** Index into keysHeld for the downward movement. */
    public static byte downKey;
    /** Index into keysHeld for the leftward movement. */
    public static byte leftKey;
    /** Index into keysHeld for the rightward movement. */
    public static byte rightKey;
    /** Command bound to the primary action slot. */
    public static MenuCommand primaryCommand;
    /** Command that opens the main ring menu. */
    public static MenuCommand exitCommand;
    /** Command that opens the main screen. */
    private static MenuCommand openCommand;
    /** Command bound to the close slot. */
    private static MenuCommand closeCommand;
    /** Command bound to the attack slot. */
    private static MenuCommand attackCommand;
    /** Command bound to the buy slot. */
    private static MenuCommand buyCommand;
    /** Command bound to the item-use slot. */
    private static MenuCommand useCommand;
    /** Command bound to the upgrade slot. */
    private static MenuCommand upgradeCommand;
    /** Command whose label drops the last two characters of its text. */
    private static MenuCommand trimmedCommand;
    /** Command bound to the move slot. */
    private static MenuCommand moveCommand;
    /** Command bound to the confirm slot. */
    private static MenuCommand confirmCommand;
    /** Command bound to the cancel slot. */
    private static MenuCommand cancelCommand;
    /** Command bound to the plus slot. */
    private static MenuCommand plusCommand;
    /** Command bound to the minus slot. */
    private static MenuCommand minusCommand;
    /** Command bound to the repair slot. */
    private static MenuCommand repairCommand;
    /** Command bound to the tab 0 slot. */
    private static MenuCommand tab0Command;
    /** Command bound to the tab 1 slot. */
    private static MenuCommand tab1Command;
    /** Command bound to the tab 2 slot. */
    private static MenuCommand tab2Command;
    /** Command bound to the tab 3 slot. */
    private static MenuCommand tab3Command;
    /** Command bound to the list slot. */
    private static MenuCommand listCommand;
    /** Command bound to the close-tab slot. */
    private static MenuCommand closeTabCommand;
    /** Command bound to the sell slot. */
    private static MenuCommand sellCommand;
    /** Command bound to the mark slot. */
    private static MenuCommand markCommand;
    /** Command bound to the unmark slot. */
    private static MenuCommand unmarkCommand;
    /** Command bound to the guard slot. */
    private static MenuCommand guardCommand;
    /** Command bound to the follow slot. */
    private static MenuCommand followCommand;
    /** Menu button graphics reused by the radial overlay. */
    private static Piece[] menuItems;
    /** Decor sprites used for menu buttons. */
    private static Image[] icons;
    /** Screen that is currently active for command routing. */
    public static BaseScreen currentScreen;
    /** Recent chat entries grouped by sender. */
    public static Vector screenHistory;
    /** Saved left command to restore once menu is dismissed. */
    public static MenuCommand savedSoftCommand;
    /** Saved right command to restore once menu is dismissed. */
    public static MenuCommand savedMenuCommand;
    /** Shared controller instance receiving menu events. */
    private static MenuController instance;
    /** Indicates whether the radial menu replaces the default soft keys. */
    public static boolean isActive;
    /** Whether movement input is processed. */
    public static boolean inputEnabled;
    /** Mode that takes over input handling when set. */
    public static Avatar activeMode;
    /** Tracks whether the profile info view is visible. */
    public static boolean profileOpen;

    /**
     * Caches localized commands and loads UI sprites used by the radial controller.
     */
    public static void initCommands() {
        // The instance must exist before any command is built, since each command keeps it as its
        // listener. Calling this again replaces every command and reloads the icons into the same
        // arrays.
        instance = new MenuController();
        openCommand = new MenuCommand(8, Strings2.get(76), instance);
        closeCommand = new MenuCommand(9, Strings2.get(249), instance);
        attackCommand = new MenuCommand(19, Strings2.get(183), instance);
        buyCommand = new MenuCommand(11, Strings2.get(246), instance);
        useCommand = new MenuCommand(32, Strings2.get(176), instance);
        upgradeCommand = new MenuCommand(33, Strings2.get(518), instance);
        // Drops the last two characters of the localized text, so that text must be at least two
        // characters long or substring throws; a seven-character label keeps its first five.
        trimmedCommand = new MenuCommand(40, Strings2.get(310).substring(0, Strings2.get(310).length() - 2), instance);
        // Plus and minus share one label; only their ids, 15 and 16, tell them apart in onCommand.
        plusCommand = new MenuCommand(15, Strings2.get(63), instance);
        minusCommand = new MenuCommand(16, Strings2.get(63), instance);
        repairCommand = new MenuCommand(17, Strings2.get(521), instance);
        confirmCommand = new MenuCommand(13, Strings2.get(54), instance);
        markCommand = new MenuCommand(25, Strings2.get(304), instance);
        unmarkCommand = new MenuCommand(26, Strings2.get(305), instance);
        guardCommand = new MenuCommand(27, Strings2.get(36), instance);
        followCommand = new MenuCommand(28, Strings2.get(306), instance);
        tab0Command = new MenuCommand(34, Strings2.get(46), instance);
        tab1Command = new MenuCommand(35, Strings2.get(502), instance);
        tab2Command = new MenuCommand(36, Strings2.get(503), instance);
        tab3Command = new MenuCommand(37, Strings2.get(500), instance);
        cancelCommand = new MenuCommand(14, Strings2.get(70), instance);
        moveCommand = new MenuCommand(12, Strings2.get(248), instance);
        listCommand = new MenuCommand(38, Strings2.get(504), instance);
        closeTabCommand = new MenuCommand(39, Strings2.get(505), instance);
        sellCommand = new MenuCommand(41, Strings2.get(520), instance);
        // Ids 22 and 6 are the entry points into the menu: primary builds a page for the nearby
        // object, exit builds the top-level ring.
        primaryCommand = new MenuCommand(22, Strings2.get(10), instance);
        exitCommand = new MenuCommand(6, Strings2.get(247), instance);

        // The pack is opened before any image is read. The icons array must already be allocated
        // by cinitclone, which the static initializer runs, or these stores throw.
        Resources2.open("/profile.dat");
        // Icon slots do not follow resource order (slot 0 takes image 5, slot 1 takes image 4),
        // and onCommand refers to icons only by slot.
        icons[0] = Resources2.getImage(5);
        icons[1] = Resources2.getImage(4);
        icons[2] = Resources2.getImage(8);
        icons[3] = Resources2.getImage(11);
        icons[4] = Resources2.getImage(12);
        icons[5] = Resources2.getImage(9);
        icons[6] = Resources2.getImage(16);
        icons[7] = Resources2.getImage(15);
        icons[8] = Resources2.getImage(6);
        icons[9] = Resources2.getImage(14);
        icons[10] = Resources2.getImage(7);
        icons[11] = Resources2.getImage(10);
        icons[12] = Resources2.getImage(13);

        // Four Pieces form the ring; handleKey treats slot 0 as up, 1 as right, 2 as down and 3 as
        // left.
        for (int i = 0; i < 4; i++) {
            menuItems[i] = new Piece();
        }
    }


    /** Activates or deactivates the ring menu, swapping soft commands as needed. */
    public static void setActive(boolean active) {
        // isActive switches handleKey between slot selection and movement flags, and lets
        // updateCursor draw.
        isActive = active;
        if (active) {
            ((BaseScreen)currentScreen).rightCommand = new MenuCommand(7, Strings2.get(46), instance);
            currentScreen.leftCommand = null;
        } else {
            ((BaseScreen)currentScreen).rightCommand = savedMenuCommand;
            currentScreen.leftCommand = savedSoftCommand;
            // Closing drops both the focused unit and the selected structure, so updateCursor
            // falls back to the current unit and later commands see no target.
            Farm.focusTarget = null;
            Farm.selectedStructure = null;
        }
        for (int i = 0; i < 4; i++) {
            // Every slot, hidden or not, takes the new moving state and loses its selection.
            menuItems[i].moving = (active ? (byte)1 : (byte)0);
            menuItems[i].selected = false;
        }
        // Slot 2 is the preferred default. If it is hidden slot 0 is tried, and if that is hidden
        // too nothing is selected and centerCommand keeps its earlier value.
        if (menuItems[2].visible) {
            selectItem(2);
        } else {
            selectItem(0);
        }
    }

    /** Marks a particular menu item as selected after validating its state. */
    private static void selectItem(int idx) {
        // A direction key toward a hidden slot leaves the current selection unchanged.
        if (!menuItems[idx].visible) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            menuItems[i].selected = false;
        }

        ((BaseScreen)currentScreen).centerCommand = menuItems[idx].data;
        menuItems[idx].selected = true;
    }

    /** Handles raw key presses, mapping them to directional menu selections. */
    public static void handleKey(int state, int keyCode) {
        // The same four key codes serve two purposes: with the menu open they choose a slot,
        // otherwise they set held-movement flags.
        if (isActive) {
            // Only key presses move the selection
            if (state == 0) {
                // Codes -1, -2, -3 and -4 pick slots 0, 2, 3 and 1; any other code is ignored.
                switch (keyCode) {
                    case -1:
                        selectItem(0);
                        break;
                    case -2:
                        selectItem(2);
                        break;
                    case -3:
                        selectItem(3);
                        break;
                    case -4:
                        selectItem(1);
                        break;
                }
            }
        } else {
            switch (keyCode) {
                case -1:
                    // A state of 0 marks the direction held and any other state releases it, so a
                    // flag stays true until a non-zero state for the same key arrives.
                    keysHeld[upKey] = state == 0;
                    break;
                case -2:
                    keysHeld[downKey] = state == 0;
                    break;
                case -3:
                    keysHeld[leftKey] = state == 0;
                    break;
                case -4:
                    keysHeld[rightKey] = state == 0;
                    break;
            }
        }
    }

    /** Repositions each menu item relative to the currently focused entity. */
    public static void updateCursor() {
        // Nothing is drawn while the menu is closed.
        if (!isActive) return;
        int baseX, baseY;
        // The menu is anchored above the selected structure, raised by its halfHeight, when one is
        // chosen. Otherwise it sits above the current unit, raised by bodyHeight.
        if (Farm.selectedStructure != null) {
            baseX = Farm.selectedStructure.originX;
            baseY = Farm.selectedStructure.originY - ((Item)Farm.selectedStructure).halfHeight;
        } else {
            baseX = Unit.current.originX;
            baseY = Unit.current.originY - Unit.bodyHeight;
        }
        for (int i = 0; i < 4; i++) {
            if (menuItems[i].visible) {
                // Adding Farm.offsetX and offsetY turns the world anchor into the point passed to
                // draw; hidden slots are skipped.
                menuItems[i].draw(baseX + Farm.offsetX, baseY + Farm.offsetY);
            }
        }
    }

    /** Processes movement or mode specific input depending on current state. */
    public static void handleInput() {
        // Disabled input overrides everything. A non-null activeMode then takes all input, and the
        // held keys are left unread.
        if (!inputEnabled) return;
        if (activeMode != null) {
            activeMode.handleInput();
            return;
        }
        // Each held direction tries up to three moves in order and stops at the first one moveBy
        // accepts. For up, a blocked (0, -4) tries (-4, -2) and then (4, -2), letting the unit
        // slide past a corner.
        if (keysHeld[upKey]) {
            if (!Unit.current.moveBy(0, -4, 0)) {
                if (!Unit.current.moveBy(-4, -2, -1)) {
                    Unit.current.moveBy(4, -2, 1);
                }
            }
        }
        // Same pattern as up with the vertical step reversed: (0, 4), then (-4, 2), then (4, 2).
        if (keysHeld[downKey]) {
            if (!Unit.current.moveBy(0, 4, 0)) {
                if (!Unit.current.moveBy(-4, 2, -1)) {
                    Unit.current.moveBy(4, 2, 1);
                }
            }
        }
        // Horizontal moves keep the x step at 4 and try y offsets 0, -2, then 2. The third
        // argument is -1 on the straight left step and 0 on both fallbacks.
        if (keysHeld[leftKey]) {
            if (!Unit.current.moveBy(-4, 0, -1)) {
                if (!Unit.current.moveBy(-4, -2, 0)) {
                    Unit.current.moveBy(-4, 2, 0);
                }
            }
        }
        // Directions are checked independently, so holding up and right can move the unit twice in
        // one call.
        if (keysHeld[rightKey]) {
            if (!Unit.current.moveBy(4, 0, 1)) {
                if (!Unit.current.moveBy(4, -2, 0)) {
                    Unit.current.moveBy(4, 2, 0);
                }
            }
        }
    }

    /** Clears the focus index on the game state. */
    public static void resetFocus() {
        // Pairs with setFocusIndex. With focusSet false, the upgrade page can offer sell and the
        // trimmed page hides repair.
        Game.current.focusSet = false;
        Game.current.focusIndex = -1;
    }

    /** Central dispatcher for radial menu commands. */
    public final void onCommand(Object data) {
        // The event data is an array whose first element is the fired command; only its id selects
        // the branch.
        MenuCommand command = (MenuCommand)((Object[])data)[0];
        switch (command.id) {
            case 6: // exit
                // Builds the top-level ring with an icon in each slot. Slot 0 leads to the attack
                // page, slot 2 to the trimmed page and slot 3 to the use page.
                menuItems[0].setImage(icons[3], attackCommand);
                menuItems[1].setImage(icons[1], closeCommand);
                menuItems[2].setImage(icons[12], trimmedCommand);
                menuItems[3].setImage(icons[10], useCommand);
                // Icon pages pass 0 to resetPositions, while the text-only sub-pages below pass 2.
                Piece.resetPositions(menuItems, 0);
                setActive(true);
                break;

            case 7: // deactivate
                // A unit paused when its menu opened is released before the menu closes.
                if (Farm.focusTarget != null) {
                    Farm.focusTarget.setPaused(false);
                }
                setActive(false);
                break;

            case 8: // open
                new MainScreen().open(0, true);
                setActive(false);
                break;

            case 9: // close
                PacketSender.sendClear();
                Dialog2.setBusy(true);
                setActive(false);
                break;

            case 10: // profile confirm
                // Only on the profile screen does this mark the profile open, refresh and send the
                // cancel request. Elsewhere it shows a message and the menu stays open.
                if (((BaseScreen)Display2.currentScreen).screenName.equals("PROFILE_SCREEN")) {
                    profileOpen = true;
                    Refresher.refresh();
                    PacketSender.sendCancel();
                    Dialog2.setBusy(true);
                    setActive(false);
                } else {
                    Dialog2.show(Strings2.get(543), false);
                }
                break;

            case 11: // buy
                new Dialog().open(1, true);
                setActive(false);
                break;

            case 12: // move
                if (Farm.focusTarget != null) {
                    int targetId = Farm.focusTarget.playerId;
                    // Packet 108 carries byte 9, an action byte and the focused unit's playerId.
                    // Here the action byte is 7; list, close tab and sell use 14, 15 and 19.
                    Packet packet = new Packet(108);
                    try {
                        // A write failure is caught silently, and send and close still run
                        // afterwards.
                        packet.getStream().writeByte(9);
                        packet.getStream().writeByte(7);
                        packet.getStream().writeInt(targetId);
                    } catch (Exception e) {
                    }
                    Network.instance.send(packet);
                    packet.close();
                }
                // The menu closes whether or not a unit was focused.
                setActive(false);
                break;

            case 13: // confirm
                if (Farm.focusTarget != null) {
                    PacketSender.sendText(Farm.focusTarget.name);
                }
                setActive(false);
                break;

            case 14: // cancel
                Dialog2.show(Strings2.get(355), false);
                setActive(false);
                break;

            case 15: // +
                if (Farm.focusTarget != null) {
                    // Busy is set only when a request actually went out.
                    PacketSender.sendValue(Farm.focusTarget.playerId);
                    Dialog2.setBusy(true);
                }
                setActive(false);
                break;

            case 16: // -
                // Minus sends the game's ownerId instead of a focused unit's id, so it needs no
                // target.
                PacketSender.sendValue(Game.current.ownerId);
                setActive(false);
                break;

            case 17: { // repair
                // Repair carries only bytes 9 and 20, with no target id.
                Packet packet = new Packet(108);
                try {
                    packet.getStream().writeByte(9);
                    packet.getStream().writeByte(20);
                } catch (Exception e) {
                }
                Network.instance.send(packet);
                packet.close();
                setActive(false);
                break;
            }

            case 18: // profile close
                profileOpen = false;
                PacketSender.sendCancel();
                Dialog2.setBusy(true);
                setActive(false);
                break;

            case 19: // attack
                // All slots are cleared first, so only the two commands set below are offered;
                // slots 2 and 3 get nothing on this page.
                for (int i = 0; i < 4; i++) {
                    menuItems[i].visible = false;
                }
                // These commands are built anew on each visit; ids 10 and 18 are handled above as
                // profile confirm and profile close.
                menuItems[0].setData(new MenuCommand(10, Strings2.get(535), this));
                menuItems[1].setData(new MenuCommand(18, Strings2.get(264), this));
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                break;

            case 22: // primary
                // Type 1 marks a unit; anything else is cast to Item and gets the structure page.
                // Farm.nearbyObject must be non-null here.
                if (Farm.nearbyObject.type == 1) {
                    // Units of kind 0 get a fixed icon page and keep moving. Other kinds are
                    // paused, faced, and offered commands by their phase bits.
                    if (((Unit)Farm.nearbyObject).kind == 0) {
                        Farm.focusTarget = (Unit)Farm.nearbyObject;
                        menuItems[0].setImage(icons[4], confirmCommand);
                        menuItems[1].setImage(icons[5], plusCommand);
                        menuItems[2].setImage(icons[11], upgradeCommand);
                        menuItems[3].setImage(icons[10], useCommand);
                        Piece.resetPositions(menuItems, 0);
                    } else {
                        Farm.focusTarget = (Unit)Farm.nearbyObject;
                        Farm.focusTarget.setPaused(true);
                        Unit.current.faceTarget(Farm.focusTarget.originX);
                        for (int i = 0; i < 4; i++) {
                            menuItems[i].visible = false;
                        }
                        // Each phase bit enables one slot, and that slot's command sends the same
                        // bit back through Flags.send: bit 1 fills slot 0 (id 42), bit 2 slot 3
                        // (id 43), bit 64 slot 2 (id 48). Slot 1 always opens the second page, id
                        // 49.
                        if ((Farm.focusTarget.phase & 1) != 0) {
                            menuItems[0].setData(new MenuCommand(42, Strings2.get(516), this));
                        }
                        if ((Farm.focusTarget.phase & 2) != 0) {
                            menuItems[3].setData(new MenuCommand(43, Strings2.get(307), this));
                        }
                        if ((Farm.focusTarget.phase & 64) != 0) {
                            menuItems[2].setData(new MenuCommand(48, Strings2.get(517), this));
                        }
                        menuItems[1].setData(new MenuCommand(49, Strings2.get(518), this));
                        Piece.resetPositions(menuItems, 2);
                    }
                    setActive(true);
                } else {
                    // The actionFlags bits choose the slots: 4 puts guard in slot 0, 2 puts unmark
                    // in slot 1, 1 puts mark in slot 2 and 8 puts follow in slot 3. Each command
                    // sends its own bit with the itemId, so flags of 5 offer guard and mark only.
                    Farm.selectedStructure = (Item)Farm.nearbyObject;
                    for (int i = 0; i < 4; i++) {
                        menuItems[i].visible = false;
                    }
                    if ((Farm.selectedStructure.actionFlags & 4) != 0) {
                        menuItems[0].setImage(icons[8], guardCommand);
                    }
                    if ((Farm.selectedStructure.actionFlags & 2) != 0) {
                        menuItems[1].setImage(icons[7], unmarkCommand);
                    }
                    if ((Farm.selectedStructure.actionFlags & 1) != 0) {
                        menuItems[2].setImage(icons[6], markCommand);
                    }
                    if ((Farm.selectedStructure.actionFlags & 8) != 0) {
                        menuItems[3].setImage(icons[9], followCommand);
                    }
                    Piece.resetPositions(menuItems, 0);
                    setActive(true);
                    // This must follow setActive, which clears the left soft key; in the other
                    // order it would be lost. Id 29 opens the item details.
                    currentScreen.leftCommand = new MenuCommand(29, Strings2.get(79), this);
                }
                break;

            case 25: // mark
                // If the structure selection has been cleared, the command does nothing but close
                // the menu.
                if (Farm.selectedStructure != null) {
                    Flags.send(Farm.selectedStructure.itemId, (byte)1);
                }
                setActive(false);
                break;

            case 26: // unmark
                if (Farm.selectedStructure != null) {
                    Flags.send(Farm.selectedStructure.itemId, (byte)2);
                }
                setActive(false);
                break;

            case 27: // guard
                if (Farm.selectedStructure != null) {
                    Flags.send(Farm.selectedStructure.itemId, (byte)4);
                }
                setActive(false);
                break;

            case 28: // follow
                if (Farm.selectedStructure != null) {
                    Flags.send(Farm.selectedStructure.itemId, (byte)8);
                }
                setActive(false);
                break;

            case 29: // item screen
                if (Farm.selectedStructure != null) {
                    // Unlike the other actions, this one leaves the menu open and the soft keys
                    // unchanged.
                    Farm.selectedStructure.openDetails(true, null, null, null);
                }
                break;

            case 32: // use
                // Slot 2 offers tab0 only while the current unit's action is non-zero; the other
                // three tabs are always set.
                menuItems[2].visible = false;
                menuItems[0].setData(tab1Command);
                menuItems[1].setData(tab2Command);
                menuItems[3].setData(tab3Command);
                if (Unit.current.action != 0) {
                    menuItems[2].setData(tab0Command);
                }
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                break;

            case 33: // upgrade
                // Slot 0 stays empty unless the game's owner is this player, which offers move, or
                // another owner has no focus index set, which offers sell.
                menuItems[0].visible = false;
                if (Game.current.ownerId == Game.selfId) {
                    menuItems[0].setData(moveCommand);
                } else if (!Game.current.focusSet) {
                    menuItems[0].setData(sellCommand);
                }
                menuItems[1].setData(listCommand);
                menuItems[2].setData(cancelCommand);
                menuItems[3].setData(closeTabCommand);
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                break;

            case 34: // tab0
                // Ids 34 to 37 send indexes 0 to 3 respectively, each with the flag true.
                Unit.current.sendCommand(0, true);
                setActive(false);
                break;

            case 35: // tab1
                Unit.current.sendCommand(1, true);
                setActive(false);
                break;

            case 36: // tab2
                Unit.current.sendCommand(2, true);
                setActive(false);
                break;

            case 37: // tab3
                Unit.current.sendCommand(3, true);
                setActive(false);
                break;

            case 38: // list
                if (Farm.focusTarget != null) {
                    int targetId = Farm.focusTarget.playerId;
                    Packet packet = new Packet(108);
                    try {
                        packet.getStream().writeByte(9);
                        packet.getStream().writeByte(14);
                        packet.getStream().writeInt(targetId);
                    } catch (Exception e) {
                    }
                    Network.instance.send(packet);
                    packet.close();
                }
                setActive(false);
                break;

            case 39: // close tab
                if (Farm.focusTarget != null) {
                    int targetId = Farm.focusTarget.playerId;
                    Packet packet = new Packet(108);
                    try {
                        packet.getStream().writeByte(9);
                        packet.getStream().writeByte(15);
                        packet.getStream().writeInt(targetId);
                    } catch (Exception e) {
                    }
                    Network.instance.send(packet);
                    packet.close();
                }
                setActive(false);
                break;

            case 40: // trim
                // Repair appears in slot 2 only while a focus index has been set through
                // setFocusIndex.
                if (Game.current.focusSet) {
                    menuItems[2].setData(repairCommand);
                } else {
                    menuItems[2].visible = false;
                }
                menuItems[0].setData(openCommand);
                menuItems[1].setData(minusCommand);
                menuItems[3].setData(buyCommand);
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                break;

            case 41: // sell
                if (Farm.focusTarget != null) {
                    int targetId = Farm.focusTarget.playerId;
                    Packet packet = new Packet(108);
                    try {
                        packet.getStream().writeByte(9);
                        packet.getStream().writeByte(19);
                        packet.getStream().writeInt(targetId);
                    } catch (Exception e) {
                    }
                    Network.instance.send(packet);
                    packet.close();
                }
                setActive(false);
                break;

            case 42:
                // Ids 42 to 48 read focusTarget directly; they are only offered from pages built
                // after the primary branch set it.
                Flags.send(Farm.focusTarget.playerId, (byte)1);
                setActive(false);
                break;

            case 43:
                Flags.send(Farm.focusTarget.playerId, (byte)2);
                setActive(false);
                break;

            case 44:
                Flags.send(Farm.focusTarget.playerId, (byte)4);
                setActive(false);
                break;

            case 45:
                // Kind 3 units open the bet screen instead of sending bit 8, and page 49 offers
                // this slot to them even without that phase bit.
                if (Farm.focusTarget.kind == 3) {
                    new BetGameScreen((byte)1).open(1, true);
                } else {
                    Flags.send(Farm.focusTarget.playerId, (byte)8);
                }
                setActive(false);
                break;

            case 46:
                Flags.send(Farm.focusTarget.playerId, (byte)16);
                setActive(false);
                break;

            case 47:
                Flags.send(Farm.focusTarget.playerId, (byte)32);
                setActive(false);
                break;

            case 48:
                Flags.send(Farm.focusTarget.playerId, (byte)64);
                setActive(false);
                break;

            case 49:
                for (int i = 0; i < 4; i++) {
                    menuItems[i].visible = false;
                }
                // The second page maps bits 4, 8, 16 and 32 to slots 0 to 3, with ids 44 to 47,
                // each sending its own bit. Phase 20 offers slots 0 and 2, plus slot 1 for kind 3.
                if ((Farm.focusTarget.phase & 4) != 0) {
                    menuItems[0].setData(new MenuCommand(44, Strings2.get(511), this));
                }
                if ((Farm.focusTarget.phase & 8) != 0 || Farm.focusTarget.kind == 3) {
                    menuItems[1].setData(new MenuCommand(45, Strings2.get(512), this));
                }
                if ((Farm.focusTarget.phase & 16) != 0) {
                    menuItems[2].setData(new MenuCommand(46, Strings2.get(70), this));
                }
                if ((Farm.focusTarget.phase & 32) != 0) {
                    menuItems[3].setData(new MenuCommand(47, Strings2.get(519), this));
                }
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                break;
        }
    }

    /** Sends a short speech bubble and logs it into the recent history. */
    public static void sendText(String str) {
        // The local bubble appears before the packet is built.
        Unit.current.showSpeech(str);
        // The chat packet is 108 with bytes 9 and 6, the channel id as an int, then the text
        // written by writeUTF.
        Packet packet = new Packet(108);
        try {
            packet.getStream().writeByte(9);
            packet.getStream().writeByte(6);
            packet.getStream().writeInt(Game.channelId);
            packet.getStream().writeUTF(str);
        } catch (Exception e) {
        }
        Network.instance.send(packet);
        packet.close();
        // The player's own line is filed under the current unit's name, so it merges with the last
        // entry if this player wrote that one.
        addRecentEntry(Unit.current.name, str);
        // Only the CLASSIC_VIEW screen, cast to MainScreen, is refreshed to show the new line.
        if (((BaseScreen)Display2.currentScreen).screenName.equals("CLASSIC_VIEW")) {
            ((MainScreen)Display2.currentScreen).refreshList();
        }
    }

    /** Sets the focus index on the game state. */
    public static void setFocusIndex(int index) {
        // Pairs with resetFocus; focusSet is read by the upgrade and trimmed pages.
        Game.current.focusIndex = index;
        Game.current.focusSet = true;
    }

    /** Merges chat text into the history cache. */
    private static void addRecentEntry(String sender, String message) {
        // lastElement throws on an empty Vector, and the catch leaves entry null so a new entry is
        // created.
        Strings2 entry = null;
        try {
            entry = (Strings2)screenHistory.lastElement();
        } catch (Exception e) {
        }
        // Consecutive messages from the same sender merge into one entry; both branches wrap the
        // text to Display2.textWidth.
        if (entry != null && entry.sender.equals(sender)) {
            String[] wrapped = ImageLoader.font.wrap(message, Display2.textWidth);
            String[] enlarged = new String[entry.lines.length + wrapped.length];
            System.arraycopy(entry.lines, 0, enlarged, 0, entry.lines.length);
            System.arraycopy(wrapped, 0, enlarged, entry.lines.length, wrapped.length);
            entry.lines = enlarged;
            // Only the newest 10 lines are kept: with 8 existing lines and 4 new ones, the 12-line
            // array is cut to indexes 2 to 11.
            if (entry.lines.length > 10) {
                String[] trimmed = new String[10];
                System.arraycopy(entry.lines, entry.lines.length - 10, trimmed, 0, 10);
                entry.lines = trimmed;
            }
        } else {
            // A new entry is not capped here, so one long message can hold more than 10 lines
            // until a later merge trims it.
            entry = new Strings2(sender, ImageLoader.font.wrap(message, Display2.textWidth));
            screenHistory.addElement(entry);
        }
    }

    /** Shows a chat line above the unit with the given id and records it in history. */
    public static void updateItemName(int targetId, String newName) {
        Unit unit = Farm.findActor(targetId);
        // A unit returned for a different id is skipped; with no match, nothing is shown or
        // recorded.
        if (unit != null && unit.playerId == targetId) {
            unit.showSpeech(newName);
            addRecentEntry(unit.name, newName);
            if (((BaseScreen)Display2.currentScreen).screenName.equals("CLASSIC_VIEW")) {
                ((MainScreen)Display2.currentScreen).refreshList();
            }
        }
    }

    /** Empties the cached chat history entries. */
    public static void clearHistory() {
        // Leaves the menu state alone, unlike reset.
        screenHistory.removeAllElements();
    }

    /** Deactivates the menu and wipes transient UI state. */
    public static void reset() {
        // setActive writes to currentScreen, so it is skipped when no screen is set; history is
        // cleared either way.
        if (currentScreen != null) {
            setActive(false);
        }
        screenHistory.removeAllElements();
    }

    /**
     * Initializes the static fields.
     */
    public static void cinitclone() {
        // Five flags, with the default direction indexes 1 to 4; index 0 is not one of them.
        keysHeld = new boolean[5];
        upKey = (byte)1;
        downKey = (byte)2;
        leftKey = (byte)3;
        rightKey = (byte)4;
        // Only the arrays are allocated here; initCommands fills in their Pieces and images.
        menuItems = new Piece[4];
        icons = new Image[13];
        screenHistory = new Vector();
        isActive = false;
        // Movement starts enabled; clears sets it back to false.
        inputEnabled = true;
    }

    /**
     * Resets all static fields.
     */
    public static void clears() {
        // Afterwards every array and command is null, so cinitclone and then initCommands must run
        // again before any other method here is used.
        keysHeld = null;
        upKey = (byte)0;
        downKey = (byte)0;
        leftKey = (byte)0;
        rightKey = (byte)0;
        primaryCommand = null;
        exitCommand = null;
        openCommand = null;
        closeCommand = null;
        attackCommand = null;
        buyCommand = null;
        useCommand = null;
        upgradeCommand = null;
        trimmedCommand = null;
        moveCommand = null;
        confirmCommand = null;
        cancelCommand = null;
        plusCommand = null;
        minusCommand = null;
        repairCommand = null;
        tab0Command = null;
        tab1Command = null;
        tab2Command = null;
        tab3Command = null;
        listCommand = null;
        closeTabCommand = null;
        sellCommand = null;
        markCommand = null;
        unmarkCommand = null;
        guardCommand = null;
        followCommand = null;
        menuItems = null;
        icons = null;
        currentScreen = null;
        screenHistory = null;
        savedSoftCommand = null;
        savedMenuCommand = null;
        instance = null;
        isActive = false;
        inputEnabled = false;
        activeMode = null;
        profileOpen = false;
    }

    // ── Static registration ──
    static { Static.regClass(3); cinitclone(); }
}
