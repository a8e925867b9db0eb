/*
 * Builds a modal dialog that shows a title, a bulleted list of wrapped option lines and,
 * optionally, an image, an item strip drawn by Player, or a text input whose content is sent to
 * the server. The private constructor does all sizing and line wrapping, and the public
 * constructors then add their own content: a request through NetworkDispatcher, a filled item
 * Vector, or an image. drawSelf, update and handlePress share the scroll state, where held up/down
 * keys move `scroller` toward a target that is clamped by `contentHeight - height`. The static
 * accessors let the loading callbacks fill in the image, items and height once their data arrives.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class OptionDialog extends Dialog implements CommandHandler {
    /**
     * Index 0 holds the title and later entries hold the wrapped option lines; a continuation line
     * ends with five spaces so drawSelf skips its bullet.
     */
    private String[] lines;
    private TextRenderer font;
    /**
     * Height of the scrollable text area, capped at Screen.maxDialogHeight; the input field area,
     * when present, lies below it.
     */
    public int height;
    /**
     * Full height of the content; when it differs from `height`, the blinking scroll arrow is
     * drawn and scrolling down is allowed.
     */
    private int contentHeight;
    private ScrollOffset scroller;

    /**
     * Entry 0 is the up key and entry 1 the down key, set by handlePress while the key is held.
     */
    private boolean[] scrollPressed;
    private int textY;
    private InputField textBox;
    private Image image;

    private Vector items;
    private byte mode;

    /**
     * Input dialog: the center command has id 0 and carries `index` as its data, which
     * handleCommand later reads and writes into the packet.
     */
    public OptionDialog(Midlet midlet, int index, String text, String[] options, String title, boolean showInput) {
        this(midlet, title, options, MenuCommand.DEFAULT, null, null, 10);
        font = Assets.altFont;
        centerCommand = new MenuCommand(0, Strings.get(67), this);
        centerCommand.data = new Integer(index);
        loadText(text);
        if (showInput) {
            // With input shown, the box runs from the top of the screen down to one field height
            // above its bottom.
            int totalHeight = Screen.height - Layout.fieldHeight;
            contentHeight = totalHeight - (Layout.fieldHeight + (Layout.padding << 1));
            setBounds(boxX, 0, boxWidth, totalHeight);
        } else {
            int totalHeight = boxHeight + Layout.fieldHeight + (Layout.padding << 1);
            setBounds(boxX, Screen.centerY - (totalHeight >> 1), boxWidth, totalHeight);
        }
        // The input field sits just below the text area and is narrowed by two paddings on each
        // side.
        textBox = new InputField(Layout.padding, height + 2, boxWidth - (Layout.padding << 2), Layout.fieldHeight);
        addField(textBox, false);
    }

    /**
     * The content height of 70 matches the 70 pixels that drawSelf reserves above the lines for
     * Player.drawItems.
     */
    public OptionDialog(Midlet midlet, Vector items, byte mode, String title, String[] options, MenuCommand left, MenuCommand center, MenuCommand right) {
        this(midlet, title, options, left, center, right, 70);
        this.items = items;
        this.mode = mode;
        Player.fillItems(this.items, mode);
    }

    public OptionDialog(Midlet midlet, int index, byte mode, String title, String[] options, MenuCommand left, MenuCommand center, MenuCommand right) {
        this(midlet, title, options, left, center, right, 70);
        this.mode = mode;
        this.items = new Vector();
        Player.fillItems(items, this.mode);
        Bounds.prepare(index);
        // Replaces whatever callback Midlet.instance held with one bound to this dialog and index.
        Midlet.instance.callback = new IndexedListCallback(this, midlet, index);
    }

    public OptionDialog(Midlet midlet, String text, String title, String[] options, MenuCommand left, MenuCommand center, MenuCommand right) {
        this(midlet, title, options, left, center, right, 10);
        loadText(text);
    }

    public OptionDialog(Midlet midlet, Image image, String title, String[] options, MenuCommand left, MenuCommand center, MenuCommand right) {
        // `image` must be non-null, because its height sizes the content area.
        this(midlet, title, options, left, center, right, image.getHeight());
        this.image = image;
    }

    /**
     * Width example: with option widths 60 and 90, a bullet 8 wide and padding 4, each width grows
     * by 12, the widest becomes 102, and adding two paddings gives 110, which is raised to
     * Screen.minDialogWidth if smaller.
     */
    private OptionDialog(Midlet midlet, String title, String[] options, MenuCommand left, MenuCommand center, MenuCommand right, int contentHeight) {
        int minWidth = Screen.minDialogWidth;
        int totalHeight;
        String[] rawOptions = options;
        int maxWidth = 0;
        if (rawOptions != null && rawOptions.length != 0) {
            int maxTextWidth = 0;
            int iconWidth = Assets.images.bullet.getWidth() + Layout.padding;
            for (int i = 0; i < rawOptions.length; i++) {
                int textWidth = Assets.font.stringWidth(rawOptions[i]);
                if ((textWidth += iconWidth) > maxTextWidth) {
                    maxTextWidth = textWidth;
                }
            }

            maxWidth = maxTextWidth;
        }

        // The side padding is added even when there are no options, so an empty dialog still gets
        // minDialogWidth.
        if ((maxWidth += (Layout.padding << 1)) < minWidth) {
            maxWidth = minWidth;
        }

        if (maxWidth > Screen.width) {
            maxWidth = Screen.width - (Layout.padding << 1);
        }

        TextRenderer renderer = Assets.font;
        // Text wraps four paddings narrower than the box, leaving room for the bullet indent.
        int wrapWidth = maxWidth - (Layout.padding << 2);
        Vector wrappedLines = new Vector();
        // A null options array is treated as empty, so `lines` ends up holding only the title.
        for (String line : rawOptions != null ? rawOptions : new String[0]) {
            String[] wrapped = renderer.wrap(line, wrapWidth);
            int wrappedCount = wrapped.length;
            for (int i = 0; i < wrappedCount; i++) {
                // Continuation lines are marked with a trailing suffix so no bullet is drawn for them
                if (i > 0) {
                    String original = wrapped[i];
                    wrapped[i] = original + "     ";
                }
                wrappedLines.addElement(wrapped[i]);
            }
        }

        int totalLines = wrappedLines.size();
        String[] wrappedLinesArray = new String[totalLines];

        for (int i = 0; i < totalLines; i++) {
            wrappedLinesArray[i] = (String) wrappedLines.elementAt(i);
        }

        rawOptions = wrappedLinesArray;
        totalHeight = contentHeight + (Layout.padding << 1);
        height = totalHeight;

        if (rawOptions != null) {
            // The extra row is for the title line.
            int contentTotal = (rawOptions.length + 1);
            int lineHeight = renderer.getCharHeight() + Layout.padding;
            // Example: contentHeight 10, padding 4, three wrapped lines, char height 12 and field
            // height 20 give 18 + 4*16 + 20 = 102. If the cap is 80, height becomes 80 while
            // contentHeight stays 102, so the content scrolls.
            this.height = totalHeight + contentTotal * lineHeight + Layout.fieldHeight;
            this.contentHeight = this.height;
        }

        this.height = this.height > Screen.maxDialogHeight ? Screen.maxDialogHeight : this.height;
        // The bounds are 40 pixels taller than the text area, which leaves space below it for the
        // scroll arrow and the input field.
        setBounds(Screen.centerX - (maxWidth >> 1), Screen.centerY - (this.height >> 1), maxWidth, this.height + 40);
        this.scrollPressed = new boolean[2];
        this.rightCommand = MenuCommand.DEFAULT;
        this.lines = new String[rawOptions.length + 1];
        System.arraycopy(rawOptions, 0, this.lines, 1, rawOptions.length);
        this.lines[0] = title;
        this.scroller = new ScrollOffset();
        if (left != null) {
            this.leftCommand = left;
        }

        if (center != null) {
            this.centerCommand = center;
        }
        if (right != null) {
            this.rightCommand = right;
        }
    }

    private void loadText(String path) {
        // Null, empty or single-space paths send no request.
        if (path != null && path.length() != 0 && !" ".equals(path)) {
            Cleanup.connect();
            // The task is registered under the path before the request is sent, so the response
            // can be matched to this dialog.
            NetworkDispatcher.getInstance().register(path, new ImageTask(this, path));
            NetworkDispatcher.getInstance().sendRequest(AppConfig.currentServer.address, path);
        }
    }

    public final void onLayout() {
        // The layout must see the whole panel, so boxHeight is swapped for the text area plus the
        // input area during super.onLayout and then restored.
        int extra = textBox != null ? Layout.fieldHeight + (Layout.padding << 1) : 0;
        int savedHeight = boxHeight;
        boxHeight = height + extra;
        super.onLayout();
        boxHeight = savedHeight;
    }

    public final void drawSelf() {
        int prevClipX = Screen.graphics.getClipX();
        int prevClipY = Screen.graphics.getClipY();
        int prevClipW = Screen.graphics.getClipWidth();
        int prevClipH = Screen.graphics.getClipHeight();
        int extra = textBox != null ? Layout.fieldHeight + (Layout.padding << 1) : 0;
        // The outer clip covers the panel; when an input field exists, it is narrowed below to the
        // text area so scrolled lines never draw over the field.
        Screen.graphics.clipRect(2, 2, boxWidth - 4, height + extra - 4);
        Hud.drawTiledPanel(2, 2, boxWidth, height + extra, Screen.graphics);
        if (extra != 0) {
            Screen.graphics.clipRect(2, 2, boxWidth - 4, height - 4);
        }

        // yOffsetOpt1 moves with the scroll offset and positions the option lines, while
        // yOffsetOpt2 stays fixed for the image, items and title.
        int yOffsetOpt1 = 0 + (Layout.padding - scroller.current);
        int yOffsetOpt2 = 0 + Layout.padding;
        int lineX = Layout.padding << 1;
        int iconWidth = Assets.images.bullet.getWidth() + 2;
        int selHeight = Assets.images.bullet.getHeight();
        font = font == null ? Assets.font : font;
        int lineHeight = font.getCharHeight() + Layout.padding;

        if (image != null) {
            // The shift binds after the subtraction, so this is (boxWidth - width) / 2, which
            // centers the image.
            Screen.graphics.drawImage(image, boxWidth - image.getWidth() >> 1, yOffsetOpt2, 0);
            yOffsetOpt2 += image.getHeight() + Layout.padding;
            yOffsetOpt1 += image.getHeight() + Layout.padding;
        } else if (items != null) {
            Player.drawItems(items, mode, boxWidth >> 1, yOffsetOpt2 + 70, 1, false, 0, 0);
            yOffsetOpt1 += 70 + Layout.padding;
            yOffsetOpt2 += 70 + Layout.padding;
        }

        if (lines != null && lines.length > 0) {
            // Anchor 17 is HCENTER | TOP, so the title is centered on the box.
            Assets.font.drawText(Screen.graphics, lines[0], boxWidth >> 1, yOffsetOpt2 + (Layout.padding << 1), 17);
            textY = yOffsetOpt2 + (Layout.padding << 1) + lineHeight;
            // Two 50-pixel gradient strips meet at the center to form the separator under the
            // title.
            GradientPainter.drawGradientRect(Screen.graphics, 104906, 6815742, (boxWidth >> 1) - 50, textY, 50, 1, true);
            GradientPainter.drawGradientRect(Screen.graphics, 6815742, 104906, boxWidth >> 1, textY, 50, 1, true);
            int prevClip2X = Screen.graphics.getClipX();
            int prevClip2Y = Screen.graphics.getClipY();
            int prevClip2W = Screen.graphics.getClipWidth();
            int prevClip2H = Screen.graphics.getClipHeight();
            // Option lines are clipped to start below the separator, so lines scrolled upward
            // disappear under the title.
            Screen.graphics.clipRect(0, yOffsetOpt2 + (Layout.padding << 2) + lineHeight, boxWidth, boxHeight);
            yOffsetOpt1 += lineHeight + (Layout.padding << 2);
            int lineCount = lines.length;
            for (int i = 1; i < lineCount; i++) {
                if (!lines[i].endsWith("     ")) {
                    Screen.graphics.drawImage(Assets.images.bullet, lineX, yOffsetOpt1 + selHeight, 0);
                }
                font.drawText(Screen.graphics, lines[i], lineX + iconWidth, yOffsetOpt1, 0);
                yOffsetOpt1 += lineHeight;
            }
            Screen.graphics.setClip(prevClip2X, prevClip2Y, prevClip2W, prevClip2H);
        }
        Screen.graphics.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
        // The arrow blinks: (frameCount >> 1) % 20 exceeds 5 for 14 of every 20 steps, so it shows
        // for 28 of every 40 frames.
        if (contentHeight != height && ((Screen.frameCount >> 1) % 20) > 5) {
            Screen.graphics.drawImage(Assets.images.scrollArrow, boxWidth - Assets.images.scrollArrow.getWidth() >> 1, height + 1 + extra, 0);
        }
    }


    /**
     * Each update asks for 10 pixels of movement while a key is held, then steps the scroller
     * twice toward that target.
     */
    public final void update() {
        super.update();
        if (lines != null) {
            if (scrollPressed[0]) {
                // The up target is clamped to 0 only once `current` has reached 0.
                if (scroller.current > 0) {
                    scroller.target = scroller.current - 10;
                } else {
                    scroller.target = 0;
                }
            }

            if (scrollPressed[1]) {
                // The down target stops at contentHeight - height, which shows the last row at the
                // bottom.
                if (scroller.current + height < contentHeight) {
                    scroller.target = scroller.current + 10;
                } else {
                    scroller.target = contentHeight - height;
                }
            }

            scroller.step();
            scroller.step();
        }
    }

    public final boolean handlePress(int x, int y) {
        // y of -1 or -2 picks the up or down key; x of 0 marks the key as held, and any other x
        // clears it. Every event still reaches super.
        switch (y) {
            case -1 -> scrollPressed[0] = x == 0;
            case -2 -> scrollPressed[1] = x == 0;
            default -> {
            }
        }
        return super.handlePress(x, y);
    }

    /**
     * `data` is an Object[] with the MenuCommand at index 0. Only id 0 is handled, and only when
     * an input field exists.
     */
    public final void handleCommand(Object data) {
        Object[] payload = (Object[]) data;
        MenuCommand command = (MenuCommand) payload[0];
        switch (command.id) {
            case 0:
                if (textBox != null) {
                    String text = textBox.getText();
                    // Empty input shows a warning and keeps the dialog open.
                    if (text.length() == 0) {
                        String warn = Strings.get(506);
                        Dialog.showWarning(warn, true);
                    } else {
                        int id = ((Integer) command.data).intValue();
                        Packet packet = new Packet(122);
                        // Write failures are ignored, and the packet is still sent, released and
                        // the dialog dismissed.
                        try {
                            packet.writer().writeByte(1);
                            packet.writer().writeByte(9);
                            packet.writer().writeInt(id);
                            packet.writer().writeUTF(text);
                        } catch (Exception e) {
                        }
                        Network.connection.send(packet);
                        packet.release();
                        dismiss();
                    }
                }
                break;
        }
    }

    // Accessors used by the loading callbacks
    static Vector setItems(OptionDialog dialog, Vector items) {
        dialog.items = items;
        return items;
    }

    static Vector getItems(OptionDialog dialog) {
        return dialog.items;
    }

    static byte getMode(OptionDialog dialog) {
        return dialog.mode;
    }

    static Image setImage(OptionDialog dialog, Image image) {
        dialog.image = image;
        return image;
    }

    /**
     * Callbacks set this once the content size is known, which turns on the scroll arrow and the
     * down-scroll limit.
     */
    static int setContentHeight(OptionDialog dialog, int contentHeight) {
        dialog.contentHeight = contentHeight;
        return contentHeight;
    }

    static int getContentHeight(OptionDialog dialog) {
        return dialog.contentHeight;
    }

    static Image getImage(OptionDialog dialog) {
        return dialog.image;
    }
}
