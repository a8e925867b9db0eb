/*
 * Runs a four-slot context menu drawn around the local player or a selected scene item, together
 * with the key state that walks the player and a short chat history. Each Command2 built here gets
 * this class's single instance as its callback, and handle() dispatches on the command's type.
 * Some cases refill the slots and enter menu mode through setGameMode(true); the others send a
 * packet, play an emote or open a screen, then leave menu mode with setGameMode(false). While
 * inGame is true, direction keys choose a slot and refreshSlots() draws the slots; otherwise the
 * same keys set keysHeld flags that moveCursor() turns into steps. All state is static:
 * cinitclone() allocates it, initialize() fills it, backScreen must be set before any mode change,
 * and clears() nulls it again.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds no instance state of its own; the one instance serves only as the callback passed to every
 * Command2 it creates.
 */
public final class MainMenu implements Callback {

    static {
        // Registration runs before cinitclone() so the class is registered before its arrays and
        // history exist.
        Static.regClass(3);
        cinitclone();
    }

    /**
     * Indexed by upKey..rightKey (1 to 4); handleKey() writes these flags and moveCursor() reads
     * them on each call.
     */
    public static boolean[] keysHeld;
    public static byte upKey, downKey, leftKey, rightKey;
    /**
     * Public so other code can reach these two commands; initialize() creates both.
     */
    public static Command2 exitCommand, startCommand;
    private static Command2 equipCommand;
    private static Command2 attackCommand;
    private static Command2 defendCommand;
    private static Command2 dropCommand;
    private static Command2 emotesCommand;
    private static Command2 useCommand;
    private static Command2 inspectCommand;
    private static Command2 craftCommand;
    private static Command2 buyCommand;
    private static Command2 tradeCommand;
    private static Command2 sellCommand;
    private static Command2 repairCommand;
    private static Command2 restCommand;
    private static Command2 mapCommand;
    private static Command2 openCommand;
    private static Command2 closeCommand;
    private static Command2 saveCommand;
    private static Command2 loadCommand;
    private static Command2 quitCommand;
    private static Command2 helpCommand;
    private static Command2 zoomInCommand;
    private static Command2 zoomOutCommand;
    private static Command2 sleepCommand;
    private static Command2 inventoryCommand;
    /**
     * Exactly four menu slots, filled by initialize(); slot 2 is preferred when choosing the
     * default highlight.
     */
    private static ItemSprite[] slots;
    /**
     * Thirteen images loaded once in initialize(); handle() pairs them with commands by fixed
     * index.
     */
    private static Image[] icons;
    /**
     * Screen whose left, right and center commands this menu rewrites on every mode change; it
     * must be non-null before setGameMode() runs.
     */
    public static NavigableScreen backScreen;
    /**
     * Entries are Strings objects with a sender and wrapped lines, appended by appendHistory().
     */
    public static Vector history;
    /**
     * Restored onto backScreen whenever menu mode is left, so they must hold the screen's normal
     * commands beforehand.
     */
    public static Command2 savedBackCommand;
    public static Command2 savedScreenCommand;
    private static MainMenu instance;
    /**
     * True while the slot menu is open; it switches handleKey() between slot selection and
     * movement.
     */
    public static boolean inGame;
    /**
     * When false, moveCursor() does nothing at all.
     */
    public static boolean enabled;
    /**
     * When non-null, it takes all input in moveCursor() and the player does not move.
     */
    public static DragPiece activeView;
    /**
     * Set true when case 10 succeeds on the profile screen and cleared by case 18.
     */
    public static boolean profileOpened;


