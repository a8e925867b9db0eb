/*
 * Map screen that scrolls a tile world to follow a focused sprite, draws drifting clouds, a flying
 * decoration and fixed scenery, and routes chat, keys and soft-key commands. Up to eight players
 * are tracked in the static mapObjects slots, with slot 0 reserved for the local player.
 * spawnPlayer and removePlayer keep those slots and SceneManager.actors in step. tick moves the
 * camera toward focusSprite, and clearBackground paints and advances the scenery. cinitclone sets
 * the static state at class load and clears nulls it, so cinitclone must run again before the
 * slots are used.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuData extends NavigableScreen
{

	// Map type for this screen
	public static String mapType;

	// Cloud images
	private Image[]		cloudImages;

	// Decorative images
	private Image[]		decorImages;

	// Cloud positions (6 slots, each with type/x/y)
	private short[][]	cloudSlots;

	// Scroll state
	private ScrollState	scrollX;
	private ScrollState	scrollY;

	private RandomSource	randomGen;
	/**
	 * Eight slots: index 0 is for the local player and 1 to 7 for others.
	 */
	private static DragPiece[]	mapObjects;

	public static ChoiceButton[]	pageSlots;
	public static Sprite	focusSprite;

	// Flag: using compact map layout
	public static boolean	compactLayout;

	// Image used for the player pieces on the map
	private static Image			pieceImage;

	// Left command (opens the menu)
	private static Command2	playHandler;

	// Right command (asks for confirmation)
	private static Command2	optionsHandler;

	public static int		mailCount;

	public static int	mailMode;

	static
	{
		Static.regClass(10);
		cinitclone();
	}

	public MenuData()
	{
		super(true);

		cloudImages = new Image[3];
		decorImages = new Image[2];
		// Column 0 indexes cloudImages, so it must be 0 to 2, or -1 for an empty slot. Columns 1
		// and 2 are the map x and y.
		cloudSlots = new short[6][3];
		scrollX = new ScrollState();
		scrollY = new ScrollState();

		SceneManager.configureScreen(this);
		createInputField(true);
		name = mapType;
		playHandler = new Command2(0, Strings.get(37), this);
		optionsHandler = new Command2(1, Strings.get(15), this);
		// Both soft keys route back to handle, with command types 0 and 1.
		leftCommand = playHandler;
		rightCommand = optionsHandler;

		// Load background sprite sheet
		Assets.open("/bg.dat");

		// Get cloud images (indices 0x2d-0x2f within loaded sheet)
		cloudImages[0] = Assets.loadImage(0x2d);
		cloudImages[1] = Assets.loadImage(0x2e);
		cloudImages[2] = Assets.loadImage(0x2f);

		// Get decorative images (indices 0x2b, 0x35 within loaded sheet)
		decorImages[0] = Assets.loadImage(0x2b);
		decorImages[1] = Assets.loadImage(0x35);

		// Init random generator
		randomGen = new RandomSource(3);
	}

	// Loads the piece image and builds the stage
	public static void loadAssets()
	{
		pieceImage = Assets.loadImage("/bg.dat", 0x2b);
		StageBuilder.populateStage();
	}

	// Static cleanup
	public static void resetState()
	{
		// Unlike removePlayer, this does not take each piece out of SceneManager.actors;
		// clearActors below empties the whole list instead.
		for (int i = 0; i < 8; i++)
		{
			mapObjects[i] = null;
		}
		MainMenu.activeView = null;
		focusSprite = Avatar.localPlayer;
		EffectSpawner.resetDots();
		SceneManager.clearActors();
		pieceImage = null;
	}

	// Flying decoration: enabled flag and position
	private boolean showFlyer;
	private boolean showDecor;
	private int flyerX;
	private int flyerY;

	// Initialize cloud positions
	public final void initClouds()
	{
		// Stage 0x21 shows the fixed scenery and never the flyer. Compact layout never shows the
		// flyer.
		showFlyer = !compactLayout && SceneManager.stage != 0x21;
		showDecor = SceneManager.stage == 0x21;

		if (showFlyer)
		{
			flyerX = 0x320 + MathUtil.random(200);
			flyerY = 0x10e + MathUtil.random(35);
		}

		for (int i = 0; i < 6; i++)
		{
			cloudSlots[i][0]	= (short) randomGen.next();
			cloudSlots[i][1]	= (short) MathUtil.random(SceneManager.mapPixelWidth);
			// Compact layout places clouds at 0x8C plus MathUtil.random(150), against 0x109 plus
			// MathUtil.random(60) otherwise.
			if (!compactLayout)
			{
				cloudSlots[i][2] = (short) (0x109 + MathUtil.random(60));
			}
			else
			{
				cloudSlots[i][2] = (short) (0x8c + MathUtil.random(150));
			}
		}
	}

	public final void refreshPopup()
	{
		MainMenu.backScreen			= this;
		MainMenu.savedBackCommand	= playHandler;
		MainMenu.savedScreenCommand = optionsHandler;
	}

	// Text entry callback - forward to text handler
	public final void onSubmit(String text)
	{
		MainMenu.sendChat(text);
	}

	public final void handle(Object param1)
	{
		Object[]	args	= (Object[]) param1;
		Command2	cmd		= (Command2) args[0];

		// Types 0, 1, 3 and 4 come from this screen's soft keys and menu. Types 2, 5 and 6 come
		// from the confirmation dialogs built in cases 1 and 4.
		switch (cmd.type)
		{
		case 0:
		{
			// Show the menu
			MenuData	screen	= this;
			Vector	vector	= new Vector();
			vector.addElement(new Command2(4, Strings.get(319), screen));
			vector.addElement(new Command2(24, Strings.get(25), AppMidlet.instance));
			vector.addElement(new Command2(31, Strings.get(23), AppMidlet.instance));
			vector.addElement(new Command2(38, Strings.get(310), AppMidlet.instance));
			vector.addElement(new Command2(0, Strings.get(277), AppMidlet.instance));
			vector.addElement(new Command2(3, Strings.get(510), screen));
			screen.showMenu(vector, 0);

			return;
		}
		case 1:
		{
			BaseScreen.confirm(Strings.get(0x56),
					new Command2(2, Strings.get(0x3b), this),
					Command2.cancelCommand);
			return;
		}
		case 2:
		{
			// Confirmed - set busy and leave the map
			BaseScreen.setBusy(true);
			// Order matters here: compact state is torn down before the move is sent, and the area
			// screen slides in only after actors, lists and page slots are cleared.
			if (compactLayout)
			{
				resetState();
				compactLayout = false;
			}
			Navigator.sendMove(Session.roomId, Session.player.id);
			Session.state = 0;

			// Show loading stripe transition
			StripeTransition loading = new StripeTransition();
			loading.start();
			NavigableScreen.timedTasks.addElement(loading);

			SceneManager.resetRefs();
			ShopScreen.resetLists(false);
			Fonts.reset();
			SceneManager.clearActors();
			for (int j = 0; j < 3; j++)
			{
				pageSlots[j] = null;
			}

			SceneManager.resetStage();
			new AreaSelectScreen().slideView(0);

			return;
		}
		case 5:
		{
			// Unlike case 2, this only sends the join request and leaves the screen and caches as
			// they are.
			BaseScreen.setBusy(true);
			if (compactLayout)
			{
				resetState();
				compactLayout = false;
			}
			Navigator.sendJoinRoom(Session.player.id);
			return;
		}
		case 4:
		{
			BaseScreen.confirm(Strings.get(0x145),
					new Command2(5, Strings.get(0x3b), this),
					new Command2(6, Command2.cancelCommand.label, this));
			return;
		}
		case 6:
		{
			// Cancel - close popup
			((NavigableScreen) Display2.current).closeCurrentPopup();
			return;
		}
		case 3:
		{
			// Online player list view
			showActivePlayers();
			return;
		}
		case -5:
		case -6:
		{
			ProfileScreen.handleSoftKey(this, cmd.type);
			return;
		}
		default:
		{
			super.handle(param1);
		}
		}
	}

	public final boolean handleKey(int keyCode, int type)
	{
		// Keys that the base screen does not consume go to MainMenu, but the method still reports
		// them as unhandled.
		if (super.handleKey(keyCode, type))
		{
			return true;
		}
		MainMenu.handleKey(keyCode, type);
		return false;
	}

	// Paint menu background
	public final void drawScreen()
	{
		if (SceneManager.mapReady)
		{
			super.drawScreen();
		}
	}

	// Draw map background with clouds, characters, and UI
	public final void clearBackground()
	{
		// Clear background
		SceneManager.drawClearBackground();

		// Set camera offset (negative of scroll position)
		SceneManager.setViewOffset(-scrollX.value, -scrollY.value);
		SceneManager.drawTiles();

		// Offset by viewport position
		Display2.graphics.translate(SceneManager.viewX, SceneManager.viewY);

		// Draw cloud images
		if (compactLayout)
		{
			EffectSpawner.setMode(0);
		}
		else
		{
			EffectSpawner.setMode(2);
		}
		// Each cloud bobs by one pixel. With x 100 and y 280, (380 >> 4) % 2 is 1, so the cloud is
		// drawn at y 281. Anchor 33 is HCENTER | BOTTOM.
		for (int i = 0; i < 6; i++)
		{
			if (cloudSlots[i][0] != -1)
			{
				Display2.graphics.drawImage(
						cloudImages[cloudSlots[i][0]],
						cloudSlots[i][1],
						cloudSlots[i][2] + (cloudSlots[i][1] + cloudSlots[i][2] >> 4) % 2,
						33);
			}
		}

		// Draw decorative images
		if (showDecor)
		{
			Display2.graphics.drawImage(decorImages[1], 0x18a, 0xf4, 33);
			Display2.graphics.drawImage(decorImages[1], 0x18a, 0x110, 33);
			Display2.graphics.drawImage(decorImages[0], 0x1db, 0xf8, 33);
			Display2.graphics.drawImage(decorImages[0], 0x1d4, 0x10b, 33);
		}
		// The flyer moves one pixel left every second frame. Past x -40 it is placed again at
		// 0x320 plus a random offset, with a new height.
		if (showFlyer)
		{
			if (Display2.frame % 2 == 0)
			{
				flyerX--;
				if (flyerX < -40)
				{
					flyerX = 0x320 + MathUtil.random(300);
					flyerY = 0x10e + MathUtil.random(35);
				}
			}
			// It is drawn only while x is under 810, with anchor 40 (RIGHT | BOTTOM). Its height
			// switches every 32 frames, and every 14th frame spawns an effect 0x1D left of and 7
			// above its anchor.
			if (flyerX < 810)
			{
				Display2.graphics.drawImage(decorImages[0], flyerX, flyerY + (Display2.frame >> 5) % 2, 40);
				if (Display2.frame % 14 == 0)
				{
					EffectSpawner.spawn((short) (flyerX - 0x1d), (short) (flyerY - 7), (byte) 1);
				}
			}
		}

		// Update cloud positions
		if (Display2.frame % 4 == 0)
		{
			// Every fourth frame, each cloud moves one pixel left. Below x -10 its slot is freed,
			// and a new cloud starts in the first empty slot, past the map's right edge.
			for (int i = 0; i < 6; i++)
			{
				if (cloudSlots[i][0] != -1)
				{
					cloudSlots[i][1]--;
					if (cloudSlots[i][1] < -10)
					{
						cloudSlots[i][0] = -1;

						// Find empty slot and place new cloud
						int j = 0;
						while (i < 6)
						{
							if (cloudSlots[j][0] == -1)
							{
								cloudSlots[j][0] = (short) randomGen.next();
								cloudSlots[j][1] = (short) (SceneManager.mapPixelWidth + MathUtil.random(20));
								if (!compactLayout)
								{
									cloudSlots[j][2] = (short) (0x109 + MathUtil.random(60));
									break;
								}
								cloudSlots[j][2] = (short) (0x91 + MathUtil.random(150));
								break;
							}
							j++;
						}
					}
				}
			}
		}

		// Undoes the scenery translation so that paintWorld and the UI layers draw with their own
		// offsets.
		Display2.graphics.translate(-SceneManager.viewX, -SceneManager.viewY);
		SceneManager.paintWorld();
		MainMenu.refreshSlots();
		UiPainter.drawPlayerInfo(Session.player, 3, 1, true);
		Dialog.paintAll();
	}

	public final void tick()
	{
		super.tick();
		Avatar.localPlayer.moving = false;
		MainMenu.moveCursor();

		// Update scroll to track the focused sprite
		scrollX.target = MathUtil.clamp(focusSprite.x - Display2.centerX, 0, SceneManager.mapPixelWidth - Display2.width);
		// The camera target centres the focus sprite within the map. For example, focus x 500 with
		// centerX 120 gives 380, held between 0 and mapPixelWidth minus the screen width.
		// Vertically, the target is lifted by Avatar.halfHeight3 and capped at
		// SceneManager.offsetY.
		scrollY.target = MathUtil.clamp(focusSprite.y - Display2.centerY - Avatar.halfHeight3, 0, SceneManager.offsetY);
		scrollX.update();
		scrollY.update();
		SceneManager.updateWorld();
		Fonts.update();
	}

	// Show list of active players
	private static void showActivePlayers()
	{
		if (SceneManager.actors == null)
		{
			return;
		}

		// Build list of active player names
		Vector	active	= new Vector();
		int		i		= SceneManager.actors.size();
		// Walks the actors from last to first, keeping kind-1 sprites with a positive playerId.
		// Kind 1 is cast to Avatar, so with no such players no dialog opens.
		while (--i >= 0)
		{
			Sprite actor;
			if ((actor = (Sprite) SceneManager.actors.elementAt(i)).kind == 0x01
					&& ((Avatar) actor).playerId > 0)
			{
				active.addElement(actor);
			}
		}

		int	count;
		if ((count = active.size()) > 0)
		{
			// Show list dialog
			String[]	names	= new String[count];
			i = 0;
			while (i < count)
			{
				names[i] = ((Avatar) active.elementAt(i)).name;
				i++;
			}
			// Title number: roomId -30017 gives a remainder of -17, which is shown as 17.
			AppMidlet.instance.showDialog(
					"",
					Strings.get(0x1fd) + " " + -1 * (Session.roomId % 10000),
					names,
					null,
					null,
					null,
					false);
		}
	}

	// Spawn a player at random position
	public static void spawnPlayer(Avatar player)
	{
		// Position is randomized inside the map area. Facing is 1 when MathUtil.random(100)
		// exceeds 50, otherwise -1.
		player.x		= 0x78 + MathUtil.random(0x2d0);
		player.y		= 0x96 + MathUtil.random(0x82);
		player.facing	= MathUtil.random(100) > 50 ? 1 : -1;

		// A local player always takes slot 0 and becomes the camera focus and MainMenu's active
		// view.
		if (player.isLocalPlayer)
		{
			// slot 0 is the local player
			mapObjects[0] = new DragPiece(pieceImage);
			mapObjects[0].unit = player;
			Avatar.localPlayer = player;
			focusSprite = mapObjects[0];
			MainMenu.activeView = mapObjects[0];
			SceneManager.actors.addElement(mapObjects[0]);
		}
		else
		{
			// Other players take the first free slot from 1 to 7. When all are taken, the player
			// gets no piece.
			for (int j = 1; j < 8; j++)
			{
				if (mapObjects[j] == null)
				{
					mapObjects[j] = new DragPiece(pieceImage);
					mapObjects[j].unit = player;
					SceneManager.actors.addElement(mapObjects[j]);
					return;
				}
			}
		}
	}

	// Remove a player by ID
	public static void removePlayer(int playerId)
	{
		for (int j = 0; j < 8; j++)
		{
			// Only the first piece with this id is removed. Both its actor entry and its slot are
			// cleared, so spawnPlayer can reuse the slot.
			if (mapObjects[j] != null && mapObjects[j].unit.playerId == playerId)
			{
				SceneManager.actors.removeElement(mapObjects[j]);
				mapObjects[j].unit = null;
				mapObjects[j] = null;
				return;
			}
		}
	}

	// Find a player by ID
	public static Avatar findPlayerById(int playerId)
	{
		for (int j = 0; j < 8; j++)
		{
			if (mapObjects[j] != null && mapObjects[j].unit.playerId == playerId)
			{
				return mapObjects[j].unit;
			}
		}
		return null;
	}

	public static void cinitclone()
	{
		mapType = "PUBLIC_MAP";
		mapObjects = new DragPiece[8];
		pageSlots = new ChoiceButton[3];
		compactLayout = false;
	}

	public static void clears()
	{
		// After this, mapObjects and pageSlots are null, so spawning or leaving the map fails
		// until cinitclone runs again.
		mapType = null;

		mapObjects = null;
		pageSlots = null;
		optionsHandler = null;
		playHandler = null;
		focusSprite = null;
		compactLayout = false;
		pieceImage = null;
		mailCount = 0;
		mailMode = 0;
	}
}
