package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Modal dialog with a title, bulleted word-wrapped lines and an optional header: an image, a row
 * of items, or an image fetched by URL. Every public constructor goes through a private one that
 * sizes and centers the box from the widest line. One variant adds a text field, and the page
 * itself handles the command that sends that text. Held up/down keys set flags that update() turns
 * into scroll targets between 0 and maxHeight - contentHeight. Static accessors expose the items,
 * icon and maxHeight to other classes.
 */
public final class Page extends BaseScreen implements Callback {
    private Image icon;
    private Vector items;
    private byte itemType;
    /**
     * Index 0 is the title and later entries are text lines; wrapped continuation pieces end in
     * five spaces.
     */
    private String[] lines;
    /**
     * Index 0 tracks the scroll-up key and index 1 the scroll-down key, each true while held.
     */
    private boolean[] scrollPressed;
    private int markerY;
    private ScrollState scroller;
    /**
     * Uncapped content height. When it differs from contentHeight, the text can scroll and a
     * blinking arrow is drawn.
     */
    private int maxHeight;

    /**
     * Visible content height, capped at Display2.maxHeight.
     */
    public int contentHeight;
    private InputField inputField;

    /**
     * Font for the body lines; paint falls back to Fonts.font when it is null. The title always
     * uses Fonts.font.
     */
    private Font font;

    /**
     * Item-row variant. It starts from the items Avatar adds for the kind, sends a request for
     * expectedId and installs a ResultCallback as the midlet listener.
     */
    public Page(AppMidlet midlet, int expectedId, byte kind, String title, String[] textLines, Command2 leftCommand, Command2 centerCommand, Command2 rightCommand) {
        // 70 px reserves room for the item row that paintBackground draws 70 px below its top
        // offset.
        this(midlet, title, textLines, leftCommand, centerCommand, rightCommand, 70);
        this.itemType = kind;
        items = new Vector();
        Avatar.addMissingItems(items, this.itemType);
        PacketSender.sendRequest(expectedId);
        AppMidlet.instance.listener = new ResultCallback(this, midlet, expectedId);
    }

    /**
     * Keeps the caller's vector itself as the item list and passes it to Avatar.addMissingItems.
     */
    public Page(AppMidlet midlet, Vector items, byte kind, String title, String[] textLines, Command2 leftCommand, Command2 centerCommand, Command2 rightCommand) {
        this(midlet, title, textLines, leftCommand, centerCommand, rightCommand, 70);
        this.items = items;
        this.itemType = kind;
        Avatar.addMissingItems(this.items, kind);
    }

    /**
     * Reserves 10 px for the header until the image fetched from iconUrl arrives.
     */
    public Page(AppMidlet midlet, String iconUrl, String title, String[] textLines, Command2 leftCommand, Command2 centerCommand, Command2 rightCommand) {
        this(midlet, title, textLines, leftCommand, centerCommand, rightCommand, 10);
        requestLink(iconUrl);
    }

    /**
     * The image must not be null; its height sets the reserved header space.
     */
    public Page(AppMidlet midlet, Image image, String title, String[] textLines, Command2 leftCommand, Command2 centerCommand, Command2 rightCommand) {
        this(midlet, title, textLines, leftCommand, centerCommand, rightCommand, image.getHeight());
        this.icon = image;
    }

    /**
     * Input variant. The center command, of type 0, carries commandData as an Integer, which
     * handle() sends together with the typed text.
     */
    public Page(AppMidlet midlet, int commandData, String iconUrl, String[] textLines, String title, boolean fullScreen) {
        this(midlet, title, textLines, Command2.cancelCommand, null, null, 10);
        font = Fonts.titleFont;
        command = new Command2(0, Strings.get(67), this);
        command.data = new Integer(commandData);
        requestLink(iconUrl);
        // Example of the full-screen sizing: with height 320, lineHeight 20 and gap 4, the box is
        // 300 px tall and maxHeight becomes 300 - 28 = 272.
        if (fullScreen) {
            int h = Display2.height - Layout.lineHeight;
            maxHeight = h - (Layout.lineHeight + (Layout.gap << 1));
            setBounds(x, 0, width, h);
        } else {
            // Otherwise the box grows by one line and two gaps for the field and is recentered
            // vertically.
            int h = height + Layout.lineHeight + (Layout.gap << 1);
            setBounds(x, Display2.centerY - (h >> 1), width, h);
        }
        // The field sits 2 px below the text area and is four gaps narrower than the box.
        inputField = new InputField(Layout.gap, contentHeight + 2, width - (Layout.gap << 2), Layout.lineHeight);
        addComponent(inputField, false);
    }

