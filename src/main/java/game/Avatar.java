/*
 * Represents one character in a scene. A type 0 character is built from layered item images. Types
 * 1 to 3 have a fixed look drawn from five profile images. Each frame, updateState moves the
 * character: fixed-look characters pick random neighbouring nodes from a static graph, other
 * players walk toward route points, and the local player's position is sampled into the shared
 * static path, which finishPath turns into a route sent through Navigator. draw then renders the
 * body, name, chat bubble and floating chat line. cinitclone must allocate the shared image arrays
 * and loadImages must fill them before any drawing or default item creation; clears releases them
 * again.
 */
package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Instance fields hold per-character motion, chat, emote and action state; static fields hold
 * tables, images and timers shared by every Avatar.
 */
public final class Avatar extends Sprite {
	/**
	 * Sixteen node positions used by placeRandomNode and wander; each pair in routeLinks indexes
	 * into this table.
	 */
	private static short[][] spawnPoints;
	/**
	 * Undirected node pairs over spawnPoints. Four pairs appear twice, so wander picks those links
	 * more often when it chooses uniformly among the links that touch the current node.
	 */
	private static short[][] routeLinks;
	/**
	 * Indexed first by mapIndex and then by node; each map has eight points, and routeEdges
	 * indexes them.
	 */
	public static short[][][] waypoints;
	/**
	 * Undirected edges over waypoint nodes 0 to 7. Every one of those nodes has at least one edge,
	 * so the random pick in updateState always has a candidate.
	 */
	private static short[][] routeEdges;
	/**
	 * Static, so every avatar that calls wander shares one current node, and lastMoveTime and
	 * moveDelay act as one shared timer.
	 */
	public static int currentNode;

	private static long lastMoveTime;
	private static int moveDelay;
	private long lastWanderTime;
	/**
	 * Milliseconds a fixed-look character waits before it chooses a new node; randomised per
	 * instance and chosen again after each choice.
	 */
	private int wanderDelay = 4000 + MathUtil.random(7000);
	/**
	 * Index into waypoints[mapIndex] for the node a fixed-look character is heading to.
	 */
	public int nodeIndex;
	private boolean frozen = false;
	/**
	 * Holds the value of moving saved by setFrozen(true), so setFrozen(false) can restore it.
	 */
	private boolean wasMoving;
	public byte colorIndex;
	private static Image[][] bodyImages;
	private static Image[][] hatImages;
	private static Image[] shieldImages;
	private static Image[] weaponImages;
	private static Image[] barImages;
	private static Image[] flashImages;
	private static Image shadowImage;
	private static Image[] speechIcons;
	private static Image[][][] bodyParts;
	public static Image[][] portraitImages;
	/**
	 * [part][0] is the loaded image and [part][1] its mirror. Part 0 is always drawn, parts 1 and
	 * 2 alternate while moving, and parts 3 and 4 alternate during emote 2.
	 */
	private Image[][] profileImages;
	public int mapIndex = 0;
	/**
	 * For each look (type minus 1) and each profile part, {x, y, width}; the width is used to
	 * mirror x when facing left.
	 */
	private static short[][][] drawOffsets;

	/**
	 * For each emote overlay and each frame, {x, y, width} relative to the character origin.
	 */
	private static short[][][] extraOffsets;
	/**
	 * Width of the character box; mirrored x is flipWidth minus x minus the part width.
	 */
	private static int flipWidth;
	private static int halfWidth3;
	public static int height2;
	public static int halfHeight3;
	private static int barX;
	private static int barY;
	private static int[] itemWidths;
	private static int bubbleY;
	/**
	 * Source rectangles {x, y, width, height} in barImages: row 0 is the body, rows 1 and 2 are
	 * the two leg frames.
	 */
	private static byte[][] itemOffsets;
	private static byte[] labelOffsets;
	private static Image[][] poseImages;
	/**
	 * The two frames of the current action pose; both null when no action runs.
	 */
	private Image[] poseLayers = new Image[2];
	/**
	 * For each pose and each frame, {layer x, layer y, shift x, shift y}. The shift moves the body
	 * bar and items while the pose layer is drawn.
	 */
	private static byte[][][] poseOffsets;
	/**
	 * Scratch values that drawItems overwrites for each item it draws.
	 */
	private static int itemX;
	private static int itemY;
	private static int itemW;
	private static int itemH;
	private static int widthLeft;
	private static int cropW;
	private static int cropX;
	/**
	 * Non-negative random offset added to the frame counter, so animations of different characters
	 * run out of step.
	 */
	private int seed;
	public long lastActiveTime;
	/**
	 * 1 faces right and -1 faces left; when it is -1, the mirrored images are drawn.
	 */
	public int facing = 1;
	public boolean moving;
	public boolean isLocalPlayer = false;
	public int playerId;
	public String name = "";
	public byte itemStyle;
	public Vector items = new Vector();
	/**
	 * Shared list of points sampled from the local player's movement during the current window of
	 * pathIntervalMs.
	 */
	private static Vector path;
	public boolean visible = true;
	/**
	 * Points {x, y} to walk through. routeIndex -1 means the next advanceRoute call takes element
	 * 0.
	 */
	public short[][] route;
	/**
	 * Facing and end point of the last route sent; finishPath sends again only when one of them
	 * changes.
	 */
	private int lastFacing;
	public int targetFacing;
	private int lastTargetX;
	private int lastTargetY;
	private boolean waitingForPath = false;
	private static int pathIntervalMs;
	/**
	 * Chat bubble lifetime for type 0 characters; fixed-look characters use 4000 ms instead.
	 */
	private static int chatTimeoutMs;
	public int routeIndex = 0;
	public int targetX;
	public int targetY;
	private long lastChatTime;
	private SpeechBubble chatBubble;
	private boolean hasChat;
	private String chatText;
	private Image chatIcon;
	private long chatStartTime;
	public int emote;
	private long lastEmoteTime;
	/**
	 * 0 for no action, 1 or 2 for a pose; updateState ends it after 45 s.
	 */
	private int actionState;
	private long actionStartTime;
	public static Avatar localPlayer;
	public int type;
	/**
	 * One-shot flag, so the position report for this remote character is sent at most once.
	 */
	private boolean reported = false;
	/**
	 * Static, so the local player's idle position report is sent once until clears resets it.
	 */
	public static boolean reportSent;
	private long pathStartTime;


