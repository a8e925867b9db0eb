/*
 * Drives the four-slot radial action menu shown over the player's unit or a selected structure. It
 * also drives direction-key movement and the chat log. Commands arrive through onCommand, which
 * fills the slots of menuItems with follow-up commands and calls setActive(true), or performs an
 * action and calls setActive(false). While active is true, keyEvent picks a slot instead of
 * recording movement keys, and draw renders the visible slots. All state is static: cinitclone
 * allocates the arrays, init builds the commands and images, screen must be assigned before
 * setActive runs, and clears drops every reference.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A single instance exists, created in init, and it is the listener for every MenuCommand built
 * here, so every menu choice comes back to onCommand.
 */
public final class MenuController implements CommandListener2 {
    // Pressed state of the direction keys, indexed by the key slots below
    public static boolean[] keyStates;
    /**
     * Slot indices into keyStates, set to 1 to 4 by cinitclone, so slot 0 of the five-element
     * array is never written by keyEvent.
     */
    public static byte upKey;
    public static byte downKey;
    public static byte leftKey;
    public static byte rightKey;
    /**
     * Public so other code can hand them to a screen; their ids 22 and 6 are the two entry points
     * into the menu in onCommand.
     */
    public static MenuCommand primaryCommand;
    public static MenuCommand exitCommand;
    /**
     * Shared, preallocated commands that onCommand places into slots; each id here matches a case
     * in onCommand.
     */
    private static MenuCommand openCommand;
    private static MenuCommand closeCommand;
    private static MenuCommand attackCommand;
    private static MenuCommand buyCommand;
    private static MenuCommand useCommand;
    private static MenuCommand upgradeCommand;
    private static MenuCommand trimmedCommand;
    private static MenuCommand moveCommand;
    private static MenuCommand confirmCommand;
    private static MenuCommand cancelCommand;
    private static MenuCommand plusCommand;
    private static MenuCommand minusCommand;
    private static MenuCommand repairCommand;
    private static MenuCommand tab0Command;
    private static MenuCommand tab1Command;
    private static MenuCommand tab2Command;
    private static MenuCommand tab3Command;
    private static MenuCommand listCommand;
    private static MenuCommand closeTabCommand;
    private static MenuCommand sellCommand;
    private static MenuCommand markCommand;
    private static MenuCommand unmarkCommand;
    private static MenuCommand guardCommand;
    private static MenuCommand followCommand;
    /**
     * The four menu slots; keyEvent maps directions to them as 0 up, 1 right, 2 down, 3 left.
     */
    private static Piece[] menuItems;
    /**
     * Thirteen images filled by init; onCommand picks them by index when it assigns icon-style
     * slots.
     */
    private static Image[] icons;
    /**
     * Screen whose menuCommand, leftCommand and selectedItem this class rewrites; setActive
     * dereferences it, so it must be set first.
     */
    public static BaseScreen screen;
    /**
     * Chat entries as Strings2 objects, each pairing a speaker name with that speaker's
     * consecutive lines.
     */
    public static Vector chatLog;
    /**
     * Commands that setActive(false) puts back on screen; they must be saved before the menu opens
     * or the softkeys end up null.
     */
    public static MenuCommand savedLeftCommand;
    public static MenuCommand savedMenuCommand;
    private static MenuController instance;
    /**
     * True while the menu is open; it switches keyEvent from movement to slot selection and
     * enables draw.
     */
    public static boolean active;
    public static boolean movementEnabled;
    /**
     * When non-null, update hands all input to it and skips the grid-step movement.
     */
    public static Avatar avatar;
    /**
     * Set when the profile action (id 10) runs on the profile screen and cleared by id 18.
     */
    public static boolean profileRequested;

    static {
        // The static block calls cinitclone, so the arrays exist before init fills them.
        Static.regClass(3);
        cinitclone();
    }

