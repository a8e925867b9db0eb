/*
 * Decodes packets from the server and applies them to game state and screens. handleMessage reads
 * a leading group byte. For most groups a second sub-type byte follows, and the record is either
 * decoded inline or the same Packet is passed to a private helper. That helper keeps reading from
 * wherever the dispatcher stopped, so every branch must read fields strictly in wire order,
 * discarded ones included. Handlers write shared statics such as AppConfig, FarmData,
 * ShopScreen.shelves and the current screen, and usually check the current screen's title before
 * casting it. An instance also works as an image callback that installs downloaded bytes on one
 * player.
 */
package c;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * As a CommandListener2, an instance receives finished image downloads for the one player it was
 * built with. The static methods form the packet decoder and need no instance.
 */
public class PacketHandler implements CommandListener2 {

   /**
    * Player whose image is replaced when a matching download arrives. It is left null by the
    * no-argument constructor.
    */
   private Player2 target;

   PacketHandler(Player2 target)
   {
      this.target = target;
   }

   /**
    * Expects param to be an Object array holding a String url at index 0 and the image bytes at
    * index 1. The image is decoded and assigned only when the url equals the target's current
    * imageName. A download that arrives after the player switched to another image is therefore
    * dropped.
    */
   public final void handleCommand(Object param)
   {
      Object[] data = (Object[])param;
      String url = (String)data[0];
      byte[] bytes = (byte[])data[1];
      // Image.createImage decodes the whole array, from offset 0 for bytes.length bytes.
      if(url.equals(this.target.imageName))
         this.target.image = Image.createImage(bytes, 0, bytes.length);
   }

   public PacketHandler() {}