	/**
	 * Marks the avatar as local when its id equals the session player's id. Types 1 to 3 each load
	 * five profile images from a fixed block of asset indices and mirror them. Any other non-zero
	 * type leaves the loaded slots null.
	 */
	public Avatar(int playerId, int type) {
		super((byte)1, 160, 200, -27, -15, 54, 27, null);
		this.playerId = playerId;
		this.isLocalPlayer = playerId == Session.player.id;
		// Seeding with the time plus the player id gives avatars created in the same millisecond
		// different seeds; abs keeps the seed non-negative for the modulo animation maths.
		this.seed = MathUtil.abs((new Random(System.currentTimeMillis() + (long)playerId)).nextInt());
		this.lastActiveTime = System.currentTimeMillis();
		this.emote = 0;
		this.type = type;
		if(type != 0) {
			this.profileImages = new Image[5][2];
			Assets.open("/profile.dat");
			switch(type) {
			case 1:
				this.profileImages[0][0] = Assets.loadImage(47);
				this.profileImages[1][0] = Assets.loadImage(48);
				this.profileImages[2][0] = Assets.loadImage(49);
				this.profileImages[3][0] = Assets.loadImage(50);
				this.profileImages[4][0] = Assets.loadImage(51);
				break;
			case 2:
				this.profileImages[0][0] = Assets.loadImage(52);
				this.profileImages[1][0] = Assets.loadImage(53);
				this.profileImages[2][0] = Assets.loadImage(54);
				this.profileImages[3][0] = Assets.loadImage(55);
				this.profileImages[4][0] = Assets.loadImage(56);
				break;
			case 3:
				this.profileImages[0][0] = Assets.loadImage(57);
				this.profileImages[1][0] = Assets.loadImage(58);
				this.profileImages[2][0] = Assets.loadImage(59);
				this.profileImages[3][0] = Assets.loadImage(60);
				this.profileImages[4][0] = Assets.loadImage(61);
			}

			// Fills slot 1 of every part with a mirrored copy, so draw never mirrors at render
			// time.
			for(int i=0; i<5; ++i) {
				this.profileImages[i][1] = MathUtil.mirror(this.profileImages[i][0]);
			}
		}

	}

	/**
	 * Also makes the new local avatar the menu's focus sprite.
	 */
	public static void setLocalPlayer(Avatar avatar) {
		localPlayer = avatar;
		MenuData.focusSprite = avatar;
	}

	/**
	 * Reuses any existing bubble and restarts the timeout that updateState checks.
	 */
	public final void showChat(String text) {
		this.lastChatTime = System.currentTimeMillis();
		if(this.chatBubble == null) {
			this.chatBubble = new SpeechBubble();
		}

		this.chatBubble.setText(text);
	}

	/**
	 * Kinds 3 and 2 freeze the character and start pose 1 or 2; kinds -3 and -2 unfreeze it and
	 * end the action; kind 1 adds the speech icon. The text is then shown as a floating line for
	 * 3.2 s, and empty text shows nothing.
	 */
	public final void showChatWithIcon(int kind, String text) {
		this.chatIcon = null;
		switch(kind) {
		case -3:
		case 3:
			// The positive and negative kinds share one case, so the sign decides between starting
			// and ending the pose.
			if(kind > 0) {
				this.setFrozen(true);
				this.setActionState(1);
			} else {
				this.setFrozen(false);
				this.clearAction();
			}
			break;
		case -2:
		case 2:
			if(kind > 0) {
				this.setFrozen(true);
				this.setActionState(2);
			} else {
				this.setFrozen(false);
				this.clearAction();
			}
			break;
		case 1:
			// If speechIcons has not been loaded, the exception is swallowed and the line is drawn
			// without an icon.
			try {
				this.chatIcon = speechIcons[0];
			} catch(Exception e) {
			}
		}

		this.chatText = text;
		this.chatStartTime = System.currentTimeMillis();
		this.hasChat = this.chatText.length() > 0;
	}

	/**
	 * Sends the emote to the server only for the local player and only when broadcast is true, so
	 * applying an emote received for someone else does not send it back out.
	 */
	public final void sendEmote(int emote, boolean broadcast) {
		this.emote = emote;
		this.lastEmoteTime = System.currentTimeMillis();
		if(this.isLocalPlayer && broadcast) {
			byte emoteId = (byte)emote;
			ByteWriter writer = new ByteWriter(108);

			try {
				writer.getOutput().writeByte(9);
				writer.getOutput().writeByte(16);
				writer.getOutput().writeByte(emoteId);
			} catch(Exception e) {
			}

			Connection.connection.send(writer);
			writer.close();
		}

		// Clears actionState but leaves poseLayers and the frozen flag alone, so draw switches
		// back to the item path.
		this.actionState = 0;
	}

	/**
	 * Stamps the start time for the 45 s expiry and clears any emote. For the local player, it
	 * disables the main menu and scene interaction until clearAction turns them back on.
	 */
	private void setActionState(int state) {
		this.actionState = state;
		this.actionStartTime = System.currentTimeMillis();
		this.emote = 0;
		if(this.isLocalPlayer) {
			MainMenu.enabled = false;
			SceneManager.canInteract = false;
		}

		Assets.open("/profile.dat");
		switch(state) {
		case 1:
			this.poseLayers[0] = poseImages[0][0];
			this.poseLayers[1] = poseImages[0][1];
			break;
		case 2:
			this.poseLayers[0] = poseImages[1][0];
			this.poseLayers[1] = poseImages[1][1];
		}

	}

	/**
	 * Turns the menu and interaction back on for the local player; callers pair it with
	 * setFrozen(false).
	 */
	private void clearAction() {
		this.actionState = 0;
		this.poseLayers[0] = null;
		this.poseLayers[1] = null;
		if(this.isLocalPlayer) {
			MainMenu.enabled = true;
			SceneManager.canInteract = true;
		}

	}

	/**
	 * When x equals targetX, the character faces left.
	 */
	public final void faceToward(int targetX) {
		if(this.x < targetX) {
			this.facing = 1;
			this.targetFacing = 1;
		} else {
			this.facing = -1;
			this.targetFacing = -1;
		}

	}

