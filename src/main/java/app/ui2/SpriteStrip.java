/*
 * Decodes server packets that open item panels, lists, choice screens, message pages and
 * byte-value lists, chosen by a category byte and then an action byte. An instance also cuts one
 * strip image into equal frames, laid out down the image or, when horizontal, across it. The
 * constructors compute the tile count and each frame's offset, drawFrame checks the range and the
 * image before calling drawRegion, and getFrame copies one frame into a new image.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteStrip {
    public static void handlePacket(Packet packet) {
        // Any read or cast failure ends handling quietly, with no message.
        try {
            // For unknown categories or actions, only these two bytes are read and the rest is
            // ignored.
            byte category = packet.input().readByte();
            byte action = packet.input().readByte();
            switch(category) {
            case 1:
                switch(action) {
                case 1:
                    Alert.clear();
                    int itemId = packet.input().readInt();
                    byte locked = packet.input().readByte();
                    String text = packet.input().readUTF();
                    // Both commands capture itemId in their listeners, so the panel's buttons act
                    // on this item.
                    MenuCommand viewCommand = new MenuCommand(Strings.get(245), new ViewItemAction(itemId));
                    MenuCommand detailCommand = new MenuCommand(Strings.get(177), new ViewDetailAction(itemId));
                    TextPanel panel = new TextPanel(text, null, viewCommand, detailCommand, 0);
                    // A nonzero lock byte makes the panel modal and closable.
                    if(locked != 0) {
                        panel.modal = true;
                        panel.closable = true;
                    }
                    panel.show(false);
                    break;
                case 5:
                    int listId = packet.input().readInt();
                    byte listOption = packet.input().readByte();
                    byte listExtra = packet.input().readByte();
                    String listTitle = packet.input().readUTF();
                    int itemCount = packet.input().readInt();
                    Vector items = new Vector();

                    // Each item has seven fields in order: kind int, label, description, two icon
                    // names, iconType byte and tooltip.
                    for(int i = 0; i < itemCount; ++i) {
                        ItemData item;
                        (item = new ItemData()).kind = packet.input().readInt();
                        item.label = packet.input().readUTF();
                        item.description = packet.input().readUTF();
                        item.iconName = packet.input().readUTF();
                        item.altIconName = packet.input().readUTF();
                        item.iconType = packet.input().readByte();
                        item.tooltip = packet.input().readUTF();
                        items.addElement(item);
                    }

                    // The option and extra bytes become booleans, where nonzero means true.
                    Midlet.screens.openList((byte)1, listId, listTitle, items, listOption != 0, listExtra != 0, null, null, null);
                    break;
                case 9:
                    int choiceId = packet.input().readInt();
                    byte choiceOption = packet.input().readByte();
                    byte choiceExtra = packet.input().readByte();
                    String firstLine = packet.input().readUTF();
                    String secondLine = packet.input().readUTF();
                    int choiceCount = packet.input().readInt();
                    String[] choices = new String[choiceCount];

                    for(int i = 0; i < choiceCount; ++i) {
                        choices[i] = packet.input().readUTF();
                    }

                    // secondLine is passed before firstLine.
                    Midlet.screens.openChoices(choiceId, secondLine, firstLine, choices, choiceOption != 0, choiceExtra != 0);
                    break;
                default:
                    break;
                }
                break;
            case 2:
                switch(action) {
                case 3:
                    int total = packet.input().readInt();
                    byte messageOption = packet.input().readByte();
                    int page = packet.input().readInt();
                    String messageText = packet.input().readUTF();
                    String messageTitle = packet.input().readUTF();
                    int lineCount = packet.input().readInt();
                    String[] lines = new String[lineCount];

                    for(int i = 0; i < lineCount; ++i) {
                        lines[i] = packet.input().readUTF();
                    }

                    // Paging command: forward unless the page lies before the total
                    MenuCommand pageCommand = null;
                    // A page of 0 or less gives no paging command. Page 2 of 5 gives the arrow
                    // <<<, and page 5 of 5 gives >>>. The command goes to Midlet.screens with id
                    // 29 and the page number as data.
                    if(page > 0) {
                        String arrow = ">>>";
                        if(page < total) {
                            arrow = "<<<";
                        }

                        (pageCommand = new MenuCommand(29, arrow, Midlet.screens)).data = new Integer(page);
                    }

                    Midlet.screens.openMessage(messageTitle, messageText, lines, null, pageCommand, null, messageOption != 0);
                    break;
                case 4:
                    int entryId = packet.input().readInt();
                    byte entryOption = packet.input().readByte();
                    String entryTitle = packet.input().readUTF();
                    // The count is a signed byte, so there are at most 127 entries; a negative
                    // count throws when the arrays are made, and the packet is then dropped
                    // silently.
                    byte entryCount = packet.input().readByte();
                    String[] entries = new String[entryCount];
                    byte[] values = new byte[entryCount];

                    for(int i = 0; i < entryCount; ++i) {
                        entries[i] = packet.input().readUTF();
                        values[i] = packet.input().readByte();
                    }

                    Midlet.screens.openBytes(entryId, entryTitle, entries, values, entryOption != 0);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Strip image; when it is null, drawFrame draws nothing.
     */
    private Image image;
    public int tileWidth;
    public int tileHeight;
    public int tileCount;
    /**
     * Image height for vertical strips, image width for horizontal ones.
     */
    private int stripLength;
    /**
     * Pixel start of each frame along the strip.
     */
    private int[] offsets;
    private boolean horizontal = false;

    /**
     * The fourth argument is ignored; the frame is drawn untransformed with anchor 20, TOP|LEFT.
     */
    public void draw(int frame, int x, int y, int unused, Graphics graphics) {
        this.drawFrame(graphics, frame, x, y, 0, 20);
    }

    public void drawFrame(Graphics graphics, int frame, int x, int y, int transform, int anchor) {
        // Frames outside 0..tileCount-1 draw nothing, and so does every frame of a strip made by
        // the empty constructor.
        if(frame >= 0 && frame < this.tileCount && !this.horizontal && this.image != null) {
            graphics.drawRegion(this.image, 0, this.offsets[frame], this.tileWidth, this.tileHeight, transform, x, y, anchor);
        } else if(frame >= 0 && frame < this.tileCount && this.image != null && this.horizontal) {
            graphics.drawRegion(this.image, this.offsets[frame], 0, this.tileWidth, this.tileHeight, transform, x, y, anchor);
        }

    }

    /**
     * Computes the offset directly instead of using offsets and does no range check, so a frame
     * past the strip makes Image.createImage throw IllegalArgumentException.
     */
    public Image getFrame(int frame) {
        int x = this.horizontal?frame * this.tileWidth:0;
        int y = this.horizontal?0:frame * this.tileHeight;
        return Image.createImage(this.image, x, y, this.tileWidth, this.tileHeight, 0);
    }

    /**
     * Builds a vertical strip of frameCount frames, each the full image width and
     * height/frameCount tall. A 64 px tall image with 4 frames gives 16 px tiles; a frameCount of
     * 0 throws ArithmeticException.
     */
    public SpriteStrip(Image image, int frameCount) {
        this(image, image.getWidth(), image.getHeight() / frameCount);
    }

    public SpriteStrip(Image image, int tileWidth, int tileHeight) {
        this(image, tileWidth, tileHeight, false);
    }

    public SpriteStrip(Image image, int tileWidth, int tileHeight, boolean horizontal) {
        this.horizontal = false;
        this.image = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // Frames are laid out along the width when horizontal, otherwise along the height
        this.stripLength = horizontal?image.getWidth():image.getHeight();
        // Integer division drops leftover pixels: a 70 px strip of 16 px tiles holds 4 frames at
        // offsets 0, 16, 32 and 48.
        this.tileCount = this.stripLength / (horizontal?tileWidth:tileHeight);
        this.offsets = new int[this.tileCount];

        for(int i = 0; i < this.tileCount; ++i) {
            this.offsets[i] = i * (horizontal?tileWidth:tileHeight);
        }

        this.horizontal = horizontal;
    }

    /**
     * Leaves image null and tileCount 0, so drawFrame draws nothing.
     */
    public SpriteStrip() {
    }
}
