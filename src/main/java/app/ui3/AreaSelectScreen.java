/*
 * Shows a scrolling area map with seven labeled spots and turns the chosen spot into an action.
 * The static selectedIndex is shared by every instance. handleKey moves it with wrap-around, and
 * tick eases two Cursor scroll values toward the chosen spot. paintBackground draws the scene
 * shifted by those values, with a label box and a bobbing pointer over that spot. In handle,
 * command id 2 acts on the selected spot, id 1 asks for confirmation, and the confirmed id 4
 * caches the friend list, clears buddies and disconnects.
 */
package app.ui3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AreaSelectScreen extends Screen implements Callback {
    /**
     * Index into labels and positions, 0 to 6. It is static, so it survives closing and reopening
     * the screen until cinitclone, clears or command 4 sets it back to 0.
     */
    private static int selectedIndex;
    private String[] labels;
    /**
     * Map point {x, y} for the label at the same index. The pointer tip sits on this point and the
     * label box is drawn above it.
     */
    private int[][] positions;
    /**
     * Scroll offsets eased toward the selected spot each tick; paintBackground shifts all drawing
     * by their current values.
     */
    private Cursor scrollX;
    private Cursor scrollY;

    static {
        // Registers under id 36, then cinitclone resets the shared selection.
        Static.regClass(36);
        cinitclone();
    }

    public AreaSelectScreen() {
        super(true);
        // Seven labels, index-aligned with positions and with the cases of the id 2 switch in
        // handle.
        this.labels = new String[]{Labels.get(319), Labels.get(320), Labels.get(321), Labels.get(322), Labels.get(501), Labels.get(323), Labels.get(25)};
        this.positions = new int[][]{{51, 173}, {155, 250}, {270, 145}, {162, 87}, {260, 50}, {160, 160}, {60, 54}};
        this.scrollX = new Cursor();
        this.scrollY = new Cursor();
        this.title = "AREA_SELECT_SCREEN";
        WorldScene.initPanel(this);
        this.middleCommand = new Command2(1, Labels.get(15), this);
        this.rightCommand = new Command2(2, Labels.get(10), this);
        // The left command goes to DialogManager.inbox rather than this screen, so handle never
        // receives id 39.
        this.leftCommand = new Command2(39, Labels.get(24), DialogManager.inbox);
        AppConfig.authMode = 0;
        Dispatcher.enabled = false;
        // The scene starts loading here; paintAll draws nothing until WorldScene.backgroundLoaded
        // is set.
        WorldScene.loadScene((byte) 2, true);
    }

    public final void handle(Object data) {
        // data must be an Object[] whose first element is the fired Command2; any other shape
        // throws ClassCastException.
        Command2 cmd = (Command2) ((Object[]) data)[0];
        switch (cmd.id) {
            case 1:
                // Asks for confirmation. Its confirm command has id 4 and comes back to this
                // method, while the other button is the shared exitCommand.
                BaseScreen.showDialog(Labels.get(86), new Command2(4, Labels.get(15), this), Command2.exitCommand);
                break;
            case 2:
                byte b = 1;
                Message pkt;
                // Each case is one map spot. Spots 0, 1, 4 and 6 dismiss the screen first, 5
                // dismisses after sending, and 2 and 3 leave it open.
                switch (selectedIndex) {
                    case 0:
                        BaseScreen.dismiss(true);
                        FarmController.setMode(AppConfig.recordConfig.id);
                        return;
                    case 1:
                        BaseScreen.dismiss(true);
                        pkt = new Message(108);
                        int mode = 27;
                        // A write failure is swallowed, so the message is still sent with whatever
                        // bytes were written before it.
                        try {
                            pkt.output().writeByte(1);
                            pkt.output().writeByte(91);
                            pkt.output().writeInt(mode);
                        } catch (Exception e) {
                        }
                        Network2.connection.send(pkt);
                        pkt.close();
                        // The same value written into the packet becomes the local authMode.
                        AppConfig.authMode = (byte) mode;
                        WorldScene.spawnRandomActor();
                        return;
                    case 2:
                        String text = Labels.get(355);
                        BaseScreen.showText(text, false);
                        return;
                    case 3:
                        Vector entries = new Vector();
                        // Both list entries share this one icon, loaded once.
                        Image icon = ImageLoader.load("/common.dat", 5);
                        ListEntry firstEntry = new ListEntry();
                        firstEntry.kind = 0;
                        firstEntry.icon = icon;
                        firstEntry.label = Labels.get(514);
                        firstEntry.iconType = 1;
                        ListEntry secondEntry = new ListEntry();
                        secondEntry.kind = 1;
                        secondEntry.icon = icon;
                        secondEntry.label = Labels.get(531);
                        secondEntry.iconType = 1;
                        entries.addElement(firstEntry);
                        entries.addElement(secondEntry);
                        // Opens the inbox list with the two entries, titled with the same label as
                        // spot 3.
                        DialogManager.inbox.show((byte) 3, -1, Labels.get(322), entries, true, false, null, null, null);
                        break;
                    case 4:
                        BaseScreen.dismiss(true);
                        AppConfig.authMode = 30;
                        FarmController.setMode(-2);
                        break;
                    case 5:
                        pkt = new Message(108);
                        // Sends a two-byte body: 7, then b, which is 1.
                        byte cmdType = 7;
                        try {
                            pkt.output().writeByte(cmdType);
                            pkt.output().writeByte(b);
                        } catch (Exception e) {
                        }
                        Network2.connection.send(pkt);
                        pkt.close();
                        BaseScreen.dismiss(true);
                        break;
                    case 6:
                        BaseScreen.dismiss(true);
                        ListPanel.refresh();
                        break;
                }
                break;
            case 4:
                // Resets the shared selection so the next area screen starts at spot 0.
                selectedIndex = 0;
                Dispatcher.active = false;
                InboxScreen.flush();
                DialogManager.reset();
                Hashtable friends = BuddyScreen.friends;
                try {
                    // Cache the friend list (id -> name) in the record store before leaving
                    if (friends != null && !friends.isEmpty()) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bos);

                        // Record layout is an int id followed by a UTF name for each friend, in
                        // Hashtable enumeration order with no count prefix, so a reader has to
                        // read pairs until the bytes run out.
                        Enumeration keys = friends.keys();
                        while (keys.hasMoreElements()) {
                            Integer id = (Integer) keys.nextElement();
                            String name = (String) friends.get(id);
                            dos.writeInt(id);
                            dos.writeUTF(name);
                        }

                        byte[] bytes = bos.toByteArray();
                        // Deleting the store before writing replaces the earlier cache. A null or
                        // empty friend table skips all of this and the earlier cache stays.
                        if (bytes != null && bytes.length > 0) {
                            RecordStorage.deleteStore("cachedFriendListRMS");
                            RecordStorage.writeRecord("cachedFriendListRMS", bytes);
                        }
                    }
                } catch (Exception e) {
                    // A failure while caching is only printed; clearing buddies and disconnecting
                    // still run.
                    e.printStackTrace();
                }

                // Runs after the cache is built, since the cache reads BuddyScreen.friends.
                BuddyScreen.clear();
                Network.disconnect();
        }
    }

    public final void paintAll() {
        // Skips every paint until the scene started in the constructor reports its background as
        // loaded.
        if (WorldScene.backgroundLoaded) {
            super.paintAll();
        }
    }

    public final void paintBackground() {
        WorldScene.drawBackdrop();
        // Scene and overlays are shifted by minus the scroll, so a larger scroll moves the map
        // left or up.
        WorldScene.setViewOffset(-this.scrollX.current, -this.scrollY.current);
        WorldScene.drawBackground();
        // This translation is undone at the end of the method; without that, everything painted
        // later would stay shifted.
        GameCanvas.graphics.translate(-this.scrollX.current, -this.scrollY.current);

        for (int i = 0; i < 7; ++i) {
            if (i == selectedIndex) {
                // Box width is the label width plus 24, centred on the spot. For example, a
                // 60-pixel label gives 84, so the box runs from x-42 to x+42, with its top at y-32
                // and a height of 22.
                int width = Assets.font.stringWidth(this.labels[i]) + 24;
                SpeechBubble.drawBox(16777215, this.positions[i][0] - (width >> 1), this.positions[i][1] - 4 - 28, width, 22);
                // Anchor 17 (HCENTER|TOP) centres the text horizontally with its top at y-28,
                // inside the box.
                Assets.font.drawString(GameCanvas.graphics, this.labels[i], this.positions[i][0], this.positions[i][1] - 28, 17);
                // Anchor 33 (HCENTER|BOTTOM) puts the bottom of the pointer on the spot.
                // (frameCounter>>2)%2 lowers it by 1 pixel for 4 frames out of every 8.
                GameCanvas.graphics.drawImage(Assets.pointerImage.x, this.positions[i][0], this.positions[i][1] + (GameCanvas.frameCounter >> 2) % 2, 33);
            }
        }

        // Undoes the earlier translate.
        GameCanvas.graphics.translate(this.scrollX.current, this.scrollY.current);
    }

    public final void tick() {
        super.tick();
        // Target is the spot minus the view origin, passed to MathUtil.clamp with bounds 0 and
        // WorldScene.offsetX. For example, x 270 with viewX 120 gives 150 before clamping.
        this.scrollX.target = MathUtil.clamp(this.positions[selectedIndex][0] - GameCanvas.viewX, 0, WorldScene.offsetX);
        this.scrollY.target = MathUtil.clamp(this.positions[selectedIndex][1] - GameCanvas.viewY, 0, WorldScene.offsetY);
        // step() is called after both targets are set, so it sees this tick's selection.
        this.scrollX.step();
        this.scrollY.step();
    }

    public final boolean handleKey(int scancode, int keyCode) {
        // The base screen gets the key first; if it reports the key handled, the selection does
        // not move.
        if (super.handleKey(scancode, keyCode)) {
            return true;
        } else if (scancode == 1) {
            return false;
        } else {
            switch (keyCode) {
                case -1:
                case -4:
                    // Keys -1 and -4 step back, wrapping from 0 to 6. Keys -2 and -3 step forward,
                    // wrapping from 6 to (6+1)%7 = 0.
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 6;
                    }
                    break;
                case -3:
                case -2:
                    selectedIndex = (selectedIndex + 1) % 7;
            }

            // Returns false even after the selection moved.
            return false;
        }
    }

    public final void hideInput() {
        MenuController.initCommands();
        Avatar.loadImages();
    }

    public static void cinitclone() {
        // Shared selection back to spot 0; clears does the same.
        selectedIndex = 0;
    }

    public static void clears() {
        selectedIndex = 0;
    }
}
