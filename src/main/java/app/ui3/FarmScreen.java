/*
 * Runs the farm view as a single shared Screen. It loads plot and icon images from a packed
 * resource and paints a grid of plots, four per row, from UserState slot data. It moves a cursor
 * over that grid and turns menu choices into per-slot actions that are queued and sent in batches.
 * Every Command2 callback arrives in onAction and is dispatched on its id: a main-menu choice sets
 * mode, and the sell command then applies that mode to the slot under cursorIndex. update runs
 * each frame: it syncs the user every two minutes, expires busy flags, advances the animation,
 * flushes queued RecordStorage records after 1.5 s and refreshes plot progress. screenState 0
 * shows the field with a slot-icon menu, and state 1 shows a full tile grid with Effects running
 * and a two-icon menu.
 */
package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reached only through getInstance, because the constructor is private; static tables live beside
 * the instance and outlive it until clears runs.
 */
public final class FarmScreen extends Screen {

    // --- Plot frame & grid ---
    private Image plotFrameImage;
    private Image lockedPlotImage;
    private Image emptySlotImage;
    private Image fieldBackground;
    /**
     * Loaded from pack entry 22; public, so other code can read it while the screen is alive.
     */
    public Image plotBackground;
    /**
     * paint compares plot icons against this image by reference, so it has to stay the same object
     * that loadResources stored.
     */
    public Image emptyPlotImage;

    // --- Grid tiles, pack entries 43..52 ---
    private Image[] cropImages = new Image[10];

    // --- Menu icon sets ---
    private Image[] premiumSlotImages = new Image[7];
    /**
     * Non-premium menu icons; rebuildMainMenu tells the two sets apart by array length when it
     * sizes the menu, so the lengths have to stay different.
     */
    private Image[] basicSlotImages = new Image[5];
    /**
     * Indexed directly by mode, so it needs at least ten entries for mode 9; entry 9 is filled
     * only by selectPlotMenu.
     */
    private Image[] activeStateImages;
    private Image[] inactiveStateImages;
    private Image[] currentSlotImages; // points to one of the two icon sets above

    // --- Structures ---
    private FloatingText[] floatingTexts;

    // --- Screen state ---
    private boolean tutorialActive;
    /**
     * Passed to HudRenderer.drawUnitInfo; resetScreen sets it only for premium users on canvases
     * 180 px wide or less.
     */
    private boolean tutorialHint;
    /**
     * Values 1 to 9 come from menu choices and pick both the key handling and the cursor
     * indicator; refreshMenu and plantSelected set 101, which stops arrow movement and hides the
     * indicator.
     */
    public int mode;

    // --- Menu panels ---
    public FarmMenu mainMenu;
    /**
     * Created lazily by showPopupMenu; refreshPopup and plantSelected assume it already exists.
     */
    public FarmMenu popupMenu;

    // --- Status panels ---
    private UserRecord hudTarget;
    /**
     * Reassigned on every paint, to recordConfig for premium users and to fallbackConfig
     * otherwise.
     */
    private Image leftBadgeIcon;
    private Image rightBadgeIcon;

    // --- Plot tracking ---
    private static int[] premiumSlotIds;
    /**
     * Maps a main-menu index to an action code for non-premium users; case 5 reads it with the
     * index that FarmMenu reports.
     */
    private static int[] basicSlotIds;

    // --- Layout ---
    private int fieldWidth;
    /**
     * Canvas height minus the top bar; also used as the vertical drawing position of the cursor
     * indicator after a menu choice.
     */
    private int fieldHeight;
    /**
     * Added to the grid's base x (0x4f) wherever cells are placed, so paint, the notices and the
     * cursor all shift together.
     */
    private int fieldOffsetX;
    private int fieldOffsetY;

    // --- Singleton ---
    private static FarmScreen instance;
    /**
     * Set by markMenuDirty and rebuildMainMenu; refreshMenu re-attaches the main menu only while
     * it is set, then clears it.
     */
    public boolean menuDirty;

    // --- Cursor ---
    private int selectedIndex;
    /**
     * Grid cell under the cursor, 0 to 15: column is cursorIndex % 4 and row is cursorIndex / 4.
     */
    private int cursorIndex;
    /**
     * paint draws the indicator at cursorPosition.y horizontally and cursorPositionY.y vertically,
     * while updateCursorPosition writes the cell centre into their x fields; Cursor.update runs on
     * both each frame.
     */
    private Cursor cursorPosition;
    private Cursor cursorPositionY;
    /**
     * Item used by mode 9; selectPlotMenu and case 7 read it without a null check, so it must be
     * set before that mode is entered.
     */
    public PlantItem selectedPlot;

    // --- Sheet images ---
    private Image plantImage;
    private Image sproutImage;
    private Image growingImage;
    private Image wateredPlotImage;
    private Image harvestImage;
    private Image plotHarvestedImage;
    private Image rareImage;
    private Image basicSlotImage;
    private Image slotHighlightImage;
    private Image dimmedImage;
    private Image selectionImage;

    /**
     * Time of the last animation step; update advances animationFrame once 100 ms have passed
     * since it.
     */
    private long animationTime;
    /**
     * Cycles 0 to 5 and picks the frame of the busy sprite drawn over slots waiting on a reply.
     */
    private int animationFrame;

    // --- Slot busy tracking ---
    private boolean[] slotBusy;
    /**
     * Time each busy flag was set, compared against 5000 ms in update.
     */
    private long[] slotBusyStart;

    // --- Actions ---
    private Command2 backAction;
    private Command2 menuBackAction;
    private Command2 buyAction;
    private Command2 closeAction;
    private Command2 harvestAction;
    private Command2 sellAction;
    /**
     * Static, so the sync timer survives a rebuilt instance; clears resets it to 0, which makes
     * the next update sync at once.
     */
    private static long lastSaveTime;
    /**
     * Set to 3 on each applied action and decremented once per update, so it counts frames, not
     * time; while it is positive, paint shows the inactive indicator.
     */
    private int actionCooldown;

    // --- Batch messaging ---
    private Vector pendingMessages;
    /**
     * Time the first record entered an empty queue; update sends the batch once it is 1500 ms old.
     */
    private long messageBatchStart;

    /**
     * Item taken from the avatar in openClosedMenu and handed back in case 0x2E when state 1
     * closes.
     */
    private BonusPanel bonusPanel;
    /**
     * 0 is the field and 1 is the tile grid with Effects; case 3 also compares it against 0x0A.
     */
    private int screenState = 0;

    static {
        // Runs once at class load, so the static tables built by cinitclone exist before any
        // instance or static notice call.
        Static.regClass(45);
        cinitclone();
    }

    /**
     * Creates the screen on first use; releaseResources and clears null the instance, so the next
     * call builds a new screen and reloads every image.
     */
    public static FarmScreen getInstance() {
        if (instance == null) {
            instance = new FarmScreen();
        }
        return instance;
    }

    private FarmScreen() {
        super(true);
        // The queue and busy arrays are created first because initPlots and the constructor's loop
        // below use them.
        pendingMessages = new Vector();
        slotBusy = new boolean[64];
        slotBusyStart = new long[64];
        // Horizontal offset relative to a 160 px reference; with a 240 px display it is 80. The
        // vertical offset set on the next line is replaced at the layout step below.
        fieldOffsetX = GameCanvas.displayWidth - 160;
        fieldOffsetY = GameCanvas.displayHeight - 160;
        title = "FARM_SCREEN";

        // Registers the screen with WorldScene before any images are loaded.
        WorldScene.setPanel(this);

        // Has to run before the layout check below, which reads fieldWidth and plotFrameImage,
        // both set inside loadResources.
        loadResources();
        // The actions must exist before any menu is built, because rebuildMainMenu and refreshMenu
        // hand them to FarmMenu.
        createActions();

        Assets.font.stringWidth(StringTable.get(57) + ": ");

        // Forces the premium flag, which selects the premium icon set, the premium slot id table
        // and the recordConfig HUD from here on.
        UserState.get().premium = true;
        selectedIndex = 0;
        cursorIndex = 0;
        cursorPosition = new Cursor();
        cursorPositionY = new Cursor();

        // Starts the floating text objects that update and paint walk each frame.
        initPlots();

        this.fieldHeight = GameCanvas.canvasHeight - UiPainter.topHeight;

        // fieldWidth is always 320 here, so this branch runs only when the canvas is shorter than
        // 320 px. For example, canvas height 300, top bar 20 and frame height 40 give fieldHeight
        // 280 and 37 + (280 - 37 - 160) / 2 = 78, and subtracting 109 gives an offset of -31.
        if (fieldWidth > GameCanvas.canvasHeight) {
            fieldOffsetY = 37 + (fieldHeight - 37 - 4 * plotFrameImage.getHeight()) / 2;
            fieldOffsetY = fieldOffsetY - 109; // 109 is the grid's base y used when painting
        } else {
            fieldOffsetY = 0;
        }

        // Puts every busy flag explicitly into the free state at construction.
        for (int i = 0; i < slotBusy.length; i++) {
            slotBusy[i] = false;
        }
    }

