/*
 * Runs the shared online map screen: the constructor loads cloud and sign images and sets up two
 * soft-key commands, updateClouds seeds the scenery, tick moves a smoothed camera toward the
 * player, and clearBackground draws backdrop, tiles, drifting clouds and a sign before the map
 * objects and HUD. Static state outlives any one screen. Eight piece slots tie creatures to the
 * map, with slot 0 kept for the local player. The static initializer allocates these arrays and
 * clears nulls them. onCommand drives the options menu, the leave flow that resets map state and
 * opens area selection, and the player list.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class OnlineMode extends Screen {
    public static String defaultMapName;

    /**
     * Indexed by the first entry of each cloud slot; cloudRandom is built with 3, matching this
     * length.
     */
    private Image[] cloudImages = new Image[3];

    /**
     * Index 0 is the drifting sign and also appears in the promo layout; index 1 is used only in
     * the promo layout.
     */
    private Image[] signImages = new Image[2];
    private int signX, signY;
    private RandomPicker cloudRandom;
    // per slot: image index (-1 = free), x, y
    private short[][] cloudSlots = new short[6][3];

    /**
     * Camera position per axis; tick sets each target and update moves current toward it, and
     * clearBackground scrolls by the negated current values.
     */
    private Position scrollX = new Position();
    private Position scrollY = new Position();

    /**
     * Eight slots, each pairing a piece with its owner creature; slot 0 holds the local player,
     * slots 1 to 7 hold other players, and null marks a free slot.
     */
    private static DraggablePiece[] mapObjects;

    public static ModeButton[] pendingBoards;

    /**
     * Static, so each new OnlineMode replaces the pair that refreshPopup later hands to MainMenu.
     */
    private static Command2 sharedRightCommand;
    private static Command2 sharedLeftCommand;

    public static IsoTile playerObject;
    public static boolean mapLoaded;
    private static Image mapIcon;

    private boolean showSign;
    private boolean showPromo;

    public static int lastMapTick;
    public static int lastMapId;

    static {
        // Registration runs before cinitclone allocates the static arrays, so the slot methods can
        // be used as soon as the class is loaded.
        Static.regClass(10);
        cinitclone();
    }

    public OnlineMode() {
        super(true);
        Background.enableHud(this);
        initInput(true);

        this.title = defaultMapName;

        // Code 0 opens the options menu in onCommand and code 1 asks to confirm leaving.
        sharedLeftCommand = new Command2(0, Strings2.get(37), this);
        sharedRightCommand = new Command2(1, Strings2.get(15), this);
        this.leftCommand = sharedLeftCommand;
        this.fallbackCommand = sharedRightCommand;

        ResourceLoader.open("/bg.dat");
        cloudImages[0] = ResourceLoader.getImage(45);
        cloudImages[1] = ResourceLoader.getImage(46);
        cloudImages[2] = ResourceLoader.getImage(47);
        signImages[0] = ResourceLoader.getImage(43);
        signImages[1] = ResourceLoader.getImage(53);
        cloudRandom = new RandomPicker(3);
    }

    public static void loadAssets() {
        mapIcon = ResourceLoader.loadImage("/bg.dat", 43);
        StageItems.loadStage();
    }

    /**
     * Frees every piece slot without touching Background.objects, then lets the camera target fall
     * back to the creature object itself until a new local piece is added.
     */
    public static void resetMapState() {
        for (int i = 0; i < 8; i++) {
            mapObjects[i] = null;
        }
        MainMenu.overlay = null;
        playerObject = Creature.localCreature;
        Store.clear();
        Background.clearObjects();
        mapIcon = null;
    }

    public final void updateClouds() {
        // The two flags never hold at once: the sign needs mode other than 33 and no loaded map,
        // while the promo needs mode 33.
        showSign = !mapLoaded && Background.mode != 33;
        showPromo = Background.mode == 33;

        if (showSign) {
            // The sign starts at x of 800 or more, and clearBackground hides it until it drifts
            // below 810.
            signX = 800 + MathUtil.random(200);
            signY = 270 + MathUtil.random(35);
        }

        // Every slot is filled here, so right after this call no slot is marked free.
        for (int i = 0; i < 6; i++) {
            cloudSlots[i][0] = (short) cloudRandom.next();
            cloudSlots[i][1] = (short) MathUtil.random(Background.mapWidth);
            if (!mapLoaded) {
                // Without a map, clouds sit between y 265 and 265 plus MathUtil.random(60); with a
                // map, from 140 upward.
                cloudSlots[i][2] = (short) (265 + MathUtil.random(60));
            } else {
                cloudSlots[i][2] = (short) (140 + MathUtil.random(150));
            }
        }
    }

    public final void refreshPopup() {
        MainMenu.currentScreen = this;
        MainMenu.savedBackItem = sharedLeftCommand;
        MainMenu.savedSelectItem = sharedRightCommand;
    }

    public final void onInputSubmit(String text) {
        MainMenu.sendName(text);
    }

    public final void onCommand(Object event) {
        // The event is an array whose first element is the command that fired.
        Command2 cmd = (Command2) ((Object[]) event)[0];
        switch (cmd.code) {
            case -5:
            case -6:
                Navigator.handleSoftKey(this, cmd.code);
                break;
            case 0:
                // Codes 4 and 3 come back to this screen, and the other four entries are handled
                // by CommandDialogs.instance.
                Vector menu = new Vector();
                menu.addElement(new Command2(4, Strings2.get(319), this));
                menu.addElement(new Command2(24, Strings2.get(25), CommandDialogs.instance));
                menu.addElement(new Command2(31, Strings2.get(23), CommandDialogs.instance));
                menu.addElement(new Command2(38, Strings2.get(310), CommandDialogs.instance));
                menu.addElement(new Command2(0, Strings2.get(277), CommandDialogs.instance));
                menu.addElement(new Command2(3, Strings2.get(510), this));
                this.showMenu(menu, 0);
                break;
            case 1:
                // Confirming sends code 2, which runs the full leave sequence below.
                Dialog.confirm(Strings2.get(86),
                        new Command2(2, Strings2.get(59), this),
                        Command2.backCommand);
                break;
            case 2:
                // Clears dialogs and any loaded map, notifies the host, starts a StatsDialog as a
                // timer, drops background, shop, cache and board state, then opens area selection
                // at 0.
                Dialog.dismissAll(true);
                if (mapLoaded) {
                    resetMapState();
                    mapLoaded = false;
                }
                Notifier.sendPair(GameConfig.screenHeight, GameConfig.currentHost.id);
                GameConfig.serverType = 0;
                StatsDialog sd = new StatsDialog();
                sd.start();
                Screen.timers.addElement(sd);
                Background.resetRefs();
                ShopScreen.clearLists(false);
                Resources.clearCache();
                Background.clearObjects();
                for (int i = 0; i < 3; i++) {
                    pendingBoards[i] = null;
                }
                Background.resetScene();
                new AreaSelectScreen().open(0);
                break;
            case 3:
                showPlayerList();
                break;
            case 4:
                // Confirming sends code 5, and the second button sends code 6, which only closes
                // the popup.
                Dialog.confirm(Strings2.get(325),
                        new Command2(5, Strings2.get(59), this),
                        new Command2(6, Command2.backCommand.label, this));
                break;
            case 5:
                Dialog.dismissAll(true);
                if (mapLoaded) {
                    resetMapState();
                    mapLoaded = false;
                }
                // Unlike code 2, this keeps the scene and caches and only tells the host which id
                // was selected.
                Notifier.sendSelect(GameConfig.currentHost.id);
                break;
            case 6:
                ((Screen) Display2.activeScreen).closePopup();
                break;
            default:
                super.onCommand(event);
                break;
        }
    }

    public final boolean handleKey(int keyCode, int buttonState) {
        // Returns false even when MainMenu consumes the key, so only the base class can report a
        // key as handled.
        if (super.handleKey(keyCode, buttonState)) return true;
        MainMenu.handleKey(keyCode, buttonState);
        return false;
    }

    public final void render() {
        // Nothing is drawn until the background reports its map ready.
        if (!Background.mapReady) return;
        super.render();
    }

    public final void clearBackground() {
        Background.drawBackdrop();

        Background.setOffset(-scrollX.current, -scrollY.current);
        Background.drawTiles();

        // Clouds, sign and effects are drawn in map coordinates under this shift; the reverse
        // translate further down must run before drawObjects or later drawing stays offset.
        Display2.graphics.translate(Background.offsetX, Background.offsetY);
        if (mapLoaded) {
            Store.drawLayer(0);
        } else {
            Store.drawLayer(2);
        }

        for (int i = 0; i < 6; i++) {
            if (cloudSlots[i][0] != -1) {
                int drawX = cloudSlots[i][1];
                // bob by one pixel depending on position
                int drawY = cloudSlots[i][2] + ((cloudSlots[i][1] + cloudSlots[i][2]) >> 4) % 2;
                Display2.graphics.drawImage(cloudImages[cloudSlots[i][0]], drawX, drawY, 0x21);
            }
        }

        if (showPromo) {
            Display2.graphics.drawImage(signImages[1], 0x18A, 0xF4, 0x21);
            Display2.graphics.drawImage(signImages[1], 0x18A, 0x110, 0x21);
            Display2.graphics.drawImage(signImages[0], 0x1DB, 0xF8, 0x21);
            Display2.graphics.drawImage(signImages[0], 0x1D4, 0x10B, 0x21);
        }

        if (showSign) {
            // The sign moves one pixel every second frame, and after passing x -40 it respawns at
            // 800 to 1099.
            if (Display2.frameCount % 2 == 0) {
                signX--;
                if (signX < -40) {
                    signX = 800 + MathUtil.random(300);
                    signY = 270 + MathUtil.random(35);
                }
            }
            if (signX < 0x32A) {
                // The vertical bob flips every 32 frames.
                Display2.graphics.drawImage(signImages[0], signX, signY + ((Display2.frameCount >> 5) % 2), 40);
                // Every 14th frame an effect is added at an offset of 29 left and 7 up from the
                // sign.
                if (Display2.frameCount % 14 == 0) {
                    Store.addEffect((short) (signX - 29), (short) (signY - 7), (byte) 1);
                }
            }
        }

        // move clouds left; a cloud leaving the map is respawned at the right edge
        if (Display2.frameCount % 4 == 0) {
            for (int i = 0; i < 6; i++) {
                if (cloudSlots[i][0] != -1) {
                    cloudSlots[i][1]--;
                    if (cloudSlots[i][1] < -10) {
                        // Freeing the slot first lets the search below reuse it, so the new cloud
                        // lands in the first free slot, which is this one unless an earlier slot
                        // is also free.
                        cloudSlots[i][0] = -1;
                        for (int j = 0; j < 6; j++) {
                            if (cloudSlots[j][0] == -1) {
                                cloudSlots[j][0] = (short) cloudRandom.next();
                                // Respawned clouds start beyond the right edge of the map, at
                                // mapWidth plus up to MathUtil.random(20).
                                cloudSlots[j][1] = (short) (Background.mapWidth + MathUtil.random(20));
                                if (!mapLoaded) {
                                    cloudSlots[j][2] = (short) (265 + MathUtil.random(60));
                                } else {
                                    cloudSlots[j][2] = (short) (145 + MathUtil.random(150));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        Display2.graphics.translate(-Background.offsetX, -Background.offsetY);
        Background.drawObjects();

        MainMenu.positionItems();
        HudRenderer.drawInfo(GameConfig.currentHost, 3, 1, true);
        MessageScreen.draw();
    }

    public final void tick() {
        super.tick();

        // Reset before movement handling runs for this tick.
        Creature.localCreature.moving = false;

        MainMenu.handleMovement();

        // keep the camera centred on the player, clamped to the map
        scrollX.target = MathUtil.clamp(
                playerObject.originX - Display2.halfWidth,
                0, Background.mapWidth - Display2.width);
        // Vertical target also subtracts half a creature frame, and is bounded by
        // Background.extraHeight.
        scrollY.target = MathUtil.clamp(
                playerObject.originY - Display2.halfHeight - Creature.halfFrameHeight,
                0, Background.extraHeight);
        scrollX.update();
        scrollY.update();

        Background.updateObjects();
        Resources.update();
    }

    private static void showPlayerList() {
        if (Background.objects == null) return;

        Vector filtered = new Vector();
        int idx = Background.objects.size();
        // Walks backwards, so names are listed in reverse order of Background.objects.
        while (--idx >= 0) {
            IsoTile tile = (IsoTile) Background.objects.elementAt(idx);
            // Only type 1 tiles, read as creatures, with a positive playerId make the list; if
            // none do, no dialog is shown.
            if (tile.type == 1) {
                if (((Creature) tile).playerId > 0) {
                    filtered.addElement(tile);
                }
            }
        }

        int total = filtered.size();
        if (total > 0) {
            String[] names = new String[total];
            for (int i = 0; i < total; i++) {
                Creature c = (Creature) filtered.elementAt(i);
                names[i] = c.name;
            }
            CommandDialogs.instance.showList("",
                    new StringBuffer().append(Strings2.get(509)).append(" ").append(-1 * (GameConfig.screenHeight % 10000)).toString(),
                    names, null, null, null, false);
        }
    }

    public static void addPlayerObject(Creature creature) {
        // Places the creature at 120 plus MathUtil.random(720) across and 150 plus
        // MathUtil.random(130) down, facing right when the roll exceeds 50.
        creature.originX = 120 + MathUtil.random(720);
        creature.originY = 150 + MathUtil.random(130);
        creature.facingDir = ((MathUtil.random(100) > 50) ? 1 : -1);

        if (creature.isLocalPlayer) {
            // slot 0 is reserved for the local player
            mapObjects[0] = new DraggablePiece(mapIcon);
            mapObjects[0].owner = creature;
            IsoTile localCreature = creature;
            Creature.localCreature = (Creature) localCreature;
            playerObject = mapObjects[0];
            MainMenu.overlay = mapObjects[0];
            Background.objects.addElement(mapObjects[0]);
        } else {
            // When slots 1 to 7 are all taken, the creature gets no piece and nothing reports it.
            for (int i = 1; i < 8; i++) {
                if (mapObjects[i] == null) {
                    mapObjects[i] = new DraggablePiece(mapIcon);
                    mapObjects[i].owner = creature;
                    Background.objects.addElement(mapObjects[i]);
                    break;
                }
            }
        }
    }

    public static void removePlayerObject(int targetPlayerId) {
        for (int i = 0; i < 8; i++) {
            // Only the first slot whose owner matches is removed; clearing owner lets the piece
            // drop its creature.
            if (mapObjects[i] != null && mapObjects[i].owner.playerId == targetPlayerId) {
                Background.objects.removeElement(mapObjects[i]);
                mapObjects[i].owner = null;
                mapObjects[i] = null;
                break;
            }
        }
    }

    /**
     * Returns the owner creature of the first matching slot, or null if no slot matches.
     */
    public static Creature findPlayerObject(int targetPlayerId) {
        for (int i = 0; i < 8; i++) {
            if (mapObjects[i] != null && mapObjects[i].owner.playerId == targetPlayerId) {
                return mapObjects[i].owner;
            }
        }
        return null;
    }

    public static void cinitclone() {
        defaultMapName = "PUBLIC_MAP";
        mapObjects = new DraggablePiece[8];
        pendingBoards = new ModeButton[3];
        mapLoaded = false;
    }

    /**
     * After this the slot arrays are null, so the slot methods need cinitclone to run again before
     * use.
     */
    public static void clears() {
        defaultMapName = null;
        mapObjects = null;
        pendingBoards = null;
        sharedRightCommand = null;
        sharedLeftCommand = null;
        playerObject = null;
        mapLoaded = false;
        mapIcon = null;
        lastMapTick = 0;
        lastMapId = 0;
    }
}