	/**
	 * Clamps the step to the scene bounds, with stage 29 using its own box. If the clamped point
	 * is blocked, the position is unchanged and false is returned, but facing and moving are still
	 * updated. Example: x 615 with dx 10 clamps to 620. A facing of 0 keeps the current direction.
	 */
	public final boolean tryMove(int dx, int dy, int facing) {
		if(facing != 0) {
			this.facing = facing;
		}

		this.moving = true;
		int newX;
		int newY;
		if(SceneManager.stage == 29) {
			newX = MathUtil.clamp(this.x + dx, 20, 300);
			newY = MathUtil.clamp(this.y + dy, 115, 310);
		} else {
			newX = MathUtil.clamp(this.x + dx, 20, 620);
			newY = MathUtil.clamp(this.y + dy, 50, 213);
		}

		if(!SceneManager.isBlocked(newX, newY)) {
			this.x = newX;
			this.y = newY;
			return true;
		} else {
			return false;
		}
	}

	public final void drawImage() {
		this.draw(true);
	}

	/**
	 * Fixed-look characters draw their profile parts, then name and bubble. Type 0 characters draw
	 * either an action pose or their item layers, then name, bubble and the floating chat line.
	 */
	public final void draw(boolean showName) {
		if(this.visible) {
			if(this.type != 0) {
				// Fixed-look character drawn from its own profile images
				int look = this.type - 1;
				int legFrame = 1;
				// The leg frame switches between 1 and 2 every 4 ticks. Example: frame plus seed
				// of 10 gives 10 % 8 = 2, which is below 4, so frame 2.
				if(this.moving && (Display2.frame + this.seed) % 8 < 4) {
					legFrame = 2;
				}

				int faceFrame = 3;
				if(this.emote == 2) {
					// Frame plus seed shifted right by 3 toggles the face between parts 3 and 4
					// every 8 ticks.
					faceFrame = 3 + (Display2.frame + this.seed >> 3) % 2;
				}

				// Everything until the matching negative translate is drawn relative to the
				// top-left of the character box.
				int originX = this.x - halfWidth3;
				int originY = this.y - height2;
				Display2.graphics.translate(originX, originY);
				// Anchor 17 is horizontal centre plus top in the MIDP Graphics API.
				Display2.graphics.drawImage(shadowImage, halfWidth3, 84, 17);
				short[][] offsets = drawOffsets[look];
				if(this.facing == 1) {
					Display2.graphics.drawImage(this.profileImages[0][0], offsets[0][0], offsets[0][1], 0);
					Display2.graphics.drawImage(this.profileImages[legFrame][0], offsets[legFrame][0], offsets[legFrame][1], 0);
					Display2.graphics.drawImage(this.profileImages[faceFrame][0], offsets[faceFrame][0], offsets[faceFrame][1], 0);
				} else {
					// Mirrored x is flipWidth minus width minus x. Example for part 0 of look 0:
					// 67 - 28 - 17 = 22.
					Display2.graphics.drawImage(this.profileImages[0][1], flipWidth - offsets[0][2] - offsets[0][0], offsets[0][1], 0);
					Display2.graphics.drawImage(this.profileImages[legFrame][1], flipWidth - offsets[legFrame][2] - offsets[legFrame][0], offsets[legFrame][1], 0);
					Display2.graphics.drawImage(this.profileImages[faceFrame][1], flipWidth - offsets[faceFrame][2] - offsets[faceFrame][0], offsets[faceFrame][1], 0);
				}

				Display2.graphics.translate(-originX, -originY);
				Fonts.font.drawString(Display2.graphics, this.name, this.x, this.y - height2 + 2, 17);
				if(this.chatBubble != null) {
					// The bubble sits to the side the character faces. The early return skips the
					// type 0 code below.
					this.chatBubble.draw(this.x + (25 + (this.chatBubble.width >> 1)) * this.facing, this.y - height2 + 27 + this.chatBubble.height, false);
					return;
				}
			} else {
				long now = System.currentTimeMillis();
				if(this.actionState != 0) {
					// Fills in default items before drawing the pose, so kinds 2 and 4 are
					// present.
					if(this.items == null) {
						this.items = new Vector();
						addMissingItems(this.items, this.itemStyle);
					} else if(this.items.size() < 4) {
						addMissingItems(this.items, this.itemStyle);
					}

					int pose = this.actionState - 1;
					// No seed is added here, so every posed character flips frames in step every 8
					// ticks.
					int poseFrame = (Display2.frame >> 3) % 2;
					int originX = this.x - halfWidth3;
					int originY = this.y - height2;
					byte shiftX = poseOffsets[pose][poseFrame][2];
					byte shiftY = poseOffsets[pose][poseFrame][3];
					Display2.graphics.translate(originX, originY);
					Display2.graphics.drawImage(shadowImage, halfWidth3, 84, 17);
					// This shift moves the bar and items only; it is undone before the pose layer
					// is drawn.
					Display2.graphics.translate(shiftX, shiftY);
					Display2.graphics.drawRegion(barImages[0], labelOffsets[0], labelOffsets[1], labelOffsets[2], labelOffsets[3], 0, barX, barY, 20);
					for(int i = 0; i < this.items.size(); ++i) {
						Item item;
						(item = (Item)this.items.elementAt(i)).image = Fonts.loadImage(item.imageName, false);
						if(item.image.getWidth() <= 1) {
							item = createItem(item.kind, this.itemStyle);
						}

						// In a pose, only kinds 2 and 3 are drawn, plus kind 4 on frame 0.
						if(item != null && (item.kind == 4 && poseFrame == 0 || item.kind == 2 || item.kind == 3)) {
							Display2.graphics.drawImage(item.image, item.x, item.y, 0);
						}
					}

					Display2.graphics.translate(-shiftX, -shiftY);
					// Drawn after the items, so the pose layer covers them.
					Display2.graphics.drawImage(this.poseLayers[poseFrame], poseOffsets[pose][poseFrame][0], poseOffsets[pose][poseFrame][1], 0);
					Display2.graphics.translate(-originX, -originY);
				} else {
					drawItems(this.items, this.itemStyle, this.x, this.y, this.facing, this.moving, this.seed, this.emote);
				}

				// By operator precedence, the icon and name appear either for the connected local
				// player when showName is set, or for whichever avatar matches the selected port.
				if(Session.player.connected && this.isLocalPlayer && showName || Session.player.selectedPort == this.playerId) {
					if(this.name.length() > 0) {
						Display2.graphics.drawImage(speechIcons[0], this.x - speechIcons[0].getWidth() - (Fonts.font.stringWidth(this.name) >> 1), this.y - height2 + 6, 0);
						Fonts.font.drawString(Display2.graphics, this.name, this.x, this.y - height2 + 2, 17);
					}
				} else if(!this.isLocalPlayer && showName) {
					Fonts.font.drawString(Display2.graphics, this.name, this.x, this.y - height2 + 2, 17);
				}

				if(this.chatBubble != null) {
					this.chatBubble.draw(this.x, this.y - height2 + 23, true);
				}

				if(this.hasChat) {
					int elapsed;
					// The line rises 1 pixel per 50 ms for up to 3.2 s. Example: at 1000 ms, textY
					// is y - 91 + 10 - 20 = y - 101.
					if((elapsed = (int)(now - this.chatStartTime)) < 3200) {
						// The chat line floats upward while it is shown
						int textY = this.y - height2 + 10 - elapsed / 50;
						int iconShift = 0;
						if(this.chatIcon != null) {
							iconShift = 4;
							// Anchor 6 is vertical centre plus left; the icon ends where the
							// centred text begins.
							Display2.graphics.drawImage(this.chatIcon, this.x - this.chatIcon.getWidth() - (Fonts.font.stringWidth(this.chatText) >> 1) + iconShift, textY + 7, 6);
						}

						Fonts.font.drawString(Display2.graphics, this.chatText, this.x + iconShift + 1, textY, 17);
						return;
					}

					// After 3.2 s, all floating chat state is cleared, so it is not drawn again.
					this.hasChat = false;
					this.chatIcon = null;
					this.chatText = null;
					return;
				}
			}

		}
	}

