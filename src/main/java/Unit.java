/*
 * Models an avatar on an isometric farm scene: either a player character (kind 0) built from
 * layered item images, or a roaming creature (kind 1 to 3) drawn from five per-kind frames. Static
 * fields hold the shared images, sprite-box layout tables, a waypoint graph and route tables;
 * cinitclone fills the tables at class load, loadImages must run before any drawing, and clears
 * nulls everything again. Each frame, think moves the unit: the local player records its positions
 * into short path segments that Flags.sendPath broadcasts, remote players walk the received path
 * through stepToward and advancePath, and creatures hop between random linked route nodes. draw
 * then renders the creature frames, a staged two-frame pose, or the layered items via drawItems,
 * followed by the name, speech bubble and floating emote text.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Unit extends IsoTile {

    /**
     * Current node in waypoints, shared by every unit that calls wander, so two wandering units
     * would move one common cursor.
     */
    public static int waypointIndex;
    private static long lastWanderTime;
    private static int wanderDelay;
    /**
     * Sixteen x,y points that wander picks its targets around, each jittered by a few pixels.
     */
    private static short[][] waypoints;
    /**
     * Undirected edges as pairs of waypoint indexes; wander picks one edge touching waypointIndex.
     * The first eight pairs appear twice, so those edges are twice as likely to be drawn.
     */
    private static short[][] nodeLinks;
    /**
     * Undirected edges between the eight node indexes of one routes row, used by creatures in
     * think.
     */
    private static short[][] pathLinks;
    /**
     * Creature route nodes indexed as routes[routeIndex][linkIndex] giving x,y; there are two rows
     * of eight nodes.
     */
    public static short[][][] routes;
    /**
     * lastMoveTime and moveDelay time a creature's next hop to a new route node.
     */
    private long lastMoveTime;
    private int moveDelay;
    /**
     * Creature's current node in routes[routeIndex], changed only along pathLinks edges.
     */
    public int linkIndex;
    /**
     * While paused, moving is forced false and savedMoving keeps the value to restore.
     */
    private boolean paused = false;
    private boolean savedMoving;
    public byte phase;
    /**
     * Two alternating frames of the staged pose, set by setStage and cleared by resetStage.
     */
    private Image[] currentImages;
    private static Image[][] headImages;
    private static Image[][] bodyImages;
    private static Image[] hairImages;
    private static Image[] legImages;
    private static Image[] shadowImages;
    private static Image[] mouthImages;
    private static Image background;
    private static Image[] bubbleIcon;
    /**
     * Overlay images per action, indexed [action - 1][frame][0 normal, 1 mirrored].
     */
    private static Image[][][] tailImages;
    public static Image[][] bigImage;
    /**
     * Creature frames [0 body, 1 and 2 legs, 3 and 4 head][0 normal, 1 mirrored]; null for kind 0.
     */
    private Image[][] frames;
    public int routeIndex;
    /**
     * Per creature kind, five entries of {x, y, width} inside the sprite box, matching frames;
     * width is needed to mirror x.
     */
    private static short[][][] frameOffsets;
    /**
     * Per action overlay, one or two entries of {x, y, width} matching tailImages.
     */
    private static short[][][] itemOffsets;
    /**
     * Width of the sprite box; mirrored drawing places a part of width w at screenWidth - x - w
     * instead of x.
     */
    private static int screenWidth;
    private static int halfWidth;
    /**
     * Height of the sprite box; origin is its bottom-centre, so the box top-left is (originX -
     * halfWidth, originY - viewHeight).
     */
    public static int viewHeight;
    public static int halfHeight;
    private static int shadowX;
    private static int shadowY;
    private static int[] xOffsets;
    private static int yOffsetBase;
    /**
     * Source regions {x, y, w, h} in the 40-pixel-wide base image: entry 0 is the upper body,
     * entries 1 and 2 the two leg frames.
     */
    private static byte[][] itemRegions;
    private static byte[] shadowRegion;
    private static Image[][] stageImages;
    /**
     * Per stage and frame {imageX, imageY, itemDx, itemDy}: where the staged pose image goes and
     * how far items are shifted.
     */
    private static byte[][][] regionTable;
    /**
     * Scratch values for the item currently drawn by drawItems; they are overwritten for each
     * item.
     */
    private static int itemX;
    private static int itemY;
    private static int itemWidth;
    private static int itemHeight;
    private static int clipWidth;
    private static int clipStart;
    private static int clipRest;
    /**
     * Non-negative per-unit offset added to Display2.tick so units do not animate in lockstep.
     */
    private int seed;
    public long startTime;
    /**
     * Nonzero selects a tail overlay in drawItems and hides the head item; think resets it 15
     * seconds after it was set.
     */
    public int action;
    private long actionTime;
    /**
     * Staged pose 1 or 2, 0 for none; think ends it after 45 seconds.
     */
    private int stage;
    private long stageTime;
    public static Unit current;
    public int kind;
    /**
     * Set once the out-of-bounds report for this remote unit has been sent, so it is sent at most
     * once.
     */
    private boolean reported;
    /**
     * 1 faces right, -1 faces left; selects normal or mirrored images.
     */
    public int facing;
    public boolean moving;
    public boolean isLocal;
    public int playerId;
    public String name;
    public byte itemType;
    public Vector items;
    private static Vector pathPoints;
    public boolean visible;
    public short[][] path;
    private int lastFacing;
    /**
     * Facing adopted when the path ends; creatures set it to their travel direction.
     */
    public int dirSign;
    /**
     * End point and facing of the last path sent, used by endRecord to skip sending an unchanged
     * segment.
     */
    private int lastX;
    private int lastY;
    private boolean recording;
    /**
     * Milliseconds per recorded path segment; idleTimeout is a player's speech-bubble lifetime.
     */
    private static int recordInterval;
    private static int idleTimeout;
    /**
     * Index of the path point being walked to; -1 makes the next advancePath start at point 0.
     */
    public int pathIndex;
    /**
     * Current step target; (0,0) means no target, so stepToward treats the point (0,0) as unset.
     */
    public int targetX;
    public int targetY;
    private long bubbleTime;
    private TextBubble bubble;
    private boolean hasBubbleText;
    private String bubbleText;
    private Image bubbleIconInstance;
    private long emoteTime;
    /**
     * Static, so the initial position broadcast in think happens once until clears or cinitclone
     * resets it.
     */
    public static boolean startSent;
    private long recordStart;

    static {
        Static.regClass(22);
        // Builds the tables at class load; the image arrays stay empty until loadImages runs.
        cinitclone();
    }

    /**
     * Creatures (kind nonzero) load their five frames here; a player keeps frames null and is
     * drawn from items instead.
     */
    public Unit(int playerId, int kind) {
        super((byte) 1, 160, 200, -27, -15, 54, 27, null);
        this.reported = false;
        this.facing = 1;
        this.isLocal = false;
        this.name = "";
        this.items = new Vector();
        this.visible = true;
        this.routeIndex = 0;
        this.recording = false;
        this.pathIndex = 0;
        this.currentImages = new Image[2];
        this.targetX = 0;
        this.targetY = 0;
        // Creature hop interval: 4000 ms plus a random amount, redrawn after each hop in think.
        this.moveDelay = 4000 + MathUtil.random(7000);
        this.playerId = playerId;
        this.isLocal = (playerId == Game.player.id);
        // Adding playerId to the time seed keeps units created in the same millisecond apart; abs
        // keeps it non-negative so tick plus seed stays usable with %.
        this.seed = MathUtil.abs(new Random(System.currentTimeMillis() + playerId).nextInt());
        this.startTime = System.currentTimeMillis();
        this.action = 0;
        this.kind = kind;
        // Kinds other than 1, 2 or 3 leave frames with null entries, which draw and the mirror
        // loop would hit.
        if (kind != 0) {
            this.frames = new Image[5][2];
            Resources2.open("/profile.dat");
            switch (kind) {
                case 1: {
                    this.frames[0][0] = Resources2.getImage(47);
                    this.frames[1][0] = Resources2.getImage(48);
                    this.frames[2][0] = Resources2.getImage(49);
                    this.frames[3][0] = Resources2.getImage(50);
                    this.frames[4][0] = Resources2.getImage(51);
                    break;
                }
                case 2: {
                    this.frames[0][0] = Resources2.getImage(52);
                    this.frames[1][0] = Resources2.getImage(53);
                    this.frames[2][0] = Resources2.getImage(54);
                    this.frames[3][0] = Resources2.getImage(55);
                    this.frames[4][0] = Resources2.getImage(56);
                    break;
                }
                case 3: {
                    this.frames[0][0] = Resources2.getImage(57);
                    this.frames[1][0] = Resources2.getImage(58);
                    this.frames[2][0] = Resources2.getImage(59);
                    this.frames[3][0] = Resources2.getImage(60);
                    this.frames[4][0] = Resources2.getImage(61);
                    break;
                }
            }
            // Column 1 holds a mirrored copy of each frame for drawing when facing is -1.
            for (int i = 0; i < 5; ++i) {
                this.frames[i][1] = MathUtil.mirror(this.frames[i][0]);
            }
        }
    }

    public static void setCurrent(final Unit current) {
        Unit.current = current;
        // Keeps Session.currentUnit equal to Unit.current; setPaused on a creature reads current,
        // so it must be set first.
        Session.currentUnit = current;
    }

    /**
     * Each call restarts the bubble timer and reuses one TextBubble per unit; think drops it after
     * 4 s for creatures or idleTimeout for players.
     */
    public final void showSpeech(final String bubbleText) {
        this.bubbleTime = System.currentTimeMillis();
        if (this.bubble == null) {
            this.bubble = new TextBubble();
        }
        this.bubble.setText(bubbleText);
    }

    /**
     * n 1 shows the icon beside the text; 2 and 3 pause the unit and start stage 2 or 1; -2 and -3
     * end the stage and unpause. bubbleText must be non-null because its length is read.
     */
    public final void setEmote(final int n, final String bubbleText) {
        this.bubbleIconInstance = null;
        switch (n) {
            case 1: {
                // Any exception, for example bubbleIcon not yet loaded, leaves the icon null and
                // the text is still shown.
                try {
                    this.bubbleIconInstance = Unit.bubbleIcon[0];
                    break;
                } catch (Exception ex) {
                    break;
                }
            }
            case 2:
            case -2: {
                if (n > 0) {
                    this.setPaused(true);
                    this.setStage(2);
                    break;
                }
                this.setPaused(false);
                this.resetStage();
                break;
            }
            case 3:
            case -3: {
                if (n > 0) {
                    this.setPaused(true);
                    this.setStage(1);
                    break;
                }
                this.setPaused(false);
                this.resetStage();
                break;
            }
        }
        this.bubbleText = bubbleText;
        this.emoteTime = System.currentTimeMillis();
        this.hasBubbleText = (this.bubbleText.length() > 0);
    }

    /**
     * When this is the local unit and b is true, the action is sent as bytes 9, 16, action in a
     * type-108 packet; remote units only update locally.
     */
    public final void sendCommand(final int n, final boolean b) {
        this.action = n;
        this.actionTime = System.currentTimeMillis();
        if (this.isLocal && b) {
            final byte b2 = (byte) n;
            final Packet packet = new Packet(108);
            // Write failures are ignored and the packet is sent regardless.
            try {
                packet.stream().writeByte(9);
                packet.stream().writeByte(16);
                packet.stream().writeByte(b2);
            } catch (Exception ex) {
            }
            Network.instance.send(packet);
            packet.release();
        }
        // Clearing stage makes draw fall back to the layered-items path.
        this.stage = 0;
    }

    /**
     * Disables menu input and farm interaction for the local unit until resetStage or the 45 s
     * timeout in think; action is cleared so no overlay shows during the pose.
     */
    private void setStage(final int stage) {
        this.stage = stage;
        this.stageTime = System.currentTimeMillis();
        this.action = 0;
        if (this.isLocal) {
            MenuController.inputEnabled = false;
            Farm.interactionEnabled = false;
        }
        Resources2.open("/profile.dat");
        switch (stage) {
            case 1: {
                this.currentImages[0] = Unit.stageImages[0][0];
                this.currentImages[1] = Unit.stageImages[0][1];
                return;
            }
            case 2: {
                this.currentImages[0] = Unit.stageImages[1][0];
                this.currentImages[1] = Unit.stageImages[1][1];
                break;
            }
            default: {}
        }
    }

    /**
     * Restores input for the local unit; draw uses the items path again once stage is 0.
     */
    private void resetStage() {
        this.stage = 0;
        this.currentImages[0] = null;
        this.currentImages[1] = null;
        if (this.isLocal) {
            MenuController.inputEnabled = true;
            Farm.interactionEnabled = true;
        }
    }

    /**
     * A target at exactly originX counts as not to the right, so the unit faces left.
     */
    public final void faceTarget(final int n) {
        if (this.originX < n) {
            this.facing = 1;
            this.dirSign = 1;
            return;
        }
        this.facing = -1;
        this.dirSign = -1;
    }

    /**
     * facing and moving are set before the bounds and block check, so a refused move still turns
     * the unit. Example outside scene 29: originX 615 with n 10 clamps to 620; if
     * Farm.isBlocked(620, y) is true, nothing moves and false is returned.
     */
    public final boolean moveBy(final int n, final int n2, final int facing) {
        if (facing != 0) {
            this.facing = facing;
        }
        this.moving = true;
        int a;
        int a2;
        if (Farm.sceneType == 29) {
            a = MathUtil.clamp(this.originX + n, 20, 300);
            a2 = MathUtil.clamp(this.originY + n2, 115, 310);
        } else {
            a = MathUtil.clamp(this.originX + n, 20, 620);
            a2 = MathUtil.clamp(this.originY + n2, 50, 213);
        }
        if (Farm.isBlocked(a, a2)) {
            return false;
        }
        this.originX = a;
        this.originY = a2;
        return true;
    }

    public final void drawImage() {
        this.draw(true);
    }

    /**
     * b controls whether the name is drawn for the local unit and remote units; a focused unit
     * shows its name either way.
     */
    public final void draw(final boolean b) {
        if (!this.visible) {
            return;
        }
        // Creature branch: body, legs and head frames positioned by frameOffsets[kind - 1], then
        // name and bubble, then return.
        if (this.kind != 0) {
            final Unit unit = this;
            final int n = unit.kind - 1;
            int legFrame;
            // While moving, leg frames 1 and 2 alternate every 4 ticks; otherwise frame 1 stays.
            if (unit.moving && (Display2.tick + unit.seed) % 8 < 4) {
                legFrame = 2;
            } else {
                legFrame = 1;
            }
            int n2;
            if (unit.action == 2) {
                // During action 2 the head alternates frames 3 and 4 every 8 ticks.
                n2 = 3 + (Display2.tick + unit.seed >> 3) % 2;
            } else {
                n2 = 3;
            }
            final int n3 = unit.originX - Unit.halfWidth;
            final int n4 = unit.originY - Unit.viewHeight;
            Display2.graphics.translate(n3, n4);
            Display2.graphics.drawImage(Unit.background, Unit.halfWidth, 84, 17);
            final short[][] array = Unit.frameOffsets[n];
            if (unit.facing == 1) {
                Display2.graphics.drawImage(unit.frames[0][0], (int) array[0][0], (int) array[0][1], 0);
                Display2.graphics.drawImage(unit.frames[legFrame][0], (int) array[legFrame][0], (int) array[legFrame][1], 0);
                Display2.graphics.drawImage(unit.frames[n2][0], (int) array[n2][0], (int) array[n2][1], 0);
            } else {
                // Mirrored x is screenWidth - width - x; for kind 1 body {17, 63, 28} that gives
                // 67 - 28 - 17 = 22.
                Display2.graphics.drawImage(unit.frames[0][1], Unit.screenWidth - (int) array[0][2] - (int) array[0][0], (int) array[0][1], 0);
                Display2.graphics.drawImage(unit.frames[legFrame][1], Unit.screenWidth - (int) array[legFrame][2] - (int) array[legFrame][0], (int) array[legFrame][1], 0);
                Display2.graphics.drawImage(unit.frames[n2][1], Unit.screenWidth - (int) array[n2][2] - (int) array[n2][0], (int) array[n2][1], 0);
            }
            Display2.graphics.translate(-n3, -n4);
            ImageLoader.Fonts.drawString(Display2.graphics, unit.name, unit.originX, unit.originY - Unit.viewHeight + 2, 17);
            if (unit.bubble != null) {
                // The bubble sits beside the creature on the side it faces, its centre 25 pixels
                // plus half its width from originX.
                unit.bubble.draw(unit.originX + (25 + (unit.bubble.width >> 1)) * unit.facing, unit.originY - Unit.viewHeight + 27 + unit.bubble.height, false);
            }
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        // Staged branch: shifted items under the pose frame from regionTable; items are topped up
        // first so the defaults exist.
        if (this.stage != 0) {
            final Unit unit2 = this;
            if (unit2.items == null) {
                unit2.items = new Vector();
                fillAndSort(unit2.items, this.itemType);
            } else if (unit2.items.size() < 4) {
                fillAndSort(unit2.items, this.itemType);
            }
            final int n5 = unit2.stage - 1;
            // Pose frame toggles between 0 and 1 every 8 ticks.
            final int n6 = (Display2.tick >> 3) % 2;
            final int n7 = unit2.originX - Unit.halfWidth;
            final int n8 = unit2.originY - Unit.viewHeight;
            final int n9 = Unit.regionTable[n5][n6][2];
            final int n10 = Unit.regionTable[n5][n6][3];
            Display2.graphics.translate(n7, n8);
            Display2.graphics.drawImage(Unit.background, Unit.halfWidth, 84, 17);
            Display2.graphics.translate(n9, n10);
            Display2.graphics.drawRegion(Unit.shadowImages[0], (int) Unit.shadowRegion[0], (int) Unit.shadowRegion[1], (int) Unit.shadowRegion[2], (int) Unit.shadowRegion[3], 0, Unit.shadowX, Unit.shadowY, 20);
            for (int i = 0; i < unit2.items.size(); ++i) {
                Item item = (Item) unit2.items.elementAt(i);
                item.image = ImageLoader.load(item.imagePath, false);
                // A width of 1 or less is taken as an image that failed to load, and a default
                // item of the same type is drawn instead.
                if (item.image.getWidth() <= 1) {
                    item = createItem(item.type, unit2.itemType);
                }
                // Only type 2 and 3 items are drawn here, plus type 4 on frame 0 only.
                if (item != null && ((item.type == 4 && n6 == 0) || item.type == 2 || item.type == 3)) {
                    Display2.graphics.drawImage(item.image, item.x, item.y, 0);
                }
            }
            Display2.graphics.translate(-n9, -n10);
            Display2.graphics.drawImage(unit2.currentImages[n6], (int) Unit.regionTable[n5][n6][0], (int) Unit.regionTable[n5][n6][1], 0);
            Display2.graphics.translate(-n7, -n8);
        } else {
            drawItems(this.items, this.itemType, this.originX, this.originY, this.facing, this.moving, this.seed, this.action);
        }
        // Own unit with namesVisible, or the unit the player has focused, shows the icon plus
        // name; other remote units show the plain name when b is true.
        if ((Game.player.namesVisible && this.isLocal && b) || Game.player.focusedId == this.playerId) {
            if (this.name.length() > 0) {
                // Icon is placed just left of the centred name, whose half width is subtracted.
                Display2.graphics.drawImage(Unit.bubbleIcon[0], this.originX - Unit.bubbleIcon[0].getWidth() - (ImageLoader.Fonts.stringWidth(this.name) >> 1), this.originY - Unit.viewHeight + 6, 0);
                ImageLoader.Fonts.drawString(Display2.graphics, this.name, this.originX, this.originY - Unit.viewHeight + 2, 17);
            }
        } else if (!this.isLocal && b) {
            ImageLoader.Fonts.drawString(Display2.graphics, this.name, this.originX, this.originY - Unit.viewHeight + 2, 17);
        }
        if (this.bubble != null) {
            this.bubble.draw(this.originX, this.originY - Unit.viewHeight + 23, true);
        }
        if (this.hasBubbleText) {
            // Emote text rises one pixel per 50 ms for 3200 ms, 64 pixels in all; after that the
            // text, flag and icon are cleared.
            final int n11 = (int) (currentTimeMillis - this.emoteTime);
            if (n11 < 3200) {
                final int n12 = this.originY - Unit.viewHeight + 10 - n11 / 50;
                int n13 = 0;
                if (this.bubbleIconInstance != null) {
                    // With an icon, the text shifts 4 pixels right to make room for it.
                    n13 = 4;
                    Display2.graphics.drawImage(this.bubbleIconInstance, this.originX - this.bubbleIconInstance.getWidth() - (ImageLoader.Fonts.textWidth(this.bubbleText) >> 1) + 4, n12 + 7, 6);
                }
                ImageLoader.Fonts.drawString(Display2.graphics, this.bubbleText, this.originX + n13 + 1, n12, 17);
                return;
            }
            this.hasBubbleText = false;
            this.bubbleIconInstance = null;
            this.bubbleText = null;
        }
    }

    /**
     * Draws a player sprite: b item type, n and n2 origin, n3 facing, b2 moving, n4 seed, n5
     * action. It translates to the sprite box, draws the base body and legs, then each item in
     * vector order, then the action overlay, and translates back.
     */
    public static void drawItems(final Vector vector, final byte b, int n, final int n2, int n3, boolean b2, final int n4, final int n5) {
        final int n6 = Display2.tick + n4;
        // n7 is 1 for the second walking frame, on 4 of every 8 ticks while moving.
        final int n7 = (b2 && n6 % 8 < 4) ? 1 : 0;
        final boolean b3 = n5 != 0;
        int n8;
        // n8 picks leg region 2 while in the second walking frame and region 1 otherwise.
        if (n7 != 0) {
            n8 = 2;
        } else {
            n8 = 1;
        }
        // idle bobbing offset while standing still
        int n10 = 0;
        if (!b2) {
            // Idle bob of 0 or 1 pixel, flipping every 32 ticks.
            n10 = (n6 >> 5) % 2;
        }
        n = n - Unit.halfWidth;
        final int n9 = n2 - Unit.viewHeight;
        Display2.graphics.translate(n, n9);
        Display2.graphics.drawImage(Unit.background, Unit.halfWidth, 84, 17);
        if (n3 == 1) {
            // Facing right: upper body at (shadowX, shadowY + bob), then the leg region at
            // xOffsets[n8].
            Display2.graphics.drawRegion(Unit.shadowImages[(n3 == 1) ? 0 : 1], (int) Unit.itemRegions[0][0], (int) Unit.itemRegions[0][1], (int) Unit.itemRegions[0][2], (int) Unit.itemRegions[0][3], 0, Unit.shadowX, Unit.shadowY + n10, 0);
            Display2.graphics.drawRegion(Unit.shadowImages[(n3 == 1) ? 0 : 1], (int) Unit.itemRegions[n8][0], (int) Unit.itemRegions[n8][1], (int) Unit.itemRegions[n8][2], (int) Unit.itemRegions[n8][3], 0, Unit.xOffsets[n8], Unit.yOffsetBase, 0);
        } else {
            // Facing left: the source x is flipped inside the 40-pixel mirrored image as 40 - x -
            // w, and the destination as screenWidth - x - w. Example upper body {0, 0, 40, 51}:
            // source x 0, destination 67 - 13 - 40 = 14.
            Display2.graphics.drawRegion(Unit.shadowImages[(n3 == 1) ? 0 : 1], 40 - Unit.itemRegions[0][0] - Unit.itemRegions[0][2], (int) Unit.itemRegions[0][1], (int) Unit.itemRegions[0][2], (int) Unit.itemRegions[0][3], 0, Unit.screenWidth - Unit.shadowX - 40, Unit.shadowY + n10, 0);
            Display2.graphics.drawRegion(Unit.shadowImages[(n3 == 1) ? 0 : 1], 40 - Unit.itemRegions[n8][0] - Unit.itemRegions[n8][2], (int) Unit.itemRegions[n8][1], (int) Unit.itemRegions[n8][2], (int) Unit.itemRegions[n8][3], 0, Unit.screenWidth - Unit.xOffsets[n8] - (int) Unit.itemRegions[n8][2], Unit.yOffsetBase, 0);
        }
        // A null list is replaced by a local default list; the caller's vector is only filled in
        // place when it already exists.
        Vector vector2 = vector;
        if (vector2 == null) {
            vector2 = new Vector();
            fillAndSort(vector2, b);
        } else if (vector2.size() < 4) {
            fillAndSort(vector2, b);
        }
        for (int i = 0; i < vector2.size(); ++i) {
            Item item = (Item) vector2.elementAt(i);
            // The second argument asks the loader for the mirrored image when facing left.
            Image a = ImageLoader.load(item.imagePath, n3 == -1);
            if (a.getWidth() <= 1) {
                item = createItem(item.type, b);
                if (item != null) {
                    if (n3 == 1) {
                        a = item.image;
                    } else {
                        // The fallback uses the item's own image for right and altImage for left.
                        a = item.altImage;
                    }
                }
            }
            if (item != null) {
                Unit.itemX = item.x;
                Unit.itemY = item.y;
                Unit.itemWidth = a.getWidth();
                Unit.itemHeight = a.getHeight();
                // Type 4 is skipped while an action is active; otherwise, during one 5-tick slot
                // in every 80 ticks, mouthImages are drawn in its place.
                if (item.type == 4 && (n6 / 5 % 16 == 13 || b3)) {
                    if (b3) {
                        continue;
                    }
                    if (n3 == 1) {
                        Display2.graphics.drawImage(Unit.mouthImages[0], 26, n10 + 46, 0);
                    } else {
                        Display2.graphics.drawRegion(Unit.mouthImages[1], 0, 0, 23, 13, 0, Unit.screenWidth - 26 - 23, n10 + 46, 0);
                    }
                } else if (item.type == 8 || item.type == 9) {
                    Unit.clipWidth = Unit.screenWidth - Unit.itemX;
                    if (item.type == 9) {
                        // Example with itemX 26 and image width 50: clipWidth 41, then clipStart
                        // 50 - 41 + 1 = 10 for type 8 (or 6 for type 9) and clipRest 40.
                        Unit.clipStart = Unit.itemWidth - Unit.clipWidth - 3;
                    } else {
                        Unit.clipStart = Unit.itemWidth - Unit.clipWidth + 1;
                    }
                    Unit.clipRest = Unit.itemWidth - Unit.clipStart;
                    if (n3 == 1) {
                        if (n7 == 0) {
                            Display2.graphics.drawRegion(a, 0, 0, Unit.clipWidth, Unit.itemHeight, 0, Unit.itemX, Unit.itemY, 0);
                        } else {
                            Display2.graphics.drawRegion(a, Unit.clipStart, 0, Unit.clipRest, Unit.itemHeight, 0, 0, Unit.itemY, 0);
                        }
                    } else if (n7 == 0) {
                        Display2.graphics.drawRegion(a, Unit.clipStart, 0, Unit.clipRest, Unit.itemHeight, 0, Unit.clipWidth - Unit.clipRest, Unit.itemY, 0);
                    } else {
                        Display2.graphics.drawRegion(a, 0, 0, Unit.clipWidth, Unit.itemHeight, 0, Unit.itemX + Unit.clipWidth - Unit.clipRest, Unit.itemY, 0);
                    }
                } else if (n3 == 1) {
                    Display2.graphics.drawImage(a, Unit.itemX, Unit.itemY + n10, 0);
                } else {
                    // Other items are mirrored by x' = screenWidth - x - imageWidth and bob with
                    // the body.
                    Display2.graphics.drawImage(a, Unit.screenWidth - Unit.itemX - Unit.itemWidth, Unit.itemY + n10, 0);
                }
            }
        }
        // Overlay for action n5 uses tailImages[n5 - 1]; entries with two frames alternate every 8
        // ticks.
        if (n5 != 0) {
            final int n12 = n5 - 1;
            int n13 = 0;
            if (Unit.tailImages[n12].length == 2) {
                n13 = (Display2.tick + n4 >> 3) % 2;
            }
            final short[] array = Unit.itemOffsets[n12][n13];
            if (n3 == 1) {
                Display2.graphics.drawImage(Unit.tailImages[n12][n13][0], array[0], array[1] + n10, 0);
            } else {
                Display2.graphics.drawImage(Unit.tailImages[n12][n13][1], Unit.screenWidth - array[0] - array[2], array[1] + n10, 0);
            }
        }
        Display2.graphics.translate(-n, -n9);
    }

    /**
     * The passed vector is completed and sorted in place, then kept by reference.
     */
    public final void setItems(final Vector items) {
        fillAndSort(items, this.itemType);
        this.items = items;
    }

    /**
     * Guarantees one item each of types 4, 2, 8 and 7 by appending defaults, then sorts by
     * ascending sortOrder. itemType -1 becomes 1; other values must be 0 or 1, since createItem
     * indexes two-entry image arrays with it.
     */
    public static void fillAndSort(final Vector vector, int itemType) {
        if (vector == null) {
            return;
        }
        if (itemType == -1) {
            itemType = 1;
        }
        final boolean[] array = {false, false, false, false};
        // Duplicates of a type are kept; the flags only record presence.
        for (int size = vector.size(), i = 0; i < size; ++i) {
            switch (((Item) vector.elementAt(i)).type) {
                case 4: {
                    array[0] = true;
                    continue;
                }
                case 2: {
                    array[1] = true;
                    continue;
                }
                case 8: {
                    array[2] = true;
                    continue;
                }
                case 7: {
                    array[3] = true;
                    continue;
                }
            }
        }
        if (!array[0]) {
            vector.addElement(createItem(4, (byte) itemType));
        }
        if (!array[1]) {
            vector.addElement(createItem(2, (byte) itemType));
        }
        if (!array[2]) {
            vector.addElement(createItem(8, (byte) itemType));
        }
        if (!array[3]) {
            vector.addElement(createItem(7, (byte) itemType));
        }
        // Exchange sort: after pass j, slot j holds the lowest sortOrder among slots j to the end.
        // Equal values are never swapped, but order is not otherwise preserved.
        for (int size2 = vector.size(), j = 0; j < size2 - 1; ++j) {
            for (int k = j + 1; k < size2; ++k) {
                final Item item = (Item) vector.elementAt(j);
                final Item item2 = (Item) vector.elementAt(k);
                if (item2.sortOrder < item.sortOrder) {
                    vector.setElementAt(item2, j);
                    vector.setElementAt(item, k);
                }
            }
        }
    }

    /**
     * Builds a default item of type 4, 2, 7 or 8 from the loaded base images; head and body
     * positions depend on b. Any other type returns null, and callers check for it.
     */
    private static Item createItem(final int n, final byte b) {
        switch (n) {
            case 4: {
                final Item item = new Item(4, 23, (b == 0) ? 43 : 44, -4, Unit.headImages[b][0], Unit.headImages[b][1]);
                item.imagePath = "";
                return item;
            }
            case 2: {
                final Item item2 = new Item(2, (b == 0) ? 5 : 10, (b == 0) ? 23 : 19, -5, Unit.bodyImages[b][0], Unit.bodyImages[b][1]);
                item2.imagePath = "";
                return item2;
            }
            case 7: {
                final Item item3 = new Item(7, 23, 60, -2, Unit.legImages[0], Unit.legImages[1]);
                item3.imagePath = "";
                return item3;
            }
            case 8: {
                final Item item4 = new Item(8, 26, 71, -3, Unit.hairImages[0], Unit.hairImages[1]);
                item4.imagePath = "";
                return item4;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Does nothing on a free spot; from a blocked spot the unit jumps to the position
     * Farm.findFreeSpot returns.
     */
    public final void snapToGrid() {
        if (!Farm.isBlocked(this.originX, this.originY)) {
            return;
        }
        if (Farm.isBlocked(this.originX, this.originY - 4) && Farm.isBlocked(this.originX + 4, this.originY) && Farm.isBlocked(this.originX, this.originY + 4)) {
            Farm.isBlocked(this.originX - 4, this.originY);
        }
        final int[] freeSpot = Farm.findFreeSpot(this.originX, this.originY);
        this.originX = freeSpot[0];
        this.originY = freeSpot[1];
    }

    /**
     * pathPoints is static and cleared here, so only one unit should record at a time.
     */
    private void startRecord() {
        this.recordStart = System.currentTimeMillis();
        this.recording = true;
        Unit.pathPoints.removeAllElements();
    }

    private void endRecord() {
        this.recording = false;
        // The current position is always appended, so the list holds at least one point.
        Unit.pathPoints.addElement(new Point(this.originX, this.originY, 0));
        if (Unit.pathPoints.isEmpty()) {
            return;
        }
        this.path = new short[Unit.pathPoints.size()][2];
        for (int i = 0; i < Unit.pathPoints.size(); ++i) {
            final Point point = (Point) Unit.pathPoints.elementAt(i);
            this.path[i][0] = (short) point.x;
            this.path[i][1] = (short) point.y;
        }
        // A segment is sent only if its end point or facing differs from the last sent one;
        // pathIndex -1 also restarts local path walking.
        if (this.path[Unit.pathPoints.size() - 1][0] != this.lastX || this.path[Unit.pathPoints.size() - 1][1] != this.lastY || this.lastFacing != this.facing) {
            this.pathIndex = -1;
            this.lastFacing = this.facing;
            this.lastX = this.path[Unit.pathPoints.size() - 1][0];
            this.lastY = this.path[Unit.pathPoints.size() - 1][1];
            Flags.sendPath(Game.roomId, this.playerId, (byte) this.lastFacing, Unit.pathPoints.size(), this.path);
        }
    }

    /**
     * Target equals origin, so stepToward sees the unit as arrived and moves on to any path.
     */
    public final void randomSpawn() {
        Unit.waypointIndex = MathUtil.random(Unit.waypoints.length);
        this.originX = Unit.waypoints[Unit.waypointIndex][0];
        this.originY = Unit.waypoints[Unit.waypointIndex][1];
        this.targetX = this.originX;
        this.targetY = this.originY;
    }

    /**
     * Every wanderDelay ms, steps along a random nodeLinks edge from the shared waypointIndex and
     * aims near the other end. Each of the 16 waypoints appears in some edge, so the candidate
     * list is never empty.
     */
    public final void wander() {
        if (System.currentTimeMillis() - Unit.lastWanderTime > Unit.wanderDelay) {
            final Vector<Integer> vector = new Vector<Integer>();
            for (int i = 0; i < Unit.nodeLinks.length; ++i) {
                if (Unit.nodeLinks[i][0] == Unit.waypointIndex || Unit.nodeLinks[i][1] == Unit.waypointIndex) {
                    vector.addElement(new Integer(i));
                }
            }
            final int intValue = vector.elementAt(MathUtil.random(vector.size()));
            if (Unit.nodeLinks[intValue][0] == Unit.waypointIndex) {
                Unit.waypointIndex = Unit.nodeLinks[intValue][1];
            } else {
                Unit.waypointIndex = Unit.nodeLinks[intValue][0];
            }
            this.path = new short[1][2];
            // Target is the waypoint jittered by a few pixels in each axis.
            this.path[0][0] = (short) (Unit.waypoints[Unit.waypointIndex][0] - 3 + MathUtil.random(6));
            this.path[0][1] = (short) (Unit.waypoints[Unit.waypointIndex][1] - 3 + MathUtil.random(6));
            this.pathIndex = -1;
            Unit.lastWanderTime = System.currentTimeMillis();
            // Next wander interval is 2000 ms plus a random amount.
            Unit.wanderDelay = 2000 + MathUtil.random(5000);
        }
        // On arrival the unit faces the centre: right when left of x 160, left otherwise.
        if (this.stepToward()) {
            this.facing = ((this.originX < 160) ? 1 : -1);
        }
    }

    /**
     * Creatures turn toward Unit.current when paused, which must then be non-null; unpausing
     * restores the saved moving flag.
     */
    public final void setPaused(final boolean paused) {
        this.paused = paused;
        if (paused) {
            this.savedMoving = this.moving;
            this.moving = false;
            if (this.kind != 0) {
                this.faceTarget(current.originX);
            }
            return;
        }
        this.moving = this.savedMoving;
    }


    public final void onUpdate() {
        this.think(true);
    }
    /**
     * Per-frame update. Creatures use the route graph and return early; players record (local) or
     * follow (remote) paths, then shared timeouts expire bubble, action and stage. b permits the
     * local snapToGrid.
     */
    public final void think(boolean b) {
        if (kind != 0) {
            Unit u = this;
            // centerY is kept 14 pixels below the top of the unit's height for the caller's use.
            u.centerY = u.originY - u.height + 14;
            if (u.action != 0 && System.currentTimeMillis() - u.actionTime > 15000L) u.action = 0;
            if (u.bubble != null && System.currentTimeMillis() - u.bubbleTime > 4000L) u.bubble = null;
            if (u.paused) {
                // A paused creature stays still until Farm.nearbyObject becomes null.
                if (Farm.nearbyObject == null) u.setPaused(false);
                return;
            }
            // Same hop scheme as wander, but per unit over pathLinks and routes[routeIndex]; every
            // node 0 to 7 appears in pathLinks, so a neighbour always exists.
            if (System.currentTimeMillis() - u.lastMoveTime > u.moveDelay) {
                Vector<Integer> v = new Vector<Integer>();
                for (int i = 0; i < pathLinks.length; i++) {
                    if (pathLinks[i][0] == u.linkIndex || pathLinks[i][1] == u.linkIndex)
                        v.addElement(new Integer(i));
                }
                int ri = v.elementAt(MathUtil.random(v.size()));
                if (pathLinks[ri][0] == u.linkIndex) u.linkIndex = pathLinks[ri][1]; else u.linkIndex = pathLinks[ri][0];
                u.path = new short[1][2];
                u.path[0][0] = (short)(routes[u.routeIndex][u.linkIndex][0] - 3 + MathUtil.random(6));
                u.path[0][1] = (short)(routes[u.routeIndex][u.linkIndex][1] - 3 + MathUtil.random(6));
                u.pathIndex = -1;
                // dirSign records travel direction so advancePath faces that way on arrival.
                u.dirSign = (u.path[0][0] > u.originX) ? 1 : -1;
                u.lastMoveTime = System.currentTimeMillis();
                u.moveDelay = 4000 + MathUtil.random(7500);
            }
            u.stepToward();
            return;

        }

        long now = System.currentTimeMillis();
        centerY = originY - height + 14;

        if (isLocal) {
            if (b) snapToGrid();
            // Ten seconds after creation, the local unit broadcasts its position once as a
            // one-point path.
            if (!startSent && now - startTime > 10000L) {
                short[][] p = new short[1][2];
                p[0][0] = (short)current.originX;
                p[0][1] = (short)current.originY;
                Flags.sendPath(Game.roomId, current.playerId, (byte)current.facing, 1, p);
                startSent = true;
            }
            // Recording restarts right after each flush, so the local player always has an open
            // segment.
            if (!recording) {
                startRecord();
            } else if (recording) {
                // Each recordInterval (2000 ms) the segment is sent by endRecord and a new one
                // begun.
                if (now - recordStart >= recordInterval) {
                    endRecord(); startRecord();
                } else {
                    Unit u = this;
                    Point p = new Point(u.originX, u.originY, 0);
                    // drop the middle point when the last three points lie on one axis-aligned line
                    if (pathPoints.size() >= 2) {
                        Point pa = (Point)pathPoints.elementAt(pathPoints.size()-2);
                        Point pb = (Point)pathPoints.elementAt(pathPoints.size()-1);
                        Point pc = p;
                        // Example: (10,5), (10,9), (10,12) share x with y in order, so (10,9) is
                        // dropped; diagonal runs are kept.
                        boolean sameX = (pa.x == pb.x && pb.x == pc.x) && ((pa.y <= pb.y && pb.y <= pc.y) || (pc.y <= pb.y && pb.y <= pa.y));
                        boolean sameY = (pa.y == pb.y && pb.y == pc.y) && ((pa.x <= pb.x && pb.x <= pc.x) || (pc.x <= pb.x && pb.x <= pa.x));
                        if (sameX || sameY) pathPoints.removeElement(pb);
                    }
                    pathPoints.addElement(p);
                }
            }
        } else if (recording && now - recordStart > recordInterval) {
            endRecord();
        }

        if (!isLocal && !paused) {
            stepToward();
            // A remote unit still out of bounds 20 s after creation is reported once as bytes 9,
            // 100, then scene and playerId as ints; in offline mode it is only flagged.
            if (!reported && now - startTime > 20000L && Farm.isOutOfBounds(originY)) {
                // Scene is the room id divided by 10000; for roomId 290015 that is 29.
                int scene = Game.roomId / 10000;
                if (!Session.offline) {
                    Packet packet = new Packet(108);
                    try {
                        packet.stream().writeByte(9);
                        packet.stream().writeByte(100);
                        packet.stream().writeInt(scene);
                        packet.stream().writeInt(playerId);
                    } catch (Exception ex) {
                    }
                    Network.instance.send(packet);
                    packet.release();
                }
                reported = true;
            }
        }

        if (bubble != null && now - bubbleTime > idleTimeout) bubble = null;
        if (action != 0 && now - actionTime > 15000L) action = 0;
        // After 45 s a staged pose ends and the unit is unpaused.
        if (stage != 0 && now - stageTime > 45000L) { setPaused(false); resetStage(); }
    }
    /**
     * Moves 4 pixels along the axis with the larger distance and scales the other axis by the
     * remaining ratio. Example origin (100,100), target (120,108): x becomes 104, then y += 4*8/16
     * = 2, giving 102. Returns true only when the path is done.
     */
    private boolean stepToward() {
        if (targetX != 0 || targetY != 0) {
            if (originX != targetX || originY != targetY) {
                if (targetX - originX > 0) facing = 1; else facing = -1;
                int dx = targetX - originX;
                int dy = targetY - originY;
                if (MathUtil.abs(dx) > MathUtil.abs(dy)) {
                    if (targetX > originX) originX += 4; else originX -= 4;
                    if (targetX != originX) {
                        // Integer division drops fractions, so small cross-axis offsets are left
                        // for the final snap.
                        if (targetX > originX) originY += 4*(targetY-originY)/(targetX-originX);
                        else originY += 4*(originY-targetY)/(targetX-originX);
                    }
                } else {
                    if (targetY > originY) originY += 4; else originY -= 4;
                    if (targetY != originY) {
                        if (targetY > originY) originX += 4*(targetX-originX)/(targetY-originY);
                        else originX += 4*(originX-targetX)/(targetY-originY);
                    }
                }
                // Within 4 pixels on both axes the unit snaps to the target, clears it and moves
                // on to the next path point at once.
                if (MathUtil.abs(targetY-originY) <= 4 && MathUtil.abs(targetX-originX) <= 4) {
                    originX = targetX; originY = targetY; targetX = 0; targetY = 0;
                    return advancePath();
                }
                return false;
            }
        }
        return advancePath();
    }
    /**
     * At the last point it stops and takes dirSign as facing, returning true each call until a new
     * path arrives; otherwise it advances one point and returns false. A null path returns false.
     */
    private boolean advancePath() {
        if (path == null) return false;
        if (pathIndex >= path.length - 1) {
            moving = false; facing = dirSign;
            return true;
        }
        pathIndex++; moving = true;
        targetX = path[pathIndex][0]; targetY = path[pathIndex][1];
        return false;
    }

    public final void addItem(final Item item) {
        this.items.addElement(item);
        fillAndSort(this.items, this.itemType);
    }

    /**
     * Removes and returns the first item of type 5, or null if none is held.
     */
    public final Item takeItem(final int n) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (((Item) this.items.elementAt(i)).type == 5) {
                final Item item = (Item) this.items.elementAt(i);
                this.items.removeElementAt(i);
                return item;
            }
        }
        return null;
    }

    /**
     * Must run before any drawing; every part is paired with a mirrored copy for left-facing use.
     * The image holders that cinitclone allocates are filled here, and the overlay, big, icon and
     * stage arrays are created here.
     */
    public static void loadImages() {
        Resources2.open("/profile.dat");
        Unit.shadowImages[0] = Resources2.getImage(17);
        Unit.shadowImages[1] = MathUtil.mirror(Unit.shadowImages[0]);
        Unit.mouthImages[0] = Resources2.getImage(18);
        Unit.mouthImages[1] = MathUtil.mirror(Unit.mouthImages[0]);
        Unit.background = Resources2.getImage(63);
        Unit.headImages[0][0] = Resources2.getImage(22);
        Unit.headImages[0][1] = MathUtil.mirror(Unit.headImages[0][0]);
        Unit.headImages[1][0] = Resources2.getImage(21);
        Unit.headImages[1][1] = MathUtil.mirror(Unit.headImages[1][0]);
        Unit.bodyImages[0][0] = Resources2.getImage(25);
        Unit.bodyImages[0][1] = MathUtil.mirror(Unit.bodyImages[0][0]);
        Unit.bodyImages[1][0] = Resources2.getImage(24);
        Unit.bodyImages[1][1] = MathUtil.mirror(Unit.bodyImages[1][0]);
        Unit.hairImages[0] = Resources2.getImage(23);
        Unit.hairImages[1] = MathUtil.mirror(Unit.hairImages[0]);
        Unit.legImages[0] = Resources2.getImage(20);
        Unit.legImages[1] = MathUtil.mirror(Unit.legImages[0]);
        (Unit.bubbleIcon = new Image[1])[0] = Resources2.getImage(45);
        // Overlay types 0 to 3 have two animation frames, types 4 to 6 one; drawItems checks the
        // length to decide on animating.
        Unit.tailImages = new Image[7][][];
        Resources2.open("/profile.dat");
        Unit.tailImages[0] = new Image[2][2];
        Unit.tailImages[0][0][0] = Resources2.getImage(35);
        Unit.tailImages[0][0][1] = MathUtil.mirror(Unit.tailImages[0][0][0]);
        Unit.tailImages[0][1][0] = Resources2.getImage(36);
        Unit.tailImages[0][1][1] = MathUtil.mirror(Unit.tailImages[0][1][0]);
        Unit.tailImages[1] = new Image[2][2];
        Unit.tailImages[1][0][0] = Resources2.getImage(26);
        Unit.tailImages[1][0][1] = MathUtil.mirror(Unit.tailImages[1][0][0]);
        Unit.tailImages[1][1][0] = Resources2.getImage(27);
        Unit.tailImages[1][1][1] = MathUtil.mirror(Unit.tailImages[1][1][0]);
        Unit.tailImages[2] = new Image[2][2];
        Unit.tailImages[2][0][0] = Resources2.getImage(28);
        Unit.tailImages[2][0][1] = MathUtil.mirror(Unit.tailImages[2][0][0]);
        Unit.tailImages[2][1][0] = Resources2.getImage(29);
        Unit.tailImages[2][1][1] = MathUtil.mirror(Unit.tailImages[2][1][0]);
        Unit.tailImages[3] = new Image[2][2];
        Unit.tailImages[3][0][0] = Resources2.getImage(33);
        Unit.tailImages[3][0][1] = MathUtil.mirror(Unit.tailImages[3][0][0]);
        Unit.tailImages[3][1][0] = Resources2.getImage(34);
        Unit.tailImages[3][1][1] = MathUtil.mirror(Unit.tailImages[3][1][0]);
        Unit.tailImages[4] = new Image[1][2];
        Unit.tailImages[4][0][0] = Resources2.getImage(32);
        Unit.tailImages[4][0][1] = MathUtil.mirror(Unit.tailImages[4][0][0]);
        Unit.tailImages[5] = new Image[1][2];
        Unit.tailImages[5][0][0] = Resources2.getImage(38);
        Unit.tailImages[5][0][1] = MathUtil.mirror(Unit.tailImages[5][0][0]);
        Unit.tailImages[6] = new Image[1][2];
        Unit.tailImages[6][0][0] = Resources2.getImage(37);
        Unit.tailImages[6][0][1] = MathUtil.mirror(Unit.tailImages[6][0][0]);
        (Unit.bigImage = new Image[1][2])[0] = new Image[2];
        Unit.bigImage[0][0] = Resources2.getImage(30);
        Unit.bigImage[0][1] = Resources2.getImage(31);
        (Unit.stageImages = new Image[2][2])[0][0] = Resources2.getImage(0);
        Unit.stageImages[0][1] = Resources2.getImage(1);
        Unit.stageImages[1][0] = Resources2.getImage(2);
        Unit.stageImages[1][1] = Resources2.getImage(3);
    }

    /**
     * Rebuilds the tables, shared state and image holders; after clears, this and then loadImages
     * must run again before units are drawn or updated.
     */
    public static void cinitclone() {
        Unit.waypoints = new short[][] { { 65, 125 }, { 65, 157 }, { 65, 188 }, { 65, 223 }, { 95, 260 }, { 138, 260 }, { 179, 260 }, { 222, 260 }, { 252, 223 }, { 252, 188 }, { 252, 157 }, { 252, 125 }, { 222, 104 }, { 179, 104 }, { 138, 104 }, { 95, 104 } };
        Unit.nodeLinks = new short[][] { { 0, 15 }, { 3, 4 }, { 7, 8 }, { 11, 12 }, { 0, 15 }, { 3, 4 }, { 7, 8 }, { 11, 12 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 2 }, { 1, 3 }, { 2, 3 }, { 4, 5 }, { 4, 6 }, { 4, 7 }, { 5, 6 }, { 5, 7 }, { 6, 7 }, { 8, 9 }, { 8, 10 }, { 8, 11 }, { 9, 10 }, { 9, 11 }, { 10, 11 }, { 12, 13 }, { 12, 14 }, { 12, 15 }, { 13, 14 }, { 13, 15 }, { 14, 15 } };
        Unit.routes = new short[][][] { { { 133, 122 }, { 211, 92 }, { 394, 93 }, { 536, 133 }, { 546, 176 }, { 413, 186 }, { 218, 187 }, { 89, 159 } }, { { 153, 161 }, { 234, 154 }, { 346, 156 }, { 517, 155 }, { 578, 181 }, { 415, 187 }, { 219, 200 }, { 74, 179 } } };
        Unit.pathLinks = new short[][] { { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 2 }, { 1, 3 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 4, 6 }, { 4, 7 }, { 5, 6 }, { 5, 7 }, { 6, 7 }, { 7, 0 } };
        Unit.waypointIndex = 0;
        // First wander interval is 2000 ms plus a random amount.
        Unit.wanderDelay = 2000 + MathUtil.random(5000);
        Unit.headImages = new Image[2][2];
        Unit.bodyImages = new Image[2][2];
        Unit.hairImages = new Image[2];
        Unit.legImages = new Image[2];
        Unit.shadowImages = new Image[2];
        Unit.mouthImages = new Image[2];
        Unit.frameOffsets = new short[][][] { { { 17, 63, 28 }, { 23, 78, 20 }, { 22, 78, 23 }, { 9, 19, 46 }, { 9, 0, 46 } }, { { 18, 60, 29 }, { 22, 79, 24 }, { 22, 79, 23 }, { 11, 23, 42 }, { 11, -1, 42 } }, { { 17, 61, 31 }, { 24, 79, 19 }, { 23, 79, 22 }, { 12, 17, 42 }, { 12, 1, 42 } } };
        Unit.itemOffsets = new short[][][] { { { 26, 42, 22 }, { 24, 42, 24 } }, { { 22, 5, 27 }, { 0, 20, 67 } }, { { 23, 43, 26 }, { 23, 43, 26 } }, { { 9, 0, 47 }, { 23, 42, 26 } }, { { 26, 41, 23 } }, { { 24, 43, 25 } }, { { 25, 41, 23 } } };
        Unit.screenWidth = 67;
        // Sprite box 67 by 91 pixels; the halves locate its bottom-centre origin.
        Unit.halfWidth = Unit.screenWidth >> 1;
        Unit.viewHeight = 91;
        Unit.halfHeight = Unit.viewHeight >> 1;
        Unit.shadowX = 13;
        Unit.shadowY = 27;
        Unit.xOffsets = new int[] { 0, 25, 23 };
        Unit.yOffsetBase = 71;
        Unit.itemRegions = new byte[][] { { 0, 0, 40, 51, 0 }, { 22, 51, 18, 20, 0 }, { 0, 51, 22, 20, 0 } };
        Unit.shadowRegion = new byte[] { 0, 0, 40, 35 };
        Unit.regionTable = new byte[][][] { { { 16, 58, 0, 2 }, { 20, 43, 0, 0 } }, { { -2, 60, 0, 0 }, { -2, 46, 0, 0 } } };
        Unit.pathPoints = new Vector();
        Unit.recordInterval = 2000;
        Unit.idleTimeout = 8000;
        Unit.startSent = false;
    }

    /**
     * Releases all shared images and tables and clears Unit.current; drawing or updating any unit
     * afterwards needs cinitclone and loadImages first.
     */
    public static void clears() {
        Unit.waypoints = null;
        Unit.nodeLinks = null;
        Unit.routes = null;
        Unit.pathLinks = null;
        Unit.waypointIndex = 0;
        Unit.lastWanderTime = 0L;
        Unit.wanderDelay = 0;
        Unit.headImages = null;
        Unit.bodyImages = null;
        Unit.hairImages = null;
        Unit.legImages = null;
        Unit.shadowImages = null;
        Unit.mouthImages = null;
        Unit.background = null;
        Unit.bubbleIcon = null;
        Unit.tailImages = null;
        Unit.bigImage = null;
        Unit.frameOffsets = null;
        Unit.itemOffsets = null;
        Unit.screenWidth = 0;
        Unit.halfWidth = 0;
        Unit.viewHeight = 0;
        Unit.halfHeight = 0;
        Unit.shadowX = 0;
        Unit.shadowY = 0;
        Unit.xOffsets = null;
        Unit.yOffsetBase = 0;
        Unit.itemRegions = null;
        Unit.shadowRegion = null;
        Unit.stageImages = null;
        Unit.regionTable = null;
        Unit.itemX = 0;
        Unit.itemY = 0;
        Unit.itemWidth = 0;
        Unit.itemHeight = 0;
        Unit.clipWidth = 0;
        Unit.clipStart = 0;
        Unit.clipRest = 0;
        Unit.pathPoints = null;
        Unit.recordInterval = 0;
        Unit.idleTimeout = 0;
        Unit.current = null;
        Unit.startSent = false;
    }
}