    /**
     * Requires cinitclone() to have allocated slots and icons; it fills those arrays rather than
     * creating them.
     */
    public static final void initialize() {
        instance = new MainMenu();

        // Each first argument is half of its literal, for example 16 >> 1 gives 8 and 82 >> 1
        // gives 41.
        equipCommand = new Command2(16 >> 1, Strings.get(76), instance);
        attackCommand = new Command2(18 >> 1, Strings.get(249), instance);
        defendCommand = new Command2(38 >> 1, Strings.get(183), instance);
        dropCommand = new Command2(22 >> 1, Strings.get(246), instance);
        emotesCommand = new Command2(64 >> 1, Strings.get(176), instance);
        useCommand = new Command2(66 >> 1, Strings.get(518), instance);
        // Drops the last two characters of the fetched string, so that string must be at least two
        // characters long.
        inspectCommand = new Command2(80 >> 1, Strings.get(310).substring(0, Strings.get(310).length() - 2), instance);
        sellCommand = new Command2(30 >> 1, Strings.get(63), instance);
        repairCommand = new Command2(32 >> 1, Strings.get(63), instance);
        restCommand = new Command2(34 >> 1, Strings.get(521), instance);
        buyCommand = new Command2(26 >> 1, Strings.get(54), instance);
        zoomInCommand = new Command2(50 >> 1, Strings.get(304), instance);
        zoomOutCommand = new Command2(52 >> 1, Strings.get(305), instance);
        sleepCommand = new Command2(54 >> 1, Strings.get(36), instance);
        inventoryCommand = new Command2(56 >> 1, Strings.get(306), instance);
        mapCommand = new Command2(68 >> 1, Strings.get(46), instance);
        openCommand = new Command2(70 >> 1, Strings.get(502), instance);
        closeCommand = new Command2(72 >> 1, Strings.get(503), instance);
        saveCommand = new Command2(74 >> 1, Strings.get(500), instance);
        tradeCommand = new Command2(28 >> 1, Strings.get(70), instance);
        craftCommand = new Command2(24 >> 1, Strings.get(248), instance);
        loadCommand = new Command2(76 >> 1, Strings.get(504), instance);
        quitCommand = new Command2(78 >> 1, Strings.get(505), instance);
        helpCommand = new Command2(82 >> 1, Strings.get(520), instance);

        exitCommand = new Command2(44 >> 1, Strings.get(10), instance);
        startCommand = new Command2(12 >> 1, Strings.get(247), instance);

        // The icons below are read after this resource is opened; the order of load indices does
        // not follow the array order.
        Assets.open("/profile.dat");
        icons[0] = Assets.loadImage(5);
        icons[1] = Assets.loadImage(4);
        icons[2] = Assets.loadImage(8);
        icons[3] = Assets.loadImage(11);
        icons[4] = Assets.loadImage(12);
        icons[5] = Assets.loadImage(9);
        icons[6] = Assets.loadImage(16);
        icons[7] = Assets.loadImage(15);
        icons[8] = Assets.loadImage(6);
        icons[9] = Assets.loadImage(14);
        icons[10] = Assets.loadImage(7);
        icons[11] = Assets.loadImage(10);
        icons[12] = Assets.loadImage(13);

        // ItemSprite objects are created only here, so any slot use before initialize() fails on a
        // null element.
        for (int i = 0; i < 4; i++) {
            slots[i] = new ItemSprite();
        }
    }

    /**
     * Switches backScreen's soft commands, resets all four slots and picks a default highlighted
     * slot.
     */
    public static final void setGameMode(boolean active) {
        inGame = active;

        if (inGame) {
            // The menu gets a fresh right command (first argument 14 >> 1 = 7), and the left
            // command is cleared; callers that need a left command must set it after this call.
            backScreen.rightCommand = new Command2(14 >> 1, Strings.get(46), instance);
            backScreen.leftCommand = null;
        } else {
            // Leaving menu mode restores the saved commands and forgets any selected player or
            // item.
            backScreen.rightCommand = savedScreenCommand;
            backScreen.leftCommand = savedBackCommand;

            // Clearing these happens only when menu mode is left, so the handle() cases read them
            // before they call setGameMode(false).
            SceneManager.selectedPlayer = null;
            SceneManager.pendingItem = null;
        }

        // Every slot gets moveState 1 in menu mode and 0 outside it, and every highlight is
        // cleared before one is chosen.
        for (int i = 0; i < 4; i++) {
            slots[i].moveState = (byte) (inGame ? 1 : 0);
            slots[i].highlighted = false;
        }
        // Slot 2 wins when visible; otherwise slot 0 is tried, and if slot 0 is hidden too,
        // selectSlot() returns and nothing is highlighted.
        if (slots[2].visible) {
            selectSlot(2);
        } else {
            selectSlot(0);
        }
    }