	/**
	 * Draws a type 0 look from parameters alone: shadow, body and leg regions from barImages, each
	 * item, then any emote overlay.
	 */
	public static void drawItems(Vector items, byte style, int posX, int posY, int facing, boolean moving, int seed, int emote) {
		int tick = Display2.frame + seed;
		byte walkFrame = 0;
		// While moving, walkFrame is 1 for the first 4 of every 8 ticks.
		if(moving && tick % 8 < 4) {
			walkFrame = 1;
		}

		boolean hasEmote = false;
		if(emote != 0) {
			hasEmote = true;
		}

		byte legPart = 1;
		if(walkFrame != 0) {
			legPart = 2;
		}

		// Idle characters bob up and down
		int bob = 0;
		if(!moving) {
			// An idle character bobs between offsets 0 and 1, switching every 32 ticks.
			bob = (tick >> 5) % 2;
		}

		int originX = posX - halfWidth3;
		int originY = posY - height2;
		Display2.graphics.translate(originX, originY);
		Display2.graphics.drawImage(shadowImage, halfWidth3, 84, 17);
		if(facing == 1) {
			Display2.graphics.drawRegion(barImages[0], itemOffsets[0][0], itemOffsets[0][1], itemOffsets[0][2], itemOffsets[0][3], 0, barX, barY + bob, 0);
			Display2.graphics.drawRegion(barImages[0], itemOffsets[legPart][0], itemOffsets[legPart][1], itemOffsets[legPart][2], itemOffsets[legPart][3], 0, itemWidths[legPart], bubbleY, 0);
		} else {
			// The source x is mirrored inside the 40-pixel-wide body region. The destination x is
			// flipWidth - barX - 40 = 14.
			Display2.graphics.drawRegion(barImages[1], 40 - itemOffsets[0][0] - itemOffsets[0][2], itemOffsets[0][1], itemOffsets[0][2], itemOffsets[0][3], 0, flipWidth - barX - 40, barY + bob, 0);
			Display2.graphics.drawRegion(barImages[1], 40 - itemOffsets[legPart][0] - itemOffsets[legPart][2], itemOffsets[legPart][1], itemOffsets[legPart][2], itemOffsets[legPart][3], 0, flipWidth - itemWidths[legPart] - itemOffsets[legPart][2], bubbleY, 0);
		}
		// A null list is filled into a fresh local Vector and is not stored back on any avatar.
		if(items == null) {
			addMissingItems(items = new Vector(), style);
		} else if(items.size() < 4) {
			addMissingItems(items, style);
		}

		for(int i = 0; i < items.size(); ++i) {
			Item item = (Item)items.elementAt(i);
			Image itemImage;
			// Loads the mirrored image when facing left. A missing image falls back to the default
			// item's image. Kinds with no default make createItem return null, so that item is
			// skipped.
			if((itemImage = Fonts.loadImage(item.imageName, facing == -1)).getWidth() <= 1 && (item = createItem(item.kind, style)) != null) {
				itemImage = facing == 1 ? item.image : item.mirroredImage;
			}

			if(item != null) {
				itemX = item.x;
				itemY = item.y;
				itemW = itemImage.getWidth();
				itemH = itemImage.getHeight();
				// Kind 4 is replaced by the flash image during one 5-tick span out of every 80
				// (tick / 5 % 16 == 13). During an emote it is hidden, and the flash is not drawn
				// either.
				if(item.kind == 4 && (tick / 5 % 16 == 13 || hasEmote)) {
					if(!hasEmote) {
						if(facing == 1) {
							Display2.graphics.drawImage(flashImages[0], 26, bob + 46, 0);
						} else {
							Display2.graphics.drawRegion(flashImages[1], 0, 0, 23, 13, 0, flipWidth - 26 - 23, bob + 46, 0);
						}
					}
				} else if(item.kind != 8 && item.kind != 9) {
					if(facing == 1) {
						Display2.graphics.drawImage(itemImage, itemX, itemY + bob, 0);
					} else {
						Display2.graphics.drawImage(itemImage, flipWidth - itemX - itemW, itemY + bob, 0);
					}
				} else {
					// Kinds 8 and 9 are split at the box edge into a left part widthLeft wide and
					// a right part cropX wide, and walking alternates which part is drawn.
					// Example: kind 8 at itemX 26 with a width of 50 gives widthLeft 41, cropW 10
					// and cropX 40. These parts ignore the bob.
					widthLeft = flipWidth - itemX;
					if(item.kind == 9) {
						cropW = itemW - widthLeft - 3;
					} else {
						cropW = itemW - widthLeft + 1;
					}

					cropX = itemW - cropW;
					if(facing == 1) {
						if(walkFrame == 0) {
							Display2.graphics.drawRegion(itemImage, 0, 0, widthLeft, itemH, 0, itemX, itemY, 0);
						} else {
							Display2.graphics.drawRegion(itemImage, cropW, 0, cropX, itemH, 0, 0, itemY, 0);
						}
					} else if(walkFrame == 0) {
						Display2.graphics.drawRegion(itemImage, cropW, 0, cropX, itemH, 0, widthLeft - cropX, itemY, 0);
					} else {
						Display2.graphics.drawRegion(itemImage, 0, 0, widthLeft, itemH, 0, itemX + widthLeft - cropX, itemY, 0);
					}
				}
			}
		}

		if(emote != 0) {
			// Emote n uses overlay n - 1. Overlays with two frames alternate every 8 ticks.
			int part = emote - 1;
			int partFrame = 0;
			if(bodyParts[part].length == 2) {
				partFrame = (Display2.frame + seed >> 3) % 2;
			}

			short[] offsets = extraOffsets[part][partFrame];
			if(facing == 1) {
				Display2.graphics.drawImage(bodyParts[part][partFrame][0], offsets[0], offsets[1] + bob, 0);
			} else {
				Display2.graphics.drawImage(bodyParts[part][partFrame][1], flipWidth - offsets[0] - offsets[2], offsets[1] + bob, 0);
			}
		}

		Display2.graphics.translate(-originX, -originY);
	}