    /**
     * Creates nextRandom(2) + 2 floating texts, each starting at a random point inside 320 by 320
     * with its target equal to its start, so it does not move until its own logic changes the
     * target.
     */
    private void initPlots() {
        int count = MathUtil.nextRandom(2) + 2;
        floatingTexts = new FloatingText[count];
        for (int i = 0; i < count; i++) {
            floatingTexts[i] = new FloatingText();
            floatingTexts[i].targetX = MathUtil.nextRandom(320);
            floatingTexts[i].targetY = MathUtil.nextRandom(320);
            floatingTexts[i].x = floatingTexts[i].targetX;
            floatingTexts[i].y = floatingTexts[i].targetY;
            floatingTexts[i].maxX = 320;
            floatingTexts[i].maxY = 320;
        }
    }

    /**
     * Assets.prepare must run first because the sheet tiles are read from Assets.sheet; entries of
     * /farm.dat are then fetched by index once ImageLoader.open has opened the pack.
     */
    private synchronized void loadResources() {
        Assets.prepare();
        ImageLoader.open("/farm.dat");
        selectionImage = ImageLoader.loadImage(0);
        plotBackground = ImageLoader.loadImage(22);
        emptyPlotImage = ImageLoader.loadImage(23);
        leftBadgeIcon = ImageLoader.loadImage(54);
        rightBadgeIcon = ImageLoader.loadImage(53);
        plotFrameImage = ImageLoader.loadImage(5);
        lockedPlotImage = ImageLoader.loadImage(7);
        emptySlotImage = ImageLoader.loadImage(6);
        // Entries 43 to 52 fill cropImages[0..9]; paint indexes the array with a grid value minus
        // one, so grid values have to lie in 1 to 10.
        for (int i = 43; i <= 52; i++) {
            cropImages[i - 43] = ImageLoader.loadImage(i);
        }
        fieldBackground = ImageLoader.loadImage(1);
        plantImage = Assets.sheet.plantTile;
        sproutImage = Assets.sheet.sproutTile;
        growingImage = Assets.sheet.growingTile;
        wateredPlotImage = Assets.sheet.wateredTile;
        harvestImage = Assets.sheet.harvestTile;
        plotHarvestedImage = Assets.sheet.blankTile;
        basicSlotImage = Assets.sheet.lockedTile;
        slotHighlightImage = Assets.sheet.pendingTile;
        dimmedImage = Assets.sheet.rareTile;
        rareImage = ImageLoader.loadSlice("/farm.dat", 0x23);

        // Premium icon set
        premiumSlotImages[0] = plantImage;
        premiumSlotImages[1] = sproutImage;
        premiumSlotImages[2] = growingImage;
        premiumSlotImages[3] = wateredPlotImage;
        premiumSlotImages[4] = plotHarvestedImage;
        premiumSlotImages[5] = harvestImage;
        premiumSlotImages[6] = rareImage;

        // Basic icon set
        basicSlotImages[0] = basicSlotImage;
        basicSlotImages[1] = slotHighlightImage;
        basicSlotImages[2] = growingImage;
        basicSlotImages[3] = wateredPlotImage;
        basicSlotImages[4] = dimmedImage;

        // Cursor indicators per mode, shown when no cooldown is running
        activeStateImages = new Image[10];
        activeStateImages[0] = null;
        activeStateImages[1] = ImageLoader.loadImage(0x10);
        activeStateImages[2] = ImageLoader.loadImage(0x0E);
        activeStateImages[3] = ImageLoader.loadImage(0x14);
        activeStateImages[4] = ImageLoader.loadImage(0x12);
        activeStateImages[5] = ImageLoader.loadImage(0x0C);
        activeStateImages[6] = ImageLoader.loadImage(0x0A);
        activeStateImages[7] = ImageLoader.loadImage(0x08);
        activeStateImages[8] = ImageLoader.loadImage(0x0C);
        // Cursor indicators per mode, shown during the action cooldown
        inactiveStateImages = new Image[10];
        inactiveStateImages[0] = null;
        inactiveStateImages[1] = ImageLoader.loadImage(0x11);
        inactiveStateImages[2] = ImageLoader.loadImage(0x0F);
        inactiveStateImages[3] = ImageLoader.loadImage(0x15);
        inactiveStateImages[4] = ImageLoader.loadImage(0x13);
        inactiveStateImages[5] = ImageLoader.loadImage(0x0D);
        inactiveStateImages[6] = ImageLoader.loadImage(0x0B);
        inactiveStateImages[7] = ImageLoader.loadImage(0x09);
        inactiveStateImages[8] = ImageLoader.loadImage(0x0D);

        // Fixed width read by the constructor's layout check right after this method returns.
        fieldWidth = 320;
    }

