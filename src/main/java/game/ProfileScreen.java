/*
 * Runs the profile screen drawn over the world scene, with two soft-key commands and pop-up menus
 * built in handle. Menu contents depend on whether the current room belongs to the player
 * (Session.roomId equals the player's id). tick aims two smoothed scroll states at the selected
 * item or the local player, and clearBackground paints the scene at that offset. Static helpers
 * edit item lists for equipping and share the static fields savedItems, selectedItem, showBadge
 * and isLocked with other screens. clears resets those fields.
 */
package game;

import java.util.Vector;

public final class ProfileScreen extends NavigableScreen {
	private Command2 tabProfile;
	private Command2 tabFriends;
	/**
	 * Holds a copy of the local player's item list, taken before opening the shop or sending a
	 * cancel.
	 */
	private static Vector savedItems;
	/**
	 * Set and smoothed in tick, then read in clearBackground as a negative view offset.
	 */
	private ScrollState scrollX = new ScrollState();
	private ScrollState scrollY = new ScrollState();
	public static Item selectedItem;
	public static boolean showBadge;
	public static boolean isLocked;

	public ProfileScreen() {
		super(true);
		this.name = "PROFILE_SCREEN";
		SceneManager.configureScreen(this);
		this.createInputField(true);
		this.tabProfile = new Command2(0, Strings.get(37), this);
		this.tabFriends = new Command2(1, Strings.get(15), this);
		this.leftCommand = this.tabProfile;
		this.setLeftCommand();
		SceneManager.loadStage((byte) 29, true);
	}

	/**
	 * Registers this screen and its two tab commands with MainMenu so it can return here.
	 */
	public final void refreshPopup() {
		super.refreshPopup();
		MainMenu.backScreen = this;
		MainMenu.savedScreenCommand = this.tabFriends;
		MainMenu.savedBackCommand = this.tabProfile;
	}

	/**
	 * Traces for key -6: empty text with the field shown hides it; text "hi" with the field hidden
	 * shows it; "*" shows it, opens an IconPanel and clears the text. Empty and hidden, or filled
	 * and shown, does nothing.
	 */
	public static void handleSoftKey(NavigableScreen screen, int keyCode) {
		switch (keyCode) {
		case -6:
			// An empty, shown input field is hidden; a filled, hidden one is shown again
			if (screen.inputField.getText().length() == 0 && screen.rootContainer.containsChild(screen.inputField)) {
				screen.inputField.visible = false;
				screen.removeChild(screen.inputField);
				break;
			}

			if (screen.inputField.getText().length() <= 0 || screen.rootContainer.containsChild(screen.inputField)) {
				break;
			}

			screen.inputField.visible = true;
			screen.addChild(screen.inputField);
			screen.inputField.show();
			if ("*".equals(screen.inputField.getText())) {
				new IconPanel(screen.inputField).show(false);
				screen.inputField.setText("");
			}
			break;
		case -5:
			new IconPanel(screen.inputField).show(false);
		}

	}

