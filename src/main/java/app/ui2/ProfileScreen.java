/*
 * Runs the profile screen over the farm scene. The constructor sets up the view, an input field
 * and the soft-key commands, then loads scene 0x1D. tick moves the camera toward the local player
 * or focusItem, and clearBackground draws the scene, the HUD and a blinking indicator under the
 * UI. handleCommand sends menu command ids to owner menus, the shop, server packets and a leave
 * path that resets world state and opens area selection. Static state outlives instances:
 * cinitclone sets it up at class load and clears drops it.
 */
package app.ui2;

import java.util.Vector;

public final class ProfileScreen extends ScreenManager
{
	
	
	
	/** Smoothed camera scroll position. */
	private SmoothValue offsetX = new SmoothValue (), offsetY = new SmoothValue ();
	
	
	/**
	 * This is the left soft-key command. Its id 0 opens the owner menu, and resetDialog hands it
	 * to MenuController as the saved command.
	 */
	private MenuCommand ownerCommand;
	/**
	 * Id 1 asks for confirmation before leaving through command 0x15. setRightCommand uses it only
	 * for the host or while viewingOther is set.
	 */
	private MenuCommand friendCommand;

	/** Copy of the local player's items. */
	private static Vector savedSelection;
	
	/** Item the camera follows instead of the local player, if set. */
	public static Item focusItem;
	
	/** Set while the player's house door is locked; shows the blinking indicator. */
	public static boolean houseOpen;
	
	/** Whether we're looking at another player's profile. */
	public static boolean viewingOther;
	
	
	/**
	 * Registers the class and creates savedSelection the first time the class is loaded.
	 */
	static
	{
		Static.regClass (16);
		cinitclone ();
	}
	
	
	public ProfileScreen ()
	{
		super (true);

		super.title = "PROFILE_SCREEN";

		FarmWorld.configureView (this);
		createInputField (true);
		
		ownerCommand = new MenuCommand (0, Strings.get (37), this);
		friendCommand = new MenuCommand (1, Strings.get (15), this);
		// setRightCommand reads friendCommand, so both commands must exist before it runs.
		leftCommand = ownerCommand;
		setRightCommand ();

		FarmWorld.loadScene ((byte) 0x1D, true);
	}

	
	
	
	/**
	 * Points MenuController back at this screen and its commands every time the dialog is reset.
	 */
	public final void resetDialog ()
	{
		super.resetDialog ();
		MenuController.screen = this;
		MenuController.defaultCommand = friendCommand;
		MenuController.savedCommand = ownerCommand;
	}


