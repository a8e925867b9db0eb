/*
 * Keeps the static state of one world scene and draws it: either a 3×3 grid of background images
 * or a five-row scrolling map of 64-pixel tiles, plus actors, overlay props and timed two-avatar
 * effects. loadScene fills tiles from bundled images, while setupScene reads named tiles and props
 * from the RecordStorage cache and requests missing ones over the dispatcher. Replies to those
 * requests arrive in onImageLoaded, which decodes and caches them. Each frame, updateActors ticks
 * actors, picks the actor touching the local avatar, sets the right soft command and expires
 * effects. The draw methods then shift the graphics by the view offset and shift it back. The
 * static initializer runs cinitclone to allocate every array and vector, and clears sets them to
 * null, so cinitclone must run again before any other method is used.
 */
package app.ui3;

import java.util.Vector;

public final class WorldScene {
	/**
	 * Map cells indexed [row][column], each a value used as an index into mapTiles; drawMap reads
	 * only rows 0 to 4.
	 */
	private static byte[][] tileMap;
	/**
	 * Scrollable map width in pixels, mapColumns × 64; a first row of 21 cells gives 20 columns
	 * and 1280 pixels.
	 */
	public static int mapWidth;
	private static int mapColumns;
	
	private static String[] bgPaths;
	/**
	 * Top-left pixel of each of the nine background tiles, in row-major order matching bgTiles.
	 */
	private static short[][] tilePositions;
	/**
	 * Folder prefix for downloaded tiles; tile i is named bgFolder + "," + (i + sceneOffset) +
	 * ".png".
	 */
	private static String bgFolder;
	private static javax.microedition.lcdui.Image[] bgTiles;
	/**
	 * Holds 11 slots from cinitclone; loadScene replaces it with a 12-slot array for scene 32.
	 */
	private static javax.microedition.lcdui.Image[] mapTiles;
	/**
	 * FriendEntry props drawn over the scene; setupScene adopts the caller's vector as this list.
	 */
	private static Vector overlaySprites;
	
	/**
	 * Sprites of the scene; type 1 entries are cast to Avatar and type 2 entries to BonusPanel
	 * throughout.
	 */
	public static Vector actors;
	public static byte sceneId;
	public static int viewX;
	public static int viewY;
	
	/**
	 * Rectangles that block movement, tested by isBlocked only in scene 29.
	 */
	private static Sprite leftBarrier;
	private static Sprite rightBarrier;
	
	public static Avatar focusActor;
	public static BonusPanel selectedItem;
	public static Sprite nearestActor;
	public static boolean canInteract;
	
	/**
	 * The panel swapped in by setHeldItem; replacedItem is the panel it displaced, which
	 * releaseHeldItem puts back.
	 */
	private static BonusPanel heldItem;
	private static BonusPanel replacedItem;
	
	/**
	 * FrameSlot effects whose startIndex holds the effect type, expired by updateActors.
	 */
	private static Vector pendingEffects;
	
	public static boolean backgroundLoaded;
	public static boolean mapLoaded;
	
	/**
	 * How far a 320-pixel square exceeds the screen; a 240-pixel-wide screen gives offsetX 80, a
	 * wider one 0.
	 */
	public static int offsetX;
	public static int offsetY;

	/**
	 * Records a timed effect between two avatars, stamped with the current time. If either one is
	 * local, interaction and keys stay off until resetInteraction restores them. Type 1 hides both
	 * avatars and keeps (x, y) in endIndex and count, where drawActors draws the status icon. Type
	 * 2 turns head toward tail with action 4; tail responds in kind only when flags is 1.
	 */
	public static void startInteraction(int type, int x, int y, Avatar head, Avatar tail, byte flags) {
		FrameSlot slot = new FrameSlot();
		slot.startIndex = type;
		slot.timestamp = System.currentTimeMillis();
		
		slot.head = head;
		slot.tail = tail;
		slot.flags = flags;
		
		if(slot.head.local || slot.tail.local) {
			canInteract = false;
			MenuController.keysEnabled = false;
		}
		
		switch(type) {
			case 1:
				slot.endIndex = x;
				slot.count = y;
				
				head.visible = false;
				tail.visible = false;
				break;
				
			case 2:
				head.faceTarget(tail.left);
				head.sendAction(4, false);
				if(flags == 1) {
					tail.faceTarget(head.left);
					tail.sendAction(4, false);
				}
				break;
		}
		
		pendingEffects.addElement(slot);
	}

