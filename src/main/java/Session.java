/*
 * Full-screen map scene that draws the farm, six scrolling background tile slots, and either a
 * moving decor image with trailing effects or four fixed door images. It also tracks up to eight
 * avatars bound to player units. The constructor loads the images and soft-key commands,
 * refreshSlots randomizes the slots, paint draws and advances them, and onEnter aims the camera at
 * cameraTarget. Static helpers spawn, find and remove avatars in the enemies array, with slot 0
 * reserved for the local unit. onEvent dispatches command ids to the in-game menu and to the leave
 * and request flows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Session extends BaseScreen {
    private static MenuCommand menuCommand;
    private static MenuCommand exitCommand;
    /**
     * Three shared buttons; leaving the map (case 2) nulls every entry.
     */
    public static LabelButton[] items;
    /**
     * Object the camera centres on; resetState sets it to Unit.current, and spawnEnemy sets it to
     * the local avatar.
     */
    public static IsoTile cameraTarget;
    /**
     * Narrow layout: no moving decor, effect layer 0 instead of 2, and a taller tile band starting
     * near 140 with a 150 spread instead of 265 with 60.
     */
    public static boolean isNarrow;
    public static String mapName;
    /**
     * Eight avatar slots: index 0 for the local unit, and 1 to 7 for the others.
     */
    private static Avatar[] enemies;
    private static Image enemyImage;
    private Image[] tileImages = new Image[3];
    private Image[] decorImages = new Image[2];
    private RandomPicker tileSpawner;
    /**
     * Six slots of {tile image index or -1 when free, x, y}, stored as shorts.
     */
    private short[][] tileSlots = new short[6][3];
    private boolean showClouds;
    /**
     * x of the moving decor; once it passes -40, it restarts to the right.
     */
    private int scrollX;
    private boolean showDoors;
    private int scrollY;
    /**
     * paint reads current, and onEnter sets target and updates it.
     */
    private ScrollOffset cameraX = new ScrollOffset();
    private ScrollOffset cameraY = new ScrollOffset();
    public static int pendingCount;
    public static int pendingIndex;

    static {
        Static.regClass(10);
        cinitclone();
    }

    public Session() {
        super(true);
        Farm.configureView(this);
        setFullScreen(true);
        this.title = mapName;
        // The left soft key opens the menu (id 0) and the right one asks to leave (id 1); both are
        // handled in onEvent.
        MenuCommand command = new MenuCommand(0, Strings2.get(37), this);
        menuCommand = command;
        exitCommand = new MenuCommand(1, Strings2.get(15), this);
        this.leftCommand = menuCommand;
        this.rightCommand = exitCommand;
        // The image ids below are read after /bg.dat has been loaded.
        Resources2.load("/bg.dat");
        this.tileImages[0] = Resources2.getImage(45);
        this.tileImages[1] = Resources2.getImage(46);
        this.tileImages[2] = Resources2.getImage(47);
        this.decorImages[0] = Resources2.getImage(43);
        this.decorImages[1] = Resources2.getImage(53);
        // Its next() results index tileImages, so they have to stay within 0 to 2.
        this.tileSpawner = new RandomPicker(3);
    }

    public static void loadAssets() {
        // spawnEnemy builds avatars from enemyImage; resetState sets it back to null.
        enemyImage = Resources2.loadImage("/bg.dat", 43);
        StageLayout.buildStageObjects();
    }

    /**
     * Empties every avatar slot, points the camera back at Unit.current, and clears effects and
     * scene objects.
     */
    public static void resetState() {
        for (int i = 0; i < 8; ++i) {
            enemies[i] = null;
        }

        MenuController.activeMode = null;
        cameraTarget = Unit.current;
        EffectSpawner.clear();
        Farm.clearObjects();
        enemyImage = null;
    }

    public final void refreshSlots() {
        // Scene type 33 shows the doors and hides the moving decor; otherwise the decor appears
        // only in the wide layout.
        this.showClouds = !isNarrow && Farm.sceneType != 33;
        this.showDoors = Farm.sceneType == 33;
        if (this.showClouds) {
            // Starts 800 to 1000 to the right, so the decor scrolls in from the right.
            this.scrollX = 800 + MathUtil.random(200);
            this.scrollY = 270 + MathUtil.random(35);
        }

		// Every slot is filled here, so none stays free after a refresh, with x spread across the
		// map width.
		for (int i = 0; i < 6; ++i) {
			tileSlots[i][0] = (short)tileSpawner.next();
			tileSlots[i][1] = (short)MathUtil.random(Farm.mapWidth);
			if (!isNarrow) {
				tileSlots[i][2] = (short)(265 + MathUtil.random(60));
			} else {
				tileSlots[i][2] = (short)(140 + MathUtil.random(150));
			}
		}

    }

    /**
     * Publishes this screen and its two commands through MenuController's static fields.
     */
    public final void bindGlobals() {
        MenuController.currentScreen = this;
        MenuController.savedSoftCommand = menuCommand;
        MenuController.savedMenuCommand = exitCommand;
    }

    public final void showMessage(String text) {
        MenuController.sendText(text);
    }

    /**
     * arg is an Object[] whose first entry is the chosen MenuCommand. Ids -6 and -5 are soft keys,
     * 0 builds the menu, 1 asks to leave and 2 leaves, 3 lists players, 4 asks to send a request,
     * 5 sends it and 6 cancels.
     */
    public final void onEvent(Object arg) {
        Object first = ((Object[])arg)[0];
        Vector menu;
        switch(((MenuCommand)first).id) {
            case -6:
            case -5:
                Refresher.handleSoftKey(this, ((MenuCommand)first).id);
                break;
            case 0:
                (menu = new Vector()).addElement(new MenuCommand(4, Strings2.get(319), this));
                menu.addElement(new MenuCommand(24, Strings2.get(25), Debug.instance));
                menu.addElement(new MenuCommand(31, Strings2.get(23), Debug.instance));
                menu.addElement(new MenuCommand(38, Strings2.get(310), Debug.instance));
                menu.addElement(new MenuCommand(0, Strings2.get(277), Debug.instance));
                menu.addElement(new MenuCommand(3, Strings2.get(510), this));
                this.showMenu(menu, 0);
                break;
            case 1:
                Dialog2.confirm(Strings2.get(86), new MenuCommand(2, Strings2.get(59), this), MenuCommand.cancel);
                break;
            case 2:
                Dialog2.close(true);
                // Leaving from the narrow layout first clears the avatars and returns to the wide
                // layout.
                if (isNarrow) {
                    resetState();
                    isNarrow = false;
                }

                Flags.sendLeave(Game.userId, Game.profile.id);
                Game.status = 0;
                ReloadTask reload;
                (reload = new ReloadTask()).start();
                BaseScreen.tasks.addElement(reload);

                Farm.resetRefs();
                ShopScreen.resetInventory(false);
                ImageLoader.clearCache();
                Farm.clearObjects();

                for (int i = 0; i < 3; ++i) {
                    items[i] = null;
                }

                Farm.resetScene();
                new AreaSelectScreen().open(0);
                break;
            case 3:
                showPlayerList();
                break;
            case 4:
                // Cancel here uses a new command with id 6, which closes the menu, instead of the
                // shared cancel command used when leaving.
                Dialog2.confirm(Strings2.get(325), new MenuCommand(5, Strings2.get(59), this), new MenuCommand(6, MenuCommand.cancel.label, this));
                break;
            case 5:
                Dialog2.close(true);
                if (isNarrow) {
                    resetState();
                    isNarrow = false;
                }

                Flags.sendRequest(Game.profile.id);
                break;
            case 6:
                ((BaseScreen)Display2.activeScreen).closeMenu();
                break;
            default:
                super.onEvent(arg);
        }

    }

    public final boolean onTouch(int x, int y) {
        // Touches the base screen does not consume go to MenuController, but the method still
        // returns false.
        if (super.onTouch(x, y)) {
            return true;
        } else {
            MenuController.handleKey(x, y);
            return false;
        }
    }

    public final void onTick() {
        // Ticks are skipped until the farm tiles are ready.
        if (Farm.tilesReady) {
            super.onTick();
        }
    }

    /**
     * Draws the backdrop and tiles, then, in map coordinates, the effect layer, tile slots, doors
     * and moving decor. After restoring the origin, it draws the objects, cursor, level HUD and
     * dialogs.
     */
    public final void paint() {
        Farm.drawBackdrop();
        // Camera positions are negated into the farm offset; for example, camera x 200 shifts the
        // map 200 pixels left.
        Farm.setOffset(-this.cameraX.current, -this.cameraY.current);
        Farm.drawTiles();
        Display2.graphics.translate(Farm.offsetX, Farm.offsetY);
        if (isNarrow) {
            EffectSpawner.drawLayer(0);
        } else {
            EffectSpawner.drawLayer(2);
        }

        int i;
        for (i = 0; i < 6; ++i) {
            if (this.tileSlots[i][0] != -1) {
                // Anchor 33 is bottom plus horizontal centre. ((x + y) >> 4) % 2 adds a one-pixel
                // stagger: x 100 and y 270 give 370 >> 4 = 23, which is odd, so the tile sits one
                // pixel lower.
                Display2.graphics.drawImage(this.tileImages[this.tileSlots[i][0]], this.tileSlots[i][1], this.tileSlots[i][2] + ((this.tileSlots[i][1] + this.tileSlots[i][2] >> 4) % 2), 33);
            }
        }

        if (this.showDoors) {
            Display2.graphics.drawImage(this.decorImages[1], 394, 244, 33);
            Display2.graphics.drawImage(this.decorImages[1], 394, 272, 33);
            Display2.graphics.drawImage(this.decorImages[0], 475, 248, 33);
            Display2.graphics.drawImage(this.decorImages[0], 468, 267, 33);
        }

        short effectX;
        int slot;
        if (this.showClouds) {
            // Moves one pixel every second frame; once past -40, it restarts at 800 plus up to 300
            // with a new y.
            if (Display2.frame % 2 == 0) {
                --this.scrollX;
                if (this.scrollX < -40) {
                    this.scrollX = 800 + MathUtil.random(300);
                    this.scrollY = 270 + MathUtil.random(35);
                }
            }

            // Anchor 40 is bottom plus right. The decor bobs one pixel every 32 frames, and every
            // 14th frame spawns effect kind 1 at 29 pixels left of and 7 above the anchor.
            if (this.scrollX < 810) {
                Display2.graphics.drawImage(this.decorImages[0], this.scrollX, this.scrollY + ((Display2.frame >> 5) % 2), 40);
                if (Display2.frame % 14 == 0) {
                    effectX = (short)(this.scrollX - 29);
                    short effectY = (short)(this.scrollY - 7);
                    byte effectKind = 1;
                    EffectSpawner.spawn(effectX, effectY, effectKind);
                }
            }
        }

        short baseY;
        // Every fourth frame, each used slot moves one pixel left; once x drops below -10, the
        // slot is freed and a free slot is refilled just past the right map edge.
        if (Display2.frame % 4 == 0) {
            for (i = 0; i < 6; ++i) {
                if (this.tileSlots[i][0] != -1) {
                    --this.tileSlots[i][1];
                    if (this.tileSlots[i][1] < -10) {
                        this.tileSlots[i][0] = -1;
                        slot = 0;

                        // refills the first free slot; the slot just cleared guarantees one is found
                        for(slot = 0; i < 6; ++slot) {
                            if (this.tileSlots[slot][0] == -1) {
                                this.tileSlots[slot][0] = (short)this.tileSpawner.next();
                                this.tileSlots[slot][1] = (short)(Farm.mapWidth + MathUtil.random(20));
                                if (!isNarrow) {
                                    baseY = 265;
                                    this.tileSlots[slot][2] = (short)(baseY + MathUtil.random(60));
                                    break;
                                }

                                baseY = 145;
                                this.tileSlots[slot][2] = (short)(baseY + MathUtil.random(150));
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Undoes the earlier translate before the remaining layers are drawn.
        Display2.graphics.translate(-Farm.offsetX, -Farm.offsetY);
        Farm.drawObjects();
        MenuController.updateCursor();
        HudRenderer.drawLevel(Game.profile, 3, 1, true);
        Dialog.paintAll();
    }

    public final void onEnter() {
        super.onEnter();
        Unit.current.moving = false;
        MenuController.handleInput();
        Session screen = this;
        // Centres the target horizontally, clamped to 0 through mapWidth - width; for example,
        // target x 500 on a 240-wide screen with an 800-wide map gives 380.
        screen.cameraX.target = MathUtil.clamp(cameraTarget.x - Display2.halfWidth, 0, Farm.mapWidth - Display2.width);
        // Vertical target also subtracts Unit.halfHeight2, and is clamped to 0 through
        // Farm.extraHeight.
        screen.cameraY.target = MathUtil.clamp(cameraTarget.y - Display2.halfHeight - Unit.halfHeight2, 0, Farm.extraHeight);
        screen.cameraX.update();
        screen.cameraY.update();
        Farm.updateObjects();
        ImageLoader.loadPending();
    }

    /**
     * Collects type 1 objects with a positive playerId by walking the list from its end, so names
     * come out in reverse order. The list title is string 509 plus the negated last four digits of
     * the user id; for example, userId 123456 gives -3456. Nothing is shown when there are no
     * objects or no players.
     */
    private static void showPlayerList() {
        if (Farm.objects != null) {
            Vector players = new Vector();
            int count = Farm.objects.size();

            while(true) {
                --count;
                if (count < 0) {
                    if ((count = players.size()) > 0) {
                        String[] names = new String[count];

                        for(int i = 0; i < count; ++i) {
                            names[i] = ((Unit)players.elementAt(i)).name;
                        }

                        Debug.instance.showList("", new StringBuffer().append(Strings2.get(509)).append(" ").append(-1 * (Game.userId % 10000)).toString(), names, null, null, null, false);
                    }
                    break;
                }

                IsoTile object;
                if ((object = (IsoTile)Farm.objects.elementAt(count)).type == 1 && ((Unit)object).playerId > 0) {
                    players.addElement(object);
                }
            }
        }

    }

    /**
     * Places the unit at x 120 plus up to 720 and y 150 plus up to 130, facing 1 or -1 at random.
     * A local unit takes slot 0 and becomes the current unit, camera target and active mode; other
     * units take the first free slot of 1 to 7, and get no avatar when all seven are used.
     */
    public static void spawnEnemy(Unit unit) {
        unit.x = 120 + MathUtil.random(720);
        unit.y = 150 + MathUtil.random(130);
        unit.facing = MathUtil.random(100) > 50 ? 1 : -1;
        if (unit.isLocal) {
            enemies[0] = new Avatar(enemyImage);
            enemies[0].target = unit;
            Unit.current = unit;
            cameraTarget = enemies[0];
            MenuController.activeMode = enemies[0];
            Farm.objects.addElement(enemies[0]);
        } else {
            for (int i = 1; i < 8; ++i) {
                if (enemies[i] == null) {
                    enemies[i] = new Avatar(enemyImage);
                    enemies[i].target = unit;
                    Farm.objects.addElement(enemies[i]);
                    break;
                }
            }
        }

    }

    /**
     * Removes only the first avatar whose unit has this player id, taking it out of the scene
     * objects and unbinding it.
     */
    public static void removeEnemy(int playerId) {
        for (int i = 0; i < 8; ++i) {
            if (enemies[i] != null && enemies[i].target.playerId == playerId) {
                Farm.objects.removeElement(enemies[i]);
                enemies[i].target = null;
                enemies[i] = null;
                break;
            }
        }

    }

    /**
     * Returns the bound unit, not the avatar, or null when no slot matches.
     */
    public static Unit findEnemy(int playerId) {
        for (int i = 0; i < 8; ++i) {
            if (enemies[i] != null && enemies[i].target.playerId == playerId) {
                return enemies[i].target;
            }
        }

        return null;
    }

    /**
     * Allocates the static arrays that clears sets to null, so this has to run again before
     * spawnEnemy, resetState or the leave flow use them.
     */
    public static void cinitclone() {
        mapName = "PUBLIC_MAP";
        enemies = new Avatar[8];
        items = new LabelButton[3];
        isNarrow = false;
    }

    public static void clears() {
        mapName = null;
        enemies = null;
        items = null;
        exitCommand = null;
        menuCommand = null;
        cameraTarget = null;
        isNarrow = false;
        enemyImage = null;
        pendingCount = 0;
        pendingIndex = 0;
    }
}
