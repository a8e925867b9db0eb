/*
 * Holds the static state of one scene and the per-frame logic on it: either a 3x3 grid of
 * background images or a scrolling tile map, plus decorations, a sprite list of players and items,
 * and timed trade records. loadScene loads bundled images by scene type. setupScene fills scene
 * images and decorations from bundled assets, the image cache, or network requests, and
 * onImageDownloaded installs the images when their bytes arrive. Each frame, updateSprites
 * advances sprites, picks the sprite touching the local player and ages trades, then the draw
 * methods paint under a translation by the camera. The sprite-list helpers add, replace or remove
 * entries by player id or item id, handing off to Fight while a fight is active.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FarmWorld
{
	/**
	 * Rows of indexes into tileImages; drawBackgroundTiles reads rows 0 to 4 and columns offset by
	 * the camera's tile column.
	 */
	private static byte[][]				byteTiles;
	public static int					pixelWidth;
	private static int					tileColumns;
	/**
	 * Names that count as built-in; entries 1 to 3 are matched in setupScene to the bundled house,
	 * sign and tree images.
	 */
	private static String[] 			resourcePaths;
	/**
	 * Top-left corner of each of the nine scene images, row-major, so slot index is row * 3 +
	 * column.
	 */
	private static short[][] 			slotPositions;
	/**
	 * Prefix of remote scene image names, built as prefix + "," + number + ".png".
	 */
	private static String 				imagePrefix;
	private static Image[] 				sceneImages;
	private static Image[] 				tileImages;
	/**
	 * Buddy objects drawn by drawDecorations; setupScene replaces this Vector with the caller's
	 * own Vector.
	 */
	private static Vector 				decorations;
	/**
	 * Entries of type 1 are cast to Player and entries of type 2 to Item throughout this class.
	 */
	public static Vector 				sprites;
	public static byte					sceneType;
	public static int					cameraX;
	public static int					cameraY;
	/**
	 * Only consulted by isBlocked, and only while sceneType is 29.
	 */
	private static MapCell 				leftWall;
	private static MapCell 				rightWall;
	public static Player 				focusCharacter;
	public static Item 					pendingItem;
	public static MapCell 				nearestSprite;
	/**
	 * Cleared when a trade involves a local player and set again by finishTrade; interactNearest
	 * draws the border only while it is true.
	 */
	public static boolean 				sceneActive;
	/**
	 * selectItem puts selectedItem into the sprite list in place of previousItem, and deselectItem
	 * puts previousItem back.
	 */
	private static Item 				selectedItem;
	private static Item 				previousItem;
	/**
	 * Cell records queued by startTrade and removed by updateSprites once their delay has passed.
	 */
	private static Vector 				trades;
	public static boolean 				backgroundReady;
	public static boolean 				tilesReady;
	/**
	 * How far the screen falls short of 320 pixels in each axis, or 0 when it is at least 320.
	 */
	public static int 					offsetX;
	public static int 					offsetY;
	
	static
	{
		// cinitclone must run here because every other method dereferences the arrays and Vectors
		// it creates.
		Static.regClass(28);
		cinitclone();
	}
	
	/**
	 * Cell fields are reused: left holds the trade kind, stamp the start time, head and tail the
	 * two players, and flags the type. Kind 1 stores a marker position and freezes both players;
	 * kind 2 turns p1 toward p2 and sets state 4, and for type 1 does the same for p2.
	 */
	public static void startTrade(final int user, final int x, final int y, final Player p1, final Player p2, final byte type)
	{
		final Cell cell = new Cell();
		cell.left = user;
		cell.stamp = System.currentTimeMillis();
		cell.head = p1;
		cell.tail = p2;
		cell.flags = type;
		// finishTrade turns these back on, but only when head or tail is Player.localPlayer.
		if (cell.head.isLocal || cell.tail.isLocal)
		{
			FarmWorld.sceneActive = false;
			MenuController.enabled = false;
		}
		switch (user)
		{
			case 1:
			{
				cell.top = x;
				cell.depth = y;
				p1.active = false;
				p2.active = false;
				break;
			}
			case 2:
			{
				p1.faceTarget(p2.x);
				p1.sendState(4, false);
				if (type == 1)
				{
					p2.faceTarget(p1.x);
					p2.sendState(4, false);
				}
				break;
			}
		}
		FarmWorld.trades.addElement(cell);
	}
	
	/**
	 * Both ready flags are cleared first, and each branch sets only the one it loads. Types 1, 29,
	 * 2 and 27 load nine scene images; types 30 to 33 load tile images and a tile map; type 28 and
	 * any unlisted type leave both flags false.
	 */
	public static void loadScene(final byte type, final boolean flag)
	{
		FarmWorld.backgroundReady = false;
		FarmWorld.tilesReady = false;
		int i = 0;
		FarmWorld.sceneType = type;
		Loader.loadData("/bg.dat");
		// Emptied before the switch, so only scene 27 ends up with decorations here.
		FarmWorld.decorations.removeAllElements();
		switch (type)
		{
			case 1:
			case 29:
				FarmWorld.clearTiles();
				// Loader ids 22 to 30 fill slots 0 to 8; the other image branches shift their id
				// range the same way.
				for (i = 22; i <= 30; ++i)
				{
					FarmWorld.sceneImages[i - 22] = Loader.loadImage(i);
				}
				FarmWorld.backgroundReady = true;
				break;
			case 2:
				FarmWorld.clearTiles();
				for (i = 12; i <= 20; ++i)
				{
					FarmWorld.sceneImages[i - 12] = Loader.loadImage(i);
				}
				FarmWorld.backgroundReady = true;
				break;
			case 27:
			{
				FarmWorld.clearTiles();
				for (i = 2; i <= 10; ++i)
				{
					FarmWorld.sceneImages[i - 2] = Loader.loadImage(i);
				}
				// Scene 27 gets three fixed decorations at set world positions with bundled
				// images.
				Buddy buddy = new Buddy(82, 96, 0, 0, 0, 0);
				buddy.image = Assets.icons.houseImage;
				FarmWorld.decorations.addElement(buddy);
				buddy = new Buddy(290, 265, 0, 0, 0, 0);
				buddy.image = Assets.icons.treeImage;
				FarmWorld.decorations.addElement(buddy);
				buddy = new Buddy(39, 281, 0, 0, 0, 0);
				buddy.image = Assets.icons.signImage;
				FarmWorld.decorations.addElement(buddy);
				FarmWorld.backgroundReady = true;
				break;
			}
			case 28:
				break;
			case 33:
			case 31:
			case 30:
			{
				FarmWorld.clearBackgrounds();
				for (i = 31; i <= 41; ++i)
				{
					FarmWorld.tileImages[i - 31] = Loader.loadImage(i);
				}
				FarmWorld.byteTiles = StageBuilder.baseTileMap;
				// Column count is the row length minus one, and the shift multiplies by the
				// 64-pixel tile size: a row of 21 entries gives 20 columns and a width of 1280.
				FarmWorld.tileColumns = FarmWorld.byteTiles[0].length - 1;
				FarmWorld.pixelWidth = FarmWorld.tileColumns << 6;
				FarmWorld.tilesReady = true;
				break;
			}
			case 32:
			{
				FarmWorld.clearBackgrounds();
				// Scene 32 uses twelve tile images, ids 31 to 42, so it replaces the eleven-slot
				// array.
				FarmWorld.tileImages = new Image[12];
				for (i = 31; i <= 42; ++i)
				{
					FarmWorld.tileImages[i - 31] = Loader.loadImage(i);
				}
				FarmWorld.byteTiles = StageBuilder.stageTileMap;
				FarmWorld.tileColumns = FarmWorld.byteTiles[0].length - 1;
				FarmWorld.pixelWidth = FarmWorld.tileColumns << 6;
				FarmWorld.tilesReady = true;
				// Called after the map and tile flags are set, so the stage is built on this
				// scene's map.
				StageBuilder.buildStage();
				break;
			}
		}
	}
	
	/**
	 * Gives each scene its own block of nine remote image numbers: scene 28 uses 9 to 17, scene 29
	 * uses 18 to 26, and all other scenes use 0 to 8.
	 */
	private static int getImageOffset(final int back)
	{
		switch (back)
		{
			case 27:
				return 0;
			case 28:
				return 9;
			case 29:
				return 18;
			default:
				return 0;
		}
	}
	
	/**
	 * Expects an Object[] of {url, bytes}. The url is compared, ignoring case, first with the nine
	 * scene image names rebuilt from imagePrefix and sceneType, then with decoration names. The
	 * first match gets the decoded image and a cache save, and the method returns; a url that
	 * matches nothing is ignored.
	 */
	public static void onImageDownloaded(final Object obj)
	{
		final Object[] params = (Object[])obj;
		if (params != null && params.length == 2)
		{
			final String url = params[0].toString();
			final byte[] data = (byte[])params[1];
			final int offset = getImageOffset(FarmWorld.sceneType);
			for (int i = 0; i < 9; ++i)
			{
				final String path = imagePrefix + "," + (i + offset) + ".png";
				if (url.toLowerCase().equals(path.toLowerCase()))
				{
					FarmWorld.sceneImages[i] = Image.createImage(data, 0, data.length);
					CacheEntry.saveImage(FarmWorld.shortenName(path), data);
					return;
				}
			}
			for (int i = 0; i < FarmWorld.decorations.size(); ++i)
			{
				final Buddy buddy = (Buddy)FarmWorld.decorations.elementAt(i);
				if (buddy.name.toLowerCase().equals(url.toLowerCase()))
				{
					buddy.image = Image.createImage(data, 0, data.length);
					CacheEntry.saveImage(shortenName(buddy.name), data);
					return;
				}
			}
		}
	}
	
	/**
	 * Registers a ClearCommand for the path before sending the request, keyed by the current
	 * server id.
	 */
	private static void requestImage(final String path)
	{
		Cleanup.runCleanup();
		NetworkDispatcher.getInstance().register(path, new ClearCommand());
		NetworkDispatcher.getInstance().sendRequest(AppConfig.currentServer.id, path);
	}
	
	/**
	 * Keeps the last 20 characters; a 25-character name loses its first 5. Cache saves and loads
	 * both go through this, so their keys match.
	 */
	private static String shortenName(final String name)
	{
		final int len = name.length();
		if (len <= 20)
		{
			return name;
		}
		return name.substring(len - 20);
	}
	
	/**
	 * size is read before the scene 27 house may be appended, so the loop below never visits that
	 * house, whose image is already set.
	 */
	public static void setupScene(final byte sceneId, final String name, final Vector buddies)
	{
		final int size = buddies.size();
		FarmWorld.imagePrefix = name;
		FarmWorld.decorations = buddies;
		// For scene 27, a house with flag 1 is added only when none of the given buddies has flag
		// 1.
		if (sceneId == 27)
		{
			int k = 1;
			int i = FarmWorld.decorations.size();
			while (--i >= 0)
			{
				if (((Buddy)FarmWorld.decorations.elementAt(i)).flag == 1)
				{
					k = 0;
					break;
				}
			}
			if (k != 0)
			{
				final Buddy buddy = new Buddy(82, 96, 0, 0, 0, 0);
				buddy.flag = 1;
				buddy.image = Assets.icons.houseImage;
				FarmWorld.decorations.addElement(buddy);
			}
		}
		// Scene images are looked up only for a non-built-in prefix: a cache hit fills the slot
		// now, and a miss sends a request that onImageDownloaded answers.
		if (!isBuiltInPath(FarmWorld.imagePrefix))
		{
			final int offset = getImageOffset(sceneId);
			for (int j = 0; j < 9; ++j)
			{
				final String path = FarmWorld.imagePrefix + "," + (j + offset) + ".png";
				final Image img = CacheEntry.loadImage(shortenName(path));
				if (img == null)
				{
					requestImage(path);
				}
				else
				{
					try
					{
						FarmWorld.sceneImages[j] = img;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		// Non-built-in names load from cache, or request a download and skip the assignment;
		// built-in names map to bundled images, and a built-in name matching none of entries 1 to
		// 3 sets the image to null.
		for (int j = 0; j < size; ++j)
		{
			Image img2 = null;
			final Buddy buddy2 = (Buddy)FarmWorld.decorations.elementAt(j);
			if (!isBuiltInPath(buddy2.name))
			{
				img2 = CacheEntry.loadImage(shortenName(buddy2.name));
				if (img2 == null)
				{
					requestImage(buddy2.name);
					continue;
				}
			}
			else
			{
				final String path2 = buddy2.name;
				if (path2.toLowerCase().equals(FarmWorld.resourcePaths[1].toLowerCase()))
				{
					img2 = Assets.icons.houseImage;
				}
				else if (path2.toLowerCase().equals(FarmWorld.resourcePaths[2].toLowerCase()))
				{
					img2 = Assets.icons.signImage;
				}
				else if (path2.toLowerCase().equals(resourcePaths[3].toLowerCase()))
				{
					img2 = Assets.icons.treeImage;
				}
			}
			buddy2.image = img2;
		}
		// onImageDownloaded uses sceneType to rebuild the expected names, so it reads this value.
		FarmWorld.sceneType = sceneId;
	}
	
	/**
	 * Case-insensitive membership test against resourcePaths.
	 */
	private static boolean isBuiltInPath(final String path)
	{
		for (int size = FarmWorld.resourcePaths.length, i = 0; i < size; ++i)
		{
			if (FarmWorld.resourcePaths[i].toLowerCase().equals(path.toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}
	
	public static void setCamera(final int cx, final int cy)
	{
		FarmWorld.cameraX = cx;
		FarmWorld.cameraY = cy;
	}
	
	public static void drawBackgroundTiles()
	{
		if (!FarmWorld.tilesReady)
		{
			return;
		}
		// Shifts by only the sub-tile remainder of cameraX. With cameraX = -150 the remainder is
		// -22 and startCol is 2, so column 2 (world x 128) lands at screen x -22, which is 128 -
		// 150.
		Screen.graphics.translate(FarmWorld.cameraX % 64, FarmWorld.cameraY);
		final int startCol = -cameraX >> 6;
		// Enough columns to cover the screen plus partial tiles at both edges: a 240-pixel width
		// gives 3 + 2 = 5.
		final int colCount = (Screen.width >> 6) + 2;
		// Near the right edge the count is clamped to the columns left, so j + startCol stays
		// within tileColumns.
		final int endCol = (startCol + colCount > FarmWorld.tileColumns) ? (FarmWorld.tileColumns - startCol) : colCount;
		for (int i = 0; i < 5; ++i)
		{
			for (int j = 0; j < endCol; ++j)
			{
				Screen.graphics.drawImage(FarmWorld.tileImages[FarmWorld.byteTiles[i][j + startCol]], j << 6, i << 6, 0);
			}
		}
		// Undoes the remainder shift, then applies the full camera offset so the border is drawn
		// in world coordinates.
		Screen.graphics.translate(-FarmWorld.cameraX % 64, -FarmWorld.cameraY);
		Screen.graphics.translate(FarmWorld.cameraX, FarmWorld.cameraY);
		interactNearest();
		Screen.graphics.translate(-cameraX, -cameraY);
	}
	
	public static void drawFixedImages()
	{
		if (!FarmWorld.backgroundReady)
		{
			return;
		}
		Screen.graphics.translate(FarmWorld.cameraX, FarmWorld.cameraY);
		for (int i = 0; i < 3; ++i)
		{
			for (int j = 0; j < 3; ++j)
			{
				final int index = i * 3 + j;
				// A slot whose image is still null (not yet downloaded) makes drawImage throw; the
				// exception is caught so the other slots still draw.
				try
				{
					Screen.graphics.drawImage(FarmWorld.sceneImages[index], FarmWorld.slotPositions[index][0], FarmWorld.slotPositions[index][1], 0);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		interactNearest();
		Screen.graphics.translate(-FarmWorld.cameraX, -FarmWorld.cameraY);
	}
	
	/**
	 * Must be called inside a camera translation, since drawBorder draws at world positions.
	 */
	private static void interactNearest()
	{
		if (FarmWorld.nearestSprite != null && FarmWorld.sceneActive && FarmWorld.nearestSprite.flagged == 1)
		{
			FarmWorld.nearestSprite.drawBorder();
		}
	}
	
	/**
	 * Updates every sprite, from the last index to the first. The first sprite, other than the
	 * local player, that contains the local player's position or one of the four points offset by
	 * halfHeight horizontally or halfWidth vertically becomes nearestSprite.
	 */
	public static void updateSprites()
	{
		final long curr = System.currentTimeMillis();
		MapCell near = null;
		MenuCommand cmd = null;
		final MapCell target = Player.localPlayer;
		for (int i = FarmWorld.sprites.size(); --i >= 0;)
		{
			final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(i);
			mapCell.update();
			if (near == null && mapCell != Player.localPlayer)
			{
				if (mapCell.contains(target.x, target.y) || mapCell.contains(target.x - target.halfHeight, target.y) || mapCell.contains(target.x + target.halfHeight, target.y) || mapCell.contains(target.x, target.y - target.halfWidth) || mapCell.contains(target.x, target.y + target.halfWidth))
				{
					near = mapCell;
				}
			}
		}
		FarmWorld.nearestSprite = near;
		if (MenuController.enabled)
		{
			// No neighbour or a type-3 neighbour gives the exit command; in a fight, only a type-2
			// neighbour gives back and any other gives none; otherwise back. A neighbour's own
			// handler overrides all of these, and with the menu disabled cmd stays null.
			if (FarmWorld.nearestSprite == null || FarmWorld.nearestSprite.type == 3)
			{
				cmd = MenuController.exitCommand;
			}
			else if (Fight.fightActive)
			{
				if (FarmWorld.nearestSprite.type == 2)
				{
					cmd = MenuController.backCommand;
				}
			}
			else
			{
				cmd = MenuController.backCommand;
			}
			if (FarmWorld.nearestSprite != null && FarmWorld.nearestSprite.handler != null)
			{
				cmd = FarmWorld.nearestSprite.handler;
			}
		}
		if (!MenuController.active)
		{
			((ScreenManager)Screen.currentScreen).middleCommand = cmd;
		}
		// Walks backwards so removing index i leaves the unvisited lower indexes unchanged. Kind 1
		// ends after 3000 ms and kind 2 after 2000 ms; a trade that has not yet expired continues,
		// while an expired one breaks out to finishTrade and removal.
		for (int i = FarmWorld.trades.size(); --i >= 0;)
		{
			final Cell trade = (Cell)FarmWorld.trades.elementAt(i);
			switch (trade.left)
			{
				case 1:
				{
					if (curr - trade.stamp > 3000L)
					{
						trade.head.active = true;
						trade.tail.active = true;
						trade.head.sendState(1, false);
						trade.tail.sendState(5, false);
						break;
					}
					continue;
				}
				case 2:
				{
					if (curr - trade.stamp > 2000L)
					{
						if (trade.flags == 1)
						{
							trade.head.sendState(6, false);
							trade.tail.sendState(6, false);
						}
						else
						{
							trade.head.sendState(7, false);
						}
						break;
					}
					continue;
				}
				default:
				{
					continue;
				}
			}
			finishTrade(trade);
			FarmWorld.trades.removeElementAt(i);
		}
	}
	
	private static void finishTrade(final Cell cell)
	{
		if (cell.head == Player.localPlayer || cell.tail == Player.localPlayer)
		{
			FarmWorld.sceneActive = true;
			MenuController.enabled = true;
		}
	}
	
	public static void drawSprites()
	{
		try
		{
			// orders sprites by centerY so nearer ones are drawn last
			for (int i = FarmWorld.sprites.size(); --i >= 0;)
			{
				// Each pass moves the entry with the largest centerY among indexes 0 to i to a
				// lower index, so index 0 ends with the largest centerY. The draw loop below runs
				// from the end, which paints index 0 last.
				for (int j = i; --j >= 0;)
				{
					final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(i);
					final MapCell mapCell2 = (MapCell)FarmWorld.sprites.elementAt(j);
					if (mapCell.centerY > mapCell2.centerY)
					{
						FarmWorld.sprites.setElementAt(mapCell2, i);
						FarmWorld.sprites.setElementAt(mapCell, j);
					}
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException ex) {}
		Screen.graphics.translate(FarmWorld.cameraX, FarmWorld.cameraY);
		for (int k = FarmWorld.sprites.size(); --k >= 0;)
		{
			try
			{
				final MapCell mapCell3 = (MapCell)FarmWorld.sprites.elementAt(k);
				// Type 0 sprites are never drawn.
				if (mapCell3.type != 0)
				{
					mapCell3.drawImage();
				}
			}
			catch (ArrayIndexOutOfBoundsException ex2) {}
		}
		for (int k = FarmWorld.trades.size(); --k >= 0;)
		{
			final Cell cell = (Cell)FarmWorld.trades.elementAt(k);
			switch (cell.left)
			{
				case 1:
				{
					// Alternates between two marker frames every four ticks: ticks 0 to 3 give
					// frame 0 and ticks 4 to 7 give frame 1.
					final int num = (Screen.frameTick >> 2) % 2;
					// Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the marker sits centred
					// above the stored point.
					Screen.graphics.drawImage(Player.menuImages[0][num], cell.top, cell.depth, 33);
					break;
				}
			}
		}
		Screen.graphics.translate(-FarmWorld.cameraX, -FarmWorld.cameraY);
	}
	
	public static void drawDecorations()
	{
		Screen.graphics.translate(FarmWorld.cameraX, FarmWorld.cameraY);
		for (int i = FarmWorld.decorations.size(); --i >= 0;)
		{
			final Buddy buddy = (Buddy)FarmWorld.decorations.elementAt(i);
			// Decorations whose image is still loading are skipped.
			if (buddy.image != null)
			{
				Screen.graphics.drawImage(buddy.image, buddy.x, buddy.y, 33);
			}
		}
		Screen.graphics.translate(-FarmWorld.cameraX, -FarmWorld.cameraY);
	}
	
	/**
	 * Players (type 1) never block; every other sprite type blocks any point it contains.
	 */
	public static boolean isBlocked(final int x, final int y)
	{
		if (FarmWorld.sceneType == 29 && (FarmWorld.leftWall.contains(x, y) || FarmWorld.rightWall.contains(x, y)))
		{
			return true;
		}
		for (int k = FarmWorld.sprites.size(); --k >= 0;)
		{
			final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(k);
			if (mapCell.type != 1 && mapCell.contains(x, y))
			{
				return true;
			}
		}
		return false;
	}
	
	public static int[] findFreePosition(final int x, final int y)
	{
		// Steps a tenth of the way toward (160, 160) each try. From (60, 260) the deltas are 10
		// and -10, so the tries run (70, 250) up to (150, 170); if all are blocked, (160, 160) is
		// returned without checking it.
		final int deltaX = (160 - x) / 10;
		final int deltaY = (160 - y) / 10;
		for (int i = 1; i < 10; ++i)
		{
			final int candX = x + deltaX * i;
			final int candY = y + deltaY * i;
			if (!isBlocked(candX, candY))
			{
				return new int[] { candX, candY };
			}
		}
		return new int[] { 160, 160 };
	}
	
	/**
	 * Matches type-2 sprites by itemId and replaces in place so the list position is kept; with no
	 * match the item is appended.
	 */
	public static void addOrReplaceItem(final Item item)
	{
		for (int i = FarmWorld.sprites.size(); --i >= 0;)
		{
			final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(i);
			if (mapCell.type == 2)
			{
				final Item existing = (Item)mapCell;
				if (existing.itemId == item.itemId)
				{
					FarmWorld.sprites.setElementAt(item, i);
					return;
				}
			}
		}
		FarmWorld.sprites.addElement(item);
	}
	
	/**
	 * Deselecting first restores the earlier selection before a new one replaces anything. The
	 * displaced item is kept in previousItem, or previousItem is set to null when the item was
	 * appended.
	 */
	public static void selectItem(final Item item)
	{
		if (FarmWorld.selectedItem != null)
		{
			deselectItem();
		}
		FarmWorld.selectedItem = item;
		for (int i = FarmWorld.sprites.size(); --i >= 0;)
		{
			final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(i);
			if (mapCell.type == 2)
			{
				final Item existing = (Item)mapCell;
				if (existing.itemId == item.itemId)
				{
					FarmWorld.previousItem = existing;
					FarmWorld.sprites.setElementAt(item, i);
					return;
				}
			}
		}
		FarmWorld.previousItem = null;
		FarmWorld.sprites.addElement(item);
	}
	
	/**
	 * When no type-2 sprite matches the selected itemId, selectedItem is left as it is.
	 */
	public static void deselectItem()
	{
		if (FarmWorld.selectedItem == null)
		{
			return;
		}
		for (int i = FarmWorld.sprites.size(); --i >= 0;)
		{
			final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(i);
			if (mapCell.type == 2)
			{
				final Item existing = (Item)mapCell;
				if (existing.itemId == FarmWorld.selectedItem.itemId)
				{
					if (FarmWorld.previousItem != null)
					{
						FarmWorld.sprites.setElementAt(FarmWorld.previousItem, i);
					}
					else
					{
						FarmWorld.sprites.removeElementAt(i);
					}
					FarmWorld.selectedItem = null;
					return;
				}
			}
		}
	}
	
	public static void clearSprites()
	{
		FarmWorld.sprites.removeAllElements();
		// Clearing built lets StageBuilder build the stage again for the next sprite set.
		StageBuilder.built = false;
	}
	
	public static Player findSprite(final int id)
	{
		if (Fight.fightActive)
		{
			return Fight.findPlayer(id);
		}
		for (int i = FarmWorld.sprites.size(); --i >= 0;)
		{
			final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(i);
			if (mapCell.type == 1 && ((Player)mapCell).playerId == id)
			{
				return (Player)mapCell;
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds the sprite list with only the current server's player, at a random y from 125 up,
	 * on the left facing 1 when randomInt(100) exceeds 35 and otherwise on the right facing -1.
	 * addSprite gets true so it keeps this placement.
	 */
	public static void spawnNewSprite()
	{
		FarmWorld.clearSprites();
		final Player player = new Player(AppConfig.currentServer.id, 0);
		player.itemLevel = AppConfig.currentServer.level;
		player.y = 125 + MoneyFormat.randomInt(90);
		if (MoneyFormat.randomInt(100) > 35)
		{
			player.x = 60;
			player.direction = 1;
		}
		else
		{
			player.x = 255;
			player.direction = -1;
		}
		player.placeAtRandomNode();
		FarmWorld.addSprite(player, true);
		Bounds.loadBounds(AppConfig.currentServer.id);
	}
	
	/**
	 * A player whose id is already present is never added twice; with avatarType 0, only its
	 * position and direction are copied onto the existing entry.
	 */
	public static void addSprite(Player player, final boolean flag)
	{
		if (Fight.fightActive)
		{
			Fight.addPlayer(player);
			return;
		}
		for (int i = FarmWorld.sprites.size(); --i >= 0;)
		{
			final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(i);
			if (mapCell.type == 1 && ((Player)mapCell).playerId == player.playerId)
			{
				if (player.avatarType == 0)
				{
					final Player existing = (Player)mapCell;
					existing.x = player.x;
					existing.y = player.y;
					existing.direction = player.direction;
				}
				return;
			}
		}
		// With flag false the position is randomized: scene 29 uses a narrower box, other scenes
		// do so only for avatarType 0.
		if (!flag)
		{
			if (FarmWorld.sceneType == 29)
			{
				player.x = 70 + MoneyFormat.randomInt(180);
				player.y = 175 + MoneyFormat.randomInt(40);
				player.direction = ((MoneyFormat.randomInt(100) > 50) ? 1 : -1);
			}
			else if (player.avatarType == 0)
			{
				player.x = 120 + MoneyFormat.randomInt(400);
				player.y = 120 + MoneyFormat.randomInt(60);
				player.direction = ((MoneyFormat.randomInt(100) > 50) ? 1 : -1);
			}
		}
		player.adjustPosition();
		final short[][] buffer = { { (short)player.x, (short)player.y } };
		// The position update is sent before the player joins the list and becomes active.
		Dispatcher.sendUpdate(AppConfig.clientId, player.playerId, (byte)player.direction, 1, buffer);
		FarmWorld.sprites.addElement(player);
		player.active = true;
		// The player whose id is the current server id becomes the local player and turns the menu
		// on.
		if (player.playerId == AppConfig.currentServer.id)
		{
			Player.setLocalPlayer(player);
			MenuController.setMode(false);
			MenuController.enabled = true;
		}
		if (player.playerId == AppConfig.sessionId)
		{
			AppConfig.currentAccount = player;
		}
	}
	
	/**
	 * Every matching player is removed; the backward loop keeps the remaining indexes valid after
	 * each removal.
	 */
	public static void removeSprite(final int id)
	{
		if (Fight.fightActive)
		{
			Fight.removePlayer(id);
			return;
		}
		for (int i = FarmWorld.sprites.size(); --i >= 0;)
		{
			final MapCell mapCell = (MapCell)FarmWorld.sprites.elementAt(i);
			if (mapCell.type == 1 && ((Player)mapCell).playerId == id)
			{
				FarmWorld.sprites.removeElementAt(i);
			}
		}
	}
	
	public static void refreshItems(final Vector newItems)
	{
		for (int i = FarmWorld.sprites.size(); --i >= 0;)
		{
			if (((MapCell)FarmWorld.sprites.elementAt(i)).type == 2)
			{
				final Item current = (Item)FarmWorld.sprites.elementAt(i);
				for (int j = newItems.size(); --j >= 0;)
				{
					if (((MapCell)newItems.elementAt(j)).type == 2)
					{
						final Item newItem = (Item)newItems.elementAt(j);
						if (newItem.entityId == current.entityId)
						{
							FarmWorld.sprites.setElementAt(newItem, i);
							break;
						}
					}
				}
				if (!newItems.contains(current))
				{
					FarmWorld.sprites.removeElementAt(i);
				}
			}
		}
		// Entries with itemId -1 become players: entityId -10002 gives kind 1, -10003 gives kind 3
		// on level 1, and any other gives kind 2. They are placed near a random level node and go
		// through addSprite with flag false.
		for (int k = newItems.size(); --k >= 0;)
		{
			final Item item = (Item)newItems.elementAt(k);
			if (item.itemId == -1)
			{
				int t = 2;
				if (item.entityId == -10002)
				{
					t = 1;
				}
				else if (item.entityId == -10003)
				{
					t = 3;
				}
				final Player player = new Player(item.entityId, t);
				player.name = item.displayName;
				player.facing = item.facing;
				player.nodeIndex = MoneyFormat.randomInt(Player.levelNodes.length);
				if (t == 3)
				{
					player.levelIndex = 1;
				}
				// Jitters the node position by randomInt(20) minus 10 on each axis, and the target
				// is set to the same point so the player starts at rest.
				player.x = Player.levelNodes[player.levelIndex][player.nodeIndex][0] - 10 + MoneyFormat.randomInt(20);
				player.y = Player.levelNodes[player.levelIndex][player.nodeIndex][1] - 10 + MoneyFormat.randomInt(20);
				player.targetX = player.x;
				player.targetY = player.y;
				addSprite(player, false);
			}
			else if (!FarmWorld.sprites.contains(item))
			{
				FarmWorld.sprites.addElement(item);
			}
		}
		// Tile scenes rebuild the stage so it reflects the new sprite list.
		if (FarmWorld.sceneType == 30 || FarmWorld.sceneType == 31 || FarmWorld.sceneType == 32 || FarmWorld.sceneType == 33)
		{
			StageBuilder.buildStage();
		}
	}
	
	/**
	 * Drops only the single references; the sprite list and trades are untouched.
	 */
	public static void clearReferences()
	{
		FarmWorld.focusCharacter = null;
		FarmWorld.pendingItem = null;
		FarmWorld.nearestSprite = null;
		FarmWorld.selectedItem = null;
		FarmWorld.previousItem = null;
	}
	
	public static void configureView(final ScreenManager scr)
	{
		scr.needsRepaint = true;
		scr.theme = Assets.fonts;
	}
	
	public static void drawLetterbox()
	{
		// Paints the whole screen black, and only in debug mode.
		if (Midlet.debugMode)
		{
			Screen.graphics.setColor(0);
			Screen.graphics.fillRect(0, 0, Screen.width, Screen.height);
		}
	}
	
	public static void resetScene()
	{
		FarmWorld.clearBackgrounds();
		FarmWorld.clearTiles();
		FarmWorld.clearSprites();
	}
	
	private static void clearBackgrounds()
	{
		FarmWorld.backgroundReady = false;
		for (int i = 0; i < 9; ++i)
		{
			FarmWorld.sceneImages[i] = null;
		}
	}
	
	/**
	 * Loops over the array's current length, so it covers both the 11-slot and the 12-slot tile
	 * arrays.
	 */
	private static void clearTiles()
	{
		FarmWorld.tilesReady = false;
		for (int i = 0; i < FarmWorld.tileImages.length; ++i)
		{
			FarmWorld.tileImages[i] = null;
		}
	}
	
	/**
	 * In scenes 30, 31 and 33, y from 30 to 235 inclusive is in bounds; scene 32 and all other
	 * scenes always report false.
	 */
	public static boolean isOutOfBounds(final int y)
	{
		switch (FarmWorld.sceneType)
		{
			case 30:
			case 31:
			case 33:
			{
				if (y >= 30 && y <= 235)
				{
					return false;
				}
				return true;
			}
			default:
			{
				return false;
			}
		}
	}
	
	public static void sendPlacement(final int x, final int y)
	{
		Player player;
		// Requires a negative clientId whose quotient by 10000 equals x: clientId -35000 gives -3,
		// since Java division truncates toward zero. It also requires a player with id y.
		if (AppConfig.clientId < 0 && AppConfig.clientId / 10000 == x && (player = findSprite(y)) != null)
		{
			final byte flag = (byte)(isOutOfBounds(player.y) ? 1 : 0);
			final int sendY = y;
			final int sendX = x;
			final int event = Fight.fightActive ? 1 : 0;
			// Sends only outside a fight. A write exception is swallowed, and the packet is still
			// sent and then closed.
			if (event == 0)
			{
				Packet out = new Packet(108);
				try
				{
					out.getStream().writeByte((byte)9);
					out.getStream().writeByte((byte)101);
					out.getStream().writeInt(sendX);
					out.getStream().writeInt(sendY);
					out.getStream().writeByte(flag);
				}
				catch (Exception ex)
				{
					;
				}
				Network.connection.send(out);
				out.close();
			}
		}
	}
	
	// sets up the static state; called from the class initializer
	public static void cinitclone()
	{
		FarmWorld.resourcePaths = (new String[] { "data,gofarm,bg,default", "data,gofarm,bg,default,1house.png", "data,gofarm,bg,default,farmsign.png", "data,gofarm,bg,default,tree_coconut.png" });
		FarmWorld.slotPositions = (new short[][] { { 0, 0 }, { 107, 0 }, { 213, 0 }, { 0, 107 }, { 107, 107 }, { 213, 107 }, { 0, 213 }, { 107, 213 }, { 213, 213 } });
		FarmWorld.sceneImages = new Image[9];
		FarmWorld.tileImages = new Image[11];
		FarmWorld.decorations = new Vector();
		FarmWorld.sprites = new Vector();
		FarmWorld.leftWall = new MapCell((byte)0, 0, 0, -110, 45, 220, 110, null);
		FarmWorld.rightWall = new MapCell((byte)0, 0, 0, 210, 45, 220, 110, null);
		FarmWorld.sceneActive = true;
		FarmWorld.trades = new Vector();
		FarmWorld.backgroundReady = false;
		FarmWorld.tilesReady = false;
		// A 240-pixel wide screen gives offsetX 80; 320 or wider gives 0.
		FarmWorld.offsetX = ((Screen.width < 320) ? (320 - Screen.width) : 0);
		FarmWorld.offsetY = ((Screen.height < 320) ? (320 - Screen.height) : 0);
	}
	
	/**
	 * Leaves every field null, zero or false, sceneActive included, so cinitclone must run again
	 * before any other method is used.
	 */
	public static void clears()
	{
		FarmWorld.byteTiles = null;
		FarmWorld.pixelWidth = 0;
		FarmWorld.tileColumns = 0;
		FarmWorld.resourcePaths = null;
		FarmWorld.slotPositions = null;
		FarmWorld.imagePrefix = null;
		FarmWorld.sceneImages = null;
		FarmWorld.tileImages = null;
		FarmWorld.decorations = null;
		FarmWorld.sprites = null;
		FarmWorld.sceneType = 0;
		FarmWorld.cameraX = 0;
		FarmWorld.cameraY = 0;
		FarmWorld.leftWall = null;
		FarmWorld.rightWall = null;
		FarmWorld.focusCharacter = null;
		FarmWorld.pendingItem = null;
		FarmWorld.nearestSprite = null;
		FarmWorld.sceneActive = false;
		FarmWorld.selectedItem = null;
		FarmWorld.previousItem = null;
		FarmWorld.trades = null;
		FarmWorld.backgroundReady = false;
		FarmWorld.tilesReady = false;
		FarmWorld.offsetX = 0;
		FarmWorld.offsetY = 0;
	}
}
