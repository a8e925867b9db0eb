/*
 * Decodes incoming server packets for a farm game client and applies them to shared static state
 * and to the screen on display. handlePacket reads a group byte and usually a subtype byte, then
 * reads the rest of the fields in strict wire order. It either updates models such as Game.user,
 * PlotState and ShopScreen.inventories directly or hands the packet to a private handler for that
 * group. Whether an update is shown now or only stored is decided by the screenName of
 * Display2.current. The instance side is a CommandListener2 that turns a keyed byte buffer into
 * the image of one LevelInfo.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Instances listen for keyed image data for a single LevelInfo. All packet decoding is in the
 * static methods, which keep no per-instance state.
 */
public class PacketHandler implements CommandListener2 {
    /**
     * The record whose image gets filled in. Its key is compared against incoming keys, so the key
     * must be set before data arrives.
     */
    private LevelInfo entry;
    /**
     * Binds the listener to the record whose key is matched and whose image slot is written.
     */
    PacketHandler(LevelInfo entry) {
        this.entry = entry;
    }
    /**
     * Expects data to be a two-element Object array holding a String key and a byte array; any
     * other shape fails with a ClassCastException. When the key equals entry.key, the bytes are
     * decoded into a new Image, so buffers keyed for other records are ignored. Example: with
     * entry.key "k1", the pair {"k1", bytes} sets entry.image and the pair {"k2", bytes} leaves it
     * unchanged.
     */
    public final void handleCommand(Object data) {
        Object[] pair = (Object[])data;
        String key = (String)pair[0];
        byte[] buffer = (byte[])pair[1];
        if (key.equals(this.entry.key)) {
            // Decodes the whole buffer from offset 0. If the platform cannot read the format,
            // createImage throws and the previous image stays in place.
            this.entry.image = Image.createImage(buffer, 0, buffer.length);
        }
    }

    /**
     * The no-argument form leaves entry null, so calling handleCommand on such an instance throws
     * a NullPointerException at the key comparison. The static handlers do not depend on it.
     */
    public PacketHandler() {}