    /**
     * Shared sizing: the width comes from the widest line plus its bullet and is clamped to the
     * screen. Text is wrapped to that width minus four gaps. The height adds one row per line plus
     * the title and is capped at Display2.maxHeight.
     */
    private Page(AppMidlet midlet, String title, String[] textLines, Command2 leftCommand, Command2 centerCommand, Command2 rightCommand, int baseHeight) {
        int minWidth = Display2.minWidth;
        int maxLen;
        if (textLines != null && textLines.length != 0) {
            int bulletWidth = Fonts.icons.bullet.getWidth() + Layout.gap;
            int maxWidth = 0;
            for (int j = 0; j < textLines.length; j++) {
                int w = Fonts.font.stringWidth(textLines[j]) + bulletWidth;
                if (w > maxWidth) {
                    maxWidth = w;
                }
            }
            maxLen = maxWidth;
        } else {
            maxLen = 0;
        }
        // Example: a widest line of 150 px with gap 4 gives 158. Anything below minWidth is raised
        // to it, and anything wider than the screen becomes screen width minus 8.
        maxLen += Layout.gap << 1;
        if (maxLen < minWidth) {
            maxLen = minWidth;
        }
        if (maxLen > Display2.width) {
            maxLen = Display2.width - (Layout.gap << 1);
        }
        int w = maxLen - (Layout.gap << 2);
        Vector tmp = new Vector();
        for (String line : textLines != null ? textLines : new String[0]) {
            String[] parts = Fonts.font.wrap(line, w);
            int count = parts.length;
            for (int k = 0; k < count; k++) {
                // continuation lines are marked with trailing spaces so no bullet is drawn for them
                if (k > 0) parts[k] = new StringBuffer().append(parts[k]).append("     ").toString();
                tmp.addElement(parts[k]);
            }
        }
        String[] result = new String[tmp.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) tmp.elementAt(i);
        }
        // Two gaps of padding are added to the header space before the text rows are counted.
        baseHeight += Layout.gap << 1;
        contentHeight = baseHeight;

        if (result != null) {
            // One row of font height plus gap for each line and one for the title, plus a line
            // height. Three lines at 12+4 px with base 78 and lineHeight 20 give 78 + 64 + 20 =
            // 162.
            contentHeight = baseHeight + (((((result.length + 1) * (Fonts.font.getHeight() + Layout.gap)) + Layout.lineHeight)));
            this.maxHeight = contentHeight;
        }
        // Only contentHeight is capped; maxHeight keeps the full value, and the difference is the
        // scroll range.
        contentHeight = contentHeight > Display2.maxHeight ? Display2.maxHeight : contentHeight;
        setBounds(Display2.centerX - (maxLen >> 1), Display2.centerY - (contentHeight >> 1), maxLen, contentHeight + 40);
        scrollPressed = new boolean[2];
        // Cancel is the default right command; any non-null argument below overrides left, center
        // or right.
        this.rightCommand = Command2.cancelCommand;
        lines = new String[result.length + 1];
        System.arraycopy(result, 0, lines, 1, result.length);
        lines[0] = title;
        scroller = new ScrollState();

        if (leftCommand != null) {
            this.leftCommand = leftCommand;
        }

        if (centerCommand != null) {
            this.command = centerCommand;
        }

