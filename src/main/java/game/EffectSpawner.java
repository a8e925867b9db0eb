/*
 * Drives a cast-and-return animation for the farmer beside the local player and ties it to one
 * server request. showEntries sends a request tagged with a fresh session id and enters state 3.
 * After that, update runs once per tick and moves through the states: 3 swings the line out along
 * leftPath and rightPath, and 4 lets it settle while waiting for a reply or a 60-second timeout.
 * State 5 rocks the farmer frames while the line is drawn in, state 6 carries the marker back
 * along walkPath, and the animation then returns to idle 0. The instance spawn method stores a
 * matching reply, which the later states turn into a chat message, a hint animation and a TextItem
 * in entries. paint draws what update last computed, plus a static pool of five ripple rings
 * shared with the static spawn and setMode. open separately sends the plot ids of BlockSolver's
 * best rectangle.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Casting animation drawn along quadratic curves.
 * Sends a request to the server and shows the result once it arrives.
 */
public final class EffectSpawner {

    /**
     * Created lazily by getInstance and dropped by clears.
     */
    private static EffectSpawner instance;
    private Image  markerImage;
    /**
     * Three farmer poses; frameIndex 0..2 picks one, and the same index picks the row of
     * slotOffsets and slotWidths.
     */
    private Image[] farmerFrames;
    private Image[] effectFrames;

    // curve paths
    private CurvePath leftPath;
    /**
     * Built once from the frame-1 line anchor; in state 3 leftPath supplies curveState's moving
     * control point and rightPath its moving end point.
     */
    private CurvePath rightPath;
    /**
     * Its end is the frame-2 anchor fixed at construction; its start is set to the line end just
     * before state 6, so state 6 carries the marker from there.
     */
    private CurvePath walkPath;
    /**
     * The line drawn in states 3 to 5; its start is kept on the current frame's anchor.
     */
    private CurvePath curveState = new CurvePath();
    /**
     * Arc followed by hintX/hintY once finished is set: 40 px right of the hint, ending at
     * rightPath's end height.
     */
    private CurvePath targetCurve = new CurvePath();

    // ripple circles
    private static short[][] pointPositions;
    /**
     * Parallel to pointPositions: 0 marks a free slot, otherwise the ring's age, which setMode
     * raises until it passes 30 and the slot is freed.
     */
    private static byte[] pointTimers;
    
    // farmer
    private int frameIndex = 0;
    /**
     * Direction, +1 or -1, in which state 5 steps frameIndex; it flips at 0 and 2.
     */
    private int frameStep = 1;
    private int tick;
    private int anchorX;
    private int anchorY;
    private int targetX;
    private int targetY;
    /**
     * update uses 3 swing out, 4 wait, 5 draw in and 6 return; 2 only forwards to 3.
     */
    private int state = 0;       // animation state, 0 = idle
    /**
     * Ticks since the last setState; every state times its steps by it.
     */
    private int stateTicks = 0;
    /**
     * Parameter on pointAt's 0..40 scale, shared by state 3 and the hint arc.
     */
    private int curveT;
    private int markerX;
    private int markerY;
    private int offsetX;
    /**
     * Point that curveState's control point eases toward in state 5.
     */
    private int offsetY;

    /**
     * Added to the view offset in paint, so all drawing coordinates here are relative to the
     * player.
     */
    public static int playerX;
    public static int playerY;
    private int slotX;
    private int slotY;
    /**
     * Per frame, the farmer image's draw offset from the player; the line anchor is this plus the
     * frame width, e.g. frame 0 with width 30 gives (13, -45).
     */
    private int[][] slotOffsets = {{-17, -45}, {-16, -52}, {-15, -58}};
    private int[] slotWidths = new int[3];
    private int hintX;
    private int hintY;
    private boolean active;
    private boolean finished;
    /**
     * 1 while a request is outstanding; a reply sets 2 or a MathUtil.random(2) value, a timeout
     * sets 0. In state 6, 1 launches the hint arc, 2 shows the message at the end, 0 shows it as
     * state 6 starts.
     */
    private int resultState = 0;
    private int startTick;
    /**
     * Tag of the current request; replies carrying another tag are ignored.
     */
    private long sessionId;
    private String message = "";
    private long startTime;
    /**
     * Long.MAX_VALUE until a reply arrives, then its arrival time; now minus Long.MAX_VALUE stays
     * negative, so state 4's 10-second check cannot fire before a reply.
     */
    private long deadline;

