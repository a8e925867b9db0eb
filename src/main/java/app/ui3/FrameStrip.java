/*
 * Cuts an image into equal frames laid out in a single vertical or horizontal strip, and
 * separately decodes server messages into popups and inbox dialogs. The constructors compute
 * frameCount and a table of frame offsets along the strip, which drawFrame uses to pick a frame's
 * source rectangle. handlePacket reads two header bytes, then the fields of the chosen branch in a
 * fixed order, and passes them to MessageBox or DialogManager.inbox. Any read error ends handling
 * silently and the dialog is not shown.
 */
package app.ui3;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameStrip {
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    private Image image;
    /**
     * Start of each frame along the strip: i times the frame height for vertical strips, or i
     * times the frame width for horizontal ones.
     */
    private int[] frameOffsets;
    private int sizeAlongStrip;
    private boolean horizontal = false;

    public static void handlePacket(Message msg) {
        try {
            // The first byte picks the group and the second picks the message inside it; pairs
            // with no case are read and ignored.
            byte msgType1 = msg.input().readByte();
            byte msgType2 = msg.input().readByte();
            switch (msgType1) {
                case 1:
                    switch (msgType2) {
                        case 1:
                            BaseScreen.closeAll();
                            int dialogId = msg.input().readInt();
                            byte showClose = msg.input().readByte();
                            String body = msg.input().readUTF();
                            // Both commands are bound to the same dialogId through their actions.
                            Command2 viewCommand = new Command2(Labels.get(245), new ViewAction(dialogId));
                            Command2 useCommand = new Command2(Labels.get(177), new UseAction(dialogId));

                            MessageBox popup = new MessageBox(body, null, viewCommand, useCommand, 0);
                            // Any nonzero flag makes the popup both dismissable and modal.
                            if (showClose != 0) {
                                popup.dismissable = true;
                                popup.modal = true;
                            }

                            popup.show(false);
                            break;
                        case 5:
                            int dialogId2 = msg.input().readInt();
                            byte dismissable2 = msg.input().readByte();
                            byte showCancel2 = msg.input().readByte();
                            String title2 = msg.input().readUTF();
                            int count2 = msg.input().readInt();
                            Vector entries2 = new Vector();

                            // Each entry is read in this exact order: an int kind, four strings, a
                            // byte iconType, then a tooltip string.
                            for (int i = 0; i < count2; ++i) {
                                ListEntry entry = new ListEntry();
                                entry.kind = msg.input().readInt();
                                entry.label = msg.input().readUTF();
                                entry.description = msg.input().readUTF();
                                entry.iconName = msg.input().readUTF();
                                entry.altIconName = msg.input().readUTF();
                                entry.iconType = msg.input().readByte();
                                entry.tooltip = msg.input().readUTF();
                                entries2.addElement(entry);
                            }

                            DialogManager.inbox.show((byte) 1, dialogId2, title2, entries2, dismissable2 != 0, showCancel2 != 0, null, null, null);
                            break;
                        case 9:
                            int itemId = msg.input().readInt();
                            byte itemCount = msg.input().readByte();
                            byte showReward = msg.input().readByte();
                            String itemTitle = msg.input().readUTF();
                            String subtitle = msg.input().readUTF();
                            // checkCount vets the count before the array is allocated.
                            int count = checkCount(msg, msg.input().readInt());
                            String[] options = new String[count];

                            for (int i = 0; i < count; ++i) {
                                options[i] = msg.input().readUTF();
                            }

                            // Flags arrive as bytes, and any nonzero value counts as true.
                            DialogManager.inbox.show(itemId, subtitle, itemTitle, options, itemCount != 0, showReward != 0);
                    }
                    break;
                case 2:
                    switch (msgType2) {
                        case 3:
                            int inviteId = msg.input().readInt();
                            byte inviterId = msg.input().readByte();
                            int clanId = msg.input().readInt();
                            String title = msg.input().readUTF();
                            String body = msg.input().readUTF();
                            int count = checkCount(msg, msg.input().readInt());
                            String[] options = new String[count];

                            for (int i = 0; i < count; ++i) {
                                options[i] = msg.input().readUTF();
                            }

                            Command2 inviteCommand = null;
                            // A positive clanId adds a command with id 29 whose data is clanId.
                            // Its label is "<<<" when clanId is below inviteId (for example 3
                            // against 5) and ">>>" otherwise (for example 7 against 5). A clanId
                            // of zero or less adds no command.
                            if (clanId > 0) {
                                String msgs = ">>>";
                                if (clanId < inviteId) {
                                    msgs = "<<<";
                                }

                                inviteCommand = new Command2(29, msgs, DialogManager.inbox);
                                inviteCommand.data = new Integer(clanId);
                            }

                            // A nonzero inviterId byte makes the dialog dismissable.
                            boolean dismissable = inviterId != 0;
                            DialogManager.inbox.show(body, title, options, null, inviteCommand, null, dismissable);
                            break;
                        case 4:
                            int listId = msg.input().readInt();
                            byte dismissable2 = msg.input().readByte();
                            String title2 = msg.input().readUTF();
                            // The count is a single byte here. A negative value makes the array
                            // allocation throw, and the catch below drops the message.
                            byte count2 = msg.input().readByte();
                            String[] options2 = new String[count2];
                            byte[] types2 = new byte[count2];

                            for (int i = 0; i < count2; ++i) {
                                options2[i] = msg.input().readUTF();
                                types2[i] = msg.input().readByte();
                            }

                            DialogManager.inbox.show(listId, title2, options2, types2, dismissable2 != 0);
                    }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Rejects a negative count or one larger than the bytes still available, since each following
     * string needs at least its two-byte length. The IOException ends handlePacket through its
     * catch.
     */
    private static int checkCount(Message msg, int count) throws IOException {
        if (count < 0 || count > msg.input().available()) {
            throw new IOException();
        }
        return count;
    }

    /**
     * Leaves image null and frameCount 0, so drawFrame draws nothing.
     */
    public FrameStrip() {
    }

    public FrameStrip(Image image, int frames) {
        // Builds a vertical strip of frames, each the full image width. For example, a 32x96 image
        // with 3 frames gives 32x32 frames. A frames value of 0 throws ArithmeticException.
        this(image, image.getWidth(), image.getHeight() / frames);
    }

    public FrameStrip(Image image, int width, int height) {
        this(image, width, height, false);
    }

    public FrameStrip(Image img, int frameWidth, int frameHeight, boolean horizontal) {
        this.image = img;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.sizeAlongStrip = horizontal ? img.getWidth() : img.getHeight();
        // Integer division drops a partial frame. For example, a 100-pixel strip of 32-pixel
        // frames gives 3 frames at offsets 0, 32 and 64.
        this.frameCount = this.sizeAlongStrip / (horizontal ? frameWidth : frameHeight);
        this.frameOffsets = new int[this.frameCount];

        for (int i = 0; i < this.frameCount; ++i) {
            this.frameOffsets[i] = i * (horizontal ? frameWidth : frameHeight);
        }

        this.horizontal = horizontal;
    }

    public void draw(int frame, int x, int y, int flipFlags, Graphics g) {
        // Draws with transform 0 and anchor 20 (TOP|LEFT).
        this.drawFrame(g, frame, x, y, 0, 20);
    }

    public void drawFrame(Graphics g, int frameIndex, int x, int y, int flipFlags, int anchor) {
        // An index outside 0..frameCount-1 or a null image draws nothing. Vertical strips offset
        // the source y and horizontal ones the source x, with flipFlags passed as the drawRegion
        // transform.
        if (frameIndex >= 0 && frameIndex < this.frameCount && !this.horizontal && this.image != null) {
            g.drawRegion(this.image, 0, this.frameOffsets[frameIndex], this.frameWidth, this.frameHeight, flipFlags, x, y, anchor);
        } else if (frameIndex >= 0 && frameIndex < this.frameCount && this.image != null && this.horizontal) {
            g.drawRegion(this.image, this.frameOffsets[frameIndex], 0, this.frameWidth, this.frameHeight, flipFlags, x, y, anchor);
        }

    }

    public Image getFrame(int frameIndex) {
        // The offset is computed directly rather than read from frameOffsets. For example, frame 2
        // of a vertical strip with 32-pixel frames starts at y 64. A frame lying outside the image
        // makes Image.createImage throw IllegalArgumentException.
        int srcX = this.horizontal ? frameIndex * this.frameWidth : 0;
        int srcY = this.horizontal ? 0 : frameIndex * this.frameHeight;
        return Image.createImage(this.image, srcX, srcY, this.frameWidth, this.frameHeight, 0);
    }
}
