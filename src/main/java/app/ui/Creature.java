/*
 * Holds one character in the scene and moves, times and draws it each frame. A kind of 0 is a
 * player avatar drawn from a list of equipment items; kinds 1 to 3 are roaming figures drawn from
 * five sprite parts loaded in the constructor. Callers run updateState each tick, which clears
 * timers, picks random routes or records and sends the local player's path, then steps the
 * position through advanceTowardTarget and advanceRoute; render then draws at originX/originY. All
 * instances share the static tables filled by cinitclone and loadImages and emptied by clears, and
 * they share the pathPoints list, currentNode and the renderItems scratch fields.
 */
package app.ui;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Creature extends IsoTile {
	/**
	 * Compared with GameConfig.currentHost.id to set isLocalPlayer, and sent in path, action and
	 * report packets.
	 */
	public int playerId;
	public String name;
	/**
	 * 1 faces right and draws unmirrored images; any other value draws the mirrored copies.
	 */
	public int facingDir;
	public boolean moving;
	public boolean isLocalPlayer;
	/**
	 * 0 draws an avatar from items; 1 to 3 pick the sprite set in the constructor and the row
	 * frameBoxes[kind - 1].
	 */
	public int kind;
	/**
	 * First index into routePoints, which holds two sets, so only 0 and 1 are in range.
	 */
	public int routeSet;
	/**
	 * Points walked in order by advanceRoute; routeIndex -1 means the first point has not been
	 * taken yet.
	 */
	public short[][] routeWaypoints;
	public int routeIndex;
	/**
	 * Facing that advanceRoute applies once the last route point is reached.
	 */
	public int pendingFacing;
	/**
	 * Current step target; targetX and targetY both 0 mean there is none, so advanceTowardTarget
	 * asks advanceRoute for the next point.
	 */
	public int targetX;
	public int targetY;
	private boolean recordingPath;
	private long pathStartTime;
	private long bubbleStartTime;
	private TextBubble bubble;
	/**
	 * Nonzero selects an action pose or overlay; updateState resets it to 0 after 15 s.
	 */
	public int actionState;
	private long actionStartTime;
	/**
	 * 0 means no effect; 1 or 2 picks a row of spriteSheets and of frameOffsets, and updateState
	 * clears it after 45 s.
	 */
	private int effectPhase;
	private long effectStartTime;
	public boolean drawable;
	/**
	 * Sixteen points used by spawn and wander; entries of waypointLinks index into it.
	 */
	private static short[][] waypoints;
	/**
	 * Pairs of waypoint indices read as two-way links; the pairs listed twice are twice as likely
	 * to be picked in wander.
	 */
	private static short[][] waypointLinks;
	/**
	 * Per routeSet, eight points that nodeEdges and nodeIndex index into.
	 */
	public static short[][][] routePoints;
	private static short[][] nodeEdges;
	/**
	 * Static, so every creature that calls wander moves the same shared node.
	 */
	public static int currentNode;
	private static long lastRouteTime;
	private static int routeDelay;
	public int nodeIndex;
	private long lastMoveTime;
	private int moveInterval;
	/**
	 * While set, updateState stops routing a figure; wasActive keeps the moving flag to restore on
	 * resume.
	 */
	private boolean paused;
	private boolean wasActive;
	public byte direction;
	public static Creature localCreature;
	/**
	 * Indexed [itemTier][0 plain, 1 mirrored]; helmImages uses the same layout.
	 */
	private static Image[][] shieldImages;
	private static Image[][] helmImages;
	private static Image[] wheelImages;
	private static Image[] flagImages;
	private static Image[] tileImages;
	private static Image[] pavementImages;
	private static Image backdropImage;
	private static Image[] nameBadgeImages;
	/**
	 * Indexed [actionState - 1][animation frame][0 plain, 1 mirrored]; rows 0 to 3 have two
	 * frames, rows 4 to 6 one.
	 */
	private static Image[][][] bubbleImages;
	public static Image[][] iconImages;
	/**
	 * Indexed [part][0 plain, 1 mirrored]; part 0 is always drawn, parts 1 and 2 alternate while
	 * walking, parts 3 and 4 are the action parts.
	 */
	private Image[][] spriteFrames;
	private boolean reportedPosition;
	public static boolean positionReported;
	/**
	 * Indexed [kind - 1][part] as {x, y, width} inside the frame; the width is used to mirror x
	 * when facing left.
	 */
	private static short[][][] frameBoxes;
	/**
	 * Indexed [actionState - 1][frame] as {x, y, width} for the action overlay drawn by
	 * renderItems.
	 */
	private static short[][][] flipBoxes;
	/**
	 * Frame size in pixels; the origin is the bottom centre of the frame, so drawing starts at
	 * originX - halfFrameWidth, originY - frameHeight.
	 */
	private static int frameWidth;
	private static int halfFrameWidth;
	public static int frameHeight;
	public static int halfFrameHeight;
	private static int regionX;
	private static int regionY;
	private static int[] regionOffsets;
	private static int regionYOffset;
	/**
	 * Source rectangles {x, y, width, height} in tileImages: row 0 is the body, rows 1 and 2 are
	 * the two step poses.
	 */
	private static byte[][] regionRects;
	private static byte[] regionBox;
	private static Image[][] spriteSheets;
	private Image[] currentFrames;
	/**
	 * Indexed [effectPhase - 1][frame] as {sprite x, sprite y, item shift x, item shift y}.
	 */
	private static byte[][][] frameOffsets;
	/**
	 * Scratch values written by renderItems for each item; being static, they are shared by all
	 * creatures.
	 */
	private static int drawX;
	private static int drawY;
	private static int drawWidth;
	private static int drawHeight;
	private static int flipSplit;
	private static int flipOffset;
	private static int flipRemainder;
	/**
	 * Added to Display2.frameCount so creatures built together do not animate in step.
	 */
	private int seed;
	public long startTime;
	/**
	 * Length in milliseconds of one recorded path segment before it is sent and a new one starts.
	 */
	private static int pathSampleInterval;
	private static int bubbleLifetime;
	private boolean hasSpeech;
	private String speechText;
	private Image speechIcon;
	private long speechStartTime;
	public Vector items;
	/**
	 * Points of the segment being recorded; one list serves every instance.
	 */
	private static Vector pathPoints;
	/**
	 * Image row for shields and helms; -1 is treated as 1 wherever items are made.
	 */
	public byte itemTier;
	/**
	 * Facing and end point of the last path sent, used to skip sending a segment that ends where
	 * the previous one did.
	 */
	private int lastFacing;
	private int lastTargetX;
	private int lastTargetY;

	public Creature(final int id, final int kind) {
		super((byte) 1, 160, 200, -27, -15, 54, 27, null);
		this.name = "";
		this.facingDir = 1;
		this.routeSet = 0;
		this.recordingPath = false;
		this.routeIndex = 0;
		this.items = new Vector();
		this.drawable = true;
		this.currentFrames = new Image[2];
		// Staggers the first route change so figures made together do not all move at once.
		this.moveInterval = 4000 + MathUtil.random(7000);
		this.paused = false;
		this.isLocalPlayer = false;
		this.reportedPosition = false;
		this.playerId = id;
		// The assignment above is overwritten here; isLocalPlayer depends only on the host id.
		this.isLocalPlayer = (id == GameConfig.currentHost.id);
		// The id is added to the time so creatures built in the same millisecond still get
		// different seeds.
		this.seed = MathUtil.abs(new Random(System.currentTimeMillis() + id).nextInt());
		this.startTime = System.currentTimeMillis();
		this.actionState = 0;
		this.kind = kind;
		if (kind != 0) {
			int i = 0;
			this.spriteFrames = new Image[5][2];
			// The five loadImage calls below read from this opened resource, so the open must come
			// first.
			ResourceLoader.open("/profile.dat");
			switch (kind) {
			case 1: {
				this.spriteFrames[0][0] = ResourceLoader.loadImage(47);
				this.spriteFrames[1][0] = ResourceLoader.loadImage(48);
				this.spriteFrames[2][0] = ResourceLoader.loadImage(49);
				this.spriteFrames[3][0] = ResourceLoader.loadImage(50);
				this.spriteFrames[4][0] = ResourceLoader.loadImage(51);
				break;
			}
			case 2: {
				this.spriteFrames[0][0] = ResourceLoader.loadImage(52);
				this.spriteFrames[1][0] = ResourceLoader.loadImage(53);
				this.spriteFrames[2][0] = ResourceLoader.loadImage(54);
				this.spriteFrames[3][0] = ResourceLoader.loadImage(55);
				this.spriteFrames[4][0] = ResourceLoader.loadImage(56);
				break;
			}
			case 3: {
				this.spriteFrames[0][0] = ResourceLoader.loadImage(57);
				this.spriteFrames[1][0] = ResourceLoader.loadImage(58);
				this.spriteFrames[2][0] = ResourceLoader.loadImage(59);
				this.spriteFrames[3][0] = ResourceLoader.loadImage(60);
				this.spriteFrames[4][0] = ResourceLoader.loadImage(61);
				break;
			}
			}
			// Column 1 holds mirrored copies for drawing when facingDir is not 1.
			while (i < 5) {
				this.spriteFrames[i][1] = MathUtil.mirror(this.spriteFrames[i][0]);
				++i;
			}
		}
	}

	/**
	 * setPaused on a figure reads localCreature.originX, so this must be set before any figure is
	 * paused.
	 */
	public static void setLocalCreature(final Creature creature) {
		localCreature = creature;
		OnlineMode.player = creature;
	}

	/**
	 * Each call restarts the bubble timer and reuses the bubble; updateState drops it after 4000
	 * ms for figures and bubbleLifetime for avatars.
	 */
	public final void say(final String buffer) {
		this.bubbleStartTime = System.currentTimeMillis();
		if (this.bubble == null) {
			this.bubble = new TextBubble();
		}
		this.bubble.setText(buffer);
	}

	/**
	 * Code 1 shows the badge beside the text, 2 and 3 pause and start effect phase 2 or 1, -2 and
	 * -3 resume and clear the effect; the text then floats for 3200 ms in render. buffer must not
	 * be null, as its length is read.
	 */
	public final void speakCode(final int n, final String buffer) {
		this.speechIcon = null;
		switch (n) {
		case 1: {
			// If loadImages has not run, the access fails and the icon stays null.
			try {
				this.speechIcon = Creature.nameBadgeImages[0];
			} catch (Exception ex) {
			}
			break;
		}
		case -2:
		case 2: {
			// The positive and negative codes share this case; the sign chooses start or end of
			// the effect.
			if (n > 0) {
				this.setPaused(true);
				this.applyEffect(2);
				break;
			}
			this.setPaused(false);
			this.clearEffect();
			break;
		}
		case -3:
		case 3: {
			if (n > 0) {
				this.setPaused(true);
				this.applyEffect(1);
				break;
			}
			this.setPaused(false);
			this.clearEffect();
			break;
		}
		}
		this.speechText = buffer;
		this.speechStartTime = System.currentTimeMillis();
		this.hasSpeech = (this.speechText.length() > 0);
	}

	/**
	 * Records the action and, for the local player when b is set, sends packet 108 with bytes 9,
	 * 16 and the action value; write errors are ignored and the packet is still sent.
	 */
	public final void sendAction(final int n, final boolean b) {
		this.actionState = n;
		this.actionStartTime = System.currentTimeMillis();
		if (this.isLocalPlayer && b) {
			final byte b2 = (byte) n;
			final Packet packet = new Packet(108);
			try {
				packet.getStream().writeByte(9);
				packet.getStream().writeByte(16);
				packet.getStream().writeByte(b2);
			} catch (Exception ex) {
			}
			Connection.instance.send(packet);
			packet.release();
		}
		// With effectPhase 0, render draws the item layers again instead of the effect frames.
		this.effectPhase = 0;
	}

	/**
	 * actionState is zeroed so no action pose shows over the effect; the local player's menu input
	 * and scene interaction stay off until clearEffect.
	 */
	private void applyEffect(final int effectPhase) {
		this.effectPhase = effectPhase;
		this.effectStartTime = System.currentTimeMillis();
		this.actionState = 0;
		if (this.isLocalPlayer) {
			MainMenu.inputEnabled = false;
			Background.interactionEnabled = false;
		}
		ResourceLoader.open("/profile.dat");
		switch (effectPhase) {
		case 1: {
			this.currentFrames[0] = spriteSheets[0][0];
			this.currentFrames[1] = spriteSheets[0][1];
			break;
		}
		case 2: {
			this.currentFrames[0] = spriteSheets[1][0];
			this.currentFrames[1] = spriteSheets[1][1];
			break;
		}
		}
	}

	private void clearEffect() {
		this.effectPhase = 0;
		this.currentFrames[0] = null;
		this.currentFrames[1] = null;
		if (this.isLocalPlayer) {
			MainMenu.inputEnabled = true;
			Background.interactionEnabled = true;
		}
	}

	/**
	 * An equal x turns the creature left.
	 */
	public final void faceTowardX(final int n) {
		if (this.originX < n) {
			this.facingDir = 1;
			this.pendingFacing = 1;
		} else {
			this.facingDir = -1;
			this.pendingFacing = -1;
		}
	}

	/**
	 * Moves by (n, n2) inside the walkable box for the mode, and only if the clamped spot is free;
	 * for example in mode 29 with originX 298 and n 8 the x clamps to 300. Facing and moving are
	 * set even when the move is refused; returns whether the position changed.
	 */
	public final boolean tryMove(final int n, final int n2, final int facingDir) {
		if (facingDir != 0) {
			this.facingDir = facingDir;
		}
		this.moving = true;
		int n3;
		int n4;
		if (Background.mode == 29) {
			n3 = MathUtil.clamp(this.originX + n, 20, 300);
			n4 = MathUtil.clamp(this.originY + n2, 115, 310);
		} else {
			n3 = MathUtil.clamp(this.originX + n, 20, 620);
			n4 = MathUtil.clamp(this.originY + n2, 50, 213);
		}
		if (!Background.isBlocked(n3, n4)) {
			this.originX = n3;
			this.originY = n4;
			return true;
		}
		return false;
	}

	public final void drawImage() {
		this.render(true);
	}

	/**
	 * b says whether an avatar's name may be drawn; figures always draw their name.
	 */
	public final void render(final boolean b) {
		if (!this.drawable) {
			return;
		}
		if (this.kind != 0) {
			final Creature creature = this;
			final int n = creature.kind - 1;
			// Walk part alternates every 4 frames while moving: frameCount + seed of 13 gives 13 %
			// 8 = 5, so part 1.
			final int n2 = creature.moving && (Display2.frameCount + creature.seed) % 8 < 4 ? 2 : 1;
			// The action part alternates every 8 frames only for actionState 2: a sum of 13 gives
			// (13 >> 3) % 2 = 1, so part 4.
			final int n3 = (creature.actionState == 2) ? (3 + (Display2.frameCount + creature.seed >> 3) % 2) : 3;
			final int n4 = creature.originX - Creature.halfFrameWidth;
			final int n5 = creature.originY - Creature.frameHeight;
			// All parts are placed relative to the frame's top-left corner; the translate is
			// undone after drawing.
			Display2.graphics.translate(n4, n5);
			Display2.graphics.drawImage(Creature.backdropImage, Creature.halfFrameWidth, 84, 17);
			final short[][] array = Creature.frameBoxes[n];
			if (creature.facingDir == 1) {
				Display2.graphics.drawImage(creature.spriteFrames[0][0], array[0][0], array[0][1], 0);
				Display2.graphics.drawImage(creature.spriteFrames[n2][0], array[n2][0], array[n2][1], 0);
				Display2.graphics.drawImage(creature.spriteFrames[n3][0], array[n3][0], array[n3][1], 0);
			} else {
				// Mirrored x is frameWidth - width - x; for kind 1 part 0 that is 67 - 28 - 17 =
				// 22.
				Display2.graphics.drawImage(creature.spriteFrames[0][1], Creature.frameWidth - array[0][2] - array[0][0], array[0][1], 0);
				Display2.graphics.drawImage(creature.spriteFrames[n2][1], Creature.frameWidth - array[n2][2] - array[n2][0], array[n2][1], 0);
				Display2.graphics.drawImage(creature.spriteFrames[n3][1], Creature.frameWidth - array[n3][2] - array[n3][0], array[n3][1], 0);
			}
			Display2.graphics.translate(-n4, -n5);
			Resources.Fonts.drawString(Display2.graphics, creature.name, creature.originX, creature.originY - Creature.frameHeight + 2, 17);
			if (creature.bubble != null) {
				// The bubble sits on the facing side, (25 + half its width) pixels from the
				// origin.
				creature.bubble.draw(creature.originX + (25 + (creature.bubble.width >> 1)) * creature.facingDir, creature.originY - Creature.frameHeight + 27 + creature.bubble.height, false);
			}
			return;
		}
		final long currentTimeMillis = System.currentTimeMillis();
		if (this.effectPhase != 0) {
			final Creature creature2 = this;
			// Missing default items are added so the effect pose always has them to draw.
			if (creature2.items == null) {
				creature2.items = new Vector();
				fillAndSortItems(creature2.items, creature2.itemTier);
			} else if (creature2.items.size() < 4) {
				fillAndSortItems(creature2.items, creature2.itemTier);
			}
			final int n6 = creature2.effectPhase - 1;
			// Effect frame alternates every 8 frames.
			final int n7 = (Display2.frameCount >> 3) % 2;
			final int n8 = creature2.originX - Creature.halfFrameWidth;
			final int n9 = creature2.originY - Creature.frameHeight;
			final byte b2 = Creature.frameOffsets[n6][n7][2];
			final byte b3 = Creature.frameOffsets[n6][n7][3];
			Display2.graphics.translate(n8, n9);
			Display2.graphics.drawImage(Creature.backdropImage, Creature.halfFrameWidth, 84, 17);
			// Items are shifted by the row's item offsets before drawing and shifted back
			// afterwards.
			Display2.graphics.translate(b2, b3);
			Display2.graphics.drawRegion(Creature.tileImages[0], Creature.regionBox[0], Creature.regionBox[1], Creature.regionBox[2], Creature.regionBox[3], 0, Creature.regionX, Creature.regionY, 20);
			for (int i = 0; i < creature2.items.size(); ++i) {
				Contact contact = (Contact) creature2.items.elementAt(i);
				// Images are looked up again each frame; a width of 1 or less is taken as not
				// loaded and a default item of that type is drawn in its place, without changing
				// the list.
				contact.image = Resources.getImage(contact.imageKey, false);
				if (contact.image.getWidth() <= 1) {
					contact = createItem(contact.type, (byte) ((creature2.itemTier == -1) ? 1 : creature2.itemTier));
				}
				if (contact != null) {
					// In the effect pose only types 2 and 3 are drawn, and type 4 only on frame 0.
					if ((contact.type == 4 && n7 == 0) || contact.type == 2 || contact.type == 3) {
						Display2.graphics.drawImage(contact.image, contact.originX, contact.originY, 0);
					}
				}
			}
			Display2.graphics.translate(-b2, -b3);
			Display2.graphics.drawImage(creature2.currentFrames[n7], Creature.frameOffsets[n6][n7][0], Creature.frameOffsets[n6][n7][1], 0);
			Display2.graphics.translate(-n8, -n9);
		} else {
			renderItems(this.items, this.itemTier, this.originX, this.originY, this.facingDir, this.moving, this.seed, this.actionState);
		}
		// The local player's name gets a badge when the host flag is on and b is set, and the
		// focused player's name always does.
		if ((GameConfig.currentHost.enabled && this.isLocalPlayer && b) || GameConfig.currentHost.focusedPlayerId == this.playerId) {
			if (this.name.length() > 0) {
				Display2.graphics.drawImage(Creature.nameBadgeImages[0], this.originX - Creature.nameBadgeImages[0].getWidth() - (Resources.Fonts.stringWidth(this.name) >> 1), this.originY - Creature.frameHeight + 6, 0);
				Resources.Fonts.drawString(Display2.graphics, this.name, this.originX, this.originY - Creature.frameHeight + 2, 17);
			}
		} else if (!this.isLocalPlayer && b) {
			Resources.Fonts.drawString(Display2.graphics, this.name, this.originX, this.originY - Creature.frameHeight + 2, 17);
		}
		if (this.bubble != null) {
			this.bubble.draw(this.originX, this.originY - Creature.frameHeight + 23, true);
		}
		if (this.hasSpeech) {
			// The text rises 1 pixel every 50 ms, so at 1000 ms it is 20 pixels higher, and it is
			// removed at 3200 ms.
			final int n10 = (int) (currentTimeMillis - this.speechStartTime);
			if (n10 < 3200) {
				final int n11 = this.originY - Creature.frameHeight + 10 - n10 / 50;
				int n12 = 0;
				if (this.speechIcon != null) {
					n12 = 4;
					Display2.graphics.drawImage(this.speechIcon, this.originX - this.speechIcon.getWidth() - (Resources.Fonts.textWidth(this.speechText) >> 1) + 4, n11 + 7, 6);
				}
				Resources.Fonts.drawString(Display2.graphics, this.speechText, this.originX + n12 + 1, n11, 17);
			} else {
				this.hasSpeech = false;
				this.speechIcon = null;
				this.speechText = null;
			}
		}
	}

	/**
	 * Draws an avatar from its item list at origin (n, n2) facing n3; b is the item tier, b2 means
	 * moving, a is the seed and n4 the action state. Being static, it can draw any item list, not
	 * only one held by a creature.
	 */
	public static void renderItems(final Vector vector, final byte b, final int n, final int n2, final int n3, final boolean b2, final int a, final int n4) {
		final int n5 = Display2.frameCount + a;
		// Step pose is on for 4 frames of every 8 while moving.
		final int n6 = (b2 && n5 % 8 < 4) ? 1 : 0;
		boolean b3;
		if (n4 != 0) {
			b3 = true;
		} else {
			b3 = false;
		}
		int n7;
		if (n6 != 0) {
			n7 = 2;
		} else {
			n7 = 1;
		}
		int n8 = 0;
		if (!b2) {
			// When standing, the body bobs 1 pixel every 32 frames.
			n8 = (n5 >> 5) % 2;
		}
		final int n9 = n - Creature.halfFrameWidth;
		final int n10 = n2 - Creature.frameHeight;
		Display2.graphics.translate(n9, n10);
		Display2.graphics.drawImage(Creature.backdropImage, Creature.halfFrameWidth, 84, 17);
		if (n3 == 1) {
			Display2.graphics.drawRegion(Creature.tileImages[0], Creature.regionRects[0][0], Creature.regionRects[0][1], Creature.regionRects[0][2], Creature.regionRects[0][3], 0, Creature.regionX, Creature.regionY + n8, 0);
			Display2.graphics.drawRegion(Creature.tileImages[0], Creature.regionRects[n7][0], Creature.regionRects[n7][1], Creature.regionRects[n7][2], Creature.regionRects[n7][3], 0, Creature.regionOffsets[n7], Creature.regionYOffset, 0);
		} else {
			// tileImages[1] is mirrored, so the source x is flipped inside the 40-pixel-wide
			// sheet: for step row 1, 40 - 22 - 18 = 0.
			Display2.graphics.drawRegion(Creature.tileImages[1], 40 - Creature.regionRects[0][0] - Creature.regionRects[0][2], Creature.regionRects[0][1], Creature.regionRects[0][2], Creature.regionRects[0][3], 0, Creature.frameWidth - Creature.regionX - 40, Creature.regionY + n8, 0);
			Display2.graphics.drawRegion(Creature.tileImages[1], 40 - Creature.regionRects[n7][0] - Creature.regionRects[n7][2], Creature.regionRects[n7][1], Creature.regionRects[n7][2], Creature.regionRects[n7][3], 0, Creature.frameWidth - Creature.regionOffsets[n7] - Creature.regionRects[n7][2], Creature.regionYOffset, 0);
		}
		Vector<Contact> vector2 = vector;
		if (vector2 == null) {
			// A null list is replaced by a temporary list of default items, which is not kept.
			fillAndSortItems(vector2 = (Vector<Contact>) new Vector(), b);
		} else if (vector2.size() < 4) {
			fillAndSortItems(vector2, b);
		}
		for (int i = 0; i < vector2.size(); ++i) {
			Contact contact = (Contact) vector2.elementAt(i);
			Image image = Resources.getImage(contact.imageKey, n3 == -1);
			if (image.getWidth() <= 1) {
				contact = createItem(contact.type, (byte) ((b == -1) ? 1 : b));
				if (contact != null) {
					image = ((n3 == 1) ? contact.image : contact.mirroredImage);
				}
			}
			if (contact != null) {
				Creature.drawX = contact.originX;
				Creature.drawY = contact.originY;
				Creature.drawWidth = image.getWidth();
				Creature.drawHeight = image.getHeight();
				// A type 4 item is swapped for the pavement image in one 5-frame slot out of 16,
				// for example for sums 65 to 69, since 65 / 5 % 16 = 13; during an action it is
				// not drawn at all.
				if (contact.type == 4 && (n5 / 5 % 16 == 13 || b3)) {
					if (!b3) {
						if (n3 == 1) {
							Display2.graphics.drawImage(Creature.pavementImages[0], 26, n8 + 46, 0);
						} else {
							Display2.graphics.drawRegion(Creature.pavementImages[1], 0, 0, 23, 13, 0, Creature.frameWidth - 26 - 23, n8 + 46, 0);
						}
					}
				} else if (contact.type == 8 || contact.type == 9) {
					// Types 8 and 9 are split at the frame's right edge and the two pieces trade
					// places on step frames; for an image 50 wide at x 26, flipSplit is 41,
					// flipOffset for type 8 is 50 - 41 + 1 = 10 and flipRemainder is 40.
					Creature.flipSplit = Creature.frameWidth - Creature.drawX;
					if (contact.type == 9) {
						Creature.flipOffset = Creature.drawWidth - Creature.flipSplit - 3;
					} else {
						Creature.flipOffset = Creature.drawWidth - Creature.flipSplit + 1;
					}
					Creature.flipRemainder = Creature.drawWidth - Creature.flipOffset;
					if (n3 == 1) {
						if (n6 == 0) {
							Display2.graphics.drawRegion(image, 0, 0, Creature.flipSplit, Creature.drawHeight, 0, Creature.drawX, Creature.drawY, 0);
						} else {
							Display2.graphics.drawRegion(image, Creature.flipOffset, 0, Creature.flipRemainder, Creature.drawHeight, 0, 0, Creature.drawY, 0);
						}
					} else if (n6 == 0) {
						Display2.graphics.drawRegion(image, Creature.flipOffset, 0, Creature.flipRemainder, Creature.drawHeight, 0, Creature.flipSplit - Creature.flipRemainder, Creature.drawY, 0);
					} else {
						Display2.graphics.drawRegion(image, 0, 0, Creature.flipSplit, Creature.drawHeight, 0, Creature.drawX + Creature.flipSplit - Creature.flipRemainder, Creature.drawY, 0);
					}
				} else if (n3 == 1) {
					Display2.graphics.drawImage(image, Creature.drawX, Creature.drawY + n8, 0);
				} else {
					Display2.graphics.drawImage(image, Creature.frameWidth - Creature.drawX - Creature.drawWidth, Creature.drawY + n8, 0);
				}
			}
		}
		// The action overlay uses row n4 - 1 and alternates frames every 8 frames only where the
		// row has two.
		if (n4 != 0) {
			final int n11 = n8;
			final int n12 = a;
			final int n13 = n3;
			final int n14 = n4;
			final int n15 = n14 - 1;
			int n16 = 0;
			if (Creature.bubbleImages[n15].length == 2) {
				n16 = (Display2.frameCount + n12 >> 3) % 2;
			}
			final short[] array = Creature.flipBoxes[n15][n16];
			if (n13 == 1) {
				Display2.graphics.drawImage(Creature.bubbleImages[n15][n16][0], array[0], array[1] + n11, 0);
			} else {
				Display2.graphics.drawImage(Creature.bubbleImages[n15][n16][1], Creature.frameWidth - array[0] - array[2], array[1] + n11, 0);
			}
		}
		Display2.graphics.translate(-n9, -n10);
	}

	public final void setItems(final Vector vector) {
		// The list is filled before it is stored, so items always holds the four default types.
		fillAndSortItems(vector, this.itemTier);
		this.items = vector;
	}

	/**
	 * Adds a default item for each of types 4, 2, 8 and 7 not already present, then sorts by layer
	 * from low to high with an exchange sort, so lower layers are drawn first. A null list is
	 * ignored and tier -1 becomes 1.
	 */
	public static void fillAndSortItems(final Vector vector, int b) {
		if (vector == null) {
			return;
		}
		if (b == -1) {
			b = 1;
		}
		final Vector vector2 = vector;
		final boolean[] array = {false, false, false, false};
		for (int size = vector2.size(), i = 0; i < size; ++i) {
			switch (((Contact) vector2.elementAt(i)).type) {
			case 4: {
				array[0] = true;
				break;
			}
			case 2: {
				array[1] = true;
				break;
			}
			case 8: {
				array[2] = true;
				break;
			}
			case 7: {
				array[3] = true;
				break;
			}
			}
		}
		final boolean[] array2 = array;
		if (!array[0]) {
			vector.addElement(createItem(4, (byte) b));
		}
		if (!array2[1]) {
			vector.addElement(createItem(2, (byte) b));
		}
		if (!array2[2]) {
			vector.addElement(createItem(8, (byte) b));
		}
		if (!array2[3]) {
			vector.addElement(createItem(7, (byte) b));
		}
		final int size2 = vector.size();
		for (int j = 0; j < size2 - 1; ++j) {
			for (int k = j + 1; k < size2; ++k) {
				final Contact contact = (Contact) vector.elementAt(j);
				final Contact contact2;
				// Swaps whenever a later item has a lower layer, so after pass j position j holds
				// the lowest layer left.
				if ((contact2 = (Contact) vector.elementAt(k)).layer < contact.layer) {
					vector.setElementAt(contact2, j);
					vector.setElementAt(contact, k);
				}
			}
		}
	}

	/**
	 * Builds the default item of a type with plain and mirrored images; the tier must be 0 or 1
	 * because it indexes the shield and helm arrays. Any other type gives null.
	 */
	private static Contact createItem(final int n, final byte b) {
		switch (n) {
		case 4: {
			final Contact contact = new Contact(4, 23, (b == 0) ? 43 : 44, -4, Creature.shieldImages[b][0], Creature.shieldImages[b][1]);
			contact.imageKey = "";
			return contact;
		}
		case 2: {
			final Contact contact2 = new Contact(2, (b == 0) ? 5 : 10, (b == 0) ? 23 : 19, -5, Creature.helmImages[b][0], Creature.helmImages[b][1]);
			contact2.imageKey = "";
			return contact2;
		}
		case 8: {
			final Contact contact3 = new Contact(8, 26, 71, -3, Creature.wheelImages[0], Creature.wheelImages[1]);
			contact3.imageKey = "";
			return contact3;
		}
		case 7: {
			final Contact contact4 = new Contact(7, 23, 60, -2, Creature.flagImages[0], Creature.flagImages[1]);
			contact4.imageKey = "";
			return contact4;
		}
		default: {
			return null;
		}
		}
	}

	/**
	 * Does nothing on a free spot; otherwise moves to the spot Background.findFreeSpot returns.
	 */
	public final void resolvePosition() {
		if (!Background.isBlocked(this.originX, this.originY)) {
			return;
		}
		if (Background.isBlocked(this.originX, this.originY - 4) && Background.isBlocked(this.originX + 4, this.originY) && Background.isBlocked(this.originX, this.originY + 4)) {
			Background.isBlocked(this.originX - 4, this.originY);
		}
		final int[] freeSpot = Background.findFreeSpot(this.originX, this.originY);
		this.originX = freeSpot[0];
		this.originY = freeSpot[1];
	}

	/**
	 * Clears the shared list, so starting a recording drops any points not yet sent.
	 */
	private void startPathRecording() {
		this.pathStartTime = System.currentTimeMillis();
		this.recordingPath = true;
		Creature.pathPoints.removeAllElements();
	}

	private void stopPathRecording() {
		this.recordingPath = false;
		// The current position is appended so a segment always ends where the creature stands.
		Creature.pathPoints.addElement(new Point(this.originX, this.originY, 0));
		if (Creature.pathPoints.isEmpty()) {
			return;
		}
		this.routeWaypoints = new short[Creature.pathPoints.size()][2];
		for (int i = 0; i < Creature.pathPoints.size(); ++i) {
			final Point point = (Point) Creature.pathPoints.elementAt(i);
			this.routeWaypoints[i][0] = (short) point.x;
			this.routeWaypoints[i][1] = (short) point.y;
		}
		// Sends the segment only if its end point or facing differs from the last one sent, so a
		// player standing still sends nothing.
		if (this.routeWaypoints[Creature.pathPoints.size() - 1][0] != this.lastTargetX || this.routeWaypoints[Creature.pathPoints.size() - 1][1] != this.lastTargetY || this.lastFacing != this.facingDir) {
			this.routeIndex = -1;
			this.lastFacing = this.facingDir;
			this.lastTargetX = this.routeWaypoints[Creature.pathPoints.size() - 1][0];
			this.lastTargetY = this.routeWaypoints[Creature.pathPoints.size() - 1][1];
			Notifier.sendPath(GameConfig.screenHeight, this.playerId, (byte) this.lastFacing, Creature.pathPoints.size(), this.routeWaypoints);
		}
	}

	/**
	 * Target equals origin, so the first advanceTowardTarget call goes straight to advanceRoute.
	 */
	public final void spawn() {
		Creature.currentNode = MathUtil.random(Creature.waypoints.length);
		this.originX = Creature.waypoints[Creature.currentNode][0];
		this.originY = Creature.waypoints[Creature.currentNode][1];
		this.targetX = this.originX;
		this.targetY = this.originY;
	}

	public final void wander() {
		// Each pick chooses a random link that touches the current node and moves to its other
		// end; at node 0 the candidates are the links to 15, 15, 1, 2 and 3, so 15 is twice as
		// likely. Every node has links, so the list is never empty.
		if (System.currentTimeMillis() - Creature.lastRouteTime > Creature.routeDelay) {
			final Vector<Integer> vector = new Vector<Integer>();
			for (int i = 0; i < Creature.waypointLinks.length; ++i) {
				if (Creature.waypointLinks[i][0] == Creature.currentNode || Creature.waypointLinks[i][1] == Creature.currentNode) {
					vector.addElement(new Integer(i));
				}
			}
			final int intValue = vector.elementAt(MathUtil.random(vector.size())).intValue();
			if (Creature.waypointLinks[intValue][0] == Creature.currentNode) {
				Creature.currentNode = Creature.waypointLinks[intValue][1];
			} else {
				Creature.currentNode = Creature.waypointLinks[intValue][0];
			}
			this.routeWaypoints = new short[1][2];
			// The target is jittered by MathUtil.random(6) - 3 on each axis so repeated visits do
			// not land on one pixel.
			this.routeWaypoints[0][0] = (short) (Creature.waypoints[Creature.currentNode][0] - 3 + MathUtil.random(6));
			this.routeWaypoints[0][1] = (short) (Creature.waypoints[Creature.currentNode][1] - 3 + MathUtil.random(6));
			this.routeIndex = -1;
			Creature.lastRouteTime = System.currentTimeMillis();
			Creature.routeDelay = 2000 + MathUtil.random(5000);
		}
		if (this.advanceTowardTarget()) {
			// At the end of a route the creature turns toward x 160.
			this.facingDir = ((this.originX < 160) ? 1 : -1);
		}
	}

	public final void setPaused(final boolean paused) {
		this.paused = paused;
		// moving is saved and cleared so the walk animation stops; a figure also turns to face the
		// local creature.
		if (paused) {
			this.wasActive = this.moving;
			this.moving = false;
			if (this.kind != 0) {
				this.faceTowardX(Creature.localCreature.originX);
			}
		} else {
			this.moving = this.wasActive;
		}
	}

	public final void reset() {
		this.updateState(true);
	}

	/**
	 * Runs once per tick; b lets the local player be pushed out of blocked spots.
	 */
	public final void updateState(final boolean b) {
		if (this.kind != 0) {
			final Creature creature = this;
			// anchorY follows the feet, presumably for draw ordering.
			creature.anchorY = creature.originY - creature.halfWidth + 14;
			if (creature.actionState != 0 && System.currentTimeMillis() - creature.actionStartTime > 15000L) {
				creature.actionState = 0;
			}
			if (creature.bubble != null && System.currentTimeMillis() - creature.bubbleStartTime > 4000L) {
				creature.bubble = null;
			}
			if (creature.paused) {
				// A paused figure resumes once Background.nearestActor is null, and does not route
				// or move in the tick it is paused.
				if (Background.nearestActor == null) {
					creature.setPaused(false);
				}
				return;
			}
			if (System.currentTimeMillis() - creature.lastMoveTime > creature.moveInterval) {
				final Vector<Integer> vector = new Vector<Integer>();
				// Same random edge walk as wander, but over nodeEdges, with nodeIndex kept per
				// creature and points taken from its routeSet.
				for (int i = 0; i < Creature.nodeEdges.length; ++i) {
					if (Creature.nodeEdges[i][0] == creature.nodeIndex || Creature.nodeEdges[i][1] == creature.nodeIndex) {
						vector.addElement(new Integer(i));
					}
				}
				final int intValue = vector.elementAt(MathUtil.random(vector.size())).intValue();
				if (Creature.nodeEdges[intValue][0] == creature.nodeIndex) {
					creature.nodeIndex = Creature.nodeEdges[intValue][1];
				} else {
					creature.nodeIndex = Creature.nodeEdges[intValue][0];
				}
				creature.routeWaypoints = new short[1][2];
				creature.routeWaypoints[0][0] = (short) (Creature.routePoints[creature.routeSet][creature.nodeIndex][0] - 3 + MathUtil.random(6));
				creature.routeWaypoints[0][1] = (short) (Creature.routePoints[creature.routeSet][creature.nodeIndex][1] - 3 + MathUtil.random(6));
				creature.routeIndex = -1;
				// Facing after arrival is set from the new point's side of the current x.
				creature.pendingFacing = ((creature.routeWaypoints[0][0] > creature.originX) ? 1 : -1);
				creature.lastMoveTime = System.currentTimeMillis();
				creature.moveInterval = 4000 + MathUtil.random(7500);
			}
			creature.advanceTowardTarget();
			return;
		}
		final long currentTimeMillis = System.currentTimeMillis();
		this.anchorY = this.originY - this.halfWidth + 14;
		if (this.isLocalPlayer) {
			if (b) {
				this.resolvePosition();
			}
			// Sends the local position once, 10 s after creation, as a one-point path.
			if (!Creature.positionReported && currentTimeMillis - this.startTime > 10000L) {
				final short[][] array = new short[1][2];
				array[0][0] = (short) Creature.localCreature.originX;
				array[0][1] = (short) Creature.localCreature.originY;
				Notifier.sendPath(GameConfig.screenHeight, Creature.localCreature.playerId, (byte) Creature.localCreature.facingDir, 1, array);
				Creature.positionReported = true;
			}
			if (!this.recordingPath) {
				this.startPathRecording();
			} else if (this.recordingPath) {
				// Every pathSampleInterval the segment is sent and a new one starts at once.
				if (currentTimeMillis - this.pathStartTime >= Creature.pathSampleInterval) {
					this.stopPathRecording();
					this.startPathRecording();
				} else {
					final Creature creature2 = this;
					final Point point = new Point(creature2.originX, creature2.originY, 0);
					// drop the middle point when the last three points lie on one straight run
					if (Creature.pathPoints.size() >= 2) {
						final Point point2 = (Point) Creature.pathPoints.elementAt(Creature.pathPoints.size() - 2);
						final Point point3 = (Point) Creature.pathPoints.elementAt(Creature.pathPoints.size() - 1);
						final Point point4 = point;
						final boolean b2 = (point2.x == point3.x && point3.x == point4.x && ((point2.y <= point3.y && point3.y <= point4.y) || (point4.y <= point3.y && point3.y <= point2.y))) ? true : false;
						boolean b3;
						if ((point2.y == point3.y && point3.y == point4.y && ((point2.x <= point3.x && point3.x <= point4.x) || (point4.x <= point3.x && point3.x <= point2.x))) ? true : false) {
							b3 = true;
						} else {
							b3 = false;
						}
						boolean b4;
						if (b3 || b2) {
							b4 = true;
						} else {
							b4 = false;
						}
						if (b4) {
							Creature.pathPoints.removeElement(point3);
						}
					}
					Creature.pathPoints.addElement(point);
				}
			}
		} else if (this.recordingPath && currentTimeMillis - this.pathStartTime > Creature.pathSampleInterval) {
			this.stopPathRecording();
		}
		if (!this.isLocalPlayer && !this.paused) {
			this.advanceTowardTarget();
			// Once, 20 s after creation, a remote avatar standing where
			// Background.isBlockedCell(originY) holds sends packet 108 with bytes 9, 100 and ints
			// screenHeight / 10000 and playerId, unless reporting is disabled; the flag is set
			// either way so this runs once.
			if (!this.reportedPosition && currentTimeMillis - this.startTime > 20000L && Background.isBlockedCell(this.originY)) {
				final int screenHeight = GameConfig.screenHeight;
				final int id = this.playerId;
				final int organizerId = screenHeight / 10000;
				if (!OnlineMode.reportingDisabled) {
					final int reportedSector = organizerId;
					final int reportedPlayer = id;
					final Packet packet = new Packet(108);
					try {
						packet.getStream().writeByte(9);
						packet.getStream().writeByte(100);
						packet.getStream().writeInt(reportedSector);
						packet.getStream().writeInt(reportedPlayer);
					} catch (Exception ex) {
					}
					Connection.instance.send(packet);
					packet.release();
				}
				this.reportedPosition = true;
			}
		}
		if (this.bubble != null && currentTimeMillis - this.bubbleStartTime > Creature.bubbleLifetime) {
			this.bubble = null;
		}
		if (this.actionState != 0 && currentTimeMillis - this.actionStartTime > 15000L) {
			this.actionState = 0;
		}
		// clearEffect also turns the local player's input back on after 45 s.
		if (this.effectPhase != 0 && currentTimeMillis - this.effectStartTime > 45000L) {
			this.setPaused(false);
			this.clearEffect();
		}
	}

	/**
	 * Steps 4 pixels along the longer axis and moves the other axis in proportion. Returns true
	 * only when the last route point has been reached.
	 */
	private boolean advanceTowardTarget() {
		if (this.targetX == 0 && this.targetY == 0) {
			return this.advanceRoute();
		}
		if (this.originX == this.targetX && this.originY == this.targetY) {
			return this.advanceRoute();
		}
		if (this.targetX - this.originX > 0) {
			this.facingDir = 1;
		} else {
			this.facingDir = -1;
		}
		// From (0,0) toward (20,10): x becomes 4, then y grows by 4 * 10 / (20 - 4) = 2 with
		// integer division, using the x already moved.
		if (MathUtil.abs(this.targetX - this.originX) > MathUtil.abs(this.targetY - this.originY)) {
			if (this.targetX > this.originX) {
				this.originX += 4;
			} else {
				this.originX -= 4;
			}
			if (this.targetX != this.originX) {
				if (this.targetX > this.originX) {
					this.originY += 4 * (this.targetY - this.originY) / (this.targetX - this.originX);
				} else {
					// Moving left, both factors swap sign: from (20,10) toward (0,0), x becomes 16
					// and y changes by 4 * 10 / -16 = -2.
					this.originY += 4 * (this.originY - this.targetY) / (this.targetX - this.originX);
				}
			}
		} else {
			if (this.targetY > this.originY) {
				this.originY += 4;
			} else {
				this.originY -= 4;
			}
			if (this.targetY != this.originY) {
				if (this.targetY > this.originY) {
					this.originX += 4 * (this.targetX - this.originX) / (this.targetY - this.originY);
				} else {
					this.originX += 4 * (this.originX - this.targetX) / (this.targetY - this.originY);
				}
			}
		}
		// Within 4 pixels on both axes the creature snaps to the target and clears it to 0,0, so a
		// real target at 0,0 cannot be reached this way.
		if (MathUtil.abs(this.targetY - this.originY) <= 4 && MathUtil.abs(this.targetX - this.originX) <= 4) {
			this.originX = this.targetX;
			this.originY = this.targetY;
			this.targetX = 0;
			this.targetY = 0;
			return this.advanceRoute();
		}
		return false;
	}

	/**
	 * With routeIndex -1 the first call takes point 0. At the last point it stops walking, applies
	 * pendingFacing and returns true; with no route nothing changes.
	 */
	private boolean advanceRoute() {
		if (this.routeWaypoints != null) {
			if (this.routeIndex >= this.routeWaypoints.length - 1) {
				this.moving = false;
				this.facingDir = this.pendingFacing;
				return true;
			}
			++this.routeIndex;
			this.moving = true;
			this.targetX = this.routeWaypoints[this.routeIndex][0];
			this.targetY = this.routeWaypoints[this.routeIndex][1];
		}
		return false;
	}

	public final void addItem(final Contact contact) {
		this.items.addElement(contact);
		// Refilling and resorting keeps the default types present and the layer order right after
		// each addition.
		fillAndSortItems(this.items, this.itemTier);
	}

	/**
	 * Removes and returns the first item of type 5, or null if the list has none.
	 */
	public final Contact takeItem(final int n) {
		for (int i = 0; i < this.items.size(); ++i) {
			if (((Contact) this.items.elementAt(i)).type == 5) {
				final Contact contact = (Contact) this.items.elementAt(i);
				this.items.removeElementAt(i);
				return contact;
			}
		}
		return null;
	}

	/**
	 * Must run after cinitclone, which allocates the image arrays filled here, and before any
	 * render. Each loaded image gets a mirrored copy in the second slot.
	 */
	public static void loadImages() {
		ResourceLoader.open("/profile.dat");
		Creature.tileImages[0] = ResourceLoader.loadImage(17);
		Creature.tileImages[1] = MathUtil.mirror(Creature.tileImages[0]);
		Creature.pavementImages[0] = ResourceLoader.loadImage(18);
		Creature.pavementImages[1] = MathUtil.mirror(Creature.pavementImages[0]);
		Creature.backdropImage = ResourceLoader.loadImage(63);
		Creature.shieldImages[0][0] = ResourceLoader.loadImage(22);
		Creature.shieldImages[0][1] = MathUtil.mirror(Creature.shieldImages[0][0]);
		Creature.shieldImages[1][0] = ResourceLoader.loadImage(21);
		Creature.shieldImages[1][1] = MathUtil.mirror(Creature.shieldImages[1][0]);
		Creature.helmImages[0][0] = ResourceLoader.loadImage(25);
		Creature.helmImages[0][1] = MathUtil.mirror(Creature.helmImages[0][0]);
		Creature.helmImages[1][0] = ResourceLoader.loadImage(24);
		Creature.helmImages[1][1] = MathUtil.mirror(Creature.helmImages[1][0]);
		Creature.wheelImages[0] = ResourceLoader.loadImage(23);
		Creature.wheelImages[1] = MathUtil.mirror(Creature.wheelImages[0]);
		Creature.flagImages[0] = ResourceLoader.loadImage(20);
		Creature.flagImages[1] = MathUtil.mirror(Creature.flagImages[0]);
		(Creature.nameBadgeImages = new Image[1])[0] = ResourceLoader.loadImage(45);
		Creature.bubbleImages = new Image[7][][];
		// Rows 0 to 3 get two animation frames and rows 4 to 6 one, matching flipBoxes, since
		// renderItems picks the frame from the row length.
		ResourceLoader.open("/profile.dat");
		Creature.bubbleImages[0] = new Image[2][2];
		Creature.bubbleImages[0][0][0] = ResourceLoader.loadImage(35);
		Creature.bubbleImages[0][0][1] = MathUtil.mirror(Creature.bubbleImages[0][0][0]);
		Creature.bubbleImages[0][1][0] = ResourceLoader.loadImage(36);
		Creature.bubbleImages[0][1][1] = MathUtil.mirror(Creature.bubbleImages[0][1][0]);
		Creature.bubbleImages[1] = new Image[2][2];
		Creature.bubbleImages[1][0][0] = ResourceLoader.loadImage(26);
		Creature.bubbleImages[1][0][1] = MathUtil.mirror(Creature.bubbleImages[1][0][0]);
		Creature.bubbleImages[1][1][0] = ResourceLoader.loadImage(27);
		Creature.bubbleImages[1][1][1] = MathUtil.mirror(Creature.bubbleImages[1][1][0]);
		Creature.bubbleImages[2] = new Image[2][2];
		Creature.bubbleImages[2][0][0] = ResourceLoader.loadImage(28);
		Creature.bubbleImages[2][0][1] = MathUtil.mirror(Creature.bubbleImages[2][0][0]);
		Creature.bubbleImages[2][1][0] = ResourceLoader.loadImage(29);
		Creature.bubbleImages[2][1][1] = MathUtil.mirror(Creature.bubbleImages[2][1][0]);
		Creature.bubbleImages[3] = new Image[2][2];
		Creature.bubbleImages[3][0][0] = ResourceLoader.loadImage(33);
		Creature.bubbleImages[3][0][1] = MathUtil.mirror(Creature.bubbleImages[3][0][0]);
		Creature.bubbleImages[3][1][0] = ResourceLoader.loadImage(34);
		Creature.bubbleImages[3][1][1] = MathUtil.mirror(Creature.bubbleImages[3][1][0]);
		Creature.bubbleImages[4] = new Image[1][2];
		Creature.bubbleImages[4][0][0] = ResourceLoader.loadImage(32);
		Creature.bubbleImages[4][0][1] = MathUtil.mirror(Creature.bubbleImages[4][0][0]);
		Creature.bubbleImages[5] = new Image[1][2];
		Creature.bubbleImages[5][0][0] = ResourceLoader.loadImage(38);
		Creature.bubbleImages[5][0][1] = MathUtil.mirror(Creature.bubbleImages[5][0][0]);
		Creature.bubbleImages[6] = new Image[1][2];
		Creature.bubbleImages[6][0][0] = ResourceLoader.loadImage(37);
		Creature.bubbleImages[6][0][1] = MathUtil.mirror(Creature.bubbleImages[6][0][0]);
		(Creature.iconImages = new Image[1][2])[0] = new Image[2];
		Creature.iconImages[0][0] = ResourceLoader.loadImage(30);
		Creature.iconImages[0][1] = ResourceLoader.loadImage(31);
		(Creature.spriteSheets = new Image[2][2])[0][0] = ResourceLoader.loadImage(0);
		Creature.spriteSheets[0][1] = ResourceLoader.loadImage(1);
		Creature.spriteSheets[1][0] = ResourceLoader.loadImage(2);
		Creature.spriteSheets[1][1] = ResourceLoader.loadImage(3);
	}

	/**
	 * Fills every static table with its start values; clears empties them, so this must run again
	 * before the class is used after a clear.
	 */
	public static void cinitclone() {
		Creature.waypoints = new short[][]{{65, 125}, {65, 157}, {65, 188}, {65, 223}, {95, 260}, {138, 260}, {179, 260}, {222, 260}, {252, 223}, {252, 188}, {252, 157}, {252, 125}, {222, 104}, {179, 104}, {138, 104}, {95, 104}};
		Creature.waypointLinks = new short[][]{{0, 15}, {3, 4}, {7, 8}, {11, 12}, {0, 15}, {3, 4}, {7, 8}, {11, 12}, {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}, {8, 9}, {8, 10}, {8, 11}, {9, 10}, {9, 11}, {10, 11}, {12, 13}, {12, 14}, {12, 15}, {13, 14}, {13, 15}, {14, 15}};
		Creature.routePoints = new short[][][]{{{133, 122}, {211, 92}, {394, 93}, {536, 133}, {546, 176}, {413, 186}, {218, 187}, {89, 159}}, {{153, 161}, {234, 154}, {346, 156}, {517, 155}, {578, 181}, {415, 187}, {219, 200}, {74, 179}}};
		// Every route node has at least three edges, so the random pick in updateState always
		// finds a candidate.
		Creature.nodeEdges = new short[][]{{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}, {7, 0}};
		Creature.currentNode = 0;
		Creature.routeDelay = 2000 + MathUtil.random(5000);
		Creature.helmImages = new Image[2][2];
		Creature.shieldImages = new Image[2][2];
		Creature.wheelImages = new Image[2];
		Creature.flagImages = new Image[2];
		Creature.tileImages = new Image[2];
		Creature.pavementImages = new Image[2];
		Creature.frameBoxes = new short[][][]{{{17, 63, 28}, {23, 78, 20}, {22, 78, 23}, {9, 19, 46}, {9, 0, 46}}, {{18, 60, 29}, {22, 79, 24}, {22, 79, 23}, {11, 23, 42}, {11, -1, 42}}, {{17, 61, 31}, {24, 79, 19}, {23, 79, 22}, {12, 17, 42}, {12, 1, 42}}};
		Creature.flipBoxes = new short[][][]{{{26, 42, 22}, {24, 42, 24}}, {{22, 5, 27}, {0, 20, 67}}, {{23, 43, 26}, {23, 43, 26}}, {{9, 0, 47}, {23, 42, 26}}, {{26, 41, 23}}, {{24, 43, 25}}, {{25, 41, 23}}};
		Creature.frameWidth = 67;
		// 67 >> 1 gives 33, and 91 >> 1 gives 45.
		Creature.halfFrameWidth = 67 >> 1;
		Creature.frameHeight = 91;
		Creature.halfFrameHeight = 91 >> 1;
		Creature.regionX = 13;
		Creature.regionY = 27;
		Creature.regionOffsets = new int[]{0, 25, 23};
		Creature.regionYOffset = 71;
		Creature.regionRects = new byte[][]{{0, 0, 40, 51, 0}, {22, 51, 18, 20, 0}, {0, 51, 22, 20, 0}};
		Creature.regionBox = new byte[]{0, 0, 40, 35};
		Creature.frameOffsets = new byte[][][]{{{16, 58, 0, 2}, {20, 43, 0, 0}}, {{-2, 60, 0, 0}, {-2, 46, 0, 0}}};
		Creature.pathPoints = new Vector();
		Creature.pathSampleInterval = 2000;
		Creature.bubbleLifetime = 8000;
		Creature.positionReported = false;
	}

	/**
	 * Also drops localCreature and pathPoints, so setLocalCreature and cinitclone are needed again
	 * before creatures update or render.
	 */
	public static void clears() {
		Creature.waypoints = null;
		Creature.waypointLinks = null;
		Creature.routePoints = null;
		Creature.nodeEdges = null;
		Creature.currentNode = 0;
		Creature.lastRouteTime = 0L;
		Creature.routeDelay = 0;
		Creature.shieldImages = null;
		Creature.helmImages = null;
		Creature.wheelImages = null;
		Creature.flagImages = null;
		Creature.tileImages = null;
		Creature.pavementImages = null;
		Creature.backdropImage = null;
		Creature.nameBadgeImages = null;
		Creature.bubbleImages = null;
		Creature.iconImages = null;
		Creature.frameBoxes = null;
		Creature.flipBoxes = null;
		Creature.frameWidth = 0;
		Creature.halfFrameWidth = 0;
		Creature.frameHeight = 0;
		Creature.halfFrameHeight = 0;
		Creature.regionX = 0;
		Creature.regionY = 0;
		Creature.regionOffsets = null;
		Creature.regionYOffset = 0;
		Creature.regionRects = null;
		Creature.regionBox = null;
		Creature.spriteSheets = null;
		Creature.frameOffsets = null;
		Creature.drawX = 0;
		Creature.drawY = 0;
		Creature.drawWidth = 0;
		Creature.drawHeight = 0;
		Creature.flipSplit = 0;
		Creature.flipOffset = 0;
		Creature.flipRemainder = 0;
		Creature.pathPoints = null;
		Creature.pathSampleInterval = 0;
		Creature.bubbleLifetime = 0;
		Creature.localCreature = null;
		Creature.positionReported = false;
	}

	static {
		Static.regClass(22);
		cinitclone();
	}
}
