/*
 * Decodes server packets and applies them to the client's shared state and screens. handlePacket
 * reads a category byte, and for most categories an action byte, then either handles the message
 * inline (categories 1, 2, 10, 18, -1) or passes the packet to a private helper that reads the
 * rest of it. Every handler reads fields in a fixed wire order from packet.getInput() and writes
 * them into static state such as GameConfig, PlayerSession, ShopScreen.inventories and Farm's
 * actors, or into the current screen after checking its title. readCount and readBytes check
 * length prefixes against the bytes left. An instance bound to a ListItem2 takes image data
 * through loadImage.
 */
package app.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Has two roles: a static packet dispatcher, and per-instance image delivery for a single
 * ListItem2. The instance part uses only the item field; the static handlers share no instance
 * state.
 */
public class PacketHandler implements CommandListener2
{
    /**
     * The list item whose image loadImage fills in. Only the one-argument constructor sets it.
     */
    private ListItem2 item;

    /**
     * Binds this handler to the list item that should receive image bytes whose key matches the
     * item's key.
     */
    PacketHandler(ListItem2 item) {
        super();
        this.item = item;
    }

    /**
     * Expects an Object[] holding a String key at index 0 and image bytes at index 1. If the key
     * no longer equals item.key, the bytes belong to a different item and are dropped. Otherwise
     * the whole array is decoded into the item's image.
     */
    public final void loadImage(final Object o) {
        final Object[] array = (Object[])o;
        final String key = (String)array[0];
        final byte[] data = (byte[])array[1];
        // The key is compared by value, so a response for an earlier key leaves the current image
        // unchanged.
        if (key.equals(this.item.key)) {
            // Image.createImage decodes the full array from offset 0. It throws
            // IllegalArgumentException if the bytes are not a decodable image.
            this.item.image = Image.createImage(data, 0, data.length);
        }
    }

    /**
     * Leaves item unset. This constructor builds a handler that is not tied to any list item.
     */
    public PacketHandler() {
    }