    /**
     * Builds every shared command, loads the icons and creates the four Piece slots; cinitclone
     * must have allocated icons and menuItems first.
     */
    public static void init() {
        instance = new MenuController();
        openCommand = new MenuCommand(8, Strings2.getString(76), instance);
        closeCommand = new MenuCommand(9, Strings2.getString(249), instance);
        attackCommand = new MenuCommand(19, Strings2.getString(183), instance);
        buyCommand = new MenuCommand(11, Strings2.getString(246), instance);
        useCommand = new MenuCommand(32, Strings2.getString(176), instance);
        upgradeCommand = new MenuCommand(33, Strings2.getString(518), instance);
        // Uses string 310 minus its last two characters as the label, so that string must be at
        // least two characters long or substring throws.
        trimmedCommand = new MenuCommand(40, Strings2.getString(310).substring(0, Strings2.getString(310).length() - 2), instance);
        // Plus and minus carry the same label and differ only by id, 15 versus 16.
        plusCommand = new MenuCommand(15, Strings2.getString(63), instance);
        minusCommand = new MenuCommand(16, Strings2.getString(63), instance);
        repairCommand = new MenuCommand(17, Strings2.getString(521), instance);
        moveCommand = new MenuCommand(13, Strings2.getString(54), instance);
        tab0Command = new MenuCommand(25, Strings2.getString(304), instance);
        tab1Command = new MenuCommand(26, Strings2.getString(305), instance);
        tab2Command = new MenuCommand(27, Strings2.getString(36), instance);
        tab3Command = new MenuCommand(28, Strings2.getString(306), instance);
        listCommand = new MenuCommand(34, Strings2.getString(46), instance);
        sellCommand = new MenuCommand(35, Strings2.getString(502), instance);
        closeTabCommand = new MenuCommand(36, Strings2.getString(503), instance);
        markCommand = new MenuCommand(37, Strings2.getString(500), instance);
        confirmCommand = new MenuCommand(14, Strings2.getString(70), instance);
        cancelCommand = new MenuCommand(12, Strings2.getString(248), instance);
        unmarkCommand = new MenuCommand(38, Strings2.getString(504), instance);
        followCommand = new MenuCommand(39, Strings2.getString(505), instance);
        guardCommand = new MenuCommand(41, Strings2.getString(520), instance);
        primaryCommand = new MenuCommand(22, Strings2.getString(10), instance);
        exitCommand = new MenuCommand(6, Strings2.getString(247), instance);
        Resources2.load("/profile.dat");
        icons[0] = Resources2.loadImage(5);
        icons[1] = Resources2.loadImage(4);
        icons[2] = Resources2.loadImage(8);
        icons[3] = Resources2.loadImage(11);
        icons[4] = Resources2.loadImage(12);
        icons[5] = Resources2.loadImage(9);
        icons[6] = Resources2.loadImage(16);
        icons[7] = Resources2.loadImage(15);
        icons[8] = Resources2.loadImage(6);
        icons[9] = Resources2.loadImage(14);
        icons[10] = Resources2.loadImage(7);
        icons[11] = Resources2.loadImage(10);
        icons[12] = Resources2.loadImage(13);
        // Only the Piece objects are created here; their images and commands are assigned later in
        // onCommand.
        for (int i = 0; i < 4; i++) {
            menuItems[i] = new Piece();
        }
    }