    /**
     * payload is an Object[] whose first element is the fired Command2, and its id selects the
     * branch. The ids set in createActions are 1 back, 2 menu back, 3 buy, 4 close, 6 harvest
     * (refreshes the menu) and 7 sell (applies the current mode).
     */
    public final void onAction(Object payload) {
        Object[] params = (Object[]) payload;
        Command2 action = (Command2) params[0];
        int id = action.id;

        switch (id) {
            // Ids 11 and 12 come back to this screen; the entry for 12 is added only for premium
            // users. The other entries go to Items.dialogs.
            case 0x01: { // Main menu
                Vector items = new Vector();
                items.addElement(new Command2(11, StringTable.get(21), this));
                if (UserState.get().premium) {
                    items.addElement(new Command2(12, StringTable.get(22), this));
                }
                items.addElement(new Command2(24, StringTable.get(25), Items.dialogs));
                items.addElement(new Command2(31, StringTable.get(23), Items.dialogs));
                items.addElement(new Command2(0, StringTable.get(277), Items.dialogs));
                items.addElement(new Command2(38, StringTable.get(310), Items.dialogs));
                showMenu(items, 0);
                break;
            }
            // Shows the menu on whichever screen is current, not necessarily this one.
            case 0x02: {
                Vector items = new Vector();
                items.addElement(Items.dialogBack);
                items.addElement(new Command2(38, StringTable.get(310), Items.dialogs));
                items.addElement(closeAction);
                ((Screen) GameCanvas.currentScreen).showMenu(items, 0);
                break;
            }
            // In state 0x0A the screen resets directly; otherwise a confirm dialog is shown whose
            // yes button fires id 8.
            case 0x03:
                if (screenState == 0x0A) {
                    resetScreen();
                } else {
                    Command2 confirmCmd = new Command2(8, StringTable.get(59), this);
                    BaseScreen.showDialog(StringTable.get(105), confirmCmd, Command2.exitCommand);
                }
                break;

            // Close asks for confirmation first, and the yes button fires id 9, which leaves the
            // farm.
            case 0x04: {
                Command2 yesCmd = new Command2(9, StringTable.get(59), this);
                BaseScreen.showDialog(StringTable.get(86), yesCmd, Command2.exitCommand);
                break;
            }

            // Fired by the main menu built in state 0, with its icon index held by mainMenu.
            case 0x05: { // Main menu selection
                selectedIndex = mainMenu.getSelectedIndex();
                // A negative index means no icon is selected, so nothing happens.
                if (selectedIndex < 0) break;

                // The index goes through the id table for the user's tier. For example, premium
                // index 0 gives 1 and becomes mode 1, and premium index 6 gives 10 and starts
                // Effects.
                int slotAction;
                if (UserState.get().premium) {
                    slotAction = premiumSlotIds[selectedIndex];
                } else {
                    slotAction = basicSlotIds[selectedIndex];
                }

                // Action 0 sends a four-byte request of type 0x6C and marks the screen busy. Write
                // exceptions are swallowed, so the message is sent with whatever was written.
                if (slotAction == 0) {
                    BaseScreen.setBusy(true);
                    Message msg = new Message(0x6C);
                    try {
                        msg.getWriter().writeByte(0x0F);
                        msg.getWriter().writeByte(120);
                        msg.getWriter().writeByte(0x00);
                        msg.getWriter().writeByte(100);
                    } catch (Exception e) {
                    }
                    AppConnection.instance.send(msg);
                    // finish is called only after send has taken the message.
                    msg.finish();
                } else if (slotAction == 3) {
                    AreaSprite.sendClear();
                    BaseScreen.setBusy(true);
                } else if (slotAction == 10) {
                    BaseScreen.setBusy(true);
                    Effects.start();
                } else {
                    mode = slotAction;
                    rightCommand = sellAction;
                    middleCommand = harvestAction;
                    markMenuDirty();
                }

                // Runs for every code, not only mode changes, and moves the indicator under the
                // chosen icon: icons are 36 px apart in a centred strip 216 px wide (180 for
                // basic). For example, canvas width 240 and premium index 2 give (240 - 216) >> 1
                // = 12, plus 72, so 84.
                int savedIndex = selectedIndex;
                cursorPositionY.y = fieldHeight;
                if (UserState.get().premium) {
                    currentSlotImages = premiumSlotImages;
                    cursorPosition.y = (GameCanvas.canvasWidth - 216 >> 1) + (36 * savedIndex);
                } else {
                    currentSlotImages = basicSlotImages;
                    cursorPosition.y = (GameCanvas.canvasWidth - 180 >> 1) + (36 * savedIndex);
                }
                // Recomputes the cell-centre targets so the indicator can travel from the icon to
                // the selected cell.
                updateCursorPosition();
                break;
            }

            case 0x06:
                // Harvest returns to the menu; refreshMenu sets mode 101, which ends plot actions.
                refreshMenu();
                break;

            // Fired by the sell soft key; every branch reads the slot under cursorIndex.
            case 0x07: { // Apply the current mode to the plot under the cursor
                // For premium users the cell just past the owned slots is the purchase cell, so
                // pressing there cancels the pending purchase through FarmController.
                if (UserState.get().premium && cursorIndex == UserState.get().slotCount) {
                    FarmController.cancelPending();
                }
                // A slot waiting on a reply ignores presses until its flag clears after 5 s or
                // through clearBusy.
                if (slotBusy[cursorIndex]) break;

                // Set before the range and null checks, so even a press that queues nothing
                // switches the indicator to its inactive image for three frames.
                actionCooldown = 3;
                int curSlot = cursorIndex;
                if (!isSlotInRange(curSlot)) break;

                ProgressState plot = UserState.get().slot(cursorIndex);
                if (plot == null) break;

                // Each mode either queues one action byte for the slot or shows a notice
                // explaining why it cannot.
                switch (mode) {
                    case 1:
                        // For an occupied premium plot, a positive level asks for confirmation
                        // through ExtraInfo; other non-zero levels queue 0x5D at once.
                        if (isSlotInRange(curSlot) && UserState.get().premium && plot.level != 0) {
                            if (plot.level > 0) {
                                BaseScreen.showDialog(
                                        StringTable.get(109),
                                        new Command2(StringTable.get(59), new ExtraInfo(this, curSlot, plot)),
                                        Command2.exitCommand);
                                break;
                            }
                            FarmScreen screen = this;
                            screen.queueSlotAction(curSlot, (byte) 0x5D, plot.startTime, -1);
                        }
                        break;
                    case 2:
                        // isLocked is true when the plot has no cooldown or less than a minute of
                        // cooldown left, and only then is 0x5E queued.
                        if (isLocked(plot)) {
                            queueSlotAction(curSlot, (byte) 0x5E, plot.startTime, -1);
                        }
                        break;
                    // Premium prefers 0x5B when rank is positive and otherwise 0x59 when slot is
                    // positive. Non-premium users must also have a zero pending value, or a
                    // non-positive quality, otherwise notice 498 is shown.
                    case 4:
                        if (UserState.get().premium) {
                            if (plot.level > 0) {
                                if (plot.rank > 0) {
                                    queueSlotAction(curSlot, (byte) 0x5B, plot.startTime, -1);
                                } else if (plot.slot > 0) {
                                    queueSlotAction(curSlot, (byte) 0x59, plot.startTime, -1);
                                }
                            }
                        } else if (plot.level > 0) {
                            // Tracks whether the rank branch queued something. If rank is 2 and
                            // pending is 1, a notice is shown, handled stays false and the slot
                            // branch is still tried; its notice, if any, replaces the first one on
                            // the same slot.
                            boolean handled = false;
                            if (plot.rank > 0) {
                                if (plot.pending == 0) {
                                    queueSlotAction(curSlot, (byte) 0x5B, plot.startTime, -1);
                                    handled = true;
                                } else {
                                    showSlotNotice((byte) cursorIndex, StringTable.get(498));
                                }
                            }
                            if (!handled && plot.slot > 0) {
                                if (plot.quality <= 0) {
                                    queueSlotAction(curSlot, (byte) 0x59, plot.startTime, -1);
                                } else {
                                    showSlotNotice((byte) cursorIndex, StringTable.get(498));
                                }
                            }
                        }
                        break;
                    // Only fully grown plots (progressLevel 5) take 0x58; any other stage shows
                    // notice 111.
                    case 5:
                        if (UserState.get().premium && plot.level > 0) {
                            if (plot.progressLevel == 5) {
                                queueSlotAction(curSlot, (byte) 0x58, plot.startTime, -1);
                            } else {
                                showSlotNotice((byte) cursorIndex, StringTable.get(111));
                            }
                        }
                        break;
                    // Accepts only stages 3 and 4. A pending value of 3 or more shows notice 113;
                    // otherwise 0x5C is queued while rank is below 3.
                    case 6:
                        if (!UserState.get().premium && plot.level > 0) {
                            if (plot.progressLevel >= 3 && plot.progressLevel <= 4) {
                                if (plot.pending >= 3) {
                                    showSlotNotice((byte) cursorIndex, StringTable.get(113));
                                } else if (plot.rank < 3) {
                                    queueSlotAction(curSlot, (byte) 0x5C, plot.startTime, -1);
                                }
                            } else {
                                showSlotNotice((byte) cursorIndex, StringTable.get(112));
                            }
                        }
                        break;
                    // Stage 5 shows notice 114, quality of 3 or more shows notice 113, and 0x5A is
                    // queued only while slot is below 3.
                    case 7:
                        if (!UserState.get().premium && plot.level > 0) {
                            if (plot.progressLevel == 5) {
                                showSlotNotice((byte) cursorIndex, StringTable.get(114));
                            } else if (plot.quality >= 3) {
                                showSlotNotice((byte) cursorIndex, StringTable.get(113));
                            } else if (plot.slot < 3) {
                                queueSlotAction(curSlot, (byte) 0x5A, plot.startTime, -1);
                            }
                        }
                        break;
                    // Applies to any plot without checking its level. It needs stage 5 and a zero
                    // count; a positive count shows notice 116.
                    case 8:
                        if (!UserState.get().premium) {
                            if (plot.progressLevel != 5) {
                                showSlotNotice((byte) cursorIndex, StringTable.get(111));
                            } else if (plot.count > 0) {
                                showSlotNotice((byte) cursorIndex, StringTable.get(116));
                            } else {
                                queueSlotAction(curSlot, (byte) 0x57, plot.startTime, -1);
                            }
                        }
                        break;
                    // Plot types 1 and 2 need an empty plot and queue 0x55; type 3 needs an
                    // occupied plot of kind 0 that is not fully grown and queues 0x54. Both pass
                    // the item's plotId as the parameter.
                    case 9: // Use the selected item (premium)
                        if (UserState.get().premium) {
                            if (selectedPlot.plotType == 1 || selectedPlot.plotType == 2) {
                                if (plot.level != 0) {
                                    // Shown when the cell already holds a plant; nothing is
                                    // queued.
                                    showSlotNotice((byte) cursorIndex, "Mảnh đất này đã có cây");
                                    break;
                                }
                                queueSlotAction(curSlot, (byte) 0x55, plot.startTime, selectedPlot.plotId);
                                // Moves the popup on to its next item once an item has been used
                                // on this plot.
                                plantSelected();
                            } else if (selectedPlot.plotType == 3 && plot.level > 0 && plot.kind == 0 && plot.progressLevel < 5) {
                                queueSlotAction(curSlot, (byte) 0x54, plot.startTime, selectedPlot.plotId);
                                plantSelected();
                            }
                        }
                        break;
                }
                break;
            }

            // Confirmed purchase: sends a request carrying the user id, then resets the local user
            // state without waiting for a reply.
            case 0x08: {
                BaseScreen.setBusy(true);
                int userId = AppConfig.recordConfig.userId;
                Message msg = new Message(0x6C);
                try {
                    msg.getWriter().writeByte(0x01);
                    msg.getWriter().writeByte(0x60);
                    msg.getWriter().writeInt(userId);
                } catch (Exception e) {
                }
                AppConnection.instance.send(msg);
                msg.finish();
                UserState.get().reset();
                break;
            }

            // Order matters here: user state and shop are reset, then releaseResources drops the
            // images and the singleton before the scene is reset and area selection is shown.
            case 0x09: { // Leave the farm
                BaseScreen.setBusy(true);
                UserState.get().reset();
                ShopScreen.reset(true);
                releaseResources();
                RefreshTask task = new RefreshTask();
                task.start();
                Screen.animators.addElement(task);
                WorldScene.resetScene();
                new AreaSelectScreen().navigateTo(0);
                break;
            }

            // Fired by the confirm button of showCostWarning (id 10); removes the popup and stops
            // the farm controller.
            case 0x0A:
                removePopup();
                BaseScreen.setBusy(true);
                FarmController.stop();
                break;

            // Main-menu entry 11: closes the menu and opens a new ShopScreen.
            case 0x0B: {
                closeMenu();
                refreshMenu();
                ShopScreen.reset(false);
                ShopScreen shopScreen = new ShopScreen((byte) 0x1B, (byte) 0, (byte) 0);
                shopScreen.navigateTo(1);
                break;
            }

            // Premium-only main-menu entry 12: sends a short action request and marks the screen
            // busy.
            case 0x0C:
                BaseScreen.setBusy(true);
                AreaSprite.sendAction(0x6C, (byte) 0x12, (byte) 120);
                break;

            // Selection in the state 1 menu: index 0 re-enters onAction as 0x2B and index 1 as
            // 0x2C, each wrapped in the Object[] form that onAction expects.
            case 0x12: // Menu item click while screenState is 1
                selectedIndex = mainMenu.getSelectedIndex();
                if (selectedIndex < 0) break;
                switch (selectedIndex) {
                    case 0:
                        onAction(new Object[]{new Command2(0x2B, "", instance)});
                        break;
                    case 1:
                        onAction(new Object[]{new Command2(0x2C, "", instance)});
                        break;
                }
                break;

            // The effects list's button fires this; the three options each carry the picked item
            // in their data field.
            case 0x26: { // Options for the picked list item
                if (Screen.popupStack != null) {
                    ItemData selected = Screen.popupStack.pickItem(true);
                    if (selected != null) {
                        Vector menuItems = new Vector();
                        Command2 joinContest = new Command2(0x27, "Dự thi", this);
                        joinContest.data = selected;
                        Command2 giftFriend = new Command2(0x28, "Tặng bạn", this);
                        giftFriend.data = selected;
                        Command2 removeEntry = new Command2(0x29, "Xóa", this);
                        removeEntry.data = selected;

                        menuItems.addElement(joinContest);
                        menuItems.addElement(giftFriend);
                        menuItems.addElement(removeEntry);

                        showMenu(menuItems, 2);
                    }
                }
                break;
            }

            // Acts only on an entry that is not yet enabled, and marks it enabled before sending,
            // so choosing it again sends nothing.
            case 0x27: { // Send the entry's name once
                ItemData data = (ItemData) action.data;
                ListEntry entry;
                // entry is assigned inside the condition, only after the earlier null checks pass.
                if (data != null && data.holder != null && data.holder.value != null
                        && !(entry = (ListEntry) data.holder.value).enabled) {
                    entry.enabled = true;
                    data.activate();
                    String name = entry.name;
                    Message msg = new Message(0x6C);
                    try {
                        msg.getWriter().writeByte(0x0A);
                        msg.getWriter().writeByte(0x06);
                        msg.getWriter().writeUTF(name);
                    } catch (Exception e) {
                    }
                    AppConnection.instance.send(msg);
                    msg.finish();
                }
                // The main menu is re-activated whether or not a message went out.
                if (mainMenu != null) {
                    mainMenu.activate();
                }
                break;
            }

            // Shows message 355 and activates the item when it carries a value; nothing is sent.
            case 0x28: {
                ItemData data = (ItemData) action.data;
                if (data != null && data.holder != null && data.holder.value != null) {
                    BaseScreen.showMessage(StringTable.get(355), false);
                    data.activate();
                }
                break;
            }

            // Shows the same message as 0x28, and only while a popup stack exists.
            case 0x29:
                if (Screen.popupStack != null) {
                    BaseScreen.showMessage(StringTable.get(355), false);
                }
                break;

            case 0x2B:
                Effects.get().show();
                break;

            // Copies every Effects entry into a ListEntry with kind 1. The loop counts down, so
            // the list is reversed: three entries come out as indices 2, 1, 0.
            case 0x2C: { // Effects list
                Vector effectItems = new Vector();
                int eCount = Effects.get().entries.size();
                while (--eCount >= 0) {
                    SimpleListItem eff = (SimpleListItem) Effects.get().entries.elementAt(eCount);
                    ListEntry entry = new ListEntry();
                    entry.name = eff.name;
                    entry.text = eff.text;
                    entry.value = eff.value;
                    entry.kind = 1;
                    entry.hint = eff.hint;
                    effectItems.addElement(entry);
                }
                String title = StringTable.get(326);
                Vector innerItems = effectItems;
                String innerTitle = title;
                int innerMode = 0;
                FarmScreen sourceScreen = this;
                BaseScreen.clear();
                int numItems = innerItems.size();
                // An empty list shows message 356 instead of opening a dialog.
                if (numItems == 0) {
                    BaseScreen.showMessage(StringTable.get(356), false);
                } else {
                    Items.dialogs.show(
                            (byte) innerMode, -1,
                            innerTitle, innerItems, false,
                            false, null,
                            new Command2(0x26, StringTable.get(247), sourceScreen),
                            null);
                }
                break;
            }

            // Asks before leaving state 1; yes fires 0x2E.
            case 0x2D: { // Close with confirm
                BaseScreen.showDialog(StringTable.get(105), new Command2(0x2E, StringTable.get(59), this), Command2.exitCommand);
                break;
            }

            // Returns to state 0: the popup is removed, the bonus item goes back to the avatar,
            // effects are cleared and the state 0 menu is rebuilt.
            case 0x2E: { // Execute close
                ((Screen) GameCanvas.currentScreen).removePopup();
                RefreshTask task = new RefreshTask();
                task.start();
                Screen.animators.addElement(task);
                screenState = 0;
                if (bonusPanel != null) {
                    Avatar.current.addItem(bonusPanel);
                }
                Effects.get().clear();
                Avatar.current.spawnRandom();
                rebuildMainMenu();
                refreshMenu();
                break;
            }
        }
    }