	/**
	 * Handles soft keys -6 and -5 for any ScreenManager's input field. handleCommand also routes
	 * command ids -5 and -6 here.
	 */
	public static void handleSoftKey (ScreenManager s, int key)
	{
		switch (key)
		{
			case -6:
				// An empty field that is on screen is disabled and selected. Text with the field
				// off screen enables, focuses and activates it. In any other state nothing
				// happens.
				if ((s.inputField.getText ().length () == 0) && s.rootContainer.hasChild (s.inputField))
				{
					((TextField) s.inputField).enabled = false;
					s.select (s.inputField);
				}
				else if ((s.inputField.getText ().length () > 0) && !s.rootContainer.hasChild (s.inputField))
				{
					((TextField) s.inputField).enabled = true;
					s.focusOn (s.inputField);
					s.inputField.activate ();
					
					// A lone "*" opens the icon picker instead of staying as text, and the field
					// is then cleared.
					if ("*".equals (s.inputField.getText ()))
					{
						(new IconPicker (s.inputField)).show (false);
						s.inputField.clear ();
					}
				}
				break;
				
			case -5:
				(new IconPicker (s.inputField)).show (false);
				break;
		}
	}

	
	public final void handleCommand (Object cmd)
	{
		MenuCommand c = (MenuCommand) ((Object[ ]) cmd)[0];

		switch (c.id)
		{
			case -5:
			case -6:
				handleSoftKey (this, c.id);
				break;

			// Ids not listed go to ScreenManager's handler. Each case ends in break or is last, so
			// the order of cases does not matter.
			default:
				super.handleCommand (cmd);
				break;

			case 0:
				// The host, whose client id equals the server's host id, gets two extra entries:
				// command 4 and command 0x11.
				if (Game.clientId == Game.currentServer.hostId)
				{
					Vector v = new Vector ();

					v.addElement (new MenuCommand (4, Strings.get (0x11c), this));
					v.addElement (new MenuCommand (0x18, Strings.get (0x19), Midlet.listener));
					v.addElement (new MenuCommand (0x1f, Strings.get (0x17), Midlet.listener));
					v.addElement (new MenuCommand (0, Strings.get (0x115), Midlet.listener));

					v.addElement (new MenuCommand (0x11, Strings.get (0x136), this));

					((ScreenManager) Screen.current).openMenu (v, 0);
				}
				else
				{
					Vector v = new Vector ();

					v.addElement (new MenuCommand (0x18, Strings.get (0x19), Midlet.listener));
					v.addElement (new MenuCommand (0x1f, Strings.get (0x17), Midlet.listener));
					v.addElement (new MenuCommand (0, Strings.get (0x115), Midlet.listener));

					((ScreenManager) Screen.current).openMenu (v, 0);
				}
				break;

			case 1:
				Alert.showMessageModal (Strings.get (0x56), new MenuCommand (0x15, Strings.get (0x3b), this), MenuCommand.exitCommand);
				break;

			case 2:
				saveSelection ();
				// The shop opens with the player's current items picked, after saveSelection has
				// copied them.
				ShopScreen s = new ShopScreen ((byte) -1, (byte) 0, (byte) 1);
				s.setPickedItems (Unit.localPlayer.items);
				s.showTab (1, true);
				break;

			case 3:
				saveSelection ();
				Bounds.clear ();
				Alert.showDefault (true);
				break;

			case 4:
				Vector v = new Vector ();

				v.addElement (new MenuCommand (2, Strings.get (0x11d), this));
				// Command 0x17 is offered only to the host.
				if (Game.clientId == Game.currentServer.hostId) v.addElement (new MenuCommand (0x17, Strings.get (0x11e), this));
				v.addElement (new MenuCommand (0x18, Strings.get (0x11f), this));
				((ScreenManager) Screen.current).openMenu (v, 0);
				break;

			case 0x11:
				Vector iv = new Vector ();

				iv.addElement (new MenuCommand (0x27, Strings.get (0x18), Midlet.listener));
				iv.addElement (new MenuCommand (0x04, Strings.get (0x3e), Midlet.listener));
				iv.addElement (new MenuCommand (0x08, Strings.get (0xe7), Midlet.listener));
				iv.addElement (new MenuCommand (0x13, "Mở cửa nhà", this));
				iv.addElement (new MenuCommand (0x12, "Khóa cửa nhà", this));
				iv.addElement (new MenuCommand (0x17, Strings.get (0x126), Midlet.listener));
				((ScreenManager) Screen.current).openMenu (iv, 0);
				break;

			case 0x17:
				// Sends packet 0x6c with the bytes 8, 6, 1. Write errors are ignored and the
				// packet is still sent.
				Packet packet = new Packet (0x6c);

				try
				{
					packet.getOutput ().writeByte (8);
					packet.getOutput ().writeByte (6);
					packet.getOutput ().writeByte (1);
				}
				catch (Exception e) {}

				Network.connection.send (packet);
				packet.closeStreams ();
				Alert.showDefault (true);
				break;

			case 0x18:
				String text = Strings.get (0x163);
				Alert.showPrompt (text, false);
				break;

			case 0x12:
				// houseOpen makes clearBackground blink the indicator. Command 0x13 clears it and
				// sends false.
				houseOpen = true;
				Requests.sendToggle (true);
				break;

			case 0x13:
				houseOpen = false;
				Requests.sendToggle (false);
				break;

			case 0x1e:
				Alert.showMessageModal (Strings.get (0x145), new MenuCommand (0x1f, Strings.get (0x3b), this), MenuCommand.exitCommand);
				break;

			// This is reached from the alert of command 0x1e. It sends the client and host ids,
			// then a selection request for the host.
			case 0x1f:
				Alert.showDefault (true);
				Requests.sendPair (Game.clientId, Game.currentServer.hostId);
				Requests.sendSelection (Game.currentServer.hostId);
				break;

			// This is the confirmed leave from command 1. After the request it activates and
			// queues a Refresh animation, clears world, shop and asset state, and opens area
			// selection at index 0.
			case 0x15:
				Alert.showDefault (true);
				Requests.sendPair (Game.clientId, Game.currentServer.hostId);

				Game.sceneState = 0;
				Refresh r = new Refresh ();
				r.activate ();
				ScreenManager.animations.addElement (r);

				FarmWorld.clearReferences ();
				ShopScreen.resetData (false);
				Assets.reset ();
				FarmWorld.clearObjects ();
				FarmWorld.resetScene ();

				(new AreaSelectScreen ()).selectIndex (0);
		}
	}


