/*
 * Runs the shared map screen: it draws the scrolled map, drifting background images and up to
 * eight player units, and turns soft-key commands into menus, dialogs and area changes. Static
 * state holds the map name, the player slots and the camera target. loadAssets must run before
 * addPlayer creates units from its image, and cinitclone must have allocated the slot arrays. tick
 * moves the camera toward cameraTarget, and paintBackground reads the scroll offsets every frame,
 * drawing the map, the images and then the actors.
 */
package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BattleScreen extends Screen {

	private Image[] cloudImages = new Image[3];  // 云朵
	private Image[] signImages = new Image[2];  // 标志
	private int cloudX; // 云朵X
	private int cloudY; // 云朵Y
	private Rng cloudPicker;  // 云朵挑选
	/**
	 * Six background slots, each holding an index into cloudImages (or -1 when free), an x and a
	 * y; randomizeClouds fills them, and until then every slot holds zeros.
	 */
	private short[][] cloudSlots = new short[6][3];
	private Cursor scrollX = new Cursor(); // 滚动X
	private Cursor scrollY = new Cursor(); // 滚动Y
	public static String mapName; // 地图名称
	/**
	 * Slot 0 holds the local player's unit; slots 1 to 7 hold other players.
	 */
	private static DraggableUnit[] playerSlots; // 拖动单位
	public static ConfirmDialog[] tempEntries;
	private static Command2 entryOne;
	private static Command2 entryZero;
	public static Sprite cameraTarget; // 相机目标
	public static boolean compactLayout; // 紧凑布局
	private static Image spriteImage;
	private boolean showClouds; // 显示云朵
	private boolean showSign; // 显示标志
	public static int pendingCount;
	public static int selectedIndex;

	public static void loadAssets() {
		// Loads image 43 from bg.dat as the shared image for every DraggableUnit, so addPlayer
		// should come after this.
		String path = "/bg.dat";
		spriteImage = ImageLoader.loadImage(path, 43);
		StageBuilder.buildStageSprites();
	}

	public static void releaseMapResources() {
		// Empties all eight player slots and points the camera back at the current avatar; the
		// shared unit image is dropped too, so loadAssets is needed again before more units are
		// added.
		for(int i = 0; i < 8; i ++) {
			playerSlots[i] = null;
		}
		MenuController.activeHandler = null;
		cameraTarget = Avatar.current;
		Effects.clear();
		WorldScene.clearActors();
		spriteImage = null;
	}

	public BattleScreen() {
		super(true);
		WorldScene.initPanel(this);
		createInputBox(true);
		this.title = mapName;
		// Command 0 opens the game menu and command 1 asks to leave; both come back through
		// handle.
		entryZero = new Command2(0, StringTable.get(37), this);
		entryOne = new Command2(1, StringTable.get(15), this);
		this.leftCommand = entryZero;
		this.middleCommand = entryOne;
		String string1 = "/bg.dat"; 
		ImageLoader.preload(string1);
		
		this.cloudImages[0] = ImageLoader.getFrame(45);
		this.cloudImages[1] = ImageLoader.getFrame(46);
		this.cloudImages[2] = ImageLoader.getFrame(47);
		this.signImages[0] = ImageLoader.getFrame(43);
		this.signImages[1] = ImageLoader.getFrame(53);
		// Its results are used as indexes into cloudImages, so they must fall in 0 to 2.
		this.cloudPicker = new Rng(3);
	}

	public void randomizeClouds(){
		// The moving image is hidden in compact layout and in scene 33, which shows the fixed
		// signs instead.
		this.showClouds = !compactLayout && WorldScene.sceneId != 33;
		this.showSign = WorldScene.sceneId == 33;
		if(this.showClouds) {
			this.cloudX = 800+MathUtil.nextRandom(200);
			this.cloudY = 270 + MathUtil.nextRandom(35);	
		}
		for(int i = 0; i < 6; i++){
			this.cloudSlots[i][0] = (short) this.cloudPicker.next();
			this.cloudSlots[i][1] = (short)MathUtil.nextRandom(WorldScene.mapWidth);

			// Compact layout spreads slots over a taller band of heights.
			if(!compactLayout)
				this.cloudSlots[i][2] = (short) (265 + MathUtil.nextRandom(60));
			else {
				this.cloudSlots[i][2] = (short) (140 + MathUtil.nextRandom(150));
			}
		}
	}

	public void hideInput(){
		// Registers this screen and its two soft commands with MenuController.
		MenuController.screen = this;
		MenuController.savedBackCommand = entryZero;
		MenuController.savedHomeCommand = entryOne;
	}

	public final void onInputDone(String string){
		MenuController.sendMessage(string);
	}

	public void handle(Object event) {
		Command2 cmd = (Command2)((Object[])event)[0];
		switch(cmd.id) {
		case 0: {
			// Entries targeting this screen come back here as ids 3 and 4; the rest go to the
			// shared dialog.
			Vector menu = new Vector();
			menu.addElement(new Command2(4, StringTable.get(319), this));
			menu.addElement(new Command2(24, StringTable.get(25), DialogManager.dialog));
			menu.addElement(new Command2(31, StringTable.get(23), DialogManager.dialog));
			menu.addElement(new Command2(38, StringTable.get(310), DialogManager.dialog));
			menu.addElement(new Command2(0, StringTable.get(277), DialogManager.dialog));
			menu.addElement(new Command2(3, StringTable.get(510), this));
			this.showMenu(menu, 0);
			break;
		}
		case 1:
			// The confirm button carries id 2, which performs the leave below.
			BaseScreen.showDialog(StringTable.get(86), new Command2(2, StringTable.get(59), this), Command2.exitCommand);
			break;
		// Leaving the map: unloads compact-layout resources, calls FarmController.sendSelect,
		// resets the auth mode, clears scenes, caches and the three temp entries, then opens the
		// area selection screen.
		case 2: {
			BaseScreen.setModal(true);
			if(compactLayout) {
				releaseMapResources();
				compactLayout = false;
			}
			FarmController.sendSelect(AppConfig.fallbackPort, AppConfig.profile.id);
			AppConfig.authMode = 0;
			TransitionAnimator animator;
			(animator = new TransitionAnimator()).restart();
			Screen.animators.addElement(animator);
			WorldScene.resetReferences();
			ShopScreen.reset(false);
			Assets.clearCache();
			WorldScene.clearActors();

			for(int i = 0; i < 3; ++i) {
				tempEntries[i] = null;
			}

			WorldScene.resetScene();
			(new AreaSelectScreen()).navigateTo(0);
			break;
		}
		case 3:
			showPlayerList();
			break;
		case 4:
			// Confirm (id 5) joins through FarmController; cancel (id 6) only closes the popup.
			BaseScreen.showDialog(StringTable.get(325), new Command2(5, StringTable.get(59), this), new Command2(6, Command2.exitCommand.label, this));
			break;
		case 5:
			BaseScreen.setModal(true);
			if(compactLayout) {
				releaseMapResources();
				compactLayout = false;
			}
			FarmController.sendJoin(AppConfig.profile.id);
			break;
		case 6:
			((Screen) GameCanvas.currentScreen).removePopup();
			break;
		case -6:
		case -5:
			Dispatcher.handleKey(this, cmd.id);
			break;
		default:
			super.handle(event);
		}
	}

	public boolean handleKey(int key, int type) {
		// Keys the base screen does not consume go to MenuController, yet the method still reports
		// them as unhandled.
		if(super.handleKey(key, type)) {
			return true;
		} else {
			MenuController.handleKey(key, type);
			return false;
		}
	}

	public void paintAll() {
		// Nothing is painted until the map has loaded.
		if(WorldScene.mapLoaded) {
			super.paintAll();
		}
	}

	// 画背景
	public void paintBackground(){
		WorldScene.clearBackdrop();
		WorldScene.setViewOffset(-this.scrollX.current, -this.scrollY.current);
		WorldScene.drawMap();
		// Map-space images are drawn while the graphics are translated by the view offset; the
		// negative translate further down restores screen coordinates before the actors are drawn.
		GameCanvas.graphics.translate(WorldScene.viewX, WorldScene.viewY);
		Effects.setMode(compactLayout ? 0 : 2);

		//  云 cloud
		for(int i = 0; i < 6; i++){
			// Free slots (-1) are skipped. Anchor 33 is horizontal centre plus bottom. The y gains
			// a 0 or 1 pixel bob from (x + y) >> 4; for x 100 and y 270, 370 >> 4 is 23, odd, so
			// the image is drawn at 271.
			if(this.cloudSlots[i][0] != -1)
				GameCanvas.graphics.drawImage(this.cloudImages[this.cloudSlots[i][0]], this.cloudSlots[i][1], this.cloudSlots[i][2] + ((this.cloudSlots[i][1] + this.cloudSlots[i][2]) >> 4) % 2, 33);
		}
		// 标志 sign
		if(this.showSign) {
			GameCanvas.graphics.drawImage(this.signImages[1], 394, 244, 33);
			GameCanvas.graphics.drawImage(this.signImages[1], 394, 272, 33);
			GameCanvas.graphics.drawImage(this.signImages[0], 475, 248, 33);
			GameCanvas.graphics.drawImage(this.signImages[0], 468, 267, 33);
		}
		// 云朵 cloud
		if(this.showClouds) {
			// The moving image steps left one pixel every second frame and, once past x -40,
			// reappears off the right side at a new random height.
			if(GameCanvas.frameCounter % 2 == 0) {
				this.cloudX -= 1;
				if(this.cloudX < -40) {
					this.cloudX = 800 + MathUtil.nextRandom(300);
					this.cloudY = 270 + MathUtil.nextRandom(35);	
				}
			}
			// It is drawn only from x 810 leftwards, anchored right-bottom (40), bobbing with bit
			// 5 of the frame counter, and every 14 frames spawns an effect 29 pixels left and 7
			// pixels up from it.
			if(this.cloudX < 810) {
				GameCanvas.graphics.drawImage(this.signImages[0], this.cloudX, this.cloudY + ((GameCanvas.frameCounter>>5) % 2), 40);
				if(GameCanvas.frameCounter % 14 == 0) {
					int x = this.cloudX - 29;
					int y = this.cloudY - 7;
					Effects.spawn((short)x, (short)y, (byte)1);
				}
			}
		}
		
		
		// Every fourth frame each occupied slot drifts left one pixel.
		if(GameCanvas.frameCounter % 4 == 0) 
			for(int i = 0; i < 6; i++) {
				if(this.cloudSlots[i][0] != -1) {
					this.cloudSlots[i][1]--;
					if(this.cloudSlots[i][1] < -10) {
						int swapIndex;
						// A slot past x -10 is freed first, so the search for a free slot always
						// succeeds; the first free slot is refilled just past the right map edge.
						for(this.cloudSlots[i][0] = -1, swapIndex = 0; swapIndex < 6; ++swapIndex) {
							if(this.cloudSlots[swapIndex][0] == -1) {
								this.cloudSlots[swapIndex][0] = (short)this.cloudPicker.next();
								this.cloudSlots[swapIndex][1] = (short)(WorldScene.mapWidth + MathUtil.nextRandom(20));
								if(!compactLayout)
									this.cloudSlots[swapIndex][2] = (short)(265 + MathUtil.nextRandom(60));
								else
									this.cloudSlots[swapIndex][2] = (short)(145 + MathUtil.nextRandom(150));	
								break;
							}
						}
					}
				}
			}


		GameCanvas.graphics.translate(-WorldScene.viewX, -WorldScene.viewY);
		WorldScene.drawActors();
		MenuController.updateCursor();
		HudRenderer.drawUnitInfo(AppConfig.profile, 3, 1, true);
		InboxScreen.hide();
	}

	public void tick() {
		super.tick();
		Avatar.current.moving = false;
		MenuController.updateKeys();
		// The camera target is centred on screen and kept inside the map; with a half width of 120
		// and the target at x 100, 100 - 120 = -20 is limited to 0, so the view never shows left
		// of the map. The Cursor updates then move the current offsets that paintBackground uses.
		this.scrollX.target = MathUtil.clamp(cameraTarget.x - GameCanvas.halfWidth, 0, WorldScene.mapWidth - GameCanvas.width);
		this.scrollY.target = MathUtil.clamp(cameraTarget.y - GameCanvas.halfHeight - Avatar.focusOffsetY, 0, WorldScene.mapHeight);
		this.scrollX.update();
		this.scrollY.update();
		WorldScene.updateActors();
		Assets.flushPending();
	}

	private static void showPlayerList() {
		if(WorldScene.actors == null) {
			return;
		}
		Vector players = new Vector();
		// Actors are scanned from the end, so names appear in reverse actor order; only type 1
		// actors with a positive playerId count.
		int index = WorldScene.actors.size();
		while(--index >= 0) {
			Sprite actor;
			if((actor = (Sprite)WorldScene.actors.elementAt(index)).type == 1 && ((Avatar)actor).playerId > 0) {
				players.addElement(actor);
			}
		}
		int count;
		if((count = players.size()) > 0) {
			String[] names = new String[count];
			for(int i = 0; i < count; i++) {
				names[i] = ((Avatar)players.elementAt(i)).name;
			}
			// Nothing is shown when no players are found. The title adds the negated last four
			// digits of fallbackPort; port 12345 gives -2345.
			DialogManager.dialog.showChoices("", StringTable.get(509) + " " + -1 * (AppConfig.fallbackPort % 10000), names, null, null, null, false);
		}
	}

	public static void addPlayer(Avatar me) {
		// Each new player gets a random position and facing.
		me.x = 120 + MathUtil.nextRandom(720);
		me.y = 150 + MathUtil.nextRandom(130);
		me.direction = MathUtil.nextRandom(100)>50 ? 1 : -1;

		// The local player always takes slot 0 and becomes Avatar.current, the camera target and
		// the active input handler.
		if(me.local) {
			playerSlots[0] = new DraggableUnit(spriteImage);
			playerSlots[0].unit = me;
			Avatar.current = me;
			cameraTarget = playerSlots[0];
			MenuController.activeHandler = playerSlots[0];
			WorldScene.actors.addElement(playerSlots[0]);
		} else {
			// Other players take the first empty slot from 1 to 7; if all are full, the player is
			// not added.
			for(int i = 1; i < 8; i++) {
				if(playerSlots[i] == null){
					playerSlots[i] = new DraggableUnit(spriteImage);
					playerSlots[i].unit = me;
					WorldScene.actors.addElement(playerSlots[i]);
					return;
				}
			}
		}
	}

	public static void removePlayer(int id){

		// Only the first slot with a matching playerId is removed.
		for(int i = 0; i < 8; i++) {
			if(playerSlots[i] != null && playerSlots[i].unit.playerId == id) {
				WorldScene.actors.removeElement(playerSlots[i]);
				playerSlots[i].unit = null;
				playerSlots[i] = null;
				return;
			}
		}
	}

	public static Avatar findPlayer(int id){
		for(int i = 0; i < 8; i++) {
			if(playerSlots[i] != null && playerSlots[i].unit.playerId == id) {
				return playerSlots[i].unit;
			}
		}
		return null;
	}

	public static void clears(){
		mapName = null;
		// Nulls the slot arrays, so cinitclone must run again before players are added or looked
		// up.
		playerSlots = null;
		tempEntries = null;
		entryOne = null;
		entryZero = null;
		cameraTarget = null;
		compactLayout = false;
		spriteImage = null;
		pendingCount = 0;
		selectedIndex = 0;
	}

	public static void cinitclone(){
		mapName = "PUBLIC_MAP";
		// Allocates the eight player slots and the three temp entries.
		playerSlots = new DraggableUnit[8];
		tempEntries = new ConfirmDialog[3];
		compactLayout = false;
	}

	static{
		// Registers id 10 with Static, then sets the initial static values.
		Static.regClass(10);
		cinitclone();
	}
}