	/**
	 * Changes the passed Vector in place by adding defaults before storing it.
	 */
	public final void setItems(Vector items) {
		addMissingItems(items, this.itemStyle);
		this.items = items;
	}

	// Adds the default items a set lacks and sorts the set by layer
	public static void addMissingItems(Vector items, int style) {
		// A null list is left alone. Style -1 is treated as style 1.
		if(items != null) {
			if(style == -1) {
				style = 1;
			}

			// Slots record whether kinds 4, 2, 8 and 7 are present, in that order.
			boolean[] found = new boolean[]{false, false, false, false};

			int count = items.size();

			int i;
			for(i = 0; i < count; ++i) {
				switch(((Item)items.elementAt(i)).kind) {
				case 2:
					found[1] = true;
					break;
				case 4:
					found[0] = true;
					break;
				case 7:
					found[3] = true;
					break;
				case 8:
					found[2] = true;
				}
			}

			if(!found[0]) {
				// Only the four default kinds are added; other kinds never get a default.
				items.addElement(createItem(4, (byte)style));
			}

			if(!found[1]) {
				items.addElement(createItem(2, (byte)style));
			}

			if(!found[2]) {
				items.addElement(createItem(8, (byte)style));
			}

			if(!found[3]) {
				items.addElement(createItem(7, (byte)style));
			}

			i = items.size();

			// An exchange sort puts items in ascending layer order, so draw paints lower layers
			// first.
			for(int first = 0; first < i - 1; ++first) {
				for(int second = first + 1; second < i; ++second) {
					Item later;
					Item earlier = (Item)items.elementAt(first);
					if((later = (Item)items.elementAt(second)).layer < earlier.layer) {
						items.setElementAt(later, first);
						items.setElementAt(earlier, second);
					}
				}
			}

		}
	}

	/**
	 * Builds the default item for kinds 2, 4, 7 and 8, with style 0 or 1 picking the image set and
	 * offsets; any other kind gives null. The images must already be loaded by loadImages.
	 */
	private static Item createItem(int kind, byte style) {
		Item item;
		if(style == -1) {
			style = 1;
		}

		switch(kind) {
		case 2:
			(item = new Item(2, style == 0 ? 5 : 10, style == 0 ? 23 : 19, -5, hatImages[style][0], hatImages[style][1])).imageName = "";
			return item;
		case 4:
			(item = new Item(4, 23, style == 0 ? 43 : 44, -4, bodyImages[style][0], bodyImages[style][1])).imageName = "";
			return item;
		case 7:
			(item = new Item(7, 23, 60, -2, weaponImages[0], weaponImages[1])).imageName = "";
			return item;
		case 8:
			(item = new Item(8, 26, 71, -3, shieldImages[0], shieldImages[1])).imageName = "";
			return item;
		default:
			return null;
		}
	}

	/**
	 * Leaves a walkable position untouched; otherwise it moves to the spot
	 * SceneManager.findFreeSpot returns.
	 */
	public final void snapToWalkable() {
		if(!SceneManager.isBlocked(this.x, this.y)) {
			return;
		}

		if(SceneManager.isBlocked(this.x, this.y - 4) && SceneManager.isBlocked(this.x + 4, this.y) && SceneManager.isBlocked(this.x, this.y + 4)) {
			SceneManager.isBlocked(this.x - 4, this.y);
		}

		int[] spot;
		this.x = (spot = SceneManager.findFreeSpot(this.x, this.y))[0];
		this.y = spot[1];
	}

	/**
	 * Starts a new sampling window by emptying the shared path.
	 */
	private void startPathing() {
		this.pathStartTime = System.currentTimeMillis();
		this.waitingForPath = true;
		path.removeAllElements();
	}

	/**
	 * Appends the current position as the last point, copies the path into route as shorts, and
	 * sends it only when the end point or facing differs from the last route sent. routeIndex -1
	 * restarts walking from the first point.
	 */
	private void finishPath() {
		this.waitingForPath = false;
		path.addElement(new Point(this.x, this.y, 0));
		if(!path.isEmpty()) {
			this.route = new short[path.size()][2];
			int i;
			for(i = 0; i < path.size(); ++i) {
				Point point = (Point)path.elementAt(i);
				this.route[i][0] = (short)point.x;
				this.route[i][1] = (short)point.y;
			}

			if(this.route[path.size() - 1][0] != this.lastTargetX || this.route[path.size() - 1][1] != this.lastTargetY || this.lastFacing != this.facing) {
				this.routeIndex = -1;
				this.lastFacing = this.facing;
				this.lastTargetX = this.route[path.size() - 1][0];
				this.lastTargetY = this.route[path.size() - 1][1];
				Navigator.sendPath(Session.roomId, this.playerId, (byte)this.lastFacing, path.size(), this.route);
			}
		}
	}

	/**
	 * Setting the target to the current position makes stepTowardTarget go straight to
	 * advanceRoute.
	 */
	public final void placeRandomNode() {
		currentNode = MathUtil.random(spawnPoints.length);
		this.x = spawnPoints[currentNode][0];
		this.y = spawnPoints[currentNode][1];
		this.targetX = this.x;
		this.targetY = this.y;
	}