    /**
     * Opening replaces the menu softkey with a close command of id 7 and blanks the left softkey.
     * Closing restores the saved softkeys and forgets the selected unit and structure. Either way
     * every slot takes the new mode and loses its selection, and slot 2 is preselected when
     * visible, otherwise slot 0.
     */
    public static void setActive(boolean active) {
        MenuController.active = active;
        if (active) {
            screen.menuCommand = new MenuCommand(7, Strings2.getString(46), instance);
            screen.leftCommand = null;
        } else {
            screen.menuCommand = savedMenuCommand;
            screen.leftCommand = savedLeftCommand;
            // This clears Farm.selectedUnit, so any call that needs the unit, such as unpausing it
            // in case 7, must come before setActive(false).
            Farm.selectedUnit = null;
            Farm.currentStructure = null;
        }
        for (int i = 0; i < 4; i++) {
            menuItems[i].mode = active ? (byte) 1 : (byte) 0;
            menuItems[i].selected = false;
        }
        if (menuItems[2].visible) {
            select(2);
            return;
        }
        // If slot 0 is also hidden, select returns without doing anything, so no slot is
        // highlighted and screen.selectedItem keeps its old value.
        select(0);
    }

    /**
     * Ignores hidden slots; otherwise it makes slot i the only selected slot and publishes its
     * command to the screen. For example, select(3) with slot 3 visible clears all four flags,
     * sets the screen's selectedItem to slot 3's data and marks slot 3.
     */
    private static void select(int i) {
        if (!menuItems[i].visible) {
            return;
        }
        for (int j = 0; j < 4; j++) {
            menuItems[j].selected = false;
        }
        screen.selectedItem = menuItems[i].data;
        menuItems[i].selected = true;
    }

    // state 0 means the key went down
    public static void keyEvent(int i, int key) {
        // While the menu is open only key-down events (i == 0) act, and releases are ignored. Keys
        // -1 to -4 choose slots 0, 2, 3 and 1, matching the up, down, left and right slots used
        // for movement.
        if (active) {
            if (i == 0) {
                switch (key) {
                    case -4:
                        select(1);
                        return;
                    case -3:
                        select(3);
                        return;
                    case -2:
                        select(2);
                        return;
                    case -1:
                        select(0);
                        break;
                }
                return;
            }
        } else {
            // In movement mode both press and release are recorded, so a slot stays true only
            // while its key is held. Key -4 with i == 0 sets keyStates[4]; the later release sets
            // it back to false.
            switch (key) {
                case -4:
                    keyStates[rightKey] = i == 0;
                    return;
                case -3:
                    keyStates[leftKey] = i == 0;
                    return;
                case -2:
                    keyStates[downKey] = i == 0;
                    return;
                case -1:
                    keyStates[upKey] = i == 0;
                    break;
            }
        }
    }

    /**
     * Anchors the ring above the current structure when one is chosen, otherwise above the
     * player's unit. It subtracts half the height from the y position and adds the camera offsets
     * before drawing each visible slot.
     */
    public static void draw() {
        if (active) {
            int x;
            int y;
            if (Farm.currentStructure != null) {
                x = Farm.currentStructure.posX;
                y = Farm.currentStructure.posY - ((Item) Farm.currentStructure).halfHeight;
            } else {
                x = Unit.current.posX;
                y = Unit.current.posY - Unit.halfHeight2;
            }
            for (int j = 0; j < 4; j++) {
                if (menuItems[j].visible) {
                    menuItems[j].moveAndDraw(x + Farm.cameraX, y + Farm.cameraY);
                }
            }
        }
    }

    /**
     * For each held direction, tries a straight 4-pixel step and then two fallback steps that add
     * a 2-pixel sideways offset; each fallback runs only when the previous tryMove returned false.
     * With up held, it tries (0,-4), then (-4,-2), then (4,-2). Opposite keys held together are
     * applied one after the other in the same frame.
     */
    public static void update() {
        if (!movementEnabled) {
            return;
        }
        if (avatar != null) {
            avatar.handleInput();
            return;
        }
        if (keyStates[upKey] && !Unit.current.tryMove(0, -4, 0) && !Unit.current.tryMove(-4, -2, -1)) {
            Unit.current.tryMove(4, -2, 1);
        }
        if (keyStates[downKey] && !Unit.current.tryMove(0, 4, 0) && !Unit.current.tryMove(-4, 2, -1)) {
            Unit.current.tryMove(4, 2, 1);
        }
        if (keyStates[leftKey] && !Unit.current.tryMove(-4, 0, -1) && !Unit.current.tryMove(-4, -2, 0)) {
            Unit.current.tryMove(-4, 2, 0);
        }
        if (keyStates[rightKey] && !Unit.current.tryMove(4, 0, 1) && !Unit.current.tryMove(4, -2, 0)) {
            Unit.current.tryMove(4, 2, 0);
        }
    }