    /**
     * Makes one visible slot the only highlighted one and puts its command in backScreen's center
     * command.
     */
    private static final void selectSlot(int index) {

        // Hidden slots cannot be selected; the previous highlight stays untouched in that case.
        if (!slots[index].visible) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            slots[i].highlighted = false;
        }
        backScreen.centerCommand = slots[index].item;
        slots[index].highlighted = true;
    }

    /**
     * In menu mode only events with mode 0 choose a slot; outside it, mode 0 marks the key held
     * and any other mode releases it.
     */
    public static final void handleKey(int mode, int key) {
        if (inGame) {
            if (mode != 0) {
                return;
            }
            // Keys map to slots as -1 to 0, -2 to 2, -3 to 3 and -4 to 1; other keys are ignored.
            switch (key) {
                case -1:
                    selectSlot(0);
                    break;
                case -2:
                    selectSlot(2);
                    break;
                case -3:
                    selectSlot(3);
                    break;
                case -4:
                    selectSlot(1);
                    break;
            }
        } else {
            switch (key) {
                case -1:
                    // For example, mode 0 with key -1 sets keysHeld[1] true, and a later event for
                    // -1 with mode 1 sets it false again.
                    keysHeld[upKey] = mode == 0;
                    break;
                case -2:
                    keysHeld[downKey] = mode == 0;
                    break;
                case -3:
                    keysHeld[leftKey] = mode == 0;
                    break;
                case -4:
                    keysHeld[rightKey] = mode == 0;
                    break;
            }
        }
    }

    /**
     * Draws only in menu mode, anchoring the slots to the pending item when one is set and to the
     * local player otherwise.
     */
    public static final void refreshSlots() {
        if (inGame) {
            int originX;
            int originY;

            // The anchor is the item's x and its y raised by halfHeight.
            if (SceneManager.pendingItem != null) {
                originX = SceneManager.pendingItem.x;
                originY = SceneManager.pendingItem.y - SceneManager.pendingItem.halfHeight;
            } else {
                // Example: player at (100, 200) with height2 40 and view offset (-50, -100) draws
                // the slots at (50, 60).
                originX = Avatar.localPlayer.x;
                originY = Avatar.localPlayer.y - Avatar.height2;
            }

            for (int i = 0; i < 4; i++) {
                if (slots[i].visible) {
                    // Slots hidden by handle() are skipped, so only the commands offered for the
                    // current target appear.
                    slots[i].draw(originX + SceneManager.viewX, originY + SceneManager.viewY);
                }
            }
        }
    }

    /**
     * Moves the local player by up to four pixels per held direction on each call; held opposite
     * directions are both applied.
     */
    public static final void moveCursor() {
        if (!enabled) {
            return;
        }

        // An active view takes the input instead, and the player does not move this call.
        if (activeView != null) {
            activeView.handleInput();
            return;
        }

        // try the straight step first, then slide along either diagonal
        if (keysHeld[upKey] && Avatar.localPlayer.tryMove(0, -4, 0) == false) {
            // When the step straight up is blocked, it tries up-left (-4, -2), then up-right (4,
            // -2); the last try's result is not checked.
            if (Avatar.localPlayer.tryMove(-4, -2, -1) == false) {
                Avatar.localPlayer.tryMove(4, -2, 1);
            }
        }

        // Mirrors the up case with positive y: straight (0, 4), then (-4, 2), then (4, 2).
        if (keysHeld[downKey] && Avatar.localPlayer.tryMove(0, 4, 0) == false) {
            if (Avatar.localPlayer.tryMove(-4, 2, -1) == false) {
                Avatar.localPlayer.tryMove(4, 2, 1);
            }
        }

        // Horizontal moves fall back to a half step vertically, trying up (-4, -2) before down
        // (-4, 2).
        if (keysHeld[leftKey] && Avatar.localPlayer.tryMove(-4, 0, -1) == false) {
            if (Avatar.localPlayer.tryMove(-4, -2, 0) == false) {
                Avatar.localPlayer.tryMove(-4, 2, 0);
            }
        }

        // Mirrors the left case with positive x.
        if (keysHeld[rightKey] && Avatar.localPlayer.tryMove(4, 0, 1) == false) {
            if (Avatar.localPlayer.tryMove(4, -2, 0) == false) {
                Avatar.localPlayer.tryMove(4, 2, 0);
            }
        }
    }

    /**
     * Undoes setPending(): the player is marked not connected and its port becomes -1.
     */
    public static final void resetSelection() {
        Session.player.connected = false;
        Session.player.selectedPort = -1;
    }

    /**
     * The argument must be an Object[] whose first element is the Command2 that fired; unknown
     * types fall through and change nothing.
     */
    public final void handle(Object arg) {
        Command2 cmd = (Command2) ((Object[]) arg)[0];
        switch (cmd.type) {
            // Opens the first menu level with four icon slots, all visible, then enters menu mode.
            case 6:
                slots[0].setImage(icons[3], defendCommand);
                slots[1].setImage(icons[1], attackCommand);
                slots[2].setImage(icons[12], inspectCommand);
                slots[3].setImage(icons[10], emotesCommand);
                ItemSprite.resetPositions(slots, 0);
                setGameMode(true);
                break;
            // Unfreezes the selected player, if any, before setGameMode(false) clears the
            // selection.
            case 7:
                if (SceneManager.selectedPlayer != null) {
                    SceneManager.selectedPlayer.setFrozen(false);
                }
                setGameMode(false);
                break;
            case 8:
                new MainScreen().showScreen(0, true);
                setGameMode(false);
                break;
            case 9:
                PacketSender.sendClear();
                BaseScreen.setBusy(true);
                setGameMode(false);
                break;
            // This branch works only on the screen named PROFILE_SCREEN; elsewhere it shows an
            // alert and stays in menu mode.
            case 10: {
                NavigableScreen currentScreen = (NavigableScreen) Display2.current;
                if (currentScreen.name.equals("PROFILE_SCREEN")) {
                    profileOpened = true;
                    ProfileScreen.copySavedItems();
                    PacketSender.sendCancel();
                    BaseScreen.setBusy(true);
                    setGameMode(false);
                    break;
                }
                // No setGameMode call follows, so the menu stays open after the alert.
                String strNotInGroup = Strings.get(543);
                BaseScreen.showAlert(strNotInGroup, false);
                break;
            }
            case 11:
                new Dialog().showScreen(1, true);
                setGameMode(false);
                break;
            // Packet layout: byte 9, byte 7, then the selected player's id as an int; nothing is
            // sent when no player is selected.
            case 12:
                if (SceneManager.selectedPlayer != null) {
                    int id = SceneManager.selectedPlayer.playerId;
                    // Exceptions from the writes are caught, and the packet is then sent and
                    // closed as written.
                    ByteWriter pkt = new ByteWriter(108);
                    try {
                        pkt.getOutput().writeByte(9);
                        pkt.getOutput().writeByte(7);
                        pkt.getOutput().writeInt(id);
                    } catch (Exception ex) {
                    }
                    Connection.connection.send(pkt);
                    pkt.close();
                }
                setGameMode(false);
                break;
            case 13:
                if (SceneManager.selectedPlayer != null) {
                    PacketSender.sendName(SceneManager.selectedPlayer.name);
                }
                setGameMode(false);
                break;
            // Shows an alert and closes the menu; nothing is sent.
            case 14: {
                String trade = Strings.get(355);
                BaseScreen.showAlert(trade, false);
                setGameMode(false);
                break;
            }
            case 15:
                if (SceneManager.selectedPlayer != null) {
                    PacketSender.sendValue(SceneManager.selectedPlayer.playerId);
                    BaseScreen.setBusy(true);
                }
                setGameMode(false);
                break;
            // Sends the local player's own id rather than the selected player's.
            case 16:
                PacketSender.sendValue(Session.player.id);
                setGameMode(false);
                break;
            // A two-byte packet (9, 20) with no player id.
            case 17: {
                ByteWriter pkt = new ByteWriter(108);
                try {
                    pkt.getOutput().writeByte(9);
                    pkt.getOutput().writeByte(20);
                } catch (Exception ex) {
                }
                Connection.connection.send(pkt);
                pkt.close();
                setGameMode(false);
                break;
            }
            case 18:
                profileOpened = false;
                PacketSender.sendCancel();
                BaseScreen.setBusy(true);
                setGameMode(false);
                break;
            // Hides all slots, then shows only slots 0 and 1; slots 2 and 3 stay hidden.
            case 19:
                for (int i = 0; i < 4; i++) {
                    slots[i].visible = false;
                }
                slots[0].setItem(new Command2(10, Strings.get(535), this));
                slots[1].setItem(new Command2(18, Strings.get(264), this));
                ItemSprite.resetPositions(slots, 2);
                setGameMode(true);
                break;
            // Builds the menu for the nearest actor: kind 1 is treated as an Avatar and anything
            // else as an Item.
            case 22:
                // An avatar of type 0 gets four fixed icon slots; any other type is frozen, faced,
                // and offered slots gated by its colorIndex bits.
                if (SceneManager.nearestActor.kind == 1) {
                    if (((Avatar) SceneManager.nearestActor).type == 0) {
                        SceneManager.selectedPlayer = (Avatar) SceneManager.nearestActor;
                        slots[0].setImage(icons[4], buyCommand);
                        slots[1].setImage(icons[5], sellCommand);
                        slots[2].setImage(icons[11], useCommand);
                        slots[3].setImage(icons[10], emotesCommand);
                        ItemSprite.resetPositions(slots, 0);
                    } else {
                        (SceneManager.selectedPlayer = (Avatar) SceneManager.nearestActor).setFrozen(true);
                        Avatar.localPlayer.faceToward(SceneManager.selectedPlayer.x);
                        for (int i = 0; i < 4; i++) {
                            slots[i].visible = false;
                        }
                        // Bit 0x1 shows slot 0, bit 0x2 shows slot 3 and bit 0x40 shows slot 2;
                        // slot 1 is always shown. Example: colorIndex 0x3 shows slots 0, 1 and 3.
                        if ((SceneManager.selectedPlayer.colorIndex & 0x1) != 0) {
                            slots[0].setItem(new Command2(42, Strings.get(516), this));
                        }
                        if ((SceneManager.selectedPlayer.colorIndex & 0x2) != 0) {
                            slots[3].setItem(new Command2(43, Strings.get(307), this));
                        }
                        if ((SceneManager.selectedPlayer.colorIndex & 0x40) != 0) {
                            slots[2].setItem(new Command2(48, Strings.get(517), this));
                        }
                        slots[1].setItem(new Command2(49, Strings.get(518), this));
                        ItemSprite.resetPositions(slots, 2);
                    }
                    setGameMode(true);
                } else {
                    // The item path uses flags bits 0x4, 0x2, 0x1 and 0x8 for slots 0 to 3, so an
                    // item with flags 0 shows no slot.
                    SceneManager.pendingItem = (Item) SceneManager.nearestActor;
                    for (int i = 0; i < 4; i++) {
                        slots[i].visible = false;
                    }
                    if ((SceneManager.pendingItem.flags & 0x4) != 0) {
                        slots[0].setImage(icons[8], sleepCommand);
                    }
                    if ((SceneManager.pendingItem.flags & 0x2) != 0) {
                        slots[1].setImage(icons[7], zoomOutCommand);
                    }
                    if ((SceneManager.pendingItem.flags & 0x1) != 0) {
                        slots[2].setImage(icons[6], zoomInCommand);
                    }
                    if ((SceneManager.pendingItem.flags & 0x8) != 0) {
                        slots[3].setImage(icons[9], inventoryCommand);
                    }
                    ItemSprite.resetPositions(slots, 0);
                    setGameMode(true);
                    // This must follow setGameMode(true), which clears leftCommand; the reverse
                    // order would wipe it.
                    backScreen.leftCommand = new Command2(29, Strings.get(79), this);
                }
                break;
            // Cases 25 to 28 send the item id with one of the bits 1, 2, 4 or 8, and nothing when
            // no item is pending.
            case 25:
                if (SceneManager.pendingItem != null) {
                    Navigator.sendAmount(SceneManager.pendingItem.id, (byte) 1);
                }
                setGameMode(false);
                break;
            case 26:
                if (SceneManager.pendingItem != null) {
                    Navigator.sendAmount(SceneManager.pendingItem.id, (byte) 2);
                }
                setGameMode(false);
                break;
            case 27:
                if (SceneManager.pendingItem != null) {
                    Navigator.sendAmount(SceneManager.pendingItem.id, (byte) 4);
                }
                setGameMode(false);
                break;
            case 28:
                if (SceneManager.pendingItem != null) {
                    Navigator.sendAmount(SceneManager.pendingItem.id, (byte) 8);
                }
                setGameMode(false);
                break;
            // Activates the pending item but keeps menu mode open.
            case 29:
                if (SceneManager.pendingItem != null) {
                    SceneManager.pendingItem.activate(true, null, null, null);
                }
                break;
            // Slot 2 is hidden first and comes back with the map command only when the local
            // player's emote is non-zero.
            case 32:
                slots[2].visible = false;
                slots[0].setItem(openCommand);
                slots[1].setItem(closeCommand);
                slots[3].setItem(saveCommand);
                if (Avatar.localPlayer.emote != 0) {
                    slots[2].setItem(mapCommand);
                }
                ItemSprite.resetPositions(slots, 2);
                setGameMode(true);
                break;
            // Slot 0 shows craft for the room owner, help for a player who is not connected, and
            // stays hidden otherwise.
            case 33:
                slots[0].visible = false;
                if (Session.player.id == Session.roomOwnerId) {
                    slots[0].setItem(craftCommand);
                } else if (!Session.player.connected) {
                    slots[0].setItem(helpCommand);
                }
                slots[1].setItem(loadCommand);
                slots[2].setItem(tradeCommand);
                slots[3].setItem(quitCommand);
                ItemSprite.resetPositions(slots, 2);
                setGameMode(true);
                break;
            // Cases 34 to 37 send emotes 0 to 3 for the local player, then close the menu.
            case 34:
                Avatar.localPlayer.sendEmote(0, true);
                setGameMode(false);
                break;
            case 35:
                Avatar.localPlayer.sendEmote(1, true);
                setGameMode(false);
                break;
            case 36:
                Avatar.localPlayer.sendEmote(2, true);
                setGameMode(false);
                break;
            case 37:
                Avatar.localPlayer.sendEmote(3, true);
                setGameMode(false);
                break;
            // Same packet shape as case 12 but with second byte 14; case 39 uses 15 and case 41
            // uses 19.
            case 38:
                if (SceneManager.selectedPlayer != null) {
                    int id = SceneManager.selectedPlayer.playerId;
                    ByteWriter pkt = new ByteWriter(108);
                    try {
                        pkt.getOutput().writeByte(9);
                        pkt.getOutput().writeByte(14);
                        pkt.getOutput().writeInt(id);
                    } catch (Exception ex) {
                    }
                    Connection.connection.send(pkt);
                    pkt.close();
                }
                setGameMode(false);
                break;
            case 39:
                if (SceneManager.selectedPlayer != null) {
                    int id = SceneManager.selectedPlayer.playerId;
                    ByteWriter pkt = new ByteWriter(108);
                    try {
                        pkt.getOutput().writeByte(9);
                        pkt.getOutput().writeByte(15);
                        pkt.getOutput().writeInt(id);
                    } catch (Exception ex) {
                    }
                    Connection.connection.send(pkt);
                    pkt.close();
                }
                setGameMode(false);
                break;
            // Slot 2 shows rest only while the player is connected; the other three slots are
            // always filled.
            case 40:
                if (Session.player.connected) {
                    slots[2].setItem(restCommand);
                } else {
                    slots[2].visible = false;
                }
                slots[0].setItem(equipCommand);
                slots[1].setItem(repairCommand);
                slots[3].setItem(dropCommand);
                ItemSprite.resetPositions(slots, 2);
                setGameMode(true);
                break;
            case 41:
                if (SceneManager.selectedPlayer != null) {
                    int id = SceneManager.selectedPlayer.playerId;
                    ByteWriter pkt = new ByteWriter(108);
                    try {
                        pkt.getOutput().writeByte(9);
                        pkt.getOutput().writeByte(19);
                        pkt.getOutput().writeInt(id);
                    } catch (Exception ex) {
                    }
                    Connection.connection.send(pkt);
                    pkt.close();
                }
                setGameMode(false);
                break;
            // Cases 42 to 48 send the selected player's id with the bits 1 to 64; each byte equals
            // the colorIndex bit that gates the slot built with that literal.
            case 42:
                Navigator.sendAmount(SceneManager.selectedPlayer.playerId, (byte) 1);
                setGameMode(false);
                break;
            case 43:
                Navigator.sendAmount(SceneManager.selectedPlayer.playerId, (byte) 2);
                setGameMode(false);
                break;
            case 44:
                Navigator.sendAmount(SceneManager.selectedPlayer.playerId, (byte) 4);
                setGameMode(false);
                break;
            case 45:
                // A type 3 avatar opens a bet screen instead of sending bit 8.
                if (SceneManager.selectedPlayer.type == 3) {
                    (new BetGameScreen((byte) 1)).showScreen(1, true);
                } else {
                    Navigator.sendAmount(SceneManager.selectedPlayer.playerId, (byte) 8);
                }
                setGameMode(false);
                break;
            case 46:
                Navigator.sendAmount(SceneManager.selectedPlayer.playerId, (byte) 16);
                setGameMode(false);
                break;
            case 47:
                Navigator.sendAmount(SceneManager.selectedPlayer.playerId, (byte) 32);
                setGameMode(false);
                break;
            case 48:
                Navigator.sendAmount(SceneManager.selectedPlayer.playerId, (byte) 64);
                setGameMode(false);
                break;
            // Second level for a selected avatar: bits 0x4, 0x8, 0x10 and 0x20 gate slots 0 to 3,
            // and type 3 also shows slot 1.
            case 49:
                for (int i = 0; i < 4; i++) {
                    slots[i].visible = false;
                }
                if ((SceneManager.selectedPlayer.colorIndex & 0x4) != 0) {
                    slots[0].setItem(new Command2(44, Strings.get(511), this));
                }
                if ((SceneManager.selectedPlayer.colorIndex & 0x8) != 0 || SceneManager.selectedPlayer.type == 3) {
                    slots[1].setItem(new Command2(45, Strings.get(512), this));
                }
                if ((SceneManager.selectedPlayer.colorIndex & 0x10) != 0) {
                    slots[2].setItem(new Command2(46, Strings.get(70), this));
                }
                if ((SceneManager.selectedPlayer.colorIndex & 0x20) != 0) {
                    slots[3].setItem(new Command2(47, Strings.get(519), this));
                }
                ItemSprite.resetPositions(slots, 2);
                setGameMode(true);
                break;
        }
    }

    /**
     * Shows the message above the local player, sends it, records it in history, then refreshes
     * the list if the classic view is on screen.
     */
    public static void sendChat(String msg) {
        Avatar.localPlayer.showChat(msg);
        // Packet layout: byte 9, byte 6, the current room id as an int, then the message in
        // modified UTF-8.
        int channel = Session.roomId;
        ByteWriter pkt = new ByteWriter(108);
        try {
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(6);
            pkt.getOutput().writeInt(channel);
            pkt.getOutput().writeUTF(msg);
        } catch (Exception ex) {
        }
        Connection.connection.send(pkt);
        pkt.close();
        appendHistory(Avatar.localPlayer.name, msg);

        // Only the screen named CLASSIC_VIEW is treated as a MainScreen; any other screen is left
        // as it is.
        NavigableScreen currentScreen = (NavigableScreen) Display2.current;
        if (currentScreen.name.equals("CLASSIC_VIEW")) {
            ((MainScreen) currentScreen).refreshList();
        }
    }

    /**
     * Counterpart of resetSelection(): stores the chosen port and marks the player connected.
     */
    public static final void setPending(int idx) {
        Session.player.selectedPort = idx;
        Session.player.connected = true;
    }

    // consecutive messages of one player are merged into one entry of at most 10 lines
    private static final void appendHistory(String player, String text) {
        // An empty Vector makes lastElement() throw; the catch leaves top null, so the first
        // message starts a new entry.
        Strings top = null;
        try {
            top = (Strings) history.lastElement();
        } catch (Exception ex) {
        }
        // Merging happens only when the newest entry's sender equals this player; another sender
        // in between starts a fresh entry.
        if (top != null && top.sender.equals(player)) {
            String[] wrapped = Fonts.font.wrap(text, Display2.width);
            // The old lines and the newly wrapped lines are copied into one array in order.
            String[] buffer = new String[top.lines.length + wrapped.length];
            System.arraycopy(top.lines, 0, buffer, 0, top.lines.length);
            System.arraycopy(wrapped, 0, buffer, top.lines.length, wrapped.length);
            top.lines = buffer;
            if (top.lines.length > 10) {
                String[] _buffer = new String[10];
                System.arraycopy(top.lines, top.lines.length - 10, _buffer, 0, 10);
                top.lines = _buffer;
            }
        } else {
            // A new entry keeps all its wrapped lines, even when one message wraps to more than
            // 10.
            Strings newRef = new Strings(player, Fonts.font.wrap(text, Display2.width));
            history.addElement(newRef);
        }
    }

    /**
     * Handles a message from another actor; if no actor with that exact id is found, the message
     * is dropped.
     */
    public static void refreshEntry(int entryId, String msg) {
        Avatar entity;
        // The id is checked again on the returned actor, so only an exact match is accepted.
        if ((entity = SceneManager.findActorById(entryId)) != null && entity.playerId == entryId) {
            entity.showChat(msg);
            appendHistory(entity.name, msg);
            NavigableScreen currentScreen = (NavigableScreen) Display2.current;
            if (currentScreen.name.equals("CLASSIC_VIEW")) {
                ((MainScreen) currentScreen).refreshList();
            }
        }
    }

    /**
     * Empties the chat history; the Vector itself is kept for reuse.
     */
    public static void clearHistory() {
        history.removeAllElements();
    }

    /**
     * Leaves menu mode only when a back screen exists, since setGameMode() writes to it, then
     * empties the history.
     */
    public static final void resetAll() {
        if (backScreen != null) {
            setGameMode(false);
        }
        history.removeAllElements();
    }

    /**
     * Sets the starting state: arrays sized for 4 slots, 13 icons and 5 key flags, an empty
     * history, menu mode off and movement enabled.
     */
    public static final void cinitclone() {
        keysHeld = new boolean[5];
        upKey = (byte) 1;
        downKey = (byte) 2;
        leftKey = (byte) 3;
        rightKey = (byte) 4;

        slots = new ItemSprite[4];
        icons = new Image[13];

        history = new Vector();

        inGame = false;
        enabled = true;
    }

    /**
     * Nulls every static reference and zeroes the flags; after this, cinitclone() and initialize()
     * must run again before the menu is used.
     */
    public static final void clears() {
        keysHeld = null;
        upKey = (byte) 0;
        downKey = (byte) 0;
        leftKey = (byte) 0;
        rightKey = (byte) 0;
        exitCommand = null;
        startCommand = null;

        equipCommand = null;
        attackCommand = null;
        defendCommand = null;
        dropCommand = null;
        emotesCommand = null;
        useCommand = null;
        inspectCommand = null;
        craftCommand = null;
        buyCommand = null;
        tradeCommand = null;
        sellCommand = null;
        repairCommand = null;
        restCommand = null;
        mapCommand = null;
        openCommand = null;
        closeCommand = null;
        saveCommand = null;
        loadCommand = null;
        quitCommand = null;
        helpCommand = null;
        zoomInCommand = null;
        zoomOutCommand = null;
        sleepCommand = null;
        inventoryCommand = null;
        slots = null;
        icons = null;

        backScreen = null;
        history = null;
        savedBackCommand = null;
        savedScreenCommand = null;
        instance = null;

        inGame = false;
        enabled = false;
        activeView = null;
        profileOpened = false;
    }
}