	public final void handle(Object data) {
		Command2 cmd = (Command2) ((Object[]) data)[0];
		Vector items;
		switch (cmd.type) {
		case -6:
		case -5:
			handleSoftKey(this, cmd.type);
			break;
		case 0:
			// Only in the player's own room does the menu add type 4 (items) and type 17 (more
			// options), which are handled here.
			if (Session.roomId == Session.player.id) {
				Vector menuItems = items = new Vector();
				items.addElement(new Command2(4, Strings.get(284), this));
				items.addElement(new Command2(24, Strings.get(25), AppMidlet.instance));
				items.addElement(new Command2(31, Strings.get(23), AppMidlet.instance));
				items.addElement(new Command2(0, Strings.get(277), AppMidlet.instance));
				items.addElement(new Command2(17, Strings.get(310), this));
				((NavigableScreen) Display2.current).showMenu(menuItems, 0);
			} else {
				items = new Vector();
				items.addElement(new Command2(24, Strings.get(25), AppMidlet.instance));
				items.addElement(new Command2(31, Strings.get(23), AppMidlet.instance));
				items.addElement(new Command2(0, Strings.get(277), AppMidlet.instance));
				((NavigableScreen) Display2.current).showMenu(items, 0);
			}
			break;
		case 1:
			// Confirming leads to type 21, which leaves this scene.
			BaseScreen.confirm(Strings.get(86), new Command2(21, Strings.get(59), this), Command2.cancelCommand);
			break;
		case 2:
			copySavedItems();
			ShopScreen shop = new ShopScreen((byte) -1, (byte) 0, (byte) 1);
			shop.setItems(Avatar.localPlayer.items);
			shop.showScreen(1, true);
			break;
		case 3:
			copySavedItems();
			PacketSender.sendCancel();
			BaseScreen.setBusy(true);
			break;
		case 4:
			Vector options = items = new Vector();
			items.addElement(new Command2(2, Strings.get(285), this));
			// Type 23 is offered only in the player's own room.
			if (Session.roomId == Session.player.id) {
				items.addElement(new Command2(23, Strings.get(286), this));
			}

			items.addElement(new Command2(24, Strings.get(287), this));
			((NavigableScreen) Display2.current).showMenu(options, 0);
			break;
		case 17:
			items = new Vector();
			items.addElement(new Command2(39, Strings.get(24), AppMidlet.instance));
			items.addElement(new Command2(4, Strings.get(62), AppMidlet.instance));
			items.addElement(new Command2(8, Strings.get(231), AppMidlet.instance));
			items.addElement(new Command2(19, "Mở cửa nhà", this));
			items.addElement(new Command2(18, "Khóa cửa nhà", this));
			items.addElement(new Command2(23, Strings.get(294), AppMidlet.instance));
			((NavigableScreen) Display2.current).showMenu(items, 0);
			break;
		case 18:
			// Type 18 turns the corner badge on and type 19 turns it off, and each sends the
			// matching toggle.
			showBadge = true;
			Navigator.sendToggle(true);
			break;
		case 19:
			showBadge = false;
			Navigator.sendToggle(false);
			break;
		case 21:
			BaseScreen.setBusy(true);
			Navigator.sendMove(Session.roomId, Session.player.id);
			Session.state = 0;
			// The stripe transition goes into timedTasks so that it keeps running while the scene
			// caches are cleared and the area selection screen slides in.
			StripeTransition overlay = new StripeTransition();
			overlay.start();
			NavigableScreen.timedTasks.addElement(overlay);
			SceneManager.resetRefs();
			ShopScreen.resetLists(false);
			Fonts.reset();
			SceneManager.clearActors();
			SceneManager.resetStage();
			(new AreaSelectScreen()).slideView(0);
			break;
		case 23:
			// Sends a three-byte packet, then marks the screen busy until a reply arrives.
			ByteWriter writer = new ByteWriter(108);

			try {
				writer.getOutput().writeByte(8);
				writer.getOutput().writeByte(6);
				writer.getOutput().writeByte(1);
			} catch (Exception e) {
				;
			}

			Connection.connection.send(writer);
			writer.close();
			BaseScreen.setBusy(true);
			break;
		case 24:
			BaseScreen.showAlert(Strings.get(355), false);
			break;
		case 30:
			BaseScreen.confirm(Strings.get(325), new Command2(31, Strings.get(59), this), Command2.cancelCommand);
			break;
		case 31:
			BaseScreen.setBusy(true);
			// Reached from the type 30 confirmation: leaves the current room, then joins the
			// player's own room.
			Navigator.sendMove(Session.roomId, Session.player.id);
			Navigator.sendJoinRoom(Session.player.id);
			break;
		default:
			super.handle(data);
		}

	}

	/**
	 * Copies the element references of the local player's list into savedItems; a null source
	 * leaves savedItems unchanged.
	 */
	public static void copySavedItems() {
		Vector from = Avatar.localPlayer.items;
		Vector to = savedItems;
		if (from != null) {
			if (to == null) {
				to = new Vector();
			}

			to.removeAllElements();

			for (int i = 0; i < from.size(); ++i) {
				to.addElement(from.elementAt(i));
			}

		}
	}

	/**
	 * Traces: with [A] and A again, A is removed and its flag flips, and with unique set it is not
	 * re-added. With [A] and B of the same kind, A is removed and deselected, and B is appended
	 * and selected. Any other path appends the item as selected. Missing items for the player's
	 * gender are then filled in.
	 */
	public static void toggleSelection(Vector items, Item item, boolean unique) {
		if (item != null && items != null) {
			boolean removed = false;

			// Drop every item of the same slot; the same item toggles, another one gives way
			for (int idx = 0; idx < items.size(); ++idx) {
				Item other = (Item) items.elementAt(idx);
				if (other.kind == item.kind) {
					// The decrement keeps idx on the element that shifted into the removed slot.
					items.removeElementAt(idx--);
					if (other.key.equals(item.key)) {
						item.selected = !item.selected;
						other.selected = item.selected;
						removed = true;
					} else {
						other.selected = false;
						item.selected = true;
					}
				}
			}

			if (removed && unique) {
				Avatar.addMissingItems(items, Session.player.gender);
			} else {
				items.addElement(item);
				item.selected = true;
				Avatar.addMissingItems(items, Session.player.gender);
			}

		}
	}

