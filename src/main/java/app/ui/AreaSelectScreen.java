/*
 * Shows a map of seven selectable areas, each a label and a world point, lets the player cycle
 * through them with keys, and scrolls the view toward the chosen point each tick. The chosen index
 * is static, so it survives new instances of the screen until something resets it. The right
 * command acts on the chosen area by sending requests, opening dialogs or lists. The fallback
 * command asks to confirm logout, which caches the friend list, clears buddies and disconnects.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AreaSelectScreen extends Screen implements ActionHandler {
	/**
	 * Index into labels and positions, from 0 to 6. It is static, so it is kept across screen
	 * instances and is reset to 0 by logout, cinitclone and clears.
	 */
	private static int selectedIndex;
	private String[] labels;
	/**
	 * World coordinates of each area's marker point, matched to labels by index. Both rendering
	 * and scrolling read them.
	 */
	private int[][] positions;
	/**
	 * Scroll state: x holds the wanted offset set in tick, and current is the offset used when
	 * drawing.
	 */
	private Position scrollX;
	private Position scrollY;

	public AreaSelectScreen() {
		super(true);
		labels = new String[]{Strings2.get(319), Strings2.get(320), Strings2.get(321), Strings2.get(322), Strings2.get(501), Strings2.get(323), Strings2.get(25)};
		positions = new int[][]{{51, 173}, {155, 250}, {270, 145}, {162, 87}, {260, 50}, {160, 160}, {60, 54}};
		scrollX = new Position();
		scrollY = new Position();
		title = "AREA_SELECT_SCREEN";
		Background.enableHud(this);
		fallbackCommand = new Command2(1, Strings2.get(15), this);
		rightCommand = new Command2(2, Strings2.get(10), this);
		leftCommand = new Command2(39, Strings2.get(24), CommandDialogs.dialogs);
		// Entering this screen resets serverType to 0. Choosing area 1 or area 4 later sets it to
		// 27 or 30.
		GameConfig.serverType = 0;
		Navigator.autoRoute = false;
		Background.loadScene((byte) 2, true);
	}

	public final void onAction(Object data) {
		// data is an Object array whose first element is the Command2 that fired.
		Command2 command = (Command2)((Object[])data)[0];
		switch(command.code) {
		// Fallback command: shows a confirmation dialog whose own command carries code 4, which
		// runs the logout branch below.
		case 1:
			Dialog.show(Strings2.get(86), new Command2(4, Strings2.get(15), this), Command2.backCommand);
			break;
		// Right command: acts on the area currently under the cursor.
		case 2:
			switch(selectedIndex) {
			case 0:
				Dialog.dismiss(true);
				Notifier.sendCommand(GameConfig.currentHost.id);
				break;
			case 1:
				Dialog.dismiss(true);
				// Packet type 108 carrying bytes 1 and 91 and the int 27, the same value
				// serverType takes afterwards. Write errors are ignored and the packet is sent
				// anyway.
				Packet joinPacket = new Packet(108);
				try {
					joinPacket.writer().writeByte(1);
					joinPacket.writer().writeByte(91);
					joinPacket.writer().writeInt(27);
				} catch (Exception e) {
					;
				}
				Connection.socket.send(joinPacket);
				joinPacket.close();
				GameConfig.serverType = 27;
				Background.spawnPlayer();
				break;
			case 2:
				String message = Strings2.get(355);
				Dialog.show(message, false);
				break;
			case 3:
				Vector items = new Vector();
				// Both list entries share one sheet loaded from common.dat at index 5.
				Image sheet = ResourceLoader.loadSheet("/common.dat", 5);
				ItemDescriptor first = new ItemDescriptor();
				(first).kind = 0;
				(first).icon = sheet;
				(first).title = Strings2.get(514);
				(first).iconType = 1;
				ItemDescriptor second;
				(second = new ItemDescriptor()).kind = 1;
				(second).icon = sheet;
				(second).title = Strings2.get(531);
				(second).iconType = 1;
				items.addElement(first);
				items.addElement(second);
				// Opens the list in mode 3 with id -1 and the area's own label as title. The
				// optional vectors and array are passed as null.
				CommandDialogs.dialogs.show((byte) 3, -1, Strings2.get(322), items, true, false, (Vector)null, (Vector)null, (int[])null);
				break;
			case 4:
				Dialog.dismiss(true);
				GameConfig.serverType = 30;
				Notifier.sendCommand(-2);
				break;
			case 5:
				Packet requestPacket = new Packet(108);
				try {
					requestPacket.writer().writeByte(7);
					requestPacket.writer().writeByte(1);
				} catch (Exception e) {
					;
				}

				Connection.socket.send(requestPacket);
				requestPacket.close();
				Dialog.dismiss(true);
				break;
			case 6:
				Dialog.dismiss(true);
				ItemListScreen.close();
				break;
			default:
				break;
			}
			break;
		// Logout resets selection, routing, messages and dialogs. The friend cache is written
		// before clearBuddies and disconnect run.
		case 4:
			selectedIndex = 0;
			Navigator.routeActive = false;
			MessageScreen.clearMessages();
			CommandDialogs.clear();

			// cache the friend list in the record store before disconnecting
			try {
				Hashtable friends = BuddyScreen.friends;
				if (friends != null && !friends.isEmpty()) {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(buffer);
					// Each entry is written as an int id followed by a UTF name, so a reader must
					// take them in that pairing. Hashtable order is not fixed.
					Enumeration keys = friends.keys();

					while(keys.hasMoreElements()) {
						Integer id = (Integer)keys.nextElement();
						String name = (String)friends.get(id);
						out.writeInt(id);
						out.writeUTF(name);
					}

					byte[] bytes = buffer.toByteArray();
					if (bytes != null && bytes.length > 0) {
						// The old record is deleted before writing, so the store holds only this
						// snapshot. A null or empty map leaves any earlier cache untouched.
						RecordStorage.deleteRecord("cachedFriendListRMS");
						RecordStorage.writeRecord("cachedFriendListRMS", bytes);
					}
				}
			} catch (Exception e) {
				// A failure while caching is only printed. Buddies are still cleared and the
				// network still disconnects.
				e.printStackTrace();
			}

			BuddyScreen.clearBuddies();
			Network.disconnect();
		}

	}

	public final void render() {
		// Nothing is drawn until the background scene has loaded.
		if(Background.sceneReady) {
			super.render();
		}
	}

	public final void clearBackground() {
		Background.drawBackdrop();
		Background.setOffset(-scrollX.current, -scrollY.current);
		Background.drawTileGrid();
		// Shifting the graphics origin lets the loop draw at world positions. The matching
		// translate at the end restores the origin for later drawing.
		Display2.graphics.translate(-scrollX.current, -scrollY.current);

		// Only the selected area gets a bubble, a label and a cursor.
		for(int i = 0; i < 7; ++i) {
			if(i == selectedIndex) {
				// Bubble width is the text width plus 24, centred on the point. For example, a
				// 60-pixel label gives an 84-wide bubble starting 42 pixels left of the point and
				// 32 pixels above it.
				int width = Resources.font.stringWidth(labels[i]) + 24;
				TextBubble.drawBubbleBox(16777215, positions[i][0] - (width >> 1), positions[i][1] - 4 - 28, width, 22);
				Resources.font.drawString(Display2.graphics, labels[i], positions[i][0], positions[i][1] - 28, 17);
				// The cursor bobs by one pixel, because (frame >> 2) % 2 switches between 0 and 1
				// every four frames. Anchor 33 is BOTTOM|HCENTER, so the cursor's bottom edge sits
				// on the point. Anchor 17 above is TOP|HCENTER.
				Display2.graphics.drawImage(Resources.cursorSprite.x, positions[i][0], positions[i][1] + (Display2.frame >> 2) % 2, 33);
			}
		}

		Display2.graphics.translate(scrollX.current, scrollY.current);
	}

	public final void tick() {
		super.tick();
		// Target scroll is the point minus the view size, clamped to the range 0 to extra. For
		// example, a point at x 270 with a 176-wide view gives 94, which is kept if extraWidth is
		// at least 94.
		scrollX.x = MathUtil.clamp(positions[selectedIndex][0] - Display2.viewWidth, 0, Background.extraWidth);
		scrollY.x = MathUtil.clamp(positions[selectedIndex][1] - Display2.viewHeight, 0, Background.extraHeight);
		scrollX.update();
		scrollY.update();
	}

	public final boolean handleKey(int type, int keyCode) {
		if(super.handleKey(type, keyCode)) {
			return true;
		} else if(type == 1) {
			return false;
		} else {
			switch(keyCode) {
			case -4:
			case -1:
				// Moving back from 0 wraps to 6, the last of the seven areas.
				if(--selectedIndex < 0) {
					selectedIndex = 6;
				}
				break;
			case -3:
			case -2:
				// Moving forward wraps from 6 back to 0.
				selectedIndex = (selectedIndex + 1) % 7;
			}

			// Returns false even after the selection has moved.
			return false;
		}
	}

	public final void refreshPopup() {
		MainMenu.init();
		Creature.loadImages();
	}

	public static void cinitclone() {
		selectedIndex = 0;
	}

	public static void clears() {
		selectedIndex = 0;
	}

	static {
		// Registers the class under id 36 and sets the initial selection.
		Static.regClass(36);
		cinitclone();
	}
}
