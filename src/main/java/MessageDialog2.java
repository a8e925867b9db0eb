/*
 * Scrollable dialog showing a title, a bulleted list of wrapped text lines, and above them either
 * an image or a row of items. The private constructor sizes the dialog from the widest entry and
 * builds lines with the title at index 0. The public constructors add an image, an item list, an
 * image requested through MessageRouter, or an input box whose text is sent as a packet on OK.
 * handleKeyState records held scroll keys, updateScroll moves the ScrollOffset from them, and
 * render draws the list shifted by its current value.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MessageDialog2 extends Dialog2 implements CommandListener2
{

    /**
     * Title at index 0, then the wrapped entries; continuation lines end with five spaces, so
     * render draws no bullet for them.
     */
    private String lines[];

    /**
     * Index 0 is true while the up key is held and index 1 while the down key is held, both set by
     * handleKeyState.
     */
    private boolean scrollPressed[];

    /**
     * Full, uncapped content height. When it differs from contentHeight a blinking arrow is drawn,
     * and downward scrolling stops at scrollLimit minus contentHeight.
     */
    private int scrollLimit;

    /**
     * Y of the gradient rule under the title, recomputed on every render.
     */
    private int separatorY;

    private ScrollOffset scroller;

    private InputBox inputField;

    private Image image;

    /**
     * Item type handed to ItemView for both loading and drawing the items.
     */
    private byte type;

    private Vector items;

    private BitmapFont font;

    /**
     * Visible content height, capped at Display2.maxDialogHeight.
     */
    public int contentHeight;

    /**
     * Input variant: i becomes the OK command's data and is later written into the packet as an
     * int. With flag set, the dialog starts at the top and is the screen height minus one input
     * row tall, and scrollLimit is that height minus one more input row and two margins. Otherwise
     * the height is viewHeight plus an input row and two margins, centred vertically.
     */
    public MessageDialog2(Debug ldh, int i, String s, String as[], String s2, boolean flag)
    {
        this(ldh, s2, as, MenuCommand.backCommand, null, null, 10);
        font = Assets.messageFont;
        // Id 0 is the only command id that execute acts on.
        okCommand = new MenuCommand(0, Strings2.get(67), this);
        okCommand.data = new Integer(i);
        loadContent(s);
        if(flag)
        {
            int j = Display2.screenHeight - Metrics.inputHeight;
            scrollLimit = j - (Metrics.inputHeight + (Metrics.margin << 1));
            setBounds(posX, 0, width, j);
        } else
        {
            int k = viewHeight + Metrics.inputHeight + (Metrics.margin << 1);
            setBounds(posX, Display2.centerY - (k >> 1), width, k);
        }
        // The input box sits just below the content, two pixels past contentHeight.
        inputField = new InputBox(Metrics.margin, contentHeight + 2, width - (Metrics.margin << 2), Metrics.inputHeight);
        addComponent(inputField, false);
    }

    public MessageDialog2(Debug ldh, String s, String s1, String as[], MenuCommand menucommand, MenuCommand menucommand1, MenuCommand menucommand2)
    {
        this(ldh, s1, as, menucommand, menucommand1, menucommand2, 10);
        loadContent(s);
    }

    /**
     * Sends request i, then installs an IndexedListCallback bound to this dialog and i on
     * Debug.instance; 70 reserves the height of the item row.
     */
    public MessageDialog2(Debug ldh, int i, byte byte0, String s, String as[], MenuCommand menucommand, MenuCommand menucommand1, MenuCommand menucommand2)
    {
        this(ldh, s, as, menucommand, menucommand1, menucommand2, 70);
        type = byte0;
        items = new Vector();
        ItemView.load(items, type);
        Requests.sendRequest(i);
        Debug.instance.callback = new IndexedListCallback(this, ldh, i);
    }

    public MessageDialog2(Debug ldh, Vector vector, byte byte0, String s, String as[], MenuCommand menucommand, MenuCommand menucommand1, MenuCommand menucommand2)
    {
        this(ldh, s, as, menucommand, menucommand1, menucommand2, 70);
        items = vector;
        type = byte0;
        ItemView.load(items, type);
    }

    /**
     * The image height is the space reserved above the title.
     */
    public MessageDialog2(Debug ldh, Image image1, String s, String as[], MenuCommand menucommand, MenuCommand menucommand1, MenuCommand menucommand2)
    {
        this(ldh, s, as, menucommand, menucommand1, menucommand2, image1.getHeight());
        image = image1;
    }

    /**
     * Width is the widest entry plus bullet width and one margin, then plus two margins, and at
     * least minDialogWidth. If that exceeds the screen, it becomes the screen width minus two
     * margins. For example, with text 100, bullet 8 and margin 4: 100+12=112, then 112+8=120,
     * raised to minDialogWidth if that is larger.
     */
    private MessageDialog2(Debug ldh, String s, String as[], MenuCommand menucommand, MenuCommand menucommand1, MenuCommand menucommand2, int i)
    {
        int j = Display2.minDialogWidth;
        int textWidth;
        if(as != null && as.length != 0)
        {
            int k = Assets.images.bullet.getWidth() + Metrics.margin;
            int i1 = 0;
            for(int k1 = 0; k1 < as.length; k1++)
            {
                int l1;
                if((l1 = Assets.mainFont.stringWidth(as[k1]) + k) > i1)
                    i1 = l1;
            }

            textWidth = i1;
        } else
        {
            textWidth = 0;
        }
        int k;
        if((k = textWidth + (Metrics.margin << 1)) < j)
            k = j;
        if(k > Display2.screenWidth)
            k = Display2.screenWidth - (Metrics.margin << 1);
        BitmapFont font2 = Assets.mainFont;
        Vector vector = new Vector();
        // Text wraps at the dialog width minus four margins, which leaves room for the bullet
        // indent.
        int i2 = k - (Metrics.margin << 2);
        // wrap each entry; continuation lines are marked by a trailing run of spaces
        for(int j2 = 0; as != null && j2 < as.length; j2++)
        {
            String as3[];
            int k2 = (as3 = font2.wrap(as[j2], i2)).length;
            for(int l2 = 0; l2 < k2; l2++)
            {
                if(l2 > 0)
                    as3[l2] = as3[l2] + "     ";
                vector.addElement(as3[l2]);
            }

        }

        String as4[] = new String[vector.size()];
        for(int m = 0; m < as4.length; m++)
            as4[m] = (String)vector.elementAt(m);

        // i is the height reserved for an image or item row above the title.
        int j1 = i + (Metrics.margin << 1);
        contentHeight = j1;
        if(as4 != null)
        {
            // One row for each line plus one for the title, each font height plus margin, then one
            // input row. For example, reserved 10, margin 4, font 12 and 3 lines give 18 + 4*16 +
            // inputHeight.
            contentHeight = j1 + ((as4.length + 1) * (Assets.mainFont.height() + Metrics.margin) + Metrics.inputHeight);
            scrollLimit = contentHeight;
        }
        contentHeight = contentHeight <= Display2.maxDialogHeight ? contentHeight : Display2.maxDialogHeight;
        j1 = contentHeight;
        // Centred on the capped height, with 40 extra pixels of height beyond it.
        setBounds(Display2.centerX - (k >> 1), Display2.centerY - (j1 >> 1), k, j1 + 40);
        scrollPressed = new boolean[2];
        backCommand = MenuCommand.backCommand;
        lines = new String[as4.length + 1];
        System.arraycopy(as4, 0, lines, 1, as4.length);
        lines[0] = s;
        scroller = new ScrollOffset();
        // A null argument keeps the default command already in place.
        if(menucommand != null)
            leftCommand = menucommand;
        if(menucommand1 != null)
            okCommand = menucommand1;
        if(menucommand2 != null)
            backCommand = menucommand2;
    }

    /**
     * Null, empty or single-space keys load nothing. Otherwise it connects the shared session if
     * needed, registers an ImageLoadCallback under key s, then sends the request with the user id;
     * registering first means the handler exists before the request goes out.
     */
    private void loadContent(String s)
    {
        if(s == null || s.length() == 0 || " ".equals(s))
        {
            return;
        } else
        {
            Loader.connect();
            MessageRouter.getInstance().registerHandler(s, new ImageLoadCallback(this, s));
            MessageRouter.getInstance().sendRequest(Game.user.id, s);
            return;
        }
    }

    /**
     * Temporarily sets viewHeight to contentHeight plus the input row so the superclass lays out
     * over that height, then restores the old value.
     */
    public final void updateLayout()
    {
        int i = 0;
        if(inputField != null)
            i = Metrics.inputHeight + (Metrics.margin << 1);
        int j = viewHeight;
        viewHeight = contentHeight + i;
        super.updateLayout();
        viewHeight = j;
    }

    /**
     * Saves the caller's clip, tiles the background over content plus input row, and then narrows
     * the clip to the content alone when an input box exists. Both clips are restored before the
     * arrow is drawn.
     */
    public final void render()
    {
        int i = Display2.graphics.getClipX();
        int j = Display2.graphics.getClipY();
        int k = Display2.graphics.getClipWidth();
        int l = Display2.graphics.getClipHeight();
        int i1 = inputField != null ? Metrics.inputHeight + (Metrics.margin << 1) : 0;
        Display2.graphics.clipRect(2, 2, width - 4, (contentHeight + i1) - 4);
        HudRenderer.drawTiledBackground(2, 2, width, contentHeight + i1, Display2.graphics);
        if(i1 != 0)
            Display2.graphics.clipRect(2, 2, width - 4, contentHeight - 4);
        // i2 is the list's y, moved up by the current scroll offset; j2 is the unscrolled y for
        // the header.
        int i2 = Metrics.margin - scroller.current;
        int j2 = Metrics.margin;
        int k2 = Metrics.margin << 1;
        int l2 = 2 + Assets.images.bullet.getWidth();
        int l3 = Assets.images.bullet.getHeight();
        if(font == null)
            font = Assets.mainFont;
        int i3 = font.height() + Metrics.margin;
        // The image or item row takes the top area, and both y positions move below it by its
        // height plus one margin.
        if(image != null)
        {
            Display2.graphics.drawImage(image, width - image.getWidth() >> 1, j2, 0);
            j2 += image.getHeight() + Metrics.margin;
            i2 += image.getHeight() + Metrics.margin;
        } else
        if(items != null)
        {
            ItemView.drawItems(items, type, width >> 1, j2 + 70, 1, false, 0, 0);
            i2 += 70 + Metrics.margin;
            j2 += 70 + Metrics.margin;
        }
        String as[];
        if(!((as = lines) == null || as.length <= 0))
        {
            String as1[] = lines;
            int j3 = width >> 1;
            int k3 = j2 + (Metrics.margin << 1);
            Assets.mainFont.drawString(Display2.graphics, as1[0], j3, k3, 17);
            // The rule lies one text row below the title, and the list clip starts two margins
            // below the rule.
            k3 = (separatorY = j2 + (Metrics.margin << 1) + i3) + (Metrics.margin << 1);
            // Two 50-pixel gradients with swapped colours meet at the centre to form a symmetric
            // rule.
            Gradients.paintCachedGradient(Display2.graphics, 0x199ca, 0x67fffe, (width >> 1) - 50, separatorY, 50, 1, true);
            Gradients.paintCachedGradient(Display2.graphics, 0x67fffe, 0x199ca, width >> 1, separatorY, 50, 1, true);
            int i4 = Display2.graphics.getClipX();
            int j4 = Display2.graphics.getClipY();
            int k4 = Display2.graphics.getClipWidth();
            int l4 = Display2.graphics.getClipHeight();
            // Clipping from k3 keeps scrolled lines from drawing over the title and rule.
            Display2.graphics.clipRect(0, k3, width, viewHeight);
            // The first list line starts one text row plus four margins below i2.
            int i5 = i2 + (i3 + (Metrics.margin << 2));
            for(int j5 = 1; j5 < as1.length; j5++)
            {
                // Only the first wrapped line of each entry gets a bullet.
                if(!as1[j5].endsWith("     "))
                    Display2.graphics.drawImage(Assets.images.bullet, k2, i5 + l3, 0);
                font.drawString(Display2.graphics, as1[j5], k2 + l2, i5, 0);
                i5 += i3;
            }

            Display2.graphics.setClip(i4, j4, k4, l4);
        }
        Display2.graphics.setClip(i, j, k, l);
        // The arrow blinks: (frameCount>>1)%20 exceeds 5 for 14 of every 20 steps, and each step
        // lasts two frames.
        if(scrollLimit != contentHeight && (Display2.frameCount >> 1) % 20 > 5)
            Display2.graphics.drawImage(Assets.images.moreArrow, width - Assets.images.moreArrow.getWidth() >> 1, contentHeight + 1 + i1, 0);
    }

    /**
     * While up is held, the target is 10 above current, or 0 once current is 0. While down is
     * held, the target is 10 below current until current plus contentHeight reaches scrollLimit;
     * after that it is pinned at scrollLimit minus contentHeight.
     */
    public final void updateScroll()
    {
        super.updateScroll();
        if(lines != null)
        {
            if(scrollPressed[0])
                if(scroller.current > 0)
                    scroller.target = scroller.current - 10;
                else
                    scroller.target = 0;
            if(scrollPressed[1])
                if(scroller.current + contentHeight < scrollLimit)
                    scroller.target = scroller.current + 10;
                else
                    scroller.target = scrollLimit - contentHeight;
            // advanced twice per frame
            scroller.step();
            scroller.step();
        }
    }

    /**
     * A state of 0 marks the key as held and any other value releases it; every key is still
     * passed on to Dialog2.
     */
    public final boolean handleKeyState(int i, int j)
    {
        // -1 scrolls up, -2 scrolls down
        switch(j)
        {
        case -2:
            scrollPressed[1] = i == 0;
            break;

        case -1:
            scrollPressed[0] = i == 0;
            break;

        default:
            break;
        }
        return super.handleKeyState(i, j);
    }

    /**
     * Acts only for command id 0 with an input box. Empty text shows error 506 and keeps the
     * dialog open. Otherwise it sends packet 122 containing bytes 1 and 9, the stored int and the
     * text, releases the packet and closes the dialog.
     */
    public final void execute(Object obj)
    {
        MenuCommand menucommand = (MenuCommand)((Object[])obj)[0];
        switch(menucommand.id)
        {
        case 0:
            if(inputField != null)
            {
                String s;
                if((s = inputField.getText()).length() == 0)
                {
                    Dialog2.showError(Strings2.get(506), true);
                    return;
                }
                int i = ((Integer)menucommand.data).intValue();
                Packet packet = new Packet(122);
                try
                {
                    packet.getOutput().writeByte(1);
                    packet.getOutput().writeByte(9);
                    packet.getOutput().writeInt(i);
                    packet.getOutput().writeUTF(s);
                }
                catch(Exception exception) { }
                PacketSender.instance.send(packet);
                packet.release();
                close();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Static accessors that give other classes read and write access to private fields; each
     * setter returns the value it stored.
     */
    static Vector setItems(MessageDialog2 dialog, Vector vector)
    {
        dialog.items = vector;
        return vector;
    }

    static Vector getItems(MessageDialog2 dialog)
    {
        return dialog.items;
    }

    static byte getType(MessageDialog2 dialog)
    {
        return dialog.type;
    }

    static Image setImage(MessageDialog2 dialog, Image image1)
    {
        dialog.image = image1;
        return image1;
    }

    static int setScrollLimit(MessageDialog2 dialog, int i)
    {
        dialog.scrollLimit = i;
        return i;
    }

    static int getScrollLimit(MessageDialog2 dialog)
    {
        return dialog.scrollLimit;
    }

    static Image getImage(MessageDialog2 dialog)
    {
        return dialog.image;
    }
}