	/**
	 * Clears the loaded flags and the overlays, then fills the tile set that sceneType needs from
	 * the bundled resource. Scene 28 and unknown types return with nothing loaded.
	 */
	public static void loadScene(byte sceneType, boolean reload) {
		backgroundLoaded = false;
		mapLoaded = false;
		
		sceneId = sceneType;
		ImageLoader.loadResource("/bg.dat");
		overlaySprites.removeAllElements();
		
		switch(sceneType) {
			default:
			case 28:
				return;
				
			case 1:
			case 29:
				// Background scenes clear the map images, which also turns mapLoaded off so
				// drawMap skips the map.
				clearMapImages();
				for(int i = 22; i <= 30; i++) {
					bgTiles[i - 22] = ImageLoader.getImage(i);
				}
				backgroundLoaded = true;
				return;
				
			case 30:
			case 31:
			case 33:
				clearBackgroundImages();
				// Image ids 31 to 41 fill map slots 0 to 10. The column count comes from the first
				// map row.
				for(int i = 31; i <= 41; i++) {
					mapTiles[i - 31] = ImageLoader.getImage(i);
				}
				tileMap = StageBuilder.spriteIndexA;
				mapColumns = tileMap[0].length - 1;
				mapWidth = mapColumns << 6;
				mapLoaded = true;
				return;
				
			case 32:
				clearBackgroundImages();
				// Scene 32 has one more tile image, so the array grows to 12 slots before ids 31
				// to 42 are loaded.
				mapTiles = new javax.microedition.lcdui.Image[12];
				for(int i = 31; i <= 42; i++) {
					mapTiles[i - 31] = ImageLoader.getImage(i);
				}
				tileMap = StageBuilder.spriteIndexB;
				mapColumns = tileMap[0].length - 1;
				mapWidth = mapColumns << 6;
				mapLoaded = true;
				StageBuilder.buildStageSprites();
				return;
				
			case 2:
				clearMapImages();
				for(int i = 12; i <= 20; i++) {
					bgTiles[i - 12] = ImageLoader.getImage(i);
				}
				break;
				
			case 27:
				clearMapImages();
				for(int i = 2; i <= 10; i++) {
					bgTiles[i - 2] = ImageLoader.getImage(i);
				}
				
				// Scene 27 gets three fixed props, for example the first at (82, 96) in scene
				// pixels.
				FriendEntry entry1 = new FriendEntry(0x52, 0x60, 0, 0, 0, 0);
				entry1.image = Assets.propImages.first;
				overlaySprites.addElement(entry1);
				
				entry1 = new FriendEntry(0x122, 0x109, 0, 0, 0, 0);
				entry1.image = Assets.propImages.second;
				overlaySprites.addElement(entry1);
				
				entry1 = new FriendEntry(0x27, 0x119, 0, 0, 0, 0);
				entry1.image = Assets.propImages.third;
				overlaySprites.addElement(entry1);
				break;
		}
		
		backgroundLoaded = true;
	}
	
	/**
	 * Number added to a tile's index in its file name: 0 for scene 27 and unknown scenes, 9 for
	 * 28, 18 for 29, so tile 0 of scene 29 is "<folder>,18.png".
	 */
	private static int sceneOffset(int sceneType) {
		switch(sceneType) {
			default:
			case 27:
				return 0;
			case 28:
				return 9;
			case 29:
				return 18;
		}
	}
	
	/**
	 * Expects a two-element array {key, image bytes}. The key is compared, ignoring case, first
	 * with the nine tile names built from the current sceneId and then with overlay labels. The
	 * first match is decoded into its slot and cached under tailPath, and the method returns
	 * without checking the rest.
	 */
	public static void onImageLoaded(Object data) {
		Object[] items = (Object[]) data;
		if(items != null && items.length == 2) {
			String key = items[0].toString();
			byte[] imgData = (byte[]) items[1];
			int offset = sceneOffset(sceneId);
			
			for(int i = 0; i < 9; i++) {
				String path = (bgFolder + "," + (i + offset) + ".png");
				if(key.toLowerCase().equals(path.toLowerCase())) {
					bgTiles[i] = javax.microedition.lcdui.Image.createImage(imgData, 0, imgData.length);
					RecordStorage.saveImage(tailPath(path), imgData);
					return;
				}
			}
			
			for(int i = 0; i < overlaySprites.size(); i++) {
				FriendEntry entry = (FriendEntry) overlaySprites.elementAt(i);
				if(entry.label.toLowerCase().equals(key.toLowerCase())) {
					entry.image = javax.microedition.lcdui.Image.createImage(imgData, 0, imgData.length);
					RecordStorage.saveImage(tailPath(entry.label), imgData);
					return;
				}
			}
		}
	}
	