    /**
     * Builds a new FarmMenu on every call, shaped by screenState; selection fires id 5 in state 0
     * and id 0x12 in state 1.
     */
    public final void rebuildMainMenu() {
        setFocusItem(mainMenu);
        menuDirty = true;

        switch (screenState) {
            case 0: {
                if (UserState.get().premium) {
                    currentSlotImages = premiumSlotImages;
                } else {
                    currentSlotImages = basicSlotImages;
                }

                Vector icons = new Vector();
                for (int i = 0; i < currentSlotImages.length; i++) {
                    icons.addElement(currentSlotImages[i]);
                }

                mainMenu = new FarmMenu(0x24, 0x24, backAction, null, closeAction);
                // On canvases wider than 224 px the strip is centred, 224 px wide for the premium
                // set and 195 otherwise; narrower canvases use the full width between the
                // paddings. For example, canvas width 240 with premium icons puts it at x = (240 -
                // 224) >> 1 = 8.
                if (GameCanvas.canvasWidth > 0xe0) {
                    if (currentSlotImages.length == premiumSlotImages.length) {
                        mainMenu.setBounds(GameCanvas.canvasWidth - 0xe0 >> 1, GameCanvas.canvasHeight, 0xe0, 0x28);
                    } else {
                        mainMenu.setBounds(GameCanvas.canvasWidth - 0xc3 >> 1, GameCanvas.canvasHeight, 0xc3, 0x28);
                    }
                } else {
                    mainMenu.setBounds(UiPainter.padding, GameCanvas.canvasHeight, GameCanvas.canvasWidth - (UiPainter.padding << 1), 0x28);
                }
                mainMenu.configure((byte) 1, icons, new Vector(), null, new Command2(0x05, "", this), null);
                break;
            }
            // State 1 shows two icons near the right edge, just above the bottom bar.
            case 1: {
                Vector icons = new Vector();
                icons.addElement(rareImage);
                icons.addElement(Assets.sheet.seedTile);
                mainMenu = new FarmMenu(0x24, 0x24, backAction, null, null);
                mainMenu.setBounds(
                        GameCanvas.displayWidth - 0x2a,
                        GameCanvas.canvasHeight - 0x28 - UiPainter.itemHeight,
                        0x54, 0x28);
                mainMenu.configure((byte) 1, icons, new Vector(), null,
                        new Command2(0x12, "", this), null);
                break;
            }
        }
    }

    /**
     * Each id here matches a case in onAction; this must run before any menu is built.
     */
    public final void createActions() {
        backAction = new Command2(1, StringTable.get(37), this);
        menuBackAction = new Command2(2, StringTable.get(37), this);
        buyAction = new Command2(3, StringTable.get(60), this);
        closeAction = new Command2(4, StringTable.get(15), this);
        harvestAction = new Command2(6, StringTable.get(46), this);
        sellAction = new Command2(7, StringTable.get(26), this);
    }

