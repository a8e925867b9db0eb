/*
 * Models one character in the farm scene: a human player (avatarType 0), local or remote, or an
 * NPC avatar (avatarType 1 to 3), covering its movement, drawing, chat and action bubbles and
 * network reports. The static initializer calls initStatics to build the shared waypoint, edge and
 * sprite-offset tables, and loadImages must fill the shared image arrays before draw runs. Each
 * tick, updateLogic moves the character. NPCs wander along pathEdges between levelNodes, remote
 * players step through path with moveTowardTarget and advancePath, and the local player records
 * positions into the static pathPoints and sends them with Dispatcher.sendPath every
 * recordInterval ms. draw renders one of three layouts: the NPC avatar, an action pose, or layered
 * gear through drawItems. It then adds the name, the chat bubble and the floating action text.
 */
package app.ui2;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player extends MapCell
{
    static {
        Static.regClass(22);
        // Runs once, when the class is loaded, so the tables and image arrays exist before the
        // first Player is built.
        initStatics();
    }
    
    
    /**
     * Sixteen (x,y) waypoints used by placeAtRandomNode and pickNewTarget. The static currentNode
     * indexes into this table.
     */
    private static short[][] nodePositions;
    /**
     * Pairs of nodePositions indices, treated as undirected links. The first four pairs appear
     * twice, so pickNewTarget is twice as likely to choose them.
     */
    private static short[][] nodeLinks;
    /**
     * One row per level, each holding eight (x,y) waypoints for NPC avatars. levelIndex picks the
     * row and nodeIndex picks the point.
     */
    public static short[][][] levelNodes;          // level -> node(x,y)
    /**
     * Undirected links between levelNodes indices 0 to 7. Every index occurs at least once, so the
     * edge search in updateLogic never comes back empty.
     */
    private static short[][] pathEdges;
    /**
     * Static, so every Player that calls pickNewTarget shares one waypoint and one timer.
     */
    public static int currentNode;            // index of current waypoint
    private static long lastPickTime;           // last waypoint selection time
    private static int pickDelay;             // delay between waypoint changes
    private long lastRouteTime;                  // last route/path selection time
    /**
     * Each NPC starts with its own delay of 4000 ms plus a random offset, which staggers the route
     * changes of different avatars.
     */
    private int routeDelay = 4000 + MathUtil.randomInt(7000); // delay between route changes
    /**
     * Index into levelNodes[levelIndex] of the waypoint this NPC is heading to or standing at.
     */
    public int nodeIndex;                                  // current node index
    private boolean suspended = false;                // true while paused
    private boolean savedMoving;                      // saved moving state before pausing
    public byte facing;                          
    /**
     * For each image pair, index 0 holds the loaded image and index 1 its MathUtil.mirror copy,
     * which is drawn when direction is -1.
     */
    private static Image[][] torsoImages;              // [level][dir]
    private static Image[][] legImages;                // [level][facing]
    private static Image[] helmImages;               // [facing]
    private static Image[] staffImages;              // [facing]
    private static Image[] backImages;               // [facing]
    private static Image[] effectImages;             // [facing]
    private static Image baseImage;                          // base image
    private static Image[] nameTagImages;            // name background images
    private static Image[][][] bodyPartImages;         // [type][subtype][facing]
    public static Image[][] menuImages;
    /**
     * Five poses: 0 is the body, 1 and 2 are the idle and walking frames, and 3 and 4 are the hand
     * frames. Column 1 is the mirrored copy.
     */
    private Image[][] avatarImages;             // [pose][facing] for NPC avatars
    public int levelIndex = 0;                                  // current level index
    /**
     * The width entry lets a left-facing pose be placed at panelWidth - width - x, the mirror of x
     * inside the 67-pixel panel.
     */
    private static short[][][] spriteOffsets;                           // [variant][pose][x,y,width]
    private static short[][][] itemOffsets;            // [type][frame][x,y,width]
    /**
     * The sprite panel is 67x91. draw translates to (x - halfPanelWidth, y - panelHeight), so
     * (x,y) is the bottom centre of the sprite.
     */
    private static int panelWidth;
    private static int halfPanelWidth;
    public static int panelHeight;
    public static int halfPanelHeight;
    private static int frameX;
    private static int frameY;
    /**
     * Destination x for each body row: row 0 is the torso, and rows 1 and 2 are the two leg
     * frames, drawn at rowY.
     */
    private static int[] rowOffsets;
    private static int rowY;
    /**
     * {srcX, srcY, w, h} regions inside backImages. The source sheet is treated as 40 pixels wide
     * when mirrored regions are computed.
     */
    private static byte[][] rowRegions;            // source region per body frame
    private static byte[] nameRegion;
    private static Image[][] profileImages;            // [action][frame]
    private Image[] currentImages = new Image[2];
    /**
     * [action][frame] = {pose x, pose y, shift dx, shift dy}. The shift moves the body and items,
     * and the pose image uses its own x and y.
     */
    private static byte[][][] frameOffsets;                // [action][frame][x,y,dx,dy]
    /**
     * Scratch fields for drawItems. They hold the geometry of the item being drawn and are
     * overwritten for each item.
     */
    private static int itemX;
    private static int itemY;
    private static int itemW;
    private static int itemH;
    private static int cropW;
    private static int cropX;
    private static int cropLen;
    /**
     * Offsets the animation phase so players created together don't walk or bob in step.
     */
    private int seed;
    /**
     * Start of the 10-second position-report timer and the 20-second out-of-bounds timer in
     * updateLogic.
     */
    public long startTime;

    /**
     * 1 faces right and uses the unmirrored images; -1 faces left and uses the mirrored ones.
     */
    public int direction =1;
    public boolean moving;
    public boolean isLocal = false;

    // --- Identity/state ---
    public int playerId;
    public String name = "";
    public byte itemLevel;           // current gear tier
    public Vector items = new Vector(); // player inventory
    /**
     * A single buffer shared by all instances. Only the local player's updateLogic starts a
     * recording, so it fills the buffer.
     */
    private static Vector pathPoints;            // recorded path points
    public boolean active = true;

    // --- Movement path ---
    public short[][] path;         // list of waypoints [x,y]
    private int lastDirection;
    public int nextDirection;
    /**
     * The endpoint and direction last sent by stopRecord. They let it skip sending a path that
     * ends where the previous one did.
     */
    private int lastTargetX, lastTargetY;
    private boolean recording = false;
    private static int recordInterval;            // ms between path recordings
    private static int historyTimeout;

    public int pathIndex = 0;

    /**
     * The point currently being walked to. (0,0) counts as "no target" in moveTowardTarget, so it
     * can't be used as a real destination.
     */
    public int targetX, targetY;


    // --- Chat bubble + action bubble ---
    private long lastChatTime;
    private SpeechBubble chatBubble;
    private boolean hasBubbleText;
    private String bubbleText;
    private Image bubbleIcon;
    private long bubbleTime;

    // --- Interaction state ---
    public int actionState;                    // current state of player
    /**
     * actionState drops back to 0 once 15000 ms have passed since this time.
     */
    private long actionTime;                  // timestamp of last state change
    private int actionType;              // type of current action
    /**
     * Action poses end on their own once 45000 ms have passed since this time.
     */
    private long actionStartTime;             // start time of current action

    // --- Singleton local player ---
    public static Player localPlayer;

    // --- Avatar NPCs ---
    public int avatarType;                      // avatar type: 0=player,1/2/3=NPC variants
    /**
     * Makes sure the out-of-bounds report for this instance is made only once.
     */
    private boolean reported = false;              // already reported to server

    /**
     * Static, so the 10-second position report goes out once across all instances until
     * initStatics or clears resets it.
     */
    public static boolean reportSent = false;

    private long pathStartTime;

  
    // ---------- Constructor ----------
    public Player(int uid, int type)
    {
        super((byte) 1, 160, 200, -27, -15, 54, 27, null);
        
        playerId = uid;
        // This player is local when its id matches the current server entry's id.
        isLocal = uid == AppConfig.currentServer.id;
        // Adding playerId to the clock gives different seeds to players constructed in the same
        // millisecond.
        Random av = new Random(System.currentTimeMillis() + playerId);
        seed = MathUtil.abs(av.nextInt());
        
        startTime = System.currentTimeMillis();
     
        actionState = 0;
        avatarType = type;
        
        // Load avatar images for NPC variants
        if (avatarType != 0) {
            // Five poses by two facings. An avatarType outside 1 to 3 leaves every entry in column
            // 0 null.
            avatarImages = new Image[5][2];
            // profile.dat must be loaded before Loader.getImage can return its images.
            Loader.load("/profile.dat");
            
            switch (avatarType) {
                case 1:
                    avatarImages[0][0] = Loader.getImage(47);
                    avatarImages[1][0] = Loader.getImage(48);
                    avatarImages[2][0] = Loader.getImage(49);
                    avatarImages[3][0] = Loader.getImage(50);
                    avatarImages[4][0] = Loader.getImage(51);
                    break;
                case 2:
                    avatarImages[0][0] = Loader.getImage(52);
                    avatarImages[1][0] = Loader.getImage(53);
                    avatarImages[2][0] = Loader.getImage(54);
                    avatarImages[3][0] = Loader.getImage(55);
                    avatarImages[4][0] = Loader.getImage(56);
                    break;
                case 3:
                    avatarImages[0][0] = Loader.getImage(57);
                    avatarImages[1][0] = Loader.getImage(58);
                    avatarImages[2][0] = Loader.getImage(59);
                    avatarImages[3][0] = Loader.getImage(60);
                    avatarImages[4][0] = Loader.getImage(61);
                    break;
            }
            
            // Create mirrored versions
            for (int i = 0; i < 5; i++) {
                // Mirrored copies are drawn when the avatar faces left.
                avatarImages[i][1] = MathUtil.mirror(avatarImages[i][0]);
            }
        }
    }

    // ---------- Set local player ----------
    public static void setLocalPlayer(Player p)
    {
        localPlayer = p;
        // Keeps Fight pointed at the same instance as Player.localPlayer.
        Fight.localPlayer = p;
    }

    // ---------- Chat ----------
    public final void showBubble(String text)
    {
        // Starts the bubble timeout. updateLogic drops the bubble after historyTimeout (8000 ms)
        // for players and after 4000 ms for NPC avatars.
        lastChatTime = System.currentTimeMillis();
        if (chatBubble == null) {
            // Created lazily and then reused. Once updateLogic nulls it on timeout, the next call
            // builds a new one.
            chatBubble = new SpeechBubble();
        }
        chatBubble.setText(text);
    }

    // ---------- Set action bubble ----------
    public final void setAction(int state, String msg)
    {
        // Cleared first, so only state 1 leaves an icon beside the floating text.
        bubbleIcon = null;
        
        switch (state) {
            case 1:
                // If nameTagImages hasn't been loaded, the exception is swallowed and the text
                // shows with no icon.
                try { bubbleIcon = nameTagImages[0]; } catch (Exception ex) {}
                break;
                
            case 2:
            case -2:
                // A positive state pauses the player and starts a pose, and the matching negative
                // state resumes it and ends the pose. State 2 starts action 2 and state 3 starts
                // action 1.
                if (state > 0) {
                    setPaused(true);
                    startAction(2);
                } else {
                    setPaused(false);
                    stopAction();
                }
                break;
                
            case 3:
            case -3:
                if (state > 0) {
                    setPaused(true);
                    startAction(1);
                } else {
                    setPaused(false);
                    stopAction();
                }
                break;
        }
        
        // msg must not be null, because length() is called on it. An empty string stores the
        // timestamp but shows nothing.
        bubbleText = msg;
        bubbleTime = System.currentTimeMillis();
        // While this is true, draw shows the text for 3200 ms after bubbleTime.
        hasBubbleText = bubbleText.length() > 0;
    }

    // ---------- Send state change ----------
    public final void sendState(int state, boolean sendNetwork)
    {
        actionState = state;
        actionTime = System.currentTimeMillis();
        
        if (isLocal && sendNetwork) {
            // Only the low 8 bits of state fit into the packet.
            byte stateValue = (byte) state;
            Packet pkt = new Packet(108);
            try {
                // Packet 108 carries the bytes 9, 0x10 and the state. A write failure is ignored
                // and the packet is still sent and closed.
                pkt.output().writeByte(9);
                pkt.output().writeByte(0x10);   // subtype
                pkt.output().writeByte(stateValue);
            } catch (Exception ex) {
            }
            
            Network.connection.send(pkt);
            pkt.close();
        }
        
        // Setting actionType to 0 makes draw fall back to the gear layout. This method leaves
        // currentImages and the menu flags as they are.
        actionType = 0;
    }

    // ---------- Start action ----------
    private void startAction(int state)
    {
        // Action 1 or 2 later indexes profileImages and frameOffsets as actionType - 1.
        actionType = state;
        actionStartTime = System.currentTimeMillis();
        actionState = 0;
        
        if (isLocal) {
            // The local player's menu and world interaction stay off until stopAction turns them
            // back on.
            MenuController.enabled = false;
            FarmWorld.interactionEnabled = false;
        }
        
        Loader.load("/profile.dat");
        
        switch (state) {
            case 1:
                // profileImages comes from loadImages, so this fails if loadImages hasn't run yet.
                // draw switches between the two frames every 8 screen frames.
                currentImages[0] = profileImages[0][0];
                currentImages[1] = profileImages[0][1];
                break;
                
            case 2:
                currentImages[0] = profileImages[1][0];
                currentImages[1] = profileImages[1][1];
                break;
        }
    }

    // ---------- Stop action ----------
    private void stopAction()
    {
        actionType = 0;
        currentImages[0] = null;
        currentImages[1] = null;
        
        if (isLocal) {
            MenuController.enabled = true;
            FarmWorld.interactionEnabled = true;
        }
    }

    // ---------- Face target ----------
    public final void faceTarget(int targetX)
    {
        // When x equals targetX, the player faces left.
        if (x < targetX) {
            direction = 1;
            nextDirection = 1;
        } else {
            direction = -1;
            nextDirection = -1;
        }
    }

    // ---------- Move local player by delta ----------
    public final boolean moveBy(int dx, int dy, int newDir)
    {
        // A newDir of 0 keeps the current facing.
        if (newDir != 0) {
            direction = newDir;
        }
        
        // moving is set even when the step turns out to be blocked.
        moving = true;
        
        int newX, newY;
        
        // Scene 29 limits the player to x 20–300 and y 115–310, and other scenes to x 20–620 and y
        // 50–213. For example, x 615 with dx 10 clamps to 620.
        if (FarmWorld.sceneType == 29) {
            newX = MathUtil.clamp(x + dx, 20, 300);
            newY = MathUtil.clamp(y + dy, 115, 310);
        } else {
            newX = MathUtil.clamp(x + dx, 20, 620);
            newY = MathUtil.clamp(y + dy, 50, 213);
        }
        
        // The clamped position is applied only when it isn't blocked. Otherwise x and y stay as
        // they were and the method returns false.
        if (!FarmWorld.isBlocked(newX, newY)) {
            x = newX;
            y = newY;
            return true;
        }
        
        return false;
    }

    // ---------- Draw player ----------
    public final void drawImage()
    {
        draw(true);
    }

    /**
     * showName decides whether a player's name label is drawn. The NPC branch always draws its
     * name.
     */
    public final void draw(boolean showName)
    {
        // An inactive player draws nothing: no sprite, name or bubbles.
        if (!active) {
            return;
        }
        
        if (avatarType != 0) {
            // Draw NPC avatar
            Player self = this;
            int variant = self.avatarType - 1;
            int frame = 0;
            
            // The walking frame shows for 4 of every 8 screen frames, shifted by seed. For
            // example, frameCount 10 with seed 3 gives 13 % 8 = 5, which selects idle frame 1.
            boolean isWalking = self.moving && (Screen.frameCount + self.seed) % 8 < 4;
            frame = isWalking ? 2 : 1;
            
            int leftHandFrame = 3;
            if (self.actionState == 2) {
                // In Java, + binds tighter than >>, so the hand switches between poses 3 and 4
                // every 8 frames. For example, a sum of 17 gives 17 >> 3 = 2, and 2 % 2 = 0, which
                // selects pose 3.
                leftHandFrame = 3 + (Screen.frameCount + self.seed >> 3) % 2;
            }
            
            // Translating lets the rest of the drawing use panel-local coordinates. The reverse
            // translate below has to happen before world-space text is drawn.
            int drawX = self.x - halfPanelWidth;
            int drawY = self.y - panelHeight;
            
            Screen.graphics.translate(drawX, drawY);
            // Anchor 17 is HCENTER | TOP (1 | 16), which centres the base image horizontally at y
            // 84 in the panel.
            Screen.graphics.drawImage(baseImage, halfPanelWidth, 84, 17);
            
            short[][] offsets = spriteOffsets[variant];
            
            // Draw order matters: body, then leg frame, then hand frame, each later layer drawn
            // over the earlier ones.
            if (self.direction == 1) {
                Screen.graphics.drawImage(self.avatarImages[0][0], offsets[0][0], offsets[0][1], 0);
                Screen.graphics.drawImage(self.avatarImages[frame][0], offsets[frame][0], offsets[frame][1], 0);
                Screen.graphics.drawImage(self.avatarImages[leftHandFrame][0], offsets[leftHandFrame][0], offsets[leftHandFrame][1], 0);
            } else {
                // Mirrored x is panelWidth - width - x. For variant 0, pose 0 this is 67 - 28 - 17
                // = 22.
                Screen.graphics.drawImage(self.avatarImages[0][1], panelWidth - offsets[0][2] - offsets[0][0], offsets[0][1], 0);
                Screen.graphics.drawImage(self.avatarImages[frame][1], panelWidth - offsets[frame][2] - offsets[frame][0], offsets[frame][1], 0);
                Screen.graphics.drawImage(self.avatarImages[leftHandFrame][1], panelWidth - offsets[leftHandFrame][2] - offsets[leftHandFrame][0], offsets[leftHandFrame][1], 0);
            }
            
            Screen.graphics.translate(-drawX, -drawY);
            Assets.fonts.drawText(Screen.graphics, self.name, self.x, self.y - panelHeight + 2, Graphics.HCENTER | Graphics.TOP);
            
            if (self.chatBubble != null) {
                int chatW = self.chatBubble.width;
                chatW >>= 1;
                // The bubble sits on the side the avatar faces. For example, a 40-pixel bubble
                // facing left is centred at x - (25 + 20).
                int chatX = self.x + (25 + chatW) * self.direction;
                int chatY = self.y - panelHeight + 27 + self.chatBubble.height;
                self.chatBubble.draw(chatX, chatY, false);
            }
            
            // Returning here skips the name tag and floating action text used by the player
            // layout.
            return;
        }
        
        // Read once, so the floating-text age is computed from a single timestamp for this frame.
        long frameTime = System.currentTimeMillis();
        
        // Player in action
        if (actionType != 0) {
            Player self = this;
            
            // Tops up the gear list so the default torso, legs, helm and staff kinds are present.
            // A list that already has four or more items is left as it is.
            if (self.items == null) {
                self.items = new Vector();
                fillAndSort(self.items, self.itemLevel);
            } else if (self.items.size() < 4) {
                fillAndSort(self.items, self.itemLevel);
            }
            
            int actionIdx = self.actionType - 1;
            // Action frames change every 8 screen frames. Unlike walking, this isn't offset by
            // seed.
            int frame = (Screen.frameCount >> 3) % 2;
            int drawX = self.x - halfPanelWidth;
            int drawY = self.y - panelHeight;
            
            // The shift moves the body region and items for this frame. It is undone before the
            // pose image, which has its own position.
            byte actionAdjustX = frameOffsets[actionIdx][frame][2];
            byte actionAdjustY = frameOffsets[actionIdx][frame][3];
            
            Screen.graphics.translate(drawX, drawY);
            Screen.graphics.drawImage(baseImage, halfPanelWidth, 84, 17);
            Screen.graphics.translate(actionAdjustX, actionAdjustY);
            
            // Draw body region
            Screen.graphics.drawRegion(backImages[0], 
                nameRegion[0], nameRegion[1], 
                nameRegion[2], nameRegion[3], 
                0, frameX, frameY, 20);
            
            // Draw items
            for (int i = 0; i < self.items.size(); i++) {
                // item.image is reloaded on every draw. An image no more than 1 pixel wide counts
                // as missing and is replaced by the default item of the same kind at itemLevel.
                Item item = (Item) self.items.elementAt(i);
                item.image = Assets.loadImage(item.name, false);
                
                if (item.image.getWidth() <= 1) {
                    item = createItem(item.kind, self.itemLevel);
                }
                
                if (item != null) {
                    // Reads as (kind 4 and frame 0) or kind 2 or kind 3. The torso therefore shows
                    // only on the first action frame, and other kinds are not drawn during an
                    // action.
                    if (item.kind == 4 && frame == 0 || item.kind == 2 || item.kind == 3) {
                        Screen.graphics.drawImage(item.image, item.x, item.y, 0);
                    }
                }
            }
            
            Screen.graphics.translate(-actionAdjustX, -actionAdjustY);
            // currentImages was set by startAction. Its two entries follow frame 0 and 1.
            Screen.graphics.drawImage(self.currentImages[frame], 
                frameOffsets[actionIdx][frame][0], 
                frameOffsets[actionIdx][frame][1], 0);
            Screen.graphics.translate(-drawX, -drawY);
        } else {
            // Draw normal player with items
            drawItems(items, itemLevel, x, this.y, direction, moving, seed, actionState);
        }
        
        // The tag image and name show either for the logged-in local player when showName is set,
        // or for the player whose id is taggedPlayerId.
        if (AppConfig.currentServer.loggedIn && isLocal && showName
                || AppConfig.currentServer.taggedPlayerId == playerId) {
            if (name.length() > 0) {
                // The tag sits just left of the centred name: x - tagWidth - nameWidth / 2.
                Screen.graphics.drawImage(nameTagImages[0], 
                    x - nameTagImages[0].getWidth() - (Assets.fonts.measureText(name) >> 1), 
                    this.y - panelHeight + 6, 0);
                Assets.fonts.drawText(Screen.graphics, name, x, this.y - panelHeight + 2, 
                    Graphics.HCENTER | Graphics.TOP);
            }
        } else if (!isLocal) {
            // Remote players get a plain name when showName is set. A local player who fails the
            // condition above gets no label.
            if (showName) {
                Assets.fonts.drawText(Screen.graphics, name, x, this.y - panelHeight + 2, 
                    Graphics.HCENTER | Graphics.TOP);
            }
        }
        
        if (chatBubble != null) {
            chatBubble.draw(x, this.y - panelHeight + 23, true);
        }
        
        if (hasBubbleText) {
            // The text rises 1 pixel every 50 ms for 3200 ms and is then cleared. For example, at
            // 1000 ms it is 20 pixels above its starting line.
            int elapsed = (int) (frameTime - bubbleTime);
            
            if (elapsed < 3200) {
                int bubbleY = this.y - panelHeight + 10 - elapsed / 50;
                int iconOffset = 0;
                
                if (bubbleIcon != null) {
                    // The text moves 4 pixels right to make room for the icon on its left.
                    iconOffset = 4;
                    Screen.graphics.drawImage(bubbleIcon, 
                        x - bubbleIcon.getWidth() - (Assets.fonts.stringWidth(bubbleText) >> 1) + 4, 
                        bubbleY + 7, Graphics.LEFT | Graphics.VCENTER);
                }
                
                Assets.fonts.drawText(Screen.graphics, bubbleText, x + iconOffset + 1, bubbleY, 
                    Graphics.HCENTER | Graphics.TOP);
            } else {
                hasBubbleText = false;
                bubbleIcon = null;
                bubbleText = null;
            }
        }
    }

    // ---------- Draw items ----------
    public static void drawItems(Vector itemsVec, byte level, int px, int py, int dir, boolean doWalk, int seedVal, int actionType)
    {
        // drawItems receives actionState, so actionType here means the state value. Its values 1
        // to 7 choose the overlay at the end.
        int time = Screen.frameCount + seedVal;
        boolean isWalking = doWalk && time % 8 < 4;
        boolean hasAction = actionType != 0;
        int armFrame = isWalking ? 2 : 1;
        int idleBob = 0;
        if (!doWalk) {
            // When not walking, the sprite bobs 1 pixel every 32 frames. For example, time 40
            // gives (40 >> 5) % 2 = 1.
            idleBob = (time >> 5) % 2;
        }
        
        int drawX = px - halfPanelWidth;
        int drawY = py - panelHeight;
        
        Screen.graphics.translate(drawX, drawY);
        Screen.graphics.drawImage(baseImage, halfPanelWidth, 84, 17);
        
        // Draw body
        if (dir == 1) {
            // Facing right draws the torso region at (frameX, frameY + bob), then the leg region
            // at (rowOffsets[armFrame], rowY).
            Screen.graphics.drawRegion(backImages[0], 
                rowRegions[0][0], rowRegions[0][1], rowRegions[0][2], rowRegions[0][3], 
                0, frameX, frameY + idleBob, 0);
            Screen.graphics.drawRegion(backImages[0], 
                rowRegions[armFrame][0], rowRegions[armFrame][1], rowRegions[armFrame][2], rowRegions[armFrame][3], 
                0, rowOffsets[armFrame], rowY, 0);
        } else {
            // The source x is reflected within the 40-pixel sheet and the destination within the
            // panel. For leg row 1 this gives srcX 40 - 22 - 18 = 0 and destX 67 - 25 - 18 = 24.
            Screen.graphics.drawRegion(backImages[1], 
                40 - rowRegions[0][0] - rowRegions[0][2], rowRegions[0][1], 
                rowRegions[0][2], rowRegions[0][3], 
                0, panelWidth - frameX - 40, frameY + idleBob, 0);
            Screen.graphics.drawRegion(backImages[1], 
                40 - rowRegions[armFrame][0] - rowRegions[armFrame][2], rowRegions[armFrame][1], 
                rowRegions[armFrame][2], rowRegions[armFrame][3], 
                0, panelWidth - rowOffsets[armFrame] - rowRegions[armFrame][2], rowY, 0);
        }
        
        // A null list is replaced only for this call. The caller's reference stays null.
        if (itemsVec == null) {
            itemsVec = new Vector();
            fillAndSort(itemsVec, level);
        } else if (itemsVec.size() < 4) {
            fillAndSort(itemsVec, level);
        }
        
        // Draw items
        for (int i = 0; i < itemsVec.size(); i++) {
            Item item = (Item) itemsVec.elementAt(i);
            // The second argument asks for the mirrored image when facing left.
            Image img = Assets.loadImage(item.name, dir == -1);
            
            // For a missing image, the default item supplies an image matching the facing. If
            // there is no default for the kind, item becomes null and the entry is skipped.
            if (img.getWidth() <= 1) {
                item = createItem(item.kind, level);
                if (item != null) {
                    img = dir == 1 ? item.image : item.altImage;
                }
            }
            
            if (item != null) {
                itemX = item.x;
                itemY = item.y;
                itemW = img.getWidth();
                itemH = img.getHeight();
                
                // The torso is left out for 5 of every 80 time units (for example, time 65 gives
                // 65 / 5 % 16 = 13), when an effect image is drawn instead. It is also left out
                // during an action.
                if (item.kind == 4 && (time / 5 % 16 == 13 || hasAction)) {
                    if (!hasAction) {
                        if (dir == 1) {
                            Screen.graphics.drawImage(effectImages[0], 26, 46 + idleBob, 0);
                        } else {
                            Screen.graphics.drawRegion(effectImages[1], 0, 0, 23, 13, 0, 
                                panelWidth - 26 - 23, 46 + idleBob, 0);
                        }
                    }
                } else {
                    // Kinds 8 and 9 are cropped to fit the panel: cropW = panelWidth - itemX. For
                    // a 50-pixel helm at x 26, cropW is 41, cropX is 50 - 41 + 1 = 10 and cropLen
                    // is 40.
                    if (item.kind == 8 || item.kind == 9) {
                        cropW = panelWidth - itemX;
                        if (item.kind == 9) {
                            cropX = itemW - cropW - 3;
                        } else {
                            cropX = itemW - cropW + 1;
                        }
                        cropLen = itemW - cropX;
                        
                        // Walking switches between the left part (cropW wide) and the right part
                        // (cropLen wide) of the image. This layer doesn't bob.
                        if (dir == 1) {
                            if (!isWalking) {
                                Screen.graphics.drawRegion(img, 0, 0, cropW, itemH, 0, itemX, itemY, 0);
                            } else {
                                Screen.graphics.drawRegion(img, cropX, 0, cropLen, itemH, 0, 0, itemY, 0);
                            }
                        } else {
                            if (!isWalking) {
                                Screen.graphics.drawRegion(img, cropX, 0, cropLen, itemH, 0, cropW - cropLen, itemY, 0);
                            } else {
                                Screen.graphics.drawRegion(img, 0, 0, cropW, itemH, 0, itemX + cropW - cropLen, itemY, 0);
                            }
                        }
                    } else {
                        // All other kinds bob with the body. When mirrored they are placed at
                        // panelWidth - itemX - itemW.
                        if (dir == 1) {
                            Screen.graphics.drawImage(img, itemX, itemY + idleBob, 0);
                        } else {
                            Screen.graphics.drawImage(img, panelWidth - itemX - itemW, itemY + idleBob, 0);
                        }
                    }
                }
            }
        }
        
        // Draw action effect
        if (actionType != 0) {
            // Overlay types with two subtypes switch between them every 8 frames. Types with one
            // subtype always use subtype 0.
            int type = actionType - 1;
            int subType = 0;
            
            if (bodyPartImages[type].length == 2) {
                subType = (Screen.frameCount + seedVal >> 3) % 2;
            }
            
            short[] offs = itemOffsets[type][subType];
            if (dir == 1) {
                Screen.graphics.drawImage(bodyPartImages[type][subType][0], offs[0], offs[1] + idleBob, 0);
            } else {
                Screen.graphics.drawImage(bodyPartImages[type][subType][1], 
                    panelWidth - offs[0] - offs[2], offs[1] + idleBob, 0);
            }
        }
        
        Screen.graphics.translate(-drawX, -drawY);
    }

    // ---------- Set items ----------
    public final void setItems(Vector v)
    {
        // The caller's vector is filled and sorted in place, then kept by reference.
        fillAndSort(v, itemLevel);
        items = v;
    }

    // ---------- Fill defaults for missing items ----------
    public static void fillAndSort(Vector items, int level)
    {
        // Does nothing for a null list.
        if (items == null) {
            return;
        }
        
        // A level of -1 falls back to tier 1. createItem indexes two-entry arrays by level, so
        // only 0 and 1 are in range.
        if (level == -1) {
            level = 1;
        }
        
        Vector v = items;
        // Flags: index 0 for torso (kind 4), 1 for legs (kind 2), 2 for helm (kind 8) and 3 for
        // staff (kind 7).
        boolean[] hasItem = { false, false, false, false };
        int size = v.size();
        
        for (int i = 0; i < size; i++) {
            Item item = (Item) v.elementAt(i);
            switch (item.kind) {
                case 2: hasItem[1] = true; break;
                case 4: hasItem[0] = true; break;
                case 7: hasItem[3] = true; break;
                case 8: hasItem[2] = true; break;
            }
        }
        
        // Missing defaults are appended in the order torso, legs, helm, staff. Duplicates of any
        // kind are kept.
        if (!hasItem[0]) {
            items.addElement(createItem(4, (byte) level));
        }
        if (!hasItem[1]) {
            items.addElement(createItem(2, (byte) level));
        }
        if (!hasItem[2]) {
            items.addElement(createItem(8, (byte) level));
        }
        if (!hasItem[3]) {
            items.addElement(createItem(7, (byte) level));
        }
        
        // Exchange sort, ascending by sortKey, with elements re-read after each swap. For example,
        // keys [-2, -5, -4] become [-5, -2, -4], then [-5, -4, -2]. Items with equal keys may swap
        // order.
        int n = items.size();
        for (int i = 0; i < n - 1; i++) {
            for (int j = i + 1; j < n; j++) {
                Item item1 = (Item) items.elementAt(i);
                Item item2 = (Item) items.elementAt(j);
                if (item2.sortKey < item1.sortKey) {
                    items.setElementAt(item2, i);
                    items.setElementAt(item1, j);
                }
            }
        }
    }

    // ---------- Create item ----------
    private static Item createItem(int type, byte level)
    {
        // Only kinds 2, 4, 7 and 8 have defaults. Any other kind returns null.
        Item item = null;
        
        switch (type) {
            // Tier 0 and tier 1 legs differ in position, and level picks the tier's images.
            case 2:
                item = new Item(2,
                    level == 0 ? 5 : 10,
                    level == 0 ? 23 : 19,
                    -5,
                    legImages[level][0],
                    legImages[level][1]);
                item.name = "";
                break;
                
            case 4:
                item = new Item(4,
                    23,
                    level == 0 ? 43 : 44,
                    -4,
                    torsoImages[level][0],
                    torsoImages[level][1]);
                item.name = "";
                break;
                
            case 7:
                item = new Item(7,
                    23, 60, -2,
                    staffImages[0], staffImages[1]);
                item.name = "";
                break;
                
            case 8:
                item = new Item(8,
                    26, 71, -3,
                    helmImages[0], helmImages[1]);
                item.name = "";
                break;
        }
        
        return item;
    }

    // ---------- Adjust position out of blocked area ----------
    public final void adjustPosition()
    {
        if (!FarmWorld.isBlocked(x, y)) {
            return;
        }
        
        int[] free;
        if (FarmWorld.isBlocked(x, y - 4)) {
            if (FarmWorld.isBlocked(x + 4, y)) {
                if (FarmWorld.isBlocked(x, y + 4)) {
                    FarmWorld.isBlocked(x - 4, y);
                }
            }
        }
        
        // The player is placed at the [x, y] that FarmWorld.findFreeSpot returns.
        free = FarmWorld.findFreeSpot(x, y);
        x = free[0];
        y = free[1];
    }

    // ---------- Start path recording ----------
    private void startRecord()
    {
        // Empties the buffer shared by all instances and restarts the record timer.
        pathStartTime = System.currentTimeMillis();
        recording = true;
        pathPoints.removeAllElements();
    }

    // ---------- Stop path recording and send to server ----------
    private void stopRecord()
    {
        recording = false;
        // The current position is always appended, so the path ends where the player stands.
        pathPoints.addElement(new Point(x, y, 0));
        
        if (pathPoints.isEmpty()) {
            return;
        }
        
        // Convert points to path array
        path = new short[pathPoints.size()][2];
        // Coordinates are narrowed to short for the path array that is sent.
        for (int i = 0; i < pathPoints.size(); i++) {
            Point pt = (Point) pathPoints.elementAt(i);
            path[i][0] = (short) pt.x;
            path[i][1] = (short) pt.y;
        }
        
        // Check if path changed
        boolean changed = path[pathPoints.size() - 1][0] != lastTargetX ||
                          path[pathPoints.size() - 1][1] != lastTargetY ||
                          lastDirection != direction;
        
        // A path is sent only if its endpoint or the facing changed since the last send. Standing
        // still across intervals therefore sends nothing.
        if (changed) {
            // -1 lets advancePath start this path at its first point.
            pathIndex = -1;
            lastDirection = direction;
            lastTargetX = path[pathPoints.size() - 1][0];
            lastTargetY = path[pathPoints.size() - 1][1];
            
            // Send path to server
            Dispatcher.sendPath(AppConfig.clientId, playerId, (byte) lastDirection, pathPoints.size(), path);
        }
    }

    // ---------- Place at random node ----------
    public final void placeAtRandomNode()
    {
        // Setting the target to the current position means the first move sees it as already
        // reached.
        currentNode = MathUtil.randomInt(nodePositions.length);
        x = nodePositions[currentNode][0];
        y = nodePositions[currentNode][1];
        targetX = x;
        targetY = y;
    }

    // ---------- Pick new target node for NPC ----------
    public final void pickNewTarget()
    {
        // The timer is static, so one shared waypoint changes for all callers at most once per
        // pickDelay.
        if (System.currentTimeMillis() - lastPickTime > pickDelay) {
            // Find connected nodes
            Vector connected = new Vector();
            // Every node 0 to 15 appears in nodeLinks, so at least one link is always found.
            for (int i = 0; i < nodeLinks.length; i++) {
                if (nodeLinks[i][0] == currentNode || nodeLinks[i][1] == currentNode) {
                    connected.addElement(new Integer(i));
                }
            }
            
            int linkIdx = ((Integer) connected.elementAt(MathUtil.randomInt(connected.size()))).intValue();
            
            if (nodeLinks[linkIdx][0] == currentNode) {
                currentNode = nodeLinks[linkIdx][1];
            } else {
                currentNode = nodeLinks[linkIdx][0];
            }
            
            path = new short[1][2];
            // The target is jittered by MathUtil.randomInt(6) - 3 on each axis so repeated visits
            // don't land on the same pixel.
            path[0][0] = (short) (nodePositions[currentNode][0] - 3 + MathUtil.randomInt(6));
            path[0][1] = (short) (nodePositions[currentNode][1] - 3 + MathUtil.randomInt(6));
            pathIndex = -1;
            
            lastPickTime = System.currentTimeMillis();
            pickDelay = 2000 + MathUtil.randomInt(5000);
        }
        
        // On arrival the character faces the middle of the scene: right when x is below 160,
        // otherwise left.
        if (moveTowardTarget()) {
            direction = x < 160 ? 1 : -1;
        }
    }

    // ---------- Set paused state ----------
    public final void setPaused(boolean paused)
    {
        suspended = paused;
        
        if (suspended) {
            // The moving flag is saved so resuming can restore the walk animation.
            savedMoving = moving;
            moving = false;
            
            // A paused NPC turns toward the local player, so localPlayer must not be null here.
            if (avatarType != 0) {
                faceTarget(localPlayer.x);
                return;
            }
        } else {
            moving = savedMoving;
        }
    }

    // ---------- Update player ----------
    public final void update()
    {
        updateLogic(true);
    }

    /**
     * selfUpdate only controls whether the local player is pushed out of blocked areas.
     */
    public final void updateLogic(boolean selfUpdate)
    {
        if (avatarType != 0) {
            // Update NPC avatar
            Player self = this;
            // Recomputed from y every tick.
            self.centerY = self.y - self.halfWidth + 14;
            
            // NPC action state expires after 15 s and the NPC chat bubble after 4 s.
            if (self.actionState != 0 && System.currentTimeMillis() - self.actionTime > 15000L) {
                self.actionState = 0;
            }
            
            if (self.chatBubble != null && System.currentTimeMillis() - self.lastChatTime > 4000L) {
                self.chatBubble = null;
            }
            
            // A paused NPC stays put until FarmWorld.nearbyObject becomes null, then resumes on a
            // later tick.
            if (self.suspended) {
                if (FarmWorld.nearbyObject == null) {
                    self.setPaused(false);
                }
                return;
            }
            
            // Move to next route point
            if (System.currentTimeMillis() - self.lastRouteTime > self.routeDelay) {
                // Every routeDelay ms, one link from the NPC's current node is picked at random
                // and the NPC heads to the other end of it.
                Vector edges = new Vector();
                for (int i = 0; i < pathEdges.length; i++) {
                    if (pathEdges[i][0] == self.nodeIndex || pathEdges[i][1] == self.nodeIndex) {
                        edges.addElement(new Integer(i));
                    }
                }
                
                int edgeIdx = ((Integer) edges.elementAt(MathUtil.randomInt(edges.size()))).intValue();
                
                if (pathEdges[edgeIdx][0] == self.nodeIndex) {
                    self.nodeIndex = pathEdges[edgeIdx][1];
                } else {
                    self.nodeIndex = pathEdges[edgeIdx][0];
                }
                
                self.path = new short[1][2];
                // The target is jittered around the chosen node by MathUtil.randomInt(6) - 3 on
                // each axis.
                self.path[0][0] = (short) (levelNodes[self.levelIndex][self.nodeIndex][0] - 3 + MathUtil.randomInt(6));
                self.path[0][1] = (short) (levelNodes[self.levelIndex][self.nodeIndex][1] - 3 + MathUtil.randomInt(6));
                self.pathIndex = -1;
                
                // On arrival, advancePath copies nextDirection into direction, so the NPC ends up
                // facing the way it travelled.
                self.nextDirection = self.path[0][0] > self.x ? 1 : -1;
                self.lastRouteTime = System.currentTimeMillis();
                self.routeDelay = 4000 + MathUtil.randomInt(7500);
            }
            
            // NPCs always return here and never use the recording or report logic below.
            self.moveTowardTarget();
            return;
        }
        
        long frameTime = System.currentTimeMillis();
        centerY = y - halfWidth + 14;
        
        if (isLocal) {
            if (selfUpdate) {
                // Moves the local player out of any blocked spot before recording the position.
                adjustPosition();
            }
            
            // Send player position report after 10 seconds
            if (!reportSent && frameTime - startTime > 10000L) {
                // Once 10 s have passed since startTime, the localPlayer position is sent once as
                // a one-point path.
                short[][] path = new short[1][2];
                path[0][0] = (short) localPlayer.x;
                path[0][1] = (short) localPlayer.y;
                
                Dispatcher.sendPath(AppConfig.clientId, localPlayer.playerId, (byte) localPlayer.direction, 1, path);
                reportSent = true;
            }
            
            // Records continuously. Every recordInterval (2000 ms) the buffer is flushed through
            // stopRecord and a new recording starts.
            if (!recording) {
                startRecord();
            } else if (recording) {
                // Record path at intervals
                if (frameTime - pathStartTime >= recordInterval) {
                    stopRecord();
                    startRecord();
                } else {
                    Player self = this;
                    // Drops the middle point when the last two points and the new one line up
                    // vertically or horizontally in order. For example, (10,5), (10,8), (10,12)
                    // loses (10,8), and repeated identical points collapse the same way.
                    Point pt = new Point(self.x, self.y, 0);
                    
                    if (pathPoints.size() >= 2) {
                        Point p1 = (Point) pathPoints.elementAt(pathPoints.size() - 2);
                        Point p2 = (Point) pathPoints.elementAt(pathPoints.size() - 1);
                        
                        boolean xAlign = p1.x == p2.x && p2.x == pt.x && 
                                (p1.y <= p2.y && p2.y <= pt.y || pt.y <= p2.y && p2.y <= p1.y);
                        boolean yAlign = p1.y == p2.y && p2.y == pt.y && 
                                (p1.x <= p2.x && p2.x <= pt.x || pt.x <= p2.x && p2.x <= p1.x);
                        
                        if (xAlign || yAlign) {
                            pathPoints.removeElement(p2);
                        }
                    }
                    
                    pathPoints.addElement(pt);
                }
            }
        } else if (recording && frameTime - pathStartTime > recordInterval) {
            // A non-local instance only flushes a recording that is already running. It never
            // starts one.
            stopRecord();
        }
        
        // Non-local player movement
        if (!isLocal && !suspended) {
            // Remote players keep walking their received path unless paused.
            moveTowardTarget();
            
            // Report out-of-bounds after 20 seconds
            if (!reported && frameTime - startTime > 20000L) {
                // Checked once 20 s have passed since startTime. reported is set even when
                // Fight.busy suppresses the packet, so the check runs only once.
                if (FarmWorld.isOutOfBounds(y)) {
                    // For example, a clientId of 123456 gives a level value of 12.
                    int level = AppConfig.clientId / 10000;
                    int target = playerId;
                    
                    if (!Fight.busy) {
                        Packet pkt = new Packet(108);
                        try {
                            pkt.output().writeByte(9);
                            // Packet 108 carries the bytes 9 and 100, followed by the two ints.
                            pkt.output().writeByte(100);
                            pkt.output().writeInt(level);
                            pkt.output().writeInt(target);
                        } catch (Exception ex) {}
                        
                        Network.connection.send(pkt);
                        pkt.close();
                    }
                    reported = true;
                }
            }
        }
        
        // Chat bubbles of players and local users last historyTimeout (8000 ms).
        if (chatBubble != null && frameTime - lastChatTime > historyTimeout) {
            chatBubble = null;
        }
        
        if (actionState != 0 && frameTime - actionTime > 15000L) {
            actionState = 0;
        }
        
        // An action pose still running after 45 s is ended and the player resumed.
        if (actionType != 0 && frameTime - actionStartTime > 45000L) {
            setPaused(false);
            stopAction();
        }
    }

    // ---------- Move toward target ----------
    private boolean moveTowardTarget()
    {
        // A target of (0,0) or the current position means there is nothing to walk to, so control
        // goes straight to advancePath.
        if (targetX != 0 || targetY != 0) {
            if (x != targetX || y != targetY) {
                if (targetX - x > 0) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                
                // Moves 4 pixels along the longer axis and a proportional integer step along the
                // other. From (0,0) toward (20,10), x becomes 4 and y gains 4 * 10 / 16 = 2.
                if (MathUtil.abs(targetX - x) > MathUtil.abs(targetY - y)) {
                    if (targetX > x) {
                        x += 4;
                    } else {
                        x -= 4;
                    }
                    
                    if (targetX != x) {
                        if (targetX > x) {
                            y += 4 * (targetY - y) / (targetX - x);
                        } else {
                            // Moving left, the denominator is negative. From (20,10) toward (0,0),
                            // x becomes 16 and y gains 40 / -16 = -2 (truncated toward zero),
                            // giving 8.
                            y += 4 * (y - targetY) / (targetX - x);
                        }
                    }
                } else {
                    if (targetY > y) {
                        y += 4;
                    } else {
                        y -= 4;
                    }
                    
                    if (targetY != y) {
                        if (targetY > y) {
                            x += 4 * (targetX - x) / (targetY - y);
                        } else {
                            x += 4 * (x - targetX) / (targetY - y);
                        }
                    }
                }
                
                // Within 4 pixels on both axes, the position snaps to the target, the target is
                // cleared and the next waypoint is taken in the same call. The result is true only
                // when the path is finished.
                if (MathUtil.abs(targetY - y) <= 4 && MathUtil.abs(targetX - x) <= 4) {
                    x = targetX;
                    y = targetY;
                    targetX = 0;
                    targetY = 0;
                    return advancePath();
                }
                
                return false;
            }
        }
        
        return advancePath();
    }

    // ---------- Advance path ----------
    private boolean advancePath()
    {
        // With no path, the result is false and moving is left unchanged.
        if (path != null) {
            // Once the last waypoint is reached, every later call stops the walk, applies
            // nextDirection and returns true.
            if (pathIndex >= path.length - 1) {
                moving = false;
                direction = nextDirection;
                return true;
            }
            
            pathIndex++;
            moving = true;
            targetX = path[pathIndex][0];
            targetY = path[pathIndex][1];
        }
        
        return false;
    }

    // ---------- Add item ----------
    public final void addItem(Item item)
    {
        items.addElement(item);
        fillAndSort(items, itemLevel);
    }

    // ---------- Take first item of kind 5 ----------
    public final Item takeBonusItem(int type)
    {
        // Removes and returns the first kind 5 item, or returns null if there is none. Kind 5 has
        // no default, so nothing is refilled.
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (item.kind == 5) {
                Item ticket = (Item) items.elementAt(i);
                items.removeElementAt(i);
                return ticket;
            }
        }
        return null;
    }

    // ---------- Load images ----------
    public static void loadImages()
    {
        // Fills arrays allocated by initStatics, so initStatics must have run first.
        Loader.load("/profile.dat");
        
        backImages[0] = Loader.getImage(17);
        backImages[1] = MathUtil.mirror(backImages[0]);
        
        effectImages[0] = Loader.getImage(18);
        effectImages[1] = MathUtil.mirror(effectImages[0]);
        
        baseImage = Loader.getImage(63);
        
        torsoImages[0][0] = Loader.getImage(22);
        torsoImages[0][1] = MathUtil.mirror(torsoImages[0][0]);
        
        torsoImages[1][0] = Loader.getImage(21);
        torsoImages[1][1] = MathUtil.mirror(torsoImages[1][0]);
        
        legImages[0][0] = Loader.getImage(25);
        legImages[0][1] = MathUtil.mirror(legImages[0][0]);
        
        legImages[1][0] = Loader.getImage(24);
        legImages[1][1] = MathUtil.mirror(legImages[1][0]);
        
        helmImages[0] = Loader.getImage(23);
        helmImages[1] = MathUtil.mirror(helmImages[0]);
        
        staffImages[0] = Loader.getImage(20);
        staffImages[1] = MathUtil.mirror(staffImages[0]);
        
        nameTagImages = new Image[1];
        nameTagImages[0] = Loader.getImage(45);
        
        // Load body part images
        bodyPartImages = new Image[7][][];
        
        Loader.load("/profile.dat");
        
        // Types 0 to 3 have two subtypes, which drawItems switches between. Types 4 to 6 have one.
        bodyPartImages[0] = new Image[2][2];
        bodyPartImages[0][0][0] = Loader.getImage(35);
        bodyPartImages[0][0][1] = MathUtil.mirror(bodyPartImages[0][0][0]);
        bodyPartImages[0][1][0] = Loader.getImage(36);
        bodyPartImages[0][1][1] = MathUtil.mirror(bodyPartImages[0][1][0]);
        
        bodyPartImages[1] = new Image[2][2];
        bodyPartImages[1][0][0] = Loader.getImage(26);
        bodyPartImages[1][0][1] = MathUtil.mirror(bodyPartImages[1][0][0]);
        bodyPartImages[1][1][0] = Loader.getImage(27);
        bodyPartImages[1][1][1] = MathUtil.mirror(bodyPartImages[1][1][0]);
        
        bodyPartImages[2] = new Image[2][2];
        bodyPartImages[2][0][0] = Loader.getImage(28);
        bodyPartImages[2][0][1] = MathUtil.mirror(bodyPartImages[2][0][0]);
        bodyPartImages[2][1][0] = Loader.getImage(29);
        bodyPartImages[2][1][1] = MathUtil.mirror(bodyPartImages[2][1][0]);
        
        bodyPartImages[3] = new Image[2][2];
        bodyPartImages[3][0][0] = Loader.getImage(33);
        bodyPartImages[3][0][1] = MathUtil.mirror(bodyPartImages[3][0][0]);
        bodyPartImages[3][1][0] = Loader.getImage(34);
        bodyPartImages[3][1][1] = MathUtil.mirror(bodyPartImages[3][1][0]);
        
        bodyPartImages[4] = new Image[1][2];
        bodyPartImages[4][0][0] = Loader.getImage(32);
        bodyPartImages[4][0][1] = MathUtil.mirror(bodyPartImages[4][0][0]);
        
        bodyPartImages[5] = new Image[1][2];
        bodyPartImages[5][0][0] = Loader.getImage(38);
        bodyPartImages[5][0][1] = MathUtil.mirror(bodyPartImages[5][0][0]);
        
        bodyPartImages[6] = new Image[1][2];
        bodyPartImages[6][0][0] = Loader.getImage(37);
        bodyPartImages[6][0][1] = MathUtil.mirror(bodyPartImages[6][0][0]);
        
        // Menu images have no mirrored copies.
        menuImages = new Image[1][2];
        menuImages[0] = new Image[2];
        menuImages[0][0] = Loader.getImage(30);
        menuImages[0][1] = Loader.getImage(31);
        
        // Rows match actions 1 and 2 in startAction and each row holds the two animation frames.
        profileImages = new Image[2][2];
        profileImages[0][0] = Loader.getImage(0);
        profileImages[0][1] = Loader.getImage(1);
        profileImages[1][0] = Loader.getImage(2);
        profileImages[1][1] = Loader.getImage(3);
    }

    // ---------- Initialize static data ----------
    public static void initStatics()
    {
        // Four columns of four points trace a rectangle that the shared NPC waypoint walk follows.
        nodePositions = new short[][] {
            {65, 125}, {65, 157}, {65, 188}, {65, 223},
            {95, 260}, {138, 260}, {179, 260}, {222, 260},
            {252, 223}, {252, 188}, {252, 157}, {252, 125},
            {222, 104}, {179, 104}, {138, 104}, {95, 104}
        };
        
        nodeLinks = new short[][] {
            {0, 15}, {3, 4}, {7, 8}, {11, 12},
            {0, 15}, {3, 4}, {7, 8}, {11, 12},
            {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3},
            {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7},
            {8, 9}, {8, 10}, {8, 11}, {9, 10}, {9, 11}, {10, 11},
            {12, 13}, {12, 14}, {12, 15}, {13, 14}, {13, 15}, {14, 15}
        };
        
        levelNodes = new short[][][] {
            {
                {133, 122}, {211, 92}, {394, 93}, {536, 133},
                {546, 176}, {413, 186}, {218, 187}, {89, 159}
            },
            {
                {153, 161}, {234, 154}, {346, 156}, {517, 155},
                {578, 181}, {415, 187}, {219, 200}, {74, 179}
            }
        };
        
        pathEdges = new short[][] {
            {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3},
            {3, 4}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}, {7, 0}
        };
        
        currentNode = 0;
        pickDelay = 2000 + MathUtil.randomInt(5000);
        
        // Allocated here and filled by loadImages.
        torsoImages = new Image[2][2];
        legImages = new Image[2][2];
        helmImages = new Image[2];
        staffImages = new Image[2];
        backImages = new Image[2];
        effectImages = new Image[2];
        
        // Three avatar variants with five poses each, matching avatarImages.
        spriteOffsets = new short[][][] {
            {{17, 63, 28}, {23, 78, 20}, {22, 78, 23}, {9, 19, 46}, {9, 0, 46}},
            {{18, 60, 29}, {22, 79, 24}, {22, 79, 23}, {11, 23, 42}, {11, -1, 42}},
            {{17, 61, 31}, {24, 79, 19}, {23, 79, 22}, {12, 17, 42}, {12, 1, 42}}
        };
        
        // The subtype count of each type matches bodyPartImages: two for types 0 to 3 and one for
        // types 4 to 6.
        itemOffsets = new short[][][] {
            {{26, 42, 22}, {24, 42, 24}},
            {{22, 5, 27}, {0, 20, 67}},
            {{23, 43, 26}, {23, 43, 26}},
            {{9, 0, 47}, {23, 42, 26}},
            {{26, 41, 23}},
            {{24, 43, 25}},
            {{25, 41, 23}}
        };
        
        panelWidth = 67;
        // Shifts halve the panel size, giving 33 and 45.
        halfPanelWidth = 67 >> 1;
        panelHeight = 91;
        halfPanelHeight = 91 >> 1;
        frameX = 13;
        frameY = 27;
        rowOffsets = new int[] { 0, 25, 23 };
        rowY = 71;
        rowRegions = new byte[][] {
            {0, 0, 40, 51, 0}, {22, 51, 18, 20, 0}, {0, 51, 22, 20, 0}
        };
        nameRegion = new byte[] { 0, 0, 40, 35 };
        frameOffsets = new byte[][][] {
            {{16, 58, 0, 2}, {20, 43, 0, 0}},
            {{-2, 60, 0, 0}, {-2, 46, 0, 0}}
        };
        pathPoints = new Vector();
        recordInterval = 2000;
        historyTimeout = 8000;
        reportSent = false;
    }

    // ---------- Clear statics ----------
    public static void clears()
    {
        // A static initializer runs once per class load, so until initStatics and loadImages run
        // again, any Player code that reads these tables fails with a NullPointerException.
        nodePositions = null;
        nodeLinks = null;
        levelNodes = null;
        pathEdges = null;
        currentNode = 0;
        lastPickTime = 0L;
        pickDelay = 0;
        torsoImages = null;
        legImages = null;
        helmImages = null;
        staffImages = null;
        backImages = null;
        effectImages = null;
        baseImage = null;
        nameTagImages = null;
        bodyPartImages = null;
        menuImages = null;
        spriteOffsets = null;
        itemOffsets = null;
        panelWidth = 0;
        halfPanelWidth = 0;
        panelHeight = 0;
        halfPanelHeight = 0;
        frameX = 0;
        frameY = 0;
        rowOffsets = null;
        rowY = 0;
        rowRegions = null;
        nameRegion = null;
        profileImages = null;
        frameOffsets = null;
        itemX = 0;
        itemY = 0;
        itemW = 0;
        itemH = 0;
        cropW = 0;
        cropX = 0;
        cropLen = 0;
        pathPoints = null;
        recordInterval = 0;
        historyTimeout = 0;
        // Only Player.localPlayer is cleared here. Fight.localPlayer keeps its reference.
        localPlayer = null;
        reportSent = false;
    }
}