	/**
	 * Uses the static timer, which starts at 0, so the first call chooses a node at once. It then
	 * picks a random link that touches currentNode and walks to that node's point, moved a few
	 * pixels at random; the next delay is 2 to 7 seconds.
	 */
	public final void wander() {
		if(System.currentTimeMillis() - lastMoveTime > (long)moveDelay) {
			Vector links = new Vector();

			int link;
			for(link = 0; link < routeLinks.length; ++link) {
				if(routeLinks[link][0] == currentNode || routeLinks[link][1] == currentNode) {
					links.addElement(new Integer(link));
				}
			}

			link = ((Integer)links.elementAt(MathUtil.random(links.size()))).intValue();
			if(routeLinks[link][0] == currentNode) {
				currentNode = routeLinks[link][1];
			} else {
				currentNode = routeLinks[link][0];
			}

			this.route = new short[1][2];
			this.route[0][0] = (short)(spawnPoints[currentNode][0] - 3 + MathUtil.random(6));
			this.route[0][1] = (short)(spawnPoints[currentNode][1] - 3 + MathUtil.random(6));
			this.routeIndex = -1;
			lastMoveTime = System.currentTimeMillis();
			moveDelay = 2000 + MathUtil.random(5000);
		}

		// When the route ends, the character turns toward the middle: right when x is below 160.
		if(this.stepTowardTarget()) {
			this.facing = this.x < 160 ? 1 : -1;
		}

	}

	/**
	 * When frozen, a fixed-look character turns to face localPlayer, so localPlayer must be set
	 * before a fixed-look character is frozen.
	 */
	public final void setFrozen(boolean frozen) {
		this.frozen = frozen;
		if(frozen) {
			this.wasMoving = this.moving;
			this.moving = false;
			if(this.type != 0) {
				this.faceToward(localPlayer.x);
			}
		} else {
			this.moving = this.wasMoving;
		}

	}

	public final void update() {
		this.updateState(true);
	}

	/**
	 * Fixed-look characters expire emotes and bubbles, stay still while frozen and wander the
	 * waypoint graph. Type 0 characters either record the local path or follow received routes,
	 * then expire chat, emotes and actions.
	 */
	public final void updateState(boolean snap) {
		if(this.type != 0) {
			this.centerY = this.y - this.halfWidth + 14;
			if(this.emote != 0 && System.currentTimeMillis() - this.lastEmoteTime > 15000L) {
				this.emote = 0;
			}

			if(this.chatBubble != null && System.currentTimeMillis() - this.lastChatTime > 4000L) {
				this.chatBubble = null;
			}

			if(this.frozen) {
				// A freeze lasts only while the scene has a nearest actor.
				if(SceneManager.nearestActor == null) {
					this.setFrozen(false);
				}

				return;
			}

			if(System.currentTimeMillis() - this.lastWanderTime > (long)this.wanderDelay) {
				Vector edges = new Vector();

				int edge;
				for(edge = 0; edge < routeEdges.length; ++edge) {
					if(routeEdges[edge][0] == this.nodeIndex || routeEdges[edge][1] == this.nodeIndex) {
						edges.addElement(new Integer(edge));
					}
				}

				edge = ((Integer)edges.elementAt(MathUtil.random(edges.size()))).intValue();
				if(routeEdges[edge][0] == this.nodeIndex) {
					this.nodeIndex = routeEdges[edge][1];
				} else {
					this.nodeIndex = routeEdges[edge][0];
				}

				this.route = new short[1][2];
				this.route[0][0] = (short)(waypoints[this.mapIndex][this.nodeIndex][0] - 3 + MathUtil.random(6));
				this.route[0][1] = (short)(waypoints[this.mapIndex][this.nodeIndex][1] - 3 + MathUtil.random(6));
				this.routeIndex = -1;
				// Set ahead of time, so advanceRoute leaves the character facing the way it
				// travelled.
				this.targetFacing = this.route[0][0] > this.x ? 1 : -1;
				this.lastWanderTime = System.currentTimeMillis();
				this.wanderDelay = 4000 + MathUtil.random(7500);
			}

			this.stepTowardTarget();
		} else {
			long now = System.currentTimeMillis();
			this.centerY = this.y - this.halfWidth + 14;
			if(this.isLocalPlayer) {
				if(snap) {
					this.snapToWalkable();
				}

				// Once 10 s have passed since this avatar was created, its current position is
				// sent as a one-point route; the static flag keeps it to a single send.
				if(!reportSent && now - this.lastActiveTime > 10000L) {
					short[][] position;
					(position = new short[1][2])[0][0] = (short)localPlayer.x;
					position[0][1] = (short)localPlayer.y;
					Navigator.sendPath(Session.roomId, localPlayer.playerId, (byte)localPlayer.facing, 1, position);
					reportSent = true;
				}

				// Each window of pathIntervalMs, the sampled points are flushed through finishPath
				// and a new window starts at once.
				if(!this.waitingForPath) {
					this.startPathing();
				} else if(this.waitingForPath) {
					if(now - this.pathStartTime >= (long)pathIntervalMs) {
						this.finishPath();
						this.startPathing();
					} else {
						// Only axis-aligned runs are merged. Example: with before at (10,20) and
						// last at (10,24), a current point of (10,28) removes the middle point.
						Point current = new Point(this.x, this.y, 0);
						if(path.size() >= 2) {
							Point before = (Point)path.elementAt(path.size() - 2);
							Point last = (Point)path.elementAt(path.size() - 1);
							// The last point is dropped when it lies on a straight line between its neighbours
							boolean vertical = before.x == last.x && last.x == current.x && (before.y <= last.y && last.y <= current.y || current.y <= last.y && last.y <= before.y);
							boolean horizontal = before.y == last.y && last.y == current.y && (before.x <= last.x && last.x <= current.x || current.x <= last.x && last.x <= before.x);
							if(horizontal || vertical) {
								path.removeElement(last);
							}
						}

						path.addElement(current);
					}
				}
			} else if(this.waitingForPath && now - this.pathStartTime > (long)pathIntervalMs) {
				this.finishPath();
			}

			if(!this.isLocalPlayer && !this.frozen) {
				this.stepTowardTarget();
				// This is checked only after 20 s since creation, and only while the tile at y is
				// blocked. The flag is set even when compactLayout stops the send, so it is tried
				// once per avatar.
				if(!this.reported && now - this.lastActiveTime > 20000L && SceneManager.isBlockedTile(this.y)) {
					// Example: room 123456 gives 12.
					int widthGroup = Session.roomId / 10000;
					int id = this.playerId;
					if(!MenuData.compactLayout) {
						ByteWriter writer = new ByteWriter(108);

						try {
							writer.getOutput().writeByte(9);
							writer.getOutput().writeByte(100);
							writer.getOutput().writeInt(widthGroup);
							writer.getOutput().writeInt(id);
						} catch(Exception e) {
						}

						Connection.connection.send(writer);
						writer.close();
					}

					this.reported = true;
				}
			}

			if(this.chatBubble != null && now - this.lastChatTime > (long)chatTimeoutMs) {
				this.chatBubble = null;
			}

			if(this.emote != 0 && now - this.lastEmoteTime > 15000L) {
				this.emote = 0;
			}

			// An action pose that has not ended after 45 s is ended here.
			if(this.actionState != 0 && now - this.actionStartTime > 45000L) {
				this.setFrozen(false);
				this.clearAction();
			}

		}
	}

