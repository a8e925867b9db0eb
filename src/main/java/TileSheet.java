/*
 * Cuts one image into equal frames along a single axis and draws or extracts them by index. It
 * also carries a static handler that reads a group byte and a kind byte from a packet, then opens
 * dialogs, lists or option screens through DebugHelper.dialogs. Frames stack down the image height
 * by default, or run across its width when the vertical flag is set; frameOffsets holds each
 * frame's start along that axis. paintFrame is the bounds-checked drawing path that drawFrame
 * uses, while getFrame copies one frame into a new image.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSheet {
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    private Image sheetImage;
    /**
     * Start of each frame along the stacking axis, one entry per frame.
     */
    private int[] frameOffsets;
    /**
     * Image size along the stacking axis: the width when vertical, the height otherwise.
     */
    private int sheetLength;
    /**
     * true takes frames side by side along x; false takes them along y.
     */
    private boolean vertical = false;

    public static void handlePacket(Packet packet) {
        // Any read error silently drops the rest of the packet, and anything already shown stays.
        try {
            byte group = packet.reader().readByte();
            byte kind = packet.reader().readByte();
            switch (group) {
                case 1: {
                    switch (kind) {
                        case 1: {
                            Dialog2.clear();
                            int targetId = packet.reader().readInt();
                            byte locked = packet.reader().readByte();
                            String message = packet.reader().readUTF();
                            MenuCommand menuCommand = new MenuCommand(Strings.get(245), new PrimaryChoiceAction(targetId));
                            MenuCommand menuCommand2 = new MenuCommand(Strings.get(177), new SecondaryChoiceAction(targetId));
                            TextPanel textPanel = new TextPanel(message, null, menuCommand, menuCommand2, 0);
                            // A non-zero lock byte makes the panel closable and modal.
                            if (locked != 0) {
                                textPanel.closable = true;
                                textPanel.modal = true;
                            }
                            textPanel.show(false);
                            break;
                        }
                        case 9: {
                            int listId = packet.reader().readInt();
                            byte firstFlag = packet.reader().readByte();
                            byte secondFlag = packet.reader().readByte();
                            String first = packet.reader().readUTF();
                            String second = packet.reader().readUTF();
                            int count = packet.reader().readInt();
                            // The count comes from the packet; a negative value throws and ends
                            // handling through the outer catch.
                            String[] lines = new String[count];
                            for (int i = 0; i < count; ++i) {
                                lines[i] = packet.reader().readUTF();
                            }
                            DebugHelper.dialogs.showList(listId, second, first, lines, firstFlag != 0, secondFlag != 0);
                            break;
                        }
                        case 5: {
                            int dialogId = packet.reader().readInt();
                            byte firstFlag = packet.reader().readByte();
                            byte secondFlag = packet.reader().readByte();
                            String title = packet.reader().readUTF();
                            int count = packet.reader().readInt();
                            Vector vector = new Vector();
                            // Each item is read in a fixed order: int kind, label, description,
                            // two icon names, an icon-type byte and a tooltip.
                            for (int i = 0; i < count; ++i) {
                                ItemDescriptor itemDescriptor = new ItemDescriptor();
                                itemDescriptor.kind = packet.reader().readInt();
                                itemDescriptor.label = packet.reader().readUTF();
                                itemDescriptor.description = packet.reader().readUTF();
                                itemDescriptor.iconName = packet.reader().readUTF();
                                itemDescriptor.altIconName = packet.reader().readUTF();
                                itemDescriptor.iconType = packet.reader().readByte();
                                itemDescriptor.tooltip = packet.reader().readUTF();
                                vector.addElement(itemDescriptor);
                            }
                            DebugHelper.dialogs.showDialog((byte)1, dialogId, title, vector, firstFlag != 0, secondFlag != 0, null, null, null);
                        }
                    }
                    break;
                }
                case 2: {
                    switch (kind) {
                        case 4: {
                            int dialogId = packet.reader().readInt();
                            byte flag = packet.reader().readByte();
                            String title = packet.reader().readUTF();
                            // Here the count is one signed byte, so there are at most 127 lines,
                            // each followed by one value byte.
                            byte count = packet.reader().readByte();
                            String[] lines = new String[count];
                            byte[] values = new byte[count];
                            for (int i = 0; i < count; ++i) {
                                lines[i] = packet.reader().readUTF();
                                values[i] = packet.reader().readByte();
                            }
                            DebugHelper.dialogs.showBytes(dialogId, title, lines, values, flag != 0);
                            break;
                        }
                        case 3: {
                            int currentPage = packet.reader().readInt();
                            byte flag = packet.reader().readByte();
                            int nextPage = packet.reader().readInt();
                            String first = packet.reader().readUTF();
                            String second = packet.reader().readUTF();
                            int count = packet.reader().readInt();
                            String[] lines = new String[count];
                            for (int i = 0; i < count; ++i) {
                                lines[i] = packet.reader().readUTF();
                            }
                            MenuCommand pageCommand = null;
                            // a page command is offered only when another page exists
                            if (nextPage > 0) {
                                String arrow = ">>>";
                                // The arrow points back only when the next page number is lower
                                // than the current one: current 3 and next 2 give <<<, while next
                                // 4, or an equal number, gives >>>.
                                if (nextPage < currentPage) {
                                    arrow = "<<<";
                                }
                                // Command id 29 goes to DebugHelper.dialogs, with the target page
                                // as Integer data.
                                pageCommand = new MenuCommand(29, arrow, DebugHelper.dialogs);
                                pageCommand.data = new Integer(nextPage);
                            }
                            DebugHelper.dialogs.showOptions(second, first, lines, null, pageCommand, null, flag != 0);
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception exception) {
        }
    }

    public TileSheet() {
    }

    public TileSheet(Image image, int n, int n2) {
        // Defaults to stacking frames down the height.
        this(image, n, n2, false);
    }

    public TileSheet(Image sheetImage, int frameWidth, int frameHeight, boolean vertical) {
        this.sheetImage = sheetImage;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // For a 32x64 image with frameHeight 16 and vertical false, sheetLength is 64, frameCount
        // is 4 and the offsets are 0, 16, 32 and 48. Leftover pixels that do not fill a frame are
        // ignored, and a frame size of 0 on the stacking axis throws ArithmeticException.
        this.sheetLength = vertical ? sheetImage.getWidth() : sheetImage.getHeight();
        this.frameCount = this.sheetLength / (vertical ? this.frameWidth : this.frameHeight);
        this.frameOffsets = new int[this.frameCount];
        for (int i = 0; i < this.frameCount; ++i) {
            this.frameOffsets[i] = i * (vertical ? this.frameWidth : this.frameHeight);
        }
        this.vertical = vertical;
    }

    public TileSheet(Image image, int n) {
        // Splits the image into n rows of full width. With a height of 100 and n of 3, each frame
        // is 33 high and frameCount is 100 / 33 = 3.
        this(image, image.getWidth(), image.getHeight() / n);
    }

    public void drawFrame(int n, int n2, int n3, int n4, Graphics graphics) {
        // n4 is ignored; frames are drawn untransformed with anchor 20, which is TOP|LEFT.
        this.paintFrame(graphics, n, n2, n3, 0, 20);
    }

    public void paintFrame(Graphics graphics, int n, int n2, int n3, int n4, int n5) {
        // An index outside 0..frameCount-1 or a null image draws nothing; n4 is passed as the
        // drawRegion transform and n5 as the anchor.
        if (n >= 0 && n < this.frameCount && !this.vertical && this.sheetImage != null) {
            graphics.drawRegion(this.sheetImage, 0, this.frameOffsets[n], this.frameWidth, this.frameHeight, n4, n2, n3, n5);
        } else if (n >= 0 && n < this.frameCount && this.sheetImage != null && this.vertical) {
            graphics.drawRegion(this.sheetImage, this.frameOffsets[n], 0, this.frameWidth, this.frameHeight, n4, n2, n3, n5);
        }
    }

    public Image getFrame(int n) {
        // Offsets are computed from the index instead of read from frameOffsets, and there is no
        // range check like the one in paintFrame.
        int n2 = this.vertical ? n * this.frameWidth : 0;
        int n3 = this.vertical ? 0 : n * this.frameHeight;
        return Image.createImage(this.sheetImage, n2, n3, this.frameWidth, this.frameHeight, 0);
    }
}