	/**
	 * Calls Network.cancelLoads, registers a DispatchCommand under the path and sends the request
	 * tagged with the record id; the reply is expected in onImageLoaded.
	 */
	private static void requestResource(String path) {
		Network.cancelLoads();
		MessageDispatcher.getInstance().registerCallback(path, new DispatchCommand());
		MessageDispatcher.getInstance().sendCommand(AppConfig.recordConfig.id, path);
	}
	
	// Storage keys keep only the last 20 characters of a path
	private static String tailPath(String path) {
		// Example: "data,gofarm,bg,default,1house.png" has 33 characters and is stored as
		// "g,default,1house.png". Paths sharing their last 20 characters share one cache entry.
		int len = path.length();
		if(len <= 20) return path;
		return path.substring(len - 20);
	}
	
	public static void setupScene(byte sceneType, String bgPath, Vector stageItems) {
		// The size is read before a default prop may be appended below, so the label loop never
		// visits that added entry.
		int count = stageItems.size();
		bgFolder = bgPath;
		overlaySprites = stageItems;
		
		// Scene 27 keeps at least one prop of kind 1. When none came in, the bundled first prop is
		// added at (82, 96).
		if(sceneType == 27) {
			boolean hasProp = false;
			for(int i = overlaySprites.size() - 1; i >= 0; i--) {
				if(((FriendEntry) overlaySprites.elementAt(i)).kind == 1) {
					hasProp = true;
					break;
				}
			}
			
			if(!hasProp) {
				FriendEntry entry = new FriendEntry(0x52, 0x60, 0, 0, 0, 0);
				entry.kind = 1;
				entry.image = Assets.propImages.first;
				overlaySprites.addElement(entry);
			}
		}
		
		// When bgFolder is one of the bundled paths, the nine tiles are left as loadScene set
		// them; otherwise each comes from the cache or is requested.
		if(!isBackgroundPath(bgFolder)) {
			int offset = sceneOffset(sceneType);
			
			for(int i = 0; i < 9; i++) {
				String path = (bgFolder + "," + (i + offset) + ".png");
				javax.microedition.lcdui.Image img = RecordStorage.loadImage(tailPath(path));
				
				if(img == null) {
					requestResource(path);
					continue;
				}
				
				try {
					bgTiles[i] = img;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 0; i < count; i++) {
			FriendEntry entry = (FriendEntry) overlaySprites.elementAt(i);
			
			// A label equal to a bundled path maps to a bundled image: entry 1 to first, 2 to
			// third, 3 to second, and the folder entry 0 to null.
			if(isBackgroundPath(entry.label)) {
				javax.microedition.lcdui.Image img;
				String lbl = entry.label;
				
				if(lbl.toLowerCase().equals(bgPaths[1].toLowerCase())) {
					img = Assets.propImages.first;
				} else if(lbl.toLowerCase().equals(bgPaths[2].toLowerCase())) {
					img = Assets.propImages.third;
				} else if(lbl.toLowerCase().equals(bgPaths[3].toLowerCase())) {
					img = Assets.propImages.second;
				} else {
					img = null;
				}
				
				entry.image = img;
				continue;
			}
			
			javax.microedition.lcdui.Image img = RecordStorage.loadImage(tailPath(entry.label));
			if(img == null) {
				requestResource(entry.label);
				continue;
			}
			
			entry.image = img;
		}
		
		sceneId = sceneType;
	}
	
	/**
	 * Membership test on bgPaths that ignores case; a null path throws on toLowerCase.
	 */
	private static boolean isBackgroundPath(String path) {
		int len = bgPaths.length;
		for(int i = 0; i < len; i++) {
			if(bgPaths[i].toLowerCase().equals(path.toLowerCase())) return true;
		}
		return false;
	}

	public static void setViewOffset(int x, int y) {
		viewX = x;
		viewY = y;
	}

	/**
	 * Tiles are 64 pixels wide, so the whole-tile part of viewX picks the first column and the
	 * remainder shifts the drawing. Example: viewX −150 gives startX 2 and a shift of −22, because
	 * Java's remainder keeps the sign, so column 0 lands at 128 − 150 = −22. The width is clamped
	 * so col + startX stays below mapColumns.
	 */
	public static void drawMap() {
		if(!mapLoaded) return;
		
		GameCanvas.graphics.translate(viewX % 64, viewY);
		
		int startX = -viewX >> 6;
		int width = (GameCanvas.width >> 6) + 2;
		
		if(startX + width > mapColumns) {
			width = mapColumns - startX;
		}
		
		for(int row = 0; row < 5; row++) {
			for(int col = 0; col < width; col++) {
				GameCanvas.graphics.drawImage(mapTiles[tileMap[row][col + startX]], col << 6, row << 6, 0);
			}
		}
		
		// Undoes the sub-tile shift and applies the full view offset, so the interaction marker is
		// drawn in scene coordinates.
		GameCanvas.graphics.translate(-viewX % 64, -viewY);
		GameCanvas.graphics.translate(viewX, viewY);
		
		interactNearest();
		
		GameCanvas.graphics.translate(-viewX, -viewY);
	}
	
	public static void drawBackground() {
		if(!backgroundLoaded) return;
		
		GameCanvas.graphics.translate(viewX, viewY);
		
		for(int row = 0; row < 3; row++) {
			for(int col = 0; col < 3; col++) {
				int idx = (row * 3) + col;
				// Each tile's draw is caught separately, so a tile whose draw throws does not stop
				// the remaining tiles.
				try {
					GameCanvas.graphics.drawImage(bgTiles[idx], tilePositions[idx][0], tilePositions[idx][1], 0);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		interactNearest();
		
		GameCanvas.graphics.translate(-viewX, -viewY);
	}
	
	/**
	 * Draws the marker only while interaction is enabled and the nearest actor has interactive set
	 * to 1; callers have already applied the view offset.
	 */
	private static void interactNearest() {
		if(nearestActor != null && canInteract && nearestActor.interactive == 1) {
			nearestActor.drawDiamond();
		}
	}

	public static void updateActors() {
		long time = System.currentTimeMillis();
		Sprite near = null;
		
		Sprite local = Avatar.current;
		
		// Scans from the end and keeps the first actor, other than the current avatar, whose area
		// contains the local avatar's anchor or one of four points offset by halfHeight
		// horizontally and halfWidth vertically.
		for(int i = actors.size() - 1; i >= 0; i--) {
			Sprite actor = (Sprite) actors.elementAt(i);
			actor.onTick();
			
			if(near == null && actor != Avatar.current) {
				if(!actor.contains(local.left, local.top) 
					&& !actor.contains(local.left - local.halfHeight, local.top)
					&& !actor.contains(local.left + local.halfHeight, local.top)
					&& !actor.contains(local.left, local.top - local.halfWidth)
					&& !actor.contains(local.left, local.top + local.halfWidth)) {
					continue;
				}
				near = actor;
			}
		}
		
		nearestActor = near;
		Command2 cmd = null;
		
		// With keys enabled, no nearest actor or a type 3 one gives the new-game command. In
		// battle only type 2 gives back, while out of battle any other actor does. An actor's own
		// handler overrides all of these, and with keys disabled cmd stays null, which clears the
		// right command.
		if(MenuController.keysEnabled) {
			if(nearestActor == null || nearestActor.type == 3) {
				cmd = MenuController.newGameCommand;
			} else if(BattleScreen.inBattle) {
				if(nearestActor.type == 2) {
					cmd = MenuController.backCommand;
				}
			} else {
				cmd = MenuController.backCommand;
			}
			
			if(nearestActor != null && nearestActor.handler != null) {
				cmd = nearestActor.handler;
			}
		}
		
		if(!MenuController.menuActive) {
			((Screen) GameCanvas.screen).rightCommand = cmd;
		}

		// Type 1 effects end after 3000 ms, showing both avatars again with actions 1 and 5. Type
		// 2 effects end after 2000 ms with action 6 for both when flags is 1, or action 7 for head
		// alone. Other types are never removed. The backward scan keeps indices valid across
		// removals.
		for(int i = pendingEffects.size() - 1; i >= 0; i--) {
			FrameSlot slot = (FrameSlot) pendingEffects.elementAt(i);
			boolean finished = false;
			
			switch(slot.startIndex) {
				default:
					continue;
					
				case 1:
					if(time - slot.timestamp > 3000L) {
						finished = true;
						slot.head.visible = true;
						slot.tail.visible = true;
						slot.head.sendAction(1, false);
						slot.tail.sendAction(5, false);
					}
					break;
					
				case 2:
					if(time - slot.timestamp > 2000L) {
						finished = true;
						if(slot.flags == 1) {
							slot.head.sendAction(6, false);
							slot.tail.sendAction(6, false);
						} else {
							slot.head.sendAction(7, false);
						}
					}
					break;
			}
			
			if(finished) {
				resetInteraction(slot);
				pendingEffects.removeElementAt(i);
			}
		}
	}
	
	/**
	 * Restores input only when the current avatar took part in the effect.
	 */
	private static void resetInteraction(FrameSlot slot) {
		if(slot.head == Avatar.current || slot.tail == Avatar.current) {
			canInteract = true;
			MenuController.keysEnabled = true;
		}
	}

	public static void drawActors() {
		try {
			// Exchange sort leaving the smallest centerY at the highest index. The draw loop runs
			// from the end, so actors lower on screen are drawn last and overlap those above. The
			// exception is swallowed if the vector shrinks during the pass.
			for(int i = actors.size() - 1; i >= 0; i--) {
				for(int j = i - 1; j >= 0; j--) {
					Sprite a = (Sprite) actors.elementAt(i);
					Sprite b = (Sprite) actors.elementAt(j);
					
					if(a.centerY > b.centerY) {
						actors.setElementAt(b, i);
						actors.setElementAt(a, j);
					}
				}
			}
		} catch(ArrayIndexOutOfBoundsException e) {}
		
		GameCanvas.graphics.translate(viewX, viewY);
		
		for(int i = actors.size() - 1; i >= 0; i--) {
			try {
				Sprite actor = (Sprite) actors.elementAt(i);
				// Type 0 sprites are kept in the list but never drawn.
				if(actor.type != 0) {
					actor.drawImage();
				}
			} catch(ArrayIndexOutOfBoundsException e) {}
		}
		
		for(int i = pendingEffects.size() - 1; i >= 0; i--) {
			FrameSlot slot = (FrameSlot) pendingEffects.elementAt(i);
			if(slot.startIndex == 1) {
				// The status icon alternates between two frames every four animation ticks. Anchor
				// 33 is HCENTER | BOTTOM, so (endIndex, count) is the icon's bottom centre.
				int frame = (GameCanvas.animFrame >> 2) % 2;
				GameCanvas.graphics.drawImage(Avatar.statusImages[0][frame], slot.endIndex, slot.count, 33);
			}
		}
		
		GameCanvas.graphics.translate(-viewX, -viewY);
	}
	
	public static void drawOverlays() {
		GameCanvas.graphics.translate(viewX, viewY);
		
		for(int i = overlaySprites.size() - 1; i >= 0; i--) {
			FriendEntry entry = (FriendEntry) overlaySprites.elementAt(i);
			// Entries whose image has not arrived yet are skipped; anchor 0x21 centres each image
			// horizontally above its point.
			if(entry.image != null) {
				GameCanvas.graphics.drawImage(entry.image, entry.x, entry.y, 0x21);
			}
		}
		
		GameCanvas.graphics.translate(-viewX, -viewY);
	}

	/**
	 * Avatars (type 1) never block; every other sprite containing the point does, as do the two
	 * barriers in scene 29.
	 */
	public static boolean isBlocked(int x, int y) {
		if(sceneId == 29) {
			if(leftBarrier.contains(x, y) || rightBarrier.contains(x, y)) {
				return true;
			}
		}
		
		for(int i = actors.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) actors.elementAt(i);
			if(s.type != 1 && s.contains(x, y)) return true;
		}
		
		return false;
	}

	/**
	 * Steps from (x, y) toward (160, 160) in tenths of the distance with integer division, testing
	 * nine points. Example: (60, 260) gives steps 10 and −10, so (70, 250) is tried first. If all
	 * nine are blocked, (160, 160) is returned without being tested.
	 */
	public static int[] findFreeSpot(int x, int y) {
		int stepX = (160 - x) / 10;
		int stepY = (160 - y) / 10;
		
		for(int i = 1; i < 10; i++) {
			int checkX = x + (stepX * i);
			int checkY = y + (stepY * i);
			
			if(!isBlocked(checkX, checkY)) {
				return new int[] { checkX, checkY };
			}
		}
		
		return new int[] { 160, 160 };
	}

	/**
	 * Replaces the first type-2 panel found from the end with the same index; otherwise appends.
	 */
	public static void addOrReplaceItem(BonusPanel panel) {
		for(int i = actors.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) actors.elementAt(i);
			if(s.type == 2) {
				BonusPanel item = (BonusPanel) s;
				if(item.index == panel.index) {
					actors.setElementAt(panel, i);
					return;
				}
			}
		}
		actors.addElement(panel);
	}

	public static void setHeldItem(BonusPanel item) {
		// A previously held item is released first, so the displaced panel is put back before the
		// new swap.
		if(heldItem != null) {
			releaseHeldItem();
		}
		
		heldItem = item;
		
		for(int i = actors.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) actors.elementAt(i);
			if(s.type == 2) {
				BonusPanel panel = (BonusPanel) s;
				if(panel.index == item.index) {
					replacedItem = panel;
					actors.setElementAt(item, i);
					return;
				}
			}
		}
		
		replacedItem = null;
		actors.addElement(item);
	}

	public static void releaseHeldItem() {
		// When no panel with the held index is found, heldItem stays set.
		if(heldItem == null) return;
		
		for(int i = actors.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) actors.elementAt(i);
			if(s.type == 2) {
				BonusPanel item = (BonusPanel) s;
				if(item.index == heldItem.index) {
					if(replacedItem != null) {
						actors.setElementAt(replacedItem, i);
					} else {
						actors.removeElementAt(i);
					}
					heldItem = null;
					return;
				}
			}
		}
	}

	/**
	 * Also marks StageBuilder uninitialized.
	 */
	public static void clearActors() {
		actors.removeAllElements();
		StageBuilder.initialized = false;
	}

	public static Avatar findActorById(int id) {
		if(BattleScreen.inBattle) {
			return BattleScreen.findAvatar(id);
		}
		
		for(int i = actors.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) actors.elementAt(i);
			if(s.type == 1 && ((Avatar) s).playerId == id) {
				return (Avatar) s;
			}
		}
		
		return null;
	}