    /**
     * Needs selectedPlot to be set. The same image goes into both indicator arrays, so the
     * cooldown does not change what is drawn in mode 9.
     */
    public final void selectPlotMenu() {
        mode = 9; // use the selected item on plots (premium)
        rightCommand = sellAction;
        middleCommand = harvestAction;
        activeStateImages[mode] = selectedPlot.image;
        inactiveStateImages[mode] = selectedPlot.image;
    }

    /**
     * Clears dialogs, creates the popup on first use and places it above the bottom bar. It is
     * reconfigured only when both lists are given, so calling with nulls re-shows the existing
     * contents.
     */
    public final void showPopupMenu(Vector items1, Vector items2) {
        BaseScreen.clear();
        if (popupMenu == null) {
            popupMenu = new FarmMenu(0x24, 0x24, null, null, null);
        }

        popupMenu.setBounds(
                UiPainter.padding,
                GameCanvas.canvasHeight - UiPainter.topHeight - 0x28 - UiPainter.padding,
                GameCanvas.canvasWidth - (UiPainter.padding << 1),
                0x28);

        if (items1 != null && items2 != null) {
            popupMenu.configure((byte) 0, items1, items2, null,
                    new Command2(1, StringTable.get(10), popupMenu), null);
        }

        markMenuDirty();
        attachItem(popupMenu);
    }

    public final void refreshPopup() {
        // Needs showPopupMenu to have created the popup first.
        popupMenu.bind(this);
    }

    /**
     * Sets the flag that makes refreshMenu re-attach the main menu, and rebinds the menu if one
     * exists.
     */
    public final void markMenuDirty() {
        menuDirty = true;
        if (mainMenu != null) {
            mainMenu.bind(this);
        }
    }

    /**
     * Drops the image references so they can be collected, then clears shared caches and the
     * active menu; called when leaving the farm.
     */
    private void releaseResources() {
        selectionImage = null;
        plotBackground = null;
        emptyPlotImage = null;
        leftBadgeIcon = null;
        rightBadgeIcon = null;
        plotFrameImage = null;
        lockedPlotImage = null;
        emptySlotImage = null;
        for (int i = 0; i < 10; i++) {
            cropImages[i] = null;
        }
        fieldBackground = null;
        plantImage = null;
        sproutImage = null;
        growingImage = null;
        wateredPlotImage = null;
        harvestImage = null;
        plotHarvestedImage = null;
        basicSlotImage = null;
        slotHighlightImage = null;
        dimmedImage = null;
        premiumSlotImages[0] = null;
        premiumSlotImages[1] = null;
        premiumSlotImages[2] = null;
        premiumSlotImages[3] = null;
        premiumSlotImages[4] = null;
        premiumSlotImages[5] = null;
        basicSlotImages[0] = null;
        basicSlotImages[1] = null;
        basicSlotImages[2] = null;
        basicSlotImages[3] = null;
        basicSlotImages[4] = null;
        for (int i = 0; i < 8; i++) {
            activeStateImages[i] = null;
            inactiveStateImages[i] = null;
        }
        // With the instance cleared, the next getInstance builds a new screen.
        instance = null;
        Effects.get().clear();
        Assets.clearFonts();
        Assets.clearIcons();
        Assets.clearCache();
        ShopScreen.reset(false);
        FarmMenu.activeMenu = null;
    }

    /**
     * When the popup holds a single item it is hidden and re-shown without reconfiguring it, and
     * mode 101 ends item use; otherwise focus moves to the next item.
     */
    private void plantSelected() {
        int menuCount = popupMenu.getItemCount();
        if (menuCount == 1) {
            popupMenu.hide();
            showPopupMenu(null, null);
            mode = 101;
        } else {
            popupMenu.focusNext();
        }
    }

    /**
     * Both lines are built the same way whether or not the user has enough; only the presence of
     * the confirm button (id 10) differs. For example, with 500 coins and requiredGold 800,
     * hasEnough becomes false and the dialog offers only exit.
     */
    public final void showCostWarning(int requiredGold, int requiredHoney) {
        Vector messages = new Vector();
        boolean hasEnough = true;

        if (AppConfig.recordConfig.coins < requiredGold) {
            messages.addElement(StringTable.get(107) + MathUtil.formatDotted((long) requiredGold) + " " + StringTable.get(84));
            hasEnough = false;
        } else {
            messages.addElement(StringTable.get(107) + MathUtil.formatDotted((long) requiredGold) + " " + StringTable.get(84));
        }

        if (AppConfig.recordConfig.points < requiredHoney) {
            messages.addElement(StringTable.get(108) + requiredHoney);
            hasEnough = false;
        } else {
            messages.addElement(StringTable.get(108) + requiredHoney);
        }

        Command2 buyCmd = null;
        if (hasEnough) {
            buyCmd = new Command2(10, StringTable.get(59), this);
        }

        // showLines takes an array, so the Vector is copied in order.
        String[] messageArray = new String[messages.size()];
        for (int i = 0; i < messageArray.length; i++) {
            messageArray[i] = (String) messages.elementAt(i);
        }

        Items.dialogs.showLines(
                "",
                StringTable.get(106),
                messageArray,
                null,
                buyCmd,
                Command2.exitCommand,
                false);
    }

    public static void touchSaveTime() {
        // Restarts the two-minute sync timer that update checks.
        lastSaveTime = System.currentTimeMillis();
    }

    /**
     * Runs every frame. The timers here count milliseconds, except actionCooldown, which counts
     * calls.
     */
    public final void update() {
        super.update();
        long currentTime = System.currentTimeMillis();

        // Syncs once more than 120000 ms have passed, using the user id from recordConfig for
        // premium users and from fallbackConfig otherwise.
        if (currentTime - lastSaveTime > 120000L) {
            // Periodic user sync every 2 minutes
            if (UserState.get().premium) {
                FarmController.sendUserSync(AppConfig.recordConfig.userId);
            } else {
                FarmController.sendUserSync(AppConfig.fallbackConfig.userId);
            }
            lastSaveTime = currentTime;
        }

        // Auto-clear busy states
        int waterCount = slotBusy.length;
        // Clears busy flags older than 5000 ms, so a slot whose reply never arrives does not stay
        // blocked.
        for (int i = waterCount; --i >= 0;) {
            if (slotBusy[i] && currentTime - slotBusyStart[i] > 5000L) {
                slotBusy[i] = false;
            }
        }

        // Six frames at 100 ms each give a 600 ms busy-sprite cycle.
        if (currentTime - animationTime > 100L) {
            animationFrame = (animationFrame + 1) % 6;
            animationTime = currentTime;
        }

        // Send batch messages after delay
        if (currentTime - messageBatchStart >= 1500L && !pendingMessages.isEmpty()) {
            FarmController.sendBatch(pendingMessages);
            pendingMessages.removeAllElements();
        }

        if (actionCooldown > 0) {
            actionCooldown--;
        }

        // Refresh progress of enabled plots
        if (UserState.get() != null) {
            for (int i = 0; i < UserState.get().slotCount; i++) {
                if (UserState.get().slotEnabled[i]) {
                    ProgressState plot = UserState.get().slot(i);
                    if (plot.cooldown != 0) {
                        byte minutes = plot.minutesLeft;
                        byte seconds = plot.secondsLeft;
                        boolean zeroTime = minutes == 0 && seconds == 1;
                        if (!zeroTime) {
                            plot.updateProgress();
                            plot.updateIcon();
                        }
                    }
                }
            }
        }

        // Update floating text objects
        int textCount = floatingTexts.length;
        while (--textCount >= 0) {
            floatingTexts[textCount].update(currentTime);
        }

        // Cursor.update runs twice on each coordinate per frame, so whatever step it takes is
        // applied twice.
        cursorPosition.update();
        cursorPositionY.update();
        cursorPosition.update();
        cursorPositionY.update();

        // The avatar moves on its own only in state 0 when tutorialActive was set by resetScreen.
        if (tutorialActive && screenState == 0) {
            Avatar.current.wander();
        }

        if (screenState == 1) {
            Effects.get().tick();
        }

        Assets.flushCache();
    }

    public final void onShow() {
        // The screen is shown only after the world background has loaded; until then the call does
        // nothing.
        if (WorldScene.backgroundLoaded) {
            super.onShow();
        }
    }

