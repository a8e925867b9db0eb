/*
 * Decodes incoming server packets and applies them to the game client. dispatch reads a leading
 * group byte and then, for most groups, a sub-type byte. It then reads the remaining fields in a
 * fixed order and writes them into shared static state such as Session, FarmData,
 * ShopScreen.itemLists and the scene, or opens screens, popups and alerts. Every read advances the
 * same packet stream, so each branch must read the fields in exactly the sender's order, including
 * fields it then throws away. The helper methods take over the same packet right after dispatch
 * has read the group byte. An instance also acts as a Callback that decodes image bytes for one
 * ServerInfo.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Carries a single ServerInfo so that handle can attach a decoded image to it; the static dispatch
 * path and its helpers use no instance state at all.
 */
public class PacketHandler implements Callback {
   /**
    * Assigned only by the one-argument constructor; the no-argument constructor leaves it null.
    */
   private ServerInfo state;

   PacketHandler(ServerInfo state) {
      this.state = state;
   }

   /**
    * Expects an Object[] with a String key in slot 0 and the raw image bytes in slot 1. The bytes
    * are decoded only when the key equals the stored imageUrl, so data for any other URL is
    * dropped. An argument of another shape fails with a ClassCastException in the caller's thread.
    */
   public final void handle(Object n) {
      Object[] a = (Object[])n;
      String l = (String)a[0];
      byte[] m = (byte[])a[1];
      if(l.equals(this.state.imageUrl)) {
         // Decodes the whole array from offset 0; under MIDP, bytes that are not a supported image
         // format make createImage throw IllegalArgumentException, and the old image is kept.
         this.state.image = Image.createImage(m, 0, m.length);
      }

   }

   public PacketHandler() {
   }