	/**
	 * Replaces all actors with the local avatar, placed at 125 plus a random row offset. It starts
	 * at x 60 facing 1 when nextRandom(100) exceeds 35, otherwise at x 255 facing −1. Force keeps
	 * this position in addActor.
	 */
	public static void spawnRandomActor() {
		clearActors();
		
		Avatar avatar = new Avatar(AppConfig.recordConfig.id, 0);
		avatar.layer = AppConfig.recordConfig.layer;
		avatar.top = 125 + MathUtil.nextRandom(90);
		
		if(MathUtil.nextRandom(100) > 35) {
			avatar.left = 60;
			avatar.direction = 1;
		} else {
			avatar.left = 255;
			avatar.direction = -1;
		}

		avatar.spawnRandom();
		addActor(avatar, true);
		Rect.sendRequest(AppConfig.recordConfig.id);
	}

	/**
	 * In battle the avatar goes to BattleScreen instead. An avatar already listed is not added
	 * again; for kind 0 its position and direction are copied onto the listed one. Without force,
	 * scene 29 and kind 0 avatars get a random position and direction.
	 */
	public static void addActor(Avatar avatar, boolean force) {
		if(BattleScreen.inBattle) {
			BattleScreen.addAvatar(avatar);
			return;
		}
		
		for(int i = actors.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) actors.elementAt(i);
			if(s.type == 1 && ((Avatar) s).playerId == avatar.playerId) {
				if(avatar.kind == 0) {
					Avatar existing = (Avatar) s;
					existing.left = avatar.left;
					existing.top = avatar.top;
					existing.direction = avatar.direction;
				}
				return;
			}
		}
		