	// Moves 4 pixels toward the target; returns true once the whole route is done
	private boolean stepTowardTarget() {
		// A target of (0,0) means no target, so the next route point is taken.
		if(this.targetX == 0 && this.targetY == 0 || this.x == this.targetX && this.y == this.targetY) {
			return this.advanceRoute();
		} else {
			if(this.targetX - this.x > 0) {
				this.facing = 1;
			} else {
				this.facing = -1;
			}

			// Steps 4 pixels on the major axis, then moves the minor axis in proportion to what is
			// left. Example: from (0,0) toward (20,8), x becomes 4 and y gains 4 * 8 / 16 = 2.
			if(MathUtil.abs(this.targetX - this.x) > MathUtil.abs(this.targetY - this.y)) {
				if(this.targetX > this.x) {
					this.x += 4;
				} else {
					this.x -= 4;
				}

				if(this.targetX != this.x) {
					if(this.targetX > this.x) {
						this.y += 4 * (this.targetY - this.y) / (this.targetX - this.x);
					} else {
						this.y += 4 * (this.y - this.targetY) / (this.targetX - this.x);
					}
				}
			} else {
				if(this.targetY > this.y) {
					this.y += 4;
				} else {
					this.y -= 4;
				}

				if(this.targetY != this.y) {
					if(this.targetY > this.y) {
						this.x += 4 * (this.targetX - this.x) / (this.targetY - this.y);
					} else {
						this.x += 4 * (this.x - this.targetX) / (this.targetY - this.y);
					}
				}
			}

			// Within 4 pixels on both axes, the character snaps to the target, clears it to (0,0)
			// and moves to the next route point.
			if(MathUtil.abs(this.targetY - this.y) <= 4 && MathUtil.abs(this.targetX - this.x) <= 4) {
				this.x = this.targetX;
				this.y = this.targetY;
				this.targetX = 0;
				this.targetY = 0;
				return this.advanceRoute();
			} else {
				return false;
			}
		}
	}

	/**
	 * At the last route point, it stops moving, applies targetFacing and returns true. A null
	 * route returns false and leaves everything as it is.
	 */
	private boolean advanceRoute() {
		if(this.route != null) {
			if(this.routeIndex >= this.route.length - 1) {
				this.moving = false;
				this.facing = this.targetFacing;
				return true;
			}

			++this.routeIndex;
			this.moving = true;
			this.targetX = this.route[this.routeIndex][0];
			this.targetY = this.route[this.routeIndex][1];
		}

		return false;
	}

	/**
	 * Defaults are added again and the list is re-sorted after each addition.
	 */
	public final void addItem(Item item) {
		this.items.addElement(item);
		addMissingItems(this.items, this.itemStyle);
	}

	/**
	 * Removes and returns the first item of the kind, or null if there is none; default items are
	 * only added back by a later addMissingItems call.
	 */
	public final Item takeFirstOfKind(int kind) {
		for(int i = 0; i < this.items.size(); ++i) {
			if(((Item)this.items.elementAt(i)).kind == kind) {
				Item item = (Item)this.items.elementAt(i);
				this.items.removeElementAt(i);
				return item;
			}
		}

		return null;
	}

	/**
	 * Loads images into arrays that cinitclone allocated. Every loaded image except the shadow,
	 * portraits and poses gets a mirrored copy in slot 1.
	 */
	public static void loadImages() {
		Assets.open("/profile.dat");
		barImages[0] = Assets.loadImage(17);
		barImages[1] = MathUtil.mirror(barImages[0]);
		flashImages[0] = Assets.loadImage(18);
		flashImages[1] = MathUtil.mirror(flashImages[0]);
		shadowImage = Assets.loadImage(63);
		bodyImages[0][0] = Assets.loadImage(22);
		bodyImages[0][1] = MathUtil.mirror(bodyImages[0][0]);
		bodyImages[1][0] = Assets.loadImage(21);
		bodyImages[1][1] = MathUtil.mirror(bodyImages[1][0]);
		hatImages[0][0] = Assets.loadImage(25);
		hatImages[0][1] = MathUtil.mirror(hatImages[0][0]);
		hatImages[1][0] = Assets.loadImage(24);
		hatImages[1][1] = MathUtil.mirror(hatImages[1][0]);
		shieldImages[0] = Assets.loadImage(23);
		shieldImages[1] = MathUtil.mirror(shieldImages[0]);
		weaponImages[0] = Assets.loadImage(20);
		weaponImages[1] = MathUtil.mirror(weaponImages[0]);
		// These arrays are allocated here, not in cinitclone, so this method replaces them on each
		// call.
		speechIcons = new Image[1];
		speechIcons[0] = Assets.loadImage(45);
		bodyParts = new Image[7][][];
		Assets.open("/profile.dat");
		bodyParts[0] = new Image[2][2];
		bodyParts[0][0][0] = Assets.loadImage(35);
		bodyParts[0][0][1] = MathUtil.mirror(bodyParts[0][0][0]);
		bodyParts[0][1][0] = Assets.loadImage(36);
		bodyParts[0][1][1] = MathUtil.mirror(bodyParts[0][1][0]);
		bodyParts[1] = new Image[2][2];
		bodyParts[1][0][0] = Assets.loadImage(26);
		bodyParts[1][0][1] = MathUtil.mirror(bodyParts[1][0][0]);
		bodyParts[1][1][0] = Assets.loadImage(27);
		bodyParts[1][1][1] = MathUtil.mirror(bodyParts[1][1][0]);
		bodyParts[2] = new Image[2][2];
		bodyParts[2][0][0] = Assets.loadImage(28);
		bodyParts[2][0][1] = MathUtil.mirror(bodyParts[2][0][0]);
		bodyParts[2][1][0] = Assets.loadImage(29);
		bodyParts[2][1][1] = MathUtil.mirror(bodyParts[2][1][0]);
		bodyParts[3] = new Image[2][2];
		bodyParts[3][0][0] = Assets.loadImage(33);
		bodyParts[3][0][1] = MathUtil.mirror(bodyParts[3][0][0]);
		bodyParts[3][1][0] = Assets.loadImage(34);
		bodyParts[3][1][1] = MathUtil.mirror(bodyParts[3][1][0]);
		// Overlays 4 to 6 have one frame, so drawItems does not animate them.
		bodyParts[4] = new Image[1][2];
		bodyParts[4][0][0] = Assets.loadImage(32);
		bodyParts[4][0][1] = MathUtil.mirror(bodyParts[4][0][0]);
		bodyParts[5] = new Image[1][2];
		bodyParts[5][0][0] = Assets.loadImage(38);
		bodyParts[5][0][1] = MathUtil.mirror(bodyParts[5][0][0]);
		bodyParts[6] = new Image[1][2];
		bodyParts[6][0][0] = Assets.loadImage(37);
		bodyParts[6][0][1] = MathUtil.mirror(bodyParts[6][0][0]);
		portraitImages = new Image[1][2];
		portraitImages[0] = new Image[2];
		portraitImages[0][0] = Assets.loadImage(30);
		portraitImages[0][1] = Assets.loadImage(31);
		poseImages = new Image[2][2];
		poseImages[0][0] = Assets.loadImage(0);
		poseImages[0][1] = Assets.loadImage(1);
		poseImages[1][0] = Assets.loadImage(2);
		poseImages[1][1] = Assets.loadImage(3);
	}