        if (rightCommand != null) {
            this.rightCommand = rightCommand;
        }
    }

    /**
     * Null, empty or single-space URLs are ignored. Otherwise the shared server connection is
     * ensured, an image callback is registered for the URL, and the image is requested under the
     * player's id.
     */
    private void requestLink(String url) {
        if (url == null || url.length() == 0 || " ".equals(url)) return;
        ServerConfig.connect();
        NetworkManager.getInstance().registerCallback(url, new ImageLoadCallback(this, url));
        NetworkManager.getInstance().sendRequest(Session.player.id, url);
    }

    /**
     * Temporarily sets height to the content plus field area so the parent draws dividers for that
     * box, then restores the real height.
     */
    public final void paintDividers() {
        int extraHeight = 0;
        if (inputField != null) {
            extraHeight = Layout.lineHeight + (Layout.gap << 1);
        }
        int h = this.height;
        this.height = contentHeight + extraHeight;
        super.paintDividers();
        this.height = h;
    }

    /**
     * Draws inside a clip inset 2 px from the box. When a field exists, a second clip limits the
     * text to the content area so it never covers the field. The caller's clip is restored at the
     * end.
     */
    public final void paintBackground() {
        int oldClipX = Display2.graphics.getClipX();
        int oldClipY = Display2.graphics.getClipY();
        int oldClipW = Display2.graphics.getClipWidth();
        int oldClipH = Display2.graphics.getClipHeight();

        int extraHeight = inputField != null ? (Layout.lineHeight + (Layout.gap << 1)) : 0;
        Display2.graphics.clipRect(2, 2, width - 4, contentHeight + extraHeight - 4);
        UiPainter.drawTiledBackground(2, 2, width, contentHeight + extraHeight, Display2.graphics);
        if (extraHeight != 0) {
            Display2.graphics.clipRect(2, 2, width - 4, contentHeight - 4);
        }
        // Only textY carries the scroll offset. The header and title stay fixed while the bullet
        // lines scroll.
        int textY = Layout.gap - scroller.value;

        int offsetY = Layout.gap;
        int offsetX = Layout.gap << 1;
        int bulletSize = Fonts.icons.bullet.getWidth() + 2;
        int bulletYOff = Fonts.icons.bullet.getHeight();

        if (font == null) {
            font = Fonts.font;
        }

        int fontHeight = font.getHeight() + Layout.gap;
        if (icon != null) {
            // Subtraction binds tighter than the shift, so this is (width - iconWidth) >> 1, which
            // centers the icon.
            Display2.graphics.drawImage(icon, width - icon.getWidth() >> 1, offsetY, 0);
            offsetY += icon.getHeight() + Layout.gap;

            textY += icon.getHeight() + Layout.gap;
        } else if (items != null) {
            Avatar.drawItems(items, itemType, width >> 1, offsetY + 70, 1, false, 0, 0);

            textY += 70 + Layout.gap;
            offsetY += 70 + Layout.gap;
        }
        if (lines != null && lines.length > 0) {
            // Anchor 17 is HCENTER | TOP, centering the title on the box.
            Fonts.font.drawString(Display2.graphics, lines[0], width >> 1, offsetY + (Layout.gap << 1), 17);
            markerY = offsetY + (Layout.gap << 1) + fontHeight;
            // Two 50 px gradients with swapped colors meet at the center to form the divider under
            // the title.
            ImageCache.drawCachedRect(Display2.graphics, 104906, 6815742, (width >> 1) - 50, markerY, 50, 1, true);
            ImageCache.drawCachedRect(Display2.graphics, 6815742, 104906, width >> 1, markerY, 50, 1, true);

            int cx2 = Display2.graphics.getClipX();
            int cy2 = Display2.graphics.getClipY();
            int cw2 = Display2.graphics.getClipWidth();
            int ch2 = Display2.graphics.getClipHeight();
            // Bullet lines are clipped to start below the title divider, so lines scrolled upward
            // disappear under it.
            Display2.graphics.clipRect(0, offsetY + (Layout.gap << 2) + fontHeight, width, height);
            int textY2 = textY + fontHeight + (Layout.gap << 2);
            int lineTotal = lines.length;

            for (int k = 1; k < lineTotal; k++) {
                // wrapped continuation lines carry no bullet
                if (!lines[k].endsWith("     ")) {
                    Display2.graphics.drawImage(Fonts.icons.bullet, offsetX, textY2 + bulletYOff, 0);
                }
                font.drawString(Display2.graphics, lines[k], offsetX + bulletSize, textY2, 0);
                textY2 += fontHeight;
            }
            Display2.graphics.setClip(cx2, cy2, cw2, ch2);
        }
        Display2.graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        // The arrow blinks: (frame >> 1) % 20 > 5 holds for 14 of every 20 values. Frames 12 to 39
        // show it and frames 0 to 11 hide it.
        if (maxHeight != contentHeight && (((Display2.frame >> 1) % 20) > 5)) {
            Display2.graphics.drawImage(Fonts.icons.arrowDown, width - Fonts.icons.arrowDown.getWidth() >> 1, 1 + contentHeight + extraHeight, 0);
        }
    }

    /**
     * Each update while a key is held moves the scroll target 10 px. It is clamped to 0 at the top
     * and to maxHeight - contentHeight at the bottom, for example 72 when those are 272 and 200.
     * The scroller then advances two ticks per frame.
     */
    public final void update() {
        super.update();
        if (lines != null) {
            if (scrollPressed[0]) {
                if (scroller.value > 0) {
                    scroller.target = scroller.value - 10;
                } else {
                    scroller.target = 0;
                }
            }
            if (scrollPressed[1]) {
                if (scroller.value + contentHeight < maxHeight) {
                    scroller.target = scroller.value + 10;
                } else {
                    scroller.target = maxHeight - contentHeight;
                }
            }
            scroller.update();
            scroller.update();
        }
    }

    /**
     * Code -1 drives scrollPressed[0] and code -2 drives scrollPressed[1]; i == 0 marks the key
     * held and any other i releases it. Every event still reaches the parent.
     */
    public final boolean keyPressed(int i, int code) {
        switch (code) {
            case -2:
                scrollPressed[1] = i == 0;
                break;
            case -1:
                scrollPressed[0] = i == 0;
                break;
            default:
                break;
        }

        return super.keyPressed(i, code);
    }

    /**
     * Acts only on command type 0 on a page that has a field. Empty text shows an alert and keeps
     * the page open. Otherwise it writes bytes 1 and 9, the command data int and the text as UTF,
     * sends the packet, closes the writer and dismisses the page.
     */
    public final void handle(Object obj) {
        Object[] msg = (Object[]) obj;
        Command2 cmd = (Command2) msg[0];
        switch (cmd.type) {
            case 0:
                if (inputField != null) {
                    String text = inputField.getText();
                    if (text.length() == 0) {
                        BaseScreen.showAlert(Strings.get(506), true);
                        break;
                    } else {
                        // cmd.data must be the Integer set by the input constructor.
                        int commandData = ((Integer) cmd.data).intValue();
                        String toSend = text;
                        ByteWriter bw = new ByteWriter(122);
                        try {
                            bw.getOutput().writeByte(1);
                            bw.getOutput().writeByte(9);
                            bw.getOutput().writeInt(commandData);
                            bw.getOutput().writeUTF(toSend);
                        } catch (Exception e) {
                        }
                        Connection.connection.send(bw);
                        bw.close();
                        dismiss();
                        break;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Each setter returns the value it stores; setY and getY act on maxHeight, and getCount
     * returns the item type.
     */
    static Vector setItems(Page page, Vector items) {
        page.items = items;
        return items;
    }

    static Vector getItems(Page page) {
        return page.items;
    }

    static byte getCount(Page page) {
        return page.itemType;
    }

    static Image setImage(Page page, Image image) {
        page.icon = image;
        return image;
    }

    static int setY(Page page, int maxHeight) {
        page.maxHeight = maxHeight;
        return maxHeight;
    }

    static int getY(Page page) {
        return page.maxHeight;
    }

    static Image getIcon(Page page) {
        return page.icon;
    }
}
