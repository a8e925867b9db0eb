/*
 * Runs a farm screen on the MIDP lcdui API: it draws up to 16 plots from Board.current() in a 4x4
 * grid, a cursor carrying the current tool's icon, per-plot info panels, busy hourglasses, timed
 * message bubbles and a bottom icon menu. Menu picks and softkeys reach handleEvent as Command2
 * codes, and handleKey moves the cursor; picking a tool sets actionState, and code 7 applies it to
 * the plot under the cursor by queueing a SaveSlot in pendingMessages and marking that plot busy.
 * tick runs each frame: it flushes the queue through Notifier, expires busy marks, requests a sync
 * every two minutes and advances animations. Instances come only from getInstance, and the static
 * tables built by cinitclone must exist before the screen draws or takes input. farmMode 0 is
 * normal play and farmMode 1 is an edit mode whose grid comes from GridSolver.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen extends Screen {

    // ===== Fields =====

    /** Action for each button of the bottom menu on the own farm */
    private static int[] cropTypesA;
    /** Action for each button of the bottom menu on a visited farm */
    private static int[] cropTypesB;

    // Images
    public  Image dirtImage;
    public  Image barrenImage;
    private Image pestIcon;
    private Image weedIcon;
    private Image plotImage;
    private Image selectedPlotImage;
    private Image emptySlotImage;

    /** Tile images selected by GridSolver.grid values (1-10) */
    private Image[] cropStageImages = new Image[10];
    private Image waterIcon;

    // Tab images for bottom menu
    private Image tabPlantImage;
    private Image tabHarvestImage;
    private Image tabWaterImage;
    private Image tabFertilizerImage;
    private Image tabWeedImage;
    private Image tabSellImage;
    private Image tabDoneImage;
    private Image[] farmModeButtons  = new Image[7];
    private Image tabMenuImage;
    private Image tabShopImage;
    private Image tabExtraImage;
    private Image[] shopModeButtons = new Image[5];
    private Image cursorImage;

    // Action icons
    private Image[] actionIconsA;
    private Image[] actionIconsB;
    private Image[] activeIcons;

    private int contentWidth;

    /**
     * The farm art is laid out in a 320x320 space, so subtracting 160 from the screen centre
     * centres it horizontally; offsetY is recomputed in the constructor.
     */
    private int offsetX = Display2.centerX - 160;
    private int offsetY = Display2.centerY - 160;

    /**
     * Current tool. Values 1-9 come from cropTypesA/cropTypesB or prepareSeedAction (9), and 101
     * means the bottom menu has focus with no tool. drawContent draws no tool icon for 3, 10, 100
     * or 101.
     */
    public  int actionState;
    /**
     * Index of the last picked bottom-menu button. updateMenuState reselects it, and
     * isSlotInfoVisible reads it to decide whether the info panel shows.
     */
    private int selectedSlot;
    /**
     * Plot under the cursor, 0-15 in row-major order over a grid four plots wide.
     */
    private int cursorIndex;
    /** Flash frames remaining when an action is triggered */
    private int flashFrames;

    // Commands
    private Command2 menuCommand;
    private Command2 backCommand;
    private Command2 plantCommand;
    private Command2 sellCommand;
    private Command2 waterCommand;
    private Command2 cancelCommand;

    /**
     * Item chosen for planting. Kinds 1 and 2 go into empty plots and kind 3 onto a growing crop;
     * prepareSeedAction reads its image.
     */
    public MenuEntry seedInfo;

    private int bottomY;

    /** Queue of plot actions sent to the server in batches */
    private Vector  pendingMessages = new Vector();
    /**
     * Set when the first message enters an empty queue; tick flushes the queue 1500 ms after this
     * time.
     */
    private long    lastFlushTime;

    /** Plots with a pending server action (show hourglass) */
    private boolean[] plotBusy = new boolean[64];
    /**
     * Time each busy flag was raised; tick clears flags older than 5000 ms, so a plot whose reply
     * is lost becomes usable again.
     */
    private long[]    plotBusySince = new long[64];

    /** Timer for the busy indicator animation */
    private long animTimer;
    /** Current frame of the busy indicator */
    private int animFrame = 0;

    private ListItem2 playerStats;

    private static FarmScreen instance;

    private FloatingLabel[] bubbles;

    /**
     * Each Position has a current value, which is drawn, and a target; update() moves current
     * toward target, so the tool icon glides between plots.
     */
    private Position cursorX;
    private Position cursorY;

    /**
     * When set, the local creature is drawn on the farm and wanders. enterFarmMode sets it only on
     * the own farm with a screen wider than 180.
     */
    private boolean showChat;
    private boolean showHint;

    public MenuPanel actionMenu;
    public MenuPanel mainMenu;
    /**
     * Set when the bottom menu must be re-laid out and re-activated; updateMenuState consumes it.
     */
    public  boolean menuDirty;

    /** Time each plot's message was shown, -1 when none */
    private static long[]     messageTimes;
    /** Multi-line messages per plot */
    private static String[][] messageLines;

    /**
     * 0 for normal play and 1 for edit mode. refreshMenu, tick and drawContent all branch on it.
     */
    private int farmMode = 0;

    /**
     * Item taken from the local creature in enterEditMode; code 46 removes it again when edit mode
     * ends.
     */
    private Contact editPanel;

    /**
     * Static, so the two-minute sync clock survives a new instance; resetSyncTimer restarts it.
     */
    private static long lastSyncTime;

    static {
        // The tables must exist before any instance, because showMessage and drawMessages index
        // messageTimes statically.
        Static.regClass(45);
        cinitclone();
    }

    // ===== Constructor & singleton =====

    public static FarmScreen getInstance() {
        // Lazily creates the single screen. releaseImages and clears reset instance to null, so
        // the next call builds a fresh screen and reloads its images.
        if (instance == null) {
            instance = new FarmScreen();
        }
        return instance;
    }

    private FarmScreen() {
        super(true);
        title = "FARM_SCREEN";
        Background.enableHud(this);
        // loadImages must run before the offsetY calculation below, because it sets contentWidth
        // and plotImage.
        loadImages();
        createCommands();
        Resources.smallFont.stringWidth(Strings2.get(57) + ": ");
        Board.current().farmView = true;
        selectedSlot = 0;
        cursorIndex = 0;
        cursorX = new Position();
        cursorY = new Position();
        initBubbles();
        // bottomY is the top edge of the bottom bar; the cursor is parked there when a menu button
        // is picked.
        bottomY = Display2.screenHeight - Config.bottomBarHeight;
        // contentWidth is 320 after loadImages, so this holds on screens shorter than 320. The
        // four plot rows are then centred between a 37-pixel top area and bottomY, and 109 is
        // subtracted because drawContent adds 109 back. For example, with bottomY 300 and plot
        // height 40: 37 + (300 - 37 - 160) / 2 - 109 = -21, so the grid top lands at y 88.
        if (contentWidth > Display2.screenHeight) {
            offsetY = 37 + (bottomY - 37 - 4 * plotImage.getHeight()) / 2 - 109;
        } else {
            offsetY = 0;
        }

        for (int i = 0; i < plotBusy.length; ++i) {
            plotBusy[i] = false;
        }
    }

    // ===== Initialization =====

    private void initBubbles() {
        // The bubble count is 2 plus MathUtil.random(2). Each bubble starts at a random point
        // inside the 320x320 farm area and heads for its far corner (320, 320).
        int count = MathUtil.random(2) + 2;
        bubbles = new FloatingLabel[count];

        for (int i = 0; i < count; ++i) {
            bubbles[i] = new FloatingLabel();
            bubbles[i].startX = MathUtil.random(320);
            bubbles[i].startY = MathUtil.random(320);
            bubbles[i].x = bubbles[i].startX;
            bubbles[i].y = bubbles[i].startY;
            bubbles[i].targetX = 320;
            bubbles[i].targetY = 320;
        }
    }

    /**
     * Looks up images by index in the /farm.dat resource. The ten crop-stage images 43-52 fill
     * cropStageImages[0..9], matching GridSolver.grid values 1-10 minus one. The tab images are
     * shared from Resources.tabImages, except the done tab.
     */
    private synchronized void loadImages() {
        Resources.loadFonts();
        ResourceLoader.load("/farm.dat");
        cursorImage = ResourceLoader.loadImage(0);
        dirtImage = ResourceLoader.loadImage(22);
        barrenImage = ResourceLoader.loadImage(23);
        pestIcon = ResourceLoader.loadImage(54);
        weedIcon = ResourceLoader.loadImage(53);
        plotImage = ResourceLoader.loadImage(5);
        selectedPlotImage = ResourceLoader.loadImage(7);
        emptySlotImage = ResourceLoader.loadImage(6);
        for (int i = 43; i <= 52; i++) {
            cropStageImages[i - 43] = ResourceLoader.loadImage(i);
        }
        waterIcon = ResourceLoader.loadImage(1);
        tabPlantImage = Resources.tabImages.tabPlantImage;
        tabHarvestImage = Resources.tabImages.tabHarvestImage;
        tabWaterImage = Resources.tabImages.tabWaterImage;
        tabFertilizerImage = Resources.tabImages.tabFertilizerImage;
        tabSellImage = Resources.tabImages.tabSellImage;
        tabWeedImage = Resources.tabImages.tabWeedImage;
        tabMenuImage = Resources.tabImages.tabMenuImage;
        tabShopImage = Resources.tabImages.tabShopImage;
        tabExtraImage = Resources.tabImages.tabExtraImage;
        tabDoneImage = ResourceLoader.loadFrame("/farm.dat", 35);
        // Button order must match cropTypesA and cropTypesB, because handleEvent code 5 maps the
        // picked index through those tables.
        farmModeButtons[0] = tabPlantImage;
        farmModeButtons[1] = tabHarvestImage;
        farmModeButtons[2] = tabWaterImage;
        farmModeButtons[3] = tabFertilizerImage;
        farmModeButtons[4] = tabWeedImage;
        farmModeButtons[5] = tabSellImage;
        farmModeButtons[6] = tabDoneImage;
        shopModeButtons[0] = tabMenuImage;
        shopModeButtons[1] = tabShopImage;
        shopModeButtons[2] = tabWaterImage;
        shopModeButtons[3] = tabFertilizerImage;
        shopModeButtons[4] = tabExtraImage;
        // Indexed by actionState. Slot 0 is null so no icon follows the cursor without a tool, A
        // icons are normal, and B icons are the flash variant drawn while flashFrames is positive.
        // Slot 9 is filled with the seed image by prepareSeedAction.
        actionIconsA = new Image[10];
        actionIconsA[0] = null;
        actionIconsA[1] = ResourceLoader.loadImage(16);
        actionIconsA[2] = ResourceLoader.loadImage(14);
        actionIconsA[3] = ResourceLoader.loadImage(20);
        actionIconsA[4] = ResourceLoader.loadImage(18);
        actionIconsA[5] = ResourceLoader.loadImage(12);
        actionIconsA[6] = ResourceLoader.loadImage(10);
        actionIconsA[7] = ResourceLoader.loadImage(8);
        actionIconsA[8] = ResourceLoader.loadImage(12);
        actionIconsB = new Image[10];
        actionIconsB[0] = null;
        actionIconsB[1] = ResourceLoader.loadImage(17);
        actionIconsB[2] = ResourceLoader.loadImage(15);
        actionIconsB[3] = ResourceLoader.loadImage(21);
        actionIconsB[4] = ResourceLoader.loadImage(19);
        actionIconsB[5] = ResourceLoader.loadImage(13);
        actionIconsB[6] = ResourceLoader.loadImage(11);
        actionIconsB[7] = ResourceLoader.loadImage(9);
        actionIconsB[8] = ResourceLoader.loadImage(13);
        // Read by the constructor right after this method returns to choose how offsetY is
        // computed.
        contentWidth = 320;
    }

    // ===== Event handling =====

    public final void handleEvent(Object o) {
        // The event is an Object[] whose first element is the Command2 that fired; its code
        // selects the branch.
        Command2 cmd = (Command2) ((Object[]) o)[0];

        switch (cmd.code) {
            // Options menu. Entry 12 is offered only on the own farm; the other entries are
            // handled by CommandDialogs.dialog.
            case 1: {
                // Options menu
                Vector items = new Vector();
                items.addElement(new Command2(11, Strings2.get(21), this));
                if (Board.current().farmView) {
                    items.addElement(new Command2(12, Strings2.get(22), this));
                }
                items.addElement(new Command2(24, Strings2.get(25), CommandDialogs.dialog));
                items.addElement(new Command2(31, Strings2.get(23), CommandDialogs.dialog));
                items.addElement(new Command2(0, Strings2.get(277), CommandDialogs.dialog));
                items.addElement(new Command2(38, Strings2.get(310), CommandDialogs.dialog));
                showMenu(items, 0);
                return;
            }
            case 2: {
                Vector items = new Vector();
                items.addElement(CommandDialogs.helpCommand);
                items.addElement(new Command2(38, Strings2.get(310), CommandDialogs.dialog));
                items.addElement(plantCommand);
                ((Screen) Display2.currentScreen).showMenu(items, 0);
                return;
            }
            // Outside farmMode 10 this asks for confirmation, and the confirm command re-enters
            // handleEvent with code 8.
            case 3: {
                if (farmMode == 10) {
                    enterFarmMode();
                    return;
                }
                Command2 confirm = new Command2(8, Strings2.get(59), this);
                Dialog.showConfirm(Strings2.get(105), confirm, Command2.backCommand);
                return;
            }
            // The confirm command re-enters with code 9, which leaves the farm.
            case 4: {
                Command2 confirm = new Command2(9, Strings2.get(59), this);
                Dialog.showConfirm(Strings2.get(86), confirm, Command2.backCommand);
                return;
            }
            // Maps the picked button through cropTypesA on the own farm or cropTypesB on a visited
            // one. Commands 0, 3 and 10 send a request or open the store at once, and any other
            // value becomes the active tool.
            case 5: {
                // A button of the bottom menu was picked
                this.selectedSlot = mainMenu.pickIndex();
                if (this.selectedSlot < 0) {
                    return;
                }
                int command;
                if (Board.current().farmView) {
                    command = cropTypesA[this.selectedSlot];
                } else {
                    command = cropTypesB[this.selectedSlot];
                }

                // Sends a type-108 packet with four fixed bytes, with the dialog marked busy while
                // the reply is awaited.
                if (command == 0) {
                    Dialog.setBusy(true);
                    Packet pkt = new Packet(108);
                    try {
                        pkt.output().writeByte(15);
                        pkt.output().writeByte(120);
                        pkt.output().writeByte(0);
                        pkt.output().writeByte(100);
                    } catch (Exception e) {
                    }
                    Connection.instance.send(pkt);
                    pkt.close();
                } else if (command == 3) {
                    Bounds.sendClear();
                    Dialog.setBusy(true);
                } else if (command == 10) {
                    Dialog.setBusy(true);
                    Store.open();
                } else {
                    // With a tool active, the right softkey fires code 7 (apply to plot) and the
                    // fallback fires code 6 (return to the menu).
                    this.actionState = command;
                    this.rightCommand = waterCommand;
                    this.fallbackCommand = sellCommand;
                    showMainMenu();
                }

                // The cursor jumps to the picked button and then glides to the plot. Buttons are
                // 36 pixels wide and the row is centred; for example, on a 240-wide screen of the
                // own farm, slot 2 gives (240 - 216) / 2 + 72 = 84.
                int slotIndex = this.selectedSlot;
                cursorY.current = bottomY;
                if (Board.current().farmView) {
                    activeIcons = farmModeButtons;
                    cursorX.current = (Display2.screenWidth - 216 >> 1) + slotIndex * 36;
                } else {
                    activeIcons = shopModeButtons;
                    cursorX.current = (Display2.screenWidth - 180 >> 1) + slotIndex * 36;
                }
                // Sets only the targets, so the icon animates from the button to the current plot.
                updateCursorPosition();
                return;
            }
            case 6: {
                updateMenuState();
                return;
            }
            // Applies actionState to the plot under the cursor. Each branch checks the farm view
            // and the plot's fields, and then either queues one server action or shows a message
            // bubble on that plot.
            case 7: {
                // Apply the current tool to the plot under the cursor
                if (Board.current().farmView && cursorIndex == Board.current().plotCount) {
                    Notifier.cancelNotice();
                }
                // A busy plot ignores taps until tick clears the flag or clearBusy runs.
                if (plotBusy[cursorIndex]) {
                    return;
                }
                // The tool icon is drawn from actionIconsB for the next three ticks as tap
                // feedback.
                flashFrames = 3;
                int slot = cursorIndex;
                TimedItem plot;
                // isValidPlot accepts indexes up to plotCount, and a null plot from plotAt also
                // ends the tap.
                if (!isValidPlot(slot) || (plot = Board.current().plotAt(cursorIndex)) == null) {
                    return;
                }
                switch (actionState) {
                    // Own farm only. A positive amount asks for confirmation, and FarmActionTarget
                    // then queues the action; a negative amount is queued as action 93 without
                    // asking.
                    case 1:
                        if (isValidPlot(slot) && Board.current().farmView && plot.amount != 0) {
                            if (plot.amount > 0) {
                                Dialog.showConfirm(Strings2.get(109),
                                        new Command2(Strings2.get(59), new FarmActionTarget(this, slot, plot)),
                                        Command2.backCommand);
                                return;
                            }
                            queueAction(slot, (byte) 93, plot.data, -1);
                        }
                        return;
                    // Only plots whose timer has run out by isReady's rule are queued.
                    case 2:
                        if (isReady(plot)) {
                            queueAction(slot, (byte) 94, plot.data, -1);
                        }
                        return;
                    // On the own farm, rank takes precedence over tier, so each tap queues at most
                    // one of actions 91 and 89.
                    case 4: {
                        if (Board.current().farmView) {
                            if (plot.amount > 0) {
                                if (plot.rank > 0) {
                                    queueAction(slot, (byte) 91, plot.data, -1);
                                    return;
                                }
                                if (plot.tier > 0) {
                                    queueAction(slot, (byte) 89, plot.data, -1);
                                    return;
                                }
                            }
                            return;
                        }
                        // On a visited farm, a rank with bonus 0 queues 91. A rank with a nonzero
                        // bonus shows message 498 and then lets the tier check run; a tier with
                        // mode at or below 0 queues 89.
                        if (plot.amount > 0) {
                            boolean handled = false;
                            if (plot.rank > 0) {
                                if (plot.bonus == 0) {
                                    queueAction(slot, (byte) 91, plot.data, -1);
                                    handled = true;
                                } else {
                                    showMessage((byte) cursorIndex, Strings2.get(498));
                                }
                            }
                            if (!handled && plot.tier > 0) {
                                if (plot.mode <= 0) {
                                    queueAction(slot, (byte) 89, plot.data, -1);
                                    return;
                                }
                                showMessage((byte) cursorIndex, Strings2.get(498));
                            }
                        }
                        return;
                    }
                    // Own farm only: level 5 queues 88, and any other level shows message 111.
                    case 5:
                        if (Board.current().farmView && plot.amount > 0) {
                            if (plot.level == 5) {
                                queueAction(slot, (byte) 88, plot.data, -1);
                            } else {
                                showMessage((byte) cursorIndex, Strings2.get(111));
                            }
                        }
                        return;
                    // Visited farm only. Levels outside 3-4 and bonus 3 or more each show a
                    // message, and rank below 3 queues 92; rank 3 or more does nothing.
                    case 6:
                        if (!Board.current().farmView && plot.amount > 0) {
                            if (plot.level < 3 || plot.level > 4) {
                                showMessage((byte) cursorIndex, Strings2.get(112));
                            } else if (plot.bonus >= 3) {
                                showMessage((byte) cursorIndex, Strings2.get(113));
                            } else if (plot.rank < 3) {
                                queueAction(slot, (byte) 92, plot.data, -1);
                            }
                        }
                        return;
                    // Visited farm only, the mirror of case 6: level 5 and mode 3 or more show
                    // messages, and tier below 3 queues 90.
                    case 7:
                        if (!Board.current().farmView && plot.amount > 0) {
                            if (plot.level == 5) {
                                showMessage((byte) cursorIndex, Strings2.get(114));
                            } else if (plot.mode >= 3) {
                                showMessage((byte) cursorIndex, Strings2.get(113));
                            } else if (plot.tier < 3) {
                                queueAction(slot, (byte) 90, plot.data, -1);
                            }
                        }
                        return;
                    // Visited farm only: the plot must be at level 5 with stage 0 to queue 87.
                    case 8:
                        if (!Board.current().farmView) {
                            if (plot.level != 5) {
                                showMessage((byte) cursorIndex, Strings2.get(111));
                            } else if (plot.stage > 0) {
                                showMessage((byte) cursorIndex, Strings2.get(116));
                            } else {
                                queueAction(slot, (byte) 87, plot.data, -1);
                            }
                        }
                        return;
                    // Own farm only. Seed kinds 1 and 2 need an empty plot (amount 0) and queue 85
                    // with the seed's item id. Kind 3 needs a growing crop with amount above 0,
                    // kind 0 and level below 5, and queues 84. Both routes then call
                    // consumeAction.
                    case 9:
                        if (Board.current().farmView) {
                            if (seedInfo.kind != 1 && seedInfo.kind != 2) {
                                if (seedInfo.kind == 3 && plot.amount > 0 && plot.kind == 0 && plot.level < 5) {
                                    queueAction(slot, (byte) 84, plot.data, seedInfo.itemId);
                                    consumeAction();
                                }
                                return;
                            }
                            if (plot.amount != 0) {
                                showMessage((byte) cursorIndex,
                                        "M\u1ea3nh \u0111\u1ea5t n\u00e0y \u0111\u00e3 c\u00f3 c\u00e2y");
                                return;
                            }
                            queueAction(slot, (byte) 85, plot.data, seedInfo.itemId);
                            consumeAction();
                        }
                        return;
                    default:
                        return;
                }
            }
            // Sends a type-108 packet carrying the current host's id and saves the board state.
            case 8: {
                Dialog.setBusy(true);
                int currentUserId = GameConfig.currentHost.id;
                Packet closePkt = new Packet(108);
                try {
                    closePkt.output().writeByte(1);
                    closePkt.output().writeByte(96);
                    closePkt.output().writeInt(currentUserId);
                } catch (Exception e) {
                }
                Connection.instance.send(closePkt);
                closePkt.close();
                Board.current().saveState();
                return;
            }
            // Leaves the farm. releaseImages sets instance to null, so returning to a farm later
            // builds a new screen; the transition dialog is added to Screen.timers so it animates
            // during the switch to WorldScreen.
            case 9: {
                // Leave the farm
                Dialog.setBusy(true);
                Board.current().saveState();
                ShopScreen.clearLists(true);
                releaseImages();
                StatsDialog transition = new StatsDialog();
                transition.open();
                Screen.timers.addElement(transition);
                Background.reset();
                new WorldScreen().switchTo(0);
                return;
            }
            // Fired by the OK button of showRequirementAlert, which exists only when the player
            // can afford the cost.
            case 10: {
                closePopup();
                Dialog.setBusy(true);
                Notifier.notifyNow();
                return;
            }
            // Opens the shop screen. The menu is hidden and reset first, so the farm is back in
            // its menu state (actionState 101) when the player returns.
            case 11: {
                hideMenu();
                updateMenuState();
                ShopScreen.clearLists(false);
                ShopScreen shop = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
                shop.switchTo(1);
                return;
            }
            case 12: {
                Dialog.setBusy(true);
                Bounds.sendAction(108, (byte) 18, (byte) 120);
                return;
            }
            // Bottom menu of edit mode: button 0 re-dispatches as code 43 (show the store) and
            // button 1 as code 44 (list the store items).
            case 18: {
                this.selectedSlot = mainMenu.pickIndex();
                if (this.selectedSlot < 0) {
                    return;
                }

                switch (this.selectedSlot) {
                    case 0:
                        this.handleEvent(new Object[]{new Command2(43, "", instance)});
                        break;
                    case 1:
                        this.handleEvent(new Object[]{new Command2(44, "", instance)});
                        break;
                    default:
                        break;
                }

                return;
            }
            // Context menu for the focused entry of the open popup list. Each of codes 39, 40 and
            // 41 carries that entry in its data field; without a popup the event falls through to
            // the end.
            case 38: {
                if (Screen.activePopup != null) {
                    ListItem focused = Screen.activePopup.getFocused(true);
                    if (focused != null) {
                        Vector items = new Vector();
                        Command2 joinCmd = new Command2(39, "D\u1ef1 thi", this);
                        joinCmd.data = focused;
                        Command2 giftCmd = new Command2(40, "T\u1eb7ng b\u1ea1n", this);
                        giftCmd.data = focused;
                        Command2 deleteCmd = new Command2(41, "X\u00f3a", this);
                        deleteCmd.data = focused;
                        items.addElement(joinCmd);
                        items.addElement(giftCmd);
                        items.addElement(deleteCmd);
                        showMenu(items, 2);
                    }
                    return;
                }
                break;
            }
            // record.enabled acts as a once-only guard: the title is sent to the server only the
            // first time an entry is chosen, and later picks only re-activate the menu.
            case 39: {
                ListItem item = (ListItem) cmd.data;
                FriendRecord record;
                if (item != null && item.command != null && item.command.data != null
                        && !(record = (FriendRecord) item.command.data).enabled) {
                    record.enabled = true;
                    item.activate();
                    String recordTitle = record.title;
                    Packet pkt = new Packet(108);
                    try {
                        pkt.output().writeByte(10);
                        pkt.output().writeByte(6);
                        pkt.output().writeUTF(recordTitle);
                    } catch (Exception e) {
                    }
                    Connection.instance.send(pkt);
                    pkt.close();
                }

                if (mainMenu != null) {
                    mainMenu.activate();
                    return;
                }
                break;
            }
            case 40: {
                ListItem item = (ListItem) cmd.data;
                if (item != null && item.command != null && item.command.data != null) {
                    Dialog.showNotice(Strings2.get(355), false);
                    item.activate();
                    return;
                }
                break;
            }
            case 41: {
                if (Screen.activePopup != null) {
                    Dialog.showNotice(Strings2.get(355), false);
                    return;
                }
                break;
            }
            case 43: {
                Store.getInstance().show();
                return;
            }
            // Copies each Store item into a FriendRecord for the list dialog. The loop runs from
            // the last item down, so the list shows them in reverse order; an empty store shows a
            // notice instead.
            case 44: {
                Vector records = new Vector();
                int index = Store.getInstance().items.size();

                while (--index >= 0) {
                    MenuItem menuItem = (MenuItem) Store.getInstance().items.elementAt(index);
                    FriendRecord record = new FriendRecord();
                    record.title = menuItem.title;
                    record.url = menuItem.url;
                    record.info = menuItem.info;
                    record.iconType = 1;
                    record.subtitle = menuItem.subtitle;
                    records.addElement(record);
                }

                String listTitle = Strings2.get(326);
                Dialog.clearAll();
                if (records.size() == 0) {
                    Dialog.showNotice(Strings2.get(356), false);
                    return;
                }

                CommandDialogs.dialog.showList((byte) 0, -1, listTitle, records, false, false, (Command2) null,
                        new Command2(38, Strings2.get(247), this), (Command2) null);
                break;
            }
            case 45:
                Dialog.showConfirm(Strings2.get(105), new Command2(46, Strings2.get(59), this), Command2.backCommand);
                return;
            // Ends edit mode. editPanel is handed back to the local creature and the store and
            // creature are hidden before the normal menu is rebuilt.
            case 46: {
                // Leave edit mode
                ((Screen) Display2.currentScreen).closePopup();
                StatsDialog transition = new StatsDialog();
                transition.open();
                Screen.timers.addElement(transition);
                farmMode = 0;
                if (editPanel != null) {
                    Creature.localCreature.removeItem(editPanel);
                }
                Store.getInstance().hide();
                Creature.localCreature.hide();
                refreshMenu();
                updateMenuState();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Discards the old bottom panel and builds one for farmMode. Mode 0 shows the seven own-farm
     * or five visited-farm buttons, which fire code 5; mode 1 shows two buttons, which fire code
     * 18. The panel's y starts at the screen bottom, and updateMenuState sets its panelY.
     */
    public final void refreshMenu() {
        removeChild(this.mainMenu);
        this.menuDirty = true;
        switch (farmMode) {
            case 0: {
                if (Board.current().farmView) {
                    activeIcons = farmModeButtons;
                } else {
                    activeIcons = shopModeButtons;
                }

                Vector icons = new Vector();
                for (int i = 0; i < activeIcons.length; ++i) {
                    icons.addElement(activeIcons[i]);
                }

                mainMenu = new MenuPanel(36, 36, menuCommand, null, plantCommand);
                // The own-farm row is 224 wide and the visited row 195; screens no wider than 224
                // use the full width minus padding on both sides.
                if (Display2.screenWidth > 224) {
                    if (activeIcons.length == farmModeButtons.length) {
                        mainMenu.setBounds(Display2.screenWidth - 224 >> 1, Display2.screenHeight, 224, 40);
                    } else {
                        mainMenu.setBounds(Display2.screenWidth - 195 >> 1, Display2.screenHeight, 195, 40);
                    }
                } else {
                    mainMenu.setBounds(Config.padding, Display2.screenHeight,
                            Display2.screenWidth - (Config.padding << 1), 40);
                }

                mainMenu.setItems((byte) 1, icons, new Vector(), (Command2) null, new Command2(5, "", this), (Command2) null);
                break;
            }
            case 1: {
                Vector icons = new Vector();
                icons.addElement(tabDoneImage);
                icons.addElement(Resources.tabImages.closeImage);
                mainMenu = new MenuPanel(36, 36, menuCommand, null, null);
                mainMenu.setBounds(Display2.centerX - 42, Display2.screenHeight - 40 - Config.gapHeight, 84, 40);
                mainMenu.setItems((byte) 1, icons, new Vector(), (Command2) null, new Command2(18, "", this), (Command2) null);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Each command's code routes back into handleEvent; menuCommand and backCommand use the same
     * label but lead to different menus.
     */
    public final void createCommands() {
        menuCommand = new Command2(1, Strings2.get(37), this);
        backCommand = new Command2(2, Strings2.get(37), this);
        cancelCommand = new Command2(3, Strings2.get(60), this);
        plantCommand = new Command2(4, Strings2.get(15), this);
        sellCommand = new Command2(6, Strings2.get(46), this);
        waterCommand = new Command2(7, Strings2.get(26), this);
    }

    /**
     * seedInfo must be set before this call. Putting the seed's image in slot 9 of both icon
     * arrays makes the cursor carry the seed.
     */
    public final void prepareSeedAction() {
        actionState = 9;
        rightCommand = waterCommand;
        fallbackCommand = sellCommand;
        actionIconsA[actionState] = seedInfo.image;
        actionIconsB[actionState] = seedInfo.image;
    }

    /**
     * One shared action panel is created lazily and placed just above the bottom bar. Passing null
     * lists keeps its previous items, which consumeAction relies on.
     */
    public final void showActionMenu(Vector items, Vector images) {
        Dialog.clearAll();
        if (actionMenu == null) {
            actionMenu = new MenuPanel(36, 36, (Command2) null, (Command2) null, (Command2) null);
        }

        actionMenu.setBounds(Config.padding, Display2.screenHeight - Config.bottomBarHeight - 40 - Config.padding,
                Display2.screenWidth - (Config.padding << 1), 40);
        if (items != null && images != null) {
            actionMenu.setItems((byte) 0, items, images, (Command2) null,
                    new Command2(1, Strings2.get(10), actionMenu), (Command2) null);
        }

        showMainMenu();
        setActiveChild(actionMenu);
    }

    public final void refreshActionMenu() {
        actionMenu.setOwner(this);
    }

    public final void showMainMenu() {
        this.menuDirty = true;
        if (this.mainMenu != null) {
            this.mainMenu.setOwner(this);
        }
    }

    // ===== Lifecycle =====

    private void releaseImages() {
        cursorImage = null;
        dirtImage = null;
        barrenImage = null;
        pestIcon = null;
        weedIcon = null;
        plotImage = null;
        selectedPlotImage = null;
        emptySlotImage = null;
        for (int i = 0; i < 10; i++) {
            cropStageImages[i] = null;
        }
        waterIcon = null;
        tabPlantImage = null;
        tabHarvestImage = null;
        tabWaterImage = null;
        tabFertilizerImage = null;
        tabSellImage = null;
        tabWeedImage = null;
        tabMenuImage = null;
        tabShopImage = null;
        tabExtraImage = null;

        farmModeButtons[0] = null;
        farmModeButtons[1] = null;
        farmModeButtons[2] = null;
        farmModeButtons[3] = null;
        farmModeButtons[4] = null;
        farmModeButtons[5] = null;
        shopModeButtons[0] = null;
        shopModeButtons[1] = null;
        shopModeButtons[2] = null;
        shopModeButtons[3] = null;
        shopModeButtons[4] = null;

        for (int i = 0; i < 8; ++i) {
            actionIconsA[i] = null;
            actionIconsB[i] = null;
        }

        instance = null;
        Store.getInstance().hide();
        Resources.releaseFonts();
        Resources.releaseImages();
        Resources.releaseAll();
        ShopScreen.clearLists(false);
        MenuPanel.sharedCursor = null;
    }

    /**
     * If the action menu's selected entry is index 1, the panel is rebuilt and the tool dropped
     * (actionState 101); otherwise the selection advances to the next entry.
     */
    private void consumeAction() {
        if (actionMenu.getSelectedIndex() == 1) {
            actionMenu.hide();
            showActionMenu((Vector) null, (Vector) null);
            actionState = 101;
            return;
        }
        actionMenu.scrollNext();
    }

    /**
     * Both cost lines are always listed, but the OK button (code 10) exists only when the host has
     * at least requiredCoins coins and requiredGems gems; either shortfall leaves only the back
     * command.
     */
    public final void showRequirementAlert(int requiredCoins, int requiredGems) {
        Vector lines = new Vector();
        boolean affordable = true;
        if (GameConfig.currentHost.coins < requiredCoins) {
            affordable = false;
        }

        String msg1 = Strings2.get(107) + MathUtil.format((long) requiredCoins) + " " + Strings2.get(84);
        lines.addElement(msg1);
        if (GameConfig.currentHost.gems < requiredGems) {
            affordable = false;
        }

        String msg2 = Strings2.get(108) + requiredGems;
        lines.addElement(msg2);
        Command2 okCmd = null;
        if (affordable) {
            okCmd = new Command2(10, Strings2.get(59), this);
        }

        String[] items = new String[lines.size()];
        for (int i = 0; i < items.length; ++i) {
            items[i] = (String) lines.elementAt(i);
        }

        CommandDialogs.dialog.showOptions("", Strings2.get(106), items, null, okCmd, Command2.backCommand, false);
    }

    public static void resetSyncTimer() {
        lastSyncTime = System.currentTimeMillis();
    }

    // ===== Update Loop =====

    public final void tick() {
        super.tick();
        // One timestamp is used for every timer below, so all checks in a frame agree.
        long tickNow = System.currentTimeMillis();

        // Periodic sync every two minutes
        if (tickNow - lastSyncTime > 120000L) {
            if (Board.current().farmView) {
                Notifier.notifyChanged(GameConfig.currentHost.id);
            } else {
                Notifier.notifyChanged(GameConfig.currentServer.id);
            }
            lastSyncTime = tickNow;
        }

        // Busy marks older than five seconds are dropped, so a plot whose reply never arrives
        // unlocks again.
        for (int i = plotBusy.length; --i >= 0; ) {
            if (plotBusy[i] && tickNow - plotBusySince[i] > 5000L) {
                plotBusy[i] = false;
            }
        }

        // The hourglass has six frames stepped every 100 ms, one cycle each 600 ms.
        if (tickNow - animTimer > 100L) {
            animFrame = (animFrame + 1) % 6;
            animTimer = tickNow;
        }

        // The queue is sent 1500 ms after its first entry; queueAction also flushes earlier when
        // the action kind changes.
        if (tickNow - lastFlushTime >= 1500L && !pendingMessages.isEmpty()) {
            Notifier.notifyQueue(pendingMessages);
            pendingMessages.removeAllElements();
        }

        if (flashFrames > 0) {
            flashFrames--;
        }

        // Open plots with a running timer update and refresh their sprite each tick, except those
        // with timeUnits 0 and timeValue 1, which keep their state.
        if (Board.current() != null) {
            for (int i = 0; i < Board.current().plotCount; ++i) {
                TimedItem plot;
                if (Board.current().plotOpen[i] && (plot = Board.current().plotAt(i)).interval != 0) {
                    byte timeUnits = plot.timeUnits;
                    byte timeValue = plot.timeValue;
                    boolean isHarvest = timeUnits == 0 && timeValue == 1;
                    if (!isHarvest) {
                        plot.update();
                        plot.refreshImage();
                    }
                }
            }
        }

        int bubbleIndex = bubbles.length;
        while (--bubbleIndex >= 0) {
            bubbles[bubbleIndex].update(tickNow);
        }

        cursorX.update();
        cursorY.update();
        cursorX.update();
        cursorY.update();
        if (showChat && farmMode == 0) {
            Creature.localCreature.wander();
        }

        // In edit mode the store overlay is updated every tick as well as drawn in drawContent.
        if (farmMode == 1) {
            Store.getInstance().update();
        }

        Resources.update();
    }

    // ===== Rendering =====

    public final void render() {
        // Nothing is drawn until the background map has loaded.
        if (Background.mapReady) {
            super.render();
        }
    }

    /**
     * Draws back to front: backdrop and tiles, plots, map sprites, the creature, the stats HUD,
     * the info panel of the cursor plot, message bubbles, the tool icon, floating bubbles, and
     * finally the message screen and the store overlay.
     */
    public final void drawContent() {
        Background.drawBackdrop();
        Background.setOffset(offsetX, offsetY);
        Background.drawTileGrid();
        // The grid origin sits at (79, 109) inside the 320x320 farm space. Plot i lies in column i
        // % 4 and row i / 4; for example, plot 6 is in column 2, row 1.
        int plotX = 79 + offsetX;
        int plotY = 109 + offsetY;
        int plotW = plotImage.getWidth();
        int plotH = plotImage.getHeight();
        // Edit mode draws all 16 cells from GridSolver.grid, row-major, whose values 1-10 select
        // cropStageImages[value - 1].
        if (farmMode == 1) {
            GridSolver.fillGrid();
            for (int i = 0; i < 16; i++) {
                int x = plotX + i % 4 * plotW;
                int y = plotY + i / 4 * plotH;
                Display2.graphics.drawImage(cropStageImages[GridSolver.grid[i >> 2][i % 4] - 1], x, y, 0);
            }
        } else {
            // Normal mode draws open plots from the board, with locked slots handled by the loop
            // after this one.
            byte plotCount = Board.current().plotCount;
            GridSolver.solve();

            for (int i = 0; i < plotCount; ++i) {
                int x = plotX + i % 4 * plotW;
                int y = plotY + i / 4 * plotH;
                if (!Board.current().plotOpen[i]) {
                    Display2.graphics.drawImage(emptySlotImage, x, y, 0);
                } else {
                    TimedItem plot = Board.current().plotAt(i);
                    // Plots whose amount is 56 or 57 take their base tile from GridSolver.grid
                    // instead of plotImage while not ready.
                    boolean isCropSlot = plot.amount == 56 || plot.amount == 57;
                    if (!isReady(plot)) {
                        if (isCropSlot) {
                            Display2.graphics.drawImage(cropStageImages[GridSolver.grid[i >> 2][i % 4] - 1], x, y, 0);
                        } else {
                            Display2.graphics.drawImage(plotImage, x, y, 0);
                        }
                    } else {
                        // Ready plots are drawn with selectedPlotImage, which marks them for
                        // harvest.
                        Display2.graphics.drawImage(selectedPlotImage, x, y, 0);
                    }

                    if (plot.kind != 0) {
                        Display2.graphics.drawImage(waterIcon, x, y, 0);
                    }

                    if (plot.amount != 0) {
                        Image plotSprite;
                        if ((plotSprite = plot.image) != null) {
                            if (!isCropSlot || plotSprite != getInstance().barrenImage) {
                                // Anchor 33 is HCENTER|BOTTOM, so the sprite stands centred on the
                                // plot, 3 pixels above its bottom edge; for the grid-tiled plots
                                // barrenImage is skipped.
                                Display2.graphics.drawImage(plotSprite, x + (plotW >> 1), y + plotH - 3, 33);
                            }

                            Font font = Resources.font;
                            // Rank and tier counts are drawn at the bottom-left and bottom-right
                            // corners with their icons (anchor 36 is LEFT|BOTTOM).
                            if (plot.rank > 0) {
                                Display2.graphics.drawImage(pestIcon, x, y + plotH, 36);
                                font.drawString(Display2.graphics, Integer.toString(plot.rank),
                                        x + pestIcon.getWidth(), y + plotH - font.getHeight(), 20);
                            }

                            if (plot.tier > 0) {
                                Display2.graphics.drawImage(weedIcon, x + plotW - 6 - weedIcon.getWidth(), y + plotH, 36);
                                font.drawString(Display2.graphics, Integer.toString(plot.tier),
                                        x + plotW - 6, y + plotH - font.getHeight(), 20);
                            }
                        } else {
                            // While the sprite is missing, a grey 10x10 square stands in and
                            // refreshImage is asked for again every frame.
                            Display2.graphics.setColor(128, 128, 128);
                            Display2.graphics.fillRect(x, y, 10, 10);
                            plot.refreshImage();
                        }
                    }

                    // Hourglass over plots waiting for the server
                    if (plotBusy[i]) {
                        // Anchor 17 is HCENTER|TOP; the hourglass starts half its height above the
                        // plot, so it overlaps the plot's top edge.
                        int hourglassH = Sprite.busyIcon.frameHeight;
                        Sprite.busyIcon.drawFrame(Display2.graphics, animFrame, x + (plotW >> 1), y - (hourglassH >> 1), 0, 17);
                    }
                }
            }

            // Slots from plotCount up to totalPlots are locked; on the own farm the first one
            // carries cursorImage as the next slot to open.
            for (int i = plotCount; i < Board.current().totalPlots; ++i) {
                int x = plotX + i % 4 * plotW;
                int y = plotY + i / 4 * plotH;
                Display2.graphics.drawImage(emptySlotImage, x, y, 0);
                if (i == Board.current().plotCount && Board.current().farmView) {
                    Display2.graphics.drawImage(cursorImage, x, y, 0);
                }
            }
        }

        Background.drawSprites();
        if (showChat) {
            // The creature and its 30x4 health bar use map coordinates, so the graphics origin is
            // shifted by the view and restored afterwards.
            Display2.graphics.translate(Background.viewX, Background.viewY);
            HudRenderer.drawBar(Creature.localCreature.posX - 15, Creature.localCreature.posY - Creature.frameHeight + 10,
                    30, 4, GameConfig.currentHost.health, GameConfig.currentHost.maxHealth);
            Creature.localCreature.drawImage();
            Display2.graphics.translate(-Background.viewX, -Background.viewY);
        }

        // The HUD shows the host's stats on the own farm and currentServer's on a visited one.
        playerStats = Board.current().farmView ? GameConfig.currentHost : GameConfig.currentServer;
        if (playerStats != null) {
            HudRenderer.drawInfo(playerStats, 3, 1, showHint);
        }

        // The info panel shows only while a tool 1-9 other than 3 is active, and only for the
        // cursor plot when it holds a crop and has no message showing.
        if (actionState > 0 && actionState <= 9 && actionState != 3) {
            byte plotCount = Board.current().plotCount;
            Graphics g = Display2.graphics;

            for (int i = 0; i < plotCount; ++i) {
                if (messageTimes[i] == -1L) {
                    int x = plotX + i % 4 * plotW;
                    int y = plotY + i / 4 * plotH;
                    TimedItem plot = Board.current().plotAt(i);
                    if (cursorIndex == i && plot.amount > 0) {
                        if (plot.level == 5) {
                            if (isSlotInfoVisible()) {
                                // Info panel of a fully grown plot
                                Font font = Resources.boldFont;
                                int lineH = font.getHeight();
                                // The width is the label's width plus a 32-pixel icon column and 6
                                // of margin. The height is two lines plus 9, and each optional
                                // slot or stage line adds lineH + 3.
                                int boxW = font.stringWidth(Strings2.get(118)) + 6 + 32;
                                int boxH = (lineH << 1) + 9;
                                TimedItem info = Board.current().plotAt(i);
                                if (info.slot > 0) {
                                    boxH += lineH + 3;
                                }
                                if (info.stage > 0) {
                                    boxH += lineH + 3;
                                }

                                int bx = x + (selectedPlotImage.getWidth() - boxW >> 1);
                                int by = y - boxH - 10;
                                // The panel is clamped inside the screen; the left and top clamps
                                // run last, so they win when the panel is larger than the screen.
                                if (bx < 0) {
                                    bx = 0;
                                }
                                if (bx + boxW > Display2.screenWidth) {
                                    bx = Display2.screenWidth - boxW;
                                }
                                if (by < 0) {
                                    by = 0;
                                }
                                if (by + boxH > Display2.screenHeight) {
                                    by = Display2.screenHeight - boxH;
                                }

                                // 16777215 is 0xFFFFFF, white.
                                g.setColor(16777215);
                                HudRenderer.drawPanel(bx, by, boxW, boxH, g);
                                Image icon = Resources.imageFor(info.amount);
                                int imgY = by + (boxH - 30 >> 1);
                                if (icon != null) {
                                    g.setColor(16777215);
                                    HudRenderer.drawBox(bx + 3, imgY, 30, 30, g);
                                    g.drawImage(icon, bx + 3, imgY, 0);
                                } else {
                                    g.setColor(128, 128, 128);
                                    g.fillRect(bx + 5, imgY + 2, 10, 10);
                                }

                                // After the 32-pixel icon column, text is centred in the remaining
                                // width (anchor 17, HCENTER|TOP).
                                int panW = boxW - 32;
                                bx += 32;
                                int textY = by + 3;
                                font.drawString(g, Strings2.get(4) + ": " + info.value, bx + (panW >> 1), textY, 17);
                                textY += font.getHeight() + 3;
                                if (info.slot > 0) {
                                    font.drawString(g, Strings2.get(119) + " " + info.slot, bx + (panW >> 1), textY, 17);
                                    textY += font.getHeight() + 3;
                                }
                                if (info.stage > 0) {
                                    font.drawString(g, Strings2.get(122) + " " + info.stage, bx + (panW >> 1), textY, 17);
                                    textY += font.getHeight() + 3;
                                }
                            }
                        } else {
                            if (isSlotInfoVisible()) {
                                // Info panel of a growing plot with a progress bar
                                TimedItem info = Board.current().plotAt(i);
                                String levelText = Strings2.get(289) + " " + info.level;
                                // Screens narrower than 180 replace the numeric level with a
                                // shorter label and a Roman numeral.
                                if (Display2.screenWidth < 180) {
                                    switch (info.level) {
                                        case 0:
                                            levelText = Strings2.get(308);
                                            break;
                                        case 1:
                                            levelText = Strings2.get(309) + " I";
                                            break;
                                        case 2:
                                            levelText = Strings2.get(309) + " II";
                                            break;
                                        case 3:
                                            levelText = Strings2.get(309) + " III";
                                            break;
                                        case 4:
                                            levelText = Strings2.get(309) + " IV";
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Growth is split into five equal levels, and progress is counted
                                // within the current one. For example, with total 500, elapsed 230
                                // and level 2: perLevel is 100 and progress is 30, shown as
                                // "(30/100)".
                                int perLevel = info.total / 5;
                                int progress = info.elapsed - perLevel * info.level;
                                String line1 = levelText + " (" + MathUtil.formatCompact((long) progress) + "/"
                                        + MathUtil.formatCompact((long) perLevel) + ")";
                                String line2 = Strings2.get(290) + ": " + MathUtil.formatCompact((long) info.remaining)
                                        + Strings2.get(291);
                                Image icon = Resources.imageFor(info.amount);
                                int iconW = 30;
                                if (icon != null) {
                                    iconW = icon.getWidth();
                                }

                                Font font = Resources.boldFont;
                                int lineH = font.getHeight();
                                // The box fits the wider of the two lines plus padding on both
                                // sides and the icon's width (30 when there is no icon).
                                int boxW = MathUtil.max(font.stringWidth(line1), font.stringWidth(line2))
                                        + (Config.padding << 1) + iconW;
                                int boxH = (lineH + 3) * 3;
                                int boxX = x + (selectedPlotImage.getWidth() - boxW >> 1);
                                int boxY = y - boxH - 10;
                                if (boxX < 0) {
                                    boxX = 0;
                                }
                                if (boxX + boxW > Display2.screenWidth) {
                                    boxX = Display2.screenWidth - boxW;
                                }
                                if (boxY < 0) {
                                    boxY = 0;
                                }
                                if (boxY + boxH > Display2.screenHeight) {
                                    boxY = Display2.screenHeight - boxH;
                                }

                                g.setColor(16777215);
                                HudRenderer.drawPanel(boxX, boxY, boxW, boxH, g);
                                int imgY = boxY + (boxH - 30 >> 1);
                                if (icon != null) {
                                    g.drawImage(icon, boxX + 3, imgY, 0);
                                } else {
                                    g.setColor(128, 128, 128);
                                    g.fillRect(boxX + 5, imgY + 2, 10, 10);
                                }

                                int barX = boxX + (iconW + Config.padding);
                                int barY = boxY + 4;
                                // The bar takes half the width left after the icon and 6 pixels.
                                // info.progress is a percentage; for example, 50 with barW 60
                                // fills 50 * 58 / 100 = 29 pixels inside a 1-pixel border.
                                int barW = boxW - iconW - 6 >> 1;
                                g.setColor(5781541);
                                g.fillRect(barX, barY, barW, lineH >> 1);
                                int fillW = info.progress * (barW - 2) / 100;
                                g.setColor(6275294);
                                g.fillRect(barX + 1, barY + 1, fillW, (lineH >> 1) - 2);
                                int textY = barY + ((lineH >> 1) + 3);
                                font.drawString(g, line1, barX, textY, 20);
                                font.drawString(g, line2, barX, textY + (lineH + 3), 20);
                            }
                        }
                    }
                }
            }
        }

        // Messages are drawn after the panels so they sit on top of them.
        drawMessages(plotX, plotW, plotY, plotH, Display2.graphics);

        // Icon of the current tool following the cursor
        switch (actionState) {
            case 3:
            case 101:
                break;
            default:
                if (actionState != 100 && actionState != 10) {
                    Image toolIcon = flashFrames > 0 ? actionIconsB[actionState] : actionIconsA[actionState];
                    if (toolIcon != null) {
                        Display2.graphics.drawImage(toolIcon, cursorX.current, cursorY.current, 3);
                    }
                }
                break;
        }

        int bubbleIndex = bubbles.length;
        while (--bubbleIndex >= 0) {
            bubbles[bubbleIndex].draw(0, 0);
        }

        xMessageScreen.paint();
        if (farmMode == 1) {
            Store.getInstance().paint();
        }
    }

    /**
     * interval is in seconds, and the remaining time is rounded down to whole minutes, so a timer
     * counts as ready once less than a minute is left. For example, interval 600 with 550 s
     * elapsed gives (600 - 550) / 60 = 0, which is ready; interval 0 is ready at once.
     */
    public static boolean isReady(TimedItem timer) {
        if (timer.interval != 0) {
            long elapsedMs = System.currentTimeMillis() - timer.startMs;
            long remainingMinutes = (timer.interval - elapsedMs / 1000L) / 60L;
            if (remainingMinutes > 0L) {
                return false;
            }
        }
        return true;
    }

    // ===== Input Handling =====

    public final boolean handleKey(int input, int key) {
        if (super.handleKey(input, key)) {
            return true;
        }
        switch (actionState) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (input == 0) {
                    boolean handled = false;
                    // Move the cursor over the 4x4 grid
                    switch (key) {
                        // Left and right stay within the row: cursorIndex % 4 bounds them at
                        // columns 0 and 3.
                        case -4:
                            if (cursorIndex % 4 != 3) {
                                cursorIndex++;
                            }
                            handled = true;
                            break;
                        case -3:
                            if (cursorIndex % 4 != 0) {
                                cursorIndex--;
                            }
                            handled = true;
                            break;
                        case -2:
                            if (actionState != 100 && actionState != 101) {
                                // Down wraps from the bottom row to the top; for example, 13
                                // becomes (13 + 4) % 16 = 1.
                                cursorIndex = (cursorIndex + 4) % 16;
                            }
                            handled = true;
                            break;
                        case -1:
                            // Up wraps from the top row to the bottom; for example, 2 becomes 16 +
                            // 2 - 4 = 14.
                            if (cursorIndex < 4) {
                                cursorIndex = 16 + cursorIndex - 4;
                            } else {
                                cursorIndex -= 4;
                            }
                            handled = true;
                            break;
                        default:
                            break;
                    }
                    if (handled) {
                        updateCursorPosition();
                    }
                    return handled;
                }
                break;
            case 100:
                if (input == 0) {
                    return false;
                }
                break;
            case 101:
                break;
            default:
                return false;
        }
        return false;
    }

    public final void clearBusy() {
        for (int i = 0; i < plotBusy.length; i++) {
            plotBusy[i] = false;
        }
    }

    /** Enqueue a server-synced action for a plot slot */
    private void queueAction(int slot, byte actionType, long plotData, int itemId) {
        plotBusy[slot] = true;
        plotBusySince[slot] = System.currentTimeMillis();
        if (pendingMessages.isEmpty()) {
            lastFlushTime = System.currentTimeMillis();
        }
        // A different action kind flushes the batch first
        if (!pendingMessages.isEmpty() && actionType != ((SaveSlot) pendingMessages.lastElement()).kind) {
            Notifier.notifyQueue(pendingMessages);
            pendingMessages.removeAllElements();
        }
        pendingMessages.addElement(new SaveSlot(actionType, plotData, itemId));
    }

    /**
     * Accepts any index up to and including plotCount.
     */
    private static boolean isValidPlot(int cursorIndex) {
        return cursorIndex <= Board.current().plotCount;
    }

    /**
     * Returns focus from the tool to the bottom menu: the action panel is removed, the last picked
     * button is reselected (or button 0 if it is gone), the tool is dropped with actionState 101,
     * and the softkeys are set for the farm view and mode.
     */
    public final void updateMenuState() {
        removeChild(actionMenu);
        if (menuDirty) {
            mainMenu.y = Display2.screenHeight;
            mainMenu.panelY = Display2.screenHeight - Config.bottomBarHeight - 40 - Config.padding;
            setActiveChild(mainMenu);
        }

        menuDirty = false;
        ListItem item;
        if ((item = mainMenu.getItem(selectedSlot)) != null) {
            item.activate();
        } else {
            mainMenu.getItem(0).activate();
        }

        actionState = 101;
        if (Board.current().farmView) {
            if (farmMode == 1) {
                mainMenu.leftCommand = new Command2(45, Strings2.get(60), this);
            } else {
                mainMenu.leftCommand = plantCommand;
            }

            mainMenu.rightCommand = menuCommand;
            return;
        }
        mainMenu.leftCommand = cancelCommand;
        mainMenu.rightCommand = backCommand;
    }

    /** Whether the selected tool shows the info panel of the plot under the cursor */
    private boolean isSlotInfoVisible() {
        if (Board.current().farmView) {
            if (selectedSlot == 1 || selectedSlot == 3) {
                return false;
            }
        } else if (selectedSlot == 0 || selectedSlot == 1 || selectedSlot == 3) {
            return false;
        }
        return true;
    }

    /**
     * Returns to normal play: leaves edit mode if needed, re-solves the grid, rebuilds the menu
     * and switches to this screen behind a transition dialog.
     */
    public final void enterFarmMode() {
        if (farmMode != 0) {
            farmMode = 0;
            Store.getInstance().hide();
        }
        selectedSlot = 0;
        showChat = Board.current().farmView && Display2.screenWidth > 180;
        showHint = Board.current().farmView && Display2.screenWidth <= 180;
        GridSolver.solve();
        refreshMenu();
        updateMenuState();
        StatsDialog transition = new StatsDialog();
        transition.open();
        Screen.timers.addElement(transition);
        switchTo(1);
    }

    /**
     * The creature is placed at x 55 with y 165 plus a random offset, facing direction 1, and the
     * store background follows that position. The item taken here is returned when code 46 ends
     * edit mode.
     */
    public final void enterEditMode() {
        StatsDialog transition = new StatsDialog();
        transition.open();
        Screen.timers.addElement(transition);
        farmMode = 1;
        refreshMenu();
        updateMenuState();
        fallbackCommand = new Command2(45, "\u0110\u00f3ng", this);
        Creature.localCreature.posX = 55;
        Creature.localCreature.posY = 170;
        Creature.localCreature.posY = 165 + MathUtil.random(10);
        Creature.localCreature.facingDir = 1;
        Creature.localCreature.moving = false;
        editPanel = Creature.localCreature.takeItem(5);
        Creature.currentNode = 1;
        Store.bgX = Creature.localCreature.posX;
        Store.bgY = Creature.localCreature.posY;
    }

    /**
     * Menu state is restored before the base class refreshes its popup.
     */
    public final void refreshPopup() {
        updateMenuState();
        super.refreshPopup();
    }

    /**
     * Slots outside 0 to plotCount - 1 are ignored. The stored time starts the four-second display
     * checked in drawMessages.
     */
    private static void showMessage(byte slot, String[] text) {
        if (slot < 0) {
            return;
        }
        if (slot >= Board.current().plotCount) {
            return;
        }
        messageTimes[slot] = System.currentTimeMillis();
        messageLines[slot] = text;
    }

    /**
     * Text wider than half the screen minus 4 pixels is wrapped into several lines with the small
     * font; shorter text stays a single line.
     */
    public static void showMessage(byte slot, String text) {
        int maxW = Display2.screenWidth / 2 - 4;
        Font font;
        if ((font = Resources.smallFont).stringWidth(text) > maxW) {
            String[] lines = font.wrap(text, maxW);
            getInstance();
            showMessage(slot, lines);
            return;
        }
        getInstance();
        showMessage(slot, new String[]{text});
    }

    /**
     * Each bubble is as wide as its widest line plus 4 and as tall as its lines plus 4, and is
     * anchored 10 pixels above the centre of the plot's top edge, with lines drawn upward from
     * there.
     */
    private static void drawMessages(int baseX, int plotW, int baseY, int plotH, Graphics g) {
        for (int i = 0; i < Board.current().plotCount; i++) {
            if (messageTimes[i] != -1L) {
                int px = baseX + i % 4 * plotW;
                int py = baseY + (i >> 2) * plotH;
                String[] lines = messageLines[i];
                int maxW = 0;
                for (int j = 0; j < lines.length; j++) {
                    int w = Resources.smallFont.stringWidth(lines[j]);
                    if (w > maxW) {
                        maxW = w;
                    }
                }
                maxW += 4;
                int lineH = Resources.smallFont.getHeight();
                int bubbleH = lineH * lines.length + 4;
                HudRenderer.drawTooltip(g, px + (plotW >> 1), py, maxW, bubbleH, 10);
                for (int k = 0; k < lines.length; k++) {
                    Resources.smallFont.drawString(g, lines[k], px + (plotW >> 1), py - 10 - bubbleH + lineH * k, 17);
                }
                // Messages stay visible for four seconds
                if (System.currentTimeMillis() - messageTimes[i] >= 4000L) {
                    messageTimes[i] = -1L;
                }
            }
        }
    }

    /**
     * Sets the icon's current position immediately; updateCursorPosition then sends it gliding
     * back to the selected plot.
     */
    public final void setCursor(int x, int y) {
        cursorX.current = x;
        cursorY.current = y;
        updateCursorPosition();
    }

    /** Points the cursor animation at the centre of the selected plot */
    private void updateCursorPosition() {
        int gridX = 79 + offsetX;
        int gridY = 109 + offsetY;
        int plotW = plotImage.getWidth();
        int plotH = plotImage.getHeight();
        // The target is the plot's centre; for example, with 40-pixel plots, cursorIndex 5 gives
        // gridX + 40 + 20 and gridY + 40 + 20.
        cursorX.target = gridX + cursorIndex % 4 * plotW + (plotW >> 1);
        cursorY.target = gridY + cursorIndex / 4 * plotH + (plotH >> 1);
    }

    static void queueActionFor(FarmScreen farm, int slot, byte actionType, long plotData, int itemId) {
        farm.queueAction(slot, (byte) 93, plotData, -1);
    }

    public static void cinitclone() {
        // Button-to-command tables for the own farm (seven buttons) and a visited farm (six).
        // Message tables have 16 entries, one per grid cell, and -1 marks a plot with no message.
        cropTypesA = new int[]{1, 0, 2, 4, 5, 3, 10};
        cropTypesB = new int[]{6, 7, 2, 4, 8, 3};
        messageTimes = new long[16];
        messageLines = new String[16][];
        for (int i = 0; i < messageTimes.length; i++) {
            messageTimes[i] = -1L;
        }
    }

    /**
     * Drops the static tables and the instance; cinitclone has to run again before a screen uses
     * them.
     */
    public static void clears() {
        cropTypesA = null;
        cropTypesB = null;
        instance = null;
        messageTimes = null;
        messageLines = null;
        lastSyncTime = 0L;
    }
}
