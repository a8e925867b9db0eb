/*
 * Cuts a sprite sheet into equal frames laid out in one column or one row, and draws or copies
 * single frames. The constructors compute the frame count and each frame's offset along the sheet.
 * paintFrame draws one region with bounds checks, and getFrame copies one frame into a new Image.
 * parseMessage reads a category byte and a kind byte, then builds a message box, item list, text
 * list, paged text or option list through CommandDialogs.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageStrip {
    private Image image;
    public int frames;
    /**
     * Offset of each frame along the strip, equal to the frame index times the step.
     */
    private int[] offsets;
    public int frameSize;
    /**
     * Length of the strip in pixels: the image width when vertical is set, otherwise the height.
     */
    private int sheetLength;
    private boolean vertical;
    /**
     * Width of one frame in pixels, and also the step between frames when vertical is set.
     */
    public int gap;

    public ImageStrip() {
    }

    public static void parseMessage(Packet packet) {
        // A short or malformed packet throws, and the catch at the end silently ends handling.
        try {
            // Category and kind select the handler. Unknown pairs are ignored.
            byte category = packet.reader().readByte();
            byte kind = packet.reader().readByte();
            switch(category) {
            case 1:
                switch(kind) {
                case 1: {
                    // Category 1, kind 1: open dialogs are closed first, then a box opens with two
                    // commands bound to the request id.
                    Dialog.clearAll();
                    int requestId = packet.reader().readInt();
                    byte modal = packet.reader().readByte();
                    String text = packet.reader().readUTF();
                    Command2 detailCommand = new Command2(Strings2.get(245), new ShowDetailAction(requestId));
                    Command2 infoCommand = new Command2(Strings2.get(177), new ShowInfoAction(requestId));
                    MessageDialog dialog = new MessageDialog(text, (Image)null, detailCommand, infoCommand, 0);
                    // A nonzero byte makes the box modal and visible.
                    if(modal != 0) {
                        dialog.modal = true;
                        dialog.visible = true;
                    }

                    dialog.open(false);
                    return;
                }
                case 5: {
                    int id = packet.reader().readInt();
                    byte firstFlag = packet.reader().readByte();
                    byte secondFlag = packet.reader().readByte();
                    String title = packet.reader().readUTF();
                    int count = packet.reader().readInt();
                    Vector items = new Vector();

                    for(int i = 0; i < count; ++i) {
                        ItemDescriptor item;
                        (item = new ItemDescriptor()).kind = packet.reader().readInt();
                        item.title = packet.reader().readUTF();
                        item.description = packet.reader().readUTF();
                        item.iconName = packet.reader().readUTF();
                        item.altIconName = packet.reader().readUTF();
                        item.iconType = packet.reader().readByte();
                        item.tooltip = packet.reader().readUTF();
                        items.addElement(item);
                    }

                    // Opens mode 1 with the server's id. Each flag byte becomes a boolean, with
                    // nonzero meaning true.
                    CommandDialogs.dialogs.show((byte)1, id, title, items, firstFlag != 0, secondFlag != 0, (Vector)null, (Vector)null, (int[])null);
                    return;
                }
                case 9: {
                    int id = packet.reader().readInt();
                    byte firstFlag = packet.reader().readByte();
                    byte secondFlag = packet.reader().readByte();
                    String title = packet.reader().readUTF();
                    String text = packet.reader().readUTF();
                    int count;
                    // The count is an int read before the lines. A negative count throws, and the
                    // catch ends handling.
                    String[] lines = new String[count = packet.reader().readInt()];

                    for(int i = 0; i < count; ++i) {
                        lines[i] = packet.reader().readUTF();
                    }

                    CommandDialogs.dialogs.show(id, text, title, lines, firstFlag != 0, secondFlag != 0);
                    break;
                }
                default:
                    break;
                }
                break;
            case 2:
                switch(kind) {
                case 3: {
                    int currentPage = packet.reader().readInt();
                    byte flag = packet.reader().readByte();
                    int nextPage = packet.reader().readInt();
                    String title = packet.reader().readUTF();
                    String text = packet.reader().readUTF();
                    int count;
                    String[] lines = new String[count = packet.reader().readInt()];

                    for(int i = 0; i < count; ++i) {
                        lines[i] = packet.reader().readUTF();
                    }

                    Command2 pageCommand = null;
                    // A page command is made only for a positive next page. A number lower than
                    // the current page shows <<< (for example, current 3 and next 2); otherwise it
                    // shows >>>.
                    if(nextPage > 0) {
                        String arrow = ">>>";
                        if(nextPage < currentPage) {
                            arrow = "<<<";
                        }

                        (pageCommand = new Command2(29, arrow, CommandDialogs.dialogs)).data = new Integer(nextPage);
                    }

                    // The page command, with code 29 and the next page as Integer data, fills the
                    // only non-null command slot.
                    CommandDialogs.dialogs.show(text, title, lines, (Command2)null, pageCommand, (Command2)null, flag != 0);
                    break;
                }
                case 4: {
                    int id = packet.reader().readInt();
                    byte flag = packet.reader().readByte();
                    String title = packet.reader().readUTF();
                    byte count;
                    // The option count is a signed byte, so at most 127 options. Each option is a
                    // string followed by its byte value.
                    String[] options = new String[count = packet.reader().readByte()];
                    byte[] values = new byte[count];

                    for(int i = 0; i < count; ++i) {
                        options[i] = packet.reader().readUTF();
                        values[i] = packet.reader().readByte();
                    }

                    CommandDialogs.dialogs.show(id, title, options, values, flag != 0);
                    return;
                }
                default:
                    return;
                }
                break;
            default:
                return;
            }

        } catch(Exception e) {
            ;
        }
    }

    public ImageStrip(Image image, int frameCount) {
        // Frames are stacked down the image: full width, with the height split by frameCount. For
        // example, a 32x96 image with 3 frames gives 32x32 frames at offsets 0, 32 and 64.
        this(image, image.getWidth(), image.getHeight() / frameCount);
    }

    public ImageStrip(Image image, int gap, int frameSize) {
        this(image, gap, frameSize, false);
    }

    public ImageStrip(Image image, int gap, int frameSize, boolean vertical) {
        // The field is held false while offsets are computed and set to the argument at the end.
        // The loop reads the argument directly.
        this.vertical = false;
        this.image = image;
        this.gap = gap;
        this.frameSize = frameSize;
        // With vertical set, frames run along the width and are stepped by gap. Otherwise they run
        // down the height and are stepped by frameSize.
        this.sheetLength = vertical ? image.getWidth() : image.getHeight();
        // Integer division drops any partial frame at the end. For example, a 100-pixel strip with
        // 32-pixel frames gives 3.
        this.frames = this.sheetLength / (vertical ? gap : frameSize);
        this.offsets = new int[this.frames];

        for(int i = 0; i < this.frames; ++i) {
            this.offsets[i] = i * (vertical ? gap : frameSize);
        }

        this.vertical = vertical;
    }

    public void drawFrame(int frame, int x, int y, int unused, Graphics graphics) {
        // Draws with no transform and anchor 20, which is TOP|LEFT.
        this.paintFrame(graphics, frame, x, y, 0, 20);
    }

    public void paintFrame(Graphics graphics, int frame, int x, int y, int transform, int anchor) {
        // An out-of-range frame or a null image draws nothing.
        if(frame >= 0 && frame < this.frames && !this.vertical && this.image != null) {
            // Column layout: x is 0 and y is the frame offset. The region is gap wide and
            // frameSize high.
            graphics.drawRegion(this.image, 0, this.offsets[frame], this.gap, this.frameSize, transform, x, y, anchor);
        } else {
            if(frame >= 0 && frame < this.frames && this.image != null && this.vertical) {
                // Row layout: x is the frame offset and y is 0.
                graphics.drawRegion(this.image, this.offsets[frame], 0, this.gap, this.frameSize, transform, x, y, anchor);
            }

        }
    }

    public Image getFrame(int frame) {
        // The offset is computed here with the same step rules, rather than read from offsets.
        int x = this.vertical ? frame * this.gap : 0;
        int y = this.vertical ? 0 : frame * this.frameSize;
        return Image.createImage(this.image, x, y, this.gap, this.frameSize, 0);
    }
}