   /**
    * Entry point for one incoming packet. The first byte chooses the group, and inner switches
    * read the sub-type. Any exception thrown while decoding is caught at this level or by the
    * inner group handlers, so a malformed packet ends its own handling without reaching the
    * caller. Unknown group or sub-type bytes return without reading further.
    */
   public static void handleMessage(Packet packet) {
      try {
         switch(packet.input().readByte()) {
         case -1:
            // Group -1 has no body. It shows the current time in milliseconds as a notice.
            Alert.showNotice(Long.toString(System.currentTimeMillis()), false);
            return;
         case 1:
            // Groups 1, 2 and 18 have their own try blocks, so a failure inside them is reported
            // or swallowed there before the outer catch is reached.
            try {
               switch(packet.input().readByte()) {
               case 88: {
                  // Player stats update. The previous level, coins and gems are captured before
                  // the new values overwrite them, so the deltas below can be computed.
                  Player2 player = AppConfig.currentServer;
                  int oldLevel = player.level;
                  long oldCoins = player.coins;
                  long oldGems = player.gems;
                  player.rank = packet.input().readByte();
                  player.level = packet.input().readInt();
                  player.experience = packet.input().readInt();
                  // The experience gained is sent explicitly rather than computed from the old and
                  // new experience values.
                  int gainedExperience = packet.input().readInt();
                  player.coins = packet.input().readLong();
                  player.gems = packet.input().readLong();
                  player.energy = packet.input().readInt();
                  player.maxEnergy = packet.input().readInt();
                  player.name = packet.input().readUTF();
                  // Deltas can be negative. For example, old coins 500 and new coins 350 give a
                  // coinDelta of -150, and an effect is still created for it.
                  long coinDelta = player.coins - oldCoins;
                  long gemDelta = player.gems - oldGems;
                  // No coin effect when the old balance was 0. This keeps the first stats packet,
                  // which moves coins up from their initial 0, from playing an animation. The same
                  // rule applies to gems below.
                  if(oldCoins != 0L && coinDelta != 0L) {
                     StatChangeEffect effect;
                     (effect = new StatChangeEffect(0, coinDelta, 0L)).start();
                     ScreenManager.animations.addElement(effect);
                  }
                  if(oldGems != 0L && gemDelta != 0L) {
                     StatChangeEffect effect;
                     (effect = new StatChangeEffect(0, 0L, gemDelta)).start();
                     ScreenManager.animations.addElement(effect);
                  }
                  if(gainedExperience != 0) {
                     StatChangeEffect effect;
                     (effect = new StatChangeEffect(gainedExperience, 0L, 0L)).start();
                     ScreenManager.animations.addElement(effect);
                  }
                  // A level-up banner appears only when a previous level was known, meaning not
                  // -1, and the level rose. The banner text is the string at Strings index 99,
                  // then the new level, then "!!!".
                  if(oldLevel != -1 && player.level > oldLevel) {
                     LevelUpEffect levelUp;
                     (levelUp = new LevelUpEffect(new StringBuffer().append(Strings.get(99)).append(AppConfig.currentServer.level).append("!!!").toString())).start();
                     ScreenManager.animations.addElement(levelUp);
                  }
                  break;
               }
               case 89: {
                  // Scene list. An empty title means there is no list, and control falls to the
                  // farm-screen reset below.
                  int ownerId = packet.input().readInt();
                  String title;
                  if((title = packet.input().readUTF()).length() > 0) {
                     Vector entries = new Vector();
                     // Entries run until the packet's input is exhausted, so this list must be the
                     // last thing in the record.
                     while(packet.input().available() > 0) {
                        VisitorEntry entry;
                        (entry = new VisitorEntry()).name = packet.input().readUTF();
                        entry.type = packet.input().readByte();
                        entry.id = packet.input().readInt();
                        entry.score = packet.input().readInt();
                        entries.addElement(entry);
                     }
                     switch(AppConfig.networkMode) {
                     case 27:
                        // In mode 27 the list is shown only when it belongs to the farm being
                        // viewed. That means the current player's id while on the own farm, or the
                        // default server player's id while visiting another farm.
                        if(FarmData.getInstance().ownFarm && ownerId == AppConfig.currentServer.id
                              || !FarmData.getInstance().ownFarm && ownerId == AppConfig.defaultServer.id) {
                           FarmWorld.showSceneList((byte)27, title, entries);
                        }
                        break;
                     case 28:
                        FarmWorld.showSceneList((byte)28, title, entries);
                        break;
                     default:
                        break;
                     }
                     break;
                  }
                  // Reached only with an empty title. In mode 27 it returns to the farm view
                  // unless the farm screen is already current.
                  if(AppConfig.networkMode == 27 && !((ScreenManager)ScreenHost.current).title.equals("FARM_SCREEN")) {
                     FarmScreen.getInstance().resetToFarm();
                  }
                  break;
               }
               case 90:
                  handleRawData(packet);
                  break;
               case 91: {
                  // Only scene types 27 and 29 trigger a reload request for the current player's
                  // id. Other values are read and ignored.
                  int sceneType = packet.input().readInt();
                  switch(sceneType) {
                  case 27:
                  case 29:
                     Dispatcher.requestReload(AppConfig.currentServer.id);
                     break;
                  default:
                     break;
                  }
                  break;
               }
               case 92: {
                  long plantTime;
                  // A non-zero plant time means success, and 0 shows the failure alert at Strings
                  // index 50. Case 92 adds the plot only while visiting another farm. Case 93 is
                  // identical except that it adds the plot only on the own farm.
                  if((plantTime = packet.input().readLong()) != 0L) {
                     if(!FarmData.getInstance().ownFarm) {
                        Crop crop = new Crop();
                        FarmData.getInstance().addPlot(crop);
                        // The new crop is taken to occupy the last slot, plotCount - 1, after
                        // addPlot. plotUsed is marked for that index.
                        int index = FarmData.getInstance().plotCount - 1;
                        crop.reset();
                        crop.plantTime = plantTime;
                        FarmScreen.getInstance().clearCellBusy();
                        FarmData.getInstance().plotUsed[index] = true;
                     }
                     ((ScreenManager)ScreenHost.current).dismissActive();
                     break;
                  }
                  Alert.showAlert(Strings.get(50), false);
                  break;
               }
               case 93: {
                  long plantTime;
                  if((plantTime = packet.input().readLong()) != 0L) {
                     if(FarmData.getInstance().ownFarm) {
                        Crop crop = new Crop();
                        FarmData.getInstance().addPlot(crop);
                        int index = FarmData.getInstance().plotCount - 1;
                        crop.reset();
                        crop.plantTime = plantTime;
                        FarmScreen.getInstance().clearCellBusy();
                        FarmData.getInstance().plotUsed[index] = true;
                     }
                     ((ScreenManager)ScreenHost.current).dismissActive();
                     break;
                  }
                  Alert.showAlert(Strings.get(50), false);
                  break;
               }
               case 94: {
                  // Two ints are passed unchanged to the farm screen's requirements display.
                  int first = packet.input().readInt();
                  int second = packet.input().readInt();
                  FarmScreen.getInstance().showRequirements(first, second);
                  break;
               }
               case 96: {
                  FarmScreen.getInstance();
                  // The farm shown before this packet, and both player ids, are captured before
                  // ownFarm is rewritten. The check near the end of this case compares the new
                  // farm against them.
                  boolean wasOwnFarm = FarmData.getInstance().ownFarm;
                  int ownId = AppConfig.currentServer.id;
                  // With no default server player yet, otherId is 0. That player is then created
                  // so the owner below is never null.
                  int otherId = AppConfig.defaultServer != null ? AppConfig.defaultServer.id : 0;
                  int farmId = packet.input().readInt();
                  if(AppConfig.defaultServer == null) {
                     AppConfig.defaultServer = new Player2();
                  }

                  Player2 owner;
                  // The farm counts as the player's own when the current player's id is 0 or
                  // equals farmId. Any other farmId marks a visit, and the default server player
                  // becomes the owner. For example, currentServer.id 42 with farmId 77 means
                  // visiting, and owner fields go to defaultServer.
                  if(AppConfig.currentServer.id != 0 && AppConfig.currentServer.id != farmId) {
                     FarmData.getInstance().ownFarm = false;
                     owner = AppConfig.defaultServer;
                  } else {
                     FarmData.getInstance().ownFarm = true;
                     owner = AppConfig.currentServer;
                  }

                  owner.id = farmId;
                  owner.name = packet.input().readUTF();
                  owner.level = packet.input().readInt();
                  owner.imageName = packet.input().readUTF();
                  FarmData farm = FarmData.getInstance();
                  byte plotCount = packet.input().readByte();
                  long now = System.currentTimeMillis();
                  // Plots are reset to plotCount before the records are read. Each record then
                  // names its slot by index instead of relying on arrival order.
                  FarmData.getInstance().resetPlots(plotCount);

                  for(int i = 0; i < plotCount; i++) {
                     byte index = packet.input().readByte();
                     Crop crop;
                     (crop = FarmData.getInstance().getPlot((int)index)).lastUpdate = packet.input().readLong();
                     packet.input().readInt();
                     crop.plantTime = packet.input().readLong();
                     crop.cropType = packet.input().readInt();
                     packet.input().readUTF();
                     crop.quality = packet.input().readByte();
                     crop.fertilizer = packet.input().readByte();
                     crop.waterings = packet.input().readByte();
                     crop.growTime = packet.input().readInt();
                     crop.level = packet.input().readInt();
                     crop.stage = packet.input().readByte();
                     crop.harvestable = packet.input().readByte();
                     crop.sellPrice = packet.input().readInt();
                     crop.buyPrice = packet.input().readInt();
                     crop.capacity = packet.input().readInt();
                     crop.plotType = packet.input().readByte();
                     crop.cropGroup = packet.input().readByte();
                     // Local growth bookkeeping restarts from now. updateGrowth and updateIcon
                     // must run after every field is set, because they read the freshly assigned
                     // crop state.
                     crop.harvests = 0;
                     crop.plantedAt = now;
                     crop.updateGrowth();
                     crop.updateIcon();
                     farm.plotUsed[index] = true;
                  }

                  FarmScreen.refreshAll();
                  // The reload is skipped when the farm screen is already current and the farm is
                  // unchanged. If the player was on their own farm, farmId must equal ownId. If
                  // they were visiting, farmId must equal otherId. For example, wasOwnFarm false,
                  // otherId 77 and farmId 77 returns here.
                  if(((ScreenManager)ScreenHost.current).title.equals("FARM_SCREEN") && (!wasOwnFarm || farmId == ownId)
                        && (wasOwnFarm || farmId == otherId)) {
                     return;
                  }

                  // Otherwise scene 27 is loaded and a request is sent. Its bytes 1 and 89 match
                  // the group and sub-type that case 89 above decodes, followed by scene 27 and
                  // the farm id. The request is released after sending.
                  FarmWorld.loadScene((byte)27, true);
                  Packet request;
                  (request = new Packet(108)).writeByte(1);
                  request.writeByte(89);
                  request.writeByte(27);
                  request.writeInt(farmId);
                  Network.connection.send(request);
                  request.release();
                  FarmScreen.getInstance().clearCellBusy();
                  FarmScreen.getInstance().resetToFarm();
                  return;
               }
               case 97: {
                  // A rejection shows the server's message in a panel with an OK command.
                  // Acceptance only hides the alert.
                  boolean accepted = packet.input().readBoolean();
                  String message = packet.input().readUTF();
                  Alert.hide();
                  if(!accepted) {
                     MenuCommand okCommand = new MenuCommand("OK", new StatsCommand());
                     TextPanel panel;
                     (panel = new TextPanel(message, null, okCommand, null, 0)).show(true);
                  }
                  break;
               }
               default:
                  return;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         case 2:
            try {
               switch(packet.input().readByte()) {
               case 79: {
                  // Unlike cases 92 and 93, the plant time arrives as an int here and is widened
                  // to the crop's field.
                  int plantTime = packet.input().readInt();
                  if(!FarmData.getInstance().ownFarm) {
                     Crop crop = new Crop();
                     FarmData.getInstance().addPlot(crop);
                     int index = FarmData.getInstance().plotCount - 1;
                     crop.reset();
                     crop.plantTime = plantTime;
                     FarmScreen.getInstance().clearCellBusy();
                     FarmData.getInstance().plotUsed[index] = true;
                  }
                  break;
               }
               case 80: {
                  FarmData farm = FarmData.getInstance();
                  byte index = packet.input().readByte();
                  long updateTime = packet.input().readLong();
                  Crop crop = farm.getPlot((int)index);
                  // Updates older than the plot's lastUpdate are ignored, and an equal timestamp
                  // is still applied. The remaining fields are read only when plantTime matches
                  // the crop already in that slot. A record for a replaced crop is therefore
                  // dropped without reading the rest of its body.
                  if(updateTime >= crop.lastUpdate) {
                     crop.lastUpdate = updateTime;
                     packet.input().readInt();
                     long plantTime = packet.input().readLong();
                     if(crop.plantTime == plantTime) {
                        crop.cropType = packet.input().readInt();
                        packet.input().readUTF();
                        crop.quality = packet.input().readByte();
                        crop.fertilizer = packet.input().readByte();
                        crop.waterings = packet.input().readByte();
                        crop.growTime = packet.input().readInt();
                        crop.level = packet.input().readInt();
                        crop.stage = packet.input().readByte();
                        crop.harvestable = packet.input().readByte();
                        crop.sellPrice = packet.input().readInt();
                        crop.buyPrice = packet.input().readInt();
                        crop.capacity = packet.input().readInt();
                        crop.plotType = packet.input().readByte();
                        crop.cropGroup = packet.input().readByte();
                        String cellText;
                        // An empty cell text shows nothing. A non-empty one is displayed at the
                        // plot's index.
                        if((cellText = packet.input().readUTF()) != null && !cellText.equals("")) {
                           FarmScreen.getInstance();
                           FarmScreen.showCellText(index, cellText);
                        }
                        FarmScreen.getInstance().clearCellBusy();
                        // As in the full farm load, growth is recomputed from the current time
                        // after every field is assigned.
                        crop.harvests = 0;
                        crop.plantedAt = System.currentTimeMillis();
                        crop.updateGrowth();
                        crop.updateIcon();
                     }
                  }
                  break;
               }
               default:
                  return;
               }
            } catch (Exception e) {
               // malformed crop updates are ignored
            }
            break;
         case 3:
            handleShopItems(packet);
            break;
         case 5:
            handleChatMessage(packet);
            break;
         case 6:
            handleListMessage(packet);
            break;
         case 7:
            handleRankMessage(packet);
            break;
         case 8:
            handleFriendMessage(packet);
            break;
         case 9:
            handleGameMessage(packet);
            break;
         case 10:
            switch(packet.input().readByte()) {
            case 1: {
               // Result 0 carries an error message to show. Any other value switches the farm
               // screen into menu mode and reads nothing more.
               byte result = packet.input().readByte();
               Alert.hide();
               if(result == 0) {
                  String message = packet.input().readUTF();
                  Alert.showAlert(message, false);
                  return;
               }

               FarmScreen.getInstance().enterMenuMode();
               return;
            }
            case 3: {
               int senderId = packet.input().readInt();
               long time = packet.input().readLong();
               byte kind = packet.input().readByte();
               String text = packet.input().readUTF();
               // Kind 1 carries four extra strings. Other kinds are stored with the fixed extras
               // "0", "", "", "".
               if(kind == 1) {
                  String extra1 = packet.input().readUTF();
                  String extra2 = packet.input().readUTF();
                  String extra3 = packet.input().readUTF();
                  String extra4 = packet.input().readUTF();
                  Chat.getInstance().addMessage(senderId, time, kind, text, extra1, extra2, extra3, extra4);
                  return;
               }

               Chat.getInstance().addMessage(senderId, time, kind, text, "0", "", "", "");
               break;
            }
            default:
               break;
            }
            break;
         case 11:
            handleScreenUpdate(packet);
            break;
         case 15:
            handleMenuMessage(packet);
            break;
         case 18:
            try {
               switch(packet.input().readByte()) {
               case 92: {
                  // The shop is changed only when the shop screen is current. The shelf value is
                  // still read either way.
                  int shelf = packet.input().readInt();
                  if(((ScreenManager)ScreenHost.current).title.equals("SHOP_SCREEN")) {
                     ((ShopScreen)ScreenHost.current).resetShelves(shelf);
                  }
                  break;
               }
               case 93: {
                  // Three ints go to the shop's consumeItem when the shop screen is current.
                  int first = packet.input().readInt();
                  int second = packet.input().readInt();
                  int third = packet.input().readInt();
                  if(((ScreenManager)ScreenHost.current).title.equals("SHOP_SCREEN")) {
                     ((ShopScreen)ScreenHost.current).consumeItem(first, second, third);
                  }
                  return;
               }
               case 120:
                  handleStoreItems(packet);
                  break;
               default:
                  return;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         default:
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Updates for the bet screen. Packet fields are always consumed, even when another screen is
    * showing.
    */
   private static void handleScreenUpdate(Packet packet) throws IOException {
      switch(packet.input().readByte()) {
      case 2:
         if(((ScreenManager)ScreenHost.current).title.equals(BetScreen.screenName)) {
            ((BetScreen)ScreenHost.current).ensureBackground();
            return;
         }
         break;
      case 3:
         int first = packet.input().readInt();
         int second = packet.input().readInt();
         // Each array is prefixed by its length. For example, a stream of 3, a, b, c, 2, d, e
         // fills firstValues with a, b, c and secondValues with d, e.
         int[] firstValues = new int[packet.input().readInt()];

         int i;
         for(i = 0; i < firstValues.length; ++i) {
            firstValues[i] = packet.input().readInt();
         }

         int[] secondValues = new int[packet.input().readInt()];

         for(i = 0; i < secondValues.length; ++i) {
            secondValues[i] = packet.input().readInt();
         }

         // The spin starts only if the bet screen is still current. Otherwise the decoded values
         // are discarded.
         if(((ScreenManager)ScreenHost.current).title.equals(BetScreen.screenName)) {
            ((BetScreen)ScreenHost.current).startSpin(first, second, firstValues, secondValues);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Chat and message records. Sub-type 1 carries one kind byte that applies to every entry, then
    * a counted list.
    */
   private static void handleChatMessage(Packet packet) throws IOException {
      switch(packet.input().readByte()) {
      case 1:
         byte kind = packet.input().readByte();
         Vector messages = new Vector();
         int count = packet.input().readInt();

         for(int i = 0; i < count; ++i) {
            ChatEntry entry;
            (entry = new ChatEntry()).id = packet.input().readInt();
            entry.senderId = packet.input().readInt();
            entry.text = packet.input().readUTF();
            entry.sender = packet.input().readUTF();
            entry.read = packet.input().readBoolean();
            // Each entry carries a long whose value is discarded to keep the read position
            // aligned.
            packet.input().readLong();
            entry.kind = kind;
            messages.addElement(entry);
         }

         if(((ScreenManager)ScreenHost.current).title.equals("MESSAGE_SCREEN")) {
            // A pending BuddyRequest takes the list once and is then cleared, so the next list
            // falls through to setMessages. Off the message screen, the list opens through
            // showMessages.
            if(BuddyRequest.current != null) {
               BuddyRequest.current.receive(messages);
               BuddyRequest.current = null;
               return;
            }

            MessageScreen screen;
            (screen = (MessageScreen)ScreenHost.current).setMessages(messages, screen.modal);
            return;
         }

         MessageScreen.showMessages(messages);
         return;
      case 2:
      case 5:
         // Sub-types 2 and 5 share one success flag. It selects between the strings at Strings
         // indexes 232 and 240.
         boolean success = packet.input().readBoolean();
         Alert.hide();
         if(success) {
            Alert.showAlert(Strings.get(232), false);
            return;
         }

         Alert.showAlert(Strings.get(240), false);
         break;
      default:
         break;
      }
   }

   /**
    * Buddy and player list records.
    */
   private static void handleListMessage(Packet packet) throws IOException {
      switch(packet.input().readByte()) {
      case 1: {
         // The buddy screen state is set to 1 before the list is parsed. The list is handed only
         // to a pending BuddyRequest, which is not cleared here.
         BuddyScreen.state = 1;
         Alert.hide();
         int count = packet.input().readInt();
         Vector players = new Vector();

         for(int i = 0; i < count; ++i) {
            Player2 player;
            (player = new Player2()).id = packet.input().readInt();
            player.name = packet.input().readUTF();
            player.imageName = packet.input().readUTF();
            // A per-player boolean is read and discarded.
            packet.input().readBoolean();
            players.addElement(player);
         }

         if(BuddyRequest.current != null) {
            BuddyRequest.current.receive(players);
         }

         return;
      }
      case 3:
      case 12:
         // An int and a boolean are skipped. Only the trailing message is shown, after the active
         // dialog is dismissed.
         packet.input().readInt();
         packet.input().readBoolean();
         ((ScreenManager)ScreenHost.current).dismissActive();
         Alert.showAlert(packet.input().readUTF(), false);
         return;
      case 7: {
         int buddyId = packet.input().readInt();
         // A result byte of 0 shows an error from Strings index 292. The dialog it opens is marked
         // closable and pending. Non-zero shows Strings index 293 and refreshes that buddy on the
         // buddy screen.
         if(packet.input().readByte() == 0) {
            Alert.showError(Strings.get(292), true);
            Alert dialog = ScreenManager.activeDialog;
            dialog.closable = true;
            dialog.pending = true;
            return;
         }

         Alert.showAlert(Strings.get(293), false);
         if(((ScreenManager)ScreenHost.current).title.equals("BUDDY_SCREEN")) {
            ((BuddyScreen)ScreenHost.current).showBuddy(buddyId);
         }
         break;
      }
      case 14: {
         Alert.hide();
         int ownerId;
         // The stored buddy list is replaced only when the list belongs to the current player.
         // Entries for any other owner are still read, to consume the packet, but dropped.
         // showPlayerList is then given the stored list in both cases.
         if((ownerId = packet.input().readInt()) == AppConfig.currentServer.id) {
            BuddyScreen.buddies.removeAllElements();
         }

         while(packet.input().available() > 0) {
            Player2 buddy;
            (buddy = new Player2()).id = packet.input().readInt();
            buddy.name = packet.input().readUTF();
            buddy.imageName = packet.input().readUTF();
            if(ownerId == AppConfig.currentServer.id) {
               BuddyScreen.buddies.addElement(buddy);
            }
         }

         Midlet.showPlayerList(0, BuddyScreen.buddies);
         return;
      }
      case 15:
         // Same success and error pattern as sub-type 7, except that both texts come from the
         // packet.
         if(packet.input().readByte() == 0) {
            Alert.showError(packet.input().readUTF(), true);
            Alert dialog = ScreenManager.activeDialog;
            dialog.closable = true;
            dialog.pending = true;
            return;
         }

         Alert.showAlert(packet.input().readUTF(), false);
         return;
      default:
         break;
      }

   }

   /**
    * Menu records. Sub-type 120 builds parallel vectors of items and amounts that stay
    * index-aligned.
    */
   private static void handleMenuMessage(Packet packet) throws IOException {
      switch(packet.input().readByte()) {
      case 91:
         ((ScreenManager)ScreenHost.current).dismissActive();
         String message = packet.input().readUTF();
         Alert.showAlert(message, false);
         break;
      case 120:
         int count = packet.input().readInt();
         Vector items = new Vector();
         Vector amounts = new Vector();
         // In mode 28 two fixed entries with ids -1 and -2 lead the list. Each has amount 0, no
         // icon and a paired amount of -1.
         if(AppConfig.networkMode == 28) {
            MenuItem first;
            (first = new MenuItem()).id = -1;
            first.label = Strings.get(135);
            first.amount = 0;
            first.icon = null;
            items.addElement(first);
            amounts.addElement(new Integer(-1));
            MenuItem second;
            (second = new MenuItem()).id = -2;
            second.label = Strings.get(136);
            second.amount = 0;
            second.icon = null;
            items.addElement(second);
            amounts.addElement(new Integer(-1));
         }

         for(int i = 0; i < count; ++i) {
            MenuItem item;
            (item = new MenuItem()).id = packet.input().readInt();
            item.label = packet.input().readUTF();
            item.amount = packet.input().readByte();
            int amount;
            // Items with an amount of 0 or less are read but not listed. Every listed item gets
            // its amount added at the same position, then is refreshed.
            if((amount = packet.input().readInt()) > 0) {
               items.addElement(item);
               amounts.addElement(new Integer(amount));
               item.refresh();
            }
         }

         // Only mode 27 shows the popup menu. Mode 28 builds the lists and does nothing further
         // with them here.
         if(AppConfig.networkMode == 27) {
            FarmScreen.getInstance().showPopupMenu(items, amounts);
            return;
         }

         if(AppConfig.networkMode == 28) {
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Store list for mode 27. Outside that mode the packet body is left unread.
    */
   private static void handleStoreItems(Packet packet) throws IOException {
      if(AppConfig.networkMode == 27) {
         ShopScreen shop = new ShopScreen((byte)27, (byte)1, (byte)0);
         int count = packet.input().readInt();
         // Shelf 4 is created on first use, with the count as its initial capacity. It is emptied
         // before each refill, so a new list replaces the old one.
         if(ShopScreen.shelves[4] == null) {
            ShopScreen.shelves[4] = new Vector(count);
         }

         ShopScreen.shelves[4].removeAllElements();

         for(int i = 0; i < count; ++i) {
            ShopItem item;
            (item = new ShopItem((byte)0)).id = packet.input().readInt();
            item.name = packet.input().readUTF();
            item.price = packet.input().readInt();
            item.stock = packet.input().readInt();
            item.quantity = 0;
            // Each item's price label is the string at Strings index 9, then ": " and the price.
            item.priceLabel = new StringBuffer().append(Strings.get(9)).append(": ").append(item.price).toString();
            ShopScreen.shelves[4].addElement(item);
         }

         ((ScreenManager)ScreenHost.current).dismissActive();
         shop.refreshList();
         shop.showTab(0);
      }

   }

   /**
    * Shop records. IOExceptions are caught here, so a truncated shop packet stops inside this
    * method.
    */
   private static void handleShopItems(Packet packet) {
      try {
         switch(packet.input().readByte()) {
         case 94: {
            ((ScreenManager)ScreenHost.current).dismissActive();
            boolean success;
            // On success, the bought item and the quantity are reported in an alert built from
            // Strings indexes 28 and 104. In mode 27 the farm popup entry is updated. On failure,
            // the error dialog is marked closable and pending.
            if(success = packet.input().readBoolean()) {
               MenuItem item;
               (item = new MenuItem()).id = packet.input().readInt();
               item.label = packet.input().readUTF();
               item.amount = packet.input().readInt();
               int quantityBought = packet.input().readInt();
               Alert.showAlert(new StringBuffer().append(Strings.get(28)).append(" ").append(quantityBought).append(" ").append(item.label).append(" ").append(Strings.get(104)).toString(), false);
               item.refresh();
               if(AppConfig.networkMode == 27) {
                  try {
                     FarmScreen.getInstance().popupMenu2.setEntry(item, quantityBought);
                  } catch (Exception e) {
                     System.out.println("");
                  }
               }
               return;
            }

            String errorMsg = packet.input().readUTF();
            Alert.showError(errorMsg, true);
            Alert dialog = ScreenManager.activeDialog;
            dialog.closable = true;
            dialog.pending = true;
            break;
         }
         case 120:
            return;
         // Sub-types 121, 122 and 123 fill shelves 0, 1 and 2. Each builds ShopItems whose
         // constructor byte matches the shelf number.
         case 121: {
            int count = packet.input().readInt();
            Vector items = new Vector();

            for(int i = 0; i < count; ++i) {
               ShopItem item;
               (item = new ShopItem((byte)0)).id = packet.input().readInt();
               item.name = packet.input().readUTF();
               item.cost = packet.input().readInt();
               item.value = packet.input().readInt();
               // computeValue runs right after cost and value are read and before the remaining
               // fields, so it can use only those two.
               item.computeValue();
               item.quantity = packet.input().readByte();
               item.level = packet.input().readInt();
               item.type = packet.input().readByte();
               item.bonus = packet.input().readInt();
               item.flag = packet.input().readByte();
               item.stock = packet.input().readInt();
               item.setMaxStock(packet.input().readInt());
               item.setMinLevel(packet.input().readInt());
               items.addElement(item);
            }

            ((ScreenManager)ScreenHost.current).dismissActive();
            ShopScreen shop;
            if(((ScreenManager)ScreenHost.current).title.equals("SHOP_SCREEN")) {
               shop = (ShopScreen)ScreenHost.current;
            } else {
               shop = new ShopScreen((byte)27, (byte)0, (byte)0);
            }

            // The shelf vector is replaced outright rather than merged. Then that category is
            // shown and tab 1 opened.
            ShopScreen.shelves[0] = items;
            shop.showCategory(0);
            shop.showTab(1);
            return;
         }
         case 122: {
            int count = packet.input().readInt();
            Vector items = new Vector();

            for(int i = 0; i < count; ++i) {
               ShopItem item;
               (item = new ShopItem((byte)1)).id = packet.input().readInt();
               item.name = packet.input().readUTF();
               item.cost = packet.input().readInt();
               item.value = packet.input().readInt();
               item.computeValue();
               item.quantity = packet.input().readByte();
               item.level = packet.input().readInt();
               item.type = packet.input().readByte();
               item.bonus = packet.input().readInt();
               item.flag = packet.input().readByte();
               item.stock = packet.input().readInt();
               item.setMaxStock(packet.input().readInt());
               item.setMinLevel(packet.input().readInt());
               items.addElement(item);
            }

            ((ScreenManager)ScreenHost.current).dismissActive();
            ShopScreen shop;
            if(((ScreenManager)ScreenHost.current).title.equals("SHOP_SCREEN")) {
               shop = (ShopScreen)ScreenHost.current;
            } else {
               shop = new ShopScreen((byte)27, (byte)0, (byte)0);
            }

            ShopScreen.shelves[1] = items;
            shop.showCategory(1);
            shop.showTab(1);
            return;
         }
         case 123: {
            int count = packet.input().readInt();
            Vector items = new Vector();

            for(int i = 0; i < count; ++i) {
               ShopItem item;
               (item = new ShopItem((byte)2)).id = packet.input().readInt();
               item.name = packet.input().readUTF();
               item.cost = packet.input().readInt();
               item.value = packet.input().readInt();
               item.computeValue();
               item.quantity = packet.input().readByte();
               item.level = packet.input().readInt();
               item.type = packet.input().readByte();
               // Shelf 2 items carry a price label string in place of the bonus, stock and limit
               // fields of the other two shelves.
               item.priceLabel = packet.input().readUTF();
               items.addElement(item);
            }

            ((ScreenManager)ScreenHost.current).dismissActive();
            ShopScreen shop;
            if(((ScreenManager)ScreenHost.current).title.equals("SHOP_SCREEN")) {
               shop = (ShopScreen)ScreenHost.current;
            } else {
               shop = new ShopScreen((byte)27, (byte)0, (byte)0);
            }

            ShopScreen.shelves[2] = items;
            shop.showCategory(2);
            shop.showTab(1);
            return;
         }
         default:
            break;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Binary asset records. The group and kind bytes are both read before the switch, and only
    * group 27 with kind 1 or 2 stores anything. IOExceptions are swallowed.
    */
   private static void handleRawData(Packet packet) {
      try {
         byte group = packet.input().readByte();
         byte kind = packet.input().readByte();
         switch(group) {
         case 27:
            switch(kind) {
            case 1: {
               int id = packet.input().readInt();
               byte variant = packet.input().readByte();
               byte[] data;
               // Empty blobs are not stored. Kind 1 stores under an id and a variant byte, and
               // kind 2 stores under the id alone.
               if((data = readBytes(packet)).length > 0) {
                  Assets.store(id, variant, data);
               }
               return;
            }
            case 2: {
               int id = packet.input().readInt();
               byte[] data;
               if((data = readBytes(packet)).length > 0) {
                  Assets.store(id, data);
               }
               return;
            }
            default:
               return;
            }
         default:
            return;
         }
      } catch (IOException e) {
      }
   }

   /**
    * Reads an int length followed by that many bytes. A length of 0 gives an empty array, which
    * the callers treat as nothing to store.
    */
   private static byte[] readBytes(Packet packet) throws IOException {
      byte[] data = new byte[packet.input().readInt()];
      packet.input().read(data);
      return data;
   }

   /**
    * Item records for shops, profiles and units. Each sub-type has its own field order, which the
    * reads below follow exactly.
    */
   private static void handleFriendMessage(Packet packet) throws IOException {
      switch(packet.input().readByte()) {
      case 1: {
         byte category = packet.input().readByte();
         Vector items = new Vector();

         while(packet.input().available() > 0) {
            Item item;
            (item = new Item()).id = packet.input().readInt();
            item.name = packet.input().readUTF();
            item.type = packet.input().readByte();
            item.rarity = packet.input().readByte();
            item.value = packet.input().readInt();
            item.price = packet.input().readInt();
            item.level = packet.input().readInt();
            item.count = packet.input().readInt();
            item.cost = packet.input().readInt();
            // A duration in seconds becomes whole hours plus "h", truncating any remainder. For
            // example, 7200 gives "2h" and 5400 gives "1h".
            item.durationText = new StringBuffer().append(packet.input().readInt() / 3600).append("h").toString();
            item.limit = packet.input().readInt();
            item.description = packet.input().readUTF();
            item.icon = packet.input().readUTF();
            item.extra = packet.input().readUTF();
            item.refresh();
            items.addElement(item);
         }

         Alert.hide();
         // Categories other than 4 fill shelf category - 1 on the shop screen that is already
         // current, so category 1 maps to shelf 0. Category 4 always opens a new shop with its
         // items on shelf 0 and its panel 1 shown. Any other category off the shop screen is
         // dropped.
         if(((ScreenManager)ScreenHost.current).title.equals("SHOP_SCREEN") && category != 4) {
            ShopScreen.shelves[category - 1] = items;
            ((ShopScreen)ScreenHost.current).showCategory(category - 1);
            return;
         }

         if(category == 4) {
            ShopScreen.shelves[0] = items;
            ShopScreen shop;
            (shop = new ShopScreen((byte)-1, (byte)0, (byte)2)).showCategory(0);
            shop.showPanel(1, true);
            return;
         }
         break;
      }
      case 2: {
         Alert.hide();
         Item item;
         (item = new Item()).id = packet.input().readInt();
         item.key = packet.input().readUTF();
         item.name = packet.input().readUTF();
         item.price = packet.input().readInt();
         item.value = packet.input().readInt();
         item.level = packet.input().readInt();
         item.type = packet.input().readInt();
         item.rarity = packet.input().readByte();
         item.icon = packet.input().readUTF();
         item.extra = packet.input().readUTF();
         item.refresh();
         // A single item goes to the shop screen if current. On the profile screen it is appended
         // to the local player's items, which are then filled and sorted by item level.
         if(((ScreenManager)ScreenHost.current).title.equals("SHOP_SCREEN")) {
            ((ShopScreen)ScreenHost.current).applyItem(item);
            return;
         }

         if(((ScreenManager)ScreenHost.current).title.equals("PROFILE_SCREEN")) {
            Unit.localPlayer.items.addElement(item);
            Unit.fillAndSort(Unit.localPlayer.items, Unit.localPlayer.itemLevel);
            return;
         }
         break;
      }
      case 3: {
         int count = packet.input().readInt();
         Vector items = new Vector();

         for(int i = 0; i < count; ++i) {
            Item item;
            (item = new Item()).id = packet.input().readInt();
            item.key = packet.input().readUTF();
            item.name = packet.input().readUTF();
            item.price = packet.input().readInt();
            item.value = packet.input().readInt();
            item.level = packet.input().readInt();
            item.type = packet.input().readInt();
            item.rarity = packet.input().readByte();
            // A flag byte of exactly 1 sets flagged, and any other value clears it.
            if(packet.input().readByte() == 1) {
               item.flagged = true;
            } else {
               item.flagged = false;
            }

            item.durationText = packet.input().readUTF();
            item.icon = packet.input().readUTF();
            item.extra = packet.input().readUTF();
            item.refresh();
            // Filtering depends on MenuController.profileOpened. When it is true, items of types
            // 1, 20, 21 and 22 are excluded. When it is false, only those four types are kept.
            if(MenuController.profileOpened?item.type != 1 && item.type != 20 && item.type != 21 && item.type != 22:item.type == 1 || item.type == 20 || item.type == 21 || item.type == 22) {
               items.addElement(item);
            }
         }

         Alert.hide();
         ProfileScreen.showItems(items);
         return;
      }
      case 4:
         return;
      case 5: {
         Vector items = new Vector();
         int ownerId = packet.input().readInt();

         while(packet.input().available() > 0) {
            Item item;
            (item = new Item()).id = packet.input().readInt();
            item.key = packet.input().readUTF();
            item.name = packet.input().readUTF();
            item.price = packet.input().readInt();
            item.value = packet.input().readInt();
            item.level = packet.input().readInt();
            item.type = packet.input().readInt();
            item.extra = packet.input().readUTF();
            // Every item in this list is marked flagged. The vector goes either to a waiting
            // dialog listener, which is cleared after one use, or to the sprite with that owner id
            // if one exists.
            item.flagged = true;
            item.refresh();
            items.addElement(item);
         }

         if(Midlet.dialog.listener != null) {
            Midlet.dialog.listener.handleCommand(new Object[]{new Integer(ownerId), items});
            Midlet.dialog.listener = null;
            return;
         }

         Unit owner;
         if((owner = FarmWorld.findSprite(ownerId)) != null) {
            owner.setItems(items);
         }
         return;
      }
      case 6: {
         // A leading byte is read and discarded before the item list.
         packet.input().readByte();
         Vector items = new Vector();

         while(packet.input().available() > 0) {
            Item item;
            (item = new Item()).id = packet.input().readInt();
            item.name = packet.input().readUTF();
            item.type = packet.input().readInt();
            item.price = packet.input().readInt();
            item.value = packet.input().readInt();
            item.maxUses = packet.input().readInt();
            item.weight = packet.input().readInt();
            item.width = packet.input().readInt();
            item.height = packet.input().readInt();
            item.count = packet.input().readInt();
            item.cost = packet.input().readInt();
            item.durationText = new StringBuffer().append(packet.input().readInt() / 3600).append("h").toString();
            item.limit = packet.input().readInt();
            item.description = packet.input().readUTF();
            item.icon = packet.input().readUTF();
            item.extra = packet.input().readUTF();
            item.refreshDescription();
            item.refresh();
            items.addElement(item);
         }

         ((ScreenManager)ScreenHost.current).clearDialogs();
         ItemListScreen2 list;
         (list = new ItemListScreen2((byte)2)).setItems(items);
         list.onEnter(true);
         return;
      }
      case 7: {
         Alert.hide();
         Item item;
         (item = new Item()).id = packet.input().readInt();
         item.key = packet.input().readUTF();
         item.name = packet.input().readUTF();
         item.type = packet.input().readInt();
         item.price = packet.input().readInt();
         item.value = packet.input().readInt();
         item.maxUses = packet.input().readInt();
         item.weight = packet.input().readInt();
         item.width = packet.input().readInt();
         item.height = packet.input().readInt();
         item.durationText = packet.input().readUTF();
         item.description = packet.input().readUTF();
         item.extra = packet.input().readUTF();
         item.bonus = packet.input().readInt();
         item.bonusType = packet.input().readByte();
         item.refreshDescription();
         // A single detailed item is added to the world, or replaces an existing one. The counted
         // list in sub-type 8 uses the same layout and goes to refreshItems instead.
         FarmWorld.addOrReplaceItem(item);
         return;
      }
      case 8: {
         int count = packet.input().readInt();
         Vector items = new Vector();

         for(int i = 0; i < count; ++i) {
            Item item;
            (item = new Item()).id = packet.input().readInt();
            item.key = packet.input().readUTF();
            item.name = packet.input().readUTF();
            item.type = packet.input().readInt();
            item.price = packet.input().readInt();
            item.value = packet.input().readInt();
            item.maxUses = packet.input().readInt();
            item.weight = packet.input().readInt();
            item.width = packet.input().readInt();
            item.height = packet.input().readInt();
            item.durationText = packet.input().readUTF();
            item.description = packet.input().readUTF();
            item.extra = packet.input().readUTF();
            item.bonus = packet.input().readInt();
            item.bonusType = packet.input().readByte();
            item.refreshDescription();
            items.addElement(item);
         }

         FarmWorld.refreshItems(items);
         return;
      }
      case 10: {
         Alert.hide();
         int id = packet.input().readInt();
         String title = packet.input().readUTF();
         byte kind = packet.input().readByte();
         Vector lines = new Vector();

         while(packet.input().available() > 0) {
            lines.addElement(packet.input().readUTF());
         }

         int size;
         // Option strings run to the end of the packet. The dialog opens only when at least one is
         // present.
         if((size = lines.size()) > 0) {
            String[] options = new String[size];

            for(int i = 0; i < size; ++i) {
               options[i] = (String)lines.elementAt(i);
            }

            Midlet.dialog.show(id, kind, title, options, null, null, null);
            return;
         }
         break;
      }
      case 11: {
         int count = packet.input().readInt();

         for(int i = 0; i < count; ++i) {
            // For each listed unit, an action and text are applied when the sprite is present.
            // Records for absent units are still read.
            int unitId = packet.input().readInt();
            int action = packet.input().readInt();
            String text = packet.input().readUTF();
            Unit unit;
            if((unit = FarmWorld.findSprite(unitId)) != null) {
               unit.setAction(action, text);
            }
         }

         return;
      }
      case 12: {
         int playerId = packet.input().readInt();
         String imageName = packet.input().readUTF();
         // Only the current player's image name is updated. The record is consumed for anyone
         // else.
         if(playerId == AppConfig.currentServer.id) {
            AppConfig.currentServer.imageName = imageName;
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * World and scene records: joining units, scene entry, movement, fights and player shops.
    */
   private static void handleGameMessage(Packet packet) throws IOException {
      switch(packet.input().readByte()) {
      case 1: {
         int unitId = packet.input().readInt();
         String name = packet.input().readUTF();
         byte itemLevel = packet.input().readByte();
         // An int is read and discarded after the item level, both here and in the scene-entry
         // unit list.
         packet.input().readInt();
         Unit unit;
         (unit = new Unit(unitId, 0)).name = name;
         unit.itemLevel = itemLevel;
         FarmWorld.addSprite(unit, false);
         Bounds.markPresent(unitId);
         // After another unit joins, the local player's current position is sent as a one-point
         // path, along with its client id, player id and direction.
         Unit.localPlayer.syncPosition();

         short[][] path;
         (path = new short[1][2])[0][0] = (short)Unit.localPlayer.x;
         path[0][1] = (short)Unit.localPlayer.y;
         Dispatcher.dispatchMove(AppConfig.clientId, Unit.localPlayer.playerId, (byte)Unit.localPlayer.direction, 1, path);
         return;
      }
      case 2: {
         int clientId;
         // Both ids are stored globally before anything else in the scene entry, because Fight and
         // Dispatcher calls below read AppConfig state.
         AppConfig.clientId = clientId = packet.input().readInt();
         int sessionId;
         AppConfig.sessionId = sessionId = packet.input().readInt();
         if(AppConfig.currentServer.id == sessionId) {
            AppConfig.serverPort = clientId;
         }

         MenuController.reset();
         Unit.savedMoving = false;
         if(Unit.localPlayer != null) {
            Unit.localPlayer.startTime = System.currentTimeMillis();
         }

         // The acknowledgement is written with bytes 8 and 8 and the new client id. A write
         // failure is ignored and the packet is still sent.
         Packet request = new Packet(108);
         try {
            request.output().writeByte(8);
            request.output().writeByte(8);
            request.output().writeInt(clientId);
         } catch (Exception e) {
         }
         Network.connection.send(request);
         if(clientId < 0) {
            // Negative client ids choose a fight scene by integer division, which truncates toward
            // zero. For example, -45000 / 10000 is -4 and maps to scene 32, while -9999 gives 0
            // and matches no case. Types -5, -4, -3 and -2 map to scenes 33, 32, 31 and 30.
            int fightType = clientId / 10000;
            if(Fight.inCombat) {
               Fight.inCombat = false;
               Fight.clearFight();
            }

            switch(fightType) {
            case -5:
               // If the fight screen is not current, the scene is loaded and a new Fight is
               // opened. If it is current, the scene is reloaded only when it differs. Either way
               // the current screen is then cast to Fight and refreshed.
               if(!((ScreenManager)ScreenHost.current).title.equals(Fight.screenName)) {
                  FarmWorld.loadScene((byte)33, true);
                  (new Fight()).open(1);
               } else if(FarmWorld.sceneType != 33) {
                  FarmWorld.loadScene((byte)33, true);
               }

               ((Fight)ScreenHost.current).refresh();
               break;
            case -4:
               if(!((ScreenManager)ScreenHost.current).title.equals(Fight.screenName)) {
                  // Type -4 tracks fight state through Fight.inCombat rather than the scene type.
                  // That flag was cleared just above, so the scene reloads on every -4 entry.
                  Fight.inCombat = true;
                  FarmWorld.loadScene((byte)32, true);
                  (new Fight()).open(1);
               } else if(!Fight.inCombat) {
                  Fight.inCombat = true;
                  FarmWorld.loadScene((byte)32, true);
               }

               ((Fight)ScreenHost.current).refresh();
               break;
            case -3:
               if(!((ScreenManager)ScreenHost.current).title.equals(Fight.screenName)) {
                  FarmWorld.loadScene((byte)31, true);
                  (new Fight()).open(1);
               } else if(FarmWorld.sceneType != 31) {
                  FarmWorld.loadScene((byte)31, true);
               }

               ((Fight)ScreenHost.current).refresh();
               break;
            case -2:
               if(!((ScreenManager)ScreenHost.current).title.equals(Fight.screenName)) {
                  FarmWorld.loadScene((byte)30, true);
                  (new Fight()).open(1);
               } else if(FarmWorld.sceneType != 30) {
                  FarmWorld.loadScene((byte)30, true);
               }

               ((Fight)ScreenHost.current).refresh();
               break;
            default:
               break;
            }
         } else if(!((ScreenManager)ScreenHost.current).title.equals("PROFILE_SCREEN")) {
            AppConfig.networkMode = 29;
            ProfileScreen profile;
            (profile = new ProfileScreen()).open(1);
            profile.refresh();
         }

         // Sprites are cleared before the unit list that follows is added. A fight turn ends if
         // combat is active, and scene 33 resets the selected fighter and flushes events.
         FarmWorld.clearSprites();
         if(Fight.inCombat) {
            Fight.onTurnEnd();
         }

         if(FarmWorld.sceneType == 33) {
            Fight.selectedFighter = -1;
            Dispatcher.flushEvents();
         }

         while(packet.input().available() > 0) {
            int unitId = packet.input().readInt();
            String name = packet.input().readUTF();
            byte itemLevel = packet.input().readByte();
            packet.input().readInt();
            Unit unit;
            (unit = new Unit(unitId, 0)).name = name;
            unit.itemLevel = itemLevel;
            FarmWorld.addSprite(unit, false);
            Bounds.markPresent(unitId);
         }

         if(((ScreenManager)ScreenHost.current).title.equals("PROFILE_SCREEN")) {
            ((ProfileScreen)ScreenHost.current).refresh();
         }

         // A Refresh is executed right away and also queued among the animations, after which any
         // alert is hidden.
         Refresh refresh;
         (refresh = new Refresh()).execute();
         ScreenManager.animations.addElement(refresh);
         Alert.hide();
         return;
      }
      case 4: {
         int sceneId = packet.input().readInt();
         int unitId = packet.input().readInt();
         // A unit is removed only when the scene id matches this client. In scene 33, the first of
         // the three fighter slots holding that unit has its action reset.
         if(sceneId == AppConfig.clientId) {
            FarmWorld.removeSprite(unitId);
            if(FarmWorld.sceneType == 33) {
               for(int i = 0; i < 3; ++i) {
                  if(Fight.fighters[i] != null && Fight.fighters[i].id == unitId) {
                     Dispatcher.flushEvents();
                     Fight.fighters[i].setAction(0, "");
                     break;
                  }
               }

               Dispatcher.flushEvents();
            }
         }

         if(((ScreenManager)ScreenHost.current).title.equals("PROFILE_SCREEN")) {
            // On the profile screen, menu mode is switched off and the profile redrawn, whatever
            // the scene id.
            MenuController.setMode(false);
            ((ProfileScreen)ScreenHost.current).refresh();
            return;
         }
         break;
      }
      case 5: {
         int sceneId = packet.input().readInt();
         int unitId = packet.input().readInt();
         if(sceneId == AppConfig.clientId) {
            byte direction = packet.input().readByte();
            int count;
            // The path arrives as a count followed by x,y short pairs. It is read fully before the
            // unit lookup so the stream stays aligned.
            short[][] path = new short[count = packet.input().readInt()][2];

            for(int i = 0; i < count; ++i) {
               path[i][0] = packet.input().readShort();
               path[i][1] = packet.input().readShort();
            }

            Unit unit;
            // Paths are copied into remote units only. The local unit's own path is never replaced
            // here.
            if((unit = FarmWorld.findSprite(unitId)) != null && !unit.isLocal) {
               unit.pathLinks = new short[count][2];

               for(int i = 0; i < count; ++i) {
                  unit.pathLinks[i][0] = path[i][0];
                  unit.pathLinks[i][1] = path[i][1];
               }

               unit.nextDirection = direction;
               // Each new path is installed with pathIndex reset to -1 and the direction the
               // packet gave.
               unit.pathIndex = -1;
            }
            return;
         }
         break;
      }
      case 6: {
         int sceneId = packet.input().readInt();
         int entryId = packet.input().readInt();
         // The first string is read and discarded. The second updates the menu entry when the
         // scene id matches.
         packet.input().readUTF();
         String text = packet.input().readUTF();
         if(AppConfig.clientId == sceneId) {
            MenuController.updateEntry(entryId, text);
            return;
         }
         break;
      }
      case 9: {
         Alert.hide();
         int count = packet.input().readInt();
         Vector players = new Vector();

         for(int i = 0; i < count; ++i) {
            Player2 player;
            (player = new Player2()).id = packet.input().readInt();
            player.name = packet.input().readUTF();
            player.imageName = packet.input().readUTF();
            players.addElement(player);
         }

         ItemListScreen2 list;
         (list = new ItemListScreen2((byte)3)).setItems(players);
         list.onEnter(true);
         return;
      }
      case 14: {
         byte kind = packet.input().readByte();
         int firstId = packet.input().readInt();
         int secondId = packet.input().readInt();
         Unit first = FarmWorld.findSprite(firstId);
         Unit second = FarmWorld.findSprite(secondId);
         if(first != null && second != null) {
            FarmWorld.newWindow(2, 0, 0, first, second, kind);
            return;
         }
         break;
      }
      case 15: {
         byte kind = packet.input().readByte();
         int firstId = packet.input().readInt();
         int secondId = packet.input().readInt();
         Unit first = FarmWorld.findSprite(firstId);
         Unit second = FarmWorld.findSprite(secondId);
         if(first != null && second != null) {
            // The window is placed at the midpoint of the two units. Addition binds tighter than
            // the shift, so x values 10 and 31 give 41 >> 1, which is 20.
            FarmWorld.newWindow(1, first.x + second.x >> 1, first.y + second.y >> 1, first, second, kind);
            return;
         }
         break;
      }
      case 16: {
         int unitId = packet.input().readInt();
         byte state = packet.input().readByte();
         Unit unit;
         // Remote units accept any state. The local unit accepts only state 7.
         if((unit = FarmWorld.findSprite(unitId)) != null && (!unit.isLocal || state == 7)) {
            unit.sendState(state, false);
            return;
         }
         break;
      }
      case 17: {
         int titleId = packet.input().readInt();
         int count;
         // A count of 0 ends the record before the shared extra int.
         if((count = packet.input().readInt()) > 0) {
            int extra = packet.input().readInt();
            Vector items = new Vector();

            for(int i = 0; i < count; ++i) {
               // Java evaluates arguments left to right, so the int, the string and the int are
               // read in wire order for each entry.
               items.addElement(new Item2(packet.input().readInt(), packet.input().readUTF(), packet.input().readInt(), extra));
            }

            ItemListScreen2 list;
            (list = new ItemListScreen2((byte)4)).setItemsWithTitle(titleId, items);
            list.onEnter(true);
            return;
         }
         break;
      }
      case 18: {
         int unitId = packet.input().readInt();
         String text = packet.input().readUTF();
         Unit unit;
         if((unit = FarmWorld.findSprite(unitId)) != null) {
            unit.sendState(2, false);
            unit.showBubble(text);
            return;
         }
         break;
      }
      case 19:
         MenuController.setSelection(packet.input().readInt());
         return;
      case 20:
         packet.input().readInt();
         MenuController.resetCursor();
         return;
      case 23: {
         // Fighter actions apply only when the leading id equals this client's id. Otherwise the
         // rest of the record is left unread.
         if(packet.input().readInt() == AppConfig.clientId) {
            int count = packet.input().readInt();

            for(int i = 0; i < count; ++i) {
               int slot = packet.input().readInt();
               int action = packet.input().readInt();
               String text = packet.input().readUTF();
               if(Fight.fighters[slot] != null) {
                  Fight.fighters[slot].setAction(action, text);
               }
            }

            return;
         }
         break;
      }
      case 24: {
         Alert.hide();
         int sceneId = packet.input().readInt();
         int playerId = packet.input().readInt();
         int slot;
         // The selected fighter is set from the packet even if the following checks fail. The slot
         // gets the current player's id and name only when scene and player both match.
         Fight.selectedFighter = slot = packet.input().readInt();
         if(AppConfig.clientId == sceneId && playerId == AppConfig.currentServer.id && Fight.fighters[slot] != null) {
            Fight.fighters[slot].setAction(playerId, AppConfig.currentServer.name);
         }
         break;
      }
      case 25: {
         int ownerId = packet.input().readInt();
         String shopName = packet.input().readUTF();
         Vector items = new Vector();
         // Player shop contents. The flagged flag is kept only on the player's own shop, and is
         // still read for others.
         boolean isOwn = ownerId == AppConfig.currentServer.id;

         while(packet.input().available() > 0) {
            Item item;
            (item = new Item()).id = packet.input().readInt();
            item.key = packet.input().readUTF();
            item.name = packet.input().readUTF();
            item.type = packet.input().readByte();
            boolean flagged = packet.input().readBoolean();
            if(isOwn && flagged) {
               item.flagged = true;
            }

            item.rarity = packet.input().readByte();
            item.maxUses = packet.input().readInt();
            item.weight = packet.input().readInt();
            item.level = packet.input().readInt();
            item.cost = packet.input().readInt();
            item.bonus = packet.input().readInt();
            // Here the hours text comes from the bonus field, so a bonus of 10800 shows "3h".
            item.durationText = new StringBuffer().append(item.bonus / 3600).append("h").toString();
            item.limit = packet.input().readInt();
            item.description = packet.input().readUTF();
            // An empty description with a positive cost gets a default built from a fixed prefix,
            // the cost formatted by MathUtil and a fixed suffix.
            if(item.description.length() == 0 && item.cost > 0) {
               item.description = new StringBuffer().append("Định giá: ").append(MathUtil.format((long)item.cost)).append(" thóc").toString();
            }

            item.refresh();
            item.icon = packet.input().readUTF();
            item.extra = packet.input().readUTF();
            items.addElement(item);
         }

         // The last constructor byte is 3 for the player's own shop and 4 for another player's.
         // The owner id and shop name are stored on the shop before it is shown.
         ShopScreen shop = new ShopScreen((byte)-1, (byte)0, ownerId == AppConfig.currentServer.id ? (byte)3 : (byte)4);
         ShopScreen.shelves[0] = items;
         shop.targetId = ownerId;
         shop.shopName = shopName;
         shop.showCategory(0);
         shop.showPanel(1, true);
         return;
      }
      case 28: {
         int ownerId = packet.input().readInt();
         String key = packet.input().readUTF();
         // The entry is removed from the shop screen if current, then from the owner's item list.
         // The owner is the local player for the current id, otherwise the sprite found by id.
         if(((ScreenManager)ScreenHost.current).title.equals("SHOP_SCREEN")) {
            ((ShopScreen)ScreenHost.current).removeEntry(ownerId, key);
         }

         Unit owner;
         if(AppConfig.currentServer.id == ownerId) {
            owner = Unit.localPlayer;
         } else {
            owner = FarmWorld.findSprite(ownerId);
         }

         if(owner != null) {
            // removes the last item with this key
            for(int index = owner.items.size() - 1; index >= 0; index--) {
               if(((Item)owner.items.elementAt(index)).key.equals(key)) {
                  owner.items.removeElementAt(index);
                  break;
               }
            }
         }
         break;
      }
      case 101:
         // Both ints are read as the arguments are evaluated, left to right, then passed to
         // sendPlacement.
         FarmWorld.sendPlacement(packet.input().readInt(), packet.input().readInt());
         return;
      default:
         break;
      }

   }

   /**
    * Ranking and user-list records.
    */
   private static void handleRankMessage(Packet packet) throws IOException {
      switch(packet.input().readByte()) {
      case 1: {
         Alert.hide();
         int count;
         if((count = packet.input().readInt()) > 0) {
            // One icon is loaded for the whole list and shared by every entry, each marked with
            // icon type 1.
            Image icon = Loader.loadImage("/common.dat", 19);
            Vector entries = new Vector();
            for(int i = 0; i < count; ++i) {
               ItemData entry;
               (entry = new ItemData()).kind = packet.input().readInt();
               entry.label = packet.input().readUTF();
               entry.description = packet.input().readUTF();
               entry.iconType = 1;
               entry.icon = icon;
               entries.addElement(entry);
            }
            // The ranking dialog opens only when the count is positive. Otherwise the alert is
            // only hidden.
            Midlet.dialog.show((byte)2, -1, "Bảng xếp hạng", entries, true, false, null, null, null);
            return;
         }
         break;
      }
      case 2: {
         Alert.hide();
         String title = packet.input().readUTF();
         int count;
         if((count = packet.input().readInt()) > 0) {
            Vector slots = new Vector();
            for(int i = 0; i < count; ++i) {
               ImageSlot slot;
               (slot = new ImageSlot()).id = packet.input().readInt();
               slot.name = packet.input().readUTF();
               slot.url = packet.input().readUTF();
               slot.hash = packet.input().readUTF();
               slots.addElement(slot);
            }
            // A positive count shows the parsed slots. A count of 0 or less shows the title with a
            // null list.
            Midlet.showUserList(title, slots);
            return;
         }

         Midlet.showUserList(title, null);
         break;
      }
      default:
         break;
      }
   }
}