    private TextItem resultInfo;

    /**
     * TextItems from finished casts whose reply had status 1; cleared only by reset.
     */
    public Vector entries = new Vector();

    /**
     * Sends to the farm owner's id: the player's own on their farm, else the visited player's,
     * else 0. Areas under 4 send a count of 0 with a one-element array.
     */
    public static void open() {
        int serverId = 0;
        if (FarmData.getInstance().ownFarm) {
            serverId = Session.player.id;
        } else if (Session.visitedPlayer != null) {
            serverId = Session.visitedPlayer.id;
        }

        // counts is sized by this area but filled with bestWidth × bestHeight ids, so they must
        // agree; a mismatch throws inside the try and nothing is sent.
        byte score = (byte) BlockSolver.bestArea;
        if (score < 4) {
            // submit zeros
            Navigator.sendLongList(serverId, (byte)0, new long[1]);
            return;
        }

        try {
            long[] counts = new long[score];
            int idx = 0;
            for (int r = BlockSolver.bestY; r < BlockSolver.bestY+BlockSolver.bestHeight;r++) {
                for (int c = BlockSolver.bestX; c < BlockSolver.bestX+BlockSolver.bestWidth;c++) {
                    // Plots are stored row-major, four per row, so row 1 column 2 is plot 6.
                    counts[idx++] = FarmData.getInstance().getPlot((r<<2)+c).plotId;
                }
            }
            Navigator.sendLongList(serverId, score, counts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Allocates the five ripple slots as soon as the class initialises.
        Static.regClass(18);
        cinitclone();
    }

    public EffectSpawner() {
        // Images must load first, since updateSlot adds the frame widths they record.
        this.loadImages();

        frameIndex = 1;
        updateSlot();
        // Both swing paths start at the frame-1 anchor; walkPath ends at the frame-2 anchor, and
        // frameIndex is left at 2, the idle pose.
        leftPath = new CurvePath(slotX, slotY, slotX + 20, slotY - 30, slotX + 42, slotY + 5);
        rightPath = new CurvePath(slotX, slotY, slotX + 35, slotY - 55, slotX + 72, slotY + 53);
        frameIndex = 2;
        updateSlot();
        walkPath = new CurvePath(0, 0, slotX + 9, slotY + 41, slotX, slotY);
    }

    /** Line anchor for the current farmer frame. */
    private void updateSlot() {
        slotX = slotOffsets[frameIndex][0] + slotWidths[frameIndex];
        slotY = slotOffsets[frameIndex][1];
    }

    public static EffectSpawner getInstance() {
        if (instance == null) {
            instance = new EffectSpawner();
        }
        return instance;
    }
    
    /**
     * Draws each live ripple as an ellipse centred on its point, 4× wide and 2× tall of timer/3,
     * shifting colour as it grows. Timers advance only when mode is 0 or Display2.frame is a
     * multiple of mode. Example: timer 9 gives radius 3, a 12×6 ellipse and colour red 133, green
     * 219, blue 236.
     */
    public static void setMode(int mode) {
        boolean update = false;
        if (mode == 0 || Display2.frame % mode == 0) update = true;
        
        for (int i = 0; i < EffectSpawner.pointPositions.length; i++) {
            if (EffectSpawner.pointTimers[i] > 0) {
                int timer = (int)EffectSpawner.pointTimers[i] / 3;
                Graphics g = Display2.graphics;
                g.setColor((190 - timer * 19 << 16) + (234 - timer * 5 << 8) + 236);
                g.drawArc(EffectSpawner.pointPositions[i][0] - (timer << 1), EffectSpawner.pointPositions[i][1] - timer, timer << 2, timer << 1, 0, 360);
                if (update) {
                    EffectSpawner.pointTimers[i]++;
                    if (EffectSpawner.pointTimers[i] > 30) EffectSpawner.pointTimers[i] = 0;
                }
            }
        }
    }

    /**
     * Works in player-relative coordinates; both translations are undone in reverse order at the
     * end, leaving the Graphics origin as it was.
     */
    public final void paint() {
        Display2.graphics.translate(SceneManager.viewX, SceneManager.viewY);
        Display2.graphics.translate(playerX, playerY);
        EffectSpawner chat = this;
        Display2.graphics.drawImage(chat.farmerFrames[chat.frameIndex], chat.slotOffsets[chat.frameIndex][0], chat.slotOffsets[chat.frameIndex][1], 0);
        // Passing 0 ages the rings once per paint.
        EffectSpawner.setMode(0);
        Display2.graphics.setColor(16777215);
        if (this.state >= 3 && this.state < 6) {
            CurvePath curve = this.curveState;
            int prevX = curve.startX, prevY = curve.startY;
            // Ten straight segments approximate curveState; i = 5 weighs start, control and end
            // 25:50:25 of 100, the same midpoint pointAt gives at t = 20.
            for (int i = 0; i < 11; i++) {
                // same quadratic curve, sampled on a 0..10 scale
                int inv = 10 - i;
                int x = (inv * inv * curve.startX + inv * 20 * i * curve.ctrlX / 10 + i * i * curve.endX) / 100;
                int y = (inv * inv * curve.startY + inv * 20 * i * curve.ctrlY / 10 + i * i * curve.endY) / 100;
                Display2.graphics.drawLine(prevX, prevY, x, y);
                prevX = x; prevY = y;
            }
            // Anchor 3 is HCENTER | VCENTER, centring the marker on its point.
            Display2.graphics.drawImage(markerImage, this.markerX, this.markerY, 3);
        }
        if (this.state == 6) {
            Display2.graphics.drawLine(this.anchorX, this.anchorY, this.targetX, this.targetY);
            Display2.graphics.drawImage(markerImage, this.markerX, this.markerY, 3);
            if (this.resultState != 0 && this.active) {
                chat = this;
                // Alternates the two effect frames every two ticks.
                int frame = (this.tick >> 1) % 2;
                Display2.graphics.drawImage(chat.effectFrames[frame], chat.hintX - 2, chat.hintY - 2, 0);
            }
        }
        slotY = slotOffsets[frameIndex][1];
        slotX = slotOffsets[frameIndex][0] + slotWidths[frameIndex];
        Display2.graphics.setColor(0xff00ff);
        Display2.graphics.translate(-playerX, -playerY);
        Display2.graphics.translate(-SceneManager.viewX, -SceneManager.viewY);
    }

    public static void resetDots() {
        for (int i = 0; i < pointPositions.length; i++)
            pointTimers[i] = 0;
    }

    /**
     * Claims the first free slot; with all five rings live the request is dropped. The byte is the
     * starting age, so 6 starts at radius 2 and lives shorter than 1.
     */
    public static void spawn(short x, short y, byte color) {
        for (int i = 0; i < pointPositions.length; i++) {
            if (pointTimers[i] == 0) {
                pointTimers[i] = color;
                pointPositions[i][0] = x;
                pointPositions[i][1] = y;
                break;
            }
        }
    }

    private void setState(int s) {
        state = s;
        stateTicks = 0;
    }

    /**
     * Accepts only replies for the local player carrying the latest showEntries tag. Setting
     * deadline to now starts the 10-second wait state 4 checks before drawing the line in.
     */
    public final void spawn(int serverId, long sessionId, byte status, String message, String title, String body, String extra, String link) {
        if (serverId == Session.player.id && sessionId == this.sessionId) {
            this.message = message;
            // Status 0 picks its outcome with MathUtil.random(2), any other status uses 2, and
            // only status 1 carries a TextItem.
            this.resultState = status == 0 ? MathUtil.random(2) : 2;
            if (status == 1) {
                resultInfo = new TextItem(title, body, extra, link);
            } else {
                resultInfo = null;
            }
            this.deadline = System.currentTimeMillis();
        }
    }

    public final void showEntries() {
        // Only starts from idle; calls during an animation are ignored.
        if (this.state != 0) {
            return;
        }

        startTime = System.currentTimeMillis();
        deadline = Long.MAX_VALUE;
        // Mixing player id, time and a random number makes a reply to an earlier cast unlikely to
        // match.
        this.sessionId = Session.player.id + System.currentTimeMillis() + (long) MathUtil.random(1000000);
        long sid = sessionId;
        ByteWriter pkt = new ByteWriter(108);
        try {
            pkt.getOutput().writeByte(10);
            pkt.getOutput().writeByte(2);
            pkt.getOutput().writeLong(sid);
        } catch (Exception e) {}
        Connection.connection.send(pkt);
        pkt.close();

        active = true;
        finished = false;
        resultState = 1;
        setState(3);
    }

    /**
     * Per tick: the switch advances the state machine, then ripples are emitted, the hint arc
     * advances and the marker is placed.
     */
    public final void update() {
        tick++;
        stateTicks++;

        if (state == 0) {
            // Idle keeps the frame-2 pose and skips the ripple, hint and marker updates.
            frameIndex = 2;
            return;
        } else {
            switch (state) {
                case 6:
                    if (stateTicks <= 13) {
                        // t runs 3, 6 … 39 over the first 13 ticks; afterwards the anchor keeps
                        // its last value.
                        int[] pt = walkPath.pointAt(stateTicks * 3);
                        anchorX = pt[0];
                        anchorY = pt[1];
                        slotX = slotOffsets[frameIndex][0] + slotWidths[frameIndex];
                        slotY = slotOffsets[frameIndex][1];
                        targetX = slotX;
                        targetY = slotY;
                        hintX = anchorX + 2;
                        hintY = anchorY + 5;
                    }

                    // After tick 4 a resultState of 1 launches the hint along targetCurve;
                    // finished blocks a second launch.
                    if (stateTicks > 4 && resultState == 1 && !finished) {
                        targetCurve.startX = hintX;
                        targetCurve.startY = hintY;
                        targetCurve.ctrlX = hintX + 20;
                        targetCurve.ctrlY = hintY - 20;
                        targetCurve.endX = hintX + 40;
                        targetCurve.endY = rightPath.endY;
                        finished = true;
                        startTick = tick;
                        Avatar.localPlayer.showChatWithIcon(0, message);
                    }

                    if (stateTicks >= 26) {
                        if (resultInfo != null) {
                            entries.addElement(resultInfo);
                        }
                        setState(0);
                        if (resultState == 2) {
                            Avatar.localPlayer.showChatWithIcon(0, message);
                        }
                    }
                // case 6 falls through here and only breaks.
                case 1:
                default:
                    break;
                case 2:
                    setState(3);
                    break;
                case 3:
                    if (state == 3) {
                        CurvePath left = leftPath;
                        // t = 2 × stateTicks reaches 40, the end of both paths, on tick 20 when
                        // the state changes.
                        int pos = stateTicks << 1;
                        this.curveT = pos;
                        int[] pt = left.pointAt(pos);
                        curveState.ctrlX = pt[0];
                        curveState.ctrlY = pt[1];
                        CurvePath right = rightPath;
                        int pos2 = this.curveT;
                        int[] pt2 = right.pointAt(pos2);
                        curveState.endX = pt2[0];
                        curveState.endY = pt2[1];
                        // From idle's frame 2 the pose drops to 1 at tick 5 and 0 at tick 10, then
                        // stays.
                        if (stateTicks % 5 == 0) {
                            frameIndex--;
                            if (frameIndex < 0) {
                                frameIndex = 0;
                            }
                        }
                        slotX = slotOffsets[frameIndex][0] + slotWidths[frameIndex];
                        slotY = slotOffsets[frameIndex][1];
                        curveState.startX = slotX;
                        curveState.startY = slotY;
                        if (stateTicks == 20) {
                            setState(4);
                        }
                    }
                    break;
                case 4:
                    // For ticks 1..19 the control point drifts 1 left and 2 down per tick; after
                    // tick 10, even ticks move it and the end one more pixel left.
                    if (stateTicks < 20) {
                        curveState.ctrlX--;
                        curveState.ctrlY += 2;
                        if (stateTicks > 10 && stateTicks % 2 == 0) {
                            curveState.ctrlX--;
                            curveState.endX--;
                        }
                    } else if (stateTicks == 20) {
                        // The every-10-ticks check below spawns a second ring at this same point
                        // on tick 20.
                        spawn((short) curveState.endX, (short) curveState.endY, (byte) 1);
                    }

                    long now = System.currentTimeMillis();
                    // A reply leads to state 5 ten seconds after it arrived; without one, after 60
                    // s the cast gives up, clearing the result and zeroing sessionId so a late
                    // reply with the old tag no longer matches.
                    if (now - deadline > 10000L) {
                        setState(5);
                        deadline = Long.MAX_VALUE;
                    } else if (now - startTime > 60000L) {
                        startTime = Long.MAX_VALUE;
                        resultState = 0;
                        message = "";
                        sessionId = 0L;
                        setState(5);
                    }
                    break;
                case 5:
                    // Every third tick the pose moves one frame in frameStep's direction,
                    // reversing at 0 and 2; passing 2, and each sixth tick, pull the line end 1 px
                    // left.
                    if (stateTicks % 3 == 0) {
                        frameIndex += frameStep;
                        if (frameIndex > 2) {
                            frameIndex = 2;
                            frameStep = -1;
                            curveState.endX--;
                        }
                        if (frameIndex < 0) {
                            frameIndex = 0;
                            frameStep = 1;
                        }
                        if (stateTicks % 2 == 0) {
                            curveState.endX--;
                        }
                    }

                    slotX = slotOffsets[frameIndex][0] + slotWidths[frameIndex];
                    slotY = slotOffsets[frameIndex][1];
                    curveState.startX = slotX;
                    curveState.startY = slotY;
                    // Frame 2 aims the control point at the line's midpoint, frame 0 at 10 px left
                    // and 14 px below it; frame 1 keeps the previous aim.
                    if (frameIndex == 2) {
                        offsetX = curveState.startX + curveState.endX >> 1;
                        offsetY = curveState.startY + curveState.endY >> 1;
                    }
                    if (frameIndex == 0) {
                        offsetX = (curveState.startX + curveState.endX >> 1) - 10;
                        offsetY = (curveState.startY + curveState.endY >> 1) + 14;
                    }

                    // Halving the gap each tick eases the control point: 20 px off becomes 10,
                    // then 5.
                    curveState.ctrlX += offsetX - curveState.ctrlX >> 1;
                    curveState.ctrlY += offsetY - curveState.ctrlY >> 1;
                    // After tick 40 the first tick in frame 2 ends the draw-in, starting walkPath
                    // at the line end.
                    if (frameIndex == 2 && stateTicks > 40) {
                        slotX = slotOffsets[frameIndex][0] + slotWidths[frameIndex];
                        slotY = slotOffsets[frameIndex][1];
                        curveState.startX = slotX;
                        curveState.startY = slotY;
                        walkPath.startX = curveState.endX;
                        walkPath.startY = curveState.endY;
                        if (resultState == 0) {
                            Avatar.localPlayer.showChatWithIcon(0, message);
                        }
                        setState(6);
                    }
                    break;
            }

            // In states 4 and 5 a ripple marks the line end every 10 ticks.
            if (state >= 4 && state < 6 && stateTicks % 10 == 0) {
                spawn((short) curveState.endX, (short) curveState.endY, (byte) 1);
            }

            if (active && finished) {
                // Shift binds looser than minus, so this is 2 × ticks since launch: the hint
                // crosses targetCurve in 20 ticks, then leaves rings of age 1 and 6 at its end and
                // stops.
                this.curveT = tick - startTick << 1;
                if (this.curveT < 40) {
                    int[] pt = targetCurve.pointAt(this.curveT);
                    this.hintX = pt[0];
                    this.hintY = pt[1];
                } else {
                    spawn((short) targetCurve.endX, (short) targetCurve.endY, (byte) 1);
                    spawn((short) targetCurve.endX, (short) targetCurve.endY, (byte) 6);
                    active = false;
                    finished = false;
                }
            }

            if (state != 6) {
                markerX = curveState.endX;
                markerY = curveState.endY;
                return;
            } else {
                markerX = anchorX;
                markerY = anchorY;
                return;
            }
        }
    }

    private void loadImages() {
        if (markerImage != null) {
            return;
        }

        Assets.open("/farm.dat");
        markerImage = Assets.loadImage(4);

        farmerFrames = new Image[3];
        // These widths feed every line-anchor calculation.
        slotWidths = new int[3];
        for (int i = 28; i <= 30; i++) {
            int idx = i - 28;
            farmerFrames[idx] = Assets.loadImage(i);
            slotWidths[idx] = farmerFrames[idx].getWidth();
        }

        effectFrames = new Image[2];
        effectFrames[0] = Assets.loadImage(2);
        effectFrames[1] = Assets.loadImage(3);
    }

    /**
     * Returns to idle and drops entries; request fields, hint flags and ripples stay as they are.
     */
    public final void reset() {
        setState(0);
        entries.removeAllElements();
    }
    
    public static void cinitclone() {
        pointPositions = new short[5][2];
        pointTimers = new byte[5];
    }
    
    /**
     * Static ripple methods index null arrays until cinitclone runs again; getInstance then builds
     * a fresh instance that reloads images.
     */
    public static void clears() {
        instance = null;
        pointPositions = null;
        pointTimers = null;
        playerX = 0;
        playerY = 0;
    }
}
