/*
 * Shows a scrollable map of seven areas, moves a highlight between them with the direction keys,
 * and acts on the chosen area when the center command fires. The static selectedIndex is shared by
 * every instance and drives all three phases. tick scrolls the view toward the selected point.
 * clearBackground draws the map and that area's label and cursor. handle reads the index to pick
 * the request to send. The right command asks for confirmation and, once confirmed, caches the
 * friend list, logs out and disconnects.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AreaSelectScreen extends NavigableScreen implements Callback {
    /**
     * Indexed in step with areaPositions; the loop bound of 7 and the wrap to 6 in handleKey rely
     * on both arrays holding seven entries.
     */
    private String[] areaNames = {
        Strings.get(319), Strings.get(320), Strings.get(321),
        Strings.get(322), Strings.get(501), Strings.get(323),
        Strings.get(25)
    };

    /**
     * Map-space x and y of each area's anchor point, in the same order as areaNames.
     */
    private int[][] areaPositions = {
        {51, 173}, {155, 250}, {270, 145},
        {162, 87}, {260, 50}, {160, 160},
        {60, 54}
    };

    private ScrollState scrollX = new ScrollState();
    private ScrollState scrollY = new ScrollState();

    /**
     * Static, so the highlighted area survives leaving and re-creating this screen; cinitclone,
     * clears and the logout branch reset it to 0.
     */
    private static int selectedIndex;

    static {
        Static.regClass(36);
        cinitclone();
    }

    public AreaSelectScreen() {
        super(true);
        this.name = "AREA_SELECT_SCREEN";
        SceneManager.configureScreen(this);
        // Types 1 and 2 come back to handle here, while type 39 goes to the midlet.
        this.rightCommand = new Command2(1, Strings.get(15), this);
        this.centerCommand = new Command2(2, Strings.get(10), this);
        this.leftCommand = new Command2(39, Strings.get(24), AppMidlet.instance);
        Session.state = 0;
        ProfileScreen.showBadge = false;
        // Stage loading starts here; drawScreen draws nothing until SceneManager reports the
        // background ready.
        SceneManager.loadStage((byte) 2, true);
    }

    public void drawScreen() {
        if (SceneManager.backReady) {
            super.drawScreen();
        }
    }

    public void clearBackground() {
        SceneManager.drawClearBackground();
        int scrollOriginX = -scrollX.value;
        int scrollOriginY = -scrollY.value;
        SceneManager.setViewOffset(scrollOriginX, scrollOriginY);
        SceneManager.drawBackground();
        // Translating the graphics lets the bubble and cursor use raw map coordinates; the
        // matching translate at the end restores the origin for anything drawn after the
        // background.
        Display2.graphics.translate(-scrollX.value, -scrollY.value);

        // Only the selected area gets a label bubble and the bouncing cursor
        for (int i = 0; i < 7; i++) {
            if (i == selectedIndex) {
                int textWidth = Fonts.font.stringWidth(areaNames[i]);
                // Pads the text by 12 px on each side and centers the box on the area's x; a 60 px
                // label at area 0 gives an 84 px box starting at x 9.
                int boxWidth = textWidth + 24;
                int boxX = areaPositions[i][0] - (boxWidth >> 1);
                // The 22 px box sits 32 px above the anchor, and the text is drawn from 28 px
                // above with TOP|HCENTER (17), so it starts 4 px inside the box.
                int boxY = areaPositions[i][1] - 4 - 28;
                SpeechBubble.drawBox(0xFFFFFF, boxX, boxY, boxWidth, 22);
                Fonts.font.drawString(Display2.graphics, areaNames[i],
                    areaPositions[i][0], areaPositions[i][1] - 28, 17);
                // Anchored BOTTOM|HCENTER (33) on the point; (frame >> 2) % 2 flips between 0 and
                // 1 every four frames, e.g. frame 5 gives 1 and frame 8 gives 0, so the cursor
                // bobs by one pixel.
                Display2.graphics.drawImage(Fonts.icons.cursor,
                    areaPositions[i][0],
                    areaPositions[i][1] + (Display2.frame >> 2) % 2, 33);
            }
        }

        Display2.graphics.translate(scrollX.value, scrollY.value);
    }

    public void tick() {
        super.tick();
        // Aims to center the selected point, clamped to 0..SceneManager.offsetX; with centerX 120,
        // area 2 at x 270 asks for 150 unless the map allows less.
        scrollX.target = MathUtil.clamp(
            areaPositions[selectedIndex][0] - Display2.centerX,
            0, SceneManager.offsetX);
        scrollY.target = MathUtil.clamp(
            areaPositions[selectedIndex][1] - Display2.centerY,
            0, SceneManager.offsetY);
        // Targets are set before update so the eased values move toward a newly selected area in
        // the same tick.
        scrollX.update();
        scrollY.update();
    }

    public boolean handleKey(int keyCode, int action) {
        if (super.handleKey(keyCode, action)) return true;
        // The base class sees each key first; keyCode 1 never changes the selection.
        if (keyCode == 1) return false;
        switch (action) {
            case -4:
            case -1:
                // Actions -4 and -1 step back, wrapping from 0 to 6; -3 and -2 step forward modulo
                // 7. The method returns false even after moving.
                selectedIndex--;
                if (selectedIndex < 0) selectedIndex = 6;
                break;
            case -3:
            case -2:
                selectedIndex = (selectedIndex + 1) % 7;
                break;
        }
        return false;
    }

    public void refreshPopup() {
        MainMenu.initialize();
        Avatar.loadImages();
    }

    public void handle(Object data) {
        // The payload is an Object array whose first element is the Command2 that fired; its type
        // picks the branch.
        int commandType = ((Command2) ((Object[]) data)[0]).type;

        switch (commandType) {
            case 1:
                // The confirmation's OK command has type 4 and is routed back here, so the logout
                // runs only after the user agrees.
                BaseScreen.confirm(Strings.get(86),
                    new Command2(4, Strings.get(15), this),
                    Command2.cancelCommand);
                break;

            case 4:
                selectedIndex = 0;
                ProfileScreen.isLocked = false;
                Dialog.clearAll();
                AppMidlet.reset();

                // Cache the friend list in the record store
                Hashtable friends = BuddyScreen.nameTable;
                try {
                    // A null or empty table leaves any earlier cached record untouched.
                    if (friends != null && !friends.isEmpty()) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        Enumeration keys = friends.keys();
                        while (keys.hasMoreElements()) {
                            Integer key = (Integer) keys.nextElement();
                            String value = (String) friends.get(key);
                            // Each entry is written as an int key followed by a UTF string, in
                            // hashtable enumeration order.
                            dos.writeInt(key.intValue());
                            dos.writeUTF(value);
                        }
                        byte[] data2 = baos.toByteArray();
                        if (data2 != null && data2.length > 0) {
                            // The old record is deleted first so the store holds only the new
                            // list; any exception is printed and logout continues.
                            RecordStorage.deleteRecord("cachedFriendListRMS");
                            RecordStorage.writeRecord("cachedFriendListRMS", data2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Buddies are cleared and the connection dropped only after the table has been
                // read for the cache.
                BuddyScreen.clearBuddies();
                ServerConfig.disconnect();
                break;

            case 2:
                switch (selectedIndex) {
                    case 0:
                        BaseScreen.setBusy(true);
                        Navigator.sendJoinRoom(Session.player.id);
                        break;

                    case 1: {
                        BaseScreen.setBusy(true);
                        // Request of type 108 carrying bytes 1 and 91 and the int 27, the same
                        // value Session.state takes afterwards; write failures are ignored and the
                        // packet is still sent and closed.
                        ByteWriter pkt = new ByteWriter(108);
                        try {
                            pkt.getOutput().writeByte(1);
                            pkt.getOutput().writeByte(91);
                            pkt.getOutput().writeInt(27);
                        } catch (Exception e) {}
                        Connection.connection.send(pkt);
                        pkt.close();
                        Session.state = 27;
                        SceneManager.spawnRandomActor();
                        break;
                    }

                    case 2: {
                        String msg = Strings.get(355);
                        BaseScreen.showAlert(msg, false);
                        break;
                    }

                    case 3: {
                        Vector options = new Vector();
                        // Both entries share one icon and differ only in kind (0 and 1) and label;
                        // the list is shown with id 3.
                        Image icon = Assets.loadImage("/common.dat", 5);

                        MenuItem firstItem = new MenuItem();
                        firstItem.kind = 0;
                        firstItem.icon = icon;
                        firstItem.label = Strings.get(514);
                        firstItem.iconType = 1;

                        MenuItem secondItem = new MenuItem();
                        secondItem.kind = 1;
                        secondItem.icon = icon;
                        secondItem.label = Strings.get(531);
                        secondItem.iconType = 1;

                        options.addElement(firstItem);
                        options.addElement(secondItem);

                        String title = Strings.get(322);
                        AppMidlet.instance.showList((byte) 3, -1, title,
                            options, true, false, null, null, null);
                        break;
                    }

                    case 4:
                        BaseScreen.setBusy(true);
                        Session.state = 30;
                        Navigator.sendJoinRoom(-2);
                        break;

                    case 5: {
                        // Type 108 request with bytes 7 and 1; the busy flag is raised after
                        // sending.
                        ByteWriter fl = new ByteWriter(108);
                        try {
                            fl.getOutput().writeByte(7);
                            fl.getOutput().writeByte(1);
                        } catch (Exception e) {}
                        Connection.connection.send(fl);
                        fl.close();
                        BaseScreen.setBusy(true);
                        break;
                    }

                    case 6:
                        BaseScreen.setBusy(true);
                        ListScreen.refresh();
                        break;
                }
                break;
        }
    }

    public static void cinitclone() { selectedIndex = 0; }

    public static void clears() { selectedIndex = 0; }

}