    /**
     * Entry point for one received packet. The first byte picks the category, and most categories
     * then read an action byte. Unknown categories or actions are read no further. Any exception
     * from the inline cases or the helpers lands in the outer catch, which prints it, so the
     * remaining bytes of that packet are ignored and later packets are unaffected.
     */
    public static void handlePacket(final Packet packet) {
        try {
            // Category byte. Every later read depends on this byte having been consumed first.
            final byte category = packet.getInput().readByte();
            switch (category) {
                case 1: {
                    final byte action = packet.getInput().readByte();
                    switch (action) {
                        // Full farm load. The old ownFarm flag and the host and server ids are
                        // captured before anything is overwritten, so they can be compared with
                        // the new farm id after the records are read.
                        case 96: {
                            FarmScreen.getInstance();
                            final boolean ownFarm = PlayerSession.getInstance().ownFarm;
                            final int hostId = GameConfig.currentHost.id;
                            // Falls back to 0 when no server entry exists yet. The later
                            // comparison then differs unless the new farm id is also 0.
                            final int serverId = (GameConfig.currentServer != null) ? GameConfig.currentServer.id : 0;
                            final int farmId = packet.getInput().readInt();
                            // Makes sure a server entry exists, so the owner chosen below is never
                            // null when its fields are written.
                            if (GameConfig.currentServer == null) {
                                GameConfig.currentServer = new ListItem2();
                            }
                            ListItem2 owner;
                            // A host id of 0 or equal to the farm id makes this the player's own
                            // farm, and the data goes into currentHost. Example: host id 42 with
                            // farm id 42 means own farm; with farm id 7 the farm is someone
                            // else's, and currentServer takes id 7 and the name, score and key
                            // read next.
                            if (GameConfig.currentHost.id == 0 || GameConfig.currentHost.id == farmId) {
                                PlayerSession.getInstance().ownFarm = true;
                                owner = GameConfig.currentHost;
                            }
                            else {
                                PlayerSession.getInstance().ownFarm = false;
                                owner = GameConfig.currentServer;
                            }
                            // The chosen owner's id, name, score and key are overwritten in this
                            // wire order.
                            owner.id = farmId;
                            owner.name = packet.getInput().readUTF();
                            owner.score = packet.getInput().readInt();
                            owner.key = packet.getInput().readUTF();
                            final PlayerSession session = PlayerSession.getInstance();
                            // The slot count is a signed byte. PlayerSession is resized before the
                            // loop so that getItem can return an item for each slot index read
                            // below.
                            final byte itemCount = packet.getInput().readByte();
                            final long currentTimeMillis = System.currentTimeMillis();
                            PlayerSession.getInstance().resize(itemCount);
                            // Each record starts with its own slot index, so records may arrive in
                            // any slot order. The discarded int and string fields are read anyway
                            // to keep the stream aligned with the next field.
                            for (int i = 0; i < itemCount; ++i) {
                                final byte slotIndex = packet.getInput().readByte();
                                final TimedItem timedItem = PlayerSession.getInstance().getItem(slotIndex);
                                timedItem.endedAt = packet.getInput().readLong();
                                packet.getInput().readInt();
                                timedItem.duration = packet.getInput().readLong();
                                timedItem.amount = packet.getInput().readInt();
                                packet.getInput().readUTF();
                                timedItem.kind = packet.getInput().readByte();
                                timedItem.tier = packet.getInput().readByte();
                                timedItem.rank = packet.getInput().readByte();
                                timedItem.cost = packet.getInput().readInt();
                                timedItem.interval = packet.getInput().readInt();
                                timedItem.slot = packet.getInput().readByte();
                                timedItem.stage = packet.getInput().readByte();
                                timedItem.value = packet.getInput().readInt();
                                timedItem.elapsed = packet.getInput().readInt();
                                timedItem.total = packet.getInput().readInt();
                                timedItem.bonus = packet.getInput().readByte();
                                timedItem.mode = packet.getInput().readByte();
                                // All slots get the same start timestamp, captured once before the
                                // loop, so their timers count from one moment rather than drifting
                                // by how long decoding took.
                                timedItem.elapsedSeconds = 0;
                                timedItem.startMs = currentTimeMillis;
                                timedItem.update();
                                timedItem.refreshImage();
                                // Flags the slot in the session's dirty array after its fields and
                                // image have been refreshed.
                                session.dirty[slotIndex] = true;
                            }
                            FarmScreen.resetSyncTimer();
                            // Re-enters farm mode when the farm screen is not showing, or when the
                            // farm just loaded differs from the one shown before. Example:
                            // previously own farm with host id 42, and farm id 7 arrives; 7 != 42,
                            // so the farm is entered and requested again. With the same id on the
                            // farm screen, nothing more happens.
                            if (!((Screen)Display2.current).title.equals("FARM_SCREEN") || (ownFarm && farmId != hostId) || (!ownFarm && farmId != serverId)) {
                                Farm.enterMode((byte)27, true);
                                // Builds a request of type 108 with three bytes and the farm id.
                                // It is sent and then closed; closing happens only after send
                                // returns.
                                final Packet request = new Packet(108);
                                request.writeByte(1);
                                request.writeByte(89);
                                request.writeByte(27);
                                request.writeInt(farmId);
                                Connection.connection.send(request);
                                request.close();
                                FarmScreen.getInstance().clearBusy();
                                FarmScreen.getInstance().enterFarmMode();
                                break;
                            }
                            break;
                        }
                        // Result of an action: the flag and message are read first, and all
                        // dialogs are hidden. Only a failure shows the server's message, with an
                        // OK command.
                        case 97: {
                            final boolean success = packet.getInput().readBoolean();
                            final String message = packet.getInput().readUTF();
                            Dialog.hideAll();
                            if (!success) {
                                final Command2 okCommand = new Command2("OK", new ShowDefaultAction());
                                new MessageDialog(message, null, okCommand, null, 0).show(true);
                                break;
                            }
                            break;
                        }
                        // Only targets 27 and 29 raise an alert, passed the host id. Any other
                        // target is read and ignored.
                        case 91: {
                            final int target = packet.getInput().readInt();
                            switch (target) {
                                case 27:
                                case 29:
                                    Notifier.alert(GameConfig.currentHost.id);
                                    break;
                            }
                            break;
                        }
                        // A non-zero duration succeeds. When the farm is not the player's own, a
                        // fresh TimedItem is appended with that duration and its slot is flagged;
                        // in every success the popup closes. A zero duration shows string 50
                        // instead.
                        case 92: {
                            final long duration = packet.getInput().readLong();
                            if (duration != 0L) {
                                if (!PlayerSession.getInstance().ownFarm) {
                                    final TimedItem timedItem = new TimedItem();
                                    PlayerSession.getInstance().addItem(timedItem);
                                    // slotCount is read after addItem, so any growth addItem made
                                    // is already counted when the last index is taken.
                                    final int lastSlot = PlayerSession.getInstance().slotCount - 1;
                                    timedItem.reset();
                                    timedItem.duration = duration;
                                    FarmScreen.getInstance().clearBusy();
                                    PlayerSession.getInstance().dirty[lastSlot] = true;
                                }
                                ((Screen)Display2.current).closePopup();
                                break;
                            }
                            Dialog.showInfo(Strings2.get(50), false);
                            break;
                        }
                        // Mirror of action 92, except that the new slot is added only when the
                        // farm is the player's own.
                        case 93: {
                            final long duration = packet.getInput().readLong();
                            if (duration != 0L) {
                                if (PlayerSession.getInstance().ownFarm) {
                                    final TimedItem timedItem = new TimedItem();
                                    PlayerSession.getInstance().addItem(timedItem);
                                    final int lastSlot = PlayerSession.getInstance().slotCount - 1;
                                    timedItem.reset();
                                    timedItem.duration = duration;
                                    FarmScreen.getInstance().clearBusy();
                                    PlayerSession.getInstance().dirty[lastSlot] = true;
                                }
                                ((Screen)Display2.current).closePopup();
                                break;
                            }
                            Dialog.showInfo(Strings2.get(50), false);
                            break;
                        }
                        // Passes the required and available amounts, in that order, to the farm
                        // screen's alert.
                        case 94: {
                            final int required = packet.getInput().readInt();
                            final int available = packet.getInput().readInt();
                            FarmScreen.getInstance().showRequirementAlert(required, available);
                            break;
                        }
                        // Player stats refresh. The old score and the two timestamps are kept so
                        // that the changes can be played as Transactions added to Screen.timers
                        // after the new values are stored.
                        case 88: {
                            final ListItem2 current = GameConfig.currentHost;
                            final int score = current.score;
                            final long timeA = current.timeA;
                            final long timeB = current.timeB;
                            current.status = packet.getInput().readByte();
                            current.score = packet.getInput().readInt();
                            current.rank = packet.getInput().readInt();
                            final int gained = packet.getInput().readInt();
                            current.timeA = packet.getInput().readLong();
                            current.timeB = packet.getInput().readLong();
                            current.count = packet.getInput().readInt();
                            current.total = packet.getInput().readInt();
                            current.name = packet.getInput().readUTF();
                            final long deltaA = current.timeA - timeA;
                            final long deltaB = current.timeB - timeB;
                            // A stored value of 0 counts as no earlier value, so the first load
                            // makes no transaction. Example: timeA 1000 to 1300 gives deltaA 300
                            // and Transaction(0, 300, 0).
                            if (timeA != 0L && deltaA != 0L) {
                                final Transaction transaction = new Transaction(0, deltaA, 0L);
                                transaction.apply();
                                Screen.timers.addElement(transaction);
                            }
                            if (timeB != 0L && deltaB != 0L) {
                                final Transaction transaction2 = new Transaction(0, 0L, deltaB);
                                transaction2.apply();
                                Screen.timers.addElement(transaction2);
                            }
                            // Any non-zero gained amount, positive or negative, gets its own
                            // transaction.
                            if (gained != 0) {
                                final Transaction transaction3 = new Transaction(gained, 0L, 0L);
                                transaction3.apply();
                                Screen.timers.addElement(transaction3);
                            }
                            // A score of -1 means there is no earlier score to compare. A strictly
                            // higher new score shows string 99 followed by the score and "!!!".
                            if (score != -1 && GameConfig.currentHost.score > score) {
                                final Message message = new Message(String.valueOf(Strings2.get(99)) + GameConfig.currentHost.score + "!!!");
                                message.show();
                                Screen.timers.addElement(message);
                                break;
                            }
                            break;
                        }
                        // Scene data for a farm. A non-empty title carries entry records; an empty
                        // title only makes sure the farm screen is showing.
                        case 89: {
                            final int farmId = packet.getInput().readInt();
                            final String title = packet.getInput().readUTF();
                            if (title.length() > 0) {
                                final Vector<ListEntry> entries = new Vector<ListEntry>();
                                // There is no count prefix. Records run to the end of the packet,
                                // so this case must remain the last thing the packet holds.
                                while (packet.getInput().available() > 0) {
                                    final ListEntry entry = new ListEntry();
                                    entry.nickname = packet.getInput().readUTF();
                                    entry.kind = packet.getInput().readByte();
                                    entry.rank = packet.getInput().readInt();
                                    entry.score = packet.getInput().readInt();
                                    entries.addElement(entry);
                                }
                                // For server type 27, the scene applies only if the farm id
                                // matches the farm shown now (host id on the own farm, server id
                                // otherwise). Type 28 applies it unconditionally. Other types drop
                                // the entries.
                                switch (GameConfig.serverType) {
                                    case 27:
                                        if ((PlayerSession.getInstance().ownFarm && farmId == GameConfig.currentHost.id) || (!PlayerSession.getInstance().ownFarm && farmId == GameConfig.currentServer.id)) {
                                            Farm.setScene((byte)27, title, entries);
                                            break;
                                        }
                                        break;
                                    case 28:
                                        Farm.setScene((byte)28, title, entries);
                                        break;
                                }
                            }
                            else {
                                if (GameConfig.serverType == 27 && !((Screen)Display2.current).title.equals("FARM_SCREEN")) {
                                    FarmScreen.getInstance().enterFarmMode();
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        // Binary payloads such as images are read by their own helper, which
                        // swallows its IOExceptions.
                        case 90:
                            handleBinaryPayload(packet);
                            break;
                    }
                    break;
                }
                case 2:
                    try {
                        final byte action = packet.getInput().readByte();
                        switch (action) {
                            // Single slot update. It is accepted only if its end time is not older
                            // than the stored one, and equal times are accepted. Example: stored
                            // 5000 with incoming 4999 is ignored, and the rest of the packet goes
                            // unread.
                            case 80: {
                                final PlayerSession session = PlayerSession.getInstance();
                                final byte slotIndex = packet.getInput().readByte();
                                final long endedAt = packet.getInput().readLong();
                                final TimedItem timedItem = session.getItem(slotIndex);
                                if (endedAt >= timedItem.endedAt) {
                                    // endedAt is stored before the duration check, so a duration
                                    // mismatch keeps the new end time while every other field
                                    // stays unchanged.
                                    timedItem.endedAt = endedAt;
                                    packet.getInput().readInt();
                                    final long duration = packet.getInput().readLong();
                                    // The duration must equal the slot's stored duration for the
                                    // remaining fields to apply.
                                    if (timedItem.duration != duration) {
                                        break;
                                    }
                                    timedItem.amount = packet.getInput().readInt();
                                    packet.getInput().readUTF();
                                    timedItem.kind = packet.getInput().readByte();
                                    timedItem.tier = packet.getInput().readByte();
                                    timedItem.rank = packet.getInput().readByte();
                                    timedItem.cost = packet.getInput().readInt();
                                    timedItem.interval = packet.getInput().readInt();
                                    timedItem.slot = packet.getInput().readByte();
                                    timedItem.stage = packet.getInput().readByte();
                                    timedItem.value = packet.getInput().readInt();
                                    timedItem.elapsed = packet.getInput().readInt();
                                    timedItem.total = packet.getInput().readInt();
                                    timedItem.bonus = packet.getInput().readByte();
                                    timedItem.mode = packet.getInput().readByte();
                                    // A non-empty notice is shown against this slot index.
                                    final String notice = packet.getInput().readUTF();
                                    if (notice != null && !notice.equals("")) {
                                        FarmScreen.getInstance();
                                        FarmScreen.showMessage(slotIndex, notice);
                                    }
                                    FarmScreen.getInstance().clearBusy();
                                    // Restarts the slot's local timer from now, as the full farm
                                    // load does for every slot.
                                    timedItem.elapsedSeconds = 0;
                                    timedItem.startMs = System.currentTimeMillis();
                                    timedItem.update();
                                    timedItem.refreshImage();
                                    break;
                                }
                                break;
                            }
                            // The duration is read before the ownership check, so the stream is
                            // consumed either way. A slot is added only on a farm that is not the
                            // player's own.
                            case 79: {
                                final int duration = packet.getInput().readInt();
                                if (PlayerSession.getInstance().ownFarm) {
                                    break;
                                }
                                final TimedItem timedItem = new TimedItem();
                                PlayerSession.getInstance().addItem(timedItem);
                                final int lastSlot = PlayerSession.getInstance().slotCount - 1;
                                timedItem.reset();
                                timedItem.duration = duration;
                                FarmScreen.getInstance().clearBusy();
                                PlayerSession.getInstance().dirty[lastSlot] = true;
                                break;
                            }
                        }
                    }
                    catch (Exception ex) {
                        // Malformed slot updates are ignored.
                    }
                    break;
                // These categories hand the rest of the packet to a helper. IOExceptions those
                // helpers throw reach the outer catch.
                case 3:
                    handleShopList(packet);
                    break;
                case 5:
                    handleMessageList(packet);
                    break;
                case 6:
                    handleBuddyList(packet);
                    break;
                case 7:
                    handleRankingData(packet);
                    break;
                case 8:
                    handleListUpdate(packet);
                    break;
                case 9:
                    handleGameEvent(packet);
                    break;
                case 15:
                    handleMenuItems(packet);
                    break;
                case 11:
                    handleZoneUpdate(packet);
                    break;
                // Category 10. Action 1 hides dialogs, then shows the server's message when the
                // result byte is 0, or enters edit mode for any other value.
                case 10: {
                    final byte action = packet.getInput().readByte();
                    switch (action) {
                        case 1: {
                            final byte result = packet.getInput().readByte();
                            Dialog.hideAll();
                            if (result == 0) {
                                final String message = packet.getInput().readUTF();
                                Dialog.showInfo(message, false);
                                break;
                            }
                            FarmScreen.getInstance().enterEditMode();
                            break;
                        }
                        // Purchase result. Type 1 carries four more strings; every other type
                        // passes "0", "", "", "", so onPurchase always gets eight arguments.
                        case 3: {
                            final int productId = packet.getInput().readInt();
                            final long amount = packet.getInput().readLong();
                            final byte type = packet.getInput().readByte();
                            final String text = packet.getInput().readUTF();
                            if (type == 1) {
                                final String extra1 = packet.getInput().readUTF();
                                final String extra2 = packet.getInput().readUTF();
                                final String extra3 = packet.getInput().readUTF();
                                final String extra4 = packet.getInput().readUTF();
                                Store.getInstance().onPurchase(productId, amount, type, text, extra1, extra2, extra3, extra4);
                                break;
                            }
                            Store.getInstance().onPurchase(productId, amount, type, text, "0", "", "", "");
                            break;
                        }
                    }
                    break;
                }
                // Category 18: inventory listing (120) and stock changes (93, 92). Stock changes
                // reach the shop only while the shop screen is showing.
                case 18: {
                    final byte action = packet.getInput().readByte();
                    switch (action) {
                        case 120:
                            handleInventory(packet);
                            break;
                        case 93: {
                            final int first = packet.getInput().readInt();
                            final int second = packet.getInput().readInt();
                            final int third = packet.getInput().readInt();
                            // The title check comes before the cast. The three ints are read
                            // first, so the stream is consumed even when the shop is not showing.
                            if (((Screen)Display2.current).title.equals("SHOP_SCREEN")) {
                                ((ShopScreen)Display2.current).removeFromStock(first, second, third);
                                break;
                            }
                            break;
                        }
                        case 92: {
                            final int stockId = packet.getInput().readInt();
                            if (((Screen)Display2.current).title.equals("SHOP_SCREEN")) {
                                ((ShopScreen)Display2.current).resetStock(stockId);
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                // Reads nothing more. Shows the current time in milliseconds as a notice.
                case -1: {
                    final long currentTimeMillis = System.currentTimeMillis();
                    Dialog.showNotice(new StringBuffer().append(currentTimeMillis).toString(), false);
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Prints the error. Fields already applied before the failure stay applied.
            ex.printStackTrace();
        }
    }

    /**
     * Updates for the screen named by BetGameScreen.screenName. Action 2 resets it. Action 3 reads
     * two ints and two length-prefixed int arrays, and then starts a spin only if that screen is
     * showing.
     */
    private static void handleZoneUpdate(final Packet packet) throws IOException {
        final byte action = packet.getInput().readByte();
        switch (action) {
            case 2:
                if (((Screen)Display2.current).title.equals(BetGameScreen.screenName)) {
                    ((BetGameScreen)Display2.current).reset();
                    break;
                }
                break;
            case 3: {
                final int first = packet.getInput().readInt();
                final int second = packet.getInput().readInt();
                // Each count is checked against 4 bytes per int. Example: with 12 bytes left, a
                // count of 3 passes and a count of 4 throws IOException.
                final int firstCount = readCount(packet, 4);
                final int[] firstValues = new int[firstCount];
                for (int i = 0; i < firstCount; ++i) {
                    firstValues[i] = packet.getInput().readInt();
                }
                final int secondCount = readCount(packet, 4);
                final int[] secondValues = new int[secondCount];
                for (int j = 0; j < secondCount; ++j) {
                    secondValues[j] = packet.getInput().readInt();
                }
                // Both arrays are read in full before the title check, so the packet is consumed
                // whether or not the spin starts.
                if (((Screen)Display2.current).title.equals(BetGameScreen.screenName)) {
                    ((BetGameScreen)Display2.current).startSpin(first, second, firstValues, secondValues);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Action 1 reads a friend list whose group byte applies to every record; the trailing long of
     * each record is discarded. Actions 2 and 5 report success with string 232 or failure with
     * string 240.
     */
    private static void handleMessageList(final Packet packet) throws IOException {
        final byte action = packet.getInput().readByte();
        switch (action) {
            case 1: {
                final byte group = packet.getInput().readByte();
                final Vector<Friend> friends = new Vector<Friend>();
                // The count is read once as the loop's start value. A count of 0 or less yields an
                // empty list.
                for (int count = packet.getInput().readInt(), i = 0; i < count; ++i) {
                    final Friend friend = new Friend();
                    friend.id = packet.getInput().readInt();
                    friend.rank = packet.getInput().readInt();
                    friend.name = packet.getInput().readUTF();
                    friend.status = packet.getInput().readUTF();
                    friend.online = packet.getInput().readBoolean();
                    packet.getInput().readLong();
                    friend.group = group;
                    friends.addElement(friend);
                }
                if (((Screen)Display2.current).title.equals("MESSAGE_SCREEN")) {
                    // A pending request takes priority and is used only once: it gets the list and
                    // is cleared. Without one, the message screen shows the list in its current
                    // listMode.
                    if (PendingRequest.pending != null) {
                        PendingRequest.pending.onResult(friends);
                        PendingRequest.pending = null;
                        break;
                    }
                    final MessageScreen screen = (MessageScreen)Display2.current;
                    screen.showItems(friends, screen.listMode);
                    break;
                }
                else {
                    // When the message screen is not showing, the static entry point shows the
                    // list instead.
                    MessageScreen.showItemList(friends);
                    break;
                }
            }
            case 2:
            case 5: {
                final boolean success = packet.getInput().readBoolean();
                Dialog.hideAll();
                if (success) {
                    final String sent = Strings2.get(232);
                    Dialog.showInfo(sent, false);
                    break;
                }
                final String failed = Strings2.get(240);
                Dialog.showInfo(failed, false);
                break;
            }
        }
    }

    /**
     * Buddy list traffic. Action 1 loads the list, 3 and 12 show a result text, 14 replaces the
     * shared buddy list, and 7 and 15 report outcomes as modal errors or info dialogs.
     */
    private static void handleBuddyList(final Packet packet) throws IOException {
        final byte action = packet.getInput().readByte();
        switch (action) {
            case 1: {
                // The state is set and dialogs hidden before reading, so they change even when no
                // pending request gets the list.
                BuddyScreen.state = 1;
                Dialog.hideAll();
                final int count = packet.getInput().readInt();
                final Vector<ListItem2> buddies = new Vector<ListItem2>();
                for (int i = 0; i < count; ++i) {
                    final ListItem2 buddy = new ListItem2();
                    buddy.id = packet.getInput().readInt();
                    buddy.name = packet.getInput().readUTF();
                    buddy.key = packet.getInput().readUTF();
                    // The per-buddy boolean is read only to stay aligned. The list reaches only
                    // PendingRequest.pending, and is dropped when none is set.
                    packet.getInput().readBoolean();
                    buddies.addElement(buddy);
                }
                if (PendingRequest.pending != null) {
                    PendingRequest.pending.onResult(buddies);
                    break;
                }
                break;
            }
            // The int and boolean are discarded. The popup closes before the third field, a
            // string, is shown as info.
            case 3:
            case 12:
                packet.getInput().readInt();
                packet.getInput().readBoolean();
                ((Screen)Display2.current).closePopup();
                Dialog.showInfo(packet.getInput().readUTF(), false);
                break;
            // Records run to the end of the packet. Only when the owner is the host is the shared
            // BuddyScreen.buddies cleared and refilled. Other owners' records are still read, then
            // dropped, and the existing shared list is shown.
            case 14: {
                Dialog.hideAll();
                final int ownerId = packet.getInput().readInt();
                if (ownerId == GameConfig.currentHost.id) {
                    BuddyScreen.buddies.removeAllElements();
                }
                while (packet.getInput().available() > 0) {
                    final ListItem2 buddy = new ListItem2();
                    buddy.id = packet.getInput().readInt();
                    buddy.name = packet.getInput().readUTF();
                    buddy.key = packet.getInput().readUTF();
                    if (ownerId == GameConfig.currentHost.id) {
                        BuddyScreen.buddies.addElement(buddy);
                    }
                }
                CommandDialogs.showList(0, BuddyScreen.buddies);
                break;
            }
            // Result 0 shows string 292 as an error and sets modal and autoDismiss on
            // Screen.activePopup right after showError. Otherwise string 293 is shown, and the
            // buddy is selected if the buddy screen is showing.
            case 7: {
                final int buddyId = packet.getInput().readInt();
                final byte result = packet.getInput().readByte();
                if (result == 0) {
                    Dialog.showError(Strings2.get(292), true);
                    Screen.activePopup.modal = true;
                    Screen.activePopup.autoDismiss = true;
                    break;
                }
                Dialog.showInfo(Strings2.get(293), false);
                if (((Screen)Display2.current).title.equals("BUDDY_SCREEN")) {
                    ((BuddyScreen)Display2.current).selectBuddy(buddyId);
                    break;
                }
                break;
            }
            // Same outcome pattern as action 7, but both texts come from the packet. The string is
            // read only on the branch that shows it.
            case 15: {
                final byte result = packet.getInput().readByte();
                if (result == 0) {
                    Dialog.showError(packet.getInput().readUTF(), true);
                    Screen.activePopup.modal = true;
                    Screen.activePopup.autoDismiss = true;
                    break;
                }
                Dialog.showInfo(packet.getInput().readUTF(), false);
                break;
            }
        }
    }

    /**
     * Action 91 closes the popup and shows a message. Action 120 builds a menu as two parallel
     * vectors, where entries[i] pairs with quantities[i].
     */
    private static void handleMenuItems(final Packet packet) throws IOException {
        final byte action = packet.getInput().readByte();
        switch (action) {
            case 91: {
                ((Screen)Display2.current).closePopup();
                final String message = packet.getInput().readUTF();
                Dialog.showInfo(message, false);
                break;
            }
            case 120: {
                final int count = packet.getInput().readInt();
                final Vector<MenuEntry> entries = new Vector<MenuEntry>();
                final Vector<Integer> quantities = new Vector<Integer>();
                // Under server type 28, two fixed entries with ids -1 and -2, using strings 135
                // and 136 and quantity -1, are put at the front, so server entries start at index
                // 2.
                if (GameConfig.serverType == 28) {
                    final MenuEntry sellEntry = new MenuEntry();
                    sellEntry.id = -1;
                    sellEntry.text = Strings2.get(135);
                    sellEntry.amount = 0;
                    sellEntry.image = null;
                    entries.addElement(sellEntry);
                    quantities.addElement(new Integer(-1));
                    final MenuEntry betEntry = new MenuEntry();
                    betEntry.id = -2;
                    betEntry.text = Strings2.get(136);
                    betEntry.amount = 0;
                    betEntry.image = null;
                    entries.addElement(betEntry);
                    quantities.addElement(new Integer(-1));
                }
                for (int i = 0; i < count; ++i) {
                    final MenuEntry entry = new MenuEntry();
                    entry.id = packet.getInput().readInt();
                    entry.text = packet.getInput().readUTF();
                    // The amount is one byte here, while the purchase result in handleShopList
                    // reads it as an int.
                    entry.amount = packet.getInput().readByte();
                    final int quantity = packet.getInput().readInt();
                    // Entries with a quantity of 0 or less are read but not added, and apply is
                    // not called for them.
                    if (quantity > 0) {
                        entries.addElement(entry);
                        quantities.addElement(new Integer(quantity));
                        entry.apply();
                    }
                }
                // Only server type 27 shows the menu. Under type 28 the vectors are built and then
                // dropped.
                if (GameConfig.serverType == 27) {
                    FarmScreen.getInstance().showMenu(entries, quantities);
                    break;
                }
                if (GameConfig.serverType == 28) {
                    break;
                }
                break;
            }
        }
    }

    /**
     * Only server type 27 reads anything. For other types the packet is left unread. The inventory
     * goes into slot 4 of the shared ShopScreen.inventories.
     */
    private static void handleInventory(final Packet packet) throws IOException {
        if (GameConfig.serverType == 27) {
            final ShopScreen shopScreen = new ShopScreen((byte)27, (byte)1, (byte)0);
            final int count = packet.getInput().readInt();
            // Slot 4 is created once, sized to the first count. A negative count makes the Vector
            // constructor throw IllegalArgumentException.
            if (ShopScreen.inventories[4] == null) {
                ShopScreen.inventories[4] = new Vector<ShopItem>(count);
            }
            // Cleared before each fill, so every listing replaces the previous contents instead of
            // appending.
            ShopScreen.inventories[4].removeAllElements();
            for (int i = 0; i < count; ++i) {
                final ShopItem shopItem = new ShopItem((byte)0);
                shopItem.id = packet.getInput().readInt();
                shopItem.name = packet.getInput().readUTF();
                shopItem.unitPrice = packet.getInput().readInt();
                shopItem.tier = packet.getInput().readInt();
                shopItem.state = 0;
                // Example: with a unit price of 250, the label is string 9 followed by ": 250".
                shopItem.label = new StringBuffer().append(Strings2.get(9)).append(": ").append(shopItem.unitPrice).toString();
                ShopScreen.inventories[4].addElement(shopItem);
            }
            ((Screen)Display2.current).closePopup();
            shopScreen.refreshStock();
            shopScreen.showTab(0);
        }
    }

    /**
     * Actions 121, 122 and 123 fill inventories 0, 1 and 2 with ShopItems built with type bytes 0,
     * 1 and 2. Each then closes the popup, reuses the showing shop or makes a new one, loads that
     * category and shows tab 1. IOExceptions are caught here, not in handlePacket.
     */
    private static void handleShopList(final Packet packet) {
        try {
            final byte action = packet.getInput().readByte();
            switch (action) {
                case 121: {
                    final int count = packet.getInput().readInt();
                    final Vector<ShopItem> items = new Vector<ShopItem>();
                    for (int i = 0; i < count; ++i) {
                        final ShopItem shopItem = new ShopItem((byte)0);
                        shopItem.id = packet.getInput().readInt();
                        shopItem.name = packet.getInput().readUTF();
                        shopItem.price = packet.getInput().readInt();
                        shopItem.stock = packet.getInput().readInt();
                        // refreshLabel runs once price and stock are set, before the remaining
                        // fields are read.
                        shopItem.refreshLabel();
                        shopItem.state = packet.getInput().readByte();
                        shopItem.level = packet.getInput().readInt();
                        shopItem.category = packet.getInput().readByte();
                        shopItem.maxStock = packet.getInput().readInt();
                        shopItem.slot = packet.getInput().readByte();
                        shopItem.tier = packet.getInput().readInt();
                        shopItem.setLevel(packet.getInput().readInt());
                        shopItem.setCost(packet.getInput().readInt());
                        items.addElement(shopItem);
                    }
                    ((Screen)Display2.current).closePopup();
                    ShopScreen shopScreen;
                    // Reuses the shop screen when it is showing, so its state is kept. Otherwise a
                    // new ShopScreen(27, 0, 0) is created.
                    if (((Screen)Display2.current).title.equals("SHOP_SCREEN")) {
                        shopScreen = (ShopScreen)Display2.current;
                    }
                    else {
                        shopScreen = new ShopScreen((byte)27, (byte)0, (byte)0);
                    }
                    // The whole category list is replaced with the new vector.
                    ShopScreen.inventories[0] = items;
                    shopScreen.loadCategory(0);
                    shopScreen.showTab(1);
                    break;
                }
                // Same record layout as 121, for category 1.
                case 122: {
                    final int count = packet.getInput().readInt();
                    final Vector<ShopItem> items = new Vector<ShopItem>();
                    for (int j = 0; j < count; ++j) {
                        final ShopItem shopItem = new ShopItem((byte)1);
                        shopItem.id = packet.getInput().readInt();
                        shopItem.name = packet.getInput().readUTF();
                        shopItem.price = packet.getInput().readInt();
                        shopItem.stock = packet.getInput().readInt();
                        shopItem.refreshLabel();
                        shopItem.state = packet.getInput().readByte();
                        shopItem.level = packet.getInput().readInt();
                        shopItem.category = packet.getInput().readByte();
                        shopItem.maxStock = packet.getInput().readInt();
                        shopItem.slot = packet.getInput().readByte();
                        shopItem.tier = packet.getInput().readInt();
                        shopItem.setLevel(packet.getInput().readInt());
                        shopItem.setCost(packet.getInput().readInt());
                        items.addElement(shopItem);
                    }
                    ((Screen)Display2.current).closePopup();
                    ShopScreen shopScreen;
                    if (((Screen)Display2.current).title.equals("SHOP_SCREEN")) {
                        shopScreen = (ShopScreen)Display2.current;
                    }
                    else {
                        shopScreen = new ShopScreen((byte)27, (byte)0, (byte)0);
                    }
                    ShopScreen.inventories[1] = items;
                    shopScreen.loadCategory(1);
                    shopScreen.showTab(1);
                    break;
                }
                // Same start as 121, but after category it ends with a label string, which
                // overwrites the label refreshLabel built.
                case 123: {
                    final int count = packet.getInput().readInt();
                    final Vector<ShopItem> items = new Vector<ShopItem>();
                    for (int k = 0; k < count; ++k) {
                        final ShopItem shopItem = new ShopItem((byte)2);
                        shopItem.id = packet.getInput().readInt();
                        shopItem.name = packet.getInput().readUTF();
                        shopItem.price = packet.getInput().readInt();
                        shopItem.stock = packet.getInput().readInt();
                        shopItem.refreshLabel();
                        shopItem.state = packet.getInput().readByte();
                        shopItem.level = packet.getInput().readInt();
                        shopItem.category = packet.getInput().readByte();
                        shopItem.label = packet.getInput().readUTF();
                        items.addElement(shopItem);
                    }
                    ((Screen)Display2.current).closePopup();
                    ShopScreen shopScreen;
                    if (((Screen)Display2.current).title.equals("SHOP_SCREEN")) {
                        shopScreen = (ShopScreen)Display2.current;
                    }
                    else {
                        shopScreen = new ShopScreen((byte)27, (byte)0, (byte)0);
                    }
                    ShopScreen.inventories[2] = items;
                    shopScreen.loadCategory(2);
                    shopScreen.showTab(1);
                    break;
                }
                // Action 120 in this category is accepted and ignored.
                case 120:
                    break;
                // Purchase result. The popup closes first. Success builds a MenuEntry, with the
                // amount as an int, and shows string 28, the quantity, the entry text and string
                // 104. Failure shows the server's error as a modal, auto-dismissing popup.
                case 94: {
                    ((Screen)Display2.current).closePopup();
                    final boolean success = packet.getInput().readBoolean();
                    if (success) {
                        final MenuEntry entry = new MenuEntry();
                        entry.id = packet.getInput().readInt();
                        entry.text = packet.getInput().readUTF();
                        entry.amount = packet.getInput().readInt();
                        final int quantity = packet.getInput().readInt();
                        Dialog.showInfo(new StringBuffer().append(Strings2.get(28)).append(" ").append(quantity).append(" ").append(entry.text).append(" ").append(Strings2.get(104)).toString(), false);
                        entry.apply();
                        // Outside server type 27 the method returns here, which ends it exactly as
                        // a break would, since nothing follows the switch.
                        if (GameConfig.serverType != 27) {
                            return;
                        }
                        // An exception while adding to the farm's menu panel is caught here: an
                        // empty line is printed, and the info dialog and apply already done stay
                        // in effect.
                        try {
                            FarmScreen.getInstance().menuPanel.addEntry(entry, quantity);
                            break;
                        }
                        catch (Exception ex) {
                            System.out.println("");
                        }
                        break;
                    }
                    else {
                        final String message = packet.getInput().readUTF();
                        Dialog.showError(message, true);
                        Screen.activePopup.modal = true;
                        Screen.activePopup.autoDismiss = true;
                        break;
                    }
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a type byte and an action byte before switching, so both are always consumed. Only
     * type 27 with action 1 (owner, variant, bytes) or action 2 (owner, bytes) is applied.
     * IOExceptions, including rejected lengths, end the method silently.
     */
    private static void handleBinaryPayload(final Packet packet) {
        try {
            final byte type = packet.getInput().readByte();
            final byte action = packet.getInput().readByte();
            switch (type) {
                case 27:
                    switch (action) {
                        case 1: {
                            final int ownerId = packet.getInput().readInt();
                            final byte variant = packet.getInput().readByte();
                            final byte[] bytes = readBytes(packet);
                            // An empty payload is read but not applied.
                            if (bytes.length > 0) {
                                ResourceLoader.applyImage(ownerId, variant, bytes);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            final int ownerId = packet.getInput().readInt();
                            final byte[] bytes = readBytes(packet);
                            if (bytes.length > 0) {
                                ResourceLoader.applyImage(ownerId, bytes);
                                break;
                            }
                            break;
                        }
                    }
                    break;
            }
        }
        catch (IOException ex) {}
    }

    /**
     * Reads a length-prefixed byte array. Because the element size is 1, the length cannot exceed
     * the bytes still available.
     */
    private static byte[] readBytes(final Packet packet) throws IOException {
        final byte[] array = new byte[readCount(packet, 1)];
        packet.getInput().read(array);
        return array;
    }

    /**
     * Returns a length prefix only if it is non-negative and elementSize-byte elements of that
     * count fit in the remaining bytes. Integer division rounds down. Example: 22 bytes left with
     * elementSize 4 allows at most 5; a count of 6 throws IOException("Invalid count: 6").
     */
    private static int readCount(final Packet packet, final int elementSize) throws IOException {
        final int count = packet.getInput().readInt();
        if (count < 0 || count > packet.getInput().available() / elementSize) {
            throw new IOException("Invalid count: " + count);
        }
        return count;
    }

    /**
     * Builds GameItem lists. Each action uses its own field layout and destination, so the read
     * order in each case must match its sender exactly.
     */
    private static void handleListUpdate(final Packet packet) throws IOException {
        final byte action = packet.getInput().readByte();
        switch (action) {
            // Action 1: a 1-based category byte, then items to the end of the packet. On the shop
            // screen, category c, when not 4, goes to inventories[c - 1]; category 4 opens a new
            // ShopScreen(-1, 0, 2) on index 0. On other screens, any category other than 4 drops
            // the list.
            case 1: {
                final byte category = packet.getInput().readByte();
                final Vector<GameItem> items = new Vector<GameItem>();
                while (packet.getInput().available() > 0) {
                    final GameItem gameItem = new GameItem();
                    gameItem.id = packet.getInput().readInt();
                    gameItem.name = packet.getInput().readUTF();
                    gameItem.kind = packet.getInput().readByte();
                    gameItem.rarity = packet.getInput().readByte();
                    gameItem.price = packet.getInput().readInt();
                    gameItem.level = packet.getInput().readInt();
                    gameItem.min = packet.getInput().readInt();
                    gameItem.max = packet.getInput().readInt();
                    gameItem.value = packet.getInput().readInt();
                    // Whole hours, rounded down: 7200 gives "2h" and 5400 gives "1h".
                    gameItem.timeText = new StringBuffer().append(packet.getInput().readInt() / 3600).append("h").toString();
                    gameItem.extra = packet.getInput().readInt();
                    gameItem.description = packet.getInput().readUTF();
                    gameItem.tooltip = packet.getInput().readUTF();
                    gameItem.iconName = packet.getInput().readUTF();
                    gameItem.refreshLabels();
                    items.addElement(gameItem);
                }
                Dialog.hideAll();
                if (((Screen)Display2.current).title.equals("SHOP_SCREEN") && category != 4) {
                    ShopScreen.inventories[category - 1] = items;
                    ((ShopScreen)Display2.current).loadCategory(category - 1);
                    break;
                }
                if (category == 4) {
                    ShopScreen.inventories[0] = items;
                    final ShopScreen screen = new ShopScreen((byte)(-1), (byte)0, (byte)2);
                    screen.loadCategory(0);
                    screen.switchTo(1, true);
                    break;
                }
                break;
            }
            // Action 2: one item whose kind is an int, where action 1 reads it as a byte. It goes
            // to the shop's cart, or on the profile screen is appended to the local creature's
            // items, which are then refilled and sorted.
            case 2: {
                Dialog.hideAll();
                final GameItem gameItem = new GameItem();
                gameItem.id = packet.getInput().readInt();
                gameItem.code = packet.getInput().readUTF();
                gameItem.name = packet.getInput().readUTF();
                gameItem.level = packet.getInput().readInt();
                gameItem.price = packet.getInput().readInt();
                gameItem.min = packet.getInput().readInt();
                gameItem.kind = packet.getInput().readInt();
                gameItem.rarity = packet.getInput().readByte();
                gameItem.tooltip = packet.getInput().readUTF();
                gameItem.iconName = packet.getInput().readUTF();
                gameItem.refreshLabels();
                if (((Screen)Display2.current).title.equals("SHOP_SCREEN")) {
                    ((ShopScreen)Display2.current).addToCart(gameItem);
                    break;
                }
                if (((Screen)Display2.current).title.equals("PROFILE_SCREEN")) {
                    Creature.localCreature.items.addElement(gameItem);
                    Creature.fillAndSortItems(Creature.localCreature.items, Creature.localCreature.itemType);
                    break;
                }
                break;
            }
            // Action 3: count-prefixed items, each read in full before the filter, so rejected
            // items still consume their bytes. Equipped is true only for a byte equal to 1. The
            // filtered list goes to Navigator.
            case 3: {
                final int count = packet.getInput().readInt();
                final Vector<GameItem> items = new Vector<GameItem>();
                for (int l = 0; l < count; ++l) {
                    final GameItem gameItem = new GameItem();
                    gameItem.id = packet.getInput().readInt();
                    gameItem.code = packet.getInput().readUTF();
                    gameItem.name = packet.getInput().readUTF();
                    gameItem.level = packet.getInput().readInt();
                    gameItem.price = packet.getInput().readInt();
                    gameItem.min = packet.getInput().readInt();
                    gameItem.kind = packet.getInput().readInt();
                    gameItem.rarity = packet.getInput().readByte();
                    final byte equipped = packet.getInput().readByte();
                    if (equipped == 1) {
                        gameItem.equipped = true;
                    }
                    else {
                        gameItem.equipped = false;
                    }
                    gameItem.timeText = packet.getInput().readUTF();
                    gameItem.tooltip = packet.getInput().readUTF();
                    gameItem.iconName = packet.getInput().readUTF();
                    gameItem.refreshLabels();
                    // Kinds 1 and 20-22 are shown only when the menu filter is off.
                    if (MainMenu.filterMode ? (gameItem.kind != 1 && gameItem.kind != 20 && gameItem.kind != 21 && gameItem.kind != 22)
                            : (gameItem.kind == 1 || gameItem.kind == 20 || gameItem.kind == 21 || gameItem.kind == 22)) {
                        items.addElement(gameItem);
                    }
                }
                Dialog.hideAll();
                Navigator.setItems(items);
                break;
            }
            case 4:
                break;
            // Action 5: an owner id, then items to the end, all marked equipped. A waiting
            // callback on the message screen gets {Integer ownerId, items} and is cleared.
            // Otherwise the list goes to that actor if found, and is dropped if not.
            case 5: {
                final Vector<GameItem> items = new Vector<GameItem>();
                final int ownerId = packet.getInput().readInt();
                while (packet.getInput().available() > 0) {
                    final GameItem gameItem = new GameItem();
                    gameItem.id = packet.getInput().readInt();
                    gameItem.code = packet.getInput().readUTF();
                    gameItem.name = packet.getInput().readUTF();
                    gameItem.level = packet.getInput().readInt();
                    gameItem.price = packet.getInput().readInt();
                    gameItem.min = packet.getInput().readInt();
                    gameItem.kind = packet.getInput().readInt();
                    gameItem.iconName = packet.getInput().readUTF();
                    gameItem.equipped = true;
                    gameItem.refreshLabels();
                    items.addElement(gameItem);
                }
                if (CommandDialogs.messageScreen.pendingCallback != null) {
                    CommandDialogs.messageScreen.pendingCallback.onResult(new Object[] { new Integer(ownerId), items });
                    CommandDialogs.messageScreen.pendingCallback = null;
                    break;
                }
                final Creature owner = Farm.findActorById(ownerId);
                if (owner != null) {
                    owner.setItems(items);
                    break;
                }
                break;
            }
            // Action 6: the leading byte is discarded. Items carry attack, defense and size, and
            // run to the end. Popups are cleared before a new ItemListScreen(2) shows them.
            case 6: {
                packet.getInput().readByte();
                final Vector<GameItem> items = new Vector<GameItem>();
                while (packet.getInput().available() > 0) {
                    final GameItem gameItem = new GameItem();
                    gameItem.id = packet.getInput().readInt();
                    gameItem.name = packet.getInput().readUTF();
                    gameItem.kind = packet.getInput().readInt();
                    gameItem.level = packet.getInput().readInt();
                    gameItem.price = packet.getInput().readInt();
                    gameItem.attack = packet.getInput().readInt();
                    gameItem.defense = packet.getInput().readInt();
                    gameItem.sizeX = packet.getInput().readInt();
                    gameItem.sizeY = packet.getInput().readInt();
                    gameItem.max = packet.getInput().readInt();
                    gameItem.value = packet.getInput().readInt();
                    gameItem.timeText = new StringBuffer().append(packet.getInput().readInt() / 3600).append("h").toString();
                    gameItem.extra = packet.getInput().readInt();
                    gameItem.description = packet.getInput().readUTF();
                    gameItem.tooltip = packet.getInput().readUTF();
                    gameItem.iconName = packet.getInput().readUTF();
                    // refreshDesc runs before refreshLabels, once every field including the icon
                    // name is read.
                    gameItem.refreshDesc();
                    gameItem.refreshLabels();
                    items.addElement(gameItem);
                }
                ((Screen)Display2.current).clearPopups();
                final ItemListScreen selection = new ItemListScreen((byte)2);
                selection.setItems(items);
                selection.onEnter(true);
                break;
            }
            // Action 7: hides dialogs and places a single item through Farm.placeItem.
            case 7: {
                Dialog.hideAll();
                final GameItem gameItem = new GameItem();
                gameItem.id = packet.getInput().readInt();
                gameItem.code = packet.getInput().readUTF();
                gameItem.name = packet.getInput().readUTF();
                gameItem.kind = packet.getInput().readInt();
                gameItem.level = packet.getInput().readInt();
                gameItem.price = packet.getInput().readInt();
                gameItem.attack = packet.getInput().readInt();
                gameItem.defense = packet.getInput().readInt();
                gameItem.sizeX = packet.getInput().readInt();
                gameItem.sizeY = packet.getInput().readInt();
                gameItem.timeText = packet.getInput().readUTF();
                gameItem.description = packet.getInput().readUTF();
                gameItem.iconName = packet.getInput().readUTF();
                gameItem.durationSeconds = packet.getInput().readInt();
                gameItem.tier = packet.getInput().readByte();
                gameItem.refreshDesc();
                Farm.placeItem(gameItem);
                break;
            }
            // Action 8: the same per-item layout as action 7 with a count prefix. The list goes to
            // Farm.syncActors.
            case 8: {
                final int count = packet.getInput().readInt();
                final Vector<GameItem> items = new Vector<GameItem>();
                for (int i = 0; i < count; ++i) {
                    final GameItem gameItem = new GameItem();
                    gameItem.id = packet.getInput().readInt();
                    gameItem.code = packet.getInput().readUTF();
                    gameItem.name = packet.getInput().readUTF();
                    gameItem.kind = packet.getInput().readInt();
                    gameItem.level = packet.getInput().readInt();
                    gameItem.price = packet.getInput().readInt();
                    gameItem.attack = packet.getInput().readInt();
                    gameItem.defense = packet.getInput().readInt();
                    gameItem.sizeX = packet.getInput().readInt();
                    gameItem.sizeY = packet.getInput().readInt();
                    gameItem.timeText = packet.getInput().readUTF();
                    gameItem.description = packet.getInput().readUTF();
                    gameItem.iconName = packet.getInput().readUTF();
                    gameItem.durationSeconds = packet.getInput().readInt();
                    gameItem.tier = packet.getInput().readByte();
                    gameItem.refreshDesc();
                    items.addElement(gameItem);
                }
                Farm.syncActors(items);
                break;
            }
            // Action 10: lines run to the end of the packet and are copied into an array in order.
            // A message with no lines is not shown, though dialogs were already hidden.
            case 10: {
                Dialog.hideAll();
                final int messageId = packet.getInput().readInt();
                final String title = packet.getInput().readUTF();
                final byte type = packet.getInput().readByte();
                final Vector<String> lines = new Vector<String>();
                while (packet.getInput().available() > 0) {
                    lines.addElement(packet.getInput().readUTF());
                }
                final int size = lines.size();
                if (size > 0) {
                    final String[] array = new String[size];
                    for (int k = 0; k < size; ++k) {
                        array[k] = lines.elementAt(k);
                    }
                    CommandDialogs.messageScreen.showMessage(messageId, type, title, array, null, null, null);
                    break;
                }
                break;
            }
            // Action 11: each record is read in full even when its actor is not found, so later
            // records stay aligned.
            case 11: {
                final int count = packet.getInput().readInt();
                for (int j = 0; j < count; ++j) {
                    final int actorId = packet.getInput().readInt();
                    final int emote = packet.getInput().readInt();
                    final String text = packet.getInput().readUTF();
                    final Creature actor = Farm.findActorById(actorId);
                    if (actor != null) {
                        actor.setEmote(emote, text);
                    }
                }
                break;
            }
            // Action 12: only the host's key is updated. Keys for other players are read and
            // dropped.
            case 12: {
                final int playerId = packet.getInput().readInt();
                final String key = packet.getInput().readUTF();
                if (playerId == GameConfig.currentHost.id) {
                    GameConfig.currentHost.key = key;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Room events. Action 2 stores the room id in GameConfig.screenHeight, and actions 4, 5, 6, 23
     * and 24 act only when their room id equals it. Other actions add, move or remove Farm actors,
     * or open list and shop screens.
     */
    private static void handleGameEvent(final Packet packet) throws IOException {
        final byte action = packet.getInput().readByte();
        switch (action) {
            // An actor joins: it is added, a request is sent for it, and the local creature's
            // resolved position is then sent as a single point with its player id and facing
            // direction.
            case 1: {
                final int actorId = packet.getInput().readInt();
                final String name = packet.getInput().readUTF();
                final byte itemType = packet.getInput().readByte();
                packet.getInput().readInt();
                final Creature creature = new Creature(actorId, 0);
                creature.name = name;
                creature.itemType = itemType;
                Farm.addActor(creature, false);
                BattleNet.sendRequest(actorId);
                Creature.localCreature.resolvePosition();
                // A one-point path; the local coordinates are cast to short.
                final short[][] position = new short[1][2];
                position[0][0] = (short)Creature.localCreature.posX;
                position[0][1] = (short)Creature.localCreature.posY;
                Notifier.alert(GameConfig.screenHeight, Creature.localCreature.playerId, (byte)Creature.localCreature.facingDir, 1, position);
                break;
            }
            // Room entry. The room id and owner id are stored first, and screenWidth also takes
            // the room id when the host owns the room. A request with bytes 8, 8 and the room id
            // is sent before any screen change.
            case 2: {
                final int roomId = packet.getInput().readInt();
                GameConfig.screenHeight = roomId;
                final int ownerId = packet.getInput().readInt();
                GameConfig.unusedCounter = ownerId;
                if (GameConfig.currentHost.id == ownerId) {
                    GameConfig.screenWidth = roomId;
                }
                MainMenu.reset();
                Creature.positionReported = false;
                if (Creature.localCreature != null) {
                    Creature.localCreature.startTime = System.currentTimeMillis();
                }
                final Packet request = new Packet(108);
                // The request writes are wrapped so that a write failure is ignored, and the
                // request is sent whatever was written.
                try {
                    request.getOutput().writeByte(8);
                    request.getOutput().writeByte(8);
                    request.getOutput().writeInt(roomId);
                }
                catch (Exception ex) {}
                Connection.connection.send(request);
                if (roomId < 0) {
                    // Negative room ids encode the online mode in their ten-thousands.
                    final int modeCode = roomId / 10000;
                    // pendingRetry is used once and cleared here. Case -4 then sets it again on
                    // both of its paths, so every -4 room reaches resumeSync below, while -5, -3
                    // and -2 never do.
                    if (OnlineMode.pendingRetry) {
                        OnlineMode.pendingRetry = false;
                        OnlineMode.reconnect();
                    }
                    switch (modeCode) {
                        case -5:
                            // Each mode case enters its mode and opens OnlineMode in state 1 when
                            // the online screen is not showing. If it is showing, the mode is
                            // re-entered only when Farm.mode differs. The current screen is then
                            // refreshed.
                            if (!((Screen)Display2.current).title.equals(OnlineMode.onlineTitle)) {
                                Farm.enterMode((byte)33, true);
                                new OnlineMode().setState(1);
                            }
                            else if (Farm.mode != 33) {
                                Farm.enterMode((byte)33, true);
                            }
                            ((OnlineMode)Display2.current).refresh();
                            break;
                        case -4:
                            if (!((Screen)Display2.current).title.equals(OnlineMode.onlineTitle)) {
                                OnlineMode.pendingRetry = true;
                                Farm.enterMode((byte)32, true);
                                new OnlineMode().setState(1);
                            }
                            else if (!OnlineMode.pendingRetry) {
                                OnlineMode.pendingRetry = true;
                                Farm.enterMode((byte)32, true);
                            }
                            ((OnlineMode)Display2.current).refresh();
                            break;
                        case -3:
                            if (!((Screen)Display2.current).title.equals(OnlineMode.onlineTitle)) {
                                Farm.enterMode((byte)31, true);
                                new OnlineMode().setState(1);
                            }
                            else if (Farm.mode != 31) {
                                Farm.enterMode((byte)31, true);
                            }
                            ((OnlineMode)Display2.current).refresh();
                            break;
                        case -2:
                            if (!((Screen)Display2.current).title.equals(OnlineMode.onlineTitle)) {
                                Farm.enterMode((byte)30, true);
                                new OnlineMode().setState(1);
                            }
                            else if (Farm.mode != 30) {
                                Farm.enterMode((byte)30, true);
                            }
                            ((OnlineMode)Display2.current).refresh();
                            break;
                    }
                }
                else if (!((Screen)Display2.current).title.equals("PROFILE_SCREEN")) {
                    GameConfig.serverType = 29;
                    final Navigator navigator = new Navigator();
                    navigator.goTo(1);
                    navigator.open();
                }
                // Actors are cleared before the roster is read, so the farm holds only this
                // packet's actors.
                Farm.clearActors();
                if (OnlineMode.pendingRetry) {
                    OnlineMode.resumeSync();
                }
                // In mode 33 the selection goes back to -1 and the notifier is flushed before the
                // roster arrives.
                if (Farm.mode == 33) {
                    OnlineMode.selectedId = -1;
                    Notifier.flush();
                }
                // Roster records use action 1's layout and run to the end of the packet. Unlike
                // action 1, they do not send the local position.
                while (packet.getInput().available() > 0) {
                    final int actorId = packet.getInput().readInt();
                    final String name = packet.getInput().readUTF();
                    final byte itemType = packet.getInput().readByte();
                    packet.getInput().readInt();
                    final Creature creature = new Creature(actorId, 0);
                    creature.name = name;
                    creature.itemType = itemType;
                    Farm.addActor(creature, false);
                    BattleNet.sendRequest(actorId);
                }
                if (((Screen)Display2.current).title.equals("PROFILE_SCREEN")) {
                    ((Navigator)Display2.current).open();
                }
                // The stats dialog is shown and kept in Screen.timers. Dialogs are hidden last,
                // after every screen change.
                final StatsDialog dialog = new StatsDialog();
                dialog.show();
                Screen.timers.addElement(dialog);
                Dialog.hideAll();
                break;
            }
            // An actor leaves. It is removed only in the current room. In mode 33 the first of
            // three pending slots held by that member is resolved with 0 and "". The profile
            // screen turns menu mode off and reopens whatever the room.
            case 4: {
                final int roomId = packet.getInput().readInt();
                final int actorId = packet.getInput().readInt();
                if (roomId == GameConfig.screenHeight) {
                    Farm.removeActor(actorId);
                    if (Farm.mode == 33) {
                        for (int i = 0; i < 3; ++i) {
                            if (OnlineMode.pending[i] != null && OnlineMode.pending[i].memberId == actorId) {
                                Notifier.flush();
                                OnlineMode.pending[i].resolve(0, "");
                                break;
                            }
                        }
                        Notifier.flush();
                    }
                }
                if (((Screen)Display2.current).title.equals("PROFILE_SCREEN")) {
                    MainMenu.setMenuMode(false);
                    ((Navigator)Display2.current).open();
                    break;
                }
                break;
            }
            // A movement path. The path type and points are read only when the room matches. Point
            // counts are checked at 4 bytes each, two shorts per point. Paths for the local player
            // or unknown actors are dropped.
            case 5: {
                final int roomId = packet.getInput().readInt();
                final int actorId = packet.getInput().readInt();
                if (roomId == GameConfig.screenHeight) {
                    final byte pathType = packet.getInput().readByte();
                    final int pointCount = readCount(packet, 4);
                    final short[][] points = new short[pointCount][2];
                    for (int i = 0; i < pointCount; ++i) {
                        points[i][0] = packet.getInput().readShort();
                        points[i][1] = packet.getInput().readShort();
                    }
                    final Creature actor = Farm.findActorById(actorId);
                    if (actor != null && !actor.isLocalPlayer) {
                        // The actor gets a fresh copy of the points. pathIndex -1 comes before the
                        // first point.
                        actor.path = new short[pointCount][2];
                        for (int i = 0; i < pointCount; ++i) {
                            actor.path[i][0] = points[i][0];
                            actor.path[i][1] = points[i][1];
                        }
                        actor.pathType = pathType;
                        actor.pathIndex = -1;
                        break;
                    }
                    break;
                }
                break;
            }
            // The first string is discarded. The entry text is updated only for the current room.
            case 6: {
                final int roomId = packet.getInput().readInt();
                final int entryId = packet.getInput().readInt();
                packet.getInput().readUTF();
                final String text = packet.getInput().readUTF();
                if (GameConfig.screenHeight == roomId) {
                    MainMenu.updateEntry(entryId, text);
                    break;
                }
                break;
            }
            // A player list shown in a new ItemListScreen(3). The count comes from the packet.
            case 9: {
                Dialog.hideAll();
                final int count = packet.getInput().readInt();
                final Vector<ListItem2> players = new Vector<ListItem2>();
                for (int i = 0; i < count; ++i) {
                    final ListItem2 player = new ListItem2();
                    player.id = packet.getInput().readInt();
                    player.name = packet.getInput().readUTF();
                    player.key = packet.getInput().readUTF();
                    players.addElement(player);
                }
                final ItemListScreen selection = new ItemListScreen((byte)3);
                selection.setItems(players);
                selection.onEnter(true);
                break;
            }
            // Both actors must exist. A type-2 interaction starts at 0, 0 with the kind byte.
            case 14: {
                final byte kind = packet.getInput().readByte();
                final int firstId = packet.getInput().readInt();
                final int secondId = packet.getInput().readInt();
                final Creature first = Farm.findActorById(firstId);
                final Creature second = Farm.findActorById(secondId);
                if (first != null && second != null) {
                    Farm.startInteraction(2, 0, 0, first, second, kind);
                    break;
                }
                break;
            }
            // + binds tighter than >>, so this is the midpoint, rounded down. Example: x of 10 and
            // 31 gives 41 >> 1 = 20. Negative sums round toward negative infinity.
            case 15: {
                final byte kind = packet.getInput().readByte();
                final int firstId = packet.getInput().readInt();
                final int secondId = packet.getInput().readInt();
                final Creature first = Farm.findActorById(firstId);
                final Creature second = Farm.findActorById(secondId);
                if (first != null && second != null) {
                    Farm.startInteraction(1, first.posX + second.posX >> 1, first.posY + second.posY >> 1, first, second, kind);
                    break;
                }
                break;
            }
            // Remote actors perform any action type. The local player performs only type 7.
            case 16: {
                final int actorId = packet.getInput().readInt();
                final byte actionType = packet.getInput().readByte();
                final Creature actor = Farm.findActorById(actorId);
                if (actor != null && (!actor.isLocalPlayer || actionType == 7)) {
                    actor.sendAction(actionType, false);
                    break;
                }
                break;
            }
            // A rank list. The shared int is read once after the count and passed to every entry.
            // With a count of 0, nothing else is read or shown.
            case 17: {
                final int listId = packet.getInput().readInt();
                final int count = packet.getInput().readInt();
                if (count > 0) {
                    final int shared = packet.getInput().readInt();
                    final Vector<RankEntry> ranks = new Vector<RankEntry>();
                    for (int i = 0; i < count; ++i) {
                        // Java evaluates arguments left to right, so each entry reads int, string,
                        // int in wire order.
                        ranks.addElement(new RankEntry(packet.getInput().readInt(), packet.getInput().readUTF(), packet.getInput().readInt(), shared));
                    }
                    final ItemListScreen selection = new ItemListScreen((byte)4);
                    selection.setItemsWithId(listId, ranks);
                    selection.onEnter(true);
                    break;
                }
                break;
            }
            // A speaking actor runs action 2 and then shows the text. Unknown actors are skipped.
            case 18: {
                final int actorId = packet.getInput().readInt();
                final String text = packet.getInput().readUTF();
                final Creature actor = Farm.findActorById(actorId);
                if (actor != null) {
                    actor.sendAction(2, false);
                    actor.say(text);
                    break;
                }
                break;
            }
            case 19:
                MainMenu.setFocusIndex(packet.getInput().readInt());
                break;
            // The int is discarded and the menu selection reset.
            case 20:
                packet.getInput().readInt();
                MainMenu.resetSelection();
                break;
            // Assignments to pending slots in the current room. Each record is read in full. It is
            // applied only when its index lies within OnlineMode.pending and that slot exists.
            case 23: {
                final int roomId = packet.getInput().readInt();
                if (roomId == GameConfig.screenHeight) {
                    for (int count = packet.getInput().readInt(), i = 0; i < count; ++i) {
                        final int index = packet.getInput().readInt();
                        final int memberId = packet.getInput().readInt();
                        final String name = packet.getInput().readUTF();
                        if (index >= 0 && index < OnlineMode.pending.length && OnlineMode.pending[index] != null) {
                            OnlineMode.pending[index].resolve(memberId, name);
                        }
                    }
                    break;
                }
                break;
            }
            // The selected id is stored even when nothing resolves. The slot resolves with the
            // host's name only when room, member and index all match and the slot exists.
            case 24: {
                Dialog.hideAll();
                final int roomId = packet.getInput().readInt();
                final int memberId = packet.getInput().readInt();
                final int selectedId = packet.getInput().readInt();
                OnlineMode.selectedId = selectedId;
                if (GameConfig.screenHeight == roomId && memberId == GameConfig.currentHost.id && selectedId >= 0 && selectedId < OnlineMode.pending.length && OnlineMode.pending[selectedId] != null) {
                    OnlineMode.pending[selectedId].resolve(memberId, GameConfig.currentHost.name);
                    break;
                }
                break;
            }
            // An owner's item list, read to the end of the packet. Equipped marks survive only for
            // the host's own items. The list opens a new ShopScreen in mode 3 for the host or mode
            // 4 for others.
            case 25: {
                final int ownerId = packet.getInput().readInt();
                final String regionName = packet.getInput().readUTF();
                final Vector<GameItem> items = new Vector<GameItem>();
                final boolean ownItems = ownerId == GameConfig.currentHost.id;
                while (packet.getInput().available() > 0) {
                    final GameItem gameItem = new GameItem();
                    gameItem.id = packet.getInput().readInt();
                    gameItem.code = packet.getInput().readUTF();
                    gameItem.name = packet.getInput().readUTF();
                    gameItem.kind = packet.getInput().readByte();
                    final boolean equipped = packet.getInput().readBoolean();
                    if (ownItems && equipped) {
                        gameItem.equipped = true;
                    }
                    gameItem.rarity = packet.getInput().readByte();
                    gameItem.attack = packet.getInput().readInt();
                    gameItem.defense = packet.getInput().readInt();
                    gameItem.min = packet.getInput().readInt();
                    gameItem.value = packet.getInput().readInt();
                    gameItem.durationSeconds = packet.getInput().readInt();
                    // Example: 86400 seconds gives "24h".
                    gameItem.timeText = new StringBuffer().append(gameItem.durationSeconds / 3600).append("h").toString();
                    gameItem.extra = packet.getInput().readInt();
                    gameItem.description = packet.getInput().readUTF();
                    // An empty description with a positive value gets a fixed text built around
                    // the value formatted by MathUtil.format.
                    if (gameItem.description.length() == 0 && gameItem.value > 0) {
                        gameItem.description = new StringBuffer().append("\u0110\u1ecbnh gi\u00e1: ").append(MathUtil.format((long)gameItem.value)).append(" th\u00f3c").toString();
                    }
                    // The labels are refreshed before the tooltip and icon name are read.
                    gameItem.refreshLabels();
                    gameItem.tooltip = packet.getInput().readUTF();
                    gameItem.iconName = packet.getInput().readUTF();
                    items.addElement(gameItem);
                }
                final ShopScreen shopScreen = new ShopScreen((byte)(-1), (byte)0, (byte)((ownerId == GameConfig.currentHost.id) ? 3 : 4));
                ShopScreen.inventories[0] = items;
                shopScreen.itemId = ownerId;
                shopScreen.regionName = regionName;
                shopScreen.loadCategory(0);
                shopScreen.switchTo(1, true);
                break;
            }
            // Removes an item by code from the showing shop and from the owner's items. The host's
            // items live on the local creature; other owners are looked up among actors.
            case 28: {
                final int ownerId = packet.getInput().readInt();
                final String code = packet.getInput().readUTF();
                if (((Screen)Display2.current).title.equals("SHOP_SCREEN")) {
                    ((ShopScreen)Display2.current).removeEntry(ownerId, code);
                }
                Creature owner;
                if (GameConfig.currentHost.id == ownerId) {
                    owner = Creature.localCreature;
                }
                else {
                    owner = Farm.findActorById(ownerId);
                }
                if (owner != null) {
                    // The scan runs from the end and stops at the first match, so only the last
                    // item with this code is removed.
                    for (int i = owner.items.size() - 1; i >= 0; --i) {
                        final GameItem gameItem = (GameItem)owner.items.elementAt(i);
                        if (gameItem.code.equals(code)) {
                            owner.items.removeElementAt(i);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            // Arguments are read left to right: the first int is passed first.
            case 101:
                Farm.sendPlacement(packet.getInput().readInt(), packet.getInput().readInt());
                break;
        }
    }

    /**
     * Action 2 shows a titled list of entries, or the title with null when the count is 0 or less.
     * Action 1 shows descriptors under a fixed title, and shows nothing when there are none.
     */
    private static void handleRankingData(final Packet packet) throws IOException {
        final byte action = packet.getInput().readByte();
        switch (action) {
            case 2: {
                Dialog.hideAll();
                final String title = packet.getInput().readUTF();
                final int count = packet.getInput().readInt();
                if (count > 0) {
                    final Vector<ImageHolder> entries = new Vector<ImageHolder>();
                    for (int i = 0; i < count; ++i) {
                        final ImageHolder entry = new ImageHolder();
                        entry.id = packet.getInput().readInt();
                        entry.name = packet.getInput().readUTF();
                        entry.subtitle = packet.getInput().readUTF();
                        entry.detail = packet.getInput().readUTF();
                        entries.addElement(entry);
                    }
                    CommandDialogs.showList(title, entries);
                    break;
                }
                CommandDialogs.showList(title, null);
                break;
            }
            case 1: {
                Dialog.hideAll();
                final int count = packet.getInput().readInt();
                if (count > 0) {
                    // The icon is loaded once, before the loop, and shared by every descriptor.
                    final Image icon = ImageLoader.loadImage("/common.dat", 19);
                    final Vector<ItemDescriptor> descriptors = new Vector<ItemDescriptor>();
                    for (int j = 0; j < count; ++j) {
                        final ItemDescriptor descriptor = new ItemDescriptor();
                        descriptor.kind = packet.getInput().readInt();
                        descriptor.name = packet.getInput().readUTF();
                        descriptor.description = packet.getInput().readUTF();
                        descriptor.iconType = 1;
                        descriptor.icon = icon;
                        descriptors.addElement(descriptor);
                    }
                    CommandDialogs.messageScreen.showMessage((byte)2, -1, "B\u1ea3ng x\u1ebfp h\u1ea1ng", descriptors, true, false, null, null, null);
                    break;
                }
                break;
            }
        }
    }
}
