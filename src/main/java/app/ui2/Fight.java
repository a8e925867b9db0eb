/*
 * Runs the shared map screen. It draws the tiled world with drifting clouds and either a scrolling
 * banner or a fixed signboard, keeps up to eight player pieces in mapMarkers, and points the
 * camera at followTarget. tick moves the local player through MenuController and sets the camera
 * targets; clearBackground then reads the camera offsets to draw the backdrop and the sprites. The
 * pieces are static state mirrored in FarmWorld.sprites, so addPlayer, removePlayer and resetWorld
 * must keep the two in step.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Fight extends ScreenManager {
    /**
     * The three cloud sprites, indexed by the first entry of each cloudSlots row.
     */
    private Image[] cloudFrames 		= new Image[3];
	/**
	 * Index 0 is drawn as the scrolling banner and also on the signboard; index 1 is drawn only on
	 * the signboard.
	 */
	private Image[] decorImages 		= new Image[2];
	/**
	 * Position of the banner's right edge, since the banner is drawn with a RIGHT|BOTTOM anchor;
	 * it counts down and wraps once it passes -40.
	 */
	private int scrollX					;
	private int bannerY					;
	private CloudPicker spawner			;
	/**
	 * Six cloud rows of {frame, x, y}; a frame of -1 marks a free slot that the respawn loop can
	 * reuse.
	 */
	private short[][] 	cloudSlots 		= new short[6][3];
    private boolean 	showScroller	;
	private boolean 	showSignboard	;
	/**
	 * Their offsets, negated, go to FarmWorld.setCamera every frame, and tick sets their targets.
	 */
	private Point		cameraX 		= new Point();
	private Point		cameraY 		= new Point();
	public static String	mapName 	;
    /**
     * Slot 0 is reserved for the local player's piece; slots 1 to 7 hold other players and are
     * reused once removePlayer nulls them.
     */
    private static DraggablePiece[] mapMarkers;
	public static MenuButton[] cachedPanels;
	private static MenuCommand secondaryCommand;
	private static MenuCommand primaryCommand  ;
	/**
	 * The sprite whose position drives the camera target in tick; it must be set before the first
	 * tick.
	 */
	public static MapCell      followTarget    ;
	/**
	 * When set, selects the night cloud band and hides the banner; commands 2 and 5 reset the
	 * world and clear this flag.
	 */
	public static boolean      nightMode ;
	private static Image backgroundImage;

    public static int lastSelection   ;
    public static int lastMode        ;

    static {
        // cinitclone seeds the statics here, and clears nulls them, so cinitclone must run again
        // before mapMarkers or cachedPanels are used.
        Static.regClass(10);
        cinitclone();
    }

    public Fight() {
		super(true);
		FarmWorld.configureView(this);
        createInputField(true);
        // The title comes from the static mapName, so that name must be set before construction.
        title = mapName;
        primaryCommand = new MenuCommand(0,Strings.get(37), this);
        secondaryCommand = new MenuCommand(1,Strings.get(15), this);
        leftCommand = primaryCommand;
        rightCommand = secondaryCommand;
        Loader.load("/bg.dat");
		cloudFrames[0] = Loader.loadImage(45);
		cloudFrames[1] = Loader.loadImage(46);
		cloudFrames[2] = Loader.loadImage(47);
		decorImages[0] = Loader.loadImage(43);
		decorImages[1] = Loader.loadImage(53);
		spawner = new CloudPicker(3);
    }

    /**
     * Must run before addPlayer, because every new DraggablePiece takes backgroundImage, and
     * resetWorld sets it back to null.
     */
    public static void loadBackground() {
        backgroundImage = Loader.loadImage("/bg.dat", 43);
		StageBuilder.buildStage();
    }

    public final void onInput(String t) { MenuController.sendMessage(t); }

	/**
	 * Drops all eight pieces and hands the camera back to Player.localPlayer; the sprites
	 * themselves are removed in bulk by FarmWorld.clearSprites.
	 */
	public static void resetWorld() {
		for (int i = 0; i < 8; i++) {
			mapMarkers[i] = null;
		}
		MenuController.activeView = null;
		followTarget = Player.localPlayer;
        Chat.resetDots();
		FarmWorld.clearSprites();
        backgroundImage = null;
	}

	 /**
	  * Re-seeds the scene. The banner shows only by day outside scene 33, and the signboard only
	  * in scene 33. Every cloud slot gets a fresh frame, a random x across the map, and a y of 265
	  * plus random(60) by day or 140 plus random(150) at night.
	  */
	 public final void updateClouds() {
        showScroller = !nightMode && FarmWorld.sceneType != 33;
        showSignboard = FarmWorld.sceneType == 33;
        if (showScroller) {
            scrollX = 800 + MoneyFormat.random(200);
            bannerY = 270 + MoneyFormat.random(35);
        }
        for (int i = 0; i < 6; i++) {
            cloudSlots[i][0] = (short) spawner.pick();
            cloudSlots[i][1] = (short) MoneyFormat.random(FarmWorld.pixelWidth);
            if (!nightMode) {
                cloudSlots[i][2] = (short) (265 + MoneyFormat.random(60));
            } else cloudSlots[i][2] = (short) (140 + MoneyFormat.random(150));
        }
    }

    public final void resetDialog() {
        MenuController.screen = this;
        MenuController.savedCommand = primaryCommand;
        MenuController.defaultCommand = secondaryCommand;
    }

    /**
     * actionObj is an Object array whose first element is the MenuCommand. Ids 1 and 2 form one
     * confirm flow: 1 asks, then 2 leaves to area selection. Ids 4, 5 and 6 form another: 4 asks,
     * 5 sends a server reselection and 6 cancels.
     */
    public final void handleCommand(Object actionObj) {
		MenuCommand cmd = (MenuCommand)((Object[])actionObj)[0];
        switch (cmd.id) {
			case -6: case -5: ProfileScreen.handleSoftKey(this, cmd.id); break;
            case 0: {
				// Commands 4 and 3 come back to this screen; the other four go to Midlet.instance.
				java.util.Vector popup = new java.util.Vector();
				ScreenManager parent = this;
				popup.addElement(new MenuCommand(4, Strings.get(319), parent));
				popup.addElement(new MenuCommand(24, Strings.get(25), Midlet.instance));
				popup.addElement(new MenuCommand(31, Strings.get(23), Midlet.instance));
				popup.addElement(new MenuCommand(38, Strings.get(310), Midlet.instance));
				popup.addElement(new MenuCommand(0, Strings.get(277), Midlet.instance));
				popup.addElement(new MenuCommand(3, Strings.get(510), parent));
				parent.openMenu(popup, 0);
			} break;
            case 1: {
				Alert.showMessage(Strings.get(86), new MenuCommand(2, Strings.get(59), this),MenuCommand.exitCommand);
			} break;
			// Leaving runs in this order: quit night mode, call sendPair, drop to network mode 0,
			// show the Refresh animation, release world data and caches, then enter area selection
			// at 0.
			case 2: {
				Alert.showDefault(true);
				if (nightMode) {
					resetWorld();
					nightMode = false;
				}
				Dispatcher.sendPair(AppConfig.clientId, AppConfig.currentServer.serverId);
				AppConfig.networkMode = 0;
				Refresh refreshScreen = new Refresh();
				refreshScreen.activate();
				ScreenManager.animations.addElement(refreshScreen);
				FarmWorld.clearReferences();
				ShopScreen.resetData(false);
				Assets.release();
				FarmWorld.clearSprites();
				for (int i = 0; i < 3; i++) cachedPanels[i] = null;
				FarmWorld.resetScene();
				new AreaSelectScreen().enter(0);
			} break;
			case 3: {
				showPlayerList();
			} break;
			case 4: {
				Alert.showMessage(Strings.get(325), new MenuCommand(5, Strings.get(59), this), new MenuCommand(6, MenuCommand.exitCommand.label, this));
			} break;
			case 5: {
				Alert.showDefault(true);
				if (nightMode) {
					resetWorld();
					nightMode = false;
				}
				Dispatcher.sendSelection(AppConfig.currentServer.serverId);
				break;
			}
			case 6: {
				((ScreenManager)Screen.currentScreen).dismissActive();
				break;
			}
            default: super.handleCommand(actionObj); break;
        }
    }

	/**
	 * Keys the base screen does not consume go on to MenuController, yet the method still returns
	 * false for them.
	 */
	public final boolean handleKey(int key, int repeatCount) {
        if (super.handleKey(key, repeatCount)) {
            return true;
        }
        MenuController.handleKey(key, repeatCount);
        return false;
    }

    /**
     * Nothing is drawn, not even the base screen's overlays, until FarmWorld.tilesReady is set.
     */
    public final void render() {
        if (!FarmWorld.tilesReady) {
			return;
		}
        super.render();
    }

    public final void clearBackground() {
		FarmWorld.prepareFrame();
        FarmWorld.setCamera(-cameraX.offset, -cameraY.offset);
        FarmWorld.drawBackgroundTiles();
        // From here until the matching translate below, drawing uses world coordinates;
        // Graphics.translate accumulates, so without the undo every later frame would drift
        // further.
        Screen.graphics.translate(FarmWorld.cameraX, FarmWorld.cameraY);
        if (nightMode) { Chat.drawDots(0); } else {  Chat.drawDots(2); }
		for (int i = 0; i < 6; i++) {
			if (cloudSlots[i][0] != -1) {
				// Anchor 33 is HCENTER|BOTTOM. The term ((x + y) >> 4) % 2 lowers some clouds by
				// one pixel: x 100 and y 280 give 380 >> 4 = 23, which is odd, so that cloud is
				// drawn at y 281.
				Screen.graphics.drawImage(cloudFrames[cloudSlots[i][0]], cloudSlots[i][1], cloudSlots[i][2] + ((cloudSlots[i][1] + cloudSlots[i][2]) >> 4) % 2, 33);
			}
		}
        if (showSignboard) {
            Screen.graphics.drawImage(decorImages[1], 394, 244, 33);
            Screen.graphics.drawImage(decorImages[1], 394, 272, 33);
            Screen.graphics.drawImage(decorImages[0], 475, 248, 33);
            Screen.graphics.drawImage(decorImages[0], 468, 267, 33);
        }
        if (showScroller) {
            // The banner moves one pixel every second frame. Once its right edge passes -40 it
            // re-enters at 800 plus random(300) at a new height.
            if (Screen.frameCounter % 2 == 0) {
                scrollX--;
                if (scrollX < -40) {
                    scrollX = 800 + MoneyFormat.random(300);
                    bannerY = 270 + MoneyFormat.random(35);
                }
            }
            // Anchor 40 is RIGHT|BOTTOM. The banner is skipped while its right edge is at 810 or
            // more, and it bobs one pixel every 32 frames. Every 14th frame a dot of kind 1 is
            // added 29 pixels left of that edge and 7 pixels above it.
            if (scrollX < 810) {
                Screen.graphics.drawImage(decorImages[0], scrollX, bannerY + ((Screen.frameCounter >> 5) % 2), 40);
                if (Screen.frameCounter % 14 == 0) Chat.addDot((short) (scrollX - 29), (short) (bannerY - 7), (byte) 1);
            }
        }

		// Clouds move one pixel left every fourth frame. A cloud that passes x -10 frees its slot,
		// and the first free slot then respawns just past the map's right edge. That slot is this
		// one unless a lower slot was already free.
		if (Screen.frameCounter % 4 == 0) {
			for (int i = 0,j; i < 6; i++) {
				if (cloudSlots[i][0] != -1) {
					cloudSlots[i][1]--;
					if (cloudSlots[i][1] < -10) {
						cloudSlots[i][0] = -1;
						for (j = 0; j < 6; j++) {
							if (cloudSlots[j][0] == -1) {
								cloudSlots[j][0] = (short) spawner.pick();
								cloudSlots[j][1] = (short) (FarmWorld.pixelWidth + MoneyFormat.random(20));
								if (!nightMode) {
									cloudSlots[j][2] = (short) (265 + MoneyFormat.random(60));
								} else cloudSlots[j][2] = (short) (145 + MoneyFormat.random(150));
								break;
							}
						}
					}
				}
			}
		}
        // Undoes the world translate, so the sprites, cursor and HUD are drawn from the screen
        // origin.
        Screen.graphics.translate(-FarmWorld.cameraX, -FarmWorld.cameraY);
        FarmWorld.drawSprites();
        MenuController.updateCursor();
        Hud.drawPlayerInfo(AppConfig.currentServer, 3, 1, true);
		MessageScreen.flush();
    }

    public final void tick() {
        super.tick();
        Player p = Player.localPlayer;
        // moving is cleared every tick before MenuController.handleMovement runs.
        p.moving = false;

        MenuController.handleMovement();

        int maxX = FarmWorld.pixelWidth;
        int maxY = FarmWorld.offsetY;

        // The horizontal target centres followTarget on screen before MoneyFormat.clamp bounds it
        // with 0 and pixelWidth - width; an x of 900 with halfWidth 120 asks for 780. Vertically
        // the bounds are 0 and FarmWorld.offsetY.
        cameraX.target = MoneyFormat.clamp(followTarget.x -  Screen.halfWidth, 0, maxX - Screen.width);
        cameraY.target = MoneyFormat.clamp(followTarget.y -  Screen.height - Player.halfPanelHeight, 0, maxY);
        cameraX.update();
        cameraY.update();
        FarmWorld.updateSprites();

		Assets.trimCache();
    }

    /**
     * Lists only sprites of type 1 with a positive playerId, walking FarmWorld.sprites from the
     * end, so the names come out in reverse order; with none, nothing is shown. The title suffix
     * is minus clientId % 10000: 123456789 gives -6789, and -12345 gives 2345.
     */
    private static void showPlayerList() {
        if (FarmWorld.sprites == null) return;
        java.util.Vector playerList = new java.util.Vector();
        for (int i = FarmWorld.sprites.size(); --i >= 0;) {
            MapCell sprite = (MapCell) FarmWorld.sprites.elementAt(i);
            if (sprite.type != 1 || ((Player)sprite).playerId <= 0) {
                continue;
            }
            playerList.addElement(sprite);
        }
        int count = playerList.size();
        if (count > 0) {
            String[] names = new String[count];
            for (int j = 0; j < count; j++) {
                names[j] = ((Player)playerList.elementAt(j)).name;
            }
            Midlet.instance.showOptions("", "" + Strings.get(509) + " " + (-1 * (AppConfig.clientId % 10000)), names, null, null, null, false);
        }
    }

    /**
     * Places the player at 120 plus random(720) across and 150 plus random(130) down, facing 1
     * when random(100) exceeds 50 and -1 otherwise. The local player takes slot 0 and becomes the
     * camera and input target. Any other player takes the first empty slot from 1 to 7; if all
     * seven are full, that player is not added.
     */
    public static void addPlayer(Player player) {
        player.x = 120 + MoneyFormat.random(720);
        player.y = 150 + MoneyFormat.random(130);
        player.direction = MoneyFormat.random(100) > 50 ? 1 : -1;

        if (player.isLocal) {
            mapMarkers[0] = new DraggablePiece(backgroundImage);
            mapMarkers[0].body = player;
            Player.localPlayer = player;
            followTarget = mapMarkers[0];
            MenuController.activeView = mapMarkers[0];
            FarmWorld.sprites.addElement(mapMarkers[0]);
            return;
        }

        for (int i = 1; i < 8; i++) {
            if (mapMarkers[i] == null) {
                mapMarkers[i] = new DraggablePiece(backgroundImage);
                mapMarkers[i].body = player;
                FarmWorld.sprites.addElement(mapMarkers[i]);
                return;
            }
        }
    }

    /**
     * Removes only the first piece whose body has this playerId, from both mapMarkers and
     * FarmWorld.sprites.
     */
    public static void removePlayer(int playerId) {
        for (int i = 0; i < 8; i++) {
            if (mapMarkers[i] != null && mapMarkers[i].body.playerId == playerId) {
                FarmWorld.sprites.removeElement(mapMarkers[i]);
                mapMarkers[i].body = null;
                mapMarkers[i] = null;
                return;
            }
        }
    }

    /**
     * Returns the body of the first matching piece, or null when no slot holds that id.
     */
    public static Player findPlayer(int playerId) {
        for (int i = 0; i < 8; i++) {
            if (mapMarkers[i] != null && mapMarkers[i].body.playerId == playerId) {
                return mapMarkers[i].body;
            }
        }
        return null;
    }

    /**
     * Sizes the arrays that resetWorld and command 2 index directly: eight marker slots and three
     * panel slots.
     */
    public static void cinitclone() {
        mapName = "PUBLIC_MAP";
        mapMarkers = new DraggablePiece[8];
        cachedPanels = new MenuButton[3];
        nightMode = false;
    }

    /**
     * Nulls every static; cinitclone must run before the screen is used again.
     */
    public static void clears() {
        mapName = null;
        mapMarkers = null;
        cachedPanels = null;
        secondaryCommand = null;
        primaryCommand = null;
        followTarget = null;
        nightMode = false;
        backgroundImage = null;
        lastSelection = 0;
        lastMode = 0;
    }
}
