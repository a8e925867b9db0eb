/*
 * Shows a scrolling map of seven areas on the farm scene, lets the player step between them with
 * the keys, and acts on the chosen one when the middle command fires. The selected index is
 * static, so every instance shares it and it survives a new screen being built. tick eases the
 * camera toward the selected area, and clearBackground draws the scene at that offset with a label
 * and a bobbing cursor over the choice. The right command asks for confirmation, and accepting it
 * saves the friend names and buddy list, then disconnects.
 */
package app.ui2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AreaSelectScreen extends ScreenManager implements CommandListener2 {

    /**
     * Kept within 0..6 by handleKey; it keeps its value across instances until cinitclone, clears
     * or the logout command sets it back to 0.
     */
    private static int selectedIndex;
    /**
     * Parallel to areaPositions; both must hold seven entries, because the draw loop, the wrap to
     * 6 and the modulus 7 in handleKey all use that count.
     */
    private String[] areaNames;
    /**
     * Map coordinates as {x, y} pairs; y is the foot of the cursor, and the label panel is drawn
     * above it.
     */
    private int[][] areaPositions;
    private Point scrollX;
    private Point scrollY;

    public AreaSelectScreen() {
        super(true);
        this.areaNames = new String[]{Strings.get(319), Strings.get(320), Strings.get(321), Strings.get(322), Strings.get(501), Strings.get(323), Strings.get(25)};
        this.areaPositions = new int[][]{{51, 173}, {155, 250}, {270, 145}, {162, 87}, {260, 50}, {160, 160}, {60, 54}};
        this.scrollX = new Point();
        this.scrollY = new Point();
        this.title = "AREA_SELECT_SCREEN";
        FarmWorld.configureView(this);
        this.rightCommand = new MenuCommand(1, Strings.get(15), this);
        this.middleCommand = new MenuCommand(2, Strings.get(10), this);
        this.leftCommand = new MenuCommand(39, Strings.get(24), Midlet.screens);
        // Every construction resets the mode and the profile flag and loads scene 2; render draws
        // nothing until FarmWorld.sceneReady is set.
        AppConfig.networkMode = 0;
        ProfileScreen.loaded = false;
        FarmWorld.loadScene((byte) 2, true);
    }

    @Override
	public final void handleCommand(Object data) {
        // The command arrives as the first element of an Object array, and any other shape fails
        // the cast.
        MenuCommand cmd = (MenuCommand) (((Object[]) data)[0]);
        switch (cmd.id) {
            case 1: {
                // The accept command of this dialog carries id 4, which leads to the logout branch
                // below.
                Alert.show(Strings.get(86), new MenuCommand(4, Strings.get(15), this), MenuCommand.exitCommand);
                break;
            }
            case 2: {
                // Indexes 2 and 3 leave the current dialog open, and the other indexes dismiss it
                // first.
                switch (selectedIndex) {
                    case 0: {
                        Alert.dismiss(true);
                        Dispatcher.dispatch(AppConfig.currentServer.id);
                        break;
                    }
                    case 1: {
                        Alert.dismiss(true);
                        final int worldId = 27;
                        Packet pkt = new Packet(108);
                        try {
                            // A write failure is swallowed, and the packet is still sent and
                            // released before 27 is stored as the network mode.
                            pkt.output().writeByte(1);
                            pkt.output().writeByte(91);
                            pkt.output().writeInt(worldId);
                        } catch (Exception e) {
                        }
                        Network.connection.send(pkt);
                        pkt.release();
                        AppConfig.networkMode = worldId;
                        FarmWorld.spawnNewSprite();
                        break;
                    }
                    case 2: {
                        String string = Strings.get(355);
                        Alert.show(string, false);
                        break;
                    }
                    case 3: {
                        // Both entries share one icon loaded from /common.dat and differ in kind
                        // (0 and 1); the list opens as type 3.
                        Vector source = new Vector();
                        Image image = Loader.loadImage("/common.dat", 5);
                        ItemData itemData = new ItemData();
                        itemData.kind = 0;
                        itemData.icon = image;
                        itemData.label = Strings.get(514);
                        itemData.iconType = 1;
                        ItemData secondItem = new ItemData();
                        secondItem.kind = 1;
                        secondItem.icon = image;
                        secondItem.label = Strings.get(531);
                        secondItem.iconType = 1;
                        source.addElement(itemData);
                        source.addElement(secondItem);
                        Midlet.screens.openList((byte) 3, -1, Strings.get(322), source, true, false, null, null, null);
                        break;
                    }
                    case 4: {
                        Alert.dismiss(true);
                        AppConfig.networkMode = 30;
                        Dispatcher.dispatch(-2);
                        break;
                    }
                    case 5: {
                        Packet pkt = new Packet(108);
                        try {
                            pkt.output().writeByte(7);
                            pkt.output().writeByte(1);
                        } catch (Exception e) {
                        }
                        Network.connection.send(pkt);
                        pkt.release();
                        Alert.dismiss(true);
                        break;
                    }
                    case 6:
                        Alert.dismiss(true);
                        ListScreen.reload();
                }
                break;
            }
            case 4: {
                selectedIndex = 0;
                ProfileScreen.dirty = false;
                MessageScreen.clearCache();
                Midlet.resetApp();

                // Persist the friend names (id -> name) before disconnecting
                Hashtable hashtable = BuddyScreen.friendNames;
                try {
                    // A null or empty table writes nothing, so any record already stored stays.
                    // Otherwise each entry becomes an int id followed by a UTF name.
                    if (hashtable != null && !hashtable.isEmpty()) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        Enumeration enumeration = hashtable.keys();
                        while (enumeration.hasMoreElements()) {
                            Integer friendId = (Integer) enumeration.nextElement();
                            String s = (String) hashtable.get(friendId);
                            dataOutputStream.writeInt(friendId.intValue());
                            dataOutputStream.writeUTF(s);
                        }
                        byte[] array;
                        if ((array = byteArrayOutputStream.toByteArray()) != null && array.length > 0) {
                            // The old record is deleted before the new bytes are saved, so the
                            // data is replaced rather than appended. A failure here is printed and
                            // does not stop the save and disconnect that follow.
                            CacheEntry.deleteRecord("cachedFriendListRMS");
                            CacheEntry.saveRecord("cachedFriendListRMS", array);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                BuddyScreen.save();
                Cleanup.disconnect();
            }
        }
    }

    @Override
	public final void render() {
        if (FarmWorld.sceneReady) {
            super.render();
        }
    }

    @Override
	public final void clearBackground() {
        FarmWorld.drawLetterbox();
        // Camera and graphics are both shifted by the negated scroll, so map coordinates can be
        // drawn directly. The closing translate undoes the shift so that later drawing is not
        // offset.
        FarmWorld.setCamera(-this.scrollX.current, -this.scrollY.current);
        FarmWorld.drawFixedImages();
        Screen.graphics.translate(-this.scrollX.current, -this.scrollY.current);
        for (int i = 0; i < 7; i++) {
            if (i == selectedIndex) {
                int x = this.areaPositions[i][0];
                int y = this.areaPositions[i][1];
                String s = this.areaNames[i];
                int labelWidth = Assets.font.textWidth(s);
                // The panel is 12 pixels wider than the label on each side and centred on x. A
                // 100-pixel label at x 160 gives a 124-wide panel starting at 98, with its top 32
                // above y.
                int panelWidth = labelWidth + 24;
                SpeechBubble.drawPanel(16777215, x - (panelWidth >> 1), y - 4 - 28, panelWidth, 22);
                Assets.font.drawText(Screen.graphics, s, x, y - 28, 17);
                // (frameCount >> 2) % 2 flips between 0 and 1 every four frames, which bobs the
                // cursor by one pixel.
                Screen.graphics.drawImage(Assets.cursor.image, x, y + (Screen.frameCount >> 2) % 2, 33);
            }
        }

        Screen.graphics.translate(this.scrollX.current, this.scrollY.current);
    }

    @Override
	public final void tick() {
        super.tick();
        // The target is the area position minus the screen size, passed through MoneyFormat.clamp
        // with 0 and the world maximum. On a 240-wide screen, area 0 at x 51 gives -189 before
        // clamping.
        this.scrollX.target = MoneyFormat.clamp(this.areaPositions[selectedIndex][0] - Screen.width, 0, FarmWorld.maxX);
        this.scrollY.target = MoneyFormat.clamp(this.areaPositions[selectedIndex][1] - Screen.height, 0, FarmWorld.maxY);
        this.scrollX.step();
        this.scrollY.step();
    }

    @Override
	public final boolean handleKey(int eventType, int keyCode) {
        if (super.handleKey(eventType, keyCode)) {
            return true;
        }
        // Events of type 1 leave the selection unchanged.
        if (eventType == 1) return false;
        switch (keyCode) {
            // Keys -1 and -4 step back, wrapping from 0 to 6. Keys -2 and -3 step forward, so 6
            // becomes (6 + 1) % 7 = 0.
            case -1:
            case -4: {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 6;
                }
                break;
            }
            case -2:
            case -3: {
                selectedIndex = (selectedIndex + 1) % 7;
                break;
            }
        }
        return false;
    }

    public final void resetDialog() {
        MenuController.initCommands();
        Player.loadImages();
    }

    public static void cinitclone() {
        selectedIndex = 0;
    }

    public static void clears() {
        selectedIndex = 0;
    }

    static {
        // Registers the class under id 36 and starts with the first area selected.
        Static.regClass(36);
        cinitclone();
    }
}