	public final boolean handleKey(int keyCode, int keyState) {
		// MainMenu sees the key only when the base screen did not consume it, and false is still
		// returned in that case.
		if (super.handleKey(keyCode, keyState)) {
			return true;
		} else {
			MainMenu.handleKey(keyCode, keyState);
			return false;
		}
	}

	public final void drawScreen() {
		// Nothing is drawn until the scene reports its background ready.
		if (SceneManager.backReady) {
			super.drawScreen();
		}

	}

	public final void clearBackground() {
		SceneManager.drawClearBackground();
		SceneManager.setViewOffset(-this.scrollX.value, -this.scrollY.value);
		SceneManager.drawBackground();
		SceneManager.paintWorld();
		MainMenu.refreshSlots();
		UiPainter.drawPlayerInfo(Session.player, 3, 1, true);
		Dialog.paintAll();
		// Blinking marker in the top right corner
		if (showBadge && (Display2.frame >> 1) % 15 > 5) {
			Display2.graphics.drawImage(Fonts.icons.markIcon,
					Display2.width - Fonts.icons.markIcon.getWidth() - Layout.gap, 35, 0);
		}

	}

	public final void onSubmit(String text) {
		MainMenu.sendChat(text);
	}

	public final void tick() {
		super.tick();
		Avatar.localPlayer.moving = false;
		MainMenu.moveCursor();
		int newScrollX;
		int newScrollY;
		// Centre the view on the selected item, or else on the local player
		if (selectedItem != null) {
			// Clamped to the range 0..offsetX; for example, x 300 with centerX 120 gives 180,
			// reduced to offsetX if that is smaller.
			newScrollX = MathUtil.clamp(selectedItem.x - Display2.centerX, 0, SceneManager.offsetX);
			newScrollY = MathUtil.clamp(selectedItem.y - Display2.centerY, 0, SceneManager.offsetY);
		} else {
			newScrollX = MathUtil.clamp(Avatar.localPlayer.x - Display2.centerX, 0, SceneManager.offsetX);
			// The player's view target is raised by halfHeight3 above the player's y.
			newScrollY = MathUtil.clamp(Avatar.localPlayer.y - Display2.centerY - Avatar.halfHeight3, 0,
					SceneManager.offsetY);
		}

		this.scrollX.target = newScrollX;
		this.scrollY.target = newScrollY;
		// The targets are set first so that update moves each value toward the new target.
		this.scrollX.update();
		this.scrollY.update();
		SceneManager.updateWorld();
		Fonts.update();
	}

	public static void confirmSelection(Vector items) {
		// When the profile is open, matching entries in the player's own list are replaced, and
		// the list screen marks the player's current items as selected.
		if (MainMenu.profileOpened) {
			Vector filtered = new Vector();

			for (int i = items.size(); --i >= 0;) {
				Item entry;
				if ((entry = (Item) items.elementAt(i)).selected) {
					filtered.addElement(entry);
				}
			}

			replaceItems(items);
			ItemListScreen screen;
			(screen = new ItemListScreen((byte) 1)).setSelected(Avatar.localPlayer.items);
			screen.show(true);
			screen.setItems(items);
		} else {
			ItemListScreen screen;
			(screen = new ItemListScreen((byte) 1)).show(true);
			screen.setItems(items);
		}

	}

	/**
	 * For each new item whose key is already owned, the owned image is copied onto it and it
	 * replaces the old entry at the end of the list. Each removal is paired with an append, so
	 * ownedCount stays valid.
	 */
	private static void replaceItems(Vector items) {
		int ownedCount = Avatar.localPlayer.items.size();
		int newCount = items.size();

		for (int i = 0; i < newCount; ++i) {
			Item item = (Item) items.elementAt(i);

			for (int j = 0; j < ownedCount; ++j) {
				Item other;
				if ((other = (Item) Avatar.localPlayer.items.elementAt(j)).key.equals(item.key)) {
					item.image = other.image;
					Avatar.localPlayer.items.removeElement(other);
					Avatar.localPlayer.items.addElement(item);
					break;
				}
			}
		}

	}

	public final void setLeftCommand() {
		// In the player's own room, or while locked, the right key switches to the friends tab;
		// otherwise it gets a type 30 command.
		if (Session.roomId == Session.player.id || isLocked) {
			this.rightCommand = this.tabFriends;
		} else {
			this.rightCommand = new Command2(30, Strings.get(60), this);
		}

	}

	public static void cinitclone() {
		savedItems = new Vector();
	}

	public static void clears() {
		savedItems = null;
		selectedItem = null;
		showBadge = false;
		isLocked = false;
	}

	static {
		// Registers class 16 and creates the empty savedItems list when the class loads.
		Static.regClass(16);
		cinitclone();
	}
}
