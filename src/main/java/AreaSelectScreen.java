/*
 * Shows a map-like screen with seven labelled spots, of which only the selected one is drawn, with
 * a text box and a bobbing cursor. Key presses move the static selectedIndex around the seven
 * spots in a ring, and layout scrolls the view toward the selected spot. The cancel command (id 2)
 * carries out the action of the selected spot, such as requesting a move, sending a packet or
 * opening a dialog. The ok command (id 1) asks for confirmation first; the confirming command (id
 * 4) saves the friend cache to a record store and then releases the Loader.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AreaSelectScreen extends BaseScreen implements CommandListener2 {
    private String[] labels;
    /**
     * Screen coordinates of the seven spots, parallel by index to labels; paint and layout both
     * index them with selectedIndex, so both arrays must keep seven entries.
     */
    private int[][] positions = {{51, 173}, {155, 250}, {270, 145}, {162, 87}, {260, 50}, {160, 160}, {60, 54}};
    private ScrollOffset scrollX = new ScrollOffset();
    private ScrollOffset scrollY = new ScrollOffset();
    /**
     * Static, so the selection survives between instances of this screen; it is set back to 0 by
     * cinitclone, by clears and by the confirmation path (command 4).
     */
    private static int selectedIndex = 0;

    static {
        // Registers the class under id 36 and then sets its static state.
        Static.regClass(36);
        cinitclone();
    }

    public AreaSelectScreen() {
        super(true);
        // One label per entry in positions; paint loops over exactly seven.
        this.labels = new String[]{Strings.get(319), Strings.get(320), Strings.get(321), Strings.get(322), Strings.get(501), Strings.get(323), Strings.get(25)};
        this.screenName = "AREA_SELECT_SCREEN";
        Farm.configureView(this);
        this.okCommand = new MenuCommand(1, Strings.get(15), this);
        this.cancelCommand = new MenuCommand(2, Strings.get(10), this);
        this.exitCommand = new MenuCommand(39, Strings.get(24), DebugHelper.dialogs);
        // Clears any level chosen earlier; only selections 1 and 4 set it again.
        Game.pendingLevel = 0;
        Refresher.autoRefresh = false;
        Farm.loadScene((byte)2, true);
    }

    public final void perform(Object o) {
        // The argument is an array whose first element is the MenuCommand that fired; any other
        // shape throws ClassCastException.
        MenuCommand menuCommand = (MenuCommand)((Object[])o)[0];
        switch (menuCommand.id) {
            case 1:
                // Asks for confirmation; the dialog's command carries id 4 back into this same
                // perform method.
                Dialog2.show(Strings.get(86), new MenuCommand(4, Strings.get(15), this), MenuCommand.backCommand);
                break;
            case 2:
                switch (selectedIndex) {
                    case 0:
                        Dialog2.close(true);
                        // Selection 0 requests a move to the id of the current level info.
                        Flags.requestMove(Game.levelInfo.id);
                        break;
                    case 1: {
                        Dialog2.close(true);
                        int level = 27;
                        // Sends packet 108 carrying bytes 1 and 91 and then the level number 27;
                        // write failures are ignored and the packet is still sent.
                        Packet packet = new Packet(108);
                        try {
                            packet.writer().writeByte(1);
                            packet.writer().writeByte(91);
                            packet.writer().writeInt(level);
                        } catch (Exception e) {
                        }
                        Network.connection.send(packet);
                        packet.close();
                        // Stores 27 as the pending level before the actor is spawned.
                        Game.pendingLevel = level;
                        Farm.spawnActor();
                        break;
                    }
                    case 2:
                        Dialog2.show(Strings.get(355), false);
                        break;
                    case 3:
                        // Builds a two-item dialog whose items both use image 5 from /common.dat
                        // and are told apart by kinds 0 and 1.
                        Vector vector = new Vector();
                        Image image = Resources2.loadImage("/common.dat", 5);
                        ItemDescriptor itemDescriptor = new ItemDescriptor();
                        itemDescriptor.kind = 0;
                        itemDescriptor.icon = image;
                        itemDescriptor.label = Strings.get(514);
                        itemDescriptor.iconType = 1;
                        ItemDescriptor itemDescriptor2 = new ItemDescriptor();
                        itemDescriptor2.kind = 1;
                        itemDescriptor2.icon = image;
                        itemDescriptor2.label = Strings.get(531);
                        itemDescriptor2.iconType = 1;
                        vector.addElement(itemDescriptor);
                        vector.addElement(itemDescriptor2);
                        DebugHelper.dialogs.showDialog((byte)3, -1, Strings.get(322), vector, true, false, null, null, null);
                        break;
                    case 4:
                        Dialog2.close(true);
                        // Sets pending level 30 before requesting the move with -2.
                        Game.pendingLevel = 30;
                        Flags.requestMove(-2);
                        break;
                    case 5: {
                        // Sends packet 108 with bytes 7 and 1, then closes the dialog.
                        Packet packet = new Packet(108);
                        try {
                            packet.writer().writeByte(7);
                            packet.writer().writeByte(1);
                        } catch (Exception e) {
                        }
                        Network.connection.send(packet);
                        packet.close();
                        Dialog2.close(true);
                        break;
                    }
                    case 6:
                        Dialog2.close(true);
                        ItemListScreen.reset();
                }
                break;
            case 4:
                // Confirmation path: resets the selection and screen state, then persists the
                // friend cache before it is cleared.
                selectedIndex = 0;
                Refresher.refreshing = false;
                Dialog.clearAll();
                DebugHelper.flush();
                Hashtable hashtable = FriendCache.entries;
                try {
                    // persist the cached friend list before clearing it
                    if (hashtable != null && !hashtable.isEmpty()) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        // Each entry is written as its int key followed by its string in modified
                        // UTF-8. A key or value of another type throws; the catch below then skips
                        // the save, but clearEntries still runs.
                        Enumeration enumeration = hashtable.keys();
                        while (enumeration.hasMoreElements()) {
                            Integer n;
                            String s = (String)hashtable.get(n = (Integer)enumeration.nextElement());
                            dataOutputStream.writeInt((int)n);
                            dataOutputStream.writeUTF(s);
                        }
                        byte[] bytes = byteArrayOutputStream.toByteArray();
                        if (bytes != null && bytes.length > 0) {
                            // The delete runs only when there are bytes to write, so an empty
                            // cache leaves any stored list in place.
                            SaveSlot.deleteStore("cachedFriendListRMS");
                            SaveSlot.writeRecord("cachedFriendListRMS", bytes);
                        }
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Runs whether or not the save succeeded.
                FriendCache.clearEntries();
                Loader.release();
        }
    }

    public final void update() {
        // Skips all updating while Farm has updates turned off.
        if (Farm.updatesEnabled) {
            super.update();
        }
    }

    public final void paint() {
        Farm.clearView();
        // Farm is offset and the graphics translated by the same scroll amounts, so slots and
        // labels move together; the opposite translate at the end undoes the shift.
        Farm.setOffset(-this.scrollX.current, -this.scrollY.current);
        Farm.drawSlots();
        Display2.graphics.translate(-this.scrollX.current, -this.scrollY.current);
        for (int i = 0; i < 7; ++i) {
            // Only the selected spot is drawn; the loop draws nothing for the others.
            if (i != selectedIndex) continue;
            // The box is the label width plus 24, centred on the spot. For a spot at x 155 with a
            // 60-pixel label, n is 84 and the box spans x 113 to 197, starting 32 pixels above the
            // spot with height 22.
            int n = 24 + ImageLoader.font.width(this.labels[i]);
            TextBubble.drawBox(0xFFFFFF, this.positions[i][0] - (n >> 1), this.positions[i][1] - 4 - 28, n, 22);
            // Anchor 17 is HCENTER|TOP, so the label sits centred 28 pixels above the spot, 4
            // pixels below the box top.
            ImageLoader.font.draw(Display2.graphics, this.labels[i], this.positions[i][0], this.positions[i][1] - 28, 17);
            // Anchor 33 is HCENTER|BOTTOM; (tick >> 2) % 2 moves the cursor down one pixel for
            // four ticks out of every eight, making it bob.
            Display2.graphics.drawImage(ImageLoader.cursor.x, this.positions[i][0], this.positions[i][1] + (Display2.tick >> 2) % 2, 33);
        }
        Display2.graphics.translate(this.scrollX.current, this.scrollY.current);
    }

    public final void layout() {
        super.layout();
        // The target is the spot minus the view position, clamped to 0..extraWidth. For example,
        // spot x 270 with viewX 120 gives 150, which becomes 100 when extraWidth is 100.
        this.scrollX.target = MathUtil.clamp(this.positions[AreaSelectScreen.selectedIndex][0] - Display2.viewX, 0, Farm.extraWidth);
        this.scrollY.target = MathUtil.clamp(this.positions[AreaSelectScreen.selectedIndex][1] - Display2.viewY, 0, Farm.extraHeight);
        this.scrollX.update();
        this.scrollY.update();
    }

    public final boolean handleKey(int n, int n2) {
        // Base handling comes first; when it consumes the key, the selection does not change.
        if (super.handleKey(n, n2)) {
            return true;
        }
        // n equal to 1 leaves the selection alone.
        if (n == 1) {
            return false;
        }
        switch (n2) {
            case -3: 
            case -2: {
                // Codes -3 and -2 step forward and wrap from 6 back to 0.
                selectedIndex = (selectedIndex + 1) % 7;
                break;
            }
            case -4: 
            case -1: {
                // Codes -4 and -1 step back and wrap from 0 to 6; every path still returns false
                // after changing the selection.
                if (--selectedIndex < 0) {
                    selectedIndex = 6;
                    break;
                }
            }
        }
        return false;
    }

    public final void onExit() {
        // Restores the menu commands and unit images when the screen is left.
        MenuController.initCommands();
        Unit.loadImages();
    }

    public static void cinitclone() {
        selectedIndex = 0;
    }

    public static void clears() {
        selectedIndex = 0;
    }

}
