/*
 * Represents one character in the world scene, either a player (local or remote) or an NPC when
 * npcType is nonzero. Shared sprite tables and images live in static fields: cinitclone fills the
 * tables and allocates the arrays, loadImages fills those arrays, and clears drops them all. Each
 * tick, updateLogic does three jobs: NPCs roam a graph of points, the local avatar records its
 * position into a path and sends it, and remote avatars walk the received path through moveStep
 * and nextWaypoint. paint then draws the NPC sprite, a pose, or the layered body parts through
 * paintAvatar, followed by the name, speech bubble and floating status text.
 */
package app.ui3;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Avatar extends Entity {
   /**
    * Sixteen fixed points used by wander; wanderLinks holds pairs of their indices as graph edges.
    */
   private static short[][] wanderPoints;
   /**
    * Edges listed twice, such as {0, 15}, are collected twice by wander and so are picked twice as
    * often.
    */
   private static short[][] wanderLinks;
   /**
    * Indexed as [roamSet][point][x or y]; both sets hold eight points, and roamLinks edges connect
    * them.
    */
   public static short[][][] roamPoints;
   private static short[][] roamLinks;
   /**
    * Static, so the wander position and timer are shared by every avatar that calls wander.
    */
   public static int wanderIndex;
   private static long lastWanderTime;
   private static int wanderDelay;
   private long lastRoamTime;
   /**
    * Each NPC gets its own random roaming delay, so NPCs created together do not all set off at
    * once.
    */
   private int roamDelay = 4000 + MathUtil.nextRandom(7000);
   public int roamIndex;
   private boolean busy = false;
   /**
    * Holds the value of moving at the moment setBusy(true) was called, so setBusy(false) can
    * restore it.
    */
   private boolean savedMoving;
   public byte state;
   private static Image[][] faceImages;
   private static Image[][] headImages;
   private static Image[] legImages;
   private static Image[] bodyImages;
   private static Image[] baseImages;
   private static Image[] blinkImages;
   private static Image shadowImage;
   private static Image[] markerImages;
   private static Image[][][] actionImages;
   public static Image[][] extraImages;
   /**
    * Five parts for the NPC's type, each as [part][0] original and [part][1] mirrored: 0 is always
    * drawn, 1 and 2 are leg frames, 3 and 4 are arm frames.
    */
   private Image[][] npcImages;
   public int roamSet = 0;
   /**
    * Indexed as [npcType - 1][part] = {x, y, width}; the width lets paint mirror a part as
    * spriteWidth - width - x.
    */
   private static short[][][] npcOffsets;
   /**
    * Indexed as [action - 1][frame] = {x, y, width}, mirrored the same way as npcOffsets.
    */
   private static short[][][] actionOffsets;
   private static int spriteWidth;
   private static int halfWidth;
   public static int spriteHeight;
   public static int halfHeight;
   private static int bodyX;
   private static int bodyY;
   /**
    * Destination x of the foot region, selected by footIndex (1 or 2) in paintAvatar.
    */
   private static int[] footX;
   private static int footY;
   /**
    * Each row is {source x, source y, width, height} inside the 40 px wide base image: row 0 is
    * the body, rows 1 and 2 are the two foot frames.
    */
   private static byte[][] bodyRegions;
   private static byte[] poseBodyRegion;
   private static Image[][] poseImages;
   private Image[] currentPoseImages = new Image[2];
   /**
    * Indexed as [pose][frame] = {pose image x, pose image y, body shift x, body shift y}.
    */
   private static byte[][][] poseOffsets;
   /**
    * Scratch values written by paintAvatar for each item as it is drawn.
    */
   private static int itemX;
   private static int itemY;
   private static int itemWidth;
   private static int itemHeight;
   /**
    * Scratch values for the split drawing of item types 8 and 9 in paintAvatar.
    */
   private static int clipWidth;
   private static int clipOffset;
   private static int clipRest;
   /**
    * Offsets VectorCanvas.tick for this avatar, so walking, blinking and bobbing run out of step
    * between avatars.
    */
   private int animSeed;
   public long createdTime;
   /**
    * A value of 1 draws the original images and -1 draws the mirrored ones.
    */
   public int direction = 1;
   public boolean moving;
   public boolean isLocal = false;
   public int userId;
   public String name = "";
   /**
    * Picks which default head and face images are used; -1 is treated as 1, so only -1, 0 and 1
    * index the two-entry image arrays.
    */
   public byte layer;
   /**
    * Worn parts; layoutItems adds missing defaults and keeps them sorted by drawing order.
    */
   public Vector items = new Vector();
   /**
    * Static point buffer filled while the local avatar records movement; endPath turns it into
    * path.
    */
   private static Vector pathPoints;
   public boolean visible = true;
   /**
    * Waypoints as {x, y}; pathIndex is the waypoint currently targeted, and -1 means none has been
    * taken yet.
    */
   public short[][] path;
   private int lastSentDirection;
   /**
    * Facing applied by nextWaypoint once the last waypoint is reached.
    */
   public int finalDirection;
   /**
    * End point and facing of the last path sent, used by endPath to skip sending a path that
    * changes neither.
    */
   private int lastSentX;
   private int lastSentY;
   private boolean recordingPath = false;
   private static int pathInterval;
   private static int bubbleDuration;
   public int pathIndex = 0;
   public int targetX;
   public int targetY;
   private long bubbleTime;
   private SpeechBubble bubble;
   private boolean showStatus;
   private String statusText;
   private Image statusIcon;
   private long statusTime;
   public int action;
   private long actionTime;
   /**
    * 0 for normal drawing; 1 or 2 selects a pose, which paint draws with poseImages instead of
    * paintAvatar.
    */
   private int poseState;
   private long poseTime;
   public static Avatar current;
   public int npcType;
   private boolean reportedOutOfBounds = false;
   /**
    * Static, so the delayed first position report is sent once per class setup, not once per
    * avatar.
    */
   public static boolean initialPositionSent;
   private long pathStartTime;

   static {
      Static.regClass(22);
      // Runs at class load, so the tables and image arrays exist before loadImages writes into
      // them.
      cinitclone();
   }

   public Avatar(int userId, int npcType) {
      super((byte)1, 160, 200, -27, -15, 54, 27, null);
      this.userId = userId;
      // An avatar whose id matches the configured user id is the one this client controls.
      this.isLocal = userId == AppConfig.recordConfig.userId;
      // Seeding with the time plus the user id gives avatars created in the same millisecond
      // different seeds.
      this.animSeed = MathUtil.abs((new Random(System.currentTimeMillis() + (long)userId)).nextInt());
      this.createdTime = System.currentTimeMillis();
      this.action = 0;
      this.npcType = npcType;
      // Only NPCs load their own images; players are drawn from the shared static images.
      if(npcType != 0) {
         this.npcImages = new Image[5][2];
         ImageLoader.openPack("/profile.dat");
         switch(npcType) {
         case 1:
            this.npcImages[0][0] = ImageLoader.loadImage(47);
            this.npcImages[1][0] = ImageLoader.loadImage(48);
            this.npcImages[2][0] = ImageLoader.loadImage(49);
            this.npcImages[3][0] = ImageLoader.loadImage(50);
            this.npcImages[4][0] = ImageLoader.loadImage(51);
            break;
         case 2:
            this.npcImages[0][0] = ImageLoader.loadImage(52);
            this.npcImages[1][0] = ImageLoader.loadImage(53);
            this.npcImages[2][0] = ImageLoader.loadImage(54);
            this.npcImages[3][0] = ImageLoader.loadImage(55);
            this.npcImages[4][0] = ImageLoader.loadImage(56);
            break;
         case 3:
            this.npcImages[0][0] = ImageLoader.loadImage(57);
            this.npcImages[1][0] = ImageLoader.loadImage(58);
            this.npcImages[2][0] = ImageLoader.loadImage(59);
            this.npcImages[3][0] = ImageLoader.loadImage(60);
            this.npcImages[4][0] = ImageLoader.loadImage(61);
            break;
         default:
            break;
         }

         // Fills slot 1 of each part with a mirrored copy, which paint uses when direction is -1.
         for(int i = 0; i < 5; ++i) {
            this.npcImages[i][1] = MathUtil.mirrorImage(this.npcImages[i][0]);
         }
      }

   }

   public static void setCurrent(Avatar avatar) {
      current = avatar;
      // Also publishes the avatar to BattleScreen, so both classes see the same local avatar.
      BattleScreen.localAvatar = avatar;
   }

   public final void showBubble(String text) {
      // Restarts the expiry timer checked in updateLogic: 8000 ms for players, 4000 ms for NPCs.
      this.bubbleTime = System.currentTimeMillis();
      // The bubble object is reused across calls and only replaced with new text.
      if(this.bubble == null) {
         this.bubble = new SpeechBubble();
      }

      this.bubble.setText(text);
   }

   public final void setStatus(int status, String text) {
      // The icon is cleared first, so only status 1 keeps a marker icon.
      this.statusIcon = null;
      switch(status) {
      // Positive 3 and 2 enter busy mode with pose 1 or 2; the negative codes leave it and drop
      // the pose.
      case -3:
      case 3:
         if(status > 0) {
            this.setBusy(true);
            this.setActionState(1);
            break;
         }
         this.setBusy(false);
         this.resetActionState();
         break;
      case -2:
      case 2:
         if(status > 0) {
            this.setBusy(true);
            this.setActionState(2);
            break;
         }
         this.setBusy(false);
         this.resetActionState();
         break;
      case 1:
         try {
            this.statusIcon = markerImages[0];
         } catch (Exception e) {
         }
         break;
      default:
         break;
      }

      // The text must be non-null because its length is read next; an empty text turns the status
      // display off.
      this.statusText = text;
      this.statusTime = System.currentTimeMillis();
      this.showStatus = this.statusText.length() > 0;
   }

   public final void sendAction(int action, boolean broadcast) {
      // The time is recorded so updateLogic can clear the action after 15000 ms.
      this.action = action;
      this.actionTime = System.currentTimeMillis();
      // Only the local avatar sends its actions to the server, and only when asked; remote avatars
      // set them from received data.
      if(this.isLocal && broadcast) {
         // The action is sent as one byte, so only its low eight bits reach the network.
         byte actionByte = (byte)action;
         Message message = new Message(108);

         try {
            message.getOutput().writeByte(9);
            message.getOutput().writeByte(16);
            message.getOutput().writeByte(actionByte);
         } catch (Exception e) {
         }

         Network2.instance.send(message);
         message.dispose();
      }

      // With poseState 0, paint draws through paintAvatar, where the action overlay shows.
      this.poseState = 0;
   }

   private void setActionState(int state) {
      // The time is recorded so updateLogic can end the pose after 45000 ms.
      this.poseState = state;
      this.poseTime = System.currentTimeMillis();
      this.action = 0;
      // Keys and interaction stay disabled for the local avatar until resetActionState turns them
      // back on.
      if(this.isLocal) {
         MenuController.keysEnabled = false;
         WorldScene.canInteract = false;
      }

      ImageLoader.openPack("/profile.dat");
      switch(state) {
      case 1:
         // Pose 1 uses poseImages[0] and pose 2 uses poseImages[1]; each holds two frames that
         // paint alternates.
         this.currentPoseImages[0] = poseImages[0][0];
         this.currentPoseImages[1] = poseImages[0][1];
         return;
      case 2:
         this.currentPoseImages[0] = poseImages[1][0];
         this.currentPoseImages[1] = poseImages[1][1];
         break;
      default:
         break;
      }
   }

   private void resetActionState() {
      // Clearing the pose images together with poseState returns drawing to paintAvatar.
      this.poseState = 0;
      this.currentPoseImages[0] = null;
      this.currentPoseImages[1] = null;
      if(this.isLocal) {
         MenuController.keysEnabled = true;
         WorldScene.canInteract = true;
      }

   }

   public final void faceTarget(int otherX) {
      // An avatar standing at the same x as the other faces -1.
      if(this.posX < otherX) {
         this.direction = 1;
         this.finalDirection = 1;
         return;
      }
      this.direction = -1;
      this.finalDirection = -1;
   }

   /**
    * Moves by (dx, dy) inside the scene bounds and returns whether the move happened. When the
    * target is blocked, the position stays the same, but direction and moving have already been
    * set.
    */
   public final boolean tryMoveTo(int dx, int dy, int dir) {
      if(dir != 0) {
         this.direction = dir;
      }

      this.moving = true;
      int newX;
      int newY;
      // Scene 29 has its own bounds; for example, posX 615 with dx 10 clamps to 620 in other
      // scenes but to 300 in scene 29.
      if(WorldScene.sceneId == 29) {
         newX = MathUtil.clamp(this.posX + dx, 20, 300);
         newY = MathUtil.clamp(this.posY + dy, 115, 310);
      } else {
         newX = MathUtil.clamp(this.posX + dx, 20, 620);
         newY = MathUtil.clamp(this.posY + dy, 50, 213);
      }

      if(!WorldScene.isBlocked(newX, newY)) {
         this.posX = newX;
         this.posY = newY;
         return true;
      }
      return false;
   }

   public final void drawImage() {
      this.paint(true);
   }

   public final void paint(boolean showName) {
      if(!this.visible) {
         return;
      }
      if(this.npcType != 0) {
         // npcType 1 to 3 maps to rows 0 to 2 of npcOffsets.
         int type = this.npcType - 1;
         // While moving, the leg frame switches between 2 and 1 every four ticks; when standing it
         // stays at 1.
         int legFrame = this.moving && (VectorCanvas.tick + this.animSeed) % 8 < 4?2:1;
         // Only action 2 animates the arm, switching between 3 and 4 every eight ticks.
         int armFrame = this.action != 2?3:3 + (VectorCanvas.tick + this.animSeed >> 3) % 2;
         // posX, posY is the bottom centre of the sprite; translating to the top-left corner lets
         // all offsets be sprite-relative.
         int offsetX = this.posX - halfWidth;
         int offsetY = this.posY - spriteHeight;
         VectorCanvas.graphics.translate(offsetX, offsetY);
         // Anchor 17 is HCENTER | TOP in MIDP Graphics, so the shadow is centred horizontally on
         // the sprite.
         VectorCanvas.graphics.drawImage(shadowImage, halfWidth, 84, 17);
         short[][] offsets = npcOffsets[type];
         if(this.direction == 1) {
            VectorCanvas.graphics.drawImage(this.npcImages[0][0], offsets[0][0], offsets[0][1], 0);
            VectorCanvas.graphics.drawImage(this.npcImages[legFrame][0], offsets[legFrame][0], offsets[legFrame][1], 0);
            VectorCanvas.graphics.drawImage(this.npcImages[armFrame][0], offsets[armFrame][0], offsets[armFrame][1], 0);
         } else {
            VectorCanvas.graphics.drawImage(this.npcImages[0][1], spriteWidth - offsets[0][2] - offsets[0][0], offsets[0][1], 0);
            VectorCanvas.graphics.drawImage(this.npcImages[legFrame][1], spriteWidth - offsets[legFrame][2] - offsets[legFrame][0], offsets[legFrame][1], 0);
            VectorCanvas.graphics.drawImage(this.npcImages[armFrame][1], spriteWidth - offsets[armFrame][2] - offsets[armFrame][0], offsets[armFrame][1], 0);
         }

         // The reverse translate must match the one above, or everything drawn later is shifted.
         VectorCanvas.graphics.translate(-offsetX, -offsetY);
         Assets.font.drawString(VectorCanvas.graphics, this.name, this.posX, this.posY - spriteHeight + 2, 17);
         if(this.bubble != null) {
            // The bubble is pushed sideways in the facing direction, half its width plus 25 px
            // away from the centre.
            this.bubble.draw(this.posX + (25 + (this.bubble.width >> 1)) * this.direction, this.posY - spriteHeight + 27 + this.bubble.height, false);
         }

         return;
      }

      long now = System.currentTimeMillis();
      if(this.poseState != 0) {
         // Refills defaults when parts are missing; after layoutItems adds the four defaults, size
         // is at least 4 and this is skipped.
         if(this.items == null) {
            this.items = new Vector();
            layoutItems(this.items, this.layer);
         } else if(this.items.size() < 4) {
            layoutItems(this.items, this.layer);
         }

         int pose = this.poseState - 1;
         // The two pose frames switch every eight ticks.
         int frame = (VectorCanvas.tick >> 3) % 2;
         int offsetX = this.posX - halfWidth;
         int offsetY = this.posY - spriteHeight;
         byte bodyDx = poseOffsets[pose][frame][2];
         byte bodyDy = poseOffsets[pose][frame][3];
         VectorCanvas.graphics.translate(offsetX, offsetY);
         VectorCanvas.graphics.drawImage(shadowImage, halfWidth, 84, 17);
         VectorCanvas.graphics.translate(bodyDx, bodyDy);
         // The pose draws only the top 35 rows of the body region, shifted by the frame's body
         // offset.
         VectorCanvas.graphics.drawRegion(baseImages[0], poseBodyRegion[0], poseBodyRegion[1], poseBodyRegion[2], poseBodyRegion[3], 0, bodyX, bodyY, 20);

         for(int i = 0; i < this.items.size(); ++i) {
            Item item;
            (item = (Item)this.items.elementAt(i)).image = Assets.getItemImage(item.imageName, false);
            // A width of 1 or less is taken as not yet available, and the default part for that
            // type is drawn instead.
            if(item.image.getWidth() <= 1) {
               item = createItem(item.type, this.layer == -1 ? (byte)1 : this.layer);
            }

            // In a pose, the face shows only on frame 0, and only head, face and type 3 parts are
            // drawn.
            if(item != null && (item.type == 4 && frame == 0 || item.type == 2 || item.type == 3)) {
               VectorCanvas.graphics.drawImage(item.image, item.x, item.y, 0);
            }
         }

         // The body shift is undone before the pose image, so that image uses the unshifted sprite
         // origin.
         VectorCanvas.graphics.translate(-bodyDx, -bodyDy);
         VectorCanvas.graphics.drawImage(this.currentPoseImages[frame], poseOffsets[pose][frame][0], poseOffsets[pose][frame][1], 0);
         VectorCanvas.graphics.translate(-offsetX, -offsetY);
      } else {
         paintAvatar(this.items, this.layer, this.posX, this.posY, this.direction, this.moving, this.animSeed, this.action);
      }

      // The badge and name are drawn for the local avatar when the badge option and showName are
      // on, or for the highlighted user whatever showName is.
      if(AppConfig.recordConfig.showOwnBadge && this.isLocal && showName || AppConfig.recordConfig.highlightedId == this.userId) {
         if(this.name.length() > 0) {
            // The marker is placed just left of the centred name: its right edge sits half the
            // name width left of posX.
            VectorCanvas.graphics.drawImage(markerImages[0], this.posX - markerImages[0].getWidth() - (Assets.font.stringWidth(this.name) >> 1), this.posY - spriteHeight + 6, 0);
            Assets.font.drawString(VectorCanvas.graphics, this.name, this.posX, this.posY - spriteHeight + 2, 17);
         }
      } else if(!this.isLocal && showName) {
         Assets.font.drawString(VectorCanvas.graphics, this.name, this.posX, this.posY - spriteHeight + 2, 17);
      }

      if(this.bubble != null) {
         this.bubble.draw(this.posX, this.posY - spriteHeight + 23, true);
      }

      if(this.showStatus) {
         int elapsed;
         // The status shows for 3200 ms and is then cleared below.
         if((elapsed = (int)(now - this.statusTime)) < 3200) {
            // status text floats upwards while it is shown
            int textY = this.posY - spriteHeight + 10 - elapsed / 50;
            int textShift = 0;
            if(this.statusIcon != null) {
               // With an icon, the text moves 4 px right to make room for it.
               textShift = 4;
               VectorCanvas.graphics.drawImage(this.statusIcon, this.posX - this.statusIcon.getWidth() - (Assets.font.textWidth(this.statusText) >> 1) + 4, textY + 7, 6);
            }

            Assets.font.drawString(VectorCanvas.graphics, this.statusText, this.posX + textShift + 1, textY, 17);
            return;
         }
         this.showStatus = false;
         this.statusIcon = null;
         this.statusText = null;
      }

   }

   /**
    * Draws a player sprite whose bottom centre is at (x, y): shadow, body and feet, then the
    * sorted items, then any action overlay. It is static, so other screens can draw an avatar from
    * data without an Avatar instance.
    */
   public static void paintAvatar(Vector items, byte layer, int x, int y, int dir, boolean walking, int seed, int action) {
      int frame = VectorCanvas.tick + seed;
      // stepping is 1 for four of every eight ticks while walking; footIndex follows it, picking
      // foot region 2 or 1.
      int stepping = walking && frame % 8 < 4?1:0;
      int hasAction = action != 0?1:0;
      int footIndex = stepping != 0?2:1;
      int bob = 0;
      if(!walking) {
         // When standing still, the body bobs 1 px, switching every 32 ticks.
         bob = (frame >> 5) % 2;
      }

      int offsetX = x - halfWidth;
      int offsetY = y - spriteHeight;
      VectorCanvas.graphics.translate(offsetX, offsetY);
      VectorCanvas.graphics.drawImage(shadowImage, halfWidth, 84, 17);
      if(dir == 1) {
         VectorCanvas.graphics.drawRegion(baseImages[0], bodyRegions[0][0], bodyRegions[0][1], bodyRegions[0][2], bodyRegions[0][3], 0, bodyX, bodyY + bob, 0);
         VectorCanvas.graphics.drawRegion(baseImages[0], bodyRegions[footIndex][0], bodyRegions[footIndex][1], bodyRegions[footIndex][2], bodyRegions[footIndex][3], 0, footX[footIndex], footY, 0);
      } else {
         // The mirrored base image flips source x to 40 - x - width. For the body this gives
         // destination x 67 - 13 - 40 = 14.
         VectorCanvas.graphics.drawRegion(baseImages[1], 40 - bodyRegions[0][0] - bodyRegions[0][2], bodyRegions[0][1], bodyRegions[0][2], bodyRegions[0][3], 0, spriteWidth - bodyX - 40, bodyY + bob, 0);
         // Foot region 1 {22, 51, 18, 20} mirrors to source x 40 - 22 - 18 = 0 and destination x
         // 67 - 25 - 18 = 24.
         VectorCanvas.graphics.drawRegion(baseImages[1], 40 - bodyRegions[footIndex][0] - bodyRegions[footIndex][2], bodyRegions[footIndex][1], bodyRegions[footIndex][2], bodyRegions[footIndex][3], 0, spriteWidth - footX[footIndex] - bodyRegions[footIndex][2], footY, 0);
      }

      if(items == null) {
         // The new vector exists only for this call, so the defaults it gets are not kept
         // anywhere.
         layoutItems(items = new Vector(), layer);
      } else if(items.size() < 4) {
         layoutItems(items, layer);
      }

      for(int i = 0; i < items.size(); ++i) {
         Item item;
         Image image;
         // When the named image is not available, the default part of the same type is used. If
         // there is no default for that type, item becomes null and the part is skipped.
         if((image = Assets.getItemImage((item = (Item)items.elementAt(i)).imageName, dir == -1)).getWidth() <= 1 && (item = createItem(item.type, layer == -1 ? (byte)1 : layer)) != null) {
            image = dir == 1?item.image:item.mirroredImage;
         }

         if(item != null) {
            itemX = item.x;
            itemY = item.y;
            itemWidth = image.getWidth();
            itemHeight = image.getHeight();
            // The face is replaced on one 5-tick slot in every 80 ticks (frame / 5 % 16 == 13),
            // and always while an action is set.
            if(item.type == 4 && (frame / 5 % 16 == 13 || hasAction != 0)) {
               // blinking face overlay
               if(hasAction == 0) {
                  if(dir == 1) {
                     VectorCanvas.graphics.drawImage(blinkImages[0], 26, bob + 46, 0);
                  } else {
                     // The mirrored blink is placed at 67 - 26 - 23 = 18 so it lines up with the
                     // flipped sprite.
                     VectorCanvas.graphics.drawRegion(blinkImages[1], 0, 0, 23, 13, 0, spriteWidth - 26 - 23, bob + 46, 0);
                  }
               }
            } else if(item.type != 8 && item.type != 9) {
               if(dir == 1) {
                  VectorCanvas.graphics.drawImage(image, itemX, itemY + bob, 0);
               } else {
                  // Other parts mirror around the sprite width: an item at x 23 that is 20 px wide
                  // lands at 67 - 23 - 20 = 24.
                  VectorCanvas.graphics.drawImage(image, spriteWidth - itemX - itemWidth, itemY + bob, 0);
               }
            } else {
               // parts of type 8 and 9 are drawn in two clipped halves depending on the step frame
               clipWidth = spriteWidth - itemX;
               // Type 9 cuts 4 px further left than type 8, so its second part is 4 px wider.
               if(item.type == 9) {
                  clipOffset = itemWidth - clipWidth - 3;
               } else {
                  clipOffset = itemWidth - clipWidth + 1;
               }

               clipRest = itemWidth - clipOffset;
               if(dir == 1) {
                  if(stepping == 0) {
                     VectorCanvas.graphics.drawRegion(image, 0, 0, clipWidth, itemHeight, 0, itemX, itemY, 0);
                  } else {
                     VectorCanvas.graphics.drawRegion(image, clipOffset, 0, clipRest, itemHeight, 0, 0, itemY, 0);
                  }
               } else if(stepping == 0) {
                  VectorCanvas.graphics.drawRegion(image, clipOffset, 0, clipRest, itemHeight, 0, clipWidth - clipRest, itemY, 0);
               } else {
                  VectorCanvas.graphics.drawRegion(image, 0, 0, clipWidth, itemHeight, 0, itemX + clipWidth - clipRest, itemY, 0);
               }
            }
         }
      }

      if(action != 0) {
         // Actions start at 1, so action n uses row n - 1; only values 1 to 7 have images.
         int actionIndex = action - 1;
         int actionFrame = 0;
         // Two-frame actions switch frames every eight ticks, and one-frame actions stay on frame
         // 0.
         if(actionImages[actionIndex].length == 2) {
            actionFrame = (VectorCanvas.tick + seed >> 3) % 2;
         }

         short[] offset = actionOffsets[actionIndex][actionFrame];
         if(dir == 1) {
            VectorCanvas.graphics.drawImage(actionImages[actionIndex][actionFrame][0], offset[0], offset[1] + bob, 0);
         } else {
            VectorCanvas.graphics.drawImage(actionImages[actionIndex][actionFrame][1], spriteWidth - offset[0] - offset[2], offset[1] + bob, 0);
         }
      }

      VectorCanvas.graphics.translate(-offsetX, -offsetY);
   }

   public final void setItems(Vector items) {
      // The caller's vector is changed in place: defaults are added and it is sorted before being
      // stored.
      layoutItems(items, this.layer);
      this.items = items;
   }

   // adds the default parts that are missing and sorts all parts by drawing order
   public static void layoutItems(Vector items, int layer) {
      // A null vector is ignored, so callers may pass one that has not been made yet.
      if(items == null) {
         return;
      }
      if(layer == -1) {
         layer = 1;
      }

      // The slots record, in order, whether a face (4), head (2), legs (8) and body (7) are
      // present.
      boolean[] present = new boolean[]{false, false, false, false};
      int size = items.size();
      for(int i = 0; i < size; ++i) {
         switch(((Item)items.elementAt(i)).type) {
         case 2:
            present[1] = true;
            break;
         case 4:
            present[0] = true;
            break;
         case 7:
            present[3] = true;
            break;
         case 8:
            present[2] = true;
            break;
         default:
            break;
         }
      }

      if(!present[0]) {
         // Each missing part is added from createItem with the same layer, so the four base parts
         // are always present after this.
         items.addElement(createItem(4, (byte)layer));
      }
      if(!present[1]) {
         items.addElement(createItem(2, (byte)layer));
      }
      if(!present[2]) {
         items.addElement(createItem(8, (byte)layer));
      }
      if(!present[3]) {
         items.addElement(createItem(7, (byte)layer));
      }

      int count = items.size();
      // An exchange sort that orders items by ascending order value; items with equal order keep
      // no guaranteed relative position.
      for(int i = 0; i < count - 1; ++i) {
         for(int k = i + 1; k < count; ++k) {
            Item first = (Item)items.elementAt(i);
            Item second;
            if((second = (Item)items.elementAt(k)).order < first.order) {
               items.setElementAt(second, i);
               items.setElementAt(first, k);
            }
         }
      }
   }

   /**
    * Builds the default part for types 2, 4, 7 and 8 from the static images and returns null for
    * any other type. Head and face positions depend on whether layer is 0 or 1.
    */
   private static Item createItem(int type, byte layer) {
      switch(type) {
      case 2: {
         Item item;
         (item = new Item(2, layer == 0?5:10, layer == 0?23:19, -5, headImages[layer][0], headImages[layer][1])).imageName = "";
         return item;
      }
      case 4: {
         Item item;
         (item = new Item(4, 23, layer == 0?43:44, -4, faceImages[layer][0], faceImages[layer][1])).imageName = "";
         return item;
      }
      case 7: {
         Item item;
         (item = new Item(7, 23, 60, -2, bodyImages[0], bodyImages[1])).imageName = "";
         return item;
      }
      case 8: {
         Item item;
         (item = new Item(8, 26, 71, -3, legImages[0], legImages[1])).imageName = "";
         return item;
      }
      default:
         return null;
      }
   }

   public final void snapToGrid() {
      // Nothing changes when the avatar already stands on a free spot.
      if(!WorldScene.isBlocked(this.posX, this.posY)) {
         return;
      }
      if(WorldScene.isBlocked(this.posX, this.posY - 4) && WorldScene.isBlocked(this.posX + 4, this.posY) && WorldScene.isBlocked(this.posX, this.posY + 4)) {
         WorldScene.isBlocked(this.posX - 4, this.posY);
      }

      // Otherwise it moves to the spot WorldScene.findFreeSpot returns for the current position.
      int[] spot = WorldScene.findFreeSpot(this.posX, this.posY);
      this.posX = spot[0];
      this.posY = spot[1];
   }

   private void beginPath() {
      // The start time drives the pathInterval check in updateLogic.
      this.pathStartTime = System.currentTimeMillis();
      this.recordingPath = true;
      // pathPoints is static, so starting a new path discards whatever the buffer held.
      pathPoints.removeAllElements();
   }

   private void endPath() {
      this.recordingPath = false;
      // The current position is always added as the last point, so a path always ends where the
      // avatar stands.
      pathPoints.addElement(new Point(this.posX, this.posY, 0));
      if(pathPoints.isEmpty()) {
         return;
      }

      // The points are copied into a short array, which is the form sendMove takes.
      this.path = new short[pathPoints.size()][2];
      for(int i = 0; i < pathPoints.size(); ++i) {
         Point point = (Point)pathPoints.elementAt(i);
         this.path[i][0] = (short)point.x;
         this.path[i][1] = (short)point.y;
      }

      // only send the path when its end or the facing changed
      if(this.path[pathPoints.size() - 1][0] != this.lastSentX || this.path[pathPoints.size() - 1][1] != this.lastSentY || this.lastSentDirection != this.direction) {
         // Resetting pathIndex makes nextWaypoint start again from the first point of the new
         // path.
         this.pathIndex = -1;
         this.lastSentDirection = this.direction;
         this.lastSentX = this.path[pathPoints.size() - 1][0];
         this.lastSentY = this.path[pathPoints.size() - 1][1];
         // For example, an avatar standing at (100, 150) facing 1 for two intervals ends both
         // paths at the same point, so the second one is not sent.
         FarmController.sendMove(AppConfig.fallbackPort, this.userId, (byte)this.lastSentDirection, pathPoints.size(), this.path);
      }
   }

   public final void spawnRandom() {
      // Also moves the shared wanderIndex, which later wander calls start from.
      wanderIndex = MathUtil.nextRandom(wanderPoints.length);
      this.posX = wanderPoints[wanderIndex][0];
      this.posY = wanderPoints[wanderIndex][1];
      // Setting the target to the current position makes the next moveStep go straight to
      // nextWaypoint.
      this.targetX = this.posX;
      this.targetY = this.posY;
   }

   public final void wander() {
      // Every point needs at least one edge in wanderLinks, or picking from an empty links vector
      // fails.
      if(System.currentTimeMillis() - lastWanderTime > (long)wanderDelay) {
         Vector links = new Vector();

         for(int i = 0; i < wanderLinks.length; ++i) {
            if(wanderLinks[i][0] == wanderIndex || wanderLinks[i][1] == wanderIndex) {
               links.addElement(new Integer(i));
            }
         }

         // A random edge touching the current point is chosen, and its other end becomes the new
         // point.
         int link = ((Integer)links.elementAt(MathUtil.nextRandom(links.size()))).intValue();
         if(wanderLinks[link][0] == wanderIndex) {
            wanderIndex = wanderLinks[link][1];
         } else {
            wanderIndex = wanderLinks[link][0];
         }

         this.path = new short[1][2];
         // The single waypoint is jittered by a few pixels around the chosen point, so repeated
         // visits do not land on the exact same pixel.
         this.path[0][0] = (short)(wanderPoints[wanderIndex][0] - 3 + MathUtil.nextRandom(6));
         this.path[0][1] = (short)(wanderPoints[wanderIndex][1] - 3 + MathUtil.nextRandom(6));
         this.pathIndex = -1;
         lastWanderTime = System.currentTimeMillis();
         wanderDelay = 2000 + MathUtil.nextRandom(5000);
      }

      if(this.moveStep()) {
         // Once arrived, the avatar faces 1 when left of x 160 and -1 otherwise.
         this.direction = this.posX < 160?1:-1;
      }

   }

   public final void setBusy(boolean busy) {
      this.busy = busy;
      // Busy stops walking and remembers the old value; for NPCs, current must be set because they
      // turn to face it.
      if(busy) {
         this.savedMoving = this.moving;
         this.moving = false;
         if(this.npcType != 0) {
            this.faceTarget(current.posX);
            return;
         }
      } else {
         this.moving = this.savedMoving;
      }

   }

   public final void onTick() {
      // Per-tick updates always snap a blocked local avatar to a free spot; callers of
      // updateLogic(false) skip that step.
      this.updateLogic(true);
   }

   public final void updateLogic(boolean snap) {
      if(this.npcType != 0) {
         // The collision box is moved to follow the avatar's feet before any movement this tick.
         this.COLLISION_CY = this.posY - this.COLLISION_HH + 14;
         if(this.action != 0 && System.currentTimeMillis() - this.actionTime > 15000L) {
            this.action = 0;
         }

         if(this.bubble != null && System.currentTimeMillis() - this.bubbleTime > 4000L) {
            this.bubble = null;
         }

         if(this.busy) {
            // A busy NPC stays still until WorldScene.nearestActor becomes null.
            if(WorldScene.nearestActor == null) {
               this.setBusy(false);
            }
            return;
         }

         // Roaming works like wander but keeps its index per NPC and reads points from roamSet.
         if(System.currentTimeMillis() - this.lastRoamTime > (long)this.roamDelay) {
            Vector links = new Vector();

            for(int i = 0; i < roamLinks.length; ++i) {
               if(roamLinks[i][0] == this.roamIndex || roamLinks[i][1] == this.roamIndex) {
                  links.addElement(new Integer(i));
               }
            }

            int link = ((Integer)links.elementAt(MathUtil.nextRandom(links.size()))).intValue();
            if(roamLinks[link][0] == this.roamIndex) {
               this.roamIndex = roamLinks[link][1];
            } else {
               this.roamIndex = roamLinks[link][0];
            }

            this.path = new short[1][2];
            this.path[0][0] = (short)(roamPoints[this.roamSet][this.roamIndex][0] - 3 + MathUtil.nextRandom(6));
            this.path[0][1] = (short)(roamPoints[this.roamSet][this.roamIndex][1] - 3 + MathUtil.nextRandom(6));
            this.pathIndex = -1;
            // finalDirection is set toward the new point, so the NPC keeps facing the way it
            // walked after arriving.
            this.finalDirection = this.path[0][0] > this.posX?1:-1;
            this.lastRoamTime = System.currentTimeMillis();
            this.roamDelay = 4000 + MathUtil.nextRandom(7500);
         }

         this.moveStep();
         return;
      }

      long now = System.currentTimeMillis();
      this.COLLISION_CY = this.posY - this.COLLISION_HH + 14;
      if(this.isLocal) {
         if(snap) {
            this.snapToGrid();
         }

         // After 10 s the local position is sent once as a one-point path, even if the avatar has
         // not moved.
         if(!initialPositionSent && now - this.createdTime > 10000L) {
            short[][] start;
            (start = new short[1][2])[0][0] = (short)current.posX;
            start[0][1] = (short)current.posY;
            FarmController.sendMove(AppConfig.fallbackPort, current.userId, (byte)current.direction, 1, start);
            initialPositionSent = true;
         }

         if(!this.recordingPath) {
            this.beginPath();
         } else if(this.recordingPath) {
            // Every pathInterval (2000 ms) the recorded points are sent and a new path starts from
            // an empty buffer.
            if(now - this.pathStartTime >= (long)pathInterval) {
               this.endPath();
               this.beginPath();
            } else {
               Point point = new Point(this.posX, this.posY, 0);
               // Points (10, 20), (14, 20), (18, 20) are horizontal, so (14, 20) is dropped.
               // Repeated identical points also count as a line, so standing still keeps only the
               // first and last.
               if(pathPoints.size() >= 2) {
                  Point before = (Point)pathPoints.elementAt(pathPoints.size() - 2);
                  Point last = (Point)pathPoints.elementAt(pathPoints.size() - 1);
                  // drop the middle point when the last three points lie on one straight line
                  boolean vertical = before.x == last.x && last.x == point.x
                        && (before.y <= last.y && last.y <= point.y || point.y <= last.y && last.y <= before.y);
                  boolean horizontal = before.y == last.y && last.y == point.y
                        && (before.x <= last.x && last.x <= point.x || point.x <= last.x && last.x <= before.x);
                  if(horizontal || vertical) {
                     pathPoints.removeElement(last);
                  }
               }

               pathPoints.addElement(point);
            }
         }
      } else if(this.recordingPath && now - this.pathStartTime > (long)pathInterval) {
         this.endPath();
      }

      if(!this.isLocal && !this.busy) {
         this.moveStep();
         // An avatar still off-limits 20 s after creation is reported once. The flag is set even
         // when sending is disabled, so the report is never retried.
         if(!this.reportedOutOfBounds && now - this.createdTime > 20000L && WorldScene.isOutOfBounds(this.posY)) {
            int room = AppConfig.fallbackPort / 10000;
            int otherUser = this.userId;
            if(!BattleScreen.sendDisabled) {
               Message message = new Message(108);

               try {
                  message.getOutput().writeByte(9);
                  message.getOutput().writeByte(100);
                  message.getOutput().writeInt(room);
                  message.getOutput().writeInt(otherUser);
               } catch (Exception e) {
               }

               Network2.instance.send(message);
               message.dispose();
            }

            this.reportedOutOfBounds = true;
         }
      }

      // Players keep a bubble for bubbleDuration (8000 ms), twice as long as NPCs.
      if(this.bubble != null && now - this.bubbleTime > (long)bubbleDuration) {
         this.bubble = null;
      }

      if(this.action != 0 && now - this.actionTime > 15000L) {
         this.action = 0;
      }

      // A pose is ended after 45000 ms even without a status update, releasing busy mode and
      // re-enabling local input.
      if(this.poseState != 0 && now - this.poseTime > 45000L) {
         this.setBusy(false);
         this.resetActionState();
      }

   }

   // moves four pixels towards the current target, returns true when the path is finished
   private boolean moveStep() {
      // A target of (0, 0) counts as no target, so a waypoint exactly at (0, 0) is passed over
      // straight to the next one.
      if(this.targetX == 0 && this.targetY == 0 || this.posX == this.targetX && this.posY == this.targetY) {
         return this.nextWaypoint();
      }

      // A target straight above or below (dx of 0) gives direction -1.
      if(this.targetX - this.posX > 0) {
         this.direction = 1;
      } else {
         this.direction = -1;
      }

      // Moves 4 px along the longer axis and scales the other axis by the remaining slope. From
      // (100, 100) toward (120, 110): posX becomes 104, and posY increases by 40 / 16 = 2.
      if(MathUtil.abs(this.targetX - this.posX) > MathUtil.abs(this.targetY - this.posY)) {
         if(this.targetX > this.posX) {
            this.posX += 4;
         } else {
            this.posX -= 4;
         }

         if(this.targetX != this.posX) {
            if(this.targetX > this.posX) {
               this.posY += 4 * (this.targetY - this.posY) / (this.targetX - this.posX);
            } else {
               // Integer division truncates toward zero, so from (120, 110) toward (100, 100):
               // posX becomes 116, and posY increases by 40 / -16 = -2, reaching 108.
               this.posY += 4 * (this.posY - this.targetY) / (this.targetX - this.posX);
            }
         }
      } else {
         if(this.targetY > this.posY) {
            this.posY += 4;
         } else {
            this.posY -= 4;
         }

         if(this.targetY != this.posY) {
            if(this.targetY > this.posY) {
               this.posX += 4 * (this.targetX - this.posX) / (this.targetY - this.posY);
            } else {
               this.posX += 4 * (this.posX - this.targetX) / (this.targetY - this.posY);
            }
         }
      }

      // Within 4 px on both axes the avatar lands exactly on the target, clears it, and takes the
      // next waypoint in the same tick.
      if(MathUtil.abs(this.targetY - this.posY) <= 4 && MathUtil.abs(this.targetX - this.posX) <= 4) {
         this.posX = this.targetX;
         this.posY = this.targetY;
         this.targetX = 0;
         this.targetY = 0;
         return this.nextWaypoint();
      }

      return false;
   }

   private boolean nextWaypoint() {
      if(this.path != null) {
         // At the last waypoint it stops, applies finalDirection and returns true; later calls
         // keep returning true until a new path is set.
         if(this.pathIndex >= this.path.length - 1) {
            this.moving = false;
            this.direction = this.finalDirection;
            return true;
         }

         ++this.pathIndex;
         this.moving = true;
         this.targetX = this.path[this.pathIndex][0];
         this.targetY = this.path[this.pathIndex][1];
      }

      // Without a path there is nowhere to go, so this reports not finished.
      return false;
   }

   public final void addItem(Item item) {
      this.items.addElement(item);
      // The new item is placed by order together with any defaults that were missing.
      layoutItems(this.items, this.layer);
   }

   public final Item takeItem(int index) {
      // Removes and returns the first item of type 5 in the list, or returns null when there is
      // none.
      for(int i = 0; i < this.items.size(); ++i) {
         if(((Item)this.items.elementAt(i)).type == 5) {
            Item item = (Item)this.items.elementAt(i);
            this.items.removeElementAt(i);
            return item;
         }
      }

      return null;
   }

   /**
    * Writes into the arrays cinitclone allocates, so after clears it only works once cinitclone
    * has run again.
    */
   public static void loadImages() {
      ImageLoader.openPack("/profile.dat");
      baseImages[0] = ImageLoader.loadImage(17);
      baseImages[1] = MathUtil.mirrorImage(baseImages[0]);
      blinkImages[0] = ImageLoader.loadImage(18);
      blinkImages[1] = MathUtil.mirrorImage(blinkImages[0]);
      shadowImage = ImageLoader.loadImage(63);
      faceImages[0][0] = ImageLoader.loadImage(22);
      faceImages[0][1] = MathUtil.mirrorImage(faceImages[0][0]);
      faceImages[1][0] = ImageLoader.loadImage(21);
      faceImages[1][1] = MathUtil.mirrorImage(faceImages[1][0]);
      headImages[0][0] = ImageLoader.loadImage(25);
      headImages[0][1] = MathUtil.mirrorImage(headImages[0][0]);
      headImages[1][0] = ImageLoader.loadImage(24);
      headImages[1][1] = MathUtil.mirrorImage(headImages[1][0]);
      legImages[0] = ImageLoader.loadImage(23);
      legImages[1] = MathUtil.mirrorImage(legImages[0]);
      bodyImages[0] = ImageLoader.loadImage(20);
      bodyImages[1] = MathUtil.mirrorImage(bodyImages[0]);
      (markerImages = new Image[1])[0] = ImageLoader.loadImage(45);
      // Seven actions: rows 0 to 3 have two frames and rows 4 to 6 one, which decides whether
      // paintAvatar animates them.
      actionImages = new Image[7][][];
      ImageLoader.openPack("/profile.dat");
      actionImages[0] = new Image[2][2];
      actionImages[0][0][0] = ImageLoader.loadImage(35);
      actionImages[0][0][1] = MathUtil.mirrorImage(actionImages[0][0][0]);
      actionImages[0][1][0] = ImageLoader.loadImage(36);
      actionImages[0][1][1] = MathUtil.mirrorImage(actionImages[0][1][0]);
      actionImages[1] = new Image[2][2];
      actionImages[1][0][0] = ImageLoader.loadImage(26);
      actionImages[1][0][1] = MathUtil.mirrorImage(actionImages[1][0][0]);
      actionImages[1][1][0] = ImageLoader.loadImage(27);
      actionImages[1][1][1] = MathUtil.mirrorImage(actionImages[1][1][0]);
      actionImages[2] = new Image[2][2];
      actionImages[2][0][0] = ImageLoader.loadImage(28);
      actionImages[2][0][1] = MathUtil.mirrorImage(actionImages[2][0][0]);
      actionImages[2][1][0] = ImageLoader.loadImage(29);
      actionImages[2][1][1] = MathUtil.mirrorImage(actionImages[2][1][0]);
      actionImages[3] = new Image[2][2];
      actionImages[3][0][0] = ImageLoader.loadImage(33);
      actionImages[3][0][1] = MathUtil.mirrorImage(actionImages[3][0][0]);
      actionImages[3][1][0] = ImageLoader.loadImage(34);
      actionImages[3][1][1] = MathUtil.mirrorImage(actionImages[3][1][0]);
      actionImages[4] = new Image[1][2];
      actionImages[4][0][0] = ImageLoader.loadImage(32);
      actionImages[4][0][1] = MathUtil.mirrorImage(actionImages[4][0][0]);
      actionImages[5] = new Image[1][2];
      actionImages[5][0][0] = ImageLoader.loadImage(38);
      actionImages[5][0][1] = MathUtil.mirrorImage(actionImages[5][0][0]);
      actionImages[6] = new Image[1][2];
      actionImages[6][0][0] = ImageLoader.loadImage(37);
      actionImages[6][0][1] = MathUtil.mirrorImage(actionImages[6][0][0]);
      (extraImages = new Image[1][2])[0] = new Image[2];
      extraImages[0][0] = ImageLoader.loadImage(30);
      extraImages[0][1] = ImageLoader.loadImage(31);
      (poseImages = new Image[2][2])[0][0] = ImageLoader.loadImage(0);
      poseImages[0][1] = ImageLoader.loadImage(1);
      poseImages[1][0] = ImageLoader.loadImage(2);
      poseImages[1][1] = ImageLoader.loadImage(3);
   }

   public static void cinitclone() {
      wanderPoints = new short[][]{{65, 125}, {65, 157}, {65, 188}, {65, 223}, {95, 260}, {138, 260}, {179, 260}, {222, 260}, {252, 223}, {252, 188}, {252, 157}, {252, 125}, {222, 104}, {179, 104}, {138, 104}, {95, 104}};
      wanderLinks = new short[][]{{0, 15}, {3, 4}, {7, 8}, {11, 12}, {0, 15}, {3, 4}, {7, 8}, {11, 12}, {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}, {8, 9}, {8, 10}, {8, 11}, {9, 10}, {9, 11}, {10, 11}, {12, 13}, {12, 14}, {12, 15}, {13, 14}, {13, 15}, {14, 15}};
      roamPoints = new short[][][]{{{133, 122}, {211, 92}, {394, 93}, {536, 133}, {546, 176}, {413, 186}, {218, 187}, {89, 159}}, {{153, 161}, {234, 154}, {346, 156}, {517, 155}, {578, 181}, {415, 187}, {219, 200}, {74, 179}}};
      roamLinks = new short[][]{{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}, {7, 0}};
      wanderIndex = 0;
      wanderDelay = 2000 + MathUtil.nextRandom(5000);
      faceImages = new Image[2][2];
      headImages = new Image[2][2];
      legImages = new Image[2];
      bodyImages = new Image[2];
      baseImages = new Image[2];
      blinkImages = new Image[2];
      npcOffsets = new short[][][]{{{17, 63, 28}, {23, 78, 20}, {22, 78, 23}, {9, 19, 46}, {9, 0, 46}}, {{18, 60, 29}, {22, 79, 24}, {22, 79, 23}, {11, 23, 42}, {11, -1, 42}}, {{17, 61, 31}, {24, 79, 19}, {23, 79, 22}, {12, 17, 42}, {12, 1, 42}}};
      actionOffsets = new short[][][]{{{26, 42, 22}, {24, 42, 24}}, {{22, 5, 27}, {0, 20, 67}}, {{23, 43, 26}, {23, 43, 26}}, {{9, 0, 47}, {23, 42, 26}}, {{26, 41, 23}}, {{24, 43, 25}}, {{25, 41, 23}}};
      spriteWidth = 67;
      // halfWidth is 33 and halfHeight 45, using the integer shift.
      halfWidth = 67 >> 1;
      spriteHeight = 91;
      halfHeight = 91 >> 1;
      bodyX = 13;
      bodyY = 27;
      footX = new int[]{0, 25, 23};
      footY = 71;
      bodyRegions = new byte[][]{{0, 0, 40, 51, 0}, {22, 51, 18, 20, 0}, {0, 51, 22, 20, 0}};
      poseBodyRegion = new byte[]{0, 0, 40, 35};
      poseOffsets = new byte[][][]{{{16, 58, 0, 2}, {20, 43, 0, 0}}, {{-2, 60, 0, 0}, {-2, 46, 0, 0}}};
      pathPoints = new Vector();
      pathInterval = 2000;
      bubbleDuration = 8000;
      initialPositionSent = false;
   }

   /**
    * Releases every static table and image and resets the timers and flags, so cinitclone and
    * loadImages must run again before avatars are painted or updated.
    */
   public static void clears() {
      wanderPoints = null;
      wanderLinks = null;
      roamPoints = null;
      roamLinks = null;
      wanderIndex = 0;
      lastWanderTime = 0L;
      wanderDelay = 0;
      faceImages = null;
      headImages = null;
      legImages = null;
      bodyImages = null;
      baseImages = null;
      blinkImages = null;
      shadowImage = null;
      markerImages = null;
      actionImages = null;
      extraImages = null;
      npcOffsets = null;
      actionOffsets = null;
      spriteWidth = 0;
      halfWidth = 0;
      spriteHeight = 0;
      halfHeight = 0;
      bodyX = 0;
      bodyY = 0;
      footX = null;
      footY = 0;
      bodyRegions = null;
      poseBodyRegion = null;
      poseImages = null;
      poseOffsets = null;
      itemX = 0;
      itemY = 0;
      itemWidth = 0;
      itemHeight = 0;
      clipWidth = 0;
      clipOffset = 0;
      clipRest = 0;
      pathPoints = null;
      pathInterval = 0;
      bubbleDuration = 0;
      // The current avatar reference is dropped too; NPCs entering busy mode need setCurrent
      // called again.
      current = null;
      initialPositionSent = false;
   }
}
