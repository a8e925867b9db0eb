/*
 * Shows a four-column grid of farm plots, moves a tweened tool cursor over it with the direction
 * keys, and turns tool use on a plot into batched server actions. handleCommand dispatches every
 * Action id raised by softkeys and menus: a toolbar pick (id 5) sets mode, and a plot press (id 7)
 * checks the plot against that mode before calling queueAction, which groups same-type actions in
 * pendingMessages. update runs each frame to flush that batch after 1.5 s, expire busy spinners
 * after 5 s, resync the farm every two minutes and step the animations. paint draws the plots, an
 * info popup for the cell under the cursor, the cursor icon and short per-cell notices kept in the
 * static messageTimes and messageLines arrays. viewPhase switches between the farm view (0) and a
 * minigame view (1); each switch rebuilds the toolbar with buildMenu and then shows it with
 * refreshCropMenu, which needs cropMenu to exist.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen extends BaseScreen {

    /**
     * Maps a toolbar index to a tool mode on the player's own farm; handleCommand case 5 reads it,
     * so index 1 (value 0) sends a request, index 5 (value 3) asks for the inventory, index 6
     * (value 10) starts the minigame, and the other values become mode directly.
     */
    private static int[] cropTypes;
    /**
     * Same mapping used while visiting another farm (Farm.ownFarm false); for example index 0
     * becomes mode 6 and index 4 becomes mode 8.
     */
    private static int[] altCropTypes;
    public Image backgroundImage;
    public Image highlightImage;
    private Image leftCountIcon;
    private Image rightCountIcon;
    private Image cellImage;
    private Image lockedCellImage;
    private Image emptyCellImage;
    private Image[] plantImages;
    private Image overlayImage;
    private Image seedImage;
    private Image fertilizerImage;
    private Image wateringCanImage;
    private Image scytheImage;
    private Image shovelImage;
    private Image hoeImage;
    private Image sackImage;
    private Image[] tabImages;
    private Image cropImageA;
    private Image cropImageB;
    private Image cropImageC;
    private Image[] altTabImages;
    private Image selectionImage;
    /**
     * Cursor icons indexed by mode; entry 0 is null so mode 0 draws no cursor, and entry 9 is
     * filled by selectPlot from plotInfo.
     */
    private Image[] actionIcons;
    /**
     * Same layout as actionIcons, drawn instead of it while flashTicks is above zero so a press
     * briefly shows the pressed icon.
     */
    private Image[] pressedActionIcons;
    /**
     * Whichever of tabImages or altTabImages the toolbar currently shows, chosen by Farm.ownFarm.
     */
    private Image[] activeToolbar;
    /**
     * Design size of the playfield, set to 320 by loadImages and compared with the screen height
     * in the constructor.
     */
    private int layoutWidth;
    /**
     * Offsets added to design coordinates so the 320 by 320 playfield is centred; the grid itself
     * starts at 79,109 inside it.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Active tool: 1 to 9 pick a plot action and a cursor icon, 101 means the toolbar has focus,
     * and modes 3, 10, 100 and 101 draw no cursor.
     */
    public int mode;
    /**
     * Toolbar index last chosen; it picks the cropTypes entry and also decides in canShowDetails
     * whether the plot popup appears.
     */
    private int selectedIndex;
    /**
     * Grid cell under the cursor, numbered row by row with four cells per row, so cell 6 is column
     * 2 of row 1.
     */
    private int selectedCell;
    /**
     * Frames left to show the pressed cursor icon; a plot press sets it to 3 and update counts it
     * down.
     */
    private int flashTicks;
    private Action menuAction;
    private Action backAction;
    private Action shopAction;
    private Action harvestAction;
    private Action plantAction;
    private Action exitAction;
    /**
     * Item chosen for mode 9; its kind decides which action is queued and its index is sent with
     * that action.
     */
    public InventoryItem plotInfo;
    private int viewHeight;
    /**
     * PlotAction objects waiting to be sent; queueAction keeps every element the same type.
     */
    private Vector pendingMessages;
    /**
     * Time the current batch was started; update flushes the batch 1500 ms later.
     */
    private long lastSendTime;
    /**
     * Per-cell flag set when an action is queued; a busy cell ignores presses and shows a spinner
     * until clearCellBusy runs or 5 s pass since cellBusySince.
     */
    private boolean[] cellBusy;
    private long[] cellBusySince;
    private long lastBlinkTime;
    /**
     * Spinner frame, cycling 0 to 5 once every 100 ms in update.
     */
    private int blinkFrame;
    private Player playerInfo;
    private static FarmScreen instance;
    private Sparkle[] sparkles;
    /**
     * Tweens for the cursor icon; value is the drawn position and target is the centre of
     * selectedCell, set by updateCursor.
     */
    private Tween cursorX;
    private Tween cursorY;
    /**
     * When true the avatar is updated and drawn over the farm; resetToFarm sets it only for the
     * own farm on screens wider than 180 px.
     */
    private boolean eventActive;
    /**
     * Passed to Draw.drawPlayerInfo; resetToFarm sets it only for the own farm on screens 180 px
     * wide or less.
     */
    private boolean showSidePanel;
    public Toolbar popupMenu2;
    public Toolbar cropMenu;
    /**
     * Set when a new toolbar is built or hidden; refreshCropMenu then slides the toolbar in from
     * the bottom edge and clears the flag.
     */
    public boolean needsRedraw;
    /**
     * Per-cell time a notice was posted, or -1 when the cell has none; 16 entries, one per grid
     * cell.
     */
    private static long[] messageTimes;
    /**
     * Wrapped text lines of each cell's notice, read only while the matching messageTimes entry is
     * not -1.
     */
    private static String[][] messageLines;
    /**
     * 0 for the farm view and 1 for the minigame view entered by enterMenuMode; handleCommand case
     * 3 also checks for 10.
     */
    private int viewPhase;
    /**
     * Avatar state saved by enterMenuMode and handed back to the avatar when case 46 leaves the
     * minigame view.
     */
    private AvatarState selectedPlot;
    /**
     * Time of the last farm resync, shared by all instances; update resyncs once more than 120000
     * ms have passed.
     */
    private static long lastSyncTime;

    static {
        Static.regClass(45);
        // Creates the static tables at class load; paint and showCellText index messageTimes and
        // messageLines, so after clears has nulled them this must run again before either is used.
        cinitclone();
    }

    /**
     * Lazily builds the single screen; releaseImages and clears set instance to null, so the next
     * call constructs a fresh screen and reloads every image.
     */
    public static FarmScreen getInstance() {
        if (instance == null) {
            instance = new FarmScreen();
        }
        return instance;
    }

    private FarmScreen() {
        super(true);
        this.plantImages = new Image[10];
        this.tabImages = new Image[7];
        this.altTabImages = new Image[5];
        // Centres the 320 by 320 design area on the screen; a 240 px wide screen with centerX 120
        // gives offsetX -40.
        this.offsetX = Screen.centerX - 160;
        this.offsetY = Screen.centerY - 160;
        this.pendingMessages = new Vector();
        this.cellBusy = new boolean[64];
        this.cellBusySince = new long[64];
        this.blinkFrame = 0;
        this.viewPhase = 0;
        this.title = "FARM_SCREEN";
        Scene.configureView(this);
        // loadImages must run before the offsetY calculation below, which reads cellImage and the
        // layoutWidth that loadImages sets.
        loadImages();
        createActions();
        Resources.smallFont.width(new StringBuffer().append(Text.get(57)).append(": ").toString());
        // A new screen always starts on the player's own farm.
        Farm.get().ownFarm = true;
        this.selectedIndex = 0;
        this.selectedCell = 0;
        this.cursorX = new Tween();
        this.cursorY = new Tween();
        initSparkles();
        // Height left for the playfield above the softkey bar.
        this.viewHeight = Screen.height - Layout.softkeyHeight;
        // When the 320 px design is taller than the screen, the four grid rows are centred in
        // viewHeight below a 37 px top band, and the -109 cancels the 109 that paint adds. With
        // viewHeight 280 and 40 px cells, offsetY is 37 + (280 - 37 - 160) / 2 - 109 = -31, so the
        // grid top lands at 78.
        if (this.layoutWidth > Screen.height) {
            this.offsetY = 37 + (this.viewHeight - 37 - 4 * this.cellImage.getHeight()) / 2 - 109;
        } else {
            this.offsetY = 0;
        }
        for (int i = 0; i < this.cellBusy.length; ++i) {
            this.cellBusy[i] = false;
        }
    }

    private void initSparkles() {
        // Creates Util.random(2) + 2 sparkles scattered over the 320 by 320 area, each keeping its
        // start point as home and bounded to that area.
        int count = Util.random(2) + 2;
        this.sparkles = new Sparkle[count];
        for (int i = 0; i < count; ++i) {
            this.sparkles[i] = new Sparkle();
            this.sparkles[i].x = Util.random(320);
            this.sparkles[i].y = Util.random(320);
            this.sparkles[i].homeX = this.sparkles[i].x;
            this.sparkles[i].homeY = this.sparkles[i].y;
            this.sparkles[i].maxX = 320;
            this.sparkles[i].maxY = 320;
        }
    }

    private synchronized void loadImages() {
        Resources.prepareLoad();
        // Images come from the farm.dat pack by index, except the tool icons, which are shared
        // from Resources.icons.
        ImagePack.open("/farm.dat");
        this.selectionImage = ImagePack.image(0);
        this.backgroundImage = ImagePack.image(22);
        this.highlightImage = ImagePack.image(23);
        this.leftCountIcon = ImagePack.image(54);
        this.rightCountIcon = ImagePack.image(53);
        this.cellImage = ImagePack.image(5);
        this.lockedCellImage = ImagePack.image(7);
        this.emptyCellImage = ImagePack.image(6);
        for (int i = 43; i <= 52; ++i) {
            this.plantImages[i - 43] = ImagePack.image(i);
        }
        this.overlayImage = ImagePack.image(1);
        this.seedImage = Resources.icons.seed;
        this.fertilizerImage = Resources.icons.fertilizer;
        this.wateringCanImage = Resources.icons.wateringCan;
        this.scytheImage = Resources.icons.scythe;
        this.hoeImage = Resources.icons.hoe;
        this.shovelImage = Resources.icons.shovel;
        this.cropImageA = Resources.icons.cropA;
        this.cropImageB = Resources.icons.cropB;
        this.cropImageC = Resources.icons.cropC;
        this.sackImage = ImagePack.load("/farm.dat", 35);
        // Own-farm toolbar in the same order as cropTypes: the icon at index i stands for
        // cropTypes[i].
        this.tabImages[0] = this.seedImage;
        this.tabImages[1] = this.fertilizerImage;
        this.tabImages[2] = this.wateringCanImage;
        this.tabImages[3] = this.scytheImage;
        this.tabImages[4] = this.shovelImage;
        this.tabImages[5] = this.hoeImage;
        this.tabImages[6] = this.sackImage;
        // Toolbar shown while visiting, in the order of altCropTypes.
        this.altTabImages[0] = this.cropImageA;
        this.altTabImages[1] = this.cropImageB;
        this.altTabImages[2] = this.wateringCanImage;
        this.altTabImages[3] = this.scytheImage;
        this.altTabImages[4] = this.cropImageC;
        // Cursor icon per mode; slots 5 and 8 share one image, and slot 9 stays empty until
        // selectPlot fills it.
        this.actionIcons = new Image[10];
        this.actionIcons[0] = null;
        this.actionIcons[1] = ImagePack.image(16);
        this.actionIcons[2] = ImagePack.image(14);
        this.actionIcons[3] = ImagePack.image(20);
        this.actionIcons[4] = ImagePack.image(18);
        this.actionIcons[5] = ImagePack.image(12);
        this.actionIcons[6] = ImagePack.image(10);
        this.actionIcons[7] = ImagePack.image(8);
        this.actionIcons[8] = ImagePack.image(12);
        this.pressedActionIcons = new Image[10];
        this.pressedActionIcons[0] = null;
        this.pressedActionIcons[1] = ImagePack.image(17);
        this.pressedActionIcons[2] = ImagePack.image(15);
        this.pressedActionIcons[3] = ImagePack.image(21);
        this.pressedActionIcons[4] = ImagePack.image(19);
        this.pressedActionIcons[5] = ImagePack.image(13);
        this.pressedActionIcons[6] = ImagePack.image(11);
        this.pressedActionIcons[7] = ImagePack.image(9);
        this.pressedActionIcons[8] = ImagePack.image(13);
        // Set last; the constructor compares it with the screen height after this method returns.
        this.layoutWidth = 320;
    }

    /**
     * Entry point for every Action whose handler is this screen; params is an Object array whose
     * first element is the Action, and cmd.id selects the branch.
     */
    public final void handleCommand(Object params) {
        Vector menuItems;
        Object[] args = (Object[]) params;
        Action cmd = (Action) args[0];
        switch (cmd.id) {
            case 1: {
                // Main menu for the own farm; the entry with id 12 is added only there, and the
                // other entries are handled by Dialogs.instance.
                menuItems = new Vector();
                menuItems.addElement(new Action(11, Text.get(21), this));
                if (Farm.get().ownFarm) {
                    menuItems.addElement(new Action(12, Text.get(22), this));
                }
                menuItems.addElement(new Action(24, Text.get(25), Dialogs.instance));
                menuItems.addElement(new Action(31, Text.get(23), Dialogs.instance));
                menuItems.addElement(new Action(0, Text.get(277), Dialogs.instance));
                menuItems.addElement(new Action(38, Text.get(310), Dialogs.instance));
                openMenu(menuItems, 0);
                break;
            }
            case 2: {
                // Menu for the back softkey while visiting: main menu, entry 38 and the shop
                // action.
                menuItems = new Vector();
                menuItems.addElement(Dialogs.mainMenuAction);
                menuItems.addElement(new Action(38, Text.get(310), Dialogs.instance));
                menuItems.addElement(this.shopAction);
                ((BaseScreen) Screen.current).openMenu(menuItems, 0);
                break;
            }
            case 3: {
                // In phase 10 the screen goes straight back to the farm; otherwise leaving is
                // confirmed first and the OK action re-enters here as id 8.
                if (this.viewPhase == 10) {
                    this.resetToFarm();
                    break;
                }
                Action okCmd = new Action(8, Text.get(59), this);
                Ui.confirm(Text.get(105), okCmd, Action.exitCommand);
                break;
            }
            case 4: {
                // Confirmation whose OK action re-enters as id 9, which tears the screen down.
                Action okCmd = new Action(9, Text.get(59), this);
                Ui.confirm(Text.get(86), okCmd, Action.exitCommand);
                break;
            }
            case 5: {
                // A negative toolbar index means nothing is selected, and the pick is ignored.
                this.selectedIndex = this.cropMenu.selectedIndex();
                if (this.selectedIndex < 0) break;
                // The same toolbar index maps to different modes on the own farm and while
                // visiting.
                int cropType = Farm.get().ownFarm ? cropTypes[this.selectedIndex] : altCropTypes[this.selectedIndex];
                switch (cropType) {
                    case 0: {
                        Ui.showWaiting(true);
                        Message shopMsg = new Message(108);
                        // Write errors are swallowed, so the message is still sent even if writing
                        // stopped part way; recycle follows send.
                        try {
                            shopMsg.out().writeByte(15);
                            shopMsg.out().writeByte(120);
                            shopMsg.out().writeByte(0);
                            shopMsg.out().writeByte(100);
                        }
                        catch (Exception exception) {
                        }
                        Connection.instance.send(shopMsg);
                        shopMsg.recycle();
                        break;
                    }
                    case 3: {
                        Requests.requestInventory();
                        Ui.showWaiting(true);
                        break;
                    }
                    case 10: {
                        Ui.showWaiting(true);
                        Minigame.start();
                        break;
                    }
                    default: {
                        // Any other value becomes the tool mode, and the softkeys switch to plant
                        // (id 7) and harvest (id 6).
                        this.mode = cropType;
                        this.leftCommand = this.plantAction;
                        this.rightCommand = this.harvestAction;
                        this.markMenuDirty();
                    }
                }
                // The cursor jumps to the picked toolbar icon (36 px per icon, toolbar centred)
                // and then tweens to the selected cell. On the own farm with a 240 px screen,
                // index 2 gives x = (240 - 216) / 2 + 72 = 84.
                int idx = this.selectedIndex;
                this.cursorY.value = this.viewHeight;
                if (Farm.get().ownFarm) {
                    this.activeToolbar = this.tabImages;
                    this.cursorX.value = (Screen.width - 216 >> 1) + idx * 36;
                } else {
                    this.activeToolbar = this.altTabImages;
                    this.cursorX.value = (Screen.width - 180 >> 1) + idx * 36;
                }
                this.updateCursor();
                break;
            }
            case 6: {
                // Returns focus to the toolbar and hides the cursor.
                this.refreshCropMenu();
                break;
            }
            case 7: {
                // On the own farm, pressing the first locked cell (index equal to plotCount) asks
                // about buying an expansion; handling then continues with that same index.
                if (Farm.get().ownFarm && this.selectedCell == Farm.get().plotCount) {
                    FarmNet.askExpansion();
                }
                // Busy cells ignore presses until their flag is cleared by update or
                // clearCellBusy.
                if (this.cellBusy[this.selectedCell]) break;
                // Shows the pressed cursor icon for three updates.
                this.flashTicks = 3;
                int cellIndex = this.selectedCell;
                if (!FarmScreen.isValidCell(cellIndex)) break;
                crop entry = Farm.get().plot(this.selectedCell);
                if (entry == null) break;
                // Each mode checks the plot before queueing; a failed check either does nothing or
                // posts a short notice over the cell through showCellText.
                switch (this.mode) {
                    case 1: {
                        if (!FarmScreen.isValidCell(cellIndex)) break;
                        if (!Farm.get().ownFarm) break;
                        // Empty plots (type 0) are ignored; planted plots (positive type) need a
                        // confirmation handled by HarvestCallback, while a negative type queues
                        // action 93 at once.
                        if (entry.type == 0) break;
                        if (entry.type > 0) {
                            // harvesting asks for confirmation first
                            Ui.confirm(Text.get(109), new Action(Text.get(59), new HarvestCallback(this, cellIndex, entry)), Action.exitCommand);
                            break;
                        }
                        this.queueAction(cellIndex, (byte) 93, entry.id, -1);
                        break;
                    }
                    case 2: {
                        if (!FarmScreen.isReady(entry)) break;
                        this.queueAction(cellIndex, (byte) 94, entry.id, -1);
                        break;
                    }
                    case 4: {
                        // On the own farm one press clears one problem: pests (pestCount) first,
                        // else weeds.
                        if (Farm.get().ownFarm) {
                            if (entry.type > 0) {
                                if (entry.pestCount > 0) {
                                    this.queueAction(cellIndex, (byte) 91, entry.id, -1);
                                    break;
                                }
                                if (entry.weedCount > 0) {
                                    this.queueAction(cellIndex, (byte) 89, entry.id, -1);
                                    break;
                                }
                            }
                            break;
                        }
                        // While visiting, pests can be handled only when pestsAdded is zero, and
                        // weeds are tried only when this press queued no pest action.
                        if (entry.type <= 0) break;
                        boolean pestAction = false;
                        if (entry.pestCount > 0) {
                            if (entry.pestsAdded == 0) {
                                this.queueAction(cellIndex, (byte) 91, entry.id, -1);
                                pestAction = true;
                            } else {
                                FarmScreen.showCellText((byte) this.selectedCell, Text.get(498));
                            }
                        }
                        if (!pestAction && entry.weedCount > 0) {
                            if (entry.weedsAdded <= 0) {
                                this.queueAction(cellIndex, (byte) 89, entry.id, -1);
                                break;
                            }
                            FarmScreen.showCellText((byte) this.selectedCell, Text.get(498));
                        }
                        break;
                    }
                    case 5: {
                        if (!Farm.get().ownFarm) break;
                        if (entry.type <= 0) break;
                        // Allowed only on the own farm and only at stage 5; any other stage shows
                        // notice 111.
                        if (entry.stage == 5) {
                            this.queueAction(cellIndex, (byte) 88, entry.id, -1);
                            break;
                        }
                        FarmScreen.showCellText((byte) this.selectedCell, Text.get(111));
                        break;
                    }
                    case 6: {
                        if (Farm.get().ownFarm) break;
                        if (entry.type <= 0) break;
                        // Visiting only, and only at stages 3 and 4; at most 3 pests may have been
                        // added, and a plot already at 3 pests is skipped silently.
                        if (entry.stage < 3 || entry.stage > 4) {
                            FarmScreen.showCellText((byte) this.selectedCell, Text.get(112));
                            break;
                        }
                        if (entry.pestsAdded >= 3) {
                            FarmScreen.showCellText((byte) this.selectedCell, Text.get(113));
                            break;
                        }
                        if (entry.pestCount >= 3) break;
                        this.queueAction(cellIndex, (byte) 92, entry.id, -1);
                        break;
                    }
                    case 7: {
                        if (Farm.get().ownFarm) break;
                        if (entry.type <= 0) break;
                        // Visiting only and not at stage 5; weedsAdded and weedCount are each
                        // limited to 3 in the same way as mode 6.
                        if (entry.stage == 5) {
                            FarmScreen.showCellText((byte) this.selectedCell, Text.get(114));
                            break;
                        }
                        if (entry.weedsAdded >= 3) {
                            FarmScreen.showCellText((byte) this.selectedCell, Text.get(113));
                            break;
                        }
                        if (entry.weedCount >= 3) break;
                        this.queueAction(cellIndex, (byte) 90, entry.id, -1);
                        break;
                    }
                    case 8: {
                        if (Farm.get().ownFarm) break;
                        // Visiting only: the plot must be at stage 5 and stolenAmount must still
                        // be zero.
                        if (entry.stage != 5) {
                            FarmScreen.showCellText((byte) this.selectedCell, Text.get(111));
                            break;
                        }
                        if (entry.stolenAmount > 0) {
                            FarmScreen.showCellText((byte) this.selectedCell, Text.get(116));
                            break;
                        }
                        this.queueAction(cellIndex, (byte) 87, entry.id, -1);
                        break;
                    }
                    case 9: {
                        if (!Farm.get().ownFarm) break;
                        // Kinds 1 and 2 need an empty plot and queue action 85; kind 3 needs a
                        // planted, unfertilized plot below stage 5 and queues action 84. Both send
                        // plotInfo.index and then call confirmPopup.
                        if (this.plotInfo.kind == 1 || this.plotInfo.kind == 2) {
                            if (entry.type != 0) {
                                FarmScreen.showCellText((byte) this.selectedCell, "M\u1ea3nh \u0111\u1ea5t n\u00e0y \u0111\u00e3 c\u00f3 c\u00e2y");
                                break;
                            }
                            this.queueAction(cellIndex, (byte) 85, entry.id, this.plotInfo.index);
                            this.confirmPopup();
                            break;
                        }
                        if (this.plotInfo.kind != 3 || entry.type <= 0 || entry.fertilized != 0 || entry.stage >= 5) break;
                        this.queueAction(cellIndex, (byte) 84, entry.id, this.plotInfo.index);
                        this.confirmPopup();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 8: {
                Ui.showWaiting(true);
                // Sends the player's id in message 108 and then clears the cached farm data.
                int accId = Players.self.id;
                Message sceneMsg = new Message(108);
                try {
                    sceneMsg.out().writeByte(1);
                    sceneMsg.out().writeByte(96);
                    sceneMsg.out().writeInt(accId);
                }
                catch (Exception exception) {
                }
                Connection.instance.send(sceneMsg);
                sceneMsg.recycle();
                Farm.get().reset();
                break;
            }
            case 9: {
                // Tears down the screen: releaseImages also nulls instance, so getInstance later
                // builds a new one, and a transition plays while the loading screen takes over.
                Ui.showWaiting(true);
                Farm.get().reset();
                ShopScreen.setReturning(true);
                this.releaseImages();
                Transition transition = new Transition();
                transition.start();
                BaseScreen.effects.addElement(transition);
                Scene.resetScene();
                LoadingScreen bundleLoader = new LoadingScreen();
                bundleLoader.activate(0);
                break;
            }
            case 10: {
                // Reached from the OK action that showRequirements creates only when the player
                // meets both requirements.
                this.dismissActive();
                Ui.showWaiting(true);
                FarmNet.buyExpansion();
                break;
            }
            case 11: {
                // Hides the menus, returns the toolbar to focus and opens the shop.
                this.hideMenus();
                this.refreshCropMenu();
                ShopScreen.setReturning(false);
                ShopScreen shopScreen = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
                shopScreen.activate(1);
                break;
            }
            case 12: {
                Ui.showWaiting(true);
                Requests.send(108, (byte) 18, (byte) 120);
                break;
            }
            case 18: {
                // Minigame toolbar: index 0 re-dispatches as id 43 and index 1 as id 44.
                this.selectedIndex = this.cropMenu.selectedIndex();
                if (this.selectedIndex < 0) break;
                switch (this.selectedIndex) {
                    case 0: {
                        this.handleCommand(new Object[]{new Action(43, "", instance)});
                        break;
                    }
                    case 1: {
                        this.handleCommand(new Object[]{new Action(44, "", instance)});
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 38: {
                // Builds a three-entry context menu for the selected list item; each entry carries
                // that item in data so cases 39 to 41 can read it.
                if (BaseScreen.activeList == null) break;
                ListItem selectedItem = BaseScreen.activeList.getSelectedItem(true);
                if (selectedItem == null) break;
                Vector marketMenu = new Vector();
                Action viewDetails = new Action(39, "D\u1ef1 thi", this);
                viewDetails.data = selectedItem;
                Action giftOption = new Action(40, "T\u1eb7ng b\u1ea1n", this);
                giftOption.data = selectedItem;
                Action deleteOption = new Action(41, "X\u00f3a", this);
                deleteOption.data = selectedItem;
                marketMenu.addElement(viewDetails);
                marketMenu.addElement(giftOption);
                marketMenu.addElement(deleteOption);
                this.openMenu(marketMenu, 2);
                break;
            }
            case 39: {
                ListItem selectMenu = (ListItem) cmd.data;
                if (selectMenu != null && selectMenu.action != null && selectMenu.action.data != null) {
                    ItemInfo marketItem = (ItemInfo) selectMenu.action.data;
                    // entered is set before sending, so each item's name is sent at most once.
                    if (!marketItem.entered) {
                        marketItem.entered = true;
                        selectMenu.select();
                        String itemName = marketItem.name;
                        Message viewMsg = new Message(108);
                        try {
                            viewMsg.out().writeByte(10);
                            viewMsg.out().writeByte(6);
                            viewMsg.out().writeUTF(itemName);
                        }
                        catch (Exception exception) {
                        }
                        Connection.instance.send(viewMsg);
                        viewMsg.recycle();
                    }
                }
                if (this.cropMenu != null) {
                    this.cropMenu.select();
                }
                break;
            }
            case 40: {
                ListItem giftSelectMenu = (ListItem) cmd.data;
                if (giftSelectMenu != null && giftSelectMenu.action != null && giftSelectMenu.action.data != null) {
                    Ui.alert(Text.get(355), false);
                    giftSelectMenu.select();
                }
                break;
            }
            case 41: {
                if (BaseScreen.activeList == null) break;
                Ui.alert(Text.get(355), false);
                break;
            }
            case 43: {
                Minigame.get().play();
                break;
            }
            case 44: {
                Vector purchasedItems = new Vector();
                int total = Minigame.get().purchases.size();
                // Copies purchases from last to first, so the list shows them in reverse order;
                // each entry gets quantity 1.
                while (--total >= 0) {
                    PurchaseRecord purchaseEntry = (PurchaseRecord) Minigame.get().purchases.elementAt(total);
                    ItemInfo item = new ItemInfo();
                    item.name = purchaseEntry.name;
                    item.value = purchaseEntry.value;
                    item.imageId = purchaseEntry.imageId;
                    item.quantity = 1;
                    item.description = purchaseEntry.description;
                    purchasedItems.addElement(item);
                }
                String dialogTitle = Text.get(326);
                Ui.closePopups();
                int itemCount = purchasedItems.size();
                // An empty list shows an alert instead of the list dialog.
                if (itemCount == 0) {
                    Ui.alert(Text.get(356), false);
                    break;
                }
                Dialogs.instance.showList((byte) 0, -1, dialogTitle, purchasedItems, false, false, null, new Action(38, Text.get(247), this), null);
                break;
            }
            case 45: {
                Ui.confirm(Text.get(105), new Action(46, Text.get(59), this), Action.exitCommand);
                break;
            }
            // Leaves the minigame view: the avatar gets back the state saved by enterMenuMode, the
            // minigame stops, and the farm toolbar is rebuilt and then shown, in that order.
            case 46: {
                ((BaseScreen) Screen.current).dismissActive();
                Transition transition = new Transition();
                transition.start();
                BaseScreen.effects.addElement(transition);
                this.viewPhase = 0;
                if (this.selectedPlot != null) {
                    Avatar.player.restore(this.selectedPlot);
                }
                Minigame.get().stop();
                Avatar.player.reset();
                this.buildMenu();
                this.refreshCropMenu();
                break;
            }
            default: break;
        }
    }

    /**
     * Replaces cropMenu with a toolbar for the current viewPhase and sets needsRedraw so
     * refreshCropMenu slides it in; the new toolbar starts at Screen.height, just below the bottom
     * edge.
     */
    public final void buildMenu() {
        this.select(this.cropMenu);
        this.needsRedraw = true;
        switch (this.viewPhase) {
            case 0: {
                if (Farm.get().ownFarm) {
                    this.activeToolbar = this.tabImages;
                } else {
                    this.activeToolbar = this.altTabImages;
                }
                Vector toolbarItems = new Vector();
                for (int i = 0; i < this.activeToolbar.length; ++i) {
                    toolbarItems.addElement(this.activeToolbar[i]);
                }
                // The seven own-farm icons get a 224 px toolbar and the visiting set 195 px;
                // screens 224 px wide or less use the full width minus padding on each side.
                this.cropMenu = new Toolbar(36, 36, this.menuAction, null, this.shopAction);
                if (Screen.width > 224) {
                    if (this.activeToolbar.length == this.tabImages.length) {
                        this.cropMenu.setBounds(Screen.width - 224 >> 1, Screen.height, 224, 40);
                    } else {
                        this.cropMenu.setBounds(Screen.width - 195 >> 1, Screen.height, 195, 40);
                    }
                } else {
                    this.cropMenu.setBounds(Layout.padding, Screen.height, Screen.width - (Layout.padding << 1), 40);
                }
                // Choosing an icon raises action 5 on this screen.
                this.cropMenu.setItems((byte) 1, toolbarItems, new Vector(), null, new Action(5, "", this), null);
                break;
            }
            case 1: {
                // Minigame toolbar with two icons centred above the bottom gap; choosing one
                // raises action 18.
                Vector menuItems = new Vector();
                menuItems.addElement(this.sackImage);
                menuItems.addElement(Resources.icons.listIcon);
                this.cropMenu = new Toolbar(36, 36, this.menuAction, null, null);
                this.cropMenu.setBounds(Screen.centerX - 42, Screen.height - 40 - Layout.gap, 84, 40);
                this.cropMenu.setItems((byte) 1, menuItems, new Vector(), null, new Action(18, "", this), null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates the softkey actions; their ids 1 to 7 are the matching cases of handleCommand.
     */
    public final void createActions() {
        this.menuAction = new Action(1, Text.get(37), this);
        this.backAction = new Action(2, Text.get(37), this);
        this.exitAction = new Action(3, Text.get(60), this);
        this.shopAction = new Action(4, Text.get(15), this);
        this.harvestAction = new Action(6, Text.get(46), this);
        this.plantAction = new Action(7, Text.get(26), this);
    }

    /**
     * Switches to mode 9 and makes plotInfo's icon the cursor in both the normal and pressed
     * arrays; plotInfo must be set before this call.
     */
    public final void selectPlot() {
        this.mode = 9;
        this.leftCommand = this.plantAction;
        this.rightCommand = this.harvestAction;
        this.actionIcons[this.mode] = this.plotInfo.icon;
        this.pressedActionIcons[this.mode] = this.plotInfo.icon;
    }

    /**
     * Reuses one popup toolbar placed above the softkeys; passing null keeps its previous items,
     * which confirmPopup relies on when it reopens the popup.
     */
    public final void showPopupMenu(Vector labels, Vector commands) {
        Ui.closePopups();
        if (this.popupMenu2 == null) {
            this.popupMenu2 = new Toolbar(36, 36, null, null, null);
        }
        this.popupMenu2.setBounds(Layout.padding, Screen.height - Layout.softkeyHeight - 40 - Layout.padding, Screen.width - (Layout.padding << 1), 40);
        if (labels != null && commands != null) {
            this.popupMenu2.setItems((byte) 0, labels, commands, null, new Action(1, Text.get(10), this.popupMenu2), null);
        }
        this.markMenuDirty();
        this.focusOn(this.popupMenu2);
    }

    public final void refreshPopup() {
        this.popupMenu2.setOwner(this);
    }

    /**
     * Flags a toolbar redraw and calls setOwner on cropMenu when it exists.
     */
    public final void markMenuDirty() {
        this.needsRedraw = true;
        if (this.cropMenu != null) {
            this.cropMenu.setOwner(this);
        }
    }

    /**
     * Drops every image reference and the singleton, stops the minigame and releases shared
     * caches; the screen can't be painted afterwards, so callers must leave it.
     */
    private void releaseImages() {
        this.selectionImage = null;
        this.backgroundImage = null;
        this.highlightImage = null;
        this.leftCountIcon = null;
        this.rightCountIcon = null;
        this.cellImage = null;
        this.lockedCellImage = null;
        this.emptyCellImage = null;
        for (int i = 0; i < 10; ++i) {
            this.plantImages[i] = null;
        }
        this.overlayImage = null;
        this.seedImage = null;
        this.fertilizerImage = null;
        this.wateringCanImage = null;
        this.scytheImage = null;
        this.hoeImage = null;
        this.shovelImage = null;
        this.cropImageA = null;
        this.cropImageB = null;
        this.cropImageC = null;
        this.tabImages[0] = null;
        this.tabImages[1] = null;
        this.tabImages[2] = null;
        this.tabImages[3] = null;
        this.tabImages[4] = null;
        this.tabImages[5] = null;
        this.altTabImages[0] = null;
        this.altTabImages[1] = null;
        this.altTabImages[2] = null;
        this.altTabImages[3] = null;
        this.altTabImages[4] = null;
        for (int i = 0; i < 8; ++i) {
            this.actionIcons[i] = null;
            this.pressedActionIcons[i] = null;
        }
        instance = null;
        Minigame.get().stop();
        Resources.releaseIcons();
        Resources.releaseTools();
        Resources.releaseCache();
        ShopScreen.setReturning(false);
        Toolbar.cache = null;
    }

    /**
     * Runs after an item is used in mode 9: with a single item left the popup is closed and
     * reopened and mode 101 hides the cursor; otherwise consume is called on the popup.
     */
    private void confirmPopup() {
        int selected = this.popupMenu2.itemCount();
        if (selected == 1) {
            this.popupMenu2.close();
            this.showPopupMenu(null, null);
            this.mode = 101;
        } else {
            this.popupMenu2.consume();
        }
    }

    /**
     * Lists the money and level requirements for an expansion; both lines are always shown, and
     * the OK action (id 10) exists only when money reaches fundCost and level reaches energyCost.
     */
    public final void showRequirements(int fundCost, int energyCost) {
        Vector messages = new Vector();
        boolean canAfford = true;
        if (Players.self.money < fundCost) {
            messages.addElement(new StringBuffer().append(Text.get(107)).append(Util.formatMoney((long) fundCost)).append(" ").append(Text.get(84)).toString());
            canAfford = false;
        } else {
            messages.addElement(new StringBuffer().append(Text.get(107)).append(Util.formatMoney((long) fundCost)).append(" ").append(Text.get(84)).toString());
        }
        if (Players.self.level < energyCost) {
            messages.addElement(new StringBuffer().append(Text.get(108)).append(energyCost).toString());
            canAfford = false;
        } else {
            messages.addElement(new StringBuffer().append(Text.get(108)).append(energyCost).toString());
        }
        Action okCmd = null;
        if (canAfford) {
            okCmd = new Action(10, Text.get(59), this);
        }
        String[] reqMessages = new String[messages.size()];
        for (int i = 0; i < reqMessages.length; ++i) {
            reqMessages[i] = (String) messages.elementAt(i);
        }
        Dialogs.instance.showMessage("", Text.get(106), reqMessages, null, okCmd, Action.exitCommand, false);
    }

    /**
     * Restarts the two-minute resync countdown used by update.
     */
    public static void resetSyncTimer() {
        lastSyncTime = System.currentTimeMillis();
    }

    public final void update() {
        super.update();
        long now = System.currentTimeMillis();
        // After clears sets lastSyncTime to 0 the first update resyncs at once; the visited
        // player's id is used when not on the own farm.
        if (now - lastSyncTime > 120000L) {
            if (Farm.get().ownFarm) {
                FarmNet.sync(Players.self.id);
            } else {
                FarmNet.sync(Players.visited.id);
            }
            lastSyncTime = now;
        }
        // A busy flag older than 5000 ms is cleared here, so a cell stays locked for at most about
        // 5 s unless clearCellBusy runs first.
        int idx = this.cellBusy.length;
        while (--idx >= 0) {
            if (!this.cellBusy[idx] || now - this.cellBusySince[idx] <= 5000L) continue;
            this.cellBusy[idx] = false;
        }
        if (now - this.lastBlinkTime > 100L) {
            this.blinkFrame = (this.blinkFrame + 1) % 6;
            this.lastBlinkTime = now;
        }
        // Flushes the batch once 1500 ms have passed since its first action was queued.
        if (now - this.lastSendTime >= 1500L && !this.pendingMessages.isEmpty()) {
            FarmNet.sendActions(this.pendingMessages);
            this.pendingMessages.removeAllElements();
        }
        if (this.flashTicks > 0) {
            --this.flashTicks;
        }
        // Advances each used plot with a running timer and reloads its image, except plots whose
        // status is 0 with subStatus 1.
        if (Farm.get() != null) {
            for (int i = 0; i < Farm.get().plotCount; ++i) {
                if (!Farm.get().plotUsed[i]) continue;
                crop slot = Farm.get().plot(i);
                if (slot.remainingSeconds == 0) continue;
                boolean isIdleFrame = slot.status == 0 && slot.subStatus == 1;
                if (isIdleFrame) continue;
                slot.update();
                slot.loadImage();
            }
        }
        int n2 = this.sparkles.length;
        while (--n2 >= 0) {
            this.sparkles[n2].update(now);
        }
        // Each tween is stepped twice per update, so the cursor moves at double the tween's own
        // rate.
        this.cursorX.step();
        this.cursorY.step();
        this.cursorX.step();
        this.cursorY.step();
        // The avatar moves only in the farm view, and the minigame updates only in phase 1.
        if (this.eventActive && this.viewPhase == 0) {
            Avatar.player.update();
        }
        if (this.viewPhase == 1) {
            Minigame.get().update();
        }
        Resources.tick();
    }

    public final void render() {
        // Skips drawing until the scene background is ready.
        if (Scene.backgroundReady) {
            super.render();
        }
    }

    public final void paint() {
        Scene.drawLetterbox();
        Scene.setCamera(this.offsetX, this.offsetY);
        Scene.drawFixedImages();
        // Grid origin in screen coordinates; cell i sits at column i % 4 and row i / 4, so cell 6
        // with 40 px cells is drawn 80 px right of and 40 px below this point.
        int startX = 79 + this.offsetX;
        int startY = 109 + this.offsetY;
        int cellW = this.cellImage.getWidth();
        int cellH = this.cellImage.getHeight();
        if (this.viewPhase == 1) {
            // Minigame view: all 16 cells show a tile from PlotLayout.tiles, whose values are
            // 1-based indexes into plantImages.
            PlotLayout.buildPond();
            for (int i = 0; i < 16; ++i) {
                int x = startX + i % 4 * cellW;
                int y = startY + i / 4 * cellH;
                Screen.graphics.drawImage(this.plantImages[PlotLayout.tiles[i >> 2][i % 4] - 1], x, y, 0);
            }
        } else {
            int unlocked = Farm.get().plotCount;
            PlotLayout.buildFarm();
            for (int i = 0; i < unlocked; ++i) {
                int x = startX + i % 4 * cellW;
                int y = startY + i / 4 * cellH;
                // Unused plots show the empty cell image; used ones are drawn in layers: base
                // cell, fertilizer overlay, plant, counters, then the busy spinner.
                if (!Farm.get().plotUsed[i]) {
                    Screen.graphics.drawImage(this.emptyCellImage, x, y, 0);
                    continue;
                }
                crop slot = Farm.get().plot(i);
                // Types 56 and 57 take their base from the PlotLayout tile instead of cellImage
                // while not ready.
                boolean drawPlantImage = slot.type == 56 || slot.type == 57;
                if (!FarmScreen.isReady(slot)) {
                    if (drawPlantImage) {
                        int imgIdx = PlotLayout.tiles[i >> 2][i % 4] - 1;
                        Screen.graphics.drawImage(this.plantImages[imgIdx], x, y, 0);
                    } else {
                        Screen.graphics.drawImage(this.cellImage, x, y, 0);
                    }
                } else {
                    Screen.graphics.drawImage(this.lockedCellImage, x, y, 0);
                }
                if (slot.fertilized != 0) {
                    Screen.graphics.drawImage(this.overlayImage, x, y, 0);
                }
                if (slot.type != 0) {
                    Image plantImg = slot.image;
                    if (plantImg != null) {
                        // For types 56 and 57 the plant image is skipped when it is the highlight
                        // image; anchor 33 is HCENTER|BOTTOM, so the plant stands centred 3 px
                        // above the cell bottom.
                        if (!drawPlantImage || plantImg != FarmScreen.getInstance().highlightImage) {
                            Screen.graphics.drawImage(plantImg, x + (cellW >> 1), y + cellH - 3, 33);
                        }
                        BitmapFont countFont = Resources.numberFont;
                        if (slot.pestCount > 0) {
                            // Pest count at the bottom-left and weed count at the bottom-right;
                            // anchor 36 is LEFT|BOTTOM.
                            Screen.graphics.drawImage(this.leftCountIcon, x, y + cellH, 36);
                            countFont.draw(Screen.graphics, Integer.toString(slot.pestCount), x + this.leftCountIcon.getWidth(), y + cellH - countFont.height(), 20);
                        }
                        if (slot.weedCount > 0) {
                            Screen.graphics.drawImage(this.rightCountIcon, x + cellW - 6 - this.rightCountIcon.getWidth(), y + cellH, 36);
                            countFont.draw(Screen.graphics, Integer.toString(slot.weedCount), x + cellW - 6, y + cellH - countFont.height(), 20);
                        }
                    } else {
                        // image not loaded yet: draw a placeholder and request it
                        Screen.graphics.setColor(128, 128, 128);
                        Screen.graphics.fillRect(x, y, 10, 10);
                        slot.loadImage();
                    }
                }
                if (!this.cellBusy[i]) continue;
                int spriteH = AnimSprite.loading.height;
                // Spinner centred horizontally on the cell top, anchor 17 being TOP|HCENTER.
                AnimSprite.loading.drawFrame(Screen.graphics, this.blinkFrame, x + (cellW >> 1), y - (spriteH >> 1), 0, 17);
            }
            // Cells from plotCount up to maxPlots are locked; on the own farm the first of them
            // gets the selection image, matching the expansion press in case 7.
            for (int i = unlocked; i < Farm.get().maxPlots; ++i) {
                int x = startX + i % 4 * cellW;
                int y = startY + i / 4 * cellH;
                Screen.graphics.drawImage(this.emptyCellImage, x, y, 0);
                if (i != Farm.get().plotCount || !Farm.get().ownFarm) continue;
                Screen.graphics.drawImage(this.selectionImage, x, y, 0);
            }
        }
        Scene.drawDecorations();
        if (this.eventActive) {
            // The avatar and its bar use scene coordinates, so the origin is shifted for them and
            // shifted back afterwards.
            Screen.graphics.translate(Scene.originX, Scene.originY);
            Draw.drawBar(Avatar.player.x - 15, Avatar.player.y - Avatar.height + 10, 30, 4, Players.self.exp, Players.self.expMax);
            Avatar.player.draw();
            Screen.graphics.translate(-Scene.originX, -Scene.originY);
        }
        this.playerInfo = Farm.get().ownFarm ? Players.self : Players.visited;
        if (this.playerInfo != null) {
            Draw.drawPlayerInfo(this.playerInfo, 3, 1, this.showSidePanel);
        }
        // Info popup for the plot under the cursor, shown in tool modes 1 to 9 except 3, only for
        // planted plots, never over a cell with a live notice, and only when canShowDetails allows
        // it.
        if (this.mode > 0 && this.mode <= 9 && this.mode != 3) {
            int unlocked = Farm.get().plotCount;
            Graphics g = Screen.graphics;
            for (int i = 0; i < unlocked; ++i) {
                if (messageTimes[i] != -1L) continue;
                int x = startX + i % 4 * cellW;
                int y = startY + i / 4 * cellH;
                crop slot = Farm.get().plot(i);
                if (this.selectedCell != i) continue;
                if (slot.type <= 0) continue;
                // Stage 5 shows a harvest box: two lines plus one more for each of loss and
                // stolen. With a 12 px font and a loss, the box is 2 * 12 + 9 + 15 = 48 px tall.
                if (slot.stage == 5) {
                    if (!this.canShowDetails()) continue;
                    BitmapFont popupFont = Resources.normalFont;
                    int popupH = popupFont.height();
                    int popupW = popupFont.width(Text.get(118)) + 6 + 32;
                    int popupH2 = (popupH << 1) + 9;
                    crop plotState = Farm.get().plot(i);
                    if (plotState.lossAmount > 0) {
                        popupH2 += popupH + 3;
                    }
                    if (plotState.stolenAmount > 0) {
                        popupH2 += popupH + 3;
                    }
                    // The box is centred above the cell, 10 px clear of it, then clamped inside
                    // the screen on all four sides.
                    int popupX = x + (this.lockedCellImage.getWidth() - popupW >> 1);
                    int popupY = y - popupH2 - 10;
                    if (popupX < 0) {
                        popupX = 0;
                    }
                    if (popupX + popupW > Screen.width) {
                        popupX = Screen.width - popupW;
                    }
                    if (popupY < 0) {
                        popupY = 0;
                    }
                    if (popupY + popupH2 > Screen.height) {
                        popupY = Screen.height - popupH2;
                    }
                    g.setColor(0xFFFFFF);
                    Draw.drawPanel(popupX, popupY, popupW, popupH2, g);
                    Image cropImg = Resources.itemIcon(plotState.type);
                    int imgY = popupY + (popupH2 - 30 >> 1);
                    if (cropImg != null) {
                        g.setColor(0xFFFFFF);
                        Draw.drawFrame(popupX + 3, imgY, 30, 30, g);
                        g.drawImage(cropImg, popupX + 3, imgY, 0);
                    } else {
                        g.setColor(128, 128, 128);
                        g.fillRect(popupX + 5, imgY + 2, 10, 10);
                    }
                    // The first 32 px hold the icon, so the text is centred in what remains.
                    popupW -= 32;
                    popupX += 32;
                    int textY = popupY + 3;
                    popupFont.draw(g, new StringBuffer().append(Text.get(4)).append(": ").append(plotState.harvestAmount).toString(), popupX + (popupW >> 1), textY, 17);
                    textY += popupFont.height() + 3;
                    if (plotState.lossAmount > 0) {
                        String hpText = new StringBuffer().append(Text.get(119)).append(" ").append(plotState.lossAmount).toString();
                        popupFont.draw(g, hpText, popupX + (popupW >> 1), textY, 17);
                        textY += popupFont.height() + 3;
                    }
                    if (plotState.stolenAmount > 0) {
                        String crowText = new StringBuffer().append(Text.get(122)).append(" ").append(plotState.stolenAmount).toString();
                        popupFont.draw(g, crowText, popupX + (popupW >> 1), textY, 17);
                        textY += popupFont.height() + 3;
                    }
                    continue;
                }
                if (!this.canShowDetails()) continue;
                crop stage = Farm.get().plot(i);
                // Growing plots show a stage label; on screens under 180 px wide stages 0 to 4 get
                // short labels with roman numerals.
                String stageLabel = new StringBuffer().append(Text.get(289)).append(" ").append(stage.stage).toString();
                if (Screen.width < 180) {
                    switch (stage.stage) {
                        case 0: {
                            stageLabel = Text.get(308);
                            break;
                        }
                        case 1: {
                            stageLabel = new StringBuffer().append(Text.get(309)).append(" I").toString();
                            break;
                        }
                        case 2: {
                            stageLabel = new StringBuffer().append(Text.get(309)).append(" II").toString();
                            break;
                        }
                        case 3: {
                            stageLabel = new StringBuffer().append(Text.get(309)).append(" III").toString();
                            break;
                        }
                        case 4: {
                            stageLabel = new StringBuffer().append(Text.get(309)).append(" IV").toString();
                            break;
                        }
                        default:
                            break;
                    }
                }
                // totalTime is split into five equal stages. With totalTime 500, stage 2 and
                // elapsed 230, each stage lasts 100 and the plot is 30 into it, shown as (30/100).
                int stageDur = stage.totalTime / 5;
                int elapsed = stage.elapsed - stageDur * stage.stage;
                String timeProgress = new StringBuffer().append(stageLabel).append(" (").append(Util.formatNumber((long) elapsed)).append("/").append(Util.formatNumber((long) stageDur)).append(")").toString();
                String harvestProgress = new StringBuffer().append(Text.get(290)).append(": ").append(Util.formatNumber((long) stage.timeLeft)).append(Text.get(291)).toString();
                Image cropImg = Resources.itemIcon(stage.type);
                int iconW = 30;
                if (cropImg != null) {
                    iconW = cropImg.getWidth();
                }
                BitmapFont popupFont = Resources.normalFont;
                int popupH = popupFont.height();
                int popupW = Util.max(popupFont.width(timeProgress), popupFont.width(harvestProgress)) + (Layout.padding << 1) + iconW;
                int popupH2 = (popupH + 3) * 3;
                int popupX = x + (this.lockedCellImage.getWidth() - popupW >> 1);
                int popupY = y - popupH2 - 10;
                if (popupX < 0) {
                    popupX = 0;
                }
                if (popupX + popupW > Screen.width) {
                    popupX = Screen.width - popupW;
                }
                if (popupY < 0) {
                    popupY = 0;
                }
                if (popupY + popupH2 > Screen.height) {
                    popupY = Screen.height - popupH2;
                }
                g.setColor(0xFFFFFF);
                Draw.drawPanel(popupX, popupY, popupW, popupH2, g);
                int imgY = popupY + (popupH2 - 30 >> 1);
                if (cropImg != null) {
                    g.drawImage(cropImg, popupX + 3, imgY, 0);
                } else {
                    g.setColor(128, 128, 128);
                    g.fillRect(popupX + 5, imgY + 2, 10, 10);
                }
                int barX = popupX + (iconW + Layout.padding);
                int barY = popupY + 4;
                int barW = popupW - iconW - 6 >> 1;
                g.setColor(5781541);
                g.fillRect(barX, barY, barW, popupH >> 1);
                // progress is a percentage of the bar's inner width: with barW 60 and progress 50
                // the fill is 50 * 58 / 100 = 29 px.
                int fillW = stage.progress * (barW - 2) / 100;
                g.setColor(6275294);
                g.fillRect(barX + 1, barY + 1, fillW, (popupH >> 1) - 2);
                int textY = barY + ((popupH >> 1) + 3);
                popupFont.draw(g, timeProgress, barX, textY, 20);
                popupFont.draw(g, harvestProgress, barX, textY + (popupH + 3), 20);
            }
        }
        // Notices are drawn after the popups so they appear above them.
        FarmScreen.drawCellMessages(startX, cellW, startY, cellH, Screen.graphics);
        // Modes 3, 10, 100 and 101 show no cursor; otherwise the normal or pressed icon for mode
        // is centred on the tween position (anchor 3 is HCENTER|VCENTER), and a null icon is
        // skipped.
        switch (this.mode) {
            case 3:
            case 101: {
                break;
            }
            default: {
                if (this.mode == 100 || this.mode == 10) break;
                Image cursorImg = this.flashTicks > 0 ? this.pressedActionIcons[this.mode] : this.actionIcons[this.mode];
                if (cursorImg == null) break;
                Screen.graphics.drawImage(cursorImg, this.cursorX.value, this.cursorY.value, 3);
            }
        }
        int n3 = this.sparkles.length;
        while (--n3 >= 0) {
            this.sparkles[n3].draw(0, 0);
        }
        Overlays.drawAll();
        if (this.viewPhase == 1) {
            Minigame.get().draw();
        }
    }

    /**
     * A plot with no timer (remainingSeconds 0) is always ready. Otherwise whole minutes left come
     * from integer division, so it counts as ready once under 60 s remain: with remainingSeconds
     * 600 and 541 s elapsed, 59 / 60 is 0.
     */
    public static boolean isReady(crop plotState) {
        if (plotState.remainingSeconds != 0) {
            long elapsedSeconds = (System.currentTimeMillis() - plotState.startedAt) / 1000L;
            long minutesLeft = (plotState.remainingSeconds - elapsedSeconds) / 60L;
            if (minutesLeft > 0L) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the grid cursor only in modes 0 to 9 except 3 and only for keyType 0; other modes
     * leave keys to other handlers. It returns true only for the four direction actions, each
     * followed by updateCursor.
     */
    public final boolean handleKey(int keyType, int gameAction) {
        if (super.handleKey(keyType, gameAction)) {
            return true;
        }
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                if (keyType != 0) {
                    return false;
                }
                boolean consumed = false;
                switch (gameAction) {
                    case -1: {
                        // Up from the top row wraps to the bottom row of the 16-cell grid: cell 1
                        // becomes 13.
                        if (this.selectedCell < 4) {
                            this.selectedCell = 16 + this.selectedCell - 4;
                        } else {
                            this.selectedCell -= 4;
                        }
                        consumed = true;
                        break;
                    }
                    case -2: {
                        if (this.mode != 100 && this.mode != 101) {
                            // Down wraps the same way: cell 13 becomes (13 + 4) % 16 = 1.
                            this.selectedCell = (this.selectedCell + 4) % 16;
                        }
                        consumed = true;
                        break;
                    }
                    case -3: {
                        // Left and right stop at the row edges instead of wrapping.
                        if (this.selectedCell % 4 != 0) {
                            --this.selectedCell;
                        }
                        consumed = true;
                        break;
                    }
                    case -4: {
                        if (this.selectedCell % 4 != 3) {
                            ++this.selectedCell;
                        }
                        consumed = true;
                        break;
                    }
                    default:
                        break;
                }
                if (consumed) {
                    this.updateCursor();
                }
                return consumed;
            }
            case 100: {
                return false;
            }
            case 101: {
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Clears every spinner and unblocks every cell at once.
     */
    public final void clearCellBusy() {
        for (int i = 0; i < this.cellBusy.length; ++i) {
            this.cellBusy[i] = false;
        }
    }

    /**
     * Marks the cell busy and adds one PlotAction to the batch, starting the 1500 ms flush timer
     * when the batch was empty. After two queued 94 actions, queueing a 93 first sends the two 94s
     * together and then starts a new batch with the 93.
     */
    private void queueAction(int slotIndex, byte actionType, long cropId, int itemIndex) {
        this.cellBusy[slotIndex] = true;
        this.cellBusySince[slotIndex] = System.currentTimeMillis();
        if (this.pendingMessages.isEmpty()) {
            this.lastSendTime = System.currentTimeMillis();
        }
        // a different action type flushes the queued batch first
        if (!this.pendingMessages.isEmpty() && actionType != ((PlotAction) this.pendingMessages.lastElement()).type) {
            FarmNet.sendActions(this.pendingMessages);
            this.pendingMessages.removeAllElements();
        }
        this.pendingMessages.addElement(new PlotAction(actionType, cropId, itemIndex));
    }

    /**
     * True for any index not above plotCount, which includes the first locked cell used for
     * expansion.
     */
    private static boolean isValidCell(int slotIndex) {
        if (slotIndex <= Farm.get().plotCount) {
            return true;
        }
        return false;
    }

    /**
     * Shows the toolbar built by buildMenu, so buildMenu must have run first. When needsRedraw is
     * set the toolbar slides from the bottom edge up to just above the softkeys; the last chosen
     * icon is reselected, or the first when that index has no item, and mode 101 hides the cursor.
     */
    public final void refreshCropMenu() {
        this.select(this.popupMenu2);
        if (this.needsRedraw) {
            this.cropMenu.y = Screen.height;
            this.cropMenu.targetY = Screen.height - Layout.softkeyHeight - 40 - Layout.padding;
            this.focusOn(this.cropMenu);
        }
        this.needsRedraw = false;
        ListItem menuItem = this.cropMenu.item(this.selectedIndex);
        if (menuItem != null) {
            menuItem.select();
        } else {
            this.cropMenu.item(0).select();
        }
        this.mode = 101;
        // Own farm: the left command opens the main menu (id 1) and the right is shopAction (id
        // 4), or the close action (id 45) in phase 1. Visiting: back (id 2) on the left and exit
        // (id 3) on the right.
        if (Farm.get().ownFarm) {
            if (this.viewPhase == 1) {
                this.cropMenu.rightAction = new Action(45, Text.get(60), this);
            } else {
                this.cropMenu.rightAction = this.shopAction;
            }
            ((Toolbar) this.cropMenu).leftCommand = this.menuAction;
            return;
        }
        this.cropMenu.rightAction = this.exitAction;
        ((Toolbar) this.cropMenu).leftCommand = this.backAction;
    }

    /**
     * Hides the plot popup for some toolbar picks: indexes 1 and 3 on the own farm, and 0, 1 and 3
     * while visiting.
     */
    private boolean canShowDetails() {
        if (Farm.get().ownFarm) {
            if (this.selectedIndex == 1 || this.selectedIndex == 3) {
                return false;
            }
        } else if (this.selectedIndex == 0 || this.selectedIndex == 1 || this.selectedIndex == 3) {
            return false;
        }
        return true;
    }

    /**
     * Returns to the farm view: stops the minigame if phase was not 0, resets the toolbar index,
     * picks avatar or side panel by screen width, rebuilds layout and toolbar, plays a transition
     * and activates the screen.
     */
    public final void resetToFarm() {
        if (this.viewPhase != 0) {
            this.viewPhase = 0;
            Minigame.get().stop();
        }
        this.selectedIndex = 0;
        this.eventActive = Farm.get().ownFarm && Screen.width > 180;
        this.showSidePanel = Farm.get().ownFarm && Screen.width <= 180;
        PlotLayout.buildFarm();
        this.buildMenu();
        this.refreshCropMenu();
        Transition transition = new Transition();
        transition.start();
        BaseScreen.effects.addElement(transition);
        this.activate(1);
    }

    /**
     * Enters the minigame view. The avatar is placed at x 55 with y at 165 plus a random offset,
     * facing direction 1 and standing still, and its state from save(5) is kept in selectedPlot so
     * case 46 can restore it.
     */
    public final void enterMenuMode() {
        Transition transition = new Transition();
        transition.start();
        BaseScreen.effects.addElement(transition);
        this.viewPhase = 1;
        this.buildMenu();
        this.refreshCropMenu();
        this.rightCommand = new Action(45, "\u0110\u00f3ng", this);
        Avatar.player.x = 55;
        Avatar.player.y = 170;
        Avatar.player.y = 165 + Util.random(10);
        Avatar.player.direction = 1;
        Avatar.player.moving = false;
        this.selectedPlot = Avatar.player.save(5);
        Avatar.controlMode = 1;
        Minigame.startX = Avatar.player.x;
        Minigame.startY = Avatar.player.y;
    }

    /**
     * Refreshes the toolbar before the base class shows the screen, so cropMenu must already
     * exist.
     */
    public final void show() {
        this.refreshCropMenu();
        super.show();
    }

    /**
     * Notices outside 0 to plotCount - 1 are dropped; otherwise the time is stamped and the lines
     * stored for drawCellMessages.
     */
    private static void setSlotNotice(byte slotIndex, String[] lines) {
        if (slotIndex < 0) {
            return;
        }
        if (slotIndex >= Farm.get().plotCount) {
            return;
        }
        FarmScreen.messageTimes[slotIndex] = System.currentTimeMillis();
        FarmScreen.messageLines[slotIndex] = lines;
    }

    /**
     * Wraps text wider than half the screen minus 4 px (116 px on a 240 px screen) into several
     * lines. getInstance is called for its side effect of creating the screen when needed.
     */
    public static void showCellText(byte slotIndex, String message) {
        int maxWidth = Screen.width / 2 - 4;
        BitmapFont noticeFont = Resources.smallFont;
        if (noticeFont.width(message) > maxWidth) {
            String[] wrappedLines = noticeFont.wrap(message, maxWidth);
            FarmScreen.getInstance();
            FarmScreen.setSlotNotice(slotIndex, wrappedLines);
            return;
        }
        FarmScreen.getInstance();
        FarmScreen.setSlotNotice(slotIndex, new String[]{message});
    }

    /**
     * Draws each live notice as a bubble above its cell, as wide as its longest line plus 4 and as
     * tall as its lines plus 4; expiry is checked here during painting, not in update.
     */
    private static void drawCellMessages(int startX, int cellW, int startY, int cellH, Graphics g) {
        for (int i = 0; i < Farm.get().plotCount; ++i) {
            if (messageTimes[i] == -1L) continue;
            int x = startX + i % 4 * cellW;
            int y = startY + (i >> 2) * cellH;
            String[] lines = messageLines[i];
            int maxChars = 0;
            for (int j = 0; j < lines.length; ++j) {
                int lineLen = Resources.smallFont.width(lines[j]);
                if (lineLen <= maxChars) continue;
                maxChars = lineLen;
            }
            maxChars += 4;
            int lineH = Resources.smallFont.height();
            int bubbleH = lineH * lines.length + 4;
            Draw.drawBubble(g, x + (cellW >> 1), y, maxChars, bubbleH, 10);
            for (int j = 0; j < lines.length; ++j) {
                Resources.smallFont.draw(g, lines[j], x + (cellW >> 1), y - 10 - bubbleH + lineH * j, 17);
            }
            if (System.currentTimeMillis() - messageTimes[i] < 4000L) continue;
            messageTimes[i] = -1L;
        }
    }

    /**
     * Jumps the cursor to the given point, then aims it back at the selected cell so it tweens
     * there.
     */
    public final void setCursor(int targetX, int targetY) {
        this.cursorX.value = targetX;
        this.cursorY.value = targetY;
        this.updateCursor();
    }

    /**
     * Sets the tween targets to the centre of selectedCell; with 40 px cells, cell 5 gives startX
     * + 60 and startY + 60.
     */
    private void updateCursor() {
        int startX = 79 + this.offsetX;
        int startY = 109 + this.offsetY;
        int cellW = this.cellImage.getWidth();
        int cellH = this.cellImage.getHeight();
        int selX = startX + this.selectedCell % 4 * cellW + (cellW >> 1);
        int selY = startY + this.selectedCell / 4 * cellH + (cellH >> 1);
        this.cursorX.target = selX;
        this.cursorY.target = selY;
    }

    /**
     * Queues action type 93 with item -1 for the given cell, whatever actionType and itemIndex are
     * passed.
     */
    static void queueSlotActionStatic(FarmScreen screen, int cellIndex, byte actionType, long cropId, int itemIndex) {
        screen.queueAction(cellIndex, (byte) 93, cropId, -1);
    }

    /**
     * Builds the toolbar tables and 16 notice slots; -1 in messageTimes means the cell has no
     * notice.
     */
    public static void cinitclone() {
        FarmScreen.cropTypes = new int[]{1, 0, 2, 4, 5, 3, 10};
        FarmScreen.altCropTypes = new int[]{6, 7, 2, 4, 8, 3};
        messageTimes = new long[16];
        messageLines = new String[16][];
        for (int mi = 0; mi < messageTimes.length; ++mi) {
            FarmScreen.messageTimes[mi] = -1L;
        }
    }

    /**
     * Drops the static tables and the singleton; lastSyncTime 0 makes the next update resync at
     * once, and cinitclone must run again before notices or paint are used.
     */
    public static void clears() {
        FarmScreen.cropTypes = null;
        FarmScreen.altCropTypes = null;
        instance = null;
        messageTimes = null;
        messageLines = null;
        lastSyncTime = 0L;
    }
}