    /**
     * Resets the shared mode to the idle pair: modeActive false and mode -1. Case 33 tests this
     * pair when choosing slot 0.
     */
    public static void clearMode() {
        Game.config.modeActive = false;
        Game.config.mode = -1;
    }

    @Override
    public final void onCommand(Object o) {
        MenuCommand command;
        switch ((command = (MenuCommand) ((Object[]) o)[0]).id) {
            // Opening from the exit command: four icon slots, where attack leads to case 19, use
            // to case 32, and the trimmed-label command to case 40.
            case 6:
                menuItems[0].setImage(icons[3], attackCommand);
                menuItems[1].setImage(icons[1], closeCommand);
                menuItems[2].setImage(icons[12], trimmedCommand);
                menuItems[3].setImage(icons[10], useCommand);
                Piece.resetPositions(menuItems, 0);
                setActive(true);
                return;
            case 7:
                // The unit is unpaused before setActive(false), because setActive clears
                // Farm.selectedUnit.
                if (Farm.selectedUnit != null) {
                    Farm.selectedUnit.setPaused(false);
                }
                setActive(false);
                return;
            case 8:
                new MainScreen().open(0, true);
                setActive(false);
                return;
            case 9:
                BaseRequestScreen.close();
                Dialog2.setVisible(true);
                setActive(false);
                return;
            case 10:
                // Acts only when the current screen is the one named PROFILE_SCREEN; on any other
                // screen it shows a message and leaves the menu open.
                if (((BaseScreen) Display2.currentScreen).screenName.equals("PROFILE_SCREEN")) {
                    profileRequested = true;
                    Refresher.refresh();
                    BaseRequestScreen.refresh();
                    Dialog2.setVisible(true);
                    setActive(false);
                } else {
                    Dialog2.show(Strings2.getString(543), false);
                }
                return;
            case 11:
                new Dialog().open(1, true);
                setActive(false);
                return;
            case 12:
                // Sends a packet of type 108 with sub-bytes 9 and 7 and the selected unit's player
                // id. send comes before finish, and the same layout is used with sub-bytes 14, 15
                // and 19 in cases 38, 39 and 41.
                if (Farm.selectedUnit != null) {
                    int n = Farm.selectedUnit.playerId;
                    final Packet packet = new Packet(108);
                    try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(7);
                        packet.getOutput().writeInt(n);
                    } catch (Exception ex) {
                    }
                    Network.connection.send(packet);
                    packet.finish();
                }
                setActive(false);
                return;
            case 13:
                if (Farm.selectedUnit != null) {
                    BaseRequestScreen.openProfile(Farm.selectedUnit.name);
                }
                setActive(false);
                return;
            case 14:
                Dialog2.show(Strings2.getString(355), false);
                setActive(false);
                return;
            case 15:
                if (Farm.selectedUnit != null) {
                    BaseRequestScreen.openProfile(Farm.selectedUnit.playerId);
                    Dialog2.setVisible(true);
                }
                setActive(false);
                return;
            case 16:
                BaseRequestScreen.openProfile(Game.config.accountName);
                setActive(false);
                return;
            case 17:
                // Same packet type and leading byte 9 but sub-byte 20, with no player id, so it
                // does not depend on any selection.
                final Packet packet2 = new Packet(108);
                try {
                    packet2.getOutput().writeByte(9);
                    packet2.getOutput().writeByte(20);
                } catch (Exception ex2) {
                }
                Network.connection.send(packet2);
                packet2.finish();
                setActive(false);
                return;
            case 18:
                profileRequested = false;
                BaseRequestScreen.refresh();
                Dialog2.setVisible(true);
                setActive(false);
                return;
            case 19:
                // Replaces the ring with two text slots whose commands come back as ids 10 and 18;
                // slots 2 and 3 stay hidden.
                for (int i = 0; i < 4; i++) {
                    menuItems[i].visible = false;
                }
                menuItems[0].setData(new MenuCommand(10, Strings2.getString(535), this));
                menuItems[1].setData(new MenuCommand(18, Strings2.getString(264), this));
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                return;
            case 22:
                // Object type 1 is treated as a Unit and anything else as an Item. A unit of kind
                // 0 gets four fixed icon actions. Any other unit is paused, the player turns
                // toward it, and its bodyImages bits decide which text slots appear: bit 0x1 gives
                // slot 0, 0x2 slot 3 and 0x40 slot 2, while slot 1 (id 49, a further submenu) is
                // always shown.
                if (Farm.currentObject.type == 1) {
                    if (((Unit) Farm.currentObject).kind == 0) {
                        Farm.selectedUnit = (Unit) Farm.currentObject;
                        menuItems[0].setImage(icons[4], moveCommand);
                        menuItems[1].setImage(icons[5], plusCommand);
                        menuItems[2].setImage(icons[11], upgradeCommand);
                        menuItems[3].setImage(icons[10], useCommand);
                        Piece.resetPositions(menuItems, 0);
                    } else {
                        Farm.selectedUnit = (Unit) Farm.currentObject;
                        Farm.selectedUnit.setPaused(true);
                        Unit.current.faceTarget(Farm.selectedUnit.posX);
                        for (int i = 0; i < 4; i++) {
                            menuItems[i].visible = false;
                        }
                        if ((Farm.selectedUnit.bodyImages & 0x1) != 0x0) {
                            menuItems[0].setData(new MenuCommand(42, Strings2.getString(516), this));
                        }
                        if ((Farm.selectedUnit.bodyImages & 0x2) != 0x0) {
                            menuItems[3].setData(new MenuCommand(43, Strings2.getString(307), this));
                        }
                        if ((Farm.selectedUnit.bodyImages & 0x40) != 0x0) {
                            menuItems[2].setData(new MenuCommand(48, Strings2.getString(517), this));
                        }
                        menuItems[1].setData(new MenuCommand(49, Strings2.getString(518), this));
                        Piece.resetPositions(menuItems, 2);
                    }
                    setActive(true);
                    return;
                }
                // For a structure, flag bits 0x4, 0x2, 0x1 and 0x8 show slots 0 to 3. The chosen
                // command then writes back the same bit value; for example, bit 0x4 shows
                // tab2Command, whose case 27 calls setFlag with 4.
                Farm.currentStructure = (Item) Farm.currentObject;
                for (int i = 0; i < 4; i++) {
                    menuItems[i].visible = false;
                }
                if ((Farm.currentStructure.flags & 0x4) != 0x0) {
                    menuItems[0].setImage(icons[8], tab2Command);
                }
                if ((Farm.currentStructure.flags & 0x2) != 0x0) {
                    menuItems[1].setImage(icons[7], tab1Command);
                }
                if ((Farm.currentStructure.flags & 0x1) != 0x0) {
                    menuItems[2].setImage(icons[6], tab0Command);
                }
                if ((Farm.currentStructure.flags & 0x8) != 0x0) {
                    menuItems[3].setImage(icons[9], tab3Command);
                }
                Piece.resetPositions(menuItems, 0);
                setActive(true);
                // Set after setActive(true), because setActive blanks leftCommand when opening;
                // the command it places here comes back as id 29.
                screen.leftCommand = new MenuCommand(29, Strings2.getString(79), this);
                return;
            case 25:
                if (Farm.currentStructure != null) {
                    Flags.setFlag(Farm.currentStructure.id, (byte) 1);
                }
                setActive(false);
                return;
            case 26:
                if (Farm.currentStructure != null) {
                    Flags.setFlag(Farm.currentStructure.id, (byte) 2);
                }
                setActive(false);
                return;
            case 27:
                if (Farm.currentStructure != null) {
                    Flags.setFlag(Farm.currentStructure.id, (byte) 4);
                }
                setActive(false);
                return;
            case 28:
                if (Farm.currentStructure != null) {
                    Flags.setFlag(Farm.currentStructure.id, (byte) 8);
                }
                setActive(false);
                return;
            case 29:
                // Activates the structure and keeps the menu open. If there is no current
                // structure, the break leaves the switch with the menu state untouched.
                if (Farm.currentStructure != null) {
                    Farm.currentStructure.activate(true, null, null, null);
                    return;
                }
                break;
            case 32:
                // Slot 2 is hidden first and gets listCommand only when the player's unit has a
                // non-zero action. Slots 0, 1 and 3 always get sell, close-tab and mark.
                menuItems[2].visible = false;
                menuItems[0].setData(sellCommand);
                menuItems[1].setData(closeTabCommand);
                menuItems[3].setData(markCommand);
                if (Unit.current.action != 0) {
                    menuItems[2].setData(listCommand);
                }
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                return;
            case 33:
                // Slot 0 is hidden first. It gets cancel when the config mode equals
                // Game.baseMode; otherwise it gets guard only if no mode is active.
                menuItems[0].visible = false;
                if (Game.config.mode == Game.baseMode) {
                    menuItems[0].setData(cancelCommand);
                } else if (!Game.config.modeActive) {
                    menuItems[0].setData(guardCommand);
                }
                menuItems[1].setData(unmarkCommand);
                menuItems[2].setData(confirmCommand);
                menuItems[3].setData(followCommand);
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                return;
            case 34:
                // Ids 34 to 37 map in order to sendCommand codes 0 to 3 on the player's unit.
                Unit.current.sendCommand(0, true);
                setActive(false);
                return;
            case 35:
                Unit.current.sendCommand(1, true);
                setActive(false);
                return;
            case 36:
                Unit.current.sendCommand(2, true);
                setActive(false);
                return;
            case 37:
                Unit.current.sendCommand(3, true);
                setActive(false);
                return;
            case 38:
                if (Farm.selectedUnit != null) {
                    int n = Farm.selectedUnit.playerId;
                    final Packet packet = new Packet(108);
                    try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(14);
                        packet.getOutput().writeInt(n);
                    } catch (Exception ex) {
                    }
                    Network.connection.send(packet);
                    packet.finish();
                }
                setActive(false);
                return;
            case 39:
                if (Farm.selectedUnit != null) {
                    int n = Farm.selectedUnit.playerId;
                    final Packet packet = new Packet(108);
                    try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(15);
                        packet.getOutput().writeInt(n);
                    } catch (Exception ex) {
                    }
                    Network.connection.send(packet);
                    packet.finish();
                }
                setActive(false);
                return;
            case 40:
                // Slot 2 offers repair only while a mode is active (modeActive true); otherwise
                // slot 2 is hidden.
                if (Game.config.modeActive) {
                    menuItems[2].setData(repairCommand);
                } else {
                    menuItems[2].visible = false;
                }
                menuItems[0].setData(openCommand);
                menuItems[1].setData(minusCommand);
                menuItems[3].setData(buyCommand);
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                return;
            case 41:
                if (Farm.selectedUnit != null) {
                    int n = Farm.selectedUnit.playerId;
                    final Packet packet = new Packet(108);
                    try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(19);
                        packet.getOutput().writeInt(n);
                    } catch (Exception ex) {
                    }
                    Network.connection.send(packet);
                    packet.finish();
                }
                setActive(false);
                return;
            case 42:
                // Ids 42 to 48 read Farm.selectedUnit without a null check, so they rely on cases
                // 22 or 49 having set it. Each id writes the flag value matching the bodyImages
                // bit that showed it: 42 gives 1, 43 gives 2, and so on up to 48, which gives 64.
                Flags.setFlag(Farm.selectedUnit.playerId, (byte) 1);
                setActive(false);
                return;
            case 43:
                Flags.setFlag(Farm.selectedUnit.playerId, (byte) 2);
                setActive(false);
                return;
            case 44:
                Flags.setFlag(Farm.selectedUnit.playerId, (byte) 4);
                setActive(false);
                return;
            case 45:
                // A kind-3 unit opens the bet screen instead of setting flag 8, and case 49 shows
                // this slot for kind 3 even without bit 0x8.
                if (Farm.selectedUnit.kind == 3) {
                    new BetGameScreen((byte) 1).open(1, true);
                } else {
                    Flags.setFlag(Farm.selectedUnit.playerId, (byte) 8);
                }
                setActive(false);
                return;
            case 46:
                Flags.setFlag(Farm.selectedUnit.playerId, (byte) 16);
                setActive(false);
                return;
            case 47:
                Flags.setFlag(Farm.selectedUnit.playerId, (byte) 32);
                setActive(false);
                return;
            case 48:
                Flags.setFlag(Farm.selectedUnit.playerId, (byte) 64);
                setActive(false);
                return;
            case 49:
                // Second-level menu for a non-zero-kind unit: bits 0x4, 0x8, 0x10 and 0x20 show
                // slots 0 to 3 with ids 44 to 47, and a hidden slot receives no command.
                for (int i = 0; i < 4; i++) {
                    menuItems[i].visible = false;
                }
                if ((Farm.selectedUnit.bodyImages & 0x4) != 0x0) {
                    menuItems[0].setData(new MenuCommand(44, Strings2.getString(511), this));
                }
                if ((Farm.selectedUnit.bodyImages & 0x8) != 0x0 || Farm.selectedUnit.kind == 3) {
                    menuItems[1].setData(new MenuCommand(45, Strings2.getString(512), this));
                }
                if ((Farm.selectedUnit.bodyImages & 0x10) != 0x0) {
                    menuItems[2].setData(new MenuCommand(46, Strings2.getString(70), this));
                }
                if ((Farm.selectedUnit.bodyImages & 0x20) != 0x0) {
                    menuItems[3].setData(new MenuCommand(47, Strings2.getString(519), this));
                }
                Piece.resetPositions(menuItems, 2);
                setActive(true);
                return;
        }
    }

    /**
     * Shows the text above the player's unit, then sends packet type 108 with bytes 9 and 6, the
     * player id and the text as UTF. It then logs the line under the unit's name and refreshes the
     * list when the current screen is the one named CLASSIC_VIEW.
     */
    public static void sendChat(final String str) {
        Unit.current.showSpeech(str);
        final int playerId = Game.playerId;
        final String text = str;
        final int n = playerId;
        final Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(9);
            packet.getOutput().writeByte(6);
            packet.getOutput().writeInt(n);
            // An exception while writing the body is caught, and the packet is sent and finished
            // anyway.
            packet.getOutput().writeUTF(text);
        } catch (Exception ex) {
        }
        Network.connection.send(packet);
        packet.finish();
        addChatLine(Unit.current.name, str);
        final BaseScreen baseScreen;
        if ((baseScreen = (BaseScreen) Display2.currentScreen).screenName.equals("CLASSIC_VIEW")) {
            ((MainScreen) baseScreen).refreshList();
        }
    }

    /**
     * The counterpart of clearMode: it stores the mode and marks it active, which changes the
     * slots that cases 33 and 40 offer.
     */
    public static void setMode(final int mode) {
        Game.config.mode = mode;
        Game.config.modeActive = true;
    }

    // Appends to the last entry when it has the same speaker, keeping at most 10 lines
    private static void addChatLine(final String key, final String s) {
        Strings2 key2 = null;
        try {
            // lastElement throws on an empty Vector; the catch leaves key2 null, so the first
            // message always starts a new entry.
            key2 = (Strings2) MenuController.chatLog.lastElement();
        } catch (Exception ex) {
        }
        if (key2 != null && key2.key.equals(key)) {
            final String[] lines = new String[key2.lines.length + 1];
            System.arraycopy(key2.lines, 0, lines, 0, key2.lines.length);
            lines[lines.length - 1] = s;
            key2.lines = lines;
            // Example: an entry with 10 lines receives an 11th. The grown 11-element array is
            // copied from index 1 into a new 10-element array, so the oldest line is dropped.
            if (key2.lines.length > 10) {
                final String[] lines2;
                System.arraycopy(key2.lines, key2.lines.length - 10, lines2 = new String[10], 0, 10);
                key2.lines = lines2;
            }
        } else {
            // A different speaker starts a new entry built from the name and the formatter's
            // output for the text in the current language.
            final Strings2 key3 = new Strings2(key, ImageLoader.formatter.format(s, Display2.language));
            MenuController.chatLog.addElement(key3);
        }
    }

    public static void receiveChat(final int n, final String s) {
        Unit unit;
        // Only acts when the found actor's player id equals n, so messages for unknown players are
        // neither shown nor logged.
        if ((unit = Farm.findActor(n)) != null && unit.playerId == n) {
            unit.showSpeech(s);
            addChatLine(unit.name, s);
            final BaseScreen baseScreen;
            if ((baseScreen = (BaseScreen) Display2.currentScreen).screenName.equals("CLASSIC_VIEW")) {
                ((MainScreen) baseScreen).refreshList();
            }
        }
    }

    public static void clearChat() {
        MenuController.chatLog.removeAllElements();
    }

    /**
     * setActive is skipped when screen is null because setActive dereferences it; the chat log is
     * always emptied.
     */
    public static void reset() {
        if (MenuController.screen != null) {
            setActive(false);
        }
        MenuController.chatLog.removeAllElements();
    }

    /**
     * Allocates the key, slot and icon arrays and the chat Vector and sets the key slot indices;
     * init must run afterwards to fill menuItems and icons.
     */
    public static void cinitclone() {
        keyStates = new boolean[5];
        upKey = 1;
        downKey = 2;
        leftKey = 3;
        rightKey = 4;
        menuItems = new Piece[4];
        icons = new Image[13];
        chatLog = new Vector();
        active = false;
        movementEnabled = true;
    }

    /**
     * Drops every static reference and turns movement off; cinitclone and init must run again
     * before any other method, since most of them dereference these fields.
     */
    public static void clears() {
        keyStates = null;
        upKey = 0;
        downKey = 0;
        leftKey = 0;
        rightKey = 0;
        primaryCommand = null;
        exitCommand = null;
        openCommand = null;
        closeCommand = null;
        attackCommand = null;
        buyCommand = null;
        useCommand = null;
        upgradeCommand = null;
        trimmedCommand = null;
        cancelCommand = null;
        moveCommand = null;
        confirmCommand = null;
        plusCommand = null;
        minusCommand = null;
        repairCommand = null;
        listCommand = null;
        sellCommand = null;
        closeTabCommand = null;
        markCommand = null;
        unmarkCommand = null;
        followCommand = null;
        guardCommand = null;
        tab0Command = null;
        tab1Command = null;
        tab2Command = null;
        tab3Command = null;
        menuItems = null;
        icons = null;
        screen = null;
        chatLog = null;
        savedLeftCommand = null;
        savedMenuCommand = null;
        instance = null;
        active = false;
        movementEnabled = false;
        avatar = null;
        profileRequested = false;
    }
}