    /**
     * Draws back to front: world backdrop, plots, overlays, avatar, HUD, cursor tooltip, notices,
     * mode indicator, floating texts and, in state 1, effects.
     */
    public final void paint() {
        WorldScene.clearBackdrop();
        WorldScene.setViewOffset(fieldOffsetX, fieldOffsetY);
        WorldScene.drawBackground();

        // Draw plots
        int baseX = 0x4f + fieldOffsetX;
        int baseY = 0x6d + fieldOffsetY;
        int plotWidth = plotFrameImage.getWidth();
        int plotHeight = plotFrameImage.getHeight();

        // All 16 tiles come from GridSolver.grid: row n >> 2 and column n % 4, each value minus
        // one indexing cropImages.
        if (screenState == 1) {
            // Full 4x4 grid of tiles
            GridSolver.fillGrid();
            for (int n = 0; n < 0x10; n++) {
                int px = baseX + (n % 4) * plotWidth;
                int py = baseY + (n / 4) * plotHeight;
                GameCanvas.graphics.drawImage(
                        cropImages[GridSolver.grid[n >> 2][n % 4] - 1], px, py, 0);
            }
        } else {
            // Field view
            byte slotCount = UserState.get().slotCount;
            int targetWidth = plotHeight;
            int targetHeight = plotWidth;
            int plotBaseX = baseY;
            int plotBaseY = baseX;
            byte sc = slotCount;

            FarmScreen self = this;
            GridSolver.solve();

            for (int i = 0; i < sc; i++) {
                int px = plotBaseY + (i % 4) * targetHeight;
                int py = plotBaseX + (i / 4) * targetWidth;

                // A disabled slot shows only the empty-slot image.
                if (!UserState.get().slotEnabled[i]) {
                    GameCanvas.graphics.drawImage(self.emptySlotImage, px, py, 0);
                } else {
                    ProgressState plot = UserState.get().slot(i);
                    // The local flag is true for levels 0x38 and 0x39. While isLocked(plot) is
                    // false, those levels draw their grid tile and other levels draw the frame;
                    // once it is true, the locked image is drawn.
                    boolean isLocked = (plot.level == 0x38) || (plot.level == 0x39);

                    if (!isLocked(plot)) {
                        if (isLocked) {
                            GameCanvas.graphics.drawImage(
                                    self.cropImages[GridSolver.grid[i >> 2][i % 4] - 1], px, py, 0);
                        } else {
                            GameCanvas.graphics.drawImage(self.plotFrameImage, px, py, 0);
                        }
                    } else {
                        GameCanvas.graphics.drawImage(self.lockedPlotImage, px, py, 0);
                    }

                    // Plots of non-zero kind get the field background drawn over their base image.
                    if (plot.kind != 0) {
                        GameCanvas.graphics.drawImage(self.fieldBackground, px, py, 0);
                    }

                    // Icons are anchored at HCENTER | BOTTOM (0x21), 3 px above the cell's bottom
                    // edge.
                    if (plot.level != 0) {
                        Image icon = plot.icon;
                        if (icon != null) {
                            // For levels 0x38 and 0x39 the icon is skipped when it is the
                            // empty-plot image, leaving the grid tile visible.
                            if (!isLocked || icon != FarmScreen.getInstance().emptyPlotImage) {
                                GameCanvas.graphics.drawImage(icon,
                                        px + (targetHeight >> 1),
                                        py + targetWidth - 3,
                                        0x21);
                            }

                            Font numFont = Assets.numberFont;
                            // A positive rank draws a badge at the bottom-left corner with its
                            // number to the right (anchor LEFT | BOTTOM, text LEFT | TOP); a
                            // positive slot value does the same at the bottom-right, 6 px in from
                            // the edge.
                            if (plot.rank > 0) {
                                GameCanvas.graphics.drawImage(self.leftBadgeIcon,
                                        px, py + targetWidth, 0x24);
                                numFont.drawString(GameCanvas.graphics,
                                        Integer.toString(plot.rank),
                                        px + self.leftBadgeIcon.getWidth(),
                                        py + targetWidth - numFont.getHeight(), 0x14);
                            }
                            if (plot.slot > 0) {
                                GameCanvas.graphics.drawImage(self.rightBadgeIcon,
                                        px + targetHeight - 6 - self.rightBadgeIcon.getWidth(),
                                        py + targetWidth, 0x24);
                                numFont.drawString(GameCanvas.graphics,
                                        Integer.toString(plot.slot),
                                        px + targetHeight - 6,
                                        py + targetWidth - numFont.getHeight(), 0x14);
                            }
                        } else {
                            // Without an icon, a grey 10 px square stands in, and updateIcon is
                            // asked to prepare one for later frames.
                            GameCanvas.graphics.setColor(128, 128, 128);
                            GameCanvas.graphics.fillRect(px, py, 10, 10);
                            plot.updateIcon();
                        }
                    }

                    // Slots waiting on a reply show the animated sprite centred above the cell,
                    // half its frame height above the top edge.
                    if (self.slotBusy[i]) {
                        int cursorH = Assets2.cursorSprite.frameHeight;
                        Assets2.cursorSprite.paint(
                                GameCanvas.graphics,
                                self.animationFrame,
                                px + (targetHeight >> 1),
                                py - (cursorH >> 1),
                                0, 0x11);
                    }
                }
            }

            // Draw empty slots beyond purchased count
            for (int i = sc; i < UserState.get().totalSlots; i++) {
                int px = plotBaseY + (i % 4) * targetHeight;
                int py = plotBaseX + (i / 4) * targetWidth;
                GameCanvas.graphics.drawImage(self.emptySlotImage, px, py, 0);

                if (i == UserState.get().slotCount && UserState.get().premium) {
                    GameCanvas.graphics.drawImage(self.selectionImage, px, py, 0);
                }
            }
        }

        WorldScene.drawOverlays();

        // Avatar with energy gauge (premium, large screen)
        if (tutorialActive) {
            GameCanvas.graphics.translate(WorldScene.viewX, WorldScene.viewY);
            HudRenderer.drawGauge(
                    Avatar.current.x - 15,
                    Avatar.current.y - Avatar.screenHeight + 10,
                    30, 4, AppConfig.recordConfig.energy,
                    AppConfig.recordConfig.maxEnergy);
            Avatar.current.drawImage();
            GameCanvas.graphics.translate(-WorldScene.viewX, -WorldScene.viewY);
        }

        // HUD
        if (UserState.get().premium) {
            hudTarget = AppConfig.recordConfig;
        } else {
            hudTarget = AppConfig.fallbackConfig;
        }

        if (hudTarget != null) {
            HudRenderer.drawUnitInfo(hudTarget, 3, 1, tutorialHint);
        }

        // Tooltip for the plot under the cursor
        if (mode > 0 && mode <= 9 && mode != 3) {
            byte slotCount = UserState.get().slotCount;
            Graphics g = GameCanvas.graphics;
            int targetWidth = plotHeight;
            int targetHeight = plotWidth;
            int plotBaseX = baseY;
            int plotBaseY = baseX;
            byte sc = slotCount;
            FarmScreen self = this;

            for (int i = 0; i < sc; i++) {
                // An active notice takes the place of the tooltip for that slot.
                if (slotMessageTimes[i] != -1L) continue;

                int px = plotBaseY + (i % 4) * targetHeight;
                int py = plotBaseX + (i / 4) * targetWidth;
                ProgressState plot = UserState.get().slot(i);

                if (self.cursorIndex != i || plot.level <= 0) continue;

                // Fully grown plots get a score panel; plots at other stages get a stage and
                // progress panel. showSlotDetails hides both for some menu choices.
                if (plot.progressLevel == 5) {
                    if (self.showSlotDetails()) {
                        Font tooltipFont = Assets.labelFont;
                        int fontH = tooltipFont.getHeight();
                        // Width is the width of string 118 plus 6 plus a 32 px icon column. Height
                        // is two lines plus 9, and each optional line adds fontH + 3; with fontH
                        // 12 and only stage positive that gives 24 + 9 + 15 = 48.
                        int tipW = tooltipFont.stringWidth(StringTable.get(118)) + 6 + 0x20;
                        int tipH = (fontH << 1) + 9;

                        ProgressState info = UserState.get().slot(i);
                        if (info.stage > 0) tipH += fontH + 3;
                        if (info.count > 0) tipH += fontH + 3;

                        // Centred over the cell, raised by its height plus 10, then clamped inside
                        // the canvas.
                        px += (self.lockedPlotImage.getWidth() - tipW) >> 1;
                        py -= tipH + 0xa;

                        if (px < 0) px = 0;
                        if (px + tipW > GameCanvas.canvasWidth) px = GameCanvas.canvasWidth - tipW;
                        if (py < 0) py = 0;
                        if (py + tipH > GameCanvas.canvasHeight) py = GameCanvas.canvasHeight - tipH;

                        g.setColor(0xffffff);
                        HudRenderer.drawPanel(px, py, tipW, tipH, g);

                        Image plantIcon = Assets.loadImage(info.level);
                        int iconY = py + (tipH - 0x1e >> 1);

                        if (plantIcon != null) {
                            g.setColor(0xffffff);
                            HudRenderer.drawFilledBox(px + 3, iconY, 0x1e, 0x1e, g);
                            g.drawImage(plantIcon, px + 3, iconY, 0);
                        } else {
                            g.setColor(128, 128, 128);
                            g.fillRect(px + 5, iconY + 2, 10, 10);
                        }

                        // Text is centred in the column to the right of the 32 px icon area.
                        int textW = tipW - 0x20;
                        px += 0x20;
                        int textY = py + 3;

                        tooltipFont.drawString(g,
                                StringTable.get(4) + ": " + info.score,
                                px + (textW >> 1), textY, 0x11);
                        textY += tooltipFont.getHeight() + 3;

                        if (info.stage > 0) {
                            tooltipFont.drawString(g,
                                    StringTable.get(119) + " " + info.stage,
                                    px + (textW >> 1), textY, 0x11);
                            textY += tooltipFont.getHeight() + 3;
                        }

                        if (info.count > 0) {
                            tooltipFont.drawString(g,
                                    StringTable.get(122) + " " + info.count,
                                    px + (textW >> 1), textY, 0x11);
                            tooltipFont.getHeight();
                        }
                    }
                } else if (self.showSlotDetails()) {
                    ProgressState info = UserState.get().slot(i);
                    String stageText = StringTable.get(289) + " " + info.progressLevel;

                    // Canvases under 180 px use short stage labels for levels 0 to 4; other levels
                    // keep the longer default text.
                    if (GameCanvas.canvasWidth < 180) {
                        switch (info.progressLevel) {
                            case 0: stageText = StringTable.get(308); break;
                            case 1: stageText = StringTable.get(309) + " I"; break;
                            case 2: stageText = StringTable.get(309) + " II"; break;
                            case 3: stageText = StringTable.get(309) + " III"; break;
                            case 4: stageText = StringTable.get(309) + " IV"; break;
                        }
                    }

                    // Each stage lasts duration / 5, and timeLeft is the time spent in the current
                    // stage. For example, duration 600, elapsed 250 and progressLevel 2 give 120
                    // per stage and 250 - 240 = 10, shown as (10/120).
                    int stageProgress = info.duration / 5;
                    int timeLeft = info.elapsed - stageProgress * info.progressLevel;
                    String timeText = stageText + " ("
                            + MathUtil.formatCommas((long) timeLeft) + "/"
                            + MathUtil.formatCommas((long) stageProgress) + ")";

                    String scoreText = StringTable.get(290) + ": "
                            + MathUtil.formatCommas((long) info.baseValue)
                            + StringTable.get(291);

                    Image plantIcon = Assets.loadImage(info.level);
                    int iconW = plantIcon != null ? plantIcon.getWidth() : 0x1e;
                    Font tooltipFont = Assets.labelFont;
                    int fontH = tooltipFont.getHeight();
                    // Width is the wider text line plus two paddings plus the icon width; height
                    // fits three rows of fontH + 3.
                    int tipW = MathUtil.max(tooltipFont.stringWidth(timeText),
                            tooltipFont.stringWidth(scoreText))
                            + (UiPainter.padding << 1) + iconW;
                    int tipH = (fontH + 3) * 3;

                    px += (self.lockedPlotImage.getWidth() - tipW) >> 1;
                    py -= tipH + 0xa;

                    if (px < 0) px = 0;
                    if (px + tipW > GameCanvas.canvasWidth) px = GameCanvas.canvasWidth - tipW;
                    if (py < 0) py = 0;
                    if (py + tipH > GameCanvas.canvasHeight) py = GameCanvas.canvasHeight - tipH;

                    g.setColor(0xffffff);
                    HudRenderer.drawPanel(px, py, tipW, tipH, g);

                    int iconY = py + (tipH - 0x1e >> 1);
                    if (plantIcon != null) {
                        g.drawImage(plantIcon, px + 3, iconY, 0);
                    } else {
                        g.setColor(128, 128, 128);
                        g.fillRect(px + 5, iconY + 2, 10, 10);
                    }

                    int textX = px + (iconW + UiPainter.padding);
                    int barY = py + 4;
                    // The bar takes half of the width left after the icon and 6 px, and its fill
                    // scales with percent: barW 62 at 50 percent fills 30 px.
                    int barW = tipW - iconW - 6 >> 1;
                    g.setColor(5781541);
                    g.fillRect(textX, barY, barW, fontH >> 1);
                    int fillW = info.percent * (barW - 2) / 100;
                    g.setColor(6275294);
                    g.fillRect(textX + 1, barY + 1, fillW, (fontH >> 1) - 2);

                    int textY = barY + ((fontH >> 1) + 3);
                    tooltipFont.drawString(g, timeText, textX, textY, 0x14);
                    textY += fontH + 3;
                    tooltipFont.drawString(g, scoreText, textX, textY, 0x14);
                }
            }
        }

        drawSlotNotices(baseX, plotWidth, baseY, plotHeight, GameCanvas.graphics);

        int currentMode = mode;
        // Modes 3, 10, 100 and 101 draw no indicator. Other modes pick the inactive image while
        // actionCooldown is positive and the active image otherwise.
        switch (currentMode) {
            case 3:
            case 100:
            case 101:
            case 10:
                // No mode-specific graphic
                break;
            default:
                // Draw state-specific indicator image
                Image activeIndicator;
                if (actionCooldown > 0) {
                    activeIndicator = inactiveStateImages[mode];
                } else {
                    activeIndicator = activeStateImages[mode];
                }
                if (activeIndicator != null) {
                    // Anchor 3 (HCENTER | VCENTER) centres the indicator on the cursor
                    // coordinates.
                    GameCanvas.graphics.drawImage(
                            activeIndicator,
                            cursorPosition.y,
                            cursorPositionY.y,
                            3);
                }
                break;
        }

        // Floating text objects
        int textCount = floatingTexts.length;
        while (--textCount >= 0) {
            floatingTexts[textCount].draw(0, 0);
        }

        // Closes the inbox screen on every paint of the farm.
        InboxScreen.dismiss();

        if (screenState == 1) {
            Effects.get().draw();
        }
    }

