package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Main menu controller.
 *
 * <p>The menu consists of four selectable icons drawn around the local
 * creature or the selected item. Each icon carries a command that is
 * handled by {@link #dispatch(Object)}. While the icons are hidden the
 * direction keys move the local creature instead.</p>
 *
 * <p>The class also keeps the chat history shown in the classic view.</p>
 */

public final class MainMenu implements ActionHandler {

	/** Held state of the movement directions, indexed by {@link #keyUp}, {@link #keyDown}, {@link #keyLeft} and {@link #keyRight}. */
	public static boolean[] dirPressed;

	/** Index of the up direction in {@link #dirPressed}. */
	public static byte keyUp;

	/** Index of the down direction in {@link #dirPressed}. */
	public static byte keyDown;

	/** Index of the left direction in {@link #dirPressed}. */
	public static byte keyLeft;

	/** Index of the right direction in {@link #dirPressed}. */
	public static byte keyRight;

	/** Command that opens the menu for the nearest actor. */
	public static Command2 defaultItem;

	/** Command that opens the main icon menu. */
	public static Command2 newGameItem;

	/** Pre-allocated &quot;options&quot; command. */
	private static Command2 optionsItem;

	/** Pre-allocated &quot;first&quot; top-level item. */
	private static Command2 firstItem;

	/** Pre-allocated &quot;second&quot; top-level item. */
	private static Command2 secondItem;

	/** Pre-allocated &quot;third&quot; top-level item. */
	private static Command2 thirdItem;

	/** Pre-allocated &quot;back&quot; command. */
	private static Command2 backItem;

	/** Shop item command */
	private static Command2 shopItem;

	/** Opens a further page of top level items. */
	private static Command2 moreItem;

	/** a group of commands that are used in the menu. */
	private static Command2 loadItem, saveItem, quitItem, upgradeItem, repairItem, craftItem, zoomInItem, zoomOutItem, panLeftItem, panRightItem, mapItem, settingsItem, continueItem, pageUpItem,
	pageDownItem, helpItem, aboutItem;

	/** The four menu icons. */
	private static PieceSprite[] menuItems;

	/** Icon images loaded from {@code /profile.dat}. */
	private static Image[] icons;

	/** Screen whose softkeys the menu sets while it is open. */
	public static Screen currentScreen;

	/** Chat history pages; consecutive lines of one speaker share a page of at most 10 lines. */
	public static Vector pageStack;

	/** Saved left-softkey {@link Command2} restored when menu is dismissed. */
	public static Command2 savedBackItem;

	/** Saved fallback {@link Command2} restored when menu is dismissed. */
	public static Command2 savedSelectItem;

	private static MainMenu instance;

	/** {@code true} while the menu icons are shown. */
	public static boolean inGame;

	/** When {@code false}, movement input is ignored. Default {@code true}. */
	public static boolean inputEnabled;

	/** When set, it handles movement instead of the local creature. */
	public static DraggablePiece overlay;

	/** Set when command 10 is used on the profile screen, cleared by command 18. */
	public static boolean profileMode;

	static {
		// cinitclone runs when the class loads, so the arrays that init fills exist before init is
		// called.
		Static.regClass(3);
		cinitclone();
	}

	/**
	 * Loads assets and initialises all static fields.
	 * Call once before any other method.
	 */
	public final static void init() {
		instance = new MainMenu();
		optionsItem = new Command2(8, Strings2.get(76), instance);
		firstItem = new Command2(9, Strings2.get(249), instance);
		secondItem = new Command2(19, Strings2.get(183), instance);
		thirdItem = new Command2(11, Strings2.get(246), instance);
		backItem = new Command2(32, Strings2.get(176), instance);
		shopItem = new Command2(33, Strings2.get(518), instance);
		// Drops the last two characters of string 310, so a 6-character string gives 4. Throws if
		// the string is shorter than 2 characters.
		moreItem = new Command2(40, Strings2.get(310).substring(0, Strings2.get(310).length() - 2), instance);
		// Upgrade and repair share label 63 but dispatch as codes 15 and 16.
		upgradeItem = new Command2(15, Strings2.get(63), instance);
		repairItem = new Command2(16, Strings2.get(63), instance);
		craftItem = new Command2(17, Strings2.get(521), instance);
		saveItem = new Command2(13, Strings2.get(54), instance);
		zoomInItem = new Command2(25, Strings2.get(304), instance);
		zoomOutItem = new Command2(26, Strings2.get(305), instance);
		panLeftItem = new Command2(27, Strings2.get(36), instance);
		panRightItem = new Command2(28, Strings2.get(306), instance);
		mapItem = new Command2(34, Strings2.get(46), instance);
		settingsItem = new Command2(35, Strings2.get(502), instance);
		continueItem = new Command2(36, Strings2.get(503), instance);
		pageUpItem = new Command2(37, Strings2.get(500), instance);
		quitItem = new Command2(14, Strings2.get(70), instance);
		loadItem = new Command2(12, Strings2.get(248), instance);
		pageDownItem = new Command2(38, Strings2.get(504), instance);
		helpItem = new Command2(39, Strings2.get(505), instance);
		aboutItem = new Command2(41, Strings2.get(520), instance);
		defaultItem = new Command2(22, Strings2.get(10), instance);
		newGameItem = new Command2(6, Strings2.get(247), instance);
		// The resource file must be loaded before loadImage. The image ids do not follow array
		// order.
		ResourceLoader.load("/profile.dat");
		icons[0] = ResourceLoader.loadImage(5);
		icons[1] = ResourceLoader.loadImage(4);
		icons[2] = ResourceLoader.loadImage(8);
		icons[3] = ResourceLoader.loadImage(11);
		icons[4] = ResourceLoader.loadImage(12);
		icons[5] = ResourceLoader.loadImage(9);
		icons[6] = ResourceLoader.loadImage(16);
		icons[7] = ResourceLoader.loadImage(15);
		icons[8] = ResourceLoader.loadImage(6);
		icons[9] = ResourceLoader.loadImage(14);
		icons[10] = ResourceLoader.loadImage(7);
		icons[11] = ResourceLoader.loadImage(10);
		icons[12] = ResourceLoader.loadImage(13);
		for(int i = 0; i < 4; i++) {
			menuItems[i] = new PieceSprite();
		}
	}

	/**
	 * Shows or hides the menu icons.
	 *
	 * @param enter {@code true} to show the icons (animates icons in).
	 */
	public final static void setMenuMode(final boolean enter) {
		inGame = enter;

		if (inGame) {
			((Screen) currentScreen).fallbackCommand = new Command2(7, Strings2.get(46), instance);
			currentScreen.leftCommand = null;
		} else {
			((Screen) currentScreen).fallbackCommand = savedSelectItem;
			currentScreen.leftCommand = savedBackItem;
			Background.hero = null;
			Background.selectedItem = null;
		}

		for(int i = 0; i < 4; i++) {
			menuItems[i].moving = enter ? (byte) 1 : (byte) 0;
			menuItems[i].highlighted = false;
		}

		// Slot 2 is preferred when visible. If slot 0 is hidden too, selectSlot returns early,
		// nothing is highlighted and rightCommand keeps its previous value.
		if (menuItems[2].visible) {
			selectSlot(2);
		} else {
			selectSlot(0);
		}
	}

	/**
	 * Highlights the item at position {@code idx} and updates
	 * the right softkey to its command. Hidden items are ignored.
	 *
	 * @param idx {@code 0}–{@code 3}.
	 */
	private final static void selectSlot(final int idx) {
		if (!menuItems[idx].visible) { return; }

		for(int i = 0; i < 4; i++) {
			menuItems[i].highlighted = false;
		}

		currentScreen.rightCommand = menuItems[idx].card;
		menuItems[idx].highlighted = true;
	}

	/**
	 * Handles key press/release events for the menu.
	 *
	 * @param type {@code 0} for a press, anything else for a release.
	 * @param key  Key code: {@code -1} up, {@code -2} down, {@code -3} left, {@code -4} right.
	 */
	public final static void handleKey(final int type, final int key) {
		if (inGame) {
			if (type == 0) {
				// Only presses act while the icons are shown. Up, right, down and left select
				// slots 0, 1, 2 and 3.
				switch (key) {
					case -4:
						selectSlot(1);
						return;
					case -3:
						selectSlot(3);
						return;
					case -2:
						selectSlot(2);
						return;
					case -1:
						selectSlot(0);
						return;
				}
			}
		} else {
			switch (key) {
				case -4:
					// A press sets the direction as held and any other type clears it. Keys
					// outside -1 to -4 are ignored.
					dirPressed[keyRight] = type == 0;
					return;
				case -3:
					dirPressed[keyLeft] = type == 0;
					return;
				case -2:
					dirPressed[keyDown] = type == 0;
					return;
				case -1:
					dirPressed[keyUp] = type == 0;
					return;
			}
		}
	}

	/**
	 * Positions the visible icons at the selected item or the local
	 * creature and draws them via {@link PieceSprite#drawAt(int, int)}.
	 */
	public final static void positionItems() {
		if (inGame) {
			int px, py;
			// The selected item takes precedence over the local creature. The anchor sits half a
			// height above posY, and the background offset is added when drawing.
			if (Background.selectedItem != null) {
				px = Background.selectedItem.posX;
				py = Background.selectedItem.posY - Background.selectedItem.halfHeight;
			} else {
				px = Creature.localCreature.posX;
				py = Creature.localCreature.posY - Creature.halfFrameHeight;
			}
			for(int i = 0; i < 4; i++) {
				if (menuItems[i].visible) {
					menuItems[i].drawAt(px + Background.offsetX, py + Background.offsetY);
				}
			}
		}
	}

	/**
	 * Moves the local creature for every held direction, trying the
	 * diagonal alternatives when the straight move is blocked. When
	 * {@link #overlay} is set it handles the input instead.
	 */
	public final static void handleMovement() {
		if (!inputEnabled) { return; }

		// While the overlay is set it takes all movement, and held directions are not applied to
		// the local creature.
		if (overlay != null) {
			overlay.handleInput();
			return;
		}

		// Directions are checked independently, so holding up and left moves twice in one call.
		// Each direction first tries a straight step of 4. Each alternative runs only when the
		// previous tryMove returned false. For up: 4 left and 2 up, then 4 right and 2 up.
		if (dirPressed[keyUp]) {
			if (!Creature.localCreature.tryMove(0, -4, 0) && !Creature.localCreature.tryMove(-4, -2, -1)) {
				Creature.localCreature.tryMove(4, -2, 1);
			}
		}
		if (dirPressed[keyDown]) {
			if (!Creature.localCreature.tryMove(0, 4, 0) && !Creature.localCreature.tryMove(-4, 2, -1)) {
				Creature.localCreature.tryMove(4, 2, 1);
			}
		}
		if (dirPressed[keyLeft]) {
			// Horizontal moves keep the 4-unit step and slide 2 up, then 2 down.
			if (!Creature.localCreature.tryMove(-4, 0, -1) && !Creature.localCreature.tryMove(-4, -2, 0)) {
				Creature.localCreature.tryMove(-4, 2, 0);
			}
		}
		if (dirPressed[keyRight]) {
			if (!Creature.localCreature.tryMove(4, 0, 1) && !Creature.localCreature.tryMove(4, -2, 0)) {
				Creature.localCreature.tryMove(4, 2, 0);
			}
		}
	}

	/**
	 * Disables the host's pending focus.
	 */
	public final static void resetSelection() {
		GameConfig.currentHost.enabled = false;
		GameConfig.currentHost.pendingFocus = -1;
	}

	/**
	 * Command dispatcher for all menu interactions.
	 *
	 * <p>Opens the icon sub-menus, switches screens and sends
	 * the chosen actions to the server.</p>
	 *
	 * @param obj {@code Object[] { Command }} from {@link ActionHandler}.
	 */
	public final void dispatch(final Object obj) {
		// obj must be an Object[] whose first element is a Command2, or a ClassCastException is
		// thrown. Codes not listed here are ignored.
		final Command2 cmd = (Command2) ((Object[]) obj)[0];
		switch (cmd.code) {
			case 6:
				menuItems[0].setImage(icons[3], secondItem);
				menuItems[1].setImage(icons[1], firstItem);
				menuItems[2].setImage(icons[12], moreItem);
				menuItems[3].setImage(icons[10], backItem);
				PieceSprite.arrange(menuItems, 0);
				setMenuMode(true);
				return;
			case 7:
				if (Background.hero != null) {
					Background.hero.setPaused(false);
				}
				setMenuMode(false);
				return;
			case 8:
				new MainScreen().switchTo(0, true);
				setMenuMode(false);
				return;
			case 9:
				Bounds.reset();
				Dialog.setVisible(true);
				setMenuMode(false);
				return;
			case 10:
				// Code 10 acts only on the screen titled PROFILE_SCREEN. Elsewhere it shows
				// message 543 and leaves the menu open.
				if (((Screen) Display2.current).title.equals("PROFILE_SCREEN")) {
					profileMode = true;
					ProfileState.apply();
					Bounds.open();
					Dialog.setVisible(true);
					setMenuMode(false);
					return;
				}
				Dialog.show(Strings2.get(543), false);
				return;
			case 11:
				new ListPanel().switchTo(1, true);
				setMenuMode(false);
				return;
			case 12:
				if (Background.hero != null) {
					final int id = Background.hero.playerId;
					// Message layout: byte 9, a sub-code (7 here), then the hero's player id. A
					// write failure is swallowed and the packet is still sent; close follows send.
					final Packet msg = new Packet(108);
					try {
						msg.getDataOutput().writeByte(9);
						msg.getDataOutput().writeByte(7);
						msg.getDataOutput().writeInt(id);
					} catch (final Exception ignored) { }
					Connection.instance.send(msg);
					msg.close();
				}
				setMenuMode(false);
				return;
			case 13:
				if (Background.hero != null) {
					Bounds.sendName(Background.hero.name);
				}
				setMenuMode(false);
				return;
			case 14:
				Dialog.show(Strings2.get(355), false);
				setMenuMode(false);
				return;
			case 15:
				if (Background.hero != null) {
					Bounds.requestPlayer(Background.hero.playerId);
					Dialog.setVisible(true);
				}
				setMenuMode(false);
				return;
			case 16:
				Bounds.sendName(GameConfig.currentHost.host);
				setMenuMode(false);
				return;
			case 17:
				// Same layout with sub-code 20 and no player id.
				final Packet craftMsg = new Packet(108);
				try {
					craftMsg.getDataOutput().writeByte(9);
					craftMsg.getDataOutput().writeByte(20);
				} catch (final Exception ignored) { }
				Connection.instance.send(craftMsg);
				craftMsg.close();
				setMenuMode(false);
				break;
			case 18:
				profileMode = false;
				Bounds.open();
				Dialog.setVisible(true);
				setMenuMode(false);
				return;
			case 19:
				for(int i = 0; i < 4; i++) {
					menuItems[i].visible = false;
				}
				menuItems[0].setCard(new Command2(10, Strings2.get(535), this));
				menuItems[1].setCard(new Command2(18, Strings2.get(264), this));
				PieceSprite.arrange(menuItems, 2);
				setMenuMode(true);
				return;
			case 22:
				// Only type 1 actors are treated as creatures; any other type is cast to Contact
				// below. Kind 0 creatures get a fixed four-icon menu, and other kinds get slots
				// chosen by their direction bits.
				if (Background.nearestActor.type == 1) {
					if (((Creature) Background.nearestActor).kind == 0) {
						Background.hero = (Creature) Background.nearestActor;
						menuItems[0].setImage(icons[4], saveItem);
						menuItems[1].setImage(icons[5], upgradeItem);
						menuItems[2].setImage(icons[11], shopItem);
						menuItems[3].setImage(icons[10], backItem);
						PieceSprite.arrange(menuItems, 0);
					} else {
						Background.hero = (Creature) Background.nearestActor;
						Background.hero.setPaused(true);
						Creature.localCreature.faceTowardX(Background.hero.posX);

						// Slots are hidden first, so only slots whose direction bit is set are
						// offered.
						for(int i = 0; i < 4; i++) {
							menuItems[i].visible = false;
						}
						if ((Background.hero.direction & 1) != 0) {
							menuItems[0].setCard(new Command2(42, Strings2.get(516), this));
						}
						if ((Background.hero.direction & 2) != 0) {
							menuItems[3].setCard(new Command2(43, Strings2.get(307), this));
						}
						if ((Background.hero.direction & 0x40) != 0) {
							menuItems[2].setCard(new Command2(48, Strings2.get(517), this));
						}
						// Slot 1 always offers code 49, which opens a second page built from
						// direction bits 4, 8, 0x10 and 0x20.
						menuItems[1].setCard(new Command2(49, Strings2.get(518), this));
						PieceSprite.arrange(menuItems, 2);
					}
					setMenuMode(true);
					return;
				}
				// everything else is an item
				Background.selectedItem = (Contact) Background.nearestActor;
				// All four slots are hidden first, so a slot whose bit is clear stays hidden.
				for(int i = 0; i < 4; i++) {
					menuItems[i].visible = false;
				}
				// The flag bit that shows a slot is the flag that slot's command sends: bit 4
				// shows code 27, which sends 4; bit 2 shows code 26, which sends 2; bit 1 shows
				// code 25, which sends 1; bit 8 shows code 28, which sends 8.
				if ((Background.selectedItem.flags & 4) != 0) {
					menuItems[0].setImage(icons[8], panLeftItem);
				}
				if ((Background.selectedItem.flags & 2) != 0) {
					menuItems[1].setImage(icons[7], zoomOutItem);
				}
				if ((Background.selectedItem.flags & 1) != 0) {
					menuItems[2].setImage(icons[6], zoomInItem);
				}
				if ((Background.selectedItem.flags & 8) != 0) {
					menuItems[3].setImage(icons[9], panRightItem);
				}
				PieceSprite.arrange(menuItems, 0);
				setMenuMode(true);
				// This must come after setMenuMode(true), which sets leftCommand to null; swapping
				// the two lines would lose this command.
				currentScreen.leftCommand = new Command2(29, Strings2.get(79), this);
				return;
			case 25:
				if (Background.selectedItem != null) {
					Notifier.setFlag(Background.selectedItem.id, (byte) 1);
				}
				setMenuMode(false);
				return;
			case 26:
				if (Background.selectedItem != null) {
					Notifier.setFlag(Background.selectedItem.id, (byte) 2);
				}
				setMenuMode(false);
				return;
			case 27:
				if (Background.selectedItem != null) {
					Notifier.setFlag(Background.selectedItem.id, (byte) 4);
				}
				setMenuMode(false);
				return;
			case 28:
				if (Background.selectedItem != null) {
					Notifier.setFlag(Background.selectedItem.id, (byte) 8);
				}
				setMenuMode(false);
				return;
			case 29:
				// Unlike the other item commands, this one leaves the icons shown.
				if (Background.selectedItem != null) {
					Background.selectedItem.update(true, null, null, null);
				}
				return;
			case 32:
				// Slot 2 is hidden first, so map appears only when actionState is nonzero.
				menuItems[2].visible = false;
				menuItems[0].setCard(settingsItem);
				menuItems[1].setCard(continueItem);
				menuItems[3].setCard(pageUpItem);
				if (Creature.localCreature.actionState != 0) {
					menuItems[2].setCard(mapItem);
				}
				PieceSprite.arrange(menuItems, 2);
				setMenuMode(true);
				return;
			case 33:
				// Slot 0 offers load when host equals unusedCounter, otherwise about when the host
				// is disabled. In any other case it stays hidden.
				menuItems[0].visible = false;
				if (GameConfig.currentHost.host == GameConfig.unusedCounter) {
					menuItems[0].setCard(loadItem);
				} else if (!GameConfig.currentHost.enabled) {
					menuItems[0].setCard(aboutItem);
				}
				menuItems[1].setCard(pageDownItem);
				menuItems[2].setCard(quitItem);
				menuItems[3].setCard(helpItem);
				PieceSprite.arrange(menuItems, 2);
				setMenuMode(true);
				return;
			case 34:
				Creature.localCreature.sendAction(0, true);
				setMenuMode(false);
				return;
			case 35:
				Creature.localCreature.sendAction(1, true);
				setMenuMode(false);
				return;
			case 36:
				Creature.localCreature.sendAction(2, true);
				setMenuMode(false);
				return;
			case 37:
				Creature.localCreature.sendAction(3, true);
				setMenuMode(false);
				return;
			case 38:
				if (Background.hero != null) {
					final int id = Background.hero.playerId;
					final Packet msg = new Packet(108);
					try {
						msg.getDataOutput().writeByte(9);
						msg.getDataOutput().writeByte(14);
						msg.getDataOutput().writeInt(id);
					} catch (final Exception ignored) { }
					Connection.instance.send(msg);
					msg.close();
				}
				setMenuMode(false);
				return;
			case 39:
				if (Background.hero != null) {
					final int id = Background.hero.playerId;
					final Packet msg = new Packet(108);
					try {
						msg.getDataOutput().writeByte(9);
						msg.getDataOutput().writeByte(15);
						msg.getDataOutput().writeInt(id);
					} catch (final Exception ignored) { }
					Connection.instance.send(msg);
					msg.close();
				}
				setMenuMode(false);
				return;
			case 40:
				// Craft is offered only while the host is enabled.
				if (GameConfig.currentHost.enabled) {
					menuItems[2].setCard(craftItem);
				} else {
					menuItems[2].visible = false;
				}
				menuItems[0].setCard(optionsItem);
				menuItems[1].setCard(repairItem);
				menuItems[3].setCard(thirdItem);
				PieceSprite.arrange(menuItems, 2);
				setMenuMode(true);
				return;
			case 41:
				if (Background.hero != null) {
					final int id = Background.hero.playerId;
					final Packet msg = new Packet(108);
					try {
						msg.getDataOutput().writeByte(9);
						msg.getDataOutput().writeByte(19);
						msg.getDataOutput().writeInt(id);
					} catch (final Exception ignored) { }
					Connection.instance.send(msg);
					msg.close();
				}
				setMenuMode(false);
				return;
			case 42:
				// Each hero command sends the same bit that made it available: direction bit 1
				// gives code 42 and flag 1, 2 gives 43 and 2, 4 gives 44 and 4, 8 gives 45 and 8,
				// 0x10 gives 46 and 16, 0x20 gives 47 and 32, 0x40 gives 48 and 64. These cases
				// expect Background.hero to have been set by code 22 and not yet cleared by
				// setMenuMode(false).
				Notifier.setFlag(Background.hero.playerId, (byte) 1);
				setMenuMode(false);
				return;
			case 43:
				Notifier.setFlag(Background.hero.playerId, (byte) 2);
				setMenuMode(false);
				return;
			case 44:
				Notifier.setFlag(Background.hero.playerId, (byte) 4);
				setMenuMode(false);
				return;
			case 45:
				if (Background.hero.kind == 3) {
					new BetGameScreen((byte) 1).switchTo(1, true);
				} else {
					Notifier.setFlag(Background.hero.playerId, (byte) 8);
				}
				setMenuMode(false);
				return;
			case 46:
				Notifier.setFlag(Background.hero.playerId, (byte) 16);
				setMenuMode(false);
				return;
			case 47:
				Notifier.setFlag(Background.hero.playerId, (byte) 32);
				setMenuMode(false);
				return;
			case 48:
				Notifier.setFlag(Background.hero.playerId, (byte) 64);
				setMenuMode(false);
				return;
			case 49:
				for(int i = 0; i < 4; i++) {
					menuItems[i].visible = false;
				}
				if ((Background.hero.direction & 4) != 0) {
					menuItems[0].setCard(new Command2(44, Strings2.get(511), this));
				}
				// A kind 3 hero always gets code 45, which opens the bet screen instead of sending
				// flag 8.
				if ((Background.hero.direction & 8) != 0 || Background.hero.kind == 3) {
					menuItems[1].setCard(new Command2(45, Strings2.get(512), this));
				}
				if ((Background.hero.direction & 0x10) != 0) {
					menuItems[2].setCard(new Command2(46, Strings2.get(70), this));
				}
				if ((Background.hero.direction & 0x20) != 0) {
					menuItems[3].setCard(new Command2(47, Strings2.get(519), this));
				}
				PieceSprite.arrange(menuItems, 2);
				setMenuMode(true);
				return;
		}
	}

	/**
	 * Sends a chat message of the local creature.
	 *
	 * <p>The creature speaks the text, the message is forwarded
	 * to the server, a history entry is added, and if the
	 * classic view is active it is refreshed.</p>
	 *
	 * @param txt Text to send.
	 */
	public final static void sendName(final String txt) {
		Creature.localCreature.say(txt);
		final int id = GameConfig.screenHeight;
		final Packet msg = new Packet(108);
		try {
			// Sub-code 6 is followed by an int and then the text written with writeUTF.
			msg.getDataOutput().writeByte(9);
			msg.getDataOutput().writeByte(6);
			msg.getDataOutput().writeInt(id);
			msg.getDataOutput().writeUTF(txt);
		} catch (final Exception ignored) { }
		Connection.instance.send(msg);
		msg.close();
		addToHistory(Creature.localCreature.name, txt);
		final Screen scr = (Screen) Display2.current;
		if (scr.title.equals("CLASSIC_VIEW")) {
			((MainScreen) scr).reloadList();
		}
	}

	/**
	 * Sets the host's pending focus and enables it.
	 *
	 * @param item Value stored as pending focus.
	 */
	public final static void setPendingFocus(final int item) {
		GameConfig.currentHost.pendingFocus = item;
		GameConfig.currentHost.enabled = true;
	}

	/**
	 * Appends a new chat entry to the history for the given
	 * actor name. If the last page in the history matches
	 * the name, the text is appended to that page; otherwise
	 * a new page is created.
	 *
	 * @param name Display name of the speaker.
	 * @param text Message content.
	 */
	private final static void addToHistory(final String name, final String text) {
		Strings2 top = null;
		try {
			// lastElement throws on an empty Vector; the catch leaves top null, so the first
			// message starts a new page.
			top = (Strings2) pageStack.lastElement();
		} catch (final Exception ignored) { }
		// Only a new page wraps the text to the display width. Text added to the speaker's last
		// page is stored as one line.
		if (top != null && top.key.equals(name)) {
			final String[] history = new String[top.lines.length + 1];
			System.arraycopy(top.lines, 0, history, 0, top.lines.length);
			history[history.length - 1] = text;
			top.lines = history;
			// Keeps the newest 10 lines: an 11-line page drops its first line.
			if (top.lines.length > 10) {
				final String[] tail = new String[10];
				System.arraycopy(top.lines, top.lines.length - 10, tail, 0, 10);
				top.lines = tail;
			}
		} else {
			final Strings2 page = new Strings2(name, Resources.font.wrapText(text, Display2.width));
			pageStack.addElement(page);
		}
	}

	/**
	 * Shows a chat message of another actor.
	 *
	 * <p>Finds the actor by id, lets it speak the text, appends
	 * to history, and refreshes the classic list if active.</p>
	 *
	 * @param id   Server actor id.
	 * @param text Message text.
	 */
	public final static void updateEntry(final int id, final String text) {
		final Creature actor = Background.findActorById(id);
		// A message from an unknown id, or from an actor whose playerId differs, is dropped and
		// does not reach the history.
		if (actor != null && actor.playerId == id) {
			actor.say(text);
			addToHistory(actor.name, text);
			final Screen scr = (Screen) Display2.current;
			if (scr.title.equals("CLASSIC_VIEW")) {
				((MainScreen) scr).reloadList();
			}
		}
	}

	/** Clears all chat history pages. */
	public final static void clearHistory() {
		pageStack.removeAllElements();
	}

	/**
	 * Resets the menu to its initial state:
	 * <ul>
	 *   <li>Hides the menu if a screen is set.</li>
	 *   <li>Empties chat history.</li>
	 * </ul>
	 */
	public final static void reset() {
		// setMenuMode dereferences currentScreen, so it is skipped when no screen is set.
		if (currentScreen != null) {
			setMenuMode(false);
		}
		pageStack.removeAllElements();
	}

	public static void cinitclone() {
		// Slots 1 to 4 hold the directions; none of the key indices is 0.
		dirPressed = new boolean[5];
		keyUp = 1;
		keyDown = 2;
		keyLeft = 3;
		keyRight = 4;
		menuItems = new PieceSprite[4];
		// Holds 13 images, filled by init at indices 0 to 12.
		icons = new Image[13];
		pageStack = new Vector();
		inGame = false;
		inputEnabled = true;
	}

	/**
	 * Leaves the class unusable: the arrays and pageStack are null, so cinitclone and init must
	 * run again before any other call.
	 */
	public static void clears() {
		dirPressed = null;
		keyUp = 0;
		keyDown = 0;
		keyLeft = 0;
		keyRight = 0;
		defaultItem = null;
		newGameItem = null;
		optionsItem = null;
		firstItem = null;
		secondItem = null;
		thirdItem = null;
		backItem = null;
		shopItem = null;
		moreItem = null;
		loadItem = null;
		saveItem = null;
		quitItem = null;
		upgradeItem = null;
		repairItem = null;
		craftItem = null;
		zoomInItem = null;
		zoomOutItem = null;
		panLeftItem = null;
		panRightItem = null;
		mapItem = null;
		settingsItem = null;
		continueItem = null;
		pageUpItem = null;
		pageDownItem = null;
		helpItem = null;
		aboutItem = null;
		menuItems = null;
		icons = null;
		currentScreen = null;
		pageStack = null;
		savedBackItem = null;
		savedSelectItem = null;
		instance = null;
		inGame = false;
		inputEnabled = false;
		overlay = null;
		profileMode = false;
	}

}