	/**
	 * Empties the saved vector, then copies the local player's items into it in order. Nothing is
	 * copied when the player's list is null.
	 */
	public static void saveSelection ()
	{
		Vector palette = Unit.localPlayer.items;
		Vector saved = ProfileScreen.savedSelection;

		if (palette != null)
		{
			if (saved == null) saved = new Vector ();
			saved.removeAllElements ();

			for (int i = 0; i < palette.size (); ++i)
				saved.addElement (palette.elementAt (i));
		}
	}


	/**
	 * Selects an item and removes the other items of its type from the list.
	 * If the same item was already listed and allowMultiple is set, its state
	 * is only toggled and it is left out of the list.
	 */
	public static void toggleItem (Vector itemList, Item item, boolean allowMultiple)
	{
		if (item == null || itemList == null) return;

		boolean removedOne = false;

		for (int i = 0; i < itemList.size (); ++i)
		{
			Item curr = (Item) itemList.elementAt (i);

			if (curr.type != item.type) continue;
			// i-- keeps the loop on the element that slid into this slot, so every item of the
			// same type is checked and removed.
			itemList.removeElementAt (i--);

			// For example, take the list [hat A, hat B] and item hat A, unselected. Hat A matches
			// the key, so both copies flip to selected and removedOne is set. Hat B is then
			// removed and unselected. With allowMultiple no hat stays; otherwise the item is added
			// back.
			if (curr.key.equals (item.key))
			{
				item.selected = !item.selected;
				curr.selected = item.selected;
				removedOne = true;
			}
			else
			{
				curr.selected = false;
				item.selected = true;
			}
		}

		// When a key matched and allowMultiple is set, item stays out of the list.
		if (removedOne && allowMultiple)
		{
			// Sorting uses the server's network mode, which GenderDialog sets to the chosen
			// gender.
			Unit.fillAndSort (itemList, Game.currentServer.networkMode);
			return;
		}

		itemList.addElement (item);
		item.selected = true;

		/* Reorder */
		Unit.fillAndSort (itemList, Game.currentServer.networkMode);
	}

	
	public final boolean handleKey (int key, int keychar)
	{
		// MenuController sees only the keys the screen's own handler did not use, and false is
		// returned even then.
		if (super.handleKey (key, keychar)) return true;
		
		MenuController.handleKey (key, keychar);
		return false;
	}

	
	public final void render ()
	{
		// Nothing is drawn until the farm background is ready.
		if (FarmWorld.backgroundReady)
			super.render ();
	}

	
	public final void clearBackground ()
	{
		FarmWorld.drawLetterbox ();

		// tick updates the smoothed y values read here.
		FarmWorld.setCamera (-offsetX.y, -offsetY.y);
		FarmWorld.drawFixedImages ();
		FarmWorld.drawSprites ();

		MenuController.updateCursor ();

		Hud.drawPlayerInfo (Game.currentServer, (byte) 3, 1, true);
		MessageScreen.flush ();

		// frameCounter >> 1 halves the rate. The indicator shows while that value mod 15 is 6 to
		// 14, which is 9 of every 15 steps, or 18 of every 30 frames.
		if (houseOpen && ((Screen.frameCounter >> 1) % 15) > 5)
			Screen.graphics.drawImage (Assets.sheet.image, Screen.screenWidth - Assets.sheet.image.getWidth () - Layout.margin, 35, 0);
	}

	
	public final void onInput (String text)
	{
		MenuController.sendText (text);
	}

	
	public final void tick ()
	{
		super.tick ();

		// moving is reset every tick before MenuController.handleMovement runs.
		Unit.localPlayer.moving = false;
		MenuController.handleMovement ();

		int vx, vy;

		// focusItem, when set, replaces the player as the camera target, and the player's target
		// is raised by Unit.halfHeight2. Both targets are clamped to 0..maxX and 0..maxY; for
		// example, x 500 with camera 0 and maxX 320 gives 320.
		if (focusItem != null)
		{
			vx = MoneyFormat.clamp (focusItem.x - Screen.cameraX, 0, FarmWorld.maxX);
			vy = MoneyFormat.clamp (focusItem.y - Screen.cameraY, 0, FarmWorld.maxY);
		}
		else
		{
			vx = MoneyFormat.clamp (Unit.localPlayer.x - Screen.cameraX, 0, FarmWorld.maxX);
			vy = MoneyFormat.clamp ((Unit.localPlayer.y - Screen.cameraY) - Unit.halfHeight2, 0, FarmWorld.maxY);
		}

		// The targets go into the x fields and snap is called, and clearBackground reads the y
		// fields.
		offsetX.x = vx;
		offsetY.x = vy;

		offsetX.snap ();
		offsetY.snap ();

		FarmWorld.updateObjects ();

		Assets.update ();
	}

	
	/** Opens the item list for the given items, syncing them with the local player's items while the profile is open. */
	public static void confirmSelection (Vector allItems)
	{
		// With the profile open, matching player items are swapped for the entries of allItems
		// before the screen is built. setSelectedItems and setItems then share the same objects.
		if (MenuController.profileOpened)
		{
			Vector selected = new Vector ();

			for (int i = allItems.size (); --i >= 0;)
			{
				Item item = (Item) allItems.elementAt (i);
				if (item.selected) selected.addElement (item);
			}
			
			syncSelection (allItems);

			ItemListScreen2 screen = new ItemListScreen2 ((byte) 1);
			screen.setSelectedItems (Unit.localPlayer.items);
			screen.onEnter (true);
			screen.setItems (allItems);
		}
		else
		{
			ItemListScreen2 screen = new ItemListScreen2 ((byte) 1);
			screen.onEnter (true);
			screen.setItems (allItems);
		}
	}
	/**
	 * For each new item, the first player item with the same key gives its quantity and is
	 * replaced by it at the end of the player's list. count stays equal to the size because each
	 * removal is followed by an add.
	 */
	private static void syncSelection (Vector newPlayerItems)
	{
		int count = Unit.localPlayer.items.size ();
		
		for (int n = 0, total = newPlayerItems.size (); n < total; ++n)
		{
			Item curr = (Item) newPlayerItems.elementAt (n);
			
			for (int i = 0; i < count; ++i)
			{
				Item playerItem = (Item) Unit.localPlayer.items.elementAt (i);
				
				if (playerItem.key.equals (curr.key))
				{
					curr.quantity = playerItem.quantity;
					Unit.localPlayer.items.removeElement (playerItem);
					Unit.localPlayer.items.addElement (curr);
					
					break;
				}
			}
		}
	}
	
	
	/**
	 * The host, or a viewer of another profile, gets friendCommand. Any other player gets command
	 * 0x1e, whose alert leads to command 0x1f.
	 */
	public final void setRightCommand ()
	{
		if (Game.clientId == Game.currentServer.hostId || viewingOther)
			rightCommand = friendCommand;
		else
			rightCommand = new MenuCommand (0x1e, Strings.get (0x3c), this);
	}


	/**
	 * Called from the static initializer, this sets savedSelection to a new empty vector.
	 */
	public static void cinitclone ()
	{
		savedSelection = new Vector ();
	}


	/**
	 * Resets all four static fields, leaving savedSelection null rather than empty.
	 */
	public static void clears ()
	{
		savedSelection = null;
		focusItem = null;
		houseOpen = false;
		viewingOther = false;
	}
}