   /**
    * Entry point for one received packet. Groups 1, 2, 10 and 18 are decoded inline, and the other
    * handled groups go to a helper that reads its own sub-type byte next. Any exception, including
    * reading past the end of the data, is caught here or in an inner try. Fields already assigned
    * before the failure therefore stay assigned, and the rest of the packet is ignored.
    */
   public static void dispatch(ByteWriter packet) {
      try {
         switch(packet.input().readByte()) {
         case -1:
            // Group -1 reads nothing more and shows the current local time in milliseconds as an
            // alert.
            BaseScreen.showAlert(Long.toString(System.currentTimeMillis()), false);
            break;
         case 1:
            // This inner try confines a failure in group 1 to a printed stack trace, so the outer
            // handler never sees it.
            try {
               switch(packet.input().readByte()) {
               case 88: {
                  ServerInfo player = Session.player;
                  // Sub-type 88 is a full stats refresh. Level, coins and experience are saved
                  // before being overwritten, so the differences can drive the popups below.
                  int oldLevel = player.level;
                  long oldCoins = player.coins;
                  long oldExperience = player.experience;
                  player.tier = packet.input().readByte();
                  player.level = packet.input().readInt();
                  player.progress = packet.input().readInt();
                  // bonus is read here to keep the stream aligned; it is not stored on the player
                  // and only decides whether a bonus popup appears.
                  int bonus = packet.input().readInt();
                  player.coins = packet.input().readLong();
                  player.experience = packet.input().readLong();
                  player.energy = packet.input().readInt();
                  player.maxEnergy = packet.input().readInt();
                  player.name = packet.input().readUTF();
                  // Both differences may be negative, for example coins going from 500 to 450 give
                  // -50, and they are passed to the popup with their sign.
                  long coinDiff = player.coins - oldCoins;
                  long experienceDiff = player.experience - oldExperience;
                  // floating notices for every value that changed
                  if(oldCoins != 0L && coinDiff != 0L) {
                     // An old value of zero counts as the first load, so filling coins from 0 to
                     // 1200 shows no popup of 1200. Experience below follows the same rule.
                     ScorePopup task = new ScorePopup(0, coinDiff, 0L);
                     // Each change gets its own ScorePopup, with the other two amounts set to
                     // zero. It is started before it joins the shared timedTasks list.
                     task.start();
                     NavigableScreen.timedTasks.addElement(task);
                  }

                  if(oldExperience != 0L && experienceDiff != 0L) {
                     ScorePopup task = new ScorePopup(0, 0L, experienceDiff);
                     task.start();
                     NavigableScreen.timedTasks.addElement(task);
                  }

                  if(bonus != 0) {
                     ScorePopup task = new ScorePopup(bonus, 0L, 0L);
                     task.start();
                     NavigableScreen.timedTasks.addElement(task);
                  }

                  // A previous level of -1 is excluded, and only a rise triggers the burst. Going
                  // from 4 to 5 shows it; going from -1 to 5, or from 5 to 5, does not.
                  if(oldLevel != -1 && player.level > oldLevel) {
                     // The text is entry 99 from Strings, followed by the new level and three
                     // exclamation marks.
                     Burst levelUp = new Burst(Strings.get(99) + Session.player.level + "!!!");
                     levelUp.start();
                     NavigableScreen.timedTasks.addElement(levelUp);
                  }
                  break;
               }
               case 89: {
                  // Sub-type 89 is a stage layout made of an owner id and a title. Entries follow
                  // and are read until the stream is empty, so they must be the last thing in the
                  // packet.
                  int ownerId = packet.input().readInt();
                  String title = packet.input().readUTF();
                  if(title.length() > 0) {
                     Vector entries = new Vector();

                     // available() serves as the end marker. A truncated final entry throws, and
                     // the inner catch then drops the whole layout.
                     while(packet.input().available() > 0) {
                        ImageLabel entry = new ImageLabel();
                        entry.label = packet.input().readUTF();
                        entry.kind = packet.input().readByte();
                        entry.x = packet.input().readInt();
                        entry.y = packet.input().readInt();
                        entries.addElement(entry);
                     }

                     // The layout is applied only in state 27 or 28. In state 27 the owner must
                     // match the farm being shown: the player's id on the own farm, or the visited
                     // player's id on a visit.
                     switch(Session.state) {
                     case 27:
                        if(FarmData.getInstance().ownFarm && ownerId == Session.player.id
                              || !FarmData.getInstance().ownFarm && ownerId == Session.visitedPlayer.id) {
                           SceneManager.setupStage((byte)27, title, entries);
                        }
                        break;
                     case 28:
                        SceneManager.setupStage((byte)28, title, entries);
                        break;
                     default:
                        break;
                     }
                  } else if(Session.state == 27 && !((NavigableScreen)Display2.current).name.equals("FARM_SCREEN")) {
                     FarmScreen.getInstance().resetFarm();
                  }
                  break;
               }
               case 90:
                  handleAssetPacket(packet);
                  break;
               case 91:
                  // Reads a stage id. Ids 27 and 29 make Navigator send a select for the player's
                  // own id; any other id is consumed and ignored.
                  switch(packet.input().readInt()) {
                  case 27:
                  case 29:
                     Navigator.sendSelect(Session.player.id);
                     break;
                  default:
                     break;
                  }
                  break;
               // Sub-type 92 confirms a new plot with a non-zero id. The plot is appended locally
               // only while visiting (ownFarm false), whereas sub-type 93 does the same for the
               // own farm. Both close the current popup on success and show Strings entry 50 when
               // the id is zero.
               case 92: {
                  long plotId = packet.input().readLong();
                  if(plotId != 0L) {
                     if(!FarmData.getInstance().ownFarm) {
                        Plot plot = new Plot();
                        FarmData.getInstance().addPlot(plot);
                        // The index assumes addPlot appended the plot as the last slot, so
                        // plotCount - 1 is the slot that gets flagged in changed.
                        int index = FarmData.getInstance().plotCount - 1;
                        // clear runs before plotId is assigned, so the new id is the last value
                        // written to the plot.
                        plot.clear();
                        plot.plotId = plotId;
                        FarmScreen.getInstance().clearBusy();
                        FarmData.getInstance().changed[index] = true;
                     }

                     ((NavigableScreen)Display2.current).closeCurrentPopup();
                  } else {
                     BaseScreen.showAlert(Strings.get(50), false);
                  }
                  break;
               }
               case 93: {
                  long plotId = packet.input().readLong();
                  if(plotId != 0L) {
                     if(FarmData.getInstance().ownFarm) {
                        Plot plot = new Plot();
                        FarmData.getInstance().addPlot(plot);
                        int index = FarmData.getInstance().plotCount - 1;
                        plot.clear();
                        plot.plotId = plotId;
                        FarmScreen.getInstance().clearBusy();
                        FarmData.getInstance().changed[index] = true;
                     }

                     ((NavigableScreen)Display2.current).closeCurrentPopup();
                  } else {
                     BaseScreen.showAlert(Strings.get(50), false);
                  }
                  break;
               }
               case 94: {
                  // Both ints are forwarded unchanged to the expand dialog.
                  int first = packet.input().readInt();
                  int second = packet.input().readInt();
                  FarmScreen.getInstance().showExpandDialog(first, second);
                  break;
               }
               case 96: {
                  // The returned instance is discarded here.
                  FarmScreen.getInstance();
                  // The ownership flag and both previous ids are captured before the packet
                  // overwrites them. They decide afterwards whether the farm already on screen is
                  // the same one.
                  boolean wasOwnFarm = FarmData.getInstance().ownFarm;
                  int previousOwnerId = Session.player.id;
                  int previousVisitedId = Session.visitedPlayer != null ? Session.visitedPlayer.id : 0;
                  int ownerId = packet.input().readInt();
                  // Created on first need so that the visit branch always has an object to fill.
                  if(Session.visitedPlayer == null) {
                     Session.visitedPlayer = new ServerInfo();
                  }

                  ServerInfo owner;
                  // A player id of 0 is treated as the own farm. With player 12, owner 40 means a
                  // visit and owner 12 means the own farm.
                  if(Session.player.id != 0 && Session.player.id != ownerId) {
                     FarmData.getInstance().ownFarm = false;
                     owner = Session.visitedPlayer;
                  } else {
                     FarmData.getInstance().ownFarm = true;
                     owner = Session.player;
                  }

                  owner.id = ownerId;
                  owner.name = packet.input().readUTF();
                  owner.level = packet.input().readInt();
                  owner.imageUrl = packet.input().readUTF();
                  FarmData farm = FarmData.getInstance();
                  // The plot count is a signed byte, and resize runs before the loop. Each slot
                  // byte read below is used directly as an index into the farm, so it must lie
                  // inside the resized range.
                  byte plotCount = packet.input().readByte();
                  // One timestamp is shared by all plots in the snapshot, so their local timers
                  // all start from the same moment.
                  long now = System.currentTimeMillis();
                  FarmData.getInstance().resize(plotCount);

                  for(int i = 0; i < plotCount; ++i) {
                     byte slot = packet.input().readByte();
                     Plot plot = FarmData.getInstance().getPlot((int)slot);
                     plot.updatedAt = packet.input().readLong();
                     // This int, and the string after cropId, are read only to keep the stream
                     // aligned; their values are discarded.
                     packet.input().readInt();
                     plot.plotId = packet.input().readLong();
                     plot.cropId = packet.input().readInt();
                     packet.input().readUTF();
                     plot.watered = packet.input().readByte();
                     plot.rightCount = packet.input().readByte();
                     plot.leftCount = packet.input().readByte();
                     plot.timeLeft = packet.input().readInt();
                     plot.growSeconds = packet.input().readInt();
                     plot.yieldCount = packet.input().readByte();
                     plot.takenCount = packet.input().readByte();
                     plot.score = packet.input().readInt();
                     plot.progress = packet.input().readInt();
                     plot.duration = packet.input().readInt();
                     plot.leftAdded = packet.input().readByte();
                     plot.rightAdded = packet.input().readByte();
                     // Zeroing elapsed and setting startTime restart local timing from the
                     // server's values. updateProgress then runs before updateImage, so the image
                     // reflects the new progress.
                     plot.elapsed = 0;
                     plot.startTime = now;
                     plot.updateProgress();
                     plot.updateImage();
                     farm.changed[slot] = true;
                  }

                  FarmScreen.resetSaveTimer();
                  // Stops here when the farm screen is showing and the farm is unchanged: on the
                  // own farm the owner must equal the previous player id, and on a visit it must
                  // equal the previous visited id. Otherwise the stage reloads and a layout
                  // request goes out.
                  if(((NavigableScreen)Display2.current).name.equals("FARM_SCREEN") && (!wasOwnFarm || ownerId == previousOwnerId)
                        && (wasOwnFarm || ownerId == previousVisitedId)) {
                     return;
                  }

                  SceneManager.loadStage((byte)27, true);
                  // The request is written as bytes 1, 89 and 27 followed by the owner id, so its
                  // first two bytes match the group and sub-type of the layout branch above. The
                  // writer is closed once it has been sent.
                  ByteWriter request = new ByteWriter(108);
                  request.writeByte(1);
                  request.writeByte(89);
                  request.writeByte(27);
                  request.writeInt(ownerId);
                  Connection.connection.send(request);
                  request.close();
                  FarmScreen.getInstance().clearBusy();
                  FarmScreen.getInstance().resetFarm();
                  break;
               }
               case 97: {
                  // Sub-type 97 always hides the dialog. Only a refusal shows the server's message
                  // in an InfoBox with an OK key.
                  boolean accepted = packet.input().readBoolean();
                  String message = packet.input().readUTF();
                  BaseScreen.hideDialog();
                  if(!accepted) {
                     Command2 okKey = new Command2("OK", new ShowScreenCommand());
                     InfoBox box = new InfoBox(message, null, okKey, null, 0);
                     box.show(true);
                  }
                  break;
               }
               default:
                  break;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         case 2:
            // Failures in this group are caught and discarded without printing, unlike in group 1.
            try {
               switch(packet.input().readByte()) {
               case 79: {
                  // Sub-type 79 appends a plot exactly as sub-type 92 does, but the id is read as
                  // an int and widened to long. There is no popup close and no error path.
                  int plotId = packet.input().readInt();
                  if(!FarmData.getInstance().ownFarm) {
                     Plot plot = new Plot();
                     FarmData.getInstance().addPlot(plot);
                     int index = FarmData.getInstance().plotCount - 1;
                     plot.clear();
                     plot.plotId = plotId;
                     FarmScreen.getInstance().clearBusy();
                     FarmData.getInstance().changed[index] = true;
                  }
                  break;
               }
               case 80: {
                  FarmData farm = FarmData.getInstance();
                  // Sub-type 80 updates one plot, addressed by its slot byte. The stored timestamp
                  // is updated before the id check, so an update whose plot id does not match
                  // still advances it while leaving the plot's fields untouched.
                  byte slot = packet.input().readByte();
                  long updatedAt = packet.input().readLong();
                  Plot plot = farm.getPlot((int)slot);
                  // ignore updates older than the one already applied
                  if(updatedAt >= plot.updatedAt) {
                     plot.updatedAt = updatedAt;
                     packet.input().readInt();
                     long plotId = packet.input().readLong();
                     if(plot.plotId == plotId) {
                        plot.cropId = packet.input().readInt();
                        packet.input().readUTF();
                        plot.watered = packet.input().readByte();
                        plot.rightCount = packet.input().readByte();
                        plot.leftCount = packet.input().readByte();
                        plot.timeLeft = packet.input().readInt();
                        plot.growSeconds = packet.input().readInt();
                        plot.yieldCount = packet.input().readByte();
                        plot.takenCount = packet.input().readByte();
                        plot.score = packet.input().readInt();
                        plot.progress = packet.input().readInt();
                        plot.duration = packet.input().readInt();
                        plot.leftAdded = packet.input().readByte();
                        plot.rightAdded = packet.input().readByte();
                        String notice = packet.input().readUTF();
                        // Only a non-empty notice is shown, and it is attached to the same slot as
                        // the plot.
                        if(notice != null && !notice.equals("")) {
                           FarmScreen.getInstance();
                           FarmScreen.showMessage(slot, notice);
                        }

                        FarmScreen.getInstance().clearBusy();
                        // Same timer restart as in the full snapshot, but stamped with this
                        // update's own time.
                        plot.elapsed = 0;
                        plot.startTime = System.currentTimeMillis();
                        plot.updateProgress();
                        plot.updateImage();
                     }
                  }
                  break;
               }
               default:
                  break;
               }
            } catch (Exception e) {
               ;
            }
            break;
         // The helpers called below continue reading from the same stream, beginning with their
         // own sub-type byte.
         case 3:
            handleShopPacket(packet);
            break;
         case 5:
            handleMessageList(packet);
            break;
         case 6:
            handleBuddyPacket(packet);
            break;
         case 7:
            handleRankPacket(packet);
            break;
         case 8:
            handleListPacket(packet);
            break;
         case 9:
            handleRoomPacket(packet);
            break;
         case 10:
            // Group 10 has no inner try, so its failures reach the outer catch.
            byte type = packet.input().readByte();
            switch(type) {
            case 1:
               // Sub-type 1 answers a friend-farm request: a result of 0 carries an error text,
               // and any other value enters the friend's farm.
               byte result = packet.input().readByte();
               BaseScreen.hideDialog();
               if(result == 0) {
                  BaseScreen.showAlert(packet.input().readUTF(), false);
               } else {
                  FarmScreen.getInstance().enterFriendFarm();
               }
               break;
            default:
               break;
            case 3:
               int g = packet.input().readInt();
               long d = packet.input().readLong();
               byte status = packet.input().readByte();
               String t1 = packet.input().readUTF();
               // Sub-type 3 sends the four extra strings only when status is 1; for any other
               // status they are absent from the packet, and "0" plus three empty strings are
               // passed instead.
               if(status == 1) {
                  String phase = packet.input().readUTF();
                  String score = packet.input().readUTF();
                  String group = packet.input().readUTF();
                  String reward = packet.input().readUTF();
                  EffectSpawner.getInstance().spawn(g, d, status, t1, phase, score, group, reward);
               } else {
                  EffectSpawner.getInstance().spawn(g, d, status, t1, "0", "", "", "");
               }
            }
            break;
         case 11:
            handleZoneMessage(packet);
            break;
         case 15:
            handleMenuPacket(packet);
            break;
         case 18:
            try {
               // Group 18 reads its ints whatever the screen. The results are applied only when
               // the screen named SHOP_SCREEN is current, and the name is checked before the cast
               // so the cast only happens on a match.
               switch(packet.input().readByte()) {
               case 92: {
                  int amount = packet.input().readInt();
                  if(((NavigableScreen)Display2.current).name.equals("SHOP_SCREEN")) {
                     ((ShopScreen)Display2.current).resetShop(amount);
                  }
                  break;
               }
               case 93: {
                  int first = packet.input().readInt();
                  int second = packet.input().readInt();
                  int third = packet.input().readInt();
                  if(((NavigableScreen)Display2.current).name.equals("SHOP_SCREEN")) {
                     ((ShopScreen)Display2.current).onSellResult(first, second, third);
                  }
                  break;
               }
               case 120:
                  handleItemList(packet);
                  break;
               default:
                  break;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         default:
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sub-type 2 rebuilds the bet game background. Sub-type 3 reads a width and height, then two
    * int arrays, each preceded by its length. Both sub-types act only when the bet game screen is
    * current.
    */
   private static void handleZoneMessage(ByteWriter packet) throws IOException {
      switch(packet.input().readByte()) {
      case 2:
         if(((NavigableScreen)Display2.current).name.equals(BetGameScreen.screenName)) {
            ((BetGameScreen)Display2.current).createBackground();
         }
         break;
      case 3:
         int w = packet.input().readInt();
         int h = packet.input().readInt();
         int[] spots = new int[packet.input().readInt()];

         int nc;
         for(nc = 0; nc < spots.length; ++nc) {
            spots[nc] = packet.input().readInt();
         }

         // The counter nc is reused: it first takes the second array's length inside the size
         // expression, and the loop then resets it to 0.
         int[] types = new int[nc = packet.input().readInt()];

         for(nc = 0; nc < types.length; ++nc) {
            types[nc] = packet.input().readInt();
         }

         if(((NavigableScreen)Display2.current).name.equals(BetGameScreen.screenName)) {
            ((BetGameScreen)Display2.current).setup(w, h, spots, types);
         }
      }

   }

   /**
    * Sub-type 1 reads a kind byte and a count-prefixed list of entries; each entry ends with a
    * long that is read and discarded. Sub-types 2 and 5 report a boolean outcome with Strings
    * entry 232 for true or 240 for false.
    */
   private static void handleMessageList(ByteWriter packet) throws IOException {
      switch(packet.input().readByte()) {
      case 1:
         byte p = packet.input().readByte();
         Vector vv = new Vector();
         int lastY = packet.input().readInt();

         for(int i3 = 0; i3 < lastY; ++i3) {
            MenuItem2 item4 = new MenuItem2();
            item4.rank = packet.input().readInt();
            item4.level = packet.input().readInt();
            item4.caption = packet.input().readUTF();
            item4.hint = packet.input().readUTF();
            item4.highlighted = packet.input().readBoolean();
            packet.input().readLong();
            item4.kind = p;
            vv.addElement(item4);
         }

         // On the message screen, a pending ListState callback receives the list once and is then
         // cleared, so the next list goes to the dialog along with its last key. From any other
         // screen a new list dialog opens.
         if(((NavigableScreen)Display2.current).name.equals("MESSAGE_SCREEN")) {
            if(ListState.pending != null) {
               ListState.pending.handle(vv);
               ListState.pending = null;
            } else {
               Dialog dd = (Dialog)Display2.current;
               dd.applyItems(vv, dd.lastKey);
            }
         } else {
            Dialog.showList(vv);
         }
         break;
      case 2:
      case 5:
         boolean eca = packet.input().readBoolean();
         BaseScreen.hideDialog();
         if(eca) {
            BaseScreen.showAlert(Strings.get(232), false);
         } else {
            BaseScreen.showAlert(Strings.get(240), false);
         }
      }

   }

   /**
    * Buddy results. The buddy list and the plain alerts hide or close the current dialog first,
    * while the failures of sub-types 7 and 15 raise an error popup that is kept on screen.
    */
   private static void handleBuddyPacket(ByteWriter packet) throws IOException {
      switch(packet.input().readByte()) {
      case 1:
         // Sub-type 1 sets screen mode 1 before reading a count-prefixed list of ids, names and
         // image URLs; the trailing flag of each entry is discarded.
         BuddyScreen.screenMode = 1;
         ByteWriter kk = packet;
         BaseScreen.hideDialog();
         int i6 = kk.input().readInt();
         Vector auto = new Vector();

         for(int i = 0; i < i6; ++i) {
            ServerInfo ses = new ServerInfo();
            ses.id = kk.input().readInt();
            ses.name = kk.input().readUTF();
            ses.imageUrl = kk.input().readUTF();
            kk.input().readBoolean();
            auto.addElement(ses);
         }

         // Unlike the message list, the pending callback is left set after it runs.
         if(ListState.pending != null) {
            ListState.pending.handle(auto);
         }

         return;
      default:
         break;
      case 3:
      case 12:
         // Sub-types 3 and 12 discard an id and a flag, close the popup and show the server's
         // text.
         packet.input().readInt();
         packet.input().readBoolean();
         ((NavigableScreen)Display2.current).closeCurrentPopup();
         BaseScreen.showAlert(packet.input().readUTF(), false);
         break;
      case 7:
         int buddyId = packet.input().readInt();
         byte result = packet.input().readByte();
         // A result of 0 shows Strings entry 292 as a persistent, shown error and returns. Any
         // other result shows entry 293 and removes the buddy if the buddy screen is current.
         if(result == 0) {
            BaseScreen.showError(Strings.get(292), true);
            NavigableScreen.currentPopup.persistent = true;
            NavigableScreen.currentPopup.shown = true;
            return;
         }

         BaseScreen.showAlert(Strings.get(293), false);
         if(((NavigableScreen)Display2.current).name.equals("BUDDY_SCREEN")) {
            ((BuddyScreen)Display2.current).removeBuddy(buddyId);
         }
         break;
      case 14:
         BaseScreen.hideDialog();
         int s = packet.input().readInt();
         if(s == Session.player.id) {
            BuddyScreen.buddies.removeAllElements();
         }

         // Entries are read even when the list belongs to another id, so the stream is consumed.
         // Only a list for the player's own id rebuilds the shared buddies vector; a list for id 7
         // while the player is 3 leaves the old buddies, which are still shown.
         while(packet.input().available() > 0) {
            ServerInfo re = new ServerInfo();
            re.id = packet.input().readInt();
            re.name = packet.input().readUTF();
            re.imageUrl = packet.input().readUTF();
            if(s == Session.player.id) {
               BuddyScreen.buddies.addElement(re);
            }
         }

         AppMidlet.showList(0, BuddyScreen.buddies);
         break;
      case 15:
         // A success byte of 0 makes the following text a persistent error. Any other value shows
         // the same text as a normal alert.
         byte success = packet.input().readByte();
         if(success == 0) {
            String str = packet.input().readUTF();
            BaseScreen.showError(str, true);
            NavigableScreen.currentPopup.persistent = true;
            NavigableScreen.currentPopup.shown = true;
            return;
         }

         String str = packet.input().readUTF();
         BaseScreen.showAlert(str, false);
      }

   }

   private static void handleMenuPacket(ByteWriter packet) throws IOException {
      switch(packet.input().readByte()) {
      // Sub-type 120 builds two parallel vectors, items and their quantities. In state 28, two
      // fixed entries with ids -1 and -2 and quantity -1 come first.
      case 91:
         ((NavigableScreen)Display2.current).closeCurrentPopup();
         String msg = packet.input().readUTF();
         BaseScreen.showAlert(msg, false);
         break;
      case 120:
         int i5 = packet.input().readInt();
         Vector items = new Vector();
         Vector quantities = new Vector();
         if(Session.state == 28) {
            ImageSprite ips = new ImageSprite();
            ips.imageId = -1;
            ips.label = Strings.get(135);
            ips.drawMode = 0;
            ips.image = null;
            items.addElement(ips);
            quantities.addElement(new Integer(-1));
            ips = new ImageSprite();
            ips.imageId = -2;
            ips.label = Strings.get(136);
            ips.drawMode = 0;
            ips.image = null;
            items.addElement(ips);
            quantities.addElement(new Integer(-1));
         }

         for(int i = 0; i < i5; ++i) {
            ImageSprite item = new ImageSprite();
            item.imageId = packet.input().readInt();
            item.label = packet.input().readUTF();
            item.drawMode = packet.input().readByte();
            int quantity = packet.input().readInt();
            // Entries with a quantity of 0 or less are skipped together, so both vectors keep the
            // same length. refreshImage runs only for kept entries.
            if(quantity > 0) {
               items.addElement(item);
               quantities.addElement(new Integer(quantity));
               item.refreshImage();
            }
         }

         // The popup is shown only in state 27; in state 28 the vectors are built and then
         // dropped.
         if(Session.state == 27) {
            FarmScreen.getInstance().showPopup(items, quantities);
         }
         break;
      default:
         break;
      }
   }

   private static void handleItemList(ByteWriter packet) throws IOException {
      // Outside state 27 nothing more is read. Inside it, list slot 4 is rebuilt in place, and the
      // existing vector is reused when present.
      if(Session.state == 27) {
         ShopScreen set = new ShopScreen((byte)27, (byte)1, (byte)0);
         int e = packet.input().readInt();
         if(ShopScreen.itemLists[4] == null) {
            ShopScreen.itemLists[4] = new Vector(e);
         }

         ShopScreen.itemLists[4].removeAllElements();

         for(int i4 = 0; i4 < e; ++i4) {
            ShopEntry item1 = new ShopEntry((byte)0);
            item1.id = packet.input().readInt();
            item1.label = packet.input().readUTF();
            item1.quantity = packet.input().readInt();
            item1.unitPrice = packet.input().readInt();
            item1.rank = 0;
            // The note joins Strings entry 9 and the quantity, so a quantity of 3 gives that label
            // followed by a colon and 3.
            item1.note = Strings.get(9) + ": " + item1.quantity;
            ShopScreen.itemLists[4].addElement(item1);
         }

         ((NavigableScreen)Display2.current).closeCurrentPopup();
         set.showCollection();
         set.slideView(0);
      }

   }

   /**
    * Sub-types 121, 122 and 123 fill shop tabs 0, 1 and 2 with count-prefixed ShopEntry records
    * built with kinds 0, 1 and 2. The third kind reads a note where the others read yield, harvest
    * count, unit price and grow and regrow times. Sub-type 120 returns without reading.
    */
   private static void handleShopPacket(ByteWriter packet) {
      try {
         int vv;
         ShopScreen n7;
         switch(packet.input().readByte()) {
         case 120:
            return;
         case 121:
            vv = packet.input().readInt();
            Vector s6 = new Vector();

            ShopEntry s;
            for(int i2 = 0; i2 < vv; ++i2) {
               s = new ShopEntry((byte)0);
               s.id = packet.input().readInt();
               s.label = packet.input().readUTF();
               s.coinPrice = packet.input().readInt();
               s.goldPrice = packet.input().readInt();
               // refresh runs once both prices are set, before the rest of the record is read.
               s.refresh();
               s.rank = packet.input().readByte();
               s.basePrice = packet.input().readInt();
               s.requiredLevel = packet.input().readByte();
               s.harvestYield = packet.input().readInt();
               s.harvests = packet.input().readByte();
               s.unitPrice = packet.input().readInt();
               s.setGrowTime(packet.input().readInt());
               s.setRegrowTime(packet.input().readInt());
               s6.addElement(s);
            }

            ((NavigableScreen)Display2.current).closeCurrentPopup();
            // The current shop screen is reused if it is showing; otherwise a new one is created.
            // The list is then stored in the shared slot, and the tab is shown before sliding in.
            if(((NavigableScreen)Display2.current).name.equals("SHOP_SCREEN")) {
               n7 = (ShopScreen)Display2.current;
            } else {
               n7 = new ShopScreen((byte)27, (byte)0, (byte)0);
            }

            ShopScreen.itemLists[0] = s6;
            n7.showTab(0);
            n7.slideView(1);
            break;
         case 122:
            vv = packet.input().readInt();
            Vector s8 = new Vector();

            ShopEntry s4;
            for(int i5 = 0; i5 < vv; ++i5) {
               s4 = new ShopEntry((byte)1);
               s4.id = packet.input().readInt();
               s4.label = packet.input().readUTF();
               s4.coinPrice = packet.input().readInt();
               s4.goldPrice = packet.input().readInt();
               s4.refresh();
               s4.rank = packet.input().readByte();
               s4.basePrice = packet.input().readInt();
               s4.requiredLevel = packet.input().readByte();
               s4.harvestYield = packet.input().readInt();
               s4.harvests = packet.input().readByte();
               s4.unitPrice = packet.input().readInt();
               s4.setGrowTime(packet.input().readInt());
               s4.setRegrowTime(packet.input().readInt());
               s8.addElement(s4);
            }

            ((NavigableScreen)Display2.current).closeCurrentPopup();
            if(((NavigableScreen)Display2.current).name.equals("SHOP_SCREEN")) {
               n7 = (ShopScreen)Display2.current;
            } else {
               n7 = new ShopScreen((byte)27, (byte)0, (byte)0);
            }

            ShopScreen.itemLists[1] = s8;
            n7.showTab(1);
            n7.slideView(1);
            break;
         case 123:
            vv = packet.input().readInt();
            Vector s9 = new Vector();

            ShopEntry s12;
            for(int i8 = 0; i8 < vv; ++i8) {
               s12 = new ShopEntry((byte)2);
               s12.id = packet.input().readInt();
               s12.label = packet.input().readUTF();
               s12.coinPrice = packet.input().readInt();
               s12.goldPrice = packet.input().readInt();
               s12.refresh();
               s12.rank = packet.input().readByte();
               s12.basePrice = packet.input().readInt();
               s12.requiredLevel = packet.input().readByte();
               s12.note = packet.input().readUTF();
               s9.addElement(s12);
            }

            ((NavigableScreen)Display2.current).closeCurrentPopup();
            if(((NavigableScreen)Display2.current).name.equals("SHOP_SCREEN")) {
               n7 = (ShopScreen)Display2.current;
            } else {
               n7 = new ShopScreen((byte)27, (byte)0, (byte)0);
            }

            ShopScreen.itemLists[2] = s9;
            n7.showTab(2);
            n7.slideView(1);
            break;
         case 94:
            ((NavigableScreen)Display2.current).closeCurrentPopup();
            // A received reward becomes an ImageSprite and an alert built from Strings entries 28
            // and 104 around the count and label. In state 27 it also goes to the farm popup menu,
            // where any exception is caught. A refusal shows the server's text as a persistent
            // error.
            boolean received = packet.input().readBoolean();
            if(received) {
               ImageSprite reward = new ImageSprite();
               reward.imageId = packet.input().readInt();
               reward.label = packet.input().readUTF();
               reward.drawMode = packet.input().readInt();
               vv = packet.input().readInt();
               BaseScreen.showAlert(Strings.get(28) + " " + vv + " " + reward.label + " " + Strings.get(104), false);
               reward.refreshImage();
               if(Session.state == 27) {
                  try {
                     FarmScreen.getInstance().popupMenu.showEntry(reward, vv);
                  } catch (Exception e) {
                     System.out.println("");
                  }
               }
            } else {
               String pp = packet.input().readUTF();
               BaseScreen.showError(pp, true);
               NavigableScreen.currentPopup.persistent = true;
               NavigableScreen.currentPopup.shown = true;
            }
            break;
         default:
            break;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   private static void handleAssetPacket(ByteWriter packet) {
      try {
         // Reads a group and a kind byte; only group 27 is handled. Kind 1 passes an id, an index
         // byte and a data block to Fonts.load, and kind 2 passes an id and a block. Empty blocks
         // are skipped, and IO failures are discarded silently.
         byte group = packet.input().readByte();
         byte kind = packet.input().readByte();
         switch(group) {
         case 27:
            switch(kind) {
            case 1:
               int c2 = packet.input().readInt();
               byte index = packet.input().readByte();
               byte[] output = readBytes(packet);
               if(output.length > 0) {
                  Fonts.load(c2, index, output);
               }
               break;
            case 2:
               int x = packet.input().readInt();
               byte[] data = readBytes(packet);
               if(data.length > 0) {
                  Fonts.load(x, data);
               }
            }
         }
      } catch (IOException e) {
         ;
      }

   }

   private static byte[] readBytes(ByteWriter buf) throws IOException {
      // Reads an int length followed by that many bytes. A zero length gives an empty array that
      // callers treat as no data, and a negative length throws NegativeArraySizeException.
      byte[] output = new byte[buf.input().readInt()];
      buf.input().read(output);
      return output;
   }

   private static void handleListPacket(ByteWriter packet) throws IOException {
      String pp;
      switch(packet.input().readByte()) {
      // Sub-type 1 reads shop items for category v until the stream is empty. Durations arrive in
      // seconds and are shown as whole hours, so 7200 becomes 2h and 5400 becomes 1h.
      case 1:
         byte v = packet.input().readByte();
         Vector res = new Vector();

         while(packet.input().available() > 0) {
            Item item = new Item();
            item.id = packet.input().readInt();
            item.name = packet.input().readUTF();
            item.kind = packet.input().readByte();
            item.gender = packet.input().readByte();
            item.y = packet.input().readInt();
            item.x = packet.input().readInt();
            item.layer = packet.input().readInt();
            item.goldPrice = packet.input().readInt();
            item.coinPrice = packet.input().readInt();
            item.durationText = packet.input().readInt() / 3600 + "h";
            item.level = packet.input().readInt();
            item.description = packet.input().readUTF();
            item.iconName = packet.input().readUTF();
            item.imageName = packet.input().readUTF();
            item.refresh();
            res.addElement(item);
         }

         BaseScreen.hideDialog();
         // When the shop is current and v is not 4, the list goes into slot v - 1, so category 1
         // fills slot 0. Category 4 opens a new shop on tab 0. Any other category on another
         // screen is discarded.
         if(((NavigableScreen)Display2.current).name.equals("SHOP_SCREEN") && v != 4) {
            ShopScreen.itemLists[v - 1] = res;
            ((ShopScreen)Display2.current).showTab(v - 1);
         } else if(v == 4) {
            ShopScreen.itemLists[0] = res;
            ShopScreen shop = new ShopScreen((byte)-1, (byte)0, (byte)2);
            shop.showTab(0);
            shop.showScreen(1, true);
         }
         break;
      case 2:
         BaseScreen.hideDialog();
         // Sub-type 2 reads a single item. It goes to the shop if that screen is current; on the
         // profile screen it is appended to the local player's items, and any missing items are
         // then added for the player's style.
         Item nc = new Item();
         nc.id = packet.input().readInt();
         nc.key = packet.input().readUTF();
         nc.name = packet.input().readUTF();
         nc.x = packet.input().readInt();
         nc.y = packet.input().readInt();
         nc.layer = packet.input().readInt();
         nc.kind = packet.input().readInt();
         nc.gender = packet.input().readByte();
         nc.iconName = packet.input().readUTF();
         nc.imageName = packet.input().readUTF();
         nc.refresh();
         if(((NavigableScreen)Display2.current).name.equals("SHOP_SCREEN")) {
            ((ShopScreen)Display2.current).applyItem(nc);
         } else if(((NavigableScreen)Display2.current).name.equals("PROFILE_SCREEN")) {
            Avatar.localPlayer.items.addElement(nc);
            Avatar.addMissingItems(Avatar.localPlayer.items, Avatar.localPlayer.itemStyle);
         }
         break;
      case 3:
         // Sub-type 3 reads count-prefixed items; a flag byte of exactly 1 marks an item selected,
         // and any other value leaves it unselected.
         int np = packet.input().readInt();
         Vector rec = new Vector();

         for(int md = 0; md < np; ++md) {
            Item alert = new Item();
            alert.id = packet.input().readInt();
            alert.key = packet.input().readUTF();
            alert.name = packet.input().readUTF();
            alert.x = packet.input().readInt();
            alert.y = packet.input().readInt();
            alert.layer = packet.input().readInt();
            alert.kind = packet.input().readInt();
            alert.gender = packet.input().readByte();
            byte enabledFlag = packet.input().readByte();
            if(enabledFlag == 1) {
               alert.selected = true;
            } else {
               alert.selected = false;
            }

            alert.durationText = packet.input().readUTF();
            alert.iconName = packet.input().readUTF();
            alert.imageName = packet.input().readUTF();
            alert.refresh();
            // Kinds 1, 20, 21 and 22 form the special set. With the profile open only non-special
            // items are kept, otherwise only special ones; kind 20 is dropped while profileOpened
            // is true and kept when it is false.
            boolean special = alert.kind == 1 || alert.kind == 20 || alert.kind == 21 || alert.kind == 22;
            if(MainMenu.profileOpened ? !special : special) {
               rec.addElement(alert);
            }
         }

         BaseScreen.hideDialog();
         ProfileScreen.confirmSelection(rec);
         break;
      case 4:
         break;
      case 5:
         Vector itemsParams = new Vector();
         // Sub-type 5 reads the items worn by one avatar. A waiting listener receives the id and
         // list once and is then cleared; otherwise the items go to the matching actor, if it is
         // present.
         int idAv = packet.input().readInt();

         while(packet.input().available() > 0) {
            Item item3 = new Item();
            item3.id = packet.input().readInt();
            item3.key = packet.input().readUTF();
            item3.name = packet.input().readUTF();
            item3.x = packet.input().readInt();
            item3.y = packet.input().readInt();
            item3.layer = packet.input().readInt();
            item3.kind = packet.input().readInt();
            item3.imageName = packet.input().readUTF();
            item3.selected = true;
            item3.refresh();
            itemsParams.addElement(item3);
         }

         if(AppMidlet.instance.listener != null) {
            AppMidlet.instance.listener.handle(new Object[]{new Integer(idAv), itemsParams});
            AppMidlet.instance.listener = null;
         } else {
            Avatar act = SceneManager.findActorById(idAv);
            if(act != null) {
               act.setItems(itemsParams);
            }
         }
         break;
      case 6:
         // Sub-type 6 reads market items until the stream is empty and shows them in a new mode-2
         // list screen after clearing popups; the leading byte is discarded.
         packet.input().readByte();
         Vector user = new Vector();

         while(packet.input().available() > 0) {
            Item mar = new Item();
            mar.id = packet.input().readInt();
            mar.name = packet.input().readUTF();
            mar.kind = packet.input().readInt();
            mar.x = packet.input().readInt();
            mar.y = packet.input().readInt();
            mar.offsetX = packet.input().readInt();
            mar.offsetY = packet.input().readInt();
            mar.width = packet.input().readInt();
            mar.height = packet.input().readInt();
            mar.goldPrice = packet.input().readInt();
            mar.coinPrice = packet.input().readInt();
            mar.durationText = packet.input().readInt() / 3600 + "h";
            mar.level = packet.input().readInt();
            mar.description = packet.input().readUTF();
            mar.iconName = packet.input().readUTF();
            mar.imageName = packet.input().readUTF();
            // computeLayout runs before refresh once the offsets and size are known.
            mar.computeLayout();
            mar.refresh();
            user.addElement(mar);
         }

         ((NavigableScreen)Display2.current).clearPopups();
         ItemListScreen itemlist1 = new ItemListScreen((byte)2);
         itemlist1.setItems(user);
         itemlist1.show(true);
         break;
      case 7:
         BaseScreen.hideDialog();
         // Sub-type 7 adds or replaces one scene item. Sub-type 8 reads the same record layout as
         // a count-prefixed list and syncs the whole set.
         Item item2 = new Item();
         item2.id = packet.input().readInt();
         item2.key = packet.input().readUTF();
         item2.name = packet.input().readUTF();
         item2.kind = packet.input().readInt();
         item2.x = packet.input().readInt();
         item2.y = packet.input().readInt();
         item2.offsetX = packet.input().readInt();
         item2.offsetY = packet.input().readInt();
         item2.width = packet.input().readInt();
         item2.height = packet.input().readInt();
         item2.durationText = packet.input().readUTF();
         item2.description = packet.input().readUTF();
         item2.iconName = packet.input().readUTF();
         item2.durationSeconds = packet.input().readInt();
         item2.flags = packet.input().readByte();
         item2.computeLayout();
         SceneManager.addOrReplaceItem(item2);
         break;
      case 8:
         int id = packet.input().readInt();
         Vector its = new Vector();

         for(int iid = 0; iid < id; ++iid) {
            Item util = new Item();
            util.id = packet.input().readInt();
            util.key = packet.input().readUTF();
            util.name = packet.input().readUTF();
            util.kind = packet.input().readInt();
            util.x = packet.input().readInt();
            util.y = packet.input().readInt();
            util.offsetX = packet.input().readInt();
            util.offsetY = packet.input().readInt();
            util.width = packet.input().readInt();
            util.height = packet.input().readInt();
            util.durationText = packet.input().readUTF();
            util.description = packet.input().readUTF();
            util.iconName = packet.input().readUTF();
            util.durationSeconds = packet.input().readInt();
            util.flags = packet.input().readByte();
            util.computeLayout();
            its.addElement(util);
         }

         SceneManager.syncItems(its);
         break;
      case 10:
         BaseScreen.hideDialog();
         // Sub-type 10 reads an id, a title and a byte, then option strings until the stream is
         // empty. The dialog opens only when at least one option arrived.
         int pref = packet.input().readInt();
         pp = packet.input().readUTF();
         byte r = packet.input().readByte();
         Vector mm1 = new Vector();

         while(packet.input().available() > 0) {
            mm1.addElement(packet.input().readUTF());
         }

         int itemCount = mm1.size();
         if(itemCount > 0) {
            String[] items = new String[itemCount];

            for(int c1 = 0; c1 < itemCount; ++c1) {
               items[c1] = (String)mm1.elementAt(c1);
            }

            AppMidlet.instance.showDialog(pref, r, pp, items, null, null, null);
         }
         break;
      case 12:
         // Sub-type 12 carries an image URL that is stored only when the id is the player's own.
         int state = packet.input().readInt();
         pp = packet.input().readUTF();
         if(state == Session.player.id) {
            Session.player.imageUrl = pp;
         }
         break;
      case 11:
         // Sub-type 11 shows an icon and a text over each listed actor; entries for actors not in
         // the scene are read and skipped.
         int count = packet.input().readInt();

         for(int msg = 0; msg < count; ++msg) {
            int body = packet.input().readInt();
            int pt = packet.input().readInt();
            pp = packet.input().readUTF();
            Avatar m = SceneManager.findActorById(body);
            if(m != null) {
               m.showChatWithIcon(pt, pp);
            }
         }
      }

   }

   /**
    * Room events: joins, room entry, leaves, paths, interactions, emotes, chat, page slots, player
    * shops and item removals. Most events first compare their room id with Session.roomId, and
    * stop reading when it differs.
    */
   private static void handleRoomPacket(ByteWriter message) throws IOException {
      int s2;
      int index;
      switch(message.input().readByte()) {
      case 1:
         // Sub-type 1 adds a joining actor and requests its details, discarding a trailing int. It
         // then snaps the local player to a walkable spot and sends its current position as a
         // one-point path.
         s2 = message.input().readInt();
         String s1 = message.input().readUTF();
         byte s3 = message.input().readByte();
         message.input().readInt();
         Avatar actor = new Avatar(s2, 0);
         actor.name = s1;
         actor.itemStyle = s3;
         SceneManager.addActor(actor, false);
         PacketSender.sendRequest(s2);
         Avatar.localPlayer.snapToWalkable();
         // The coordinates are narrowed to short, so values outside -32768 to 32767 wrap.
         short[][] x1 = new short[1][2];
         x1[0][0] = (short)Avatar.localPlayer.x;
         x1[0][1] = (short)Avatar.localPlayer.y;
         Navigator.sendPath(Session.roomId, Avatar.localPlayer.playerId, (byte)Avatar.localPlayer.facing, 1, x1);
         break;
      case 2:
         // Sub-type 2 enters a room and records its id and host; the room becomes the home room
         // when the player is the host. A request of bytes 8 and 8 followed by the room id is then
         // sent.
         int roomId = message.input().readInt();
         Session.roomId = roomId;
         int hostId = message.input().readInt();
         Session.roomOwnerId = hostId;
         if(Session.player.id == hostId) {
            Session.homeRoomId = roomId;
         }

         MainMenu.resetAll();
         Avatar.reportSent = false;
         if(Avatar.localPlayer != null) {
            Avatar.localPlayer.lastActiveTime = System.currentTimeMillis();
         }

         ByteWriter request = new ByteWriter(108);

         try {
            request.getOutput().writeByte(8);
            request.getOutput().writeByte(8);
            request.getOutput().writeInt(roomId);
         } catch (Exception e) {
            ;
         }

         Connection.connection.send(request);
         if(roomId < 0) {
            // Integer division truncates toward zero, so -40012 gives -4 and selects stage 32 with
            // the compact layout. -15000 gives -1, which matches no case, and a room above -10000
            // gives 0, which also falls to the default.
            int act = roomId / 10000;
            // The compact layout is switched off and state reset before the switch, so only the -4
            // branch can turn it back on.
            if(MenuData.compactLayout) {
               MenuData.compactLayout = false;
               MenuData.resetState();
            }

            switch(act) {
            case -5:
               // If the map screen is not current, the stage loads and a new MenuData slides in.
               // If it is current but on another stage, only the stage is reloaded. The -4 branch
               // checks the compact flag instead of the stage number.
               if(!((NavigableScreen)Display2.current).name.equals(MenuData.mapType)) {
                  SceneManager.loadStage((byte)33, true);
                  new MenuData().slideView(1);
               } else if(SceneManager.stage != 33) {
                  SceneManager.loadStage((byte)33, true);
               }

               ((MenuData)Display2.current).initClouds();
               break;
            case -4:
               if(!((NavigableScreen)Display2.current).name.equals(MenuData.mapType)) {
                  MenuData.compactLayout = true;
                  SceneManager.loadStage((byte)32, true);
                  new MenuData().slideView(1);
               } else if(!MenuData.compactLayout) {
                  MenuData.compactLayout = true;
                  SceneManager.loadStage((byte)32, true);
               }

               ((MenuData)Display2.current).initClouds();
               break;
            case -3:
               if(!((NavigableScreen)Display2.current).name.equals(MenuData.mapType)) {
                  SceneManager.loadStage((byte)31, true);
                  new MenuData().slideView(1);
               } else if(SceneManager.stage != 31) {
                  SceneManager.loadStage((byte)31, true);
               }

               ((MenuData)Display2.current).initClouds();
               break;
            case -2:
               if(!((NavigableScreen)Display2.current).name.equals(MenuData.mapType)) {
                  SceneManager.loadStage((byte)30, true);
                  new MenuData().slideView(1);
               } else if(SceneManager.stage != 30) {
                  SceneManager.loadStage((byte)30, true);
               }

               ((MenuData)Display2.current).initClouds();
               break;
            default:
            }
         } else if(!((NavigableScreen)Display2.current).name.equals("PROFILE_SCREEN")) {
            Session.state = 29;
            ProfileScreen m = new ProfileScreen();
            m.slideView(1);
            m.setLeftCommand();
         }

         // Actors are cleared after the stage is chosen and before the occupant entries are added,
         // so the scene holds only this room's occupants.
         SceneManager.clearActors();
         if(MenuData.compactLayout) {
            MenuData.loadAssets();
         }

         // On stage 33 the mail count is reset to -1 and a reset is sent.
         if(SceneManager.stage == 33) {
            MenuData.mailCount = -1;
            Navigator.sendReset();
         }

         // The occupant records have the same layout as a single join: id, name, style byte and a
         // discarded int.
         while(message.input().available() > 0) {
            s2 = message.input().readInt();
            String s = message.input().readUTF();
            byte x2 = message.input().readByte();
            message.input().readInt();
            Avatar act1 = new Avatar(s2, 0);
            act1.name = s;
            act1.itemStyle = x2;
            SceneManager.addActor(act1, false);
            PacketSender.sendRequest(s2);
         }

         if(((NavigableScreen)Display2.current).name.equals("PROFILE_SCREEN")) {
            ((ProfileScreen)Display2.current).setLeftCommand();
         }

         // The stripe transition is queued before the waiting dialog is hidden.
         StripeTransition sync = new StripeTransition();
         sync.start();
         NavigableScreen.timedTasks.addElement(sync);
         BaseScreen.hideDialog();
         break;
      case 4:
         // Sub-type 4 removes a departed actor from the current room. On stage 33, the three page
         // slots are searched: the first slot that selected the leaver sends an extra reset and
         // loses its choice, and a reset is sent afterwards in every case.
         s2 = message.input().readInt();
         int s4 = message.input().readInt();
         if(s2 == Session.roomId) {
            SceneManager.removeActor(s4);
            if(SceneManager.stage == 33) {
               for(int xc = 0; xc < 3; ++xc) {
                  if(MenuData.pageSlots[xc] != null && MenuData.pageSlots[xc].selected == s4) {
                     Navigator.sendReset();
                     MenuData.pageSlots[xc].setChoice(0, "");
                     break;
                  }
               }

               Navigator.sendReset();
            }
         }

         if(((NavigableScreen)Display2.current).name.equals("PROFILE_SCREEN")) {
            MainMenu.setGameMode(false);
            ((ProfileScreen)Display2.current).setLeftCommand();
         }
         break;
      case 5:
         // Sub-type 5 carries a path for an actor. The points are read before the actor lookup, so
         // the data is consumed even when the actor is missing or is the local player.
         s2 = message.input().readInt();
         index = message.input().readInt();
         if(s2 == Session.roomId) {
            byte x3 = message.input().readByte();
            int tx = message.input().readInt();
            short[][] points = new short[tx][2];

            for(int act2 = 0; act2 < tx; ++act2) {
               points[act2][0] = message.input().readShort();
               points[act2][1] = message.input().readShort();
            }

            Avatar actor2 = SceneManager.findActorById(index);
            if(actor2 != null && !actor2.isLocalPlayer) {
               // A fresh route array is copied so the actor keeps its own copy of the points. A
               // routeIndex of -1 sets it before the first point.
               actor2.route = new short[tx][2];

               for(int i8 = 0; i8 < tx; ++i8) {
                  actor2.route[i8][0] = points[i8][0];
                  actor2.route[i8][1] = points[i8][1];
               }

               actor2.targetFacing = x3;
               actor2.routeIndex = -1;
            }
         }
         break;
      case 6:
         // Sub-type 6 refreshes an entry in the current room; the first string is discarded.
         s2 = message.input().readInt();
         int d = message.input().readInt();
         message.input().readUTF();
         String contentsw = message.input().readUTF();
         if(Session.roomId == s2) {
            MainMenu.refreshEntry(d, contentsw);
         }
         break;
      case 9:
         // Sub-type 9 shows a count-prefixed list of users in a mode-3 list screen.
         BaseScreen.hideDialog();
         int res1 = message.input().readInt();
         Vector vve = new Vector();

         for(int info = 0; info < res1; ++info) {
            ServerInfo r2 = new ServerInfo();
            r2.id = message.input().readInt();
            r2.name = message.input().readUTF();
            r2.imageUrl = message.input().readUTF();
            vve.addElement(r2);
         }

         ItemListScreen itemlist3 = new ItemListScreen((byte)3);
         itemlist3.setItems(vve);
         itemlist3.show(true);
         break;
      case 14:
         // Sub-type 14 starts a mode-2 interaction between two actors, and only when both are
         // present.
         byte pairKind = message.input().readByte();
         index = message.input().readInt();
         int w3 = message.input().readInt();
         Avatar a = SceneManager.findActorById(index);
         Avatar b = SceneManager.findActorById(w3);
         if(a != null && b != null) {
            SceneManager.startInteraction(2, 0, 0, a, b, pairKind);
         }
         break;
      case 15:
         byte meetKind = message.input().readByte();
         index = message.input().readInt();
         int y = message.input().readInt();
         Avatar amp = SceneManager.findActorById(index);
         Avatar sc = SceneManager.findActorById(y);
         if(amp != null && sc != null) {
            // Because + binds tighter than >>, this is the sum halved: actors at x 100 and 141
            // meet at 120.
            SceneManager.startInteraction(1, amp.x + sc.x >> 1, amp.y + sc.y >> 1, amp, sc, meetKind);
         }
         break;
      case 16:
         index = message.input().readInt();
         byte emote = message.input().readByte();
         Avatar avatar = SceneManager.findActorById(index);
         // Emotes from other actors always play. The local player plays only emote 7, which keeps
         // other emotes from being replayed on the local player.
         if(avatar != null && (!avatar.isLocalPlayer || emote == 7)) {
            avatar.sendEmote(emote, false);
         }
         break;
      case 17:
         index = message.input().readInt();
         // Sub-type 17 reads the extra int only when at least one notice follows. Java evaluates
         // constructor arguments left to right, so each notice is read as an int, a string and
         // then an int.
         int noticeCount = message.input().readInt();
         if(noticeCount > 0) {
            s2 = message.input().readInt();
            Vector noti = new Vector();

            for(int ga = 0; ga < noticeCount; ++ga) {
               noti.addElement(new ProgressItem(message.input().readInt(), message.input().readUTF(), message.input().readInt(), s2));
            }

            ItemListScreen flash = new ItemListScreen((byte)4);
            flash.showItemsWithIndex(index, noti);
            flash.show(true);
         }
         break;
      case 18:
         // Sub-type 18 plays emote 2 on the speaking actor and shows the chat text.
         index = message.input().readInt();
         String contents = message.input().readUTF();
         Avatar sender = SceneManager.findActorById(index);
         if(sender != null) {
            sender.sendEmote(2, false);
            sender.showChat(contents);
         }
         break;
      case 19:
         MainMenu.setPending(message.input().readInt());
         break;
      case 20:
         message.input().readInt();
         MainMenu.resetSelection();
         break;
      case 23:
         s2 = message.input().readInt();
         if(s2 == Session.roomId) {
            // Sub-type 23 sets choices on page slots for the current room; each slot index comes
            // straight from the packet and is used without a range check.
            int slotCount = message.input().readInt();

            for(int i5 = 0; i5 < slotCount; ++i5) {
               int x5 = message.input().readInt();
               int v = message.input().readInt();
               String content = message.input().readUTF();
               if(MenuData.pageSlots[x5] != null) {
                  MenuData.pageSlots[x5].setChoice(v, content);
               }
            }
         }
         break;
      case 24:
         BaseScreen.hideDialog();
         // Sub-type 24 stores the mail count from the packet and then uses it as a slot index. The
         // slot is claimed with the player's name only when both the room and the player id match.
         s2 = message.input().readInt();
         int r = message.input().readInt();
         MenuData.mailCount = message.input().readInt();
         if(Session.roomId == s2 && r == Session.player.id && MenuData.pageSlots[MenuData.mailCount] != null) {
            MenuData.pageSlots[MenuData.mailCount].setChoice(r, Session.player.name);
         }
         break;
      case 25:
         // Sub-type 25 reads a player's shop items until the stream is empty. The listed flag
         // marks items as selected only in the player's own shop, and a new shop opens in mode 3
         // for the own shop or mode 4 for others.
         index = message.input().readInt();
         String cityName = message.input().readUTF();
         Vector vj = new Vector();
         boolean ownShop = index == Session.player.id;

         while(message.input().available() > 0) {
            Item shopItem = new Item();
            shopItem.id = message.input().readInt();
            shopItem.key = message.input().readUTF();
            shopItem.name = message.input().readUTF();
            shopItem.kind = message.input().readByte();
            boolean listed = message.input().readBoolean();
            if(ownShop && listed) {
               shopItem.selected = true;
            }

            shopItem.gender = message.input().readByte();
            shopItem.offsetX = message.input().readInt();
            shopItem.offsetY = message.input().readInt();
            shopItem.layer = message.input().readInt();
            shopItem.coinPrice = message.input().readInt();
            shopItem.durationSeconds = message.input().readInt();
            // Whole hours from seconds, so 86400 becomes 24h.
            shopItem.durationText = shopItem.durationSeconds / 3600 + "h";
            shopItem.level = message.input().readInt();
            shopItem.description = message.input().readUTF();
            // An empty description with a positive coin price gets a generated text that includes
            // the formatted price.
            if(shopItem.description.length() == 0 && shopItem.coinPrice > 0) {
               shopItem.description = "Định giá: " + MathUtil.format((long)shopItem.coinPrice) + " thóc";
            }

            // refresh runs before the icon and image names are read into the item.
            shopItem.refresh();
            shopItem.iconName = message.input().readUTF();
            shopItem.imageName = message.input().readUTF();
            vj.addElement(shopItem);
         }

         ShopScreen shop = new ShopScreen((byte)-1, (byte)0, index == Session.player.id ? (byte)3 : (byte)4);
         ShopScreen.itemLists[0] = vj;
         shop.screenId = index;
         shop.cityName = cityName;
         shop.showTab(0);
         shop.showScreen(1, true);
         break;
      case 28:
         // Sub-type 28 removes an item by key. The shop is notified first, then the owner's item
         // list is updated.
         index = message.input().readInt();
         String itemKey = message.input().readUTF();
         if(((NavigableScreen)Display2.current).name.equals("SHOP_SCREEN")) {
            ((ShopScreen)Display2.current).onAction(index, itemKey);
         }

         Avatar owner;
         if(Session.player.id == index) {
            owner = Avatar.localPlayer;
         } else {
            owner = SceneManager.findActorById(index);
         }

         if(owner != null) {
            int position = owner.items.size();

            // The search runs backwards from the last element and removes only the last item whose
            // key matches.
            while(true) {
               --position;
               if(position < 0) {
                  break;
               }

               Item owned = (Item)owner.items.elementAt(position);
               if(owned.key.equals(itemKey)) {
                  owner.items.removeElementAt(position);
                  break;
               }
            }
         }
         break;
      case 101:
         // Arguments are evaluated left to right, so the first int read becomes the first
         // argument.
         SceneManager.sendHarvestRequest(message.input().readInt(), message.input().readInt());
         break;
      default:
         break;
      }

   }

   private static void handleRankPacket(ByteWriter packet) throws IOException {
      switch(packet.input().readByte()) {
      // Sub-type 1 lists count-prefixed categories, and every entry shares one icon loaded once
      // from the common data file. Sub-type 2 lists titled entries, and passes null when the count
      // is zero.
      case 1:
         BaseScreen.hideDialog();
         int mv = packet.input().readInt();
         if(mv > 0) {
            Image os = Assets.loadImage("/common.dat", 19);
            Vector vv = new Vector();

            for(int i = 0; i < mv; ++i) {
               MenuItem lb = new MenuItem();
               lb.kind = packet.input().readInt();
               lb.label = packet.input().readUTF();
               lb.description = packet.input().readUTF();
               lb.iconType = 1;
               lb.icon = os;
               vv.addElement(lb);
            }

            AppMidlet.instance.showList((byte)2, -1, "Bảng xếp hạng", vv, true, false, null, null, null);
         }
         break;
      case 2:
         BaseScreen.hideDialog();
         String title = packet.input().readUTF();
         int entryCount = packet.input().readInt();
         if(entryCount > 0) {
            Vector lb1 = new Vector();

            for(int prev = 0; prev < entryCount; ++prev) {
               ImageOwner lb2 = new ImageOwner();
               lb2.index = packet.input().readInt();
               lb2.caption = packet.input().readUTF();
               lb2.url = packet.input().readUTF();
               lb2.subtitle = packet.input().readUTF();
               lb1.addElement(lb2);
            }

            AppMidlet.showList(title, lb1);
         } else {
            AppMidlet.showList(title, (Vector)null);
         }
      default:
      }
   }
}