	static {
		Static.regClass(22);
		// Builds the static tables once when the class loads; clears nulls them again.
		cinitclone();
	}

	/**
	 * Fills the node tables and offsets and allocates the image arrays that loadImages fills.
	 * lastMoveTime is left as it is, which is 0 after loading or clears.
	 */
	public static void cinitclone() {
		spawnPoints = new short[][]{{65, 125}, {65, 157}, {65, 188}, {65, 223}, {95, 260}, {138, 260}, {179, 260}, {222, 260}, {252, 223}, {252, 188}, {252, 157}, {252, 125}, {222, 104}, {179, 104}, {138, 104}, {95, 104}};
		routeLinks = new short[][]{{0, 15}, {3, 4}, {7, 8}, {11, 12}, {0, 15}, {3, 4}, {7, 8}, {11, 12}, {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}, {8, 9}, {8, 10}, {8, 11}, {9, 10}, {9, 11}, {10, 11}, {12, 13}, {12, 14}, {12, 15}, {13, 14}, {13, 15}, {14, 15}};
		waypoints = new short[][][]{{{133, 122}, {211, 92}, {394, 93}, {536, 133}, {546, 176}, {413, 186}, {218, 187}, {89, 159}}, {{153, 161}, {234, 154}, {346, 156}, {517, 155}, {578, 181}, {415, 187}, {219, 200}, {74, 179}}};
		routeEdges = new short[][]{{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}, {7, 0}};
		currentNode = 0;
		moveDelay = 2000 + MathUtil.random(5000);
		bodyImages = new Image[2][2];
		hatImages = new Image[2][2];
		shieldImages = new Image[2];
		weaponImages = new Image[2];
		barImages = new Image[2];
		flashImages = new Image[2];
		drawOffsets = new short[][][]{
			{{17, 63, 28}, {23, 78, 20}, {22, 78, 23}, {9, 19, 46}, {9, 0, 46}},
			{{18, 60, 29}, {22, 79, 24}, {22, 79, 23}, {11, 23, 42}, {11, -1, 42}},
			{{17, 61, 31}, {24, 79, 19}, {23, 79, 22}, {12, 17, 42}, {12, 1, 42}}};
		extraOffsets = new short[][][]{
			{{26, 42, 22}, {24, 42, 24}}, {{22, 5, 27}, {0, 20, 67}}, {{23, 43, 26}, {23, 43, 26}},
			{{9, 0, 47}, {23, 42, 26}}, {{26, 41, 23}}, {{24, 43, 25}}, {{25, 41, 23}}};
		flipWidth = 67;
		// Works out to 33 pixels, the horizontal centre of the character box.
		halfWidth3 = 67 >> 1;
		height2 = 91;
		// Works out to 45 pixels.
		halfHeight3 = 91 >> 1;
		barX = 13;
		barY = 27;
		itemWidths = new int[]{0, 25, 23};
		bubbleY = 71;
		itemOffsets = new byte[][]{{0, 0, 40, 51, 0}, {22, 51, 18, 20, 0}, {0, 51, 22, 20, 0}};
		labelOffsets = new byte[]{0, 0, 40, 35};
		poseOffsets = new byte[][][]{{{16, 58, 0, 2}, {20, 43, 0, 0}},
			{{-2, 60, 0, 0}, {-2, 46, 0, 0}}};
		path = new Vector();
		// Length of each local path sampling window.
		pathIntervalMs = 2000;
		chatTimeoutMs = 8000;
		reportSent = false;
	}

	/**
	 * Releases every shared table and image. After it, cinitclone and loadImages must run again
	 * before avatars are drawn or default items are created.
	 */
	public static void clears() {
		spawnPoints = null;
		routeLinks = null;
		waypoints = null;
		routeEdges = null;
		currentNode = 0;
		lastMoveTime = 0L;
		moveDelay = 0;
		bodyImages = null;
		hatImages = null;
		shieldImages = null;
		weaponImages = null;
		barImages = null;
		flashImages = null;
		shadowImage = null;
		speechIcons = null;
		bodyParts = null;
		portraitImages = null;
		drawOffsets = null;
		extraOffsets = null;
		flipWidth = 0;
		halfWidth3 = 0;
		height2 = 0;
		halfHeight3 = 0;
		barX = 0;
		barY = 0;
		itemWidths = null;
		bubbleY = 0;
		itemOffsets = null;
		labelOffsets = null;
		poseImages = null;
		poseOffsets = null;
		itemX = 0;
		itemY = 0;
		itemW = 0;
		itemH = 0;
		widthLeft = 0;
		cropW = 0;
		cropX = 0;
		path = null;
		pathIntervalMs = 0;
		chatTimeoutMs = 0;
		localPlayer = null;
		reportSent = false;
	}
}