    /**
     * Every read consumes bytes from the same stream, so fields must be read exactly in the
     * sender's layout, including values that are read and dropped only to stay aligned. The first
     * byte picks a group, and most groups then read a subtype byte. Exceptions reach the outer
     * catch and are printed, except in groups 1, 2 and 18, which catch their own; group 2 discards
     * them without printing.
     */
    public static void handlePacket(Packet packetArg) {
        try {
            switch (packetArg.in().readByte()) {
                // Group -1 carries no payload and only shows the local clock, in milliseconds, as
                // an info dialog.
                case -1:
                    Dialog2.showInfo(Long.toString(System.currentTimeMillis()), false);
                    return;
                    
                case 1:
                    try {
                        Packet packet = packetArg;
                        
                        switch (packet.in().readByte()) {
                            // Profile update for the signed-in user. Level, coins and gems are
                            // saved before being overwritten so the changes can be animated.
                            // Fields arrive in the order flag, level, xp, gained xp, coins, gems,
                            // score, rank, title.
                            case 88:
                                LevelInfo lev = Game.user;
                                
                                int mLevel = lev.level;
                                
                                long mCoins = lev.coins;
                                long mGems = lev.gems;
                                
                                lev.flag = packet.in().readByte();
                                lev.level = packet.in().readInt();
                                lev.xp = packet.in().readInt();
                                
                                int lastXp = packet.in().readInt();
                                
                                lev.coins = packet.in().readLong();
                                lev.gems = packet.in().readLong();
                                lev.score = packet.in().readInt();
                                lev.rank = packet.in().readInt();
                                lev.title = packet.in().readUTF();
                                // Each delta is the new total minus the saved one. Example: coins
                                // 500 before and 650 after give deltaCoins 150 and a
                                // Transaction(0, 150, 0); a drop from 650 to 600 gives -50, which
                                // is also shown.
                                long deltaCoins = lev.coins - mCoins;
                                long deltaGems = lev.gems - mGems;
                                
                                // A previous balance of zero suppresses the animation, so an
                                // update that starts from 0 does not show the whole balance as a
                                // gain. Each animation runs once right away and is also queued on
                                // BaseScreen.pending.
                                if (mCoins != 0L && deltaCoins != 0L) {
                                    Transaction tx = new Transaction(0, deltaCoins, 0L); tx.run(); BaseScreen.pending.addElement(tx);
                                }                                    
                                
                                if (mGems != 0L && deltaGems != 0L) {
                                    Transaction tx = new Transaction(0, 0L, deltaGems); tx.run(); BaseScreen.pending.addElement(tx);
                                }                                    
                                
                                // lastXp is the gain sent by the server, not a difference of xp
                                // values, so it is shown whenever it is nonzero.
                                if (lastXp != 0) {
                                    Transaction tx = new Transaction(lastXp, 0L, 0L); tx.run(); BaseScreen.pending.addElement(tx);
                                }                                    
                                
                                // The level-up message appears only when the previous level is
                                // known (not -1) and the new level is higher. Its text is Strings2
                                // entry 99, then the level, then "!!!"; level 12 ends in "12!!!".
                                if (mLevel != -1 && lev.level > mLevel) {
                                    Reward rew = new Reward(new StringBuffer().append(Strings2.get(99)).append(Game.user.level).append("!!!").toString()); rew.run(); BaseScreen.pending.addElement(rew);
                                }
                                return;
                            // Scene entry for a farm. An empty scene name means there is no scene.
                            // Otherwise the rest of the packet is a list of props read until the
                            // stream has no bytes left, so the props must be the last part of the
                            // payload.
                            case 89:
                                int actorId = packet.in().readInt();
                                String sceneName = packet.in().readUTF();
                                
                                if (sceneName.length() > 0) {
                                    Vector actors = new Vector();
                                    
                                    while (packet.in().available() > 0) {
                                        Prop act = new Prop();
                                        
                                        act.name = packet.in().readUTF();
                                        act.kind = packet.in().readByte();
                                        act.x = packet.in().readInt();
                                        act.y = packet.in().readInt();
                                        
                                        actors.addElement(act);
                                    }
                                    
                                    // Props are used only on screens 0x1b and 0x1c. On any other
                                    // screen they are parsed and then dropped.
                                    switch (Game.screen) {
                                        // On screen 0x1b the actor id must match the owner in
                                        // view: Game.user when PlotState says own farm,
                                        // Game.visitor otherwise. Example: while visiting farm 42,
                                        // a packet for 17 leaves the scene unchanged.
                                        case 0x1b:
                                            // only enter when the scene belongs to the farm being shown
                                            if (!PlotState.instance().ownFarm && actorId != Game.visitor.id || PlotState.instance().ownFarm && actorId != Game.user.id) break;
                                            Farm.enterScene((byte) Game.screen, sceneName, actors);
                                            break;
                                            
                                        // Screen 0x1c enters the scene with no owner check.
                                        case 0x1c:
                                            Farm.enterScene((byte) Game.screen, sceneName, actors);
                                            break;
                                    }
                                    
                                } else {
                                    // With no scene, screen 0x1b is sent back home unless
                                    // FARM_SCREEN is already showing.
                                    if (Game.screen == 0x1b && ! ((BaseScreen) Display2.current).screenName.equals("FARM_SCREEN"))
                                        FarmScreen.getInstance().resetToHome();
                                }
                                break;
                            case 90:
                                handleBinaryPayload(packet);
                                break;
                            // Map ids 27 and 29 clear the user's Flags. Other ids are read and
                            // have no effect.
                            case 91:
                                int mapId = packet.in().readInt();
                                
                                switch (mapId) {
                                    case 27:
                                    case 29:
                                        Flags.clear(Game.user.id);
                                        break;
                                }
                                return;
                            // Adds a plot while visiting another farm; subtype 93 does the same
                            // for the user's own farm. A zero id means the action failed, and
                            // Strings2 entry 50 is shown instead of clearing the dialog.
                            case 92:
                                long harvestId1 = packet.in().readLong();
                                
                                if (harvestId1 != 0L) {
                                    if (!PlotState.instance().ownFarm) {
                                        TimedItem plot = new TimedItem();
                                        
                                        // The plot is added first and its index taken as count - 1
                                        // afterwards. That index is the slot marked loaded once
                                        // the seed has been set.
                                        PlotState.instance().add(plot);
                                        int slot = PlotState.instance().count - 1;
                                        
                                        plot.reset();
                                        plot.seed = harvestId1;
                                        
                                        FarmScreen.getInstance().clearSlotBusy();
                                        PlotState.instance().loaded[slot] = true;
                                    }
                                    
                                    ((BaseScreen) Display2.current).clearDialog();
                                } else {
                                    Dialog2.showText(Strings2.get(50), false);
                                }                                
                                break;
                                
                            // Mirror of subtype 92, gated on ownFarm being true. The dialog
                            // clearing and the failure text are the same.
                            case 93:
                                long harvestId2 = packet.in().readLong();
                                
                                if (harvestId2 != 0L) {
                                    if (PlotState.instance().ownFarm) {
                                        TimedItem plot1 = new TimedItem();
                                        PlotState.instance().add(plot1);
                                        int slot2 = PlotState.instance().count - 1;
                                        
                                        plot1.reset();
                                        plot1.seed = harvestId2;
                                        
                                        FarmScreen.getInstance().clearSlotBusy();
                                        PlotState.instance().loaded[slot2] = true;
                                    }
                                    
                                    ((BaseScreen) Display2.current).clearDialog();
                                } else {
                                    Dialog2.showText(Strings2.get(50), false);
                                }                                
                                break;
                                
                            // Passes the server's required and available amounts to the farm
                            // screen's cost warning; nothing is stored.
                            case 94:
                                int needed = packet.in().readInt();
                                int available = packet.in().readInt();
                                
                                FarmScreen.getInstance().showCostWarning(needed, available);
                                break;
                                
                            // Full farm load. The previous ownership flag and both ids are saved
                            // before anything is overwritten, so the end of this case can tell
                            // whether the same farm is already on screen. A missing visitor counts
                            // as id 0.
                            case 96:
                                FarmScreen farm1 = FarmScreen.getInstance();
                                
                                boolean ownerFlag = PlotState.instance().ownFarm;
                                
                                int oldUserId = Game.user.id;
                                int oldVisitorId = Game.visitor != null ? Game.visitor.id : 0;
                                
                                int newTargetId = packet.in().readInt();
                                
                                if (Game.visitor == null)
                                    Game.visitor = new LevelInfo();
                                
                                LevelInfo target;
                                
                                // The farm counts as someone else's only when the user id is known
                                // (nonzero) and differs from the id sent. With user id 0 the data
                                // is taken as the user's own farm. Example: user 17 and packet id
                                // 42 set ownFarm false and fill Game.visitor; packet id 17 fills
                                // Game.user.
                                if (Game.user.id != 0 && Game.user.id != newTargetId) {
                                    PlotState.instance().ownFarm = false;
                                    target = Game.visitor;
                                } else {
                                    PlotState.instance().ownFarm = true;
                                    target = Game.user;
                                }
                                
                                // Header fields id, title, level and key go into whichever record
                                // was chosen above.
                                target.id = newTargetId;
                                target.title = packet.in().readUTF();
                                target.level = packet.in().readInt();
                                target.key = packet.in().readUTF();
                                
                                PlotState farmState = PlotState.instance();
                                
                                // The slot count is a single byte, and the plot table is resized
                                // to it before any record is read. Each record starts with its own
                                // slot byte, so plots are addressed by that index, not by loop
                                // position.
                                byte slotCount = packet.in().readByte();
                                long nowMs = System.currentTimeMillis();
                                
                                PlotState.instance().resize(slotCount);
                                
                                for (int i = 0; i < slotCount; i++) {
                                    byte slot = packet.in().readByte();
                                    TimedItem plot1 = PlotState.instance().plot(slot);
                                    
                                    // The int and the UTF string that are read without being kept
                                    // only advance the stream. The other values fill the plot in
                                    // wire order, the same order subtype 80 of group 2 uses.
                                    plot1.endedAt = packet.in().readLong();
                                    packet.in().readInt();
                                    plot1.seed = packet.in().readLong();
                                    plot1.type = packet.in().readInt();
                                    packet.in().readUTF();
                                    plot1.flags = packet.in().readByte();
                                    plot1.count = packet.in().readByte();
                                    plot1.stage = packet.in().readByte();
                                    plot1.slot = packet.in().readInt();
                                    plot1.speed = packet.in().readInt();
                                    plot1.mode = packet.in().readByte();
                                    plot1.group = packet.in().readByte();
                                    plot1.score = packet.in().readInt();
                                    plot1.progress = packet.in().readInt();
                                    plot1.total = packet.in().readInt();
                                    plot1.lives = packet.in().readByte();
                                    plot1.flag = packet.in().readByte();
                                    // Timers restart from the local clock: secondsPassed goes to 0
                                    // and startedAt to nowMs, taken once before the loop, so every
                                    // plot in this packet shares one start time. update() and then
                                    // updateImage() recompute state from these values.
                                    plot1.secondsPassed = 0;
                                    plot1.startedAt = nowMs;
                                    plot1.update();
                                    plot1.updateImage();
                                    
                                    farmState.loaded[slot] = true;
                                }
                                // markActivity runs even when the early return below is taken.
                                FarmScreen.markActivity();
                                
                                // already showing the same farm: nothing more to do
                                if (((BaseScreen) Display2.current).screenName.equals("FARM_SCREEN") && (!ownerFlag || newTargetId == oldUserId) && (ownerFlag || newTargetId == oldVisitorId)) {
                                    return;
                                }
                                
                                // Reached when another screen is showing or the farm changed.
                                // Example: ownFarm was true for user 17 and a packet for 42
                                // arrives, so scene 27 is reloaded and a marker request for 42 is
                                // sent.
                                int newLevelId = 27;
                                Farm.loadScene((byte) newLevelId, true);
                                int targetUser = newTargetId;
                                int markerScene = 27;
                                
                                // The request is packet type 108 with bytes 1 and 89, the same
                                // group and subtype whose incoming form case 89 decodes, followed
                                // by scene byte 27 and the target id. The packet is closed once it
                                // has been sent.
                                Packet markPkt = new Packet(108);
                                
                                markPkt.writeByte(1);
                                markPkt.writeByte(89);
                                
                                markPkt.writeByte(markerScene);
                                markPkt.writeInt(targetUser);
                                
                                Network.instance.send(markPkt);
                                markPkt.close();
                                
                                FarmScreen.getInstance().clearSlotBusy();
                                FarmScreen.getInstance().resetToHome();
                                break;
                                
                            // Result notice. The failure flag and the message are read first, and
                            // the progress dialog is hidden in both cases. Only on success does a
                            // text panel with an OK command show the message; a failure shows
                            // nothing further.
                            case 97:
                                boolean failed = packet.in().readBoolean();
                                String msg = packet.in().readUTF();
                                Dialog2.hide();
                                
                                if (!failed) {
                                    MenuCommand okCmd = new MenuCommand("OK", new OkAction());
                                    TextPanel info = new TextPanel(msg, null, okCmd, null, 0);
                                    info.show(true);
                                }
                                break;
                                
                            default:
                                break;
                        }                        
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
                    
                // Group 2 updates single plots. Any exception here is caught and discarded without
                // output.
                case 2:
                    try {
                        Packet packet3 = packetArg;
                        
                        switch (packet3.in().readByte()) {
                            // Same steps as group 1 subtype 92, but the seed is an int widened to
                            // long and there is no zero check, so a zero seed still creates a plot
                            // while visiting.
                            case 79:
                                int newSeed = packet3.in().readInt();
                                
                                if (!PlotState.instance().ownFarm) {
                                    TimedItem plot1 = new TimedItem();
                                    PlotState.instance().add(plot1);
                                    int slot2 = PlotState.instance().count - 1;
                                    
                                    plot1.reset();
                                    plot1.seed = newSeed;
                                    
                                    FarmScreen.getInstance().clearSlotBusy();
                                    PlotState.instance().loaded[slot2] = true;
                                }                                
                                break;
                                
                            // Timed update for one plot, addressed by its slot byte.
                            case 80:
                                PlotState farm = PlotState.instance();
                                
                                byte slot = packet3.in().readByte();
                                long endMs = packet3.in().readLong();
                                
                                TimedItem plot1 = farm.plot(slot);
                                
                                // ignore updates older than the one already applied
                                if (endMs >= plot1.endedAt) {
                                    // endedAt is stored before the seed is compared. Example:
                                    // endedAt 1000 and a packet with endMs 1200 but a different
                                    // seed leave endedAt at 1200 and stop without reading the
                                    // rest.
                                    plot1.endedAt = endMs;
                                    packet3.in().readInt();
                                    
                                    long seed = packet3.in().readLong();
                                    
                                    if (plot1.seed != seed)
                                        return;
                                    
                                    plot1.type = packet3.in().readInt();
                                    packet3.in().readUTF();
                                    plot1.flags = packet3.in().readByte();
                                    plot1.count = packet3.in().readByte();
                                    plot1.stage = packet3.in().readByte();
                                    plot1.slot = packet3.in().readInt();
                                    plot1.speed = packet3.in().readInt();
                                    plot1.mode = packet3.in().readByte();
                                    plot1.group = packet3.in().readByte();
                                    plot1.score = packet3.in().readInt();
                                    plot1.progress = packet3.in().readInt();
                                    plot1.total = packet3.in().readInt();
                                    plot1.lives = packet3.in().readByte();
                                    plot1.flag = packet3.in().readByte();
                                    
                                    // The notice is shown over the slot only when it is not empty.
                                    String notice = packet3.in().readUTF();
                                    
                                    if (notice != null && !notice.equals("")) {
                                        FarmScreen.getInstance();
                                        FarmScreen.showSlotNotice(slot, notice);
                                    }                                        
                                    
                                    FarmScreen.getInstance().clearSlotBusy();
                                    // As in the full load, the timer restarts from the local clock
                                    // at the moment this update is applied.
                                    plot1.secondsPassed = 0;
                                    plot1.startedAt = System.currentTimeMillis();
                                    plot1.update();
                                    plot1.updateImage();
                                }                                
                                return;
                        }                        
                    } catch (Exception e3) {
                        
                    }
                    break;
                    
                // Groups 3, 5, 6, 7, 8, 9, 11 and 15 pass the whole packet to a private handler,
                // which reads its own subtype byte.
                case 3:
                    handleShopCatalog(packetArg);
                    break;
                    
                case 5:
                    handleMessages(packetArg);
                    break;
                    
                case 6:
                    handleBuddyList(packetArg);
                    break;
                    
                case 7:
                    handleLeaderboard(packetArg);
                    break;
                    
                case 8:
                    handleListings(packetArg);
                    break;
                    
                case 9:
                    handleRoomEvent(packetArg);
                    break;
                    
                // Group 10 has no catch of its own, so its failures reach the outer catch. In
                // subtype 1, a zero result carries a text to show; any other result carries
                // nothing more and opens the detail view.
                case 10:
                    Packet packet4 = packetArg;
                    
                    switch (packetArg.in().readByte()) {
                        case 1:
                            byte result = packet4.in().readByte();
                            Dialog2.hide();
                            
                            if (result == 0) {
                                String text = packet4.in().readUTF();
                                Dialog2.showText(text, false);
                            } else {
                                FarmScreen.getInstance().openDetailView();
                            }
                            return;
                            
                        // Type 1 spawns carry four extra strings. Other types carry none and pass
                        // "0" and three empty strings, so spawn is called with the same eight
                        // arguments either way.
                        case 3:
                            int spawnId = packet4.in().readInt();
                            long spawnTime = packet4.in().readLong();
                            byte spawnType = packet4.in().readByte();
                            String spawnKey = packet4.in().readUTF();
                            
                            if (spawnType == 1) {
                                String note = packet4.in().readUTF();
                                String serverId = packet4.in().readUTF();
                                String instanceId = packet4.in().readUTF();
                                String group = packet4.in().readUTF();
                                
                                EffectSpawner.instance().spawn(spawnId, spawnTime, spawnType, spawnKey, 
                                    note, serverId, instanceId, group);
                            } else {
                                EffectSpawner.instance().spawn(spawnId, spawnTime, spawnType, spawnKey, "0", "", "", "");
                            }                            
                            break;
                    }                    
                    break;
                    
                case 11:
                    handleZoneUpdate(packetArg);
                    break;
                    
                case 15:
                    handleMenuItems(packetArg);
                    break;
                    
                // Group 18 shop updates read their fields first and are applied only when
                // SHOP_SCREEN is showing. Subtype 92 resets the shop to a package; subtype 93
                // passes index, quantity and level to consumeItem.
                case 18:
                    Packet packet5 = packetArg;
                    
                    try {
                        switch (packetArg.in().readByte()) {
                            case 92:
                                int packageId = packet5.in().readInt();
                                
                                if (((BaseScreen) Display2.current).screenName.equals("SHOP_SCREEN"))
                                    ((ShopScreen) Display2.current).resetShop(packageId);
                                break;
                                
                            case 93:
                                int idx = packet5.in().readInt();
                                int qty = packet5.in().readInt();
                                int lvl = packet5.in().readInt();
                                
                                if (((BaseScreen) Display2.current).screenName.equals("SHOP_SCREEN"))
                                    ((ShopScreen) Display2.current).consumeItem(idx, qty, lvl);
                                break;
                                
                            // Inventory list, decoded by handleInventory from the same stream.
                            case 120:
                                handleInventory(packet5);
                                break;
                        }                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }                
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group 11 handler for a bet game. Subtype 3 carries a spin id, a result and two int arrays,
     * each preceded by its length. Both arrays are read in full even on other screens, and the
     * spin starts only on BetGameScreen. Example: three segments and two ids take 37 bytes after
     * the group byte. Subtype 2 resets that screen.
     */
    private static void handleZoneUpdate(Packet packet) throws IOException {
        switch (packet.in().readByte()) {
            case 0x3:
                int spinId = packet.in().readInt();
                int spinResult = packet.in().readInt();
                
                int count1 = packet.in().readInt();
                int[] segs = new int[count1];
                
                for (int i = 0; i < count1; i++)
                   segs[i] = packet.in().readInt();
                
                int count2 = packet.in().readInt();
                int[] ids = new int[count2];
                
                for (int i = 0; i < count2; i++)
                    ids[i] = packet.in().readInt();
                
                if (((BaseScreen) Display2.current).screenName.equals(BetGameScreen.screenName))
                    ((BetGameScreen) Display2.current).startSpin(spinId, spinResult, segs, ids); break;
                
            case 0x2:
                if (((BaseScreen) Display2.current).screenName.equals(BetGameScreen.screenName))
                    ((BetGameScreen) Display2.current).reset(); break;
                
        }        
    }

    /**
     * Group 5 mail handler. Subtype 1 carries a box type and a counted list. Each message has id,
     * sequence, sender, body, an unread flag and a long that is read and not stored, and is tagged
     * with the box type.
     */
    private static void handleMessages(Packet packet) throws IOException {
        switch (packet.in().readByte()) {
            case 1:
                byte listType = packet.in().readByte();
                Vector msgList = new Vector();
                
                int count = packet.in().readInt();
                
                for (int i = 0; i < count; i++) {
                    MailMessage msg = new MailMessage();
                    
                    msg.id = packet.in().readInt();
                    msg.sequence = packet.in().readInt();
                    msg.sender = packet.in().readUTF();
                    msg.body = packet.in().readUTF();
                    msg.unread = packet.in().readBoolean();
                    packet.in().readLong();
                    msg.box = listType;
                    
                    msgList.addElement(msg);
                }
                
                // Where the list goes depends on the screen. On MESSAGE_SCREEN a waiting
                // Session2.receiver takes it once and is then cleared; with no receiver, the
                // current message screen redraws and keeps its selection. On any other screen
                // MessageScreen.showMessages is called.
                if (((BaseScreen) Display2.current).screenName.equals("MESSAGE_SCREEN")) {
                    if (Session2.receiver != null) {
                        Session2.receiver.setItems(msgList);
                        Session2.receiver = null;
                    } else {
                        MessageScreen ms = (MessageScreen) Display2.current;
                        ms.showItems(msgList, ms.selected);
                    }                        
                } else {
                    MessageScreen.showMessages(msgList);
                }                    
                break;
                
            // Subtypes 2 and 5 only report success or failure, using Strings2 entries 232 and 240.
            case 2:
            case 5:
                boolean success = packet.in().readBoolean();
                Dialog2.hide();
                
                if (success) {
                    Dialog2.showText(Strings2.get(232), false);
                } else {
                    Dialog2.showText(Strings2.get(240), false);
                }                    
                break;
        }                
    }

    /**
     * Group 6 buddy handler. Subtype 1 sets BuddyScreen.mode to 1 and hides the dialog. It then
     * reads a counted list of id, name and key records, each followed by a boolean that is not
     * stored, and passes the list to Session2.receiver if one is waiting. Unlike the mail case,
     * the receiver is not cleared here.
     */
    private static void handleBuddyList(Packet packet) throws IOException {
        switch (packet.in().readByte()) {
            case 1:
                BuddyScreen.mode = 1;
                
                Dialog2.hide();
                
                int count = packet.in().readInt();
                Vector buddies = new Vector();
                
                for (int i = 0; i < count; i++) {
                    LevelInfo buddy = new LevelInfo();
                    
                    buddy.id = packet.in().readInt();
                    buddy.title = packet.in().readUTF();
                    buddy.key = packet.in().readUTF();
                    packet.in().readBoolean();
                    
                    buddies.addElement(buddy);
                }
                
                if (Session2.receiver != null) {
                    Session2.receiver.setItems(buddies);
                }
                break;
                
            // Subtypes 3 and 0xC show the server message after clearing the current dialog. The id
            // and flag ahead of it are read first so the text can be reached.
            case 3:
            case 0xC:
                int targetId = packet.in().readInt();
                boolean flag = packet.in().readBoolean();
                
                ((BaseScreen) Display2.current).clearDialog();
                
                String msg = packet.in().readUTF();
                Dialog2.showText(msg, false);
                break;
                
            // Buddy request result. Status 0 shows Strings2 entry 0x124 as an error and sets the
            // dialog's closed and reload flags. Any other status shows entry 0x125, and an open
            // buddy screen moves to that buddy.
            case 0x7:
                int buddyId = packet.in().readInt();
                byte status = packet.in().readByte();
                
                if (status == 0) {
                    Dialog2.showError(Strings2.get(0x124), true);
                    BaseScreen.dialog.closed = true;
                    BaseScreen.dialog.reload = true;
                } else {
                    Dialog2.showText(Strings2.get(0x125), false);
                    
                    if (((BaseScreen) Display2.current).screenName.equals("BUDDY_SCREEN"))
                        ((BuddyScreen) Display2.current).showBuddy(buddyId);
                }                    
                break;
                
            // Records are read until the stream is empty. Only a list for the user's own id
            // replaces BuddyScreen.buddies; for any other id the records are consumed and dropped,
            // and the unchanged list is still passed to Debug.showList.
            case 0xE:
                Dialog2.hide();
                
                int friendId = packet.in().readInt();
                
                if (friendId == Game.user.id) {
                    BuddyScreen.buddies.removeAllElements();
                }                    
                
                while (packet.in().available() > 0) {
                    LevelInfo buddy = new LevelInfo();
                    
                    buddy.id = packet.in().readInt();
                    buddy.title = packet.in().readUTF();
                    buddy.key = packet.in().readUTF();
                    
                    if (friendId == Game.user.id)
                        BuddyScreen.buddies.addElement(buddy);
                }
                
                Debug.showList(0, BuddyScreen.buddies);
                break;
                
            // Like subtype 0x7, but both texts come from the packet, read after the status byte.
            case 0xF:
                byte status2 = packet.in().readByte();
                
                if (status2 == 0) {
                    Dialog2.showError(packet.in().readUTF(), true);
                    BaseScreen.dialog.closed = true;
                    BaseScreen.dialog.reload = true;
                } else {
                    Dialog2.showText(packet.in().readUTF(), false);
                }
                break;
        }
    }

    /**
     * Group 15 menu handler. Subtype 0x78 builds two parallel vectors, the entries and their extra
     * values, kept index-aligned so position n in one matches position n in the other.
     */
    private static void handleMenuItems(Packet packet) throws IOException {
        switch (packet.in().readByte()) {
            case 0x78:
                int count = packet.in().readInt();
                
                Vector menuItems = new Vector();
                Vector itemIds = new Vector();
                
                // On screen 28, two fixed entries with ids -1 and -2, both with extra value -1,
                // are placed first.
                if (Game.screen == 28) {
                    ListEntry opt1 = new ListEntry();
                    opt1.id = -1;
                    opt1.text = Strings2.get(135);
                    opt1.kind = 0;
                    opt1.icon = null;
                    
                    menuItems.addElement(opt1);
                    itemIds.addElement(new Integer(-1));
                    
                    ListEntry opt2 = new ListEntry();
                    opt2.id = -2;
                    opt2.text = Strings2.get(136);
                    opt2.kind = 0;
                    opt2.icon = null;
                    
                    menuItems.addElement(opt2);
                    itemIds.addElement(new Integer(-1));
                }                    
                
                for (int i = 0; i < count; i++) {
                    ListEntry item = new ListEntry();
                    
                    item.id = packet.in().readInt();
                    item.text = packet.in().readUTF();
                    item.kind = packet.in().readByte();
                    
                    int extra = packet.in().readInt();
                    
                    // Every record is read, but only entries with a positive extra value are kept
                    // and applied. Example: extras 5, 0 and 3 keep the first and third entries,
                    // and itemIds becomes [5, 3].
                    if (extra > 0) {
                        menuItems.addElement(item);
                        itemIds.addElement(new Integer(extra));
                        item.apply();
                    }                        
                }
                
                // The menu is shown only on screen 27. On screen 28 the vectors, fixed entries
                // included, are built but not displayed.
                if (Game.screen == 27) {
                    FarmScreen.getInstance().showMenu(menuItems, itemIds);
                }
                break;
                
            // Plain message: the dialog is cleared before the text is read and shown.
            case 0x5B:
                ((BaseScreen) Display2.current).clearDialog();
                String msg = packet.in().readUTF();
                Dialog2.showText(msg, false);
                break;
        }
    }

    /**
     * The inventory is read only on screen 27. On other screens the payload is left unread and
     * nothing changes.
     */
    private static void handleInventory(Packet packet) throws IOException {
        if (Game.screen == 27) {
            // A ShopScreen is created before the data is read. The shared slot 4 vector is created
            // once, sized to the count, then emptied and refilled, so earlier contents never mix
            // with the new list.
            ShopScreen shop = new ShopScreen((byte) 27, (byte) 1, (byte) 0);
            int count = packet.in().readInt();
            
            if (ShopScreen.inventories[4] == null)
                ShopScreen.inventories[4] = new Vector(count);
            
            ShopScreen.inventories[4].removeAllElements();
            
            for (int i = 0; i < count; i++) {
                ShopEntry item = new ShopEntry((byte) 0);
                
                item.id = packet.in().readInt();
                item.name = packet.in().readUTF();
                item.price = packet.in().readInt();
                item.count = packet.in().readInt();
                item.state = 0;
                
                // The label is Strings2 entry 9, a colon and the price; price 120 gives that entry
                // followed by ": 120".
                item.label = new StringBuffer().append(Strings2.get(9)).append(": ").append(item.price).toString();
                ShopScreen.inventories[4].addElement(item);
            }
            
            ((BaseScreen) Display2.current).clearDialog();
            shop.showCollection();
            shop.showTab(0);
        }        
    }

    /**
     * Group 3 shop catalog. Subtypes 0x79, 0x7A and 0x7B fill ShopScreen.inventories slots 0, 1
     * and 2 with ShopEntry kinds 0, 1 and 2, then show that category on tab 1. IOException is
     * caught and printed here, so it never reaches handlePacket.
     */
    private static void handleShopCatalog(Packet packet) {
        try {
            switch (packet.in().readByte()) {
                case 0x7A:
                    int count2 = packet.in().readInt();
                    Vector items3 = new Vector();
                    
                    for (int i = 0; i < count2; i++) {
                        ShopEntry entry = new ShopEntry((byte) 1);
                        
                        entry.id = packet.in().readInt();
                        entry.name = packet.in().readUTF();
                        entry.minLevel = packet.in().readInt();
                        entry.maxLevel = packet.in().readInt();
                        // prepare() runs after the level range is read and before the remaining
                        // fields are.
                        entry.prepare();
                        entry.state = packet.in().readByte();
                        entry.limit = packet.in().readInt();
                        entry.kind = packet.in().readByte();
                        entry.time = packet.in().readInt();
                        entry.category = packet.in().readByte();
                        entry.count = packet.in().readInt();
                        
                        entry.setFirst(packet.in().readInt());
                        entry.setSecond(packet.in().readInt());
                        
                        items3.addElement(entry);
                    }
                    
                    ((BaseScreen) Display2.current).clearDialog();
                    
                    // When SHOP_SCREEN is showing, the open shop is reused; otherwise a new
                    // ShopScreen is created. The dialog is cleared first, while the old screen is
                    // still current.
                    ShopScreen shop3 = ((BaseScreen) Display2.current).screenName.equals("SHOP_SCREEN") 
                        ? (ShopScreen) Display2.current 
                        : new ShopScreen((byte) 27, (byte) 0, (byte) 0);
                    
                    ShopScreen.inventories[1] = items3;
                    shop3.showCategory(1);
                    shop3.showTab(1);
                    break;
                    
                case 0x7B:
                    int count3 = packet.in().readInt();
                    Vector items4 = new Vector();
                    
                    for (int i = 0; i < count3; i++) {
                        ShopEntry entry = new ShopEntry((byte) 2);
                        
                        entry.id = packet.in().readInt();
                        entry.name = packet.in().readUTF();
                        entry.minLevel = packet.in().readInt();
                        entry.maxLevel = packet.in().readInt();
                        entry.prepare();
                        entry.state = packet.in().readByte();
                        entry.limit = packet.in().readInt();
                        entry.kind = packet.in().readByte();
                        // Kind 2 entries carry a label string where the other kinds carry time,
                        // category, count and the two setter values.
                        entry.label = packet.in().readUTF();
                        
                        items4.addElement(entry);
                    }
                    
                    ((BaseScreen) Display2.current).clearDialog();
                    
                    ShopScreen shop4 = ((BaseScreen) Display2.current).screenName.equals("SHOP_SCREEN")
                        ? (ShopScreen) Display2.current
                        : new ShopScreen((byte) 27, (byte) 0, (byte) 0);
                    
                    ShopScreen.inventories[2] = items4;
                    shop4.showCategory(2);
                    shop4.showTab(1);
                    break;
                    
                // Subtype 0x78 returns at once with no further reads.
                case 0x78:
                    return;
                    
                // Purchase result. On success the entry is read and a confirmation is built from
                // Strings2 entry 0x1c, the cost, the entry text and entry 0x68, separated by
                // spaces; cost 30 gives entry 0x1c, "30", the text, then entry 0x68. On failure
                // the error text is read, and the dialog is marked closed with reload set.
                case 0x5E:
                    ((BaseScreen) Display2.current).clearDialog();
                    boolean ok = packet.in().readBoolean();
                    
                    if (ok) {
                        ListEntry entry = new ListEntry();
                        
                        entry.id = packet.in().readInt();
                        entry.text = packet.in().readUTF();
                        entry.kind = packet.in().readInt();
                        int cost = packet.in().readInt();
                        
                        Dialog2.showText(new StringBuffer().append(Strings2.get(0x1c))
                            .append(" ").append(cost).append(" ")
                            .append(entry.text).append(" ")
                            .append(Strings2.get(0x68)).toString(), false);
                        
                        entry.apply();
                        
                        // On screen 27 the entry is added to the farm menu panel. Any exception
                        // there is caught, and only an empty line is printed.
                        if (Game.screen == 27) {
                            try {
                                FarmScreen.getInstance().menuPanel.addEntry(entry, cost);
                            } catch (Exception e) {
                                System.out.println("");
                            }
                        }
                    } else {
                        String msg = packet.in().readUTF();
                        Dialog2.showError(msg, true);
                        BaseScreen.dialog.closed = true;
                        BaseScreen.dialog.reload = true;
                    }                        
                    break;
                    
                case 0x79:
                    int count4 = packet.in().readInt();
                    Vector items5 = new Vector();
                    
                    for (int i = 0; i < count4; i++) {
                        ShopEntry entry = new ShopEntry((byte) 0);
                        
                        entry.id = packet.in().readInt();
                        entry.name = packet.in().readUTF();
                        
                        entry.minLevel = packet.in().readInt();
                        entry.maxLevel = packet.in().readInt();
                        entry.prepare();
                        entry.state = packet.in().readByte();
                        entry.limit = packet.in().readInt();
                        entry.kind = packet.in().readByte();
                        entry.time = packet.in().readInt();
                        entry.category = packet.in().readByte();
                        entry.count = packet.in().readInt();
                        
                        entry.setFirst(packet.in().readInt());
                        entry.setSecond(packet.in().readInt());
                        
                        items5.addElement(entry);
                    }
                    
                    ((BaseScreen) Display2.current).clearDialog();
                    
                    ShopScreen shop5 = ((BaseScreen) Display2.current).screenName.equals("SHOP_SCREEN")
                        ? (ShopScreen) Display2.current
                        : new ShopScreen((byte) 27, (byte) 0, (byte) 0);
                    
                    ShopScreen.inventories[0] = items5;
                    shop5.showCategory(0);
                    shop5.showTab(1);
                    break;					
            }                
            
        } catch (IOException e) {
            e.printStackTrace();
        }        
    }

    /**
     * Group 1 subtype 90 carries binary assets. Category 27 holds two image layouts: subtype 1
     * with id, variant and data, and subtype 2 with id and data. Empty data is skipped. Other
     * categories and any IOException end the method with no effect.
     */
    private static void handleBinaryPayload(Packet packet) {
        try {
            byte category = packet.in().readByte();
            byte subtype = packet.in().readByte();
            
            switch (category) {
                case 27:
                    switch (subtype) {
                        case 1:
                            int imgId1 = packet.in().readInt();
                            byte imgVariant1 = packet.in().readByte();
                            byte[] imgData1 = readByteArray(packet);
                            
                            if (imgData1.length > 0) {
                                ImageLoader.load(imgId1, imgVariant1, imgData1);
                            }                                    
                            break;
                            
                        case 2:
                            int imgId2 = packet.in().readInt();
                            byte[] imgData2 = readByteArray(packet);
                            
                            if (imgData2.length > 0) {
                                ImageLoader.load(imgId2, imgData2);
                            }
                            break;
                    }                            
                    break;
                    
                default:
                    break;
            }                
            
        } catch (IOException e) {}        
    }

    /**
     * Reads a length-prefixed block: an int size, then the bytes into a new array of that size. A
     * size of 0 gives an empty array, which the callers treat as no image.
     */
    private static byte[] readByteArray(Packet packet) throws IOException {
        int size = packet.in().readInt();
        byte[] data = new byte[size];
        
        packet.in().read(data);
        return data;
    }

    /**
     * Group 8 listings. Subtype 1 reads Item records until the stream is empty. The subtitle is an
     * int divided by 3600 with "h" appended, using integer division, so 7200 gives "2h" and 5400
     * gives "1h".
     */
    private static void handleListings(Packet packet) throws IOException {
        switch (packet.in().readByte()) {
            case 0x1:
                byte listType = packet.in().readByte();
                Vector items = new Vector();
                
                while (packet.in().available() > 0) {
                    Item item = new Item();
                    
                    item.id = packet.in().readInt();
                    item.name = packet.in().readUTF();
                    item.kind = packet.in().readByte();
                    item.category = packet.in().readByte();
                    item.price = packet.in().readInt();
                    item.coins = packet.in().readInt();
                    item.level = packet.in().readInt();
                    item.amount = packet.in().readInt();
                    item.duration = packet.in().readInt();
                    item.subtitle = new StringBuffer().append(packet.in().readInt() / 3600).append("h").toString();
                    item.stock = packet.in().readInt();
                    item.icon = packet.in().readUTF();
                    item.hint = packet.in().readUTF();
                    item.detail = packet.in().readUTF();
                    item.prepare();
                    
                    items.addElement(item);
                }
                
                Dialog2.hide();
                
                // List types other than 4 go to inventories[listType - 1] only while SHOP_SCREEN
                // is open, so type 1 fills slot 0. Type 4 goes to slot 0 on any screen and opens a
                // new ShopScreen on page 1. Other combinations are dropped.
                if (((BaseScreen) Display2.current).screenName.equals("SHOP_SCREEN") && listType != 4) {
                    ShopScreen.inventories[listType - 1] = items;
                    ((ShopScreen) Display2.current).showCategory(listType - 1);
                } else if (listType == 4) {
                    ShopScreen.inventories[0] = items;
                    ShopScreen shop = new ShopScreen((byte) -1, (byte) 0, (byte) 2);
                    
                    shop.showCategory(0);
                    shop.setPage(1, true);
                }                    
                break;
                
            // Single item. On the shop screen it is applied there. On the profile screen it is
            // added to the current unit's items, which are then refilled and sorted by that unit's
            // item type. On any other screen it is dropped.
            case 0x2:
                Dialog2.hide();
                
                Item matchItem = new Item();
                
                matchItem.id = packet.in().readInt();
                matchItem.code = packet.in().readUTF();
                matchItem.name = packet.in().readUTF();
                matchItem.coins = packet.in().readInt();
                matchItem.price = packet.in().readInt();
                matchItem.level = packet.in().readInt();
                matchItem.kind = packet.in().readInt();
                matchItem.category = packet.in().readByte();
                matchItem.hint = packet.in().readUTF();
                matchItem.detail = packet.in().readUTF();
                matchItem.prepare();
                
                if (((BaseScreen) Display2.current).screenName.equals("SHOP_SCREEN")) {
                    ((ShopScreen) Display2.current).applyItem(matchItem);
                } else if (((BaseScreen) Display2.current).screenName.equals("PROFILE_SCREEN")) {
                    Unit.current.items.addElement(matchItem);
                    Unit.fillAndSort(Unit.current.items, Unit.current.itemType);
                }                    
                break;
                
            // Counted list; the count is held in popupType. A flag byte of 1 sets enabled, and any
            // other value clears it.
            case 0x3:
                int popupType = packet.in().readInt();
                Vector popupItems = new Vector();
                
                for (int i = 0; i < popupType; i++) {
                    Item item = new Item();
                    
                    item.id = packet.in().readInt();
                    item.code = packet.in().readUTF();
                    item.name = packet.in().readUTF();
                    item.coins = packet.in().readInt();
                    item.price = packet.in().readInt();
                    item.level = packet.in().readInt();
                    item.kind = packet.in().readInt();
                    item.category = packet.in().readByte();
                    
                    byte flag = packet.in().readByte();
                    if (flag == 1) {
                        item.enabled = true;
                    } else {
                        item.enabled = false;
                    }                        
                    
                    item.subtitle = packet.in().readUTF();
                    item.hint = packet.in().readUTF();
                    item.detail = packet.in().readUTF();
                    item.prepare();
                    
                    // kinds 1, 20, 21 and 22 are kept only when the profile is not open
                    boolean keep = MenuController.profileOpen
                        ? (item.kind != 1 && item.kind != 20 && item.kind != 21 && item.kind != 22) 
                        : (item.kind == 1 || item.kind == 20 || item.kind == 21 || item.kind == 22);
                    
                    // Example: with the profile open, items of kind 1 and kind 5 leave only kind
                    // 5; with it closed, only kind 1 stays.
                    if (keep)
                        popupItems.addElement(item);
                }
                
                // The filtered list goes to Refresher.setItems; nothing is shown directly here.
                Dialog2.hide();
                Refresher.setItems(popupItems);
                break;
                
            // Subtype 4 reads nothing more and changes nothing.
            case 0x4:
                break;
                
            // Trade list for one actor, read until the stream is empty, with every item enabled. A
            // waiting Debug.dialog.callback receives an Object array of the actor id as an Integer
            // and the list, then is cleared so it fires once. Without a callback, the actor found
            // on the farm takes the items; for an unknown actor they are dropped.
            case 0x5:
                Vector tradeItems = new Vector();
                
                int actorId1 = packet.in().readInt();
                
                while (packet.in().available() > 0) {
                    Item item = new Item();
                    
                    item.id = packet.in().readInt();
                    item.code = packet.in().readUTF();
                    item.name = packet.in().readUTF();
                    item.coins = packet.in().readInt();
                    item.price = packet.in().readInt();
                    item.level = packet.in().readInt();
                    item.kind = packet.in().readInt();
                    item.detail = packet.in().readUTF();
                    item.enabled = true;
                    item.prepare();
                    
                    tradeItems.addElement(item);
                }
                
                if (Debug.dialog.callback != null) {
                    Debug.dialog.callback.onResult(new Object[]{new Integer(actorId1), tradeItems});
                    Debug.dialog.callback = null;
                } else {
                    Unit traveler = Farm.findActor(actorId1);
                    
                    if (traveler != null)
                        traveler.setItems(tradeItems);
                }                    
                break;
                
            // A level byte comes before the items, which are read until the end. resolveIcon runs
            // before prepare for each item. The current screen's prepare() runs before a type 2
            // Dialog3 shows the list.
            case 0x6:
                byte level = packet.in().readByte();
                Vector popupItems2 = new Vector();
                
                while (packet.in().available() > 0) {
                    Item item = new Item();
                    
                    item.id = packet.in().readInt();
                    item.name = packet.in().readUTF();
                    item.kind = packet.in().readInt();
                    item.coins = packet.in().readInt();
                    item.price = packet.in().readInt();
                    item.unitPrice = packet.in().readInt();
                    item.unitAmount = packet.in().readInt();
                    item.sellPrice = packet.in().readInt();
                    item.sellAmount = packet.in().readInt();
                    item.amount = packet.in().readInt();
                    item.duration = packet.in().readInt();
                    item.subtitle = new StringBuffer().append(packet.in().readInt() / 3600).append("h").toString();
                    item.stock = packet.in().readInt();
                    item.icon = packet.in().readUTF();
                    item.hint = packet.in().readUTF();
                    item.detail = packet.in().readUTF();
                    item.resolveIcon();
                    item.prepare();
                    
                    popupItems2.addElement(item);
                }
                
                ((BaseScreen) Display2.current).prepare();
                
                Dialog3 dialog = new Dialog3((byte) 2);
                dialog.setItems(popupItems2);
                dialog.show(true);
                break;
                
            // Single structure record, read in the same field order as subtype 8 and passed to
            // Farm.putStructure.
            case 0x7:
                Dialog2.hide();
                
                Item saleItem = new Item();
                
                saleItem.id = packet.in().readInt();
                saleItem.code = packet.in().readUTF();
                saleItem.name = packet.in().readUTF();
                saleItem.kind = packet.in().readInt();
                saleItem.coins = packet.in().readInt();
                saleItem.price = packet.in().readInt();
                saleItem.unitPrice = packet.in().readInt();
                saleItem.unitAmount = packet.in().readInt();
                saleItem.sellPrice = packet.in().readInt();
                saleItem.sellAmount = packet.in().readInt();
                saleItem.subtitle = packet.in().readUTF();
                saleItem.icon = packet.in().readUTF();
                saleItem.detail = packet.in().readUTF();
                saleItem.timeLeft = packet.in().readInt();
                saleItem.sortOrder = packet.in().readByte();
                saleItem.resolveIcon();
                
                Farm.putStructure(saleItem);
                break;
                
            // Counted structure list in the subtype 7 field order, passed to Farm.syncStructures
            // as one batch.
            case 0x8:
                int count2 = packet.in().readInt();
                Vector saleItems = new Vector();
                
                for (int i = 0; i < count2; i++) {
                    Item item = new Item();
                    
                    item.id = packet.in().readInt();
                    item.code = packet.in().readUTF();
                    item.name = packet.in().readUTF();
                    item.kind = packet.in().readInt();
                    item.coins = packet.in().readInt();
                    item.price = packet.in().readInt();
                    item.unitPrice = packet.in().readInt();
                    item.unitAmount = packet.in().readInt();
                    item.sellPrice = packet.in().readInt();
                    item.sellAmount = packet.in().readInt();
                    item.subtitle = packet.in().readUTF();
                    item.icon = packet.in().readUTF();
                    item.detail = packet.in().readUTF();
                    item.timeLeft = packet.in().readInt();
                    item.sortOrder = packet.in().readByte();
                    item.resolveIcon();
                    
                    saleItems.addElement(item);
                }
                
                Farm.syncStructures(saleItems);
                break;
                
            // Message dialog. After id, title and result, every remaining UTF string is one line.
            // Nothing is shown when there are no lines; otherwise the lines are copied into a
            // String array for Debug.dialog.show.
            case 0xA:
                Dialog2.hide();
                
                int targetId = packet.in().readInt();
                String title = packet.in().readUTF();
                byte result = packet.in().readByte();
                
                Vector messages = new Vector();
                
                while (packet.in().available() > 0)
                    messages.addElement(packet.in().readUTF());
                
                int msgCount = messages.size();
                
                if (msgCount > 0) {
                    String[] msgArray = new String[msgCount];
                    
                    for (int i = 0; i < msgCount; i++)
                        msgArray[i] = (String) messages.elementAt(i);
                    
                    Debug.dialog.show(targetId, result, title, msgArray, null, null, null);
                }                    
                break;
                
            // Emotes. Each record names an actor, a kind and an action; records for actors not on
            // the farm are still read, then skipped.
            case 0xB:
                int actorCount = packet.in().readInt();
                
                for (int i = 0; i < actorCount; i++) {
                    int actorId = packet.in().readInt();
                    int itemKind = packet.in().readInt();
                    String action = packet.in().readUTF();
                    
                    Unit unit = Farm.findActor(actorId);
                    if (unit != null)
                        unit.setEmote(itemKind, action);
                }                
                break;
                
            // The key is updated only when the farm id equals the user's own id.
            case 0xC:
                int farmId = packet.in().readInt();
                String passKey = packet.in().readUTF();
                
                if (farmId == Game.user.id)
                    Game.user.key = passKey;
                break;
        }                
    }

    /**
     * Group 9 room events. Actor subtypes look up units with Farm.findActor and skip ids not
     * found, and several compare the room id with Game.farmId before applying anything.
     */
    private static void handleRoomEvent(Packet packet) throws IOException {
        switch (packet.in().readByte()) {
            // Another player joins: the unit is placed and a request for its details is sent. The
            // local unit is then snapped to the grid, and its position is passed to Flags.apply as
            // a one-point trail, together with Game.farmId and its facing.
            case 0x1: {
                int playerId = packet.in().readInt();
                String playerName = packet.in().readUTF();
                byte itemKind = packet.in().readByte();
                packet.in().readInt();
                
                Unit actor = new Unit(playerId, 0);
                actor.name = playerName;
                actor.itemType = itemKind;
                
                Farm.placeActor(actor, false);
                PacketSender.sendRequest(playerId);
                
                Unit.current.snapToGrid();
                
                short[][] trails = new short[1][2];
                trails[0][0] = (short) Unit.current.x;
                trails[0][1] = (short) Unit.current.y;
                
                Flags.apply(Game.farmId, Unit.current.playerId, 
                    (byte) Unit.current.facing, 1, trails);
                break;
            }
                
            // Room entry. The first int, held in actorCount, is the room id stored in Game.farmId;
            // the second is the owner. lastFarmId changes only when the owner is the user.
            case 0x2: {
                int actorCount = packet.in().readInt();
                
                Game.farmId = actorCount;
                
                int playerId2 = packet.in().readInt();
                Game.ownerId = playerId2;
                
                if (Game.user.id == playerId2) {
                    Game.lastFarmId = actorCount;
                }                    
                
                MenuController.reset();
                Unit.startSent = false;
                
                if (Unit.current != null)
                    Unit.current.startTime = System.currentTimeMillis();
                
                int targetFarm = actorCount;
                
                // A type 108 packet with bytes 8 and 8 and the room id is sent. Write errors are
                // ignored, and the packet is sent either way.
                Packet leavePkt = new Packet(108);
                try {
                    leavePkt.out().writeByte(8);
                    leavePkt.out().writeByte(8);
                    leavePkt.out().writeInt(targetFarm);
                } catch (Exception e) {}
                
                Network.instance.send(leavePkt);
                
                // negative room ids carry the session scene in their ten-thousands
                if (actorCount < 0) {
                    // Integer division truncates toward zero, so -42017 / 10000 is -4, which
                    // selects scene 32, and -20001 gives -2 and scene 30. Ids from -1 to -9999
                    // give 0 and match no case. A running session is stopped before the switch.
                    int sceneType = actorCount / 10000;
                    
                    if (Session.active) {
                        Session.active = false;
                        Session.stop();
                    }                        
                    
                    // Cases -5, -3 and -2 map to scenes 33, 31 and 30. They open a new Session
                    // screen when another screen is showing, and otherwise reload only if the
                    // scene differs. Case -4 maps to scene 32 and uses Session.active, setting it
                    // true, to decide the reload. Each case ends by refreshing Display2.current as
                    // a Session, so a Session screen must be current by then.
                    switch (sceneType) {
                        case -5:
                            if (!((BaseScreen) Display2.current).screenName.equals(Session.screenName)) {
                                Farm.loadScene((byte) 33, true);
                                Session session1 = new Session();
                                session1.open(1);
                            } else if (Farm.sceneType != 33) {
                                Farm.loadScene((byte) 33, true);
                            }
                            ((Session) Display2.current).refresh();
                            break;
                            
                        case -4:
                            if (!((BaseScreen) Display2.current).screenName.equals(Session.screenName)) {
                                Session.active = true;
                                Farm.loadScene((byte) 32, true);
                                Session session2 = new Session();
                                session2.open(1);
                            } else if (!Session.active) {
                                Session.active = true;
                                Farm.loadScene((byte) 32, true);
                            }
                            ((Session) Display2.current).refresh();
                            break;
                            
                        case -3:
                            if (!((BaseScreen) Display2.current).screenName.equals(Session.screenName)) {
                                Farm.loadScene((byte) 31, true);
                                Session session3 = new Session();
                                session3.open(1);
                            } else if (Farm.sceneType != 31) {
                                Farm.loadScene((byte) 31, true);
                            }
                            ((Session) Display2.current).refresh();
                            break;
                            
                        case -2:
                            if (!((BaseScreen) Display2.current).screenName.equals(Session.screenName)) {
                                Farm.loadScene((byte) 30, true);
                                Session session4 = new Session();
                                session4.open(1);
                            } else if (Farm.sceneType != 30) {
                                Farm.loadScene((byte) 30, true);
                            }
                            ((Session) Display2.current).refresh();
                            break;
                    }                        
                } else if (!((BaseScreen) Display2.current).screenName.equals("PROFILE_SCREEN")) {
                    Game.screen = 29;
                    Refresher refresher = new Refresher();
                    refresher.open(1);
                    refresher.refresh();
                }                    
                
                // Old objects are cleared before the actor list is read, so the room's actors
                // replace the previous ones instead of adding to them. An active session is
                // restored after that, and scene 33 resets the focus to -1.
                Farm.clearObjects();
                
                if (Session.active)
                    Session.restore();
                
                if (Farm.sceneType == 33) {
                    Session.focusId = -1;
                    Flags.refresh();
                }                    
                
                // The remaining records are actors in the subtype 1 layout, read until the stream
                // is empty. Each is placed and its details requested.
                while (packet.in().available() > 0) {
                    int playerId3 = packet.in().readInt();
                    String playerName = packet.in().readUTF();
                    byte itemKind = packet.in().readByte();
                    packet.in().readInt();
                    
                    Unit actor = new Unit(playerId3, 0);
                    actor.name = playerName;
                    actor.itemType = itemKind;
                    
                    Farm.placeActor(actor, false);
                    PacketSender.sendRequest(playerId3);
                }
                
                if (((BaseScreen) Display2.current).screenName.equals("PROFILE_SCREEN"))
                    ((Refresher) Display2.current).refresh();
                
                // A PendingRefresh runs once now and is also queued on BaseScreen.pending; the
                // dialog is hidden last.
                PendingRefresh refresh = new PendingRefresh();
                refresh.run();
                
                BaseScreen.pending.addElement(refresh);
                Dialog2.hide();
                break;
            }
                
            // Removal applies only in the current room. In scene 33, the first of the three
            // session slots that holds the removed id has its name reset to 0 with empty text, and
            // Flags.refresh runs there and once more after the loop.
            case 0x4: {
                int removeFarmId = packet.in().readInt();
                int removeId = packet.in().readInt();
                
                if (removeFarmId == Game.farmId) {
                    Farm.removeActor(removeId);
                    
                    if (Farm.sceneType == 33) {
                        for (int i = 0; i < 3; i++) {
                            if (Session.slots[i] != null && Session.slots[i].id == removeId) {
                                Flags.refresh();
                                Session.slots[i].updateName(0, "");
                                break;
                            }
                        }                        
                        Flags.refresh();
                    }                        
                }                    
                
                // On the profile screen the menu is deactivated and the screen refreshed, whether
                // or not the room matched.
                if (((BaseScreen) Display2.current).screenName.equals("PROFILE_SCREEN")) {
                    MenuController.setActive(false);
                    ((Refresher) Display2.current).refresh();
                }                    
                break;
            }
                
            // Movement. For another room, direction and path are not read and the method returns.
            // Otherwise pathCount pairs of shorts are read; a count of 2 reads four shorts.
            case 0x5: {
                int updateFarmId = packet.in().readInt();
                int updatePlayerId = packet.in().readInt();
                
                if (updateFarmId == Game.farmId) {
                    byte direction = packet.in().readByte();
                    int pathCount = packet.in().readInt();
                    
                    short[][] path = new short[pathCount][2];
                    
                    for (int i = 0; i < pathCount; i++) {
                        path[i][0] = packet.in().readShort();
                        path[i][1] = packet.in().readShort();
                    }
                    
                    Unit mover = Farm.findActor(updatePlayerId);
                    
                    // The path is copied into a new array only for remote units, so the local
                    // unit's own path is never replaced. pathIndex -1 makes the walk start over.
                    if (mover != null && !mover.isLocal) {
                        mover.path = new short[pathCount][2];
                        
                        for (int i = 0; i < pathCount; i++) {
                            mover.path[i][0] = path[i][0];
                            mover.path[i][1] = path[i][1];
                        }
                        
                        mover.dirSign = direction;
                        mover.pathIndex = -1;
                    }                        
                }                    
                return;
            }
                
            // Chat. The first string is read and skipped, and the message is shown only for the
            // current room.
            case 0x6: {
                int messageFarmId = packet.in().readInt();
                int messageSenderId = packet.in().readInt();
                packet.in().readUTF();
                String messageText = packet.in().readUTF();
                
                if (Game.farmId == messageFarmId) {
                    MenuController.showMessage(messageSenderId, messageText);
                }
                return;
            }
                
            // Counted list of id, title and key records, shown in a type 3 Dialog3.
            case 0x9: {
                Dialog2.hide();
                
                int clothCount = packet.in().readInt();
                Vector clothes = new Vector();
                int i = 0;
                
                while (i < clothCount) {
                    LevelInfo item = new LevelInfo();
                    
                    item.id = packet.in().readInt();
                    item.title = packet.in().readUTF();
                    item.key = packet.in().readUTF();
                    
                    clothes.addElement(item);
                    i = i + 1;
                }
                
                Dialog3 clothDialog = new Dialog3((byte) 3);
                clothDialog.setItems(clothes);
                clothDialog.show(true);
                break;
            }
                
            // Type 2 effect between two units at position 0, 0. It is skipped if either unit is
            // missing.
            case 0xE: {
                byte effectStage = packet.in().readByte();
                int entityFrom = packet.in().readInt();
                int entityTo = packet.in().readInt();
                
                Unit entity1 = Farm.findActor(entityFrom);
                Unit entity2 = Farm.findActor(entityTo);
                
                if (entity1 != null && entity2 != null) {
                    Farm.scheduleEffect(2, 0, 0, entity1, entity2, effectStage);
                }                    
                return;
            }
                
            case 0xF: {
                byte effectStage2 = packet.in().readByte();
                int entityFrom2 = packet.in().readInt();
                int entityTo2 = packet.in().readInt();
                
                // Example: units at x 100 and 141 give (241 >> 1) = 120. The shift rounds down, so
                // x values -3 and 0 give -2.
                Unit en1 = Farm.findActor(entityFrom2);
                Unit en2 = Farm.findActor(entityTo2);
                
                // the effect is placed halfway between both units
                if (en1 != null && en2 != null) {
                    Farm.scheduleEffect(1, (en1.x + en2.x) >> 1, (en1.y + en2.y) >> 1, en1, en2, effectStage2);
                }                    
                return;
            }
                
            // Remote units always receive the animation; the local unit receives it only for id 7.
            case 0x10: {
                int actorId2 = packet.in().readInt();
                byte animId2 = packet.in().readByte();
                
                Unit en3 = Farm.findActor(actorId2);
                
                if (en3 != null && (!en3.isLocal || animId2 == 7)) {
                    en3.sendCommand(animId2, false);
                }
                return;
            }
                
            // The shared entries value is read only when totalCount is positive, and every Rank
            // receives it. Java evaluates constructor arguments left to right, so the int, the
            // string and the int are read in wire order.
            case 0x11: {
                int boardId = packet.in().readInt();
                int totalCount = packet.in().readInt();
                
                if (totalCount > 0) {
                    int entries = packet.in().readInt();
                    
                    Vector boardItems = new Vector();
                    
                    for (int i = 0; i < totalCount; i++) {
                        Rank rank = new Rank(
                            packet.in().readInt(),
                            packet.in().readUTF(),
                            packet.in().readInt(),
                            entries);
                        boardItems.addElement(rank);
                    }
                    
                    Dialog3 boardDialog = new Dialog3((byte) 4);
                    boardDialog.setItems(boardId, boardItems);
                    boardDialog.show(true);
                }                    
                break;
            }
                
            // The unit receives command 2 and then the speech text; unknown ids do nothing.
            case 0x12: {
                int targetId3 = packet.in().readInt();
                String bubbleText = packet.in().readUTF();
                
                Unit npc = Farm.findActor(targetId3);
                
                if (npc != null) {
                    npc.sendCommand(2, false);
                    npc.showSpeech(bubbleText);
                }                    
                return;
            }
                
            // Subtype 0x13 moves the menu focus to the given index; 0x14 reads an id and resets
            // the focus.
            case 0x13: {
                int itemId = packet.in().readInt();
                MenuController.setFocusIndex(itemId);
                return;
            }
                
            case 0x14: {
                int itemId2 = packet.in().readInt();
                MenuController.resetFocus();
                return;
            }
                
            // Slot updates for the current room. Each record gives an index, a value and a text
            // applied to that session slot when it exists. For another room the records are left
            // unread.
            case 0x17: {
                int roomId2 = packet.in().readInt();
                
                if (roomId2 == Game.farmId) {
                    int count4 = packet.in().readInt();
                    
                    int j = 0;
                    while (j < count4) {
                        int slotIndex = packet.in().readInt();
                        int slotValue = packet.in().readInt();
                        String slotText = packet.in().readUTF();
                        
                        if (Session.slots[slotIndex] != null)
                            Session.slots[slotIndex].updateName(slotValue, slotText);
                        
                        j = j + 1;
                    }
                }                    
                return;
            }
                
            // focusId takes the session id in every case. The slot name becomes the user's title
            // only when both the room and the owner match.
            case 0x18: {
                Dialog2.hide();
                
                int farmId2 = packet.in().readInt();
                int ownerId = packet.in().readInt();
                int sessionId = packet.in().readInt();
                
                Session.focusId = sessionId;
                
                if (Game.farmId == farmId2 && ownerId == Game.user.id) {
                    if (Session.slots[sessionId] != null)
                        Session.slots[sessionId].updateName(ownerId, Game.user.title);
                }                    
                break;
            }
                
            // Item list for a profile owner, read until the stream is empty. enabled is set only
            // for the user's own items that arrive marked as equipped.
            case 0x19: {
                int ownerId2 = packet.in().readInt();
                String ownerName = packet.in().readUTF();
                
                Vector rewards = new Vector();
                boolean isSelf = ownerId2 == Game.user.id;
                
                while (packet.in().available() > 0) {
                    Item reward = new Item();
                    
                    reward.id = packet.in().readInt();
                    reward.code = packet.in().readUTF();
                    reward.name = packet.in().readUTF();
                    reward.kind = packet.in().readByte();
                    
                    boolean equipped = packet.in().readBoolean();
                    if (isSelf && equipped) {
                        reward.enabled = true;
                    }                        
                    
                    reward.category = packet.in().readByte();
                    reward.unitPrice = packet.in().readInt();
                    reward.unitAmount = packet.in().readInt();
                    reward.level = packet.in().readInt();
                    reward.duration = packet.in().readInt();
                    reward.timeLeft = packet.in().readInt();
                    // The subtitle is timeLeft divided by 3600 with "h" appended; 9000 gives "2h".
                    reward.subtitle = new StringBuffer().append(reward.timeLeft / 3600).append("h").toString();
                    reward.stock = packet.in().readInt();
                    reward.icon = packet.in().readUTF();
                    
                    // When the icon string is empty and the duration is positive, the icon text is
                    // built from a fixed prefix, MathUtil.format of the duration and a fixed
                    // suffix.
                    if (reward.icon.length() == 0 && reward.duration > 0) {
                        reward.icon = new StringBuffer().append("\u0110\u1ecbnh gi\u00e1: ")
                            .append(MathUtil.format((long) reward.duration))
                            .append(" th\u00f3c").toString();
                    }                        
                    
                    reward.prepare();
                    reward.hint = packet.in().readUTF();
                    reward.detail = packet.in().readUTF();
                    
                    rewards.addElement(reward);
                }
                
                // The shop opens in mode 3 for the user's own items and mode 4 for anyone else's,
                // with the owner id in selectedId and the owner name in currency. The items go to
                // slot 0.
                ShopScreen shop = new ShopScreen((byte) -1, (byte) 0, 
                    isSelf ? (byte) 3 : (byte) 4);
                
                ShopScreen.inventories[0] = rewards;
                
                shop.selectedId = ownerId2;
                shop.currency = ownerName;
                
                shop.showCategory(0);
                shop.setPage(1, true);
                break;
            }
                
            // Removal by code. An open shop screen drops its matches first; then the unit, which
            // is the local one when the id is the user's, loses one item with that code.
            case 0x1C: {
                int itemId3 = packet.in().readInt();
                String itemName = packet.in().readUTF();
                
                if (((BaseScreen) Display2.current).screenName.equals("SHOP_SCREEN")) {
                    ShopScreen shop2 = (ShopScreen) Display2.current;
                    shop2.removeMatching(itemId3, itemName);
                }                    
                
                Unit target2 = (Game.user.id == itemId3)
                    ? Unit.current
                    : Farm.findActor(itemId3);
                
                // removes only the last item whose code matches
                if (target2 != null) {
                    // The scan runs from size - 1 down to 0. With codes x, y, x, the element at
                    // index 2 is removed and index 0 stays.
                    int size = target2.items.size();
                    
                    while (true) {
                        size = size - 1;
                        if (size < 0) break;
                        
                        Item item = (Item) target2.items.elementAt(size);
                        if (item.code.equals(itemName)) {
                            target2.items.removeElementAt(size);
                            break;
                        }
                    }
                }                    
                break;
            }
                
            // Passes the defender and source ids straight to Farm.sendUseRequest.
            case 0x65: {
                int defenderId = packet.in().readInt();
                int sourceId = packet.in().readInt();
                Farm.sendUseRequest(defenderId, sourceId);
                return;
            }
        }                
    }

    /**
     * Group 7 leaderboards. Subtype 1 lists boards under a fixed title, with one icon loaded from
     * /common.dat at index 0x13 and shared by all entries; a count of zero shows nothing. Subtype
     * 2 shows a titled list of entries and passes null when the list is empty.
     */
    private static void handleLeaderboard(Packet packet) throws IOException {
        switch (packet.in().readByte()) {
            case 0x1:
                Dialog2.hide();
                
                int count = packet.in().readInt();
                
                if (count > 0) {
                    Image icon = Resources2.loadImage("/common.dat", 0x13);
                    Vector items = new Vector();
                    
                    for (int i = 0; i < count; i++) {
                        ItemDescriptor entry = new ItemDescriptor();
                        
                        entry.kind = packet.in().readInt();
                        entry.label = packet.in().readUTF();
                        entry.description = packet.in().readUTF();
                        entry.iconType = 1;
                        entry.icon = icon;
                        
                        items.addElement(entry);
                    }
                    
                    Debug.dialog.show((byte) 2, -1, "B\u1ea3ng x\u1ebfp h\u1ea1ng", items, true, false, null, null, null);
                }                    
                break;
                
            case 0x2:
                Dialog2.hide();
                
                String boardTitle = packet.in().readUTF();
                int entryCount = packet.in().readInt();
                
                if (entryCount > 0) {
                    Vector entries = new Vector();
                    
                    for (int i = 0; i < entryCount; i++) {
                        ImageHolder entry = new ImageHolder();
                        
                        entry.id = packet.in().readInt();
                        entry.name = packet.in().readUTF();
                        entry.label = packet.in().readUTF();
                        entry.hint = packet.in().readUTF();
                        
                        entries.addElement(entry);
                    }
                    
                    Debug.showList(boardTitle, entries);
                } else {
                    Debug.showList(boardTitle, null);
                }                    
                break;
        }                
    }
}