		if(!force) {
			if(sceneId == 29) {
				avatar.left = 70 + MathUtil.nextRandom(180);
				avatar.top = 175 + MathUtil.nextRandom(40);
				avatar.direction = MathUtil.nextRandom(100) > 50 ? 1 : -1;
			} else if(avatar.kind == 0) {
				avatar.left = 120 + MathUtil.nextRandom(400);
				avatar.top = 120 + MathUtil.nextRandom(60);
				avatar.direction = MathUtil.nextRandom(100) > 50 ? 1 : -1;
			}
		}
		
		// Snapping comes before the placement is sent, so the sent position matches the one
		// stored.
		avatar.snapToGrid();
		
		short[][] positions = new short[1][2];
		positions[0][0] = (short) avatar.left;
		positions[0][1] = (short) avatar.top;
		
		FarmController.sendPlacement(AppConfig.fallbackPort, avatar.playerId, 
			(byte) avatar.direction, 1, positions);
		
		actors.addElement(avatar);
		avatar.visible = true;
		
		// When the player record's own avatar arrives, it becomes current, the menu closes and
		// keys are enabled.
		if(avatar.playerId == AppConfig.recordConfig.id) {
			Avatar.setCurrent(avatar);
			MenuController.setMenuActive(false);
			MenuController.keysEnabled = true;
		}
		
