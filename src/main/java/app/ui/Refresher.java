/*
 * A scrolling screen that draws a loaded scene around the local creature and turns command ids
 * into menus, confirm dialogs and network messages. Each tick aims two Position scrollers at the
 * selected item, or at the creature when nothing is selected, and clearBackground draws the scene
 * at that offset. handleEvent dispatches on the id of the Command2 in its argument; several ids
 * open dialogs whose commands come back through it again. Static fields (selectedItem, doorLocked,
 * useDefaultCommand, itemsBackup) are shared by all instances and reset by clears().
 */
package app.ui;

import java.util.Vector;

public final class Refresher extends Screen
{
	private Command2 menuCommand;
	private Command2 backCommand;
	private static Vector itemsBackup;
	public Refresher()
	{
		// The scrollers must exist before any tick, because tick writes their targets on every
		// call.
		super(true);
		scrollX = new Position();
		scrollY = new Position();
		title = "PROFILE_SCREEN";
		Background.enableHud(this);
		initInput(true);
		menuCommand = new Command2(0, Strings2.get(37), this);
		backCommand = new Command2(1, Strings2.get(15), this);
		// Setting leftCommand first means the menu command is in place before updateLeftCommand
		// picks the fallback command.
		leftCommand = menuCommand;
		updateLeftCommand();
		Background.loadScene((byte) 29, true);
	}
	public final void refreshPopup()
	{
		super.refreshPopup();
		// Makes MainMenu treat this screen as current and keep its two commands as the saved
		// select and back items.
		MainMenu.currentScreen = this;
		MainMenu.savedSelectItem = backCommand;
		MainMenu.savedBackItem = menuCommand;
	}
	public static void handleInputKey(Screen s, int c)
	{
		// Only -5 and -6 are handled; any other code does nothing.
		switch (c)
		{
		case -5: // '\uFFFB'
			new IconMenu(s.inputField).show(false);
			break;

		case -6: // '\uFFFA'
			// -6 hides and detaches an empty input field that is attached, or shows and activates
			// a non-empty one that is detached; a field holding just "*" also opens the icon menu
			// and is cleared.
			if (s.inputField.getText().length() == 0 && s.root.contains(s.inputField))
			{
				((TextField) s.inputField).shown = false;
				s.removeChild(s.inputField);
			}
			else if (s.inputField.getText().length() > 0 && !s.root.contains(s.inputField))
			{
				((TextField) s.inputField).shown = true;
				s.setActiveChild(s.inputField);
				s.inputField.activate();
				if ("*".equals(s.inputField.getText()))
				{
					new IconMenu(s.inputField).show(false);
					s.inputField.clearText();
					return;
				}
			}
			break;

		default:
			break;
		}
	}
	public final void handleEvent(Object obj)
	{
		Command2 command;
		// The argument must be an Object[] whose first element is a Command2, or the casts throw.
		switch ((command = (Command2)((Object[]) obj)[0]).id)
		{
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			handleInputKey(this, command.id);
			break;

		// Ids 30 and 1 only open confirm dialogs; their confirm buttons come back here as ids 31
		// and 21.
		case 30: // '\036'
			Dialog.showConfirm(Strings2.get(325), new Command2(31, Strings2.get(59), this), Command2.backCommand);
			break;

		case 31: // '\037'
			Dialog.dismiss(true);
			Notifier.sendPair(GameConfig.screenHeight, GameConfig.currentHost.id);
			Notifier.sendSelect(GameConfig.currentHost.id);
			break;

		case 0: // '\0'
			// The extra id 4 and id 17 entries appear only when GameConfig.screenHeight equals the
			// current host's id.
			if (GameConfig.screenHeight == GameConfig.currentHost.id)
			{
				Vector vector = new Vector();
				vector.addElement(new Command2(4, Strings2.get(284), this));
				vector.addElement(new Command2(24, Strings2.get(25), CommandDialogs.handler));
				vector.addElement(new Command2(31, Strings2.get(23), CommandDialogs.handler));
				vector.addElement(new Command2(0, Strings2.get(277), CommandDialogs.handler));
				vector.addElement(new Command2(17, Strings2.get(310), this));
				((Screen) Display2.current).showMenu(vector, 0);
			} else
			{
				Vector vector1 = new Vector();
				vector1.addElement(new Command2(24, Strings2.get(25), CommandDialogs.handler));
				vector1.addElement(new Command2(31, Strings2.get(23), CommandDialogs.handler));
				vector1.addElement(new Command2(0, Strings2.get(277), CommandDialogs.handler));
				((Screen) Display2.current).showMenu(vector1, 0);
			}
			break;

		case 17: // '\021'
			Vector vector2 = new Vector();
			vector2.addElement(new Command2(39, Strings2.get(24), CommandDialogs.handler));
			vector2.addElement(new Command2(4, Strings2.get(62), CommandDialogs.handler));
			vector2.addElement(new Command2(8, Strings2.get(231), CommandDialogs.handler));
			vector2.addElement(new Command2(19, "M\u1EDF c\u1EEDa nh\u00E0", this));
			vector2.addElement(new Command2(18, "Kh\u00F3a c\u1EEDa nh\u00E0", this));
			vector2.addElement(new Command2(23, Strings2.get(294), CommandDialogs.handler));
			((Screen) Display2.current).showMenu(vector2, 0);
			break;

		case 2: // '\002'
		{
			// Items are backed up before the shop opens on the creature's live item vector.
			backupItems();
			ShopScreen shopscreen;
			shopscreen = new ShopScreen((byte) -1, (byte) 0, (byte) 1);
			shopscreen.setItems(Creature.localCreature.items);
			shopscreen.open(1, true);
			break;
		}

		case 3: // '\003'
			backupItems();
			Bounds.refresh();
			Dialog.dismiss(true);
			break;

		case 4: // '\004'
		{
			Vector vector4 = new Vector();
			vector4.addElement(new Command2(2, Strings2.get(285), this));
			// The id 23 entry is offered under the same id condition as the extra entries in case
			// 0.
			if (GameConfig.screenHeight == GameConfig.currentHost.id)
			{
				vector4.addElement(new Command2(23, Strings2.get(286), this));
			}
			vector4.addElement(new Command2(24, Strings2.get(287), this));
			((Screen) Display2.current).showMenu(vector4, 0);
			break;
		}

		case 1: // '\001'
			Dialog.showConfirm(Strings2.get(86), new Command2(21, Strings2.get(59), this), Command2.backCommand);
			break;

		case 21: // '\025'
			Dialog.dismiss(true);
			Notifier.sendPair(GameConfig.screenHeight, GameConfig.currentHost.id);
			// Resets server type, starts a StatsDialog and registers it with the screen timers,
			// then releases scene data before opening area selection.
			GameConfig.serverType = 0;
			StatsDialog statsDialog;
			statsDialog = new StatsDialog();
			statsDialog.start();
			Screen.timers.addElement(statsDialog);
			Background.resetRefs();
			ShopScreen.clearLists(false);
			Resources.release();
			Background.clearActors();
			Background.reset();
			(new AreaSelectScreen()).open(0);
			break;

		case 23: // '\027'
		{
			Packet packet6 = new Packet(108);
			try
			{
				packet6.getOutput().writeByte(8);
				packet6.getOutput().writeByte(6);
				packet6.getOutput().writeByte(1);
			}
			catch (Exception _ex) { }
			Connection.connection.send(packet6);
			packet6.cleanup();
			Dialog.dismiss(true);
			break;
		}

		case 24: // '\030'
			Dialog.showMessage(Strings2.get(355), false);
			break;

		case 18: // '\022'
			// Ids 18 and 19 set the shared flag and notify the other side; the flag drives the
			// blinking icon in clearBackground.
			doorLocked = true;
			Notifier.sendToggle(true);
			break;

		case 19: // '\023'
			doorLocked = false;
			Notifier.sendToggle(false);
			break;

		default:
			super.handleEvent(obj);
			break;
		}
	}	
	/**
	 * Clears the backup vector and refills it with the local creature's items in the same order;
	 * does nothing when the items vector is null.
	 */
	public static void backupItems()
	{
		Vector vector = Creature.localCreature.items;
		Vector vector1 = itemsBackup;
		if (vector != null)
		{
			if (vector1 == null)
			{
				vector1 = new Vector();
			}
			vector1.removeAllElements();
			for (int i1 = 0; i1 < vector.size(); i1++)
			{
				vector1.addElement(vector.elementAt(i1));
			}
		}
	}
	// Replaces entries of the same category with the given item, or toggles it off when it is already present.
	public static void toggleItem(Vector vector, Contact item, boolean allowRemove)
	{
		if (item == null || vector == null)
		{
			return;
		}
		boolean toggled = false;
		for (int j = 0; j < vector.size(); j++)
		{
			Contact existing;
			if ((existing = (Contact) vector.elementAt(j)).category == item.category)
			{
				vector.removeElementAt(j);
				// Stepping back after a removal keeps the loop from skipping the element that
				// moved into this index.
				j--;
				// Example: with A (category 1, code "x") and B (category 2) present, item C
				// (category 1, code "y") removes A, marks A inactive and C active; C is not
				// toggled, so it is appended and the list re-sorted.
				if (existing.code.equals(item.code))
				{
					item.active = !item.active;
					existing.active = item.active;
					toggled = true;
					continue;
				}
				existing.active = false;
				item.active = true;
			}
		}

		// An item matching by code with allowRemove set stays out of the vector, leaving that
		// category's entry removed.
		if (toggled && allowRemove)
		{
			Creature.fillAndSort(vector, GameConfig.currentHost.profileType);
		} else
		{
			vector.addElement(item);
			item.active = true;
			Creature.fillAndSort(vector, GameConfig.currentHost.profileType);
		}
	}
	public final boolean onKey(int keyCode, int i)
	{
		// Keys the superclass does not consume go to MainMenu, but the method still returns false.
		if (super.onKey(keyCode, i))
		{
			return true;
		}
		MainMenu.handleKey(keyCode, i);
		return false;
	}
	public final void render()
	{
		// Nothing is drawn until the background reports it has loaded.
		if (Background.bgLoaded)
		{
			super.render();
		}
	}
	public final void clearBackground()
	{
		Background.drawBackdrop();
		// The scene is drawn shifted by the negated scroll values, so a larger scroll moves
		// content up and left.
		Background.setOffset(-scrollX.value, -scrollY.value);
		Background.drawTileGrid();
		Background.drawActors();
		MainMenu.positionItems();
		HudRenderer.drawInfo(GameConfig.currentHost, 3, 1, true);
		MessageScreen.drawAll();
		// Shows the icon while (frameCount >> 1) % 15 is 6 to 14, so it is visible for 9 of every
		// 15 steps and blinks.
		if (doorLocked && (Display2.frameCount >> 1) % 15 > 5)
		{
			Display2.graphics.drawImage(Resources.images.markIcon, Display2.width - Resources.images.markIcon.getWidth() - Config.spacing, 35, 0);
		}
	}
	public final void submitText(String s)
	{
		MainMenu.sendName(s);
	}
	public final void tick()
	{
		super.tick();
		// The moving flag is cleared before MainMenu.handleMovement, which may set it again this
		// tick.
		Creature.localCreature.moving = false;
		MainMenu.handleMovement();
		int x = 0;
		int y = 0;
		if (selectedItem != null)
		{
			// Centres the view on the target and clamps to the padded scene; e.g. x = 100 with
			// halfWidth 120 gives -20, clamped to 0.
			x = MathUtil.clamp(selectedItem.x - Display2.halfWidth, 0, Background.padX);
			y = MathUtil.clamp(selectedItem.y - Display2.halfHeight, 0, Background.padY);
		} else
		{
			x = MathUtil.clamp(Creature.localCreature.x - Display2.halfWidth, 0, Background.padX);
			// The creature target is raised by half a frame height so the view centres on its
			// body, not its feet.
			y = MathUtil.clamp(Creature.localCreature.y - Display2.halfHeight - Creature.halfFrameHeight, 0, Background.padY);
		}
		scrollX.target = x;
		scrollY.target = y;
		scrollX.update();
		scrollY.update();
		Background.updateActors();
		Resources.update();
	}
	public static void openItemList(Vector vector)
	{
		// Outside profile mode the list screen just receives the selection; in profile mode the
		// given items are first merged into the creature's items.
		if (MainMenu.profileMode)
		{
			Vector vector1 = new Vector();
			int i1 = vector.size();
			do
			{
				if (--i1 < 0)
				{
					break;
				}
				Contact item = (Contact) vector.elementAt(i1);
				if (item.active)
				{
					vector1.addElement(item);
				}
			} while (true);
			mergeItems(vector);
			ItemListScreen itemlistscreen;
			(itemlistscreen = new ItemListScreen((byte) 1)).setItems(Creature.localCreature.items);
			itemlistscreen.onEnter(true);
			itemlistscreen.setSelection(vector);
		} else
		{
			ItemListScreen itemlistscreen1;
			(itemlistscreen1 = new ItemListScreen((byte) 1)).onEnter(true);
			itemlistscreen1.setSelection(vector);
		}
	}
	private static void mergeItems(Vector vector)
	{

		// Sizes are read once; each match removes one element and adds one, so the item count
		// stays the same.
		int size = Creature.localCreature.items.size();
		int size1 = vector.size();
		for (int i1 = 0; i1 < size1; i1++)
		{
			Contact item = (Contact) vector.elementAt(i1);
			for (int j1 = 0; j1 < size; j1++)
			{
				Contact existing;
				if ((existing = (Contact) Creature.localCreature.items.elementAt(j1)).code.equals(item.code))
				{
					// The incoming item takes the stored quantity and replaces the stored entry,
					// moving to the end of the list; only the first match by code is replaced.
					item.quantity = existing.quantity;
					Creature.localCreature.items.removeElement(existing);
					Creature.localCreature.items.addElement(item);
					break;
				}
			}
		}

	}
	public final void updateLeftCommand()
	{
		// Non-host viewers get a fresh id 30 command that leads to the confirm dialog, unless
		// useDefaultCommand is set.
		if (GameConfig.screenHeight != GameConfig.currentHost.id && !useDefaultCommand)
		{
			fallbackCommand = new Command2(30, Strings2.get(60), this);
		} else
		{
			fallbackCommand = backCommand;
		}
	}

	private Position scrollX;
	private Position scrollY;

	public static Contact selectedItem;
	
	public static boolean doorLocked;

	public static boolean useDefaultCommand;
	/**
	 * Resets all shared static state; itemsBackup becomes null until cinitclone runs again.
	 */
	public static void clears()
	{
		itemsBackup = null;
		selectedItem = null;
		doorLocked = false;
		useDefaultCommand = false;
	}
	public static void cinitclone()
	{
		itemsBackup = new Vector();
	}

	static 
	{
		// Runs once at class load: registers the class and gives itemsBackup an empty vector.
		Static.regClass(16);
		cinitclone();

	}
}