    /**
     * True when the plot has no cooldown or fewer than 60 s of it remain, since the remaining
     * seconds are divided down to whole minutes. For example, a 300 s cooldown started 250 s ago
     * leaves 50 s, which is 0 minutes, so true; started 200 s ago it leaves 100 s, which is 1
     * minute, so false.
     */
    public static boolean isLocked(ProgressState plot) {
        if (plot.cooldown == 0) return true;
        long alreadyElapsed = (System.currentTimeMillis() - plot.startMillis) / 1000L;
        long remainning = (long) plot.cooldown - alreadyElapsed;
        long minutesLeft = remainning / 0x3cL;
        return minutesLeft <= 0L;
    }

    /**
     * The superclass sees each key first. In modes 0 to 9, a press (event 0) moves the cursor over
     * the 4 by 4 grid and re-targets the indicator.
     */
    public final boolean handleKey(int event, int key) {
        if (super.handleKey(event, key)) {
            return true;
        }

        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                if (event == 0) {
                    switch (key) {
                        case -4: // right
                            // Right and left stop at the row edges instead of wrapping to the next
                            // row.
                            if (cursorIndex % 4 != 3) cursorIndex++;
                            break;
                        case -3: // left
                            if (cursorIndex % 4 != 0) cursorIndex--;
                            break;
                        case -2: // down
                            if (mode != 100 && mode != 101) {
                                // Moving down wraps from the bottom row to the top: index 14
                                // becomes (14 + 4) % 16 = 2.
                                cursorIndex = (cursorIndex + 4) % 0x10;
                            }
                            break;
                        case -1: // up
                            // Moving up wraps from the top row to the bottom: index 2 becomes 16 +
                            // 2 - 4 = 14.
                            if (cursorIndex < 4) {
                                cursorIndex = 0x10 + cursorIndex - 4;
                            } else {
                                cursorIndex -= 4;
                            }
                            break;
                        default:
                            return false;
                    }
                    updateCursorPosition();
                    return true;
                }
                break;
            }
            // Modes 100 and 101 leave key handling to the superclass and report the key as not
            // consumed.
            case 100: {
                if (event == 0) return false;
                break;
            }
            case 101: {
                break;
            }
            default:
                return false;
        }
        return false;
    }

    public final void clearBusy() {
        // Frees every slot at once, without waiting for the 5 s timeout.
        for (int i = 0; i < slotBusy.length; i++) {
            slotBusy[i] = false;
        }
    }

    /**
     * Marks the slot busy with a timestamp and starts the batch timer if the queue is empty. A
     * record whose action differs from the last queued one flushes the queue first, so every batch
     * carries a single action id.
     */
    private void queueSlotAction(int slot, byte action, long time, int param) {
        slotBusy[slot] = true;
        slotBusyStart[slot] = System.currentTimeMillis();
        if (pendingMessages.isEmpty()) {
            messageBatchStart = System.currentTimeMillis();
        }
        // A different action flushes the queued batch first
        if (!pendingMessages.isEmpty() && action != ((RecordStorage) pendingMessages.lastElement()).id) {
            FarmController.sendBatch(pendingMessages);
            pendingMessages.removeAllElements();
        }
        RecordStorage record = new RecordStorage(action, time, param);
        pendingMessages.addElement(record);
    }

    private static boolean isSlotInRange(int slot) {
        // True for any slot up to and including slotCount, so the purchase cell just past the
        // owned slots also passes.
        if (slot <= UserState.get().slotCount) return true;
        return false;
    }

    /**
     * Needs mainMenu to exist. It re-attaches the menu above the bottom bar when dirty, activates
     * the remembered icon or else the first, sets mode 101, and picks the soft-key commands by
     * tier and screenState.
     */
    public final void refreshMenu() {
        setFocusItem(popupMenu);

        if (menuDirty) {
            mainMenu.bottom = GameCanvas.canvasHeight;
            mainMenu.panelY = GameCanvas.canvasHeight - UiPainter.topHeight - 0x28 - UiPainter.padding;
            attachItem(mainMenu);
        }
        menuDirty = false;

        ItemData selected = mainMenu.itemAt(selectedIndex);
        if (selected != null) {
            selected.activate();
        } else {
            mainMenu.itemAt(0).activate();
        }

        // Mode 101 stops arrow movement over the grid and hides the indicator until a new menu
        // choice sets a mode.
        mode = 101;

        if (UserState.get().premium) {
            if (screenState == 1) {
                mainMenu.leftCommand = new Command2(0x2D, StringTable.get(60), this);
            } else {
                mainMenu.leftCommand = closeAction;
            }
            ((FarmMenu) mainMenu).rightCommand = backAction;
        } else {
            mainMenu.leftCommand = buyAction;
            ((FarmMenu) mainMenu).rightCommand = menuBackAction;
        }
    }

    /**
     * Premium users see details for every menu index except 1 and 3, and other users for every
     * index except 0, 1 and 3.
     */
    private boolean showSlotDetails() {
        boolean isPremium = UserState.get().premium;
        int slotIdx = selectedIndex;

        if (isPremium) {
            if (slotIdx != 1 && slotIdx != 3) return true;
        } else {
            if (slotIdx != 0 && slotIdx != 1 && slotIdx != 3) return true;
        }
        return false;
    }

    /**
     * Returns to the field state, clears effects if state 1 was active, solves the grid, rebuilds
     * the menu and navigates to this screen.
     */
    public final void resetScreen() {
        if (screenState != 0) {
            screenState = 0;
            Effects.get().clear();
        }
        selectedIndex = 0;
        // With a premium user, a 240 px canvas sets tutorialActive and a 176 px canvas sets
        // tutorialHint instead.
        tutorialActive = UserState.get().premium && GameCanvas.canvasWidth > 0xb4;
        tutorialHint = UserState.get().premium && GameCanvas.canvasWidth <= 0xb4;
        GridSolver.solve();
        rebuildMainMenu();
        refreshMenu();
        RefreshTask task = new RefreshTask();
        task.start();
        Screen.animators.addElement(task);
        navigateTo(1);
    }

    /**
     * Switches to state 1: rebuilds the menu, gives the middle key the close command (0x2D) and
     * places the avatar at x 55 facing direction 1. It takes item 5 into bonusPanel and aims
     * Effects at the avatar.
     */
    public final void openClosedMenu() {
        RefreshTask task = new RefreshTask();
        task.start();
        Screen.animators.addElement(task);
        screenState = 1;
        rebuildMainMenu();
        refreshMenu();
        middleCommand = new Command2(0x2d, "Đóng", this);
        Avatar.current.x = 0x37;
        Avatar.current.y = 0xaa;
        // Replaces the y set just above with 165 plus a random offset.
        Avatar.current.y = 0xa5 + MathUtil.nextRandom(10);
        Avatar.current.direction = 1;
        Avatar.current.moving = false;
        bonusPanel = Avatar.current.takeItem(5);
        Avatar.currentWaypoint = 1;
        Effects.targetX = Avatar.current.x;
        Effects.targetY = Avatar.current.y;
    }

    public final void hideInput() {
        // The main menu is restored before the superclass hides the input.
        refreshMenu();
        super.hideInput();
    }

    // ==================== Notice helpers ====================

    private static long[] slotMessageTimes;
    private static String[][] slotMessages;

    /**
     * Ignores slots outside 0 to slotCount - 1, and storing the time starts the notice's 4 s
     * display.
     */
    private static void setSlotNotice(byte slot, String[] msgs) {
        if (slot < 0) return;
        if (slot >= UserState.get().slotCount) return;
        slotMessageTimes[slot] = System.currentTimeMillis();
        slotMessages[slot] = msgs;
    }

    public static void showSlotNotice(byte slot, String text) {
        // Text wider than half the canvas minus 4 px is wrapped into several lines.
        int maxW = (GameCanvas.canvasWidth / 2) - 4;
        Font f = Assets.font;
        if (f.stringWidth(text) > maxW) {
            String[] lines = f.wrap(text, maxW);
            // Called only for its effect of creating the screen if it does not exist yet.
            getInstance();
            setSlotNotice(slot, lines);
        } else {
            getInstance();
            setSlotNotice(slot, new String[]{text});
        }
    }

    /**
     * Each active notice is drawn as a tooltip above its cell's top centre, sized to its widest
     * line plus 4 and to lineH × lines + 4. With 2 lines of height 12 the box is 28 px tall and
     * the first line starts 38 px above the cell. Expiry is checked after drawing, so every notice
     * is drawn at least once.
     */
    private static void drawSlotNotices(int ox, int pw, int oy, int ph, Graphics g) {
        for (int i = 0; i < UserState.get().slotCount; i++) {
            if (slotMessageTimes[i] == -1L) continue;
            int slotX = ox + (i % 4) * pw;
            int slotY = oy + (i >> 2) * ph;
            String[] msgs = slotMessages[i];
            int maxW = 0;
            for (int j = 0; j < msgs.length; j++) {
                int w = Assets.font.stringWidth(msgs[j]);
                if (w > maxW) maxW = w;
            }
            maxW += 4;
            int lineH = Assets.font.getHeight();
            int totalH = lineH * msgs.length + 4;
            HudRenderer.drawTooltip(g, slotX + (pw >> 1), slotY, maxW, totalH, 10);
            for (int j = 0; j < msgs.length; j++) {
                Assets.font.drawString(g, msgs[j],
                        slotX + (pw >> 1), slotY - 10 - totalH + lineH * j, 0x11);
            }
            // Notices expire after 4 seconds
            if (System.currentTimeMillis() - slotMessageTimes[i] >= 4000L) {
                slotMessageTimes[i] = -1L;
            }
        }
    }

    // ==================== Cursor helpers ====================

    public final void setCursorPosition(int targetX, int targetY) {
        // Sets the drawn coordinates directly, then recomputes the cell-centre targets.
        cursorPosition.y = targetX;
        cursorPositionY.y = targetY;
        updateCursorPosition();
    }

    /**
     * Writes the centre of the cell under cursorIndex into the cursors' x fields. With 40 by 40
     * frames and zero offsets, index 6 gives x = 79 + 2 × 40 + 20 = 179 and y = 109 + 40 + 20 =
     * 169.
     */
    private void updateCursorPosition() {
        int baseX = 0x4f + fieldOffsetX;
        int baseY = 0x6d + fieldOffsetY;
        int plotW = plotFrameImage.getWidth();
        int plotH = plotFrameImage.getHeight();
        int cx = baseX + (cursorIndex % 4) * plotW + (plotW >> 1);
        int cy = baseY + (cursorIndex / 4) * plotH + (plotH >> 1);
        cursorPosition.x = cx;
        cursorPositionY.x = cy;
    }

    static void queueMessageFor(FarmScreen self, int slotIndex, byte action, long plotId, int param) {
        // Whatever action and param are passed, this queues 0x5D for the slot with plotId as the
        // time value and -1 as the parameter.
        self.queueSlotAction(slotIndex, (byte) 0x5D, plotId, -1);
    }

    public static void cinitclone() {
        // Index by main-menu position: premium index 3 maps to 4, basic index 0 maps to 6.
        premiumSlotIds = new int[]{1, 0, 2, 4, 5, 3, 10};
        basicSlotIds = new int[]{6, 7, 2, 4, 8, 3};
        // Sixteen notice entries, all starting at -1 so no notice is shown.
        slotMessageTimes = new long[16];
        slotMessages = new String[16][];
        for (int i = 0; i < slotMessageTimes.length; i++) {
            slotMessageTimes[i] = -1L;
        }
    }

    /**
     * Drops all static state; the tables stay null until cinitclone runs again, and lastSaveTime 0
     * makes the next update sync at once.
     */
    public static void clears() {
        premiumSlotIds = null;
        basicSlotIds = null;
        instance = null;
        slotMessageTimes = null;
        slotMessages = null;
        lastSaveTime = 0L;
    }
}