		if(avatar.playerId == AppConfig.pendingCount) {
			AppConfig.serverProfile = avatar;
		}
	}

	public static void removeActorById(int id) {
		if(BattleScreen.inBattle) {
			BattleScreen.removeAvatar(id);
			return;
		}
		
		// Removes every avatar with that id; the backward loop keeps indices valid while removing.
		for(int i = actors.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) actors.elementAt(i);
			if(s.type == 1 && ((Avatar) s).playerId == id) {
				actors.removeElementAt(i);
			}
		}
	}

	public static void syncActors(Vector newItems) {
		for(int i = actors.size() - 1; i >= 0; i--) {
			if(((Sprite) actors.elementAt(i)).type == 2) {
				BonusPanel panel = (BonusPanel) actors.elementAt(i);
				
				// An incoming panel with the same spriteId takes the existing panel's slot.
				for(int j = newItems.size() - 1; j >= 0; j--) {
					Sprite s = (Sprite) newItems.elementAt(j);
					if(s.type == 2) {
						BonusPanel newPanel = (BonusPanel) newItems.elementAt(j);
						if(newPanel.spriteId == panel.spriteId) {
							actors.setElementAt(newPanel, i);
							break;
						}
					}
				}
				
				if(!newItems.contains(panel)) {
					actors.removeElementAt(i);
				}
			}
		}
		
		for(int i = newItems.size() - 1; i >= 0; i--) {
			BonusPanel item = (BonusPanel) newItems.elementAt(i);
			
			// Items with index −1 become avatars: spriteId −10002 gives type 1, −10003 gives type
			// 3, and any other gives 2. Each starts within about ten pixels of a random route
			// node, on route 1 for type 3. addActor then places them without force.
			if(item.index == -1) {
				int type = 2;
				if(item.spriteId == -10002) {
					type = 1;
				} else if(item.spriteId == -10003) {
					type = 3;
				}
				
				Avatar mock = new Avatar(item.spriteId, type);
				mock.name = item.name;
				mock.facing = item.facing;
				mock.routeNode = MathUtil.nextRandom(Avatar.routes.length);
				
				if(type == 3) {
					mock.routeIndex = 1;
				}
				
				mock.left = mock.targetX = 
					Avatar.routes[mock.routeIndex][mock.routeNode][0] - 10 + MathUtil.nextRandom(20);
				mock.top = mock.targetY = 
					Avatar.routes[mock.routeIndex][mock.routeNode][1] - 10 + MathUtil.nextRandom(20);
				
				addActor(mock, false);
			} else {
				if(!actors.contains(item)) {
					actors.addElement(item);
				}
			}
		}
		
		// Map scenes rebuild their stage sprites after the actor list changes.
		if(sceneId == 30 || sceneId == 31 || sceneId == 32 || sceneId == 33) {
			StageBuilder.buildStageSprites();
		}
	}

	/**
	 * Drops references to selected and held objects; the actor list itself is untouched.
	 */
	public static void clearReferences() {
		focusActor = null;
		selectedItem = null;
		nearestActor = null;
		heldItem = null;
		replacedItem = null;
	}

	public static void initPanel(Screen screen) {
		screen.dirty = true;
		screen.background = Assets.fonts;
	}

	public static void clearBackdrop() {
		// Fills the screen black only while the debug overlay flag is set.
		if(DialogManager.debugOverlay) {
			GameCanvas.graphics.setColor(0x00000000);
			GameCanvas.graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		}
	}

	/**
	 * Frees tile images and actors; sceneId and the view offset keep their values.
	 */
	public static void resetScene() {
		clearBackgroundImages();
		clearMapImages();
		clearActors();
	}

	private static void clearBackgroundImages() {
		backgroundLoaded = false;
		for(int i = 0; i < 9; i++) {
			bgTiles[i] = null;
		}
	}

	private static void clearMapImages() {
		mapLoaded = false;
		// Uses the array's current length, so both the 11-slot and the 12-slot sets are cleared.
		for(int i = 0; i < mapTiles.length; i++) {
			mapTiles[i] = null;
		}
	}
	
	/**
	 * In scenes 30, 31 and 33 a value outside 30 to 235 counts as out of range; every other scene
	 * returns false.
	 */
	public static boolean isOutsideRange(int x) {
		switch(sceneId) {
			case 30:
			case 31:
			case 33:
				return(x <30 || x >235);
			default:
				return false;
		}
	}
	
	public static void sendActorAction(int playerId, int senderId) {
		// Acts only when fallbackPort is negative and its quotient by 10000 equals playerId; with
		// Java's truncation, −30012 gives −3. The actor's top value is passed as the range
		// argument. Write errors are ignored and the message is still sent.
		if(AppConfig.fallbackPort < 0 && (AppConfig.fallbackPort / 10000) == playerId) {
			Avatar actor = findActorById(senderId);
			if(actor != null) {
				boolean isHome = WorldScene.isOutsideRange(actor.top);
				if(!BattleScreen.inBattle) {
					Message msg = new Message(108);
					try {
						msg.getWriter().writeByte(9);
						msg.getWriter().writeByte(101);
						msg.getWriter().writeInt(playerId);
						msg.getWriter().writeInt(senderId);
						msg.getWriter().writeByte((byte) (isHome ? 1 : 0));
					} catch(Exception e) {}
					Network2.connection.send(msg);
					msg.close();
				}
			}
		}
	}
	
	/**
	 * Allocates every array and vector and sets the starting flags; every other method depends on
	 * these, and the static initializer runs it at class load. Offsets use the screen size
	 * available at that moment.
	 */
	public static void cinitclone() {
		bgPaths = new String[] {
			"data,gofarm,bg,default",
			"data,gofarm,bg,default,1house.png",
			"data,gofarm,bg,default,farmsign.png",
			"data,gofarm,bg,default,tree_coconut.png"
		};
		
		tilePositions = new short[][] {
			{ 0, 0 }, { 107, 0 }, { 213, 0 },
			{ 0, 107 }, { 107, 107 }, { 213, 107 },
			{ 0, 213 }, { 107, 213 }, { 213, 213 }
		};
		
		bgTiles = new javax.microedition.lcdui.Image[9];
		mapTiles = new javax.microedition.lcdui.Image[11];
		overlaySprites = new Vector();
		actors = new Vector();
		
		leftBarrier = new Sprite((byte) 0, 0, 0, -110, 45, 220, 110, null);
		rightBarrier = new Sprite((byte) 0, 0, 0, 210, 45, 220, 110, null);
		
		canInteract = true;
		pendingEffects = new Vector();
		backgroundLoaded = false;
		mapLoaded = false;
		
		offsetX = GameCanvas.width < 320 ? 320 - GameCanvas.width : 0;
		offsetY = GameCanvas.height < 320 ? 320 - GameCanvas.height : 0;
	}
	
	/**
	 * Sets every field back to null, zero or false; methods that use actors, tiles or vectors then
	 * throw until cinitclone runs again.
	 */
	public static void clears() {
		tileMap = null;
		
		mapWidth = 0;
		mapColumns = 0;
		
		bgPaths = null;
		tilePositions = null;
		bgFolder = null;
		bgTiles = null;
		mapTiles = null;
		overlaySprites = null;
		actors = null;
		
		sceneId = 0;
		viewX = 0;
		viewY = 0;
		
		leftBarrier = null;
		rightBarrier = null;
		
		focusActor = null;
		selectedItem = null;
		nearestActor = null;
		
		canInteract = false;
		
		heldItem = null;
		replacedItem = null;
		
		pendingEffects = null;
		backgroundLoaded = false;
		mapLoaded = false;
		
		offsetX = 0;
		offsetY = 0;
	}
	
	static {
		Static.regClass(28);
		
		cinitclone();
	}
}
