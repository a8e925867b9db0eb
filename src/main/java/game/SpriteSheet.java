/*
 * Slices one image strip, a single column by default or a single row, into equal frames and draws
 * or copies them by index. The constructors compute the frame count and each frame's pixel offset
 * once. drawRegionFrame uses those offsets, while getFrame recomputes the position from the index.
 * The static handleServerPacket is a separate path: it reads a category and action byte pair and
 * builds an info box, item list, option list or paged dialog from the rest of the packet.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    private Image sheet;
    /**
     * Pixel offset of each frame along the strip: x for rows, y for columns.
     */
    private int[] frameOffsets;
    public int frameWidth;
    public int frameHeight;
    /**
     * Derived in the constructor from the strip length; leftover pixels that do not fill a whole
     * frame are dropped.
     */
    public int frameCount;

    private int sheetLength; // width or height of the full strip
    private boolean horizontal = false;

    public SpriteSheet() {
    }

    // Each listed string takes at least its two-byte length prefix in the packet
    private static int readStringCount(ByteWriter bw) throws IOException {
        int count = bw.input().readInt();
        // With 9 bytes left, at most 4 entries pass; a negative or larger count throws, and the
        // caller's catch then skips the dialog.
        if (count < 0 || count > bw.input().available() / 2) {
            throw new IOException("Invalid entry count: " + count);
        }
        return count;
    }

    // Reads a server packet and opens the dialog or list it describes
    public static void handleServerPacket(ByteWriter bw) {
        try {
            // Read failures and unknown category or action values are swallowed silently; every
            // show call comes after all reads, so a truncated packet displays nothing.
            byte category = bw.input().readByte();
            byte action = bw.input().readByte();

            switch (category) {
                case 1:
                    switch (action) {
                        case 1: {
                            BaseScreen.clearDialogs();
                            int id = bw.input().readInt();
                            byte flags = bw.input().readByte();
                            String msg = bw.input().readUTF();

                            Command2 leftCmd = new Command2(Strings.get(245), new EnableOptionAction(id));
                            Command2 rightCmd = new Command2(Strings.get(177), new DisableOptionAction(id));
                            InfoBox box = new InfoBox(msg, null, leftCmd, rightCmd, 0);
                            // A nonzero flags byte makes the box persistent and already marked
                            // shown.
                            if (flags != 0) { box.persistent = true; box.shown = true; }
                            box.show(false);
                            break;
                        }
                        case 5: {
                            int id = bw.input().readInt();
                            byte flags = bw.input().readByte();
                            byte mode = bw.input().readByte();
                            String title = bw.input().readUTF();
                            int count = bw.input().readInt();
                            Vector items = new Vector();
                            // Each item is an int kind, four strings, an icon type byte and a
                            // tooltip; the count here is a plain int.
                            for (int i = 0; i < count; i++) {
                                MenuItem item = new MenuItem();
                                item.kind = bw.input().readInt();
                                item.label = bw.input().readUTF();
                                item.description = bw.input().readUTF();
                                item.iconName = bw.input().readUTF();
                                item.altIconName = bw.input().readUTF();
                                item.iconType = bw.input().readByte();
                                item.tooltip = bw.input().readUTF();
                                items.addElement(item);
                            }
                            AppMidlet.instance.showList((byte) 1, id, title, items, flags != 0,
                                mode != 0, null, null, null);
                            break;
                        }
                        case 9: {
                            int id = bw.input().readInt();
                            byte flags = bw.input().readByte();
                            byte mode = bw.input().readByte();
                            String text = bw.input().readUTF();
                            String title = bw.input().readUTF();
                            int count = readStringCount(bw);
                            String[] options = new String[count];
                            for (int i = 0; i < count; i++) {
                                options[i] = bw.input().readUTF();
                            }
                            AppMidlet.instance.showOptions(id, title, text, options, flags != 0, mode != 0);
                            break;
                        }
                    }
                    break;

                case 2:
                    switch (action) {
                        case 4: {
                            int id = bw.input().readInt();
                            byte flags = bw.input().readByte();
                            String title = bw.input().readUTF();
                            // The count is a single byte, followed by label and value pairs.
                            byte count = bw.input().readByte();
                            String[] labels = new String[count];
                            byte[] values = new byte[count];
                            for (int i = 0; i < count; i++) {
                                labels[i] = bw.input().readUTF();
                                values[i] = bw.input().readByte();
                            }
                            AppMidlet.instance.showByteOptions(id, title, labels, values, flags != 0);
                            break;
                        }
                        case 3: {
                            int id = bw.input().readInt();
                            byte flags = bw.input().readByte();
                            int currentPage = bw.input().readInt();
                            String text = bw.input().readUTF();
                            String title = bw.input().readUTF();
                            int count = readStringCount(bw);
                            String[] entries = new String[count];
                            for (int i = 0; i < count; i++) {
                                entries[i] = bw.input().readUTF();
                            }
                            Command2 pageCmd = null;
                            // The page command is added only for a positive page; the arrow
                            // compares the page with the id, e.g. id 5 with page 2 shows "<<<" and
                            // page 7 shows ">>>". Its type 29 and Integer payload are handled by
                            // the midlet.
                            if (currentPage > 0) {
                                String arrow = currentPage < id ? "<<<" : ">>>";
                                pageCmd = new Command2(29, arrow, AppMidlet.instance);
                                pageCmd.data = new Integer(currentPage);
                            }
                            AppMidlet.instance.showDialog(title, text, entries, null, pageCmd, null, flags != 0);
                            break;
                        }
                    }
                    break;
            }
        } catch (Exception e) {}
    }

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this(image, frameWidth, frameHeight, false);
    }

    public SpriteSheet(Image image, int frameWidth, int frameHeight, boolean horizontal) {
        this.sheet = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // A 32x100 vertical strip with 32 px frames gives 3 frames at offsets 0, 32 and 64; the
        // last 4 px are never drawn.
        this.sheetLength = horizontal ? image.getWidth() : image.getHeight();
        this.frameCount = sheetLength / (horizontal ? frameWidth : frameHeight);
        this.frameOffsets = new int[frameCount];
        for (int i = 0; i < frameCount; i++)
            frameOffsets[i] = i * (horizontal ? frameWidth : frameHeight);
        this.horizontal = horizontal;
    }

    public SpriteSheet(Image image, int frames) {
        // Splits the height evenly into the given number of vertical frames; 40x120 with 4 frames
        // gives 40x30 frames.
        this(image, image.getWidth(), image.getHeight() / frames);
    }

    public void drawFrame(int frameIdx, int x, int y, int unused, Graphics g) {
        // Draws untransformed with anchor 20, which is TOP|LEFT in MIDP Graphics.
        drawRegionFrame(g, frameIdx, x, y, 0, 20);
    }

    public void drawRegionFrame(Graphics g, int frameIdx, int destX, int destY, int transform, int anchor) {
        // Out-of-range indices and a missing image draw nothing.
        if (frameIdx < 0 || frameIdx >= frameCount) return;

        if (!horizontal && sheet != null) {
            // Vertical: srcX=0, srcY=frameOffset, srcW=frameWidth, srcH=frameHeight
            g.drawRegion(sheet, 0, frameOffsets[frameIdx],
                frameWidth, frameHeight, transform, destX, destY, anchor);
        } else if (sheet != null) {
            // Horizontal: srcX=frameOffset, srcY=0, srcW=frameWidth, srcH=frameHeight
            g.drawRegion(sheet, frameOffsets[frameIdx], 0,
                frameWidth, frameHeight, transform, destX, destY, anchor);
        }
    }

    public Image getFrame(int frameIdx) {
        int srcX = horizontal ? frameIdx * frameWidth : 0;
        int srcY = horizontal ? 0 : frameIdx * frameHeight;
        // Returns a new image holding only that frame, positioned from the index rather than from
        // frameOffsets.
        return Image.createImage(sheet, srcX, srcY, frameWidth, frameHeight, 0);
    }
}
