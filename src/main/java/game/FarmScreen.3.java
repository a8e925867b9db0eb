/*
 * Runs the farm screen as a lazily created singleton: it loads the plot artwork, builds the
 * soft-key commands and a bottom icon toolbar, and draws up to sixteen plots in a four-column
 * grid, with a cursor sprite that glides between them. Picking a toolbar icon sets `mode`, and
 * confirming on a plot turns that mode into a one-byte action kind. The action is queued per slot
 * in `pendingEvents` and sent in batches by `update`. `update` also times out busy markers,
 * advances the animation frame, ticks growing plots and refreshes the farm every two minutes.
 * Short per-slot notice bubbles live in static arrays so the static `showSlotNotice` can post them
 * from anywhere. `view` switches between the plot grid (0) and a second scene (1) driven by
 * `EffectSpawner` and `Unit.current`.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen extends BaseScreen
{
    /**
     * Maps the own-farm toolbar index to the action id used by command 5; the positions match
     * `toolbarImages`, and ids 0, 3 and 10 trigger requests instead of becoming a mode.
     */
    private static int[] primaryItemIds;
    /**
     * Maps the toolbar index to an action id when viewing another player's farm; used in place of
     * `primaryItemIds` whenever `isOwnFarm` is false.
     */
    private static int[] secondaryItemIds;
    public Image headerImage;
    public Image emptyPlotImage;
    private Image badgeLeftImage;
    private Image badgeRightImage;
    private Image plotImage;
    private Image plotLockedImage;
    private Image plotBlankImage;
    private Image[] stageImages;
    private Image waterImage;
    private Image seedImage;
    private Image fertilizerImage;
    private Image wateringCanImage;
    private Image scytheImage;
    private Image shovelImage;
    private Image hoeImage;
    private Image sackImage;
    private Image[] toolbarImages;
    private Image cropImageA;
    private Image cropImageB;
    private Image cropImageC;
    private Image[] altToolbarImages;
    private Image cursorImage;
    /**
     * Cursor sprites indexed by `mode`; index 0 is null so mode 0 draws no cursor, and slot 9 is
     * filled by `prepareBuy` with the selected item's icon.
     */
    private Image[] stageTopImages;
    /**
     * Alternate cursor sprites shown while `flashTimer` is above zero, indexed by `mode` exactly
     * like `stageTopImages`.
     */
    private Image[] stageDimImages;
    /**
     * Points at either `toolbarImages` (own farm) or `altToolbarImages` (visiting). `buildMenu`
     * compares its length with `toolbarImages` to pick the toolbar width.
     */
    private Image[] activeToolbar;
    /**
     * 0 shows the plot grid and toolbar; 1 shows the `EffectSpawner` scene with its two-icon menu
     * and a 16-tile background from `GridSolver.grid`.
     */
    private int view = 0;
    private int mapWidth;
    /**
     * Origin of the 320x320 farm drawing, centred on the screen; `offsetY` is recomputed in the
     * constructor once `mapWidth` and `plotImage` are known.
     */
    private int offsetX = Display2.halfWidth - 160;
    private int offsetY = Display2.halfHeight - 160;
    /**
     * Current action: 1–9 come from the item-id tables or `prepareBuy`; 100 and 101 make key
     * handling ignore the plot grid and hide the cursor sprite.
     */
    public int mode;
    /**
     * Index of the last chosen toolbar icon; refocused by `showMenuSection` and checked by
     * `isSlotInfoVisible`.
     */
    private int selectedSlot;
    /**
     * Plot under the cursor, 0–15 in row-major order over a 4x4 grid (column = slot % 4, row =
     * slot / 4).
     */
    private int cursorSlot;
    /**
     * Set to 3 when an action is confirmed and lowered by one each `update`, so the dim cursor
     * sprite shows for three updates.
     */
    private int flashTimer;
    private MenuCommand cmdFarm;
    private MenuCommand cmdHome;
    private MenuCommand cmdBack;
    private MenuCommand cmdClose;
    private MenuCommand cmdMarket;
    private MenuCommand cmdReturn;
    public SelectedSeed plotState;
    private UnitEffect popup;
    private int panelHeight;
    /**
     * Queued `SaveSlot` actions that all share the same kind; `queueSlotAction` flushes them early
     * when the kind changes, and `update` flushes them 1.5 s after the first was queued.
     */
    private Vector pendingEvents;
    /**
     * Time the current batch in `pendingEvents` was started; `update` compares it against the 1500
     * ms flush delay.
     */
    private long lastFlushTime;
    /**
     * Per-slot flag set while an action for that plot awaits a reply; it blocks further actions on
     * the slot and draws the busy animation. `update` clears it after 5 s.
     */
    private boolean[] slotBusy;
    /**
     * Time of the last farm refresh request; static so `markActivity` can push back the two-minute
     * refresh from outside.
     */
    private static long lastSaveTime;
    /**
     * Time each `slotBusy` flag was set, used for the 5000 ms timeout in `update`.
     */
    private long[] slotBusySince;
    private long frameTimer;
    private int animFrame;
    private User activeUser;
    private static FarmScreen instance;
    private WorkerSprite[] workers;
    /**
     * Smoothed cursor coordinates: `syncCursor` sets `target`, and `update` steps each value twice
     * per call toward it.
     */
    private SmoothValue cursorPosX;
    private SmoothValue cursorPosY;
    /**
     * True only on one's own farm on screens wider than 180 px (set in `resetToHome`); it enables
     * updating and painting `Unit.current` with its experience bar.
     */
    private boolean hasWorldEvent;
    private boolean showHint;
    public IconMenu menuPanel;
    public IconMenu activeMenu;
    /**
     * Set when `activeMenu` has been rebuilt or reopened, so that the next `showMenuSection`
     * re-adds it with a slide-in from the screen bottom.
     */
    public boolean menuDirty;
    /**
     * Start time of each slot's notice bubble, or -1 when the slot has none; bubbles expire 4000
     * ms after this time in `drawSlotNotices`.
     */
    private static long[] slotNoticeTime;
    /**
     * Text lines of each slot's notice, already wrapped to half the screen width by
     * `showSlotNotice`.
     */
    private static String[][] slotNotices;

    static {
        // Registers this class with `Static` before `cinitclone` allocates the static tables.
        Static.regClass(0x2d);
        cinitclone();
    }
    
    /**
     * Creates the screen on first use. `releaseImages` and `clears` set `instance` back to null,
     * so a later call builds a fresh screen with freshly loaded images.
     */
    public static FarmScreen getInstance()
    {
        if (instance == null)
            instance = new FarmScreen();
        return instance;
    }
    
    /**
     * Construction order matters: `loadImages` must run before the offset calculation, because it
     * sets `mapWidth` and `plotImage`, which that calculation reads.
     */
    private FarmScreen()
    {
        super(true);
        pendingEvents = new Vector();
        stageImages = new Image[10];
        toolbarImages = new Image[7];
        altToolbarImages = new Image[5];
        slotBusy = new boolean[64];
        slotBusySince = new long[64];
        animFrame = 0;
        screenId = "FARM_SCREEN";
        Farm.setScreen(this);
        loadImages();
        createCommands();
        // Measures the width of a label string; the result is not stored.
        ImageLoader.font.stringWidth((new StringBuffer()).append(Strings2.get(57)).append(": ").toString());
        Game.getInstance().isOwnFarm = true;
        selectedSlot = 0;
        cursorSlot = 0;
        cursorPosX = new SmoothValue();
        cursorPosY = new SmoothValue();
        buildWorkers();
        // Height available above the soft-key bar; also the y where the cursor starts when a
        // toolbar icon is picked.
        panelHeight = Display2.height - Layout.softkeyHeight;
        // When the map is taller than the screen, the four plot rows are centred in the panel
        // below a 37 px header, counted from the grid's 109 px offset. Example: panelHeight 280
        // and plots 40 px high give 37 + (243 − 160) / 2 − 109 = −31.
        if (mapWidth > Display2.height)
            offsetY = 37 + ((panelHeight - 37) - 4 * plotImage.getHeight()) / 2 - 109;
        else
            offsetY = 0;
        for (int i = 0; i < slotBusy.length; i++)
            slotBusy[i] = false;

    }
    
    /**
     * Creates a few `WorkerSprite`s (count is `MathUtil.random(2) + 2`), each starting at a random
     * point and roaming inside the 320x320 farm area.
     */
    private void buildWorkers()
    {
        int count = MathUtil.random(2) + 2;
        workers = new WorkerSprite[count];
        for (int i = 0; i < count; i++)
        {
            workers[i] = new WorkerSprite();
            workers[i].startX = MathUtil.random(320);
            workers[i].startY = MathUtil.random(320);
            workers[i].x = workers[i].startX;
            workers[i].y = workers[i].startY;
            workers[i].rangeWidth = 320;
            workers[i].rangeHeight = 320;
        }

    }
    
    /**
     * Reads the farm artwork from "/farm.dat" between `ImageLoader.beginLoad` and the end of the
     * method. Tool icons come from the shared `ImageLoader.icons` set, so `releaseImages` frees
     * that set as well.
     */
    private synchronized void loadImages()
    {
        ImageLoader.beginLoad();
        Resources2.open("/farm.dat");
        cursorImage = Resources2.getImage(0);
        headerImage = Resources2.getImage(22);
        emptyPlotImage = Resources2.getImage(23);
        badgeLeftImage = Resources2.getImage(54);
        badgeRightImage = Resources2.getImage(53);
        plotImage = Resources2.getImage(5);
        plotLockedImage = Resources2.getImage(7);
        plotBlankImage = Resources2.getImage(6);
        // Resource ids 43–52 fill `stageImages[0..9]`; `paint` indexes this array with a
        // `GridSolver.grid` value minus one, so grid values must be 1–10.
        for (int i = 43; i <= 52; i++)
            stageImages[i - 43] = Resources2.getImage(i);

        waterImage = Resources2.getImage(1);
        seedImage = ImageLoader.icons.seedImage;
        fertilizerImage = ImageLoader.icons.fertilizerImage;
        wateringCanImage = ImageLoader.icons.wateringCanImage;
        scytheImage = ImageLoader.icons.scytheImage;
        hoeImage = ImageLoader.icons.hoeImage;
        shovelImage = ImageLoader.icons.shovelImage;
        cropImageA = ImageLoader.icons.cropImageA;
        cropImageB = ImageLoader.icons.cropImageB;
        cropImageC = ImageLoader.icons.cropImageC;
        sackImage = Resources2.loadImage("/farm.dat", 35);
        // The seven own-farm toolbar icons in the order that `primaryItemIds` maps to action ids.
        toolbarImages = 
            new Image[] {
                seedImage, fertilizerImage, wateringCanImage, scytheImage, shovelImage, hoeImage, sackImage
            };
        // The visiting toolbar icons, mapped through `secondaryItemIds`.
        altToolbarImages = 
            new Image[] {
                cropImageA, cropImageB, wateringCanImage, scytheImage, cropImageC
            };
        // Cursor sprites indexed by mode; modes 5 and 8 share resource 12, and slot 9 stays empty
        // until `prepareBuy`.
        stageTopImages = new Image[10];
        stageTopImages[0] = null;
        stageTopImages[1] = Resources2.getImage(16);
        stageTopImages[2] = Resources2.getImage(14);
        stageTopImages[3] = Resources2.getImage(20);
        stageTopImages[4] = Resources2.getImage(18);
        stageTopImages[5] = Resources2.getImage(12);
        stageTopImages[6] = Resources2.getImage(10);
        stageTopImages[7] = Resources2.getImage(8);
        stageTopImages[8] = Resources2.getImage(12);
        stageDimImages = new Image[10];
        stageDimImages[0] = null;
        stageDimImages[1] = Resources2.getImage(17);
        stageDimImages[2] = Resources2.getImage(15);
        stageDimImages[3] = Resources2.getImage(21);
        stageDimImages[4] = Resources2.getImage(19);
        stageDimImages[5] = Resources2.getImage(13);
        stageDimImages[6] = Resources2.getImage(11);
        stageDimImages[7] = Resources2.getImage(9);
        stageDimImages[8] = Resources2.getImage(13);
        // Fixed map size; the constructor compares it with the screen height to choose a vertical
        // offset.
        mapWidth = 320;
    }
    
    /**
     * Dispatches on the `MenuCommand` passed as the first element of the argument array. Commands
     * either open menus and dialogs, change `mode`, or build and send network packets.
     */
    public final void handleCommand(Object args)
    {
        Object[] objArray = (Object[]) args;
        MenuCommand menuCommand = (MenuCommand)objArray[0];
        switch(menuCommand.id)
        {
        // Main farm menu. The second entry only appears on one's own farm, and `fillAndSort` shows
        // the list.
        case 1:
        {
            Vector items = new Vector();
            items.addElement(new MenuCommand(11, Strings2.get(21), this));
            if (Game.getInstance().isOwnFarm)
                items.addElement(new MenuCommand(12, Strings2.get(22), this));
            items.addElement(new MenuCommand(24, Strings2.get(25), Debug.instance));
            items.addElement(new MenuCommand(31, Strings2.get(23), Debug.instance));
            items.addElement(new MenuCommand(0, Strings2.get(277), Debug.instance));
            items.addElement(new MenuCommand(38, Strings2.get(310), Debug.instance));
            fillAndSort(items, 0);
            return;
        }

        // Menu for a visited farm, shown on whatever screen is current rather than on this one.
        case 2:
        {
            Vector menuItems = new Vector();
            menuItems.addElement(Debug.infoCommand);
            menuItems.addElement(new MenuCommand(38, Strings2.get(310), Debug.instance));
            menuItems.addElement(cmdBack);
            ((BaseScreen)Display2.currentScreen).fillAndSort(menuItems, 0);
            return;
        }

        case 3:
        {
            // From the second scene, "return" simply goes back to the grid; otherwise it asks for
            // confirmation and command 8 does the leaving.
            if (view == 10)
            {
                resetToHome();
                return;
            }
            MenuCommand confirmCommand = new MenuCommand(8, Strings2.get(59), this);
            Dialog2.showConfirm(Strings2.get(105), confirmCommand, MenuCommand.backCommand);
            return;
        }

        case 4:
        {
            MenuCommand confirmCommand = new MenuCommand(9, Strings2.get(59), this);
            Dialog2.showConfirm(Strings2.get(86), confirmCommand, MenuCommand.backCommand);
            return;
        }

        // A toolbar icon was picked; its index is translated to an action id through the table
        // that matches farm ownership.
        case 5:
        {
            selectedSlot = activeMenu.getSelectedIndex();
            if (selectedSlot < 0)
                return;
            int i;
            if (Game.getInstance().isOwnFarm)
                i = primaryItemIds[selectedSlot];
            else
                i = secondaryItemIds[selectedSlot];
            // Ids 0, 3 and 10 send a request and show a waiting dialog instead of changing `mode`.
            // Any other id becomes the active mode, and the soft keys switch to act (`cmdMarket`)
            // and close (`cmdClose`).
            if (i == 0)
            {
                Dialog2.showWaiting(true);
                Packet packet = new Packet(108);
                try
                {
                    packet.getOutput().writeByte(15);
                    packet.getOutput().writeByte(120);
                    packet.getOutput().writeByte(0);
                    packet.getOutput().writeByte(100);
                }
                catch(Exception ex) { }
                Network.instance.send(packet);
                packet.dispose();
            } else
            if (i == 3)
            {
                PacketSender.requestInventory();
                Dialog2.showWaiting(true);
            } else
            if (i == 10)
            {
                Dialog2.showWaiting(true);
                EffectSpawner.open();
            } else
            {
                mode = i;
                leftCommand = cmdMarket;
                rightCommand = cmdClose;
                refreshMenu();
            }
            // Puts the cursor sprite under the chosen toolbar icon so it glides up to the plot.
            // Example: screen width 240 and icon 2 give x = ((240 − 216) >> 1) + 2 × 36 = 84, with
            // y at the panel height.
            int k = selectedSlot;
            cursorPosY.value = panelHeight;
            if (Game.getInstance().isOwnFarm)
            {
                activeToolbar = toolbarImages;
                cursorPosX.value = ((Display2.width - 216) >> 1) + k * 36;
            } else
            {
                activeToolbar = altToolbarImages;
                cursorPosX.value = ((Display2.width - 180) >> 1) + k * 36;
            }
            // Sets the smoothed target to the current `cursorSlot`; the starting values above are
            // only where the slide begins.
            syncCursor();
            return;
        }

        case 6:
            showMenuSection();
            return;

        // Applies the current mode to the plot under the cursor. A busy slot ignores input, and
        // the flash starts before validation, so the cursor blinks even when nothing is queued.
        case 7:
        {
            // On one's own farm, the first locked position (index `unlockedPlots`) shows the
            // expansion info instead.
            if (Game.getInstance().isOwnFarm && cursorSlot == Game.getInstance().unlockedPlots)
                Flags.showExpandInfo();
            if (slotBusy[cursorSlot])
                return;
            flashTimer = 3;
            int slot = cursorSlot;
            if (!isSlotInRange(slot))
                return;
            TimedItem item = Game.getInstance().getPlot(slot);
            if (item == null)
                return;
            switch (mode)
            {
            // Clearing a plot: a positive crop id asks for confirmation through `ClearPlotAction`,
            // while a negative crop id queues kind 93 straight away.
            case 1:
                if (isSlotInRange(slot) && Game.getInstance().isOwnFarm && item.cropId != 0)
                {
                    if (item.cropId > 0)
                    {
                        Dialog2.showConfirm(Strings2.get(109), new MenuCommand(Strings2.get(59), new ClearPlotAction(this, slot, item)), MenuCommand.backCommand);
                        return;
                    }
                    queueSlotAction(slot, (byte)93, item.plotId, -1);
                    return;
                }
                break;
            case 2:
                // Kind 94 is queued only when the grow timer has run out (see `isPlotReady`).
                if (isPlotReady(item))
                    queueSlotAction(slot, (byte)94, item.plotId, -1);
                break;
            // On one's own farm, one press handles weeds first (kind 91), and bugs (kind 89) only
            // when the plot has no weeds.
            case 4:
                if (Game.getInstance().isOwnFarm)
                {
                    if (item.cropId <= 0)
                        break;
                    if (item.weedCount > 0)
                        queueSlotAction(slot, (byte)91, item.plotId, -1);
                    else
                    if (item.bugCount > 0)
                        queueSlotAction(slot, (byte)89, item.plotId, -1);
                    break;
                }
                if (item.cropId <= 0)
                    break;
                // When visiting, a count is only reduced if `addedWeedCount` or `addedBugCount` is
                // zero; otherwise notice 498 is shown. `handled` stops bugs from being queued in
                // the same press as weeds.
                int handled = 0;
                if (item.weedCount > 0)
                {
                    if (item.addedWeedCount == 0)
                    {
                        queueSlotAction(slot, (byte)91, item.plotId, -1);
                        handled = 1;
                    } else
                    {
                        showSlotNotice((byte)cursorSlot, Strings2.get(498));
                    }
                }
                if (handled != 0 || item.bugCount <= 0)
                    break;
                if (item.addedBugCount <= 0)
                    queueSlotAction(slot, (byte)89, item.plotId, -1);
                else
                    showSlotNotice((byte)cursorSlot, Strings2.get(498));
                break;
            case 5:
                // Kind 88 only at stage 5; earlier stages show notice 111.
                if (Game.getInstance().isOwnFarm && item.cropId > 0)
                {
                    if (item.stage == 5)
                        queueSlotAction(slot, (byte)88, item.plotId, -1);
                    else
                        showSlotNotice((byte)cursorSlot, Strings2.get(111));
                }
                break;
            case 6:
                // Kind 92 only at stages 3–4, and only while both `addedWeedCount` and `weedCount`
                // are below 3. When `addedWeedCount` is below 3 but `weedCount` has reached 3,
                // nothing happens.
                if (!Game.getInstance().isOwnFarm && item.cropId > 0)
                {
                    if (item.stage >= 3 && item.stage <= 4)
                    {
                        if (item.addedWeedCount >= 3)
                            showSlotNotice((byte)cursorSlot, Strings2.get(113));
                        else
                        if (item.weedCount < 3)
                            queueSlotAction(slot, (byte)92, item.plotId, -1);
                    } else
                    {
                        showSlotNotice((byte)cursorSlot, Strings2.get(112));
                    }
                }
                break;
            case 7:
                // Kind 90 is refused at stage 5 and once three bugs were added; it is also skipped
                // silently when `bugCount` is already 3.
                if (!Game.getInstance().isOwnFarm && item.cropId > 0)
                {
                    if (item.stage == 5)
                        showSlotNotice((byte)cursorSlot, Strings2.get(114));
                    else
                    if (item.addedBugCount >= 3)
                        showSlotNotice((byte)cursorSlot, Strings2.get(113));
                    else
                    if (item.bugCount < 3)
                        queueSlotAction(slot, (byte)90, item.plotId, -1);
                }
                break;
            case 8:
                // Kind 87 requires stage 5 and a zero `penaltyCount`. Unlike the other visiting
                // modes, this one does not check `cropId`.
                if (!Game.getInstance().isOwnFarm)
                    if (item.stage != 5)
                    {
                        showSlotNotice((byte)cursorSlot, Strings2.get(111));
                    } else
                    {
                        if (item.penaltyCount > 0)
                            showSlotNotice((byte)cursorSlot, Strings2.get(116));
                        else
                            queueSlotAction(slot, (byte)87, item.plotId, -1);
                    }
                break;
            case 9:
                // Uses the item chosen in the menu panel (`plotState`, prepared by `prepareBuy`).
                // Kinds 1 and 2 need an empty plot and queue kind 85. Kind 3 needs a planted plot
                // that is dry and below stage 5 and queues kind 84. Each success advances the
                // panel.
                if (Game.getInstance().isOwnFarm)
                {
                    if (plotState.kind == 1 || plotState.kind == 2)
                    {
                        if (item.cropId != 0)
                        {
                            String s5 = "M\u1EA3nh \u0111\u1EA5t n\u00E0y \u0111\u00E3 c\u00F3 c\u00E2y";
                            showSlotNotice((byte)cursorSlot, s5);
                            return;
                        } else
                        {
                            queueSlotAction(slot, (byte)85, item.plotId, plotState.itemId);
                            advanceMenuStep();
                            return;
                        }
                    }
                    if (plotState.kind == 3 && item.cropId > 0 && item.waterState == 0 && item.stage < 5)
                    {
                        queueSlotAction(slot, (byte)84, item.plotId, plotState.itemId);
                        advanceMenuStep();
                    }
                }
                break;
            default:
                break;
            }
            return;
        }

        // Confirmed leaving of the farm: sends the player id in a packet, then resets the game
        // state.
        case 8:
        {
            Dialog2.showWaiting(true);
            int playerId = Session.player.id;
            Packet packet = new Packet(108);
            try
            {
                packet.getOutput().writeByte(1);
                packet.getOutput().writeByte(96);
                packet.getOutput().writeInt(playerId);
            }
            catch(Exception ex) { }
            Network.instance.send(packet);
            packet.dispose();
            Game.getInstance().reset();
            return;
        }

        // Confirmed exit: resets the game and inventory and frees every image (which also drops
        // the singleton). It then disposes the farm and shows the area selection behind a
        // transition dialog.
        case 9:
        {
            Dialog2.showWaiting(true);
            Game.getInstance().reset();
            ShopScreen.resetInventory(true);
            releaseImages();
            Dialog dialog = new Dialog();
            dialog.init();
            BaseScreen.transitions.addElement(dialog);
            Farm.dispose();
            AreaSelectScreen areaSelect = new AreaSelectScreen();
            areaSelect.show(0);
            return;
        }

        // Confirmation from `showCostWarning`; the panels close before the purchase request is
        // sent.
        case 10:
            closePanels();
            Dialog2.showWaiting(true);
            Flags.buyPlot();
            return;

        // Opens the shop screen after putting the toolbar back, so it is in place on return.
        case 11:
        {
            hidePanels();
            showMenuSection();
            ShopScreen.resetInventory(false);
            ShopScreen shopScreen = new ShopScreen((byte)27, (byte)0, (byte)0);
            shopScreen.show(1);
            return;
        }

        case 12:
            Dialog2.showWaiting(true);
            PacketSender.sendCommand(108, (byte)18, (byte)120);
            return;

        // Menu of the second scene (view 1): icon 0 forwards to command 43 and icon 1 to command
        // 44.
        case 18:
            selectedSlot = activeMenu.getSelectedIndex();
            if (selectedSlot < 0)
                return;
            switch (selectedSlot)
            {
            case 0:
                handleCommand(new Object[] {
                    new MenuCommand(43, "", instance)
                });
                break;

            case 1:
                handleCommand(new Object[] {
                    new MenuCommand(44, "", instance)
                });
                break;
            }
            return;

        // Context menu for the selected list row; each of the three commands carries the row's
        // widget in `data` for commands 39–41.
        case 38:
        {
            if (BaseScreen.activeList == null)
                break;
            Widget widget = BaseScreen.activeList.getSelected(true);
            if (widget != null)
            {
                Vector vector1 = new Vector();
                MenuCommand menuCommand4 = new MenuCommand(39, "D\u1EF1 thi", this);
                menuCommand4.data = widget;
                MenuCommand menuCommand5 = new MenuCommand(40, "T\u1EB7ng b\u1EA1n", this);
                menuCommand5.data = widget;
                MenuCommand menuCommand6 = new MenuCommand(41, "X\u00F3a", this);
                menuCommand6.data = widget;
                vector1.addElement(menuCommand4);
                vector1.addElement(menuCommand5);
                vector1.addElement(menuCommand6);
                fillAndSort(vector1, 2);
            }
            return;
        }

        // Sends the row's `subtitle` only once: the `enabled` flag is set before sending, so a
        // second choice of the same row sends nothing.
        case 39:
        {
            Widget widget2 = (Widget)menuCommand.data;
            if (widget2 != null && widget2.item != null && widget2.item.data != null)
            {
                ItemDescriptor itemDescriptor1 = (ItemDescriptor)widget2.item.data;
                if (!itemDescriptor1.enabled)
                {
                    itemDescriptor1.enabled = true;
                    widget2.focus();
                    String courseCode = itemDescriptor1.subtitle;
                    Packet packet1 = new Packet(108);
                    try
                    {
                        packet1.getOutput().writeByte(10);
                        packet1.getOutput().writeByte(6);
                        packet1.getOutput().writeUTF(courseCode);
                    }
                    catch(Exception ex) { }
                    Network.instance.send(packet1);
                    packet1.dispose();
                }
            }
            if (activeMenu != null)
            {
                activeMenu.focus();
                return;
            }
            break;
        }

        // Commands 40 and 41 only show info text 355.
        case 40:
        {
            Widget widget1 = (Widget)menuCommand.data;
            if (widget1 == null || widget1.item == null || widget1.item.data == null)
                break;
            String s3 = Strings2.get(355);
            Dialog2.showInfo(s3, false);
            widget1.focus();
            return;
        }

        case 41:
        {
            if (BaseScreen.activeList == null)
                break;
            String s2 = Strings2.get(355);
            Dialog2.showInfo(s2, false);
            return;
        }

        case 43:
            EffectSpawner.getInstance().activate();
            return;

        // Turns `EffectSpawner` entries into list descriptors, walking from the last entry to the
        // first so the list shows them in reverse order. An empty result shows info 356 instead of
        // the list.
        case 44:
        {
            Vector vector = new Vector();
            int k1 = EffectSpawner.getInstance().entries.size();
            while (--k1 >= 0)
            {
                MenuItem menuItem = (MenuItem)EffectSpawner.getInstance().entries.elementAt(k1);
                ItemDescriptor itemDescriptor = new ItemDescriptor();
                itemDescriptor.subtitle = menuItem.code;
                itemDescriptor.label = menuItem.title;
                itemDescriptor.description = menuItem.description;
                itemDescriptor.iconType = 1;
                itemDescriptor.iconName = menuItem.icon;
                vector.addElement(itemDescriptor);
            }
            String s1 = Strings2.get(326);
            Dialog2.hide();
            if (vector.size() == 0)
            {
                Dialog2.showInfo(Strings2.get(356), false);
                return;
            }
            Debug.instance.showList((byte)0, -1, s1, vector, false, false, null, new MenuCommand(38, Strings2.get(247), this), null);
            return;
        }

        case 45:
            Dialog2.showConfirm(Strings2.get(105), new MenuCommand(46, Strings2.get(59), this), MenuCommand.backCommand);
            return;

        // Leaves the second scene: stops `Unit.current`, removes its popup effect, clears the
        // spawner and rebuilds the grid toolbar.
        case 46:
        {
            ((BaseScreen)Display2.currentScreen).closePanels();
            Dialog dlg = new Dialog();
            dlg.init();
            BaseScreen.transitions.addElement(dlg);
            view = 0;
            if (popup != null)
                Unit.current.removeEffect(popup);
            EffectSpawner.getInstance().clear();
            Unit.current.stop();
            buildMenu();
            showMenuSection();
            return;
        }

        default:
            break;
        }
    }
    
    /**
     * Replaces `activeMenu` for the current view and marks it dirty. The new menu starts below the
     * screen (y = `Display2.height`) so that `showMenuSection` can slide it up.
     */
    public final void buildMenu()
    {
        removePanel(activeMenu);
        menuDirty = true;
        switch(view)
        {
        default:
            break;

        case 1:
            Vector vector = new Vector();
            vector.addElement(sackImage);
            vector.addElement(ImageLoader.icons.returnImage);
            activeMenu = new IconMenu(36, 36, cmdFarm, null, null);
            // Two 36 px icons in an 84 px-wide strip, centred horizontally.
            activeMenu.setBounds(Display2.halfWidth - 42, Display2.height - 40 - Layout.menuGap, 84, 40);
            activeMenu.setItems((byte)1, vector, new Vector(), null, new MenuCommand(18, "", this), null);
            return;

        case 0:
            if (Game.getInstance().isOwnFarm)
                activeToolbar = toolbarImages;
            else
                activeToolbar = altToolbarImages;
            Vector vector1 = new Vector();
            for (int i = 0; i < activeToolbar.length; i++)
                vector1.addElement(activeToolbar[i]);

            activeMenu = new IconMenu(36, 36, cmdFarm, null, cmdBack);
            // Wide screens get a fixed-width centred strip (224 px for the seven-icon toolbar, 195
            // px otherwise). Narrow screens span the width minus padding on each side.
            if (Display2.width > 224)
                if (activeToolbar.length == toolbarImages.length)
                    activeMenu.setBounds((Display2.width - 224) >> 1, Display2.height, 224, 40);
                else
                    activeMenu.setBounds((Display2.width - 195) >> 1, Display2.height, 195, 40);
            else
                activeMenu.setBounds(Layout.padding, Display2.height, Display2.width - (Layout.padding << 1), 40);
            // Choosing an icon fires command 5, which reads `activeMenu.getSelectedIndex()`.
            activeMenu.setItems((byte)1, vector1, new Vector(), null, new MenuCommand(5, "", this), null);
            break;
        }
    }
    
    /**
     * Each command carries the id that `handleCommand` switches on, with this screen as its
     * handler.
     */
    public final void createCommands()
    {
        cmdFarm = new MenuCommand(1, Strings2.get(0x25), this);
        cmdHome = new MenuCommand(2, Strings2.get(0x25), this);
        cmdReturn = new MenuCommand(3, Strings2.get(0x3c), this);
        cmdBack = new MenuCommand(4, Strings2.get(0x0f), this);
        cmdClose = new MenuCommand(6, Strings2.get(0x2e), this);
        cmdMarket = new MenuCommand(7, Strings2.get(0x1a), this);
    }
    
    /**
     * Enters planting mode 9 and uses the chosen item's icon as both the normal and the flashing
     * cursor sprite.
     */
    public final void prepareBuy()
    {
        mode = 9;
        leftCommand = cmdMarket;
        rightCommand = cmdClose;
        stageTopImages[mode] = plotState.icon;
        stageDimImages[mode] = plotState.icon;
    }
    
    /**
     * Shows the item panel above the soft-key bar. Items are replaced only when both vectors are
     * given; `showMenu(null, null)` just repositions and re-adds the existing panel.
     */
    public final void showMenu(Vector vector, Vector vector1)
    {
        Dialog2.hide();
        if (menuPanel == null)
            menuPanel = new IconMenu(36, 36, null, null, null);
        menuPanel.setBounds(Layout.padding, (Display2.height - Layout.softkeyHeight - 40) - Layout.padding, Display2.width - (Layout.padding << 1), 40);
        if (vector != null && vector1 != null)
        {
            MenuCommand menuCommand = new MenuCommand(1, Strings2.get(10), menuPanel);
            menuPanel.setItems((byte)0, vector, vector1, null, menuCommand, null);
        }
        refreshMenu();
        addPanel(menuPanel);
    }
    
    public final void dismissMenu()
    {
        menuPanel.open(this);
    }
    
    /**
     * Reopens the toolbar for this screen and marks it dirty so the next `showMenuSection` slides
     * it in again.
     */
    public final void refreshMenu()
    {
        menuDirty = true;
        if (activeMenu != null)
            activeMenu.open(this);
    }
    
    /**
     * Drops every image reference and the singleton, then frees the shared loader caches, fonts
     * and icons and the shared menu. Only call this when leaving the farm, because `paint` reads
     * these images without null checks.
     */
    private void releaseImages()
    {
        headerImage = null;
        emptyPlotImage = null;
        cursorImage = null;
        badgeLeftImage = null;
        badgeRightImage = null;
        plotImage = null;
        plotLockedImage = null;
        plotBlankImage = null;
        for (int i = 0; i < 10; i++)
            stageImages[i] = null;

        waterImage = null;
        seedImage = null;
        fertilizerImage = null;
        wateringCanImage = null;
        scytheImage = null;
        hoeImage = null;
        shovelImage = null;
        cropImageA = null;
        cropImageB = null;
        cropImageC = null;
        toolbarImages[0] = null;
        toolbarImages[1] = null;
        toolbarImages[2] = null;
        toolbarImages[3] = null;
        toolbarImages[4] = null;
        toolbarImages[5] = null;
        altToolbarImages[0] = null;
        altToolbarImages[1] = null;
        altToolbarImages[2] = null;
        altToolbarImages[3] = null;
        altToolbarImages[4] = null;
        // Stage sprite slots 0–7 are cleared here.
        for (int i = 0; i < 8; i++)
        {
            stageTopImages[i] = null;
            stageDimImages[i] = null;
        }

        instance = null;
        EffectSpawner.getInstance().clear();
        ImageLoader.freeCache();
        ImageLoader.freeFonts();
        ImageLoader.freeIcons();
        ShopScreen.resetInventory(false);
        IconMenu.shared = null;
    }
    
    /**
     * After a successful plant: when the panel's last entry was used, the panel is cleared and
     * mode 101 hides the cursor; otherwise the panel moves to the next entry.
     */
    private void advanceMenuStep()
    {
        int menuStep;
        if ((menuStep = menuPanel.getCount()) == 1)
        {
            menuPanel.clear();
            showMenu(null, null);
            mode = 101;
        }
        else
            menuPanel.next();
        return;
    }
    
    /**
     * Lists the gold and level requirements; the confirm command (id 10) is offered only when the
     * player has at least `cashCost` gold and at least `starCost` level.
     */
    public final void showCostWarning(int cashCost, int starCost)
    {
        boolean affordable = true;
        Vector<String> vector = new Vector<>();
        if (Session.player.gold < cashCost)
        {
            vector.addElement(Strings2.get(107) + MathUtil.formatMoney((long) cashCost) + " " + Strings2.get(84));
            affordable = false;
        } else
        {
            vector.addElement(Strings2.get(107) + MathUtil.formatMoney((long) cashCost) + " " + Strings2.get(84));
        }

        if (Session.player.level < starCost)
        {
            vector.addElement(Strings2.get(108) + starCost);
            affordable = false;
        } else
        {
            vector.addElement(Strings2.get(108) + starCost);
        }

        MenuCommand menuCommand = null;
        if (affordable)
            menuCommand = new MenuCommand(10, Strings2.get(59), this);
        // Copies the vector into an array because `showMessage` takes `String[]`.
        String[] messages = new String[vector.size()];
        int idx = 0;
        while ( idx < messages.length  )
        {
            messages[idx] = (String)vector.elementAt(idx++);
        }

        Debug.instance.showMessage("", Strings2.get(106), messages, null, menuCommand, MenuCommand.backCommand, false);
    }
    
    /**
     * Restarts the two-minute countdown to the next automatic farm refresh.
     */
    public static void markActivity()
    {
        lastSaveTime = System.currentTimeMillis();
    }

    /**
     * Per-frame logic, run after the base class update. Every timer here compares wall-clock
     * milliseconds, so the rates do not depend on the frame rate.
     */
    public final void update()
    {
        super.update();
        long l = System.currentTimeMillis();

        // Refresh the farm from the server every two minutes
        if (l - lastSaveTime > 120000L)
        {
            // Asks for the farm of whoever is being viewed: the player's own farm or the visited
            // owner's.
            if (Game.getInstance().isOwnFarm)
                Flags.requestFarm(Session.player.id);
            else
                Flags.requestFarm(Session.farmOwner.id);
            lastSaveTime = l;
        }

        // A busy marker that got no reply within 5 s is cleared so the plot can be used again.
        int i = slotBusy.length;
        while (--i >= 0)
            if (slotBusy[i] && l - slotBusySince[i] > 5000L)
                slotBusy[i] = false;

        // Advances the six-frame busy animation roughly every 100 ms.
        if (l - frameTimer > 100L)
        {
            animFrame = (animFrame + 1) % 6;
            frameTimer = l;
        }

        // Sends the queued batch once 1.5 s have passed since its first action, so quick repeated
        // taps of one tool go out together.
        if (l - lastFlushTime >= 1500L && !pendingEvents.isEmpty())
        {
            Flags.sendActions(pendingEvents);
            pendingEvents.removeAllElements();
        }

        if (flashTimer > 0)
            flashTimer--;
        if (Game.getInstance() != null)
        {
            // Ticks every used, unlocked plot with a grow timer, except those with `status` 0 and
            // `subStatus` 1; `loadImage` keeps the crop sprite in step with the new state.
            for (int plotIdx = 0; plotIdx < Game.getInstance().unlockedPlots; plotIdx++)
            {
                if (!Game.getInstance().plotUsed[plotIdx])
                    continue;
                TimedItem item = Game.getInstance().getPlot(plotIdx);
                if (item.growTime != 0)
                {
                    boolean flag = item.status == 0 && item.subStatus == 1;
                    if (!flag)
                    {
                        item.tick();
                        item.loadImage();
                    }
                }
            }

        }
        i = workers.length;
        while (--i >= 0)
            workers[i].update(l);

        // Each smoothed cursor axis is stepped twice per update.
        cursorPosX.step();
        cursorPosY.step();
        cursorPosX.step();
        cursorPosY.step();
        // The unit only moves in the grid view when `hasWorldEvent` is set, and the spawner only
        // runs in view 1.
        if (hasWorldEvent && view == 0)
            Unit.current.update();
        if (view == 1)
            EffectSpawner.getInstance().update();
        ImageLoader.update();
    }
    
    /**
     * Skips repainting until the farm reports it is ready.
     */
    public final void refresh()
    {
        if (Farm.ready)
            super.refresh();
    }
    
    /**
     * Draws the farm background and plots inside `Farm.beginPaint`/`endPaint`, then the unit, the
     * HUD, tooltips, notices, the cursor sprite, the workers and the overlays. Tile i sits at
     * column i % 4 and row i / 4 from (79, 109) past the offset; for example, tile 6 is at `plotX
     * + 2 × tileW`, `plotY + tileH`.
     */
    public final void paint()
    {
        Farm.beginPaint();
        Farm.setOrigin(offsetX, offsetY);
        Farm.paintBackground();
        int plotX = 79 + offsetX;
        int plotY = 109 + offsetY;
        int tileW = plotImage.getWidth();
        int tileH = plotImage.getHeight();
        // View 1 always draws all 16 tiles from the solved grid; `grid[i >> 2][i % 4]` is row i /
        // 4, column i % 4.
        if (view == 1)
        {
            GridSolver.prepareEvent();
            for (int i = 0; i < 16; i++)
            {
                int x = plotX + (i % 4) * tileW;
                int y = plotY + (i / 4) * tileH;
                Display2.graphics.drawImage(stageImages[GridSolver.grid[i >> 2][i % 4] - 1], x, y, 0);
            }

        } else
        {
            int tileCount = Game.getInstance().unlockedPlots;
            GridSolver.prepare();
            for (int tile = 0; tile < tileCount; tile++)
            {
                int x = plotX + (tile % 4) * tileW;
                int y = plotY + (tile / 4) * tileH;
                // Unused unlocked plots show the blank tile and nothing else.
                if (!Game.getInstance().plotUsed[tile])
                {
                    Display2.graphics.drawImage(plotBlankImage, x, y, 0);
                    continue;
                }
                TimedItem blankItem = Game.getInstance().getPlot(tile);
                // Crop ids 56 and 57 take their ground tile from `GridSolver.grid`. A ready plot
                // draws `plotLockedImage` instead, ahead of that check.
                boolean grownFrame = blankItem.cropId == 56 || blankItem.cropId == 57;
                boolean readyFlag = isPlotReady(blankItem);
                if (readyFlag)
                    Display2.graphics.drawImage(plotLockedImage, x, y, 0);
                else
                if (grownFrame)
                    Display2.graphics.drawImage(stageImages[GridSolver.grid[tile >> 2][tile % 4] - 1], x, y, 0);
                else
                    Display2.graphics.drawImage(plotImage, x, y, 0);
                if (blankItem.waterState != 0)
                    Display2.graphics.drawImage(waterImage, x, y, 0);
                if (blankItem.cropId != 0)
                {
                    Image img = blankItem.image;
                    if (img != null)
                    {
                        // The crop sprite is drawn bottom-centred (anchor 33 = BOTTOM | HCENTER),
                        // 3 px above the tile's bottom edge. It is skipped only for crops 56 and
                        // 57 whose sprite is `emptyPlotImage`.
                        boolean blankFlag = !grownFrame || img != FarmScreen.getInstance().emptyPlotImage;
                        if (blankFlag)
                            Display2.graphics.drawImage(img, x + (tileW >> 1), y + tileH - 3, 33);
                        Font fnt = ImageLoader.numberFont;
                        // Weed and bug counts appear as badges in the bottom-left and bottom-right
                        // corners (anchor 36 = BOTTOM | LEFT), each with its number drawn next to
                        // it.
                        if (blankItem.weedCount > 0)
                        {
                            Display2.graphics.drawImage(badgeLeftImage, x, y + tileH, 36);
                            fnt.drawString(Display2.graphics, Integer.toString(blankItem.weedCount), x + badgeLeftImage.getWidth(), y + tileH - fnt.getHeight(), 20);
                        }
                        if (blankItem.bugCount > 0)
                        {
                            Display2.graphics.drawImage(badgeRightImage, (x + tileW) - 6 - badgeRightImage.getWidth(), y + tileH, 36);
                            fnt.drawString(Display2.graphics, Integer.toString(blankItem.bugCount), x + tileW - 6, y + tileH - fnt.getHeight(), 20);
                        }
                    } else
                    {
                        // While the crop sprite is not loaded yet, a grey 10 px square stands in
                        // for it and a load is requested each frame.
                        Display2.graphics.setColor(128, 128, 128);
                        Display2.graphics.fillRect(x, y, 10, 10);
                        blankItem.loadImage();
                    }
                }
                if (slotBusy[tile])
                    AnimSprite.busyIcon.drawFrame(Display2.graphics, animFrame, x + (tileW >> 1), y - (AnimSprite.busyIcon.frameHeight >> 1), 0, 17);
            }

            // Locked positions up to `totalPlots` are drawn blank; on one's own farm, the first
            // one (the next to unlock) also gets `cursorImage`.
            for (int i = tileCount; i < Game.getInstance().totalPlots; i++)
            {
                int x = plotX + (i % 4) * tileW;
                int y = plotY + (i / 4) * tileH;
                Display2.graphics.drawImage(plotBlankImage, x, y, 0);
                if (i == Game.getInstance().unlockedPlots && Game.getInstance().isOwnFarm)
                    Display2.graphics.drawImage(cursorImage, x, y, 0);
            }

        }
        Farm.endPaint();
        if (hasWorldEvent)
        {
            // The unit lives in farm coordinates, so the graphics origin is shifted by the farm
            // offset and restored afterwards.
            Display2.graphics.translate(Farm.offsetX, Farm.offsetY);
            HudRenderer.drawBar(Unit.current.x - 15, Unit.current.y - Unit.spriteHeight + 10, 30, 4, Session.player.exp, Session.player.expMax);
            Unit.current.paint();
            Display2.graphics.translate(-Farm.offsetX, -Farm.offsetY);
        }
        activeUser = Game.getInstance().isOwnFarm ? Session.player : Session.farmOwner;
        if (activeUser != null)
            HudRenderer.drawLevel(activeUser, 3, 1, showHint);
        // In tool modes other than 3, the plot under the cursor gets a tooltip when it has a crop:
        // the yield box at stage 5, the growth box otherwise.
        if (mode > 0 && mode <= 9 && mode != 3)
        {
            int tileCount = Game.getInstance().unlockedPlots;
            Graphics graphics = Display2.graphics;
            for (int tile = 0; tile < tileCount; tile++)
            {
                // A tooltip is only shown while the tile has no notice bubble
                if (slotNoticeTime[tile] != -1L)
                    continue;
                int tx = plotX + (tile % 4) * tileW;
                int ty = plotY + (tile / 4) * tileH;
                TimedItem tileItem = Game.getInstance().getPlot(tile);
                if (cursorSlot == tile && tileItem.cropId > 0)
                    if (tileItem.stage == 5)
                        drawSlotInfo(tile, tx, ty, graphics);
                    else
                        drawPlotStatsTooltip(tile, tx, ty, graphics);
            }

        }
        drawSlotNotices(plotX, tileW, plotY, tileH, Display2.graphics);
        Image cursorSprite;
        // Modes 3, 10, 100 and 101 draw no cursor sprite. Other modes index the sprite arrays by
        // `mode`, centred on the smoothed position (anchor 3 = HCENTER | VCENTER).
        switch(mode)
        {
        case 3:
        case 101:
            break;

        case 100:
        case 10:
            break;

        default:
            if (flashTimer > 0)
                cursorSprite = stageDimImages[mode];
            else
                cursorSprite = stageTopImages[mode];
            if (cursorSprite != null)
                Display2.graphics.drawImage(cursorSprite, cursorPosX.value, cursorPosY.value, 3);
            break;
        }
        int k = workers.length;
        while (--k >= 0)
            workers[k].paint(0, 0);
        Overlays.paintAll();
        if (view == 1)
            EffectSpawner.getInstance().paint();
    }
    
    /**
     * Turns the time left into whole minutes by integer division: (`growTime` − elapsed seconds) /
     * 60. The plot counts as ready once that reaches 0. Example: `growTime` 600 with 590 s elapsed
     * gives 10 / 60 = 0, so it is ready; with 540 s elapsed it gives 1, so it is not. A zero
     * `growTime` is always ready.
     */
    public static boolean isPlotReady(TimedItem item)
    {
        if (item.growTime != 0)
        {
            long l = (item.growTime - (System.currentTimeMillis() - item.plantedAt) / 1000L) / 60L;
            if (l > 0L)
                return false;
        }
        return true;
    }

    /**
     * Moves the plot cursor with direction codes −1 to −4 in `keyCode2`. This happens only in
     * modes 0–9 other than 3, and only when `keyCode` is 0; every other case returns false.
     * Returns true when a direction was handled.
     */
    public final boolean onKeyPress(int keyCode, int keyCode2)
    {
        if (super.onKeyPress(keyCode, keyCode2))
            return true;
            
        switch (mode)
        {
        case 100:
            if (keyCode == 0)
                return false;
            return false;
            
        case 101:
            return false;
            
        case 0:
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            if (keyCode == 0)
                break;
        default:
            return false;
        }
        
        boolean flag = false;
        switch(keyCode2)
        {
        case -1:
            // Up from the top row wraps to the bottom row of the 16-slot grid (slot 2 → 14). Down
            // wraps the other way through `% 16` (14 → 2).
            if (cursorSlot < 4)
                cursorSlot = 4 * 4 + cursorSlot - 4;
            else
                cursorSlot -= 4;
            flag = true;
            break;

        case -2:
            if (mode != 100 && mode != 101)
                cursorSlot = (cursorSlot + 4) % (4 * 4);
            flag = true;
            break;

        // Left and right stop at the row edges instead of wrapping into the next row.
        case -3:
            if (cursorSlot % 4 != 0)
                cursorSlot--;
            flag = true;
            break;

        case -4:
            if (cursorSlot % 4 != 3)
                cursorSlot++;
            flag = true;
            break;
        }
        if (flag)
            syncCursor();
        return flag;
    }

    public final void clearSlotBusy()
    {
        for (int i = 0; i < slotBusy.length; i++)
            slotBusy[i] = false;

    }
    
    /**
     * Marks the slot busy and appends one action. If the new kind differs from the last queued
     * one, the old batch is sent first, so every batch holds a single kind. Example: 94, 94, 91
     * sends the two 94s immediately and starts a new batch with 91.
     */
    private void queueSlotAction(int slot, byte kind, long userId, int objectId)
    {
        slotBusy[slot] = true;
        slotBusySince[slot] = System.currentTimeMillis();
        if (pendingEvents.isEmpty())
            lastFlushTime = System.currentTimeMillis();
        if (!pendingEvents.isEmpty() && kind != ((SaveSlot)pendingEvents.lastElement()).kind)
        {
            Flags.sendActions(pendingEvents);
            pendingEvents.removeAllElements();
        }
        pendingEvents.addElement(new SaveSlot(kind, userId, objectId));
    }
    
    /**
     * Accepts slots from 0 up to and including `unlockedPlots`; `getPlot` then decides whether a
     * plot exists there.
     */
    private static boolean isSlotInRange(int slot)
    {
        if (slot <= Game.getInstance().unlockedPlots)
            return true;
        return false;
    }
    
    /**
     * Brings back the toolbar after the item panel: it removes `menuPanel`, slides `activeMenu` up
     * if it was rebuilt, restores focus, sets mode 101 and assigns soft keys by ownership and
     * view.
     */
    public final void showMenuSection()
    {
        removePanel(menuPanel);
        if (menuDirty)
        {
            activeMenu.y = Display2.height;
            activeMenu.targetY = Display2.height - Layout.softkeyHeight - 40 - Layout.padding;
            addPanel(activeMenu);
        }
        menuDirty = false;
        Widget widget;
        // Refocuses the last chosen icon, or the first icon when that index no longer exists.
        if ((widget = activeMenu.getItem(selectedSlot)) != null)
            widget.focus();
        else
            activeMenu.getItem(0).focus();

        mode = 101;
        if (Game.getInstance().isOwnFarm)
        {
            if (view == 1)
                activeMenu.rightCommand = new MenuCommand(45, Strings2.get(0x3c), this);
            else
                activeMenu.rightCommand = cmdBack;
            ((IconMenu)activeMenu).leftCommand = cmdFarm;
        } else
        {
            activeMenu.rightCommand = cmdReturn;
            ((IconMenu)activeMenu).leftCommand = cmdHome;
        }
    }
    
    /**
     * Hides the plot tooltip for certain toolbar selections: indices 1 and 3 on one's own farm,
     * indices 0, 1 and 3 when visiting.
     */
    private boolean isSlotInfoVisible()
    {
        if (Game.getInstance().isOwnFarm)
        {
            if (selectedSlot == 1 || selectedSlot == 3)
                return false;
        } else
        if (selectedSlot == 0 || selectedSlot == 1 || selectedSlot == 3) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns to the grid view and rebuilds the toolbar. On one's own farm the unit is shown only
     * on screens wider than 180 px; narrower ones get the level hint instead.
     */
    public final void resetToHome()
    {
        if (view != 0)
        {
            view = 0;
            EffectSpawner.getInstance().clear();
        }
        selectedSlot = 0;
        hasWorldEvent = Game.getInstance().isOwnFarm && Display2.width > 180;
        showHint = Game.getInstance().isOwnFarm && Display2.width <= 180;
        GridSolver.prepare();
        buildMenu();
        showMenuSection();
        Dialog dialog = new Dialog();
        dialog.init();
        BaseScreen.transitions.addElement(dialog);
        show(1);
    }
    
    /**
     * Switches to the second scene: it places `Unit.current` at a fixed x with a slightly random
     * y, attaches popup effect 5, and copies the unit position into `EffectSpawner`.
     */
    public final void openDetailView()
    {
        Dialog dialog = new Dialog();
        dialog.init();
        BaseScreen.transitions.addElement(dialog);
        view = 1;
        buildMenu();
        showMenuSection();
        rightCommand = new MenuCommand(45, "\u0110\u00F3ng", this);
        Unit.current.x = 55;
        Unit.current.y = 170;
        Unit.current.y = 165 + MathUtil.random(10);
        Unit.current.direction = 1;
        Unit.current.moving = false;
        popup = Unit.current.addEffect(5);
        Unit.mode = 1;
        EffectSpawner.unitX = Unit.current.x;
        EffectSpawner.unitY = Unit.current.y;
    }
    
    /**
     * Puts the toolbar back before the base class handles the exit.
     */
    public final void onExit()
    {
        showMenuSection();
        super.onExit();
    }
    
    /**
     * Ignores slots outside 0 to `unlockedPlots` − 1, so the static arrays are never written out
     * of range by a valid byte.
     */
    private static void setSlotNotice(byte slot, String[] lines)
    {
        if (slot < 0)
            return;
        if (slot >= Game.getInstance().unlockedPlots)
            return;
        slotNoticeTime[slot] = System.currentTimeMillis();
        slotNotices[slot] = lines;
    }
    
    /**
     * Wraps the message to half the screen width minus 4 px, keeping it as a single line when it
     * already fits. The `getInstance` call creates the screen if needed; its result is unused.
     */
    public static void showSlotNotice(byte slot, String message)
    {
        String[] lines;
        Font font;
        int maxWidth = Display2.width / 2 - 4;
        if ((font = ImageLoader.font).stringWidth(message) > maxWidth)
        {
            lines = font.wrap(message, maxWidth);
            getInstance();
            setSlotNotice(slot, lines);
        } else
        {
            lines = new String[1];
            lines[0] = message;
            getInstance();
            setSlotNotice(slot, lines);
        }

    }
    
    /**
     * Draws each active notice as a pointer box above its tile, with lines centred on the tile.
     * Notices older than 4000 ms are reset to -1 after being drawn one last time.
     */
    private static void drawSlotNotices(int baseX, int tileW, int plotY, int tileH, Graphics g)
    {
        int count = Game.getInstance().unlockedPlots;
        for (int i = 0; i < count; i++)
        {
            if (slotNoticeTime[i] == -1L)
                continue;
            int x = baseX + (i % 4) * tileW;
            int y = plotY + (i >> 2) * tileH;
            String[] lines = slotNotices[i];
            int maxLineW = 0;
            for (int j = 0; j < lines.length; j++)
            {
                int lw;
                if ((lw = ImageLoader.font.stringWidth(lines[j])) > maxLineW)
                    maxLineW = lw;
            }

            maxLineW += 4;
            int linespacing = ImageLoader.font.getHeight();
            // The box height is the line height times the number of lines plus 4 px; the text
            // starts 10 px above the tile top minus that height.
            int boxHeight = linespacing * lines.length + 4;
            HudRenderer.drawPointer(g, x + (tileW >> 1), y, maxLineW, boxHeight, 10);
            for (int j = 0; j < lines.length; j++)
                ImageLoader.font.drawString(g, lines[j], x + (tileW >> 1), (y - 10 - boxHeight) + linespacing * j, 17);

            if (System.currentTimeMillis() - slotNoticeTime[i] >= 4000L)
                slotNoticeTime[i] = -1L;
        }

    }
    
    /**
     * Growth tooltip: a progress bar, a stage line with progress inside the current stage, and an
     * estimate line, laid out beside the crop image and kept on screen.
     */
    private void drawPlotStatsTooltip(int slot, int baseX, int baseY, Graphics g)
    {
        if (!isSlotInfoVisible())
            return;
        TimedItem item = Game.getInstance().getPlot(slot);
        String titleStr = (new StringBuffer()).append(Strings2.get(289)).append(" ").append(item.stage).toString();
        // On screens narrower than 180 px, stages 0–4 use short labels with roman numerals instead
        // of the generic "label + number" text.
        if (Display2.width < 180)
            switch (item.stage)
            {
            case 0:
                titleStr = Strings2.get(308);
                break;

            case 1:
                titleStr = (new StringBuffer()).append(Strings2.get(309)).append(" I").toString();
                break;

            case 2:
                titleStr = (new StringBuffer()).append(Strings2.get(309)).append(" II").toString();
                break;

            case 3:
                titleStr = (new StringBuffer()).append(Strings2.get(309)).append(" III").toString();
                break;

            case 4:
                titleStr = (new StringBuffer()).append(Strings2.get(309)).append(" IV").toString();
                break;

            default:
                break;
            }
        // Growth is split into five equal stages. Example: `totalGrowth` 500, stage 2 and `growth`
        // 260 give `perLevel` 100 and `progress` 260 − 200 = 60, shown as "(60/100)".
        int perLevel = item.totalGrowth / 5;
        int progress = item.growth - perLevel * item.stage;
        String levelStr = (new StringBuffer()).append(titleStr).append(" (").append(MathUtil.formatNumber((long) progress)).append("/").append(MathUtil.formatNumber((long) perLevel)).append(")").toString();
        String expateStr = (new StringBuffer()).append(Strings2.get(290)).append(": ").append(MathUtil.formatNumber((long) item.estimate)).append(Strings2.get(291)).toString();
        Image imgItem = ImageLoader.getItemImage(item.cropId);
        int itemImgWidth = 30;
        if (imgItem != null)
            itemImgWidth = imgItem.getWidth();
        Font font = ImageLoader.tooltipFont;
        int lineHeight = font.getHeight();
        // Width is the wider text line plus padding on both sides plus the image width (30 px when
        // there is no image). Height is three rows of `lineHeight` + 3.
        int boxWidth = MathUtil.max(font.stringWidth(levelStr), font.stringWidth(expateStr)) + (Layout.padding << 1) + itemImgWidth;
        int boxHeight = (lineHeight + 3) * 3;
        // Subtraction binds tighter than `>>`, so this is (tile width − box width) / 2: the box is
        // centred over the tile, then clamped to the screen edges.
        int boxX = baseX + (plotLockedImage.getWidth() - boxWidth >> 1);
        int boxY = baseY - boxHeight - 10;
        if (boxX < 0)
            boxX = 0;
        if (boxX + boxWidth > Display2.width)
            boxX = Display2.width - boxWidth;
        if (boxY < 0)
            boxY = 0;
        if (boxY + boxHeight > Display2.height)
            boxY = Display2.height - boxHeight;
        g.setColor(0xffffff);
        HudRenderer.drawBox(boxX, boxY, boxWidth, boxHeight, g);
        int imgY = boxY + ((boxHeight - 30) >> 1);
        if (imgItem != null)
        {
            g.drawImage(imgItem, boxX + 3, imgY, 0);
        } else
        {
            g.setColor(128, 128, 128);
            g.fillRect(boxX + 5, imgY + 2, 10, 10);
        }
        int barX = boxX + (itemImgWidth + Layout.padding);
        int textY = boxY + 4;
        // The bar takes half of the text column: (`boxWidth` − image width − 6) >> 1.
        int barWidth = boxWidth - itemImgWidth - 6 >> 1;
        g.setColor(5781541);
        g.fillRect(barX, textY, barWidth, lineHeight >> 1);
        // The fill scales `percent` (0–100) to the bar's inner width. Example: 50 % of a 62 px bar
        // fills 50 × 60 / 100 = 30 px.
        int progBarW = item.percent * (barWidth - 2) / 100;
        g.setColor(6275294);
        g.fillRect(barX + 1, textY + 1, progBarW, (lineHeight >> 1) - 2);
        textY += (lineHeight >> 1) + 3;
        font.drawString(g, levelStr, barX, textY, 20);
        font.drawString(g, expateStr, barX, textY + (lineHeight + 3), 20);
    }
    
    /**
     * Tooltip for a plot at stage 5: it shows the quantity, plus one extra line each for a
     * positive `bonusCount` or `penaltyCount`. Its width is set by text 118 plus room for a 32 px
     * image column.
     */
    private void drawSlotInfo(int slot, int baseX, int baseY, Graphics g)
    {
        if (!isSlotInfoVisible())
            return;
        Font font = ImageLoader.tooltipFont;
        int lineHeight = font.getHeight();
        int boxWidth = font.stringWidth(Strings2.get(118)) + 6 + 32;
        // Two rows plus 9 px; each optional line adds `lineHeight` + 3.
        int boxHeight = (lineHeight << 1) + 9;
        TimedItem item = Game.getInstance().getPlot(slot);
        if (item.bonusCount > 0)
            boxHeight += lineHeight + 3;
        if (item.penaltyCount > 0)
            boxHeight += lineHeight + 3;
        int boxX = baseX + (plotLockedImage.getWidth() - boxWidth >> 1);
        int boxY = baseY - boxHeight - 10;
        if (boxX < 0)
            boxX = 0;
        if (boxX + boxWidth > Display2.width)
            boxX = Display2.width - boxWidth;
        if (boxY < 0)
            boxY = 0;
        if (boxY + boxHeight > Display2.height)
            boxY = Display2.height - boxHeight;
        g.setColor(0xffffff);
        HudRenderer.drawBox(boxX, boxY, boxWidth, boxHeight, g);
        Image imgItem = ImageLoader.getItemImage(item.cropId);
        int imgY = boxY + ((boxHeight - 30) >> 1);
        if (imgItem != null)
        {
            g.setColor(0xffffff);
            HudRenderer.drawFrame(boxX + 3, imgY, 30, 30, g);
            g.drawImage(imgItem, boxX + 3, imgY, 0);
        } else
        {
            g.setColor(128, 128, 128);
            g.fillRect(boxX + 5, imgY + 2, 10, 10);
        }
        int textWidth = boxWidth - 32;
        // Text is centred in the column to the right of the 32 px image area.
        boxX += 32;
        int cx = textWidth >> 1;
        int textY = boxY + 3;
        String s = (new StringBuffer()).append(Strings2.get(4)).append(": ").append(item.quantity).toString();
        font.drawString(g, s, boxX + cx, textY, 17);
        textY += font.getHeight() + 3;
        if (item.bonusCount > 0)
        {
            String vr = (new StringBuffer()).append(Strings2.get(119)).append(" ").append(item.bonusCount).toString();
            font.drawString(g, vr, boxX + cx, textY, 17);
            textY += font.getHeight() + 3;
        }
        if (item.penaltyCount > 0)
        {
            String su = (new StringBuffer()).append(Strings2.get(122)).append(" ").append(item.penaltyCount).toString();
            font.drawString(g, su, boxX + cx, textY, 17);
            font.getHeight();
        }
    }
    
    /**
     * Moves the cursor sprite to the given point at once; `syncCursor` then aims it back at the
     * current plot, so it glides from there.
     */
    public final void setCursorPosition(int x, int y)
    {
        cursorPosX.value = x;
        cursorPosY.value = y;
        syncCursor();
    }
    
    /**
     * Aims the smoothed cursor at the centre of `cursorSlot`'s tile, using the same grid origin as
     * `paint`.
     */
    private void syncCursor()
    {
        int plotX = 79 + offsetX;
        int plotY = 109 + offsetY;
        int tileW = plotImage.getWidth();
        int tileH = plotImage.getHeight();
        int cx = plotX + (cursorSlot % 4) * tileW + (tileW >> 1);
        int cy = plotY + (cursorSlot / 4) * tileH + (tileH >> 1);
        cursorPosX.target = cx;
        cursorPosY.target = cy;
    }
    
    // Used by ClearPlotAction once the player confirms clearing a plot
    static void queueSlotActionStatic(FarmScreen screen, int slot, byte kind, long userId, int objectId)
    {
        // Always queues kind 93 with no object id.
        screen.queueSlotAction(slot, (byte)93, userId, -1);
    }

    /**
     * Allocates the static tables; every notice time starts at -1, meaning no bubble. Run from the
     * static initializer, and again after `clears` before the screen is used.
     */
    public static void cinitclone()
    {
        primaryItemIds = (new int[] {
            1, 0, 2, 4, 5, 3, 10
        });
        secondaryItemIds = (new int[] {
            6, 7, 2, 4, 8, 3
        });

        slotNoticeTime = new long[16];
        slotNotices = new String[16][];
        for (int i = 0; i < slotNoticeTime.length; i++)
            slotNoticeTime[i] = -1L;

    }

    /**
     * Drops all static state, including the singleton, and zeroes the refresh timer so the next
     * `update` refreshes the farm immediately.
     */
    public static void clears()
    {
        primaryItemIds = null;
        secondaryItemIds = null;
        instance = null;
        slotNoticeTime = null;
        slotNotices = null;
        lastSaveTime = 0L;
    }
}
