/*
 * Builds a modal dialog that lists item descriptors, then turns a confirmed choice into a network
 * request, a download link, a game state change or a message. The constructor sizes the dialog to
 * nearly fill the screen or to fit its longest text. It adds a title label and a scrollable column
 * of one panel per item. Only items whose iconType is 1 get a focusable command, cloned from the
 * main command and carrying the item as data. handleCommand reads that item back through
 * getSelectedItem and branches on the command id, which comes from kind unless extraCmd overrides
 * it.
 */
import java.util.Vector;

public final class ItemMenu extends Dialog2 implements CommandListener2 {
    private Container list;
    private int itemIndex;

    private ItemMenu(Debug debug, byte kind, int itemIndex, String title, Vector items, boolean wide, MenuCommand okCmd, MenuCommand extraCmd, MenuCommand backCmd, byte flag) {
        this.itemIndex = itemIndex;
        if (wide) {
            // The dialog starts at y = screenHeight, the bottom edge, and targetY holds the top it
            // should end at.
            setBounds(Layout.margin, Display2.screenHeight, Display2.screenWidth - (Layout.margin << 1), Display2.screenHeight - (Layout.margin << 1));
            targetY = Layout.margin;
        } else {
            // The base height is 70 plus a margin above and below, before any rows are added.
            int h = 70 + (Layout.margin << 1);
            int w = 0;
            // width follows the longest text of any item
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    int tw;
                    // Each item counts twice, through its description and its label, each padded
                    // by 80; w keeps the widest.
                    if ((tw = 80 + ImageLoader.defaultFont.stringWidth(((ItemDescriptor) items.elementAt(i)).description)) > w) w = tw;
                    if ((tw = 80 + ImageLoader.defaultFont.stringWidth(((ItemDescriptor) items.elementAt(i)).label)) > w) w = tw;
                }
            }
            // Example with margin 4 and a 240-wide screen: w = 200 grows to 266 and clamps to 282,
            // which is still wider than the screen, so the check further down cuts it to 232.
            if ((w += (Layout.margin << 2) + 50) > Display2.screenWidth) w = Display2.screenWidth - (Layout.margin << 1) + 50;
            // One row per item plus one spare row, each a font height and a margin tall; 3 items,
            // font 14 and margin 4 give 78 + 4 * 18 = 150.
            if (items != null) h += (items.size() + 1) * (ImageLoader.defaultFont.getHeight() + Layout.margin);
            if (h > Display2.maxHeight) h = Display2.maxHeight;
            if (w > Display2.screenWidth) w = Display2.screenWidth - (Layout.margin << 1);
            setBounds((Display2.centerX - (w >> 1)), Display2.screenHeight, w, h);
            // The minus binds tighter than the shift, so this is (screenHeight - h) / 2, which
            // centres the dialog vertically.
            targetY = Display2.screenHeight - h >> 1;
        }
        if (backCmd != null) rightCommand = backCmd;
        else rightCommand = MenuCommand.backCommand;
        MenuCommand mainCmd = null;
        if (extraCmd != null) mainCmd = extraCmd;
        else {
            // Kinds 1 to 3 share the label Lang.get(10) and differ only in command id; any other
            // kind leaves mainCmd null.
            switch (kind) {
                case 1:
                    mainCmd = new MenuCommand(0, Lang.get(10), this);
                    break;
                case 2:
                    mainCmd = new MenuCommand(1, Lang.get(10), this);
                    break;
                case 3:
                    mainCmd = new MenuCommand(2, Lang.get(10), this);
                    break;
                case 4:
                    mainCmd = new MenuCommand(3, Lang.get(247), this);
                    break;
            }
        }
        // Without okCmd, leftCommand keeps whatever value it already had.
        if(okCmd != null) {
            leftCommand = okCmd;
        }
        LabelWidget titleLabel = new LabelWidget(title);
        titleLabel.normalFont = ImageLoader.defaultFont;
        titleLabel.alignment = 17;
        titleLabel.setBounds(0, 0, width, Layout.titleHeight);
        titleLabel.focusable = false;
        add(titleLabel, false);
        refresh();
        // The list area sits 5 pixels in from the left and top, below the title, and is 15 pixels
        // narrower and shorter.
        PacketSender rect = new PacketSender(5, 5 + titleLabel.height, width - 15, height - 15 - titleLabel.height);
        Container container = new Container(rect.x, rect.y, rect.size.width, rect.size.height);
        if (items != null && !items.isEmpty()) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ItemDescriptor desc = (ItemDescriptor) items.elementAt(i);
                // Shift binds looser than plus, so the panel width is the container width minus
                // twice (border + padding).
                AnimatedImagePanel widget = new AnimatedImagePanel((IconSet) desc, 0, 0, container.width - (container.border + container.padding << 1), Layout.rowHeight);
                widget.titleFont = ImageLoader.headingFont;
                widget.focusFont = ImageLoader.highlightFont;
                widget.textFont = ImageLoader.defaultFont;
                widget.subtitleFont = ImageLoader.defaultFont;
                if (desc.iconType == 1) {
                    widget.stateFont = ImageLoader.activeFont;
                    // Each active panel gets its own copy of the command so that per-item data and
                    // labels do not overwrite each other.
                    widget.command = new MenuCommand(mainCmd.id, mainCmd.label, mainCmd.listener);
                    // getSelectedItem reads this data back when the command fires.
                    widget.command.data = items.elementAt(i);
                    // items with a download link get their own label
                    if(desc.tooltip != null && !desc.tooltip.equals("")) {
                        widget.command.label = Lang.get(302);
                    }
                }
                else {
                	widget.stateFont = ImageLoader.inactiveFont;
                	// Inactive items cannot take focus, so getFocused never yields them and they
                	// cannot be chosen.
                	widget.focusable = false;
                }
                widget.leftCommand = null;
                widget.rightCommand = null;
                widget.setStyle((byte) 0);
                container.add(widget, false);
            }

            container.scrollY = 0;
            container.scrollable = true;
            container.wrapAround = true;
            container.setLayout(1);
        }
        else container = new Container();
        list = container;
        add(list, false);
        refresh();
        // Only the first row is refreshed, and only when at least one row exists.
        if(list.getChildCount() > 0)
            list.getChild(0).refresh();
    }

    public final void render() {
        HudRenderer.drawTiledBackground(2, 2, width, height, Display2.panelImage);
    }

    /**
     * Returns null when nothing is focused or when the focused widget has no command or no data.
     */
    private ItemDescriptor getSelectedItem()
    {
        Widget widget;
        if((widget = list.getFocused(true)) != null && widget.command != null
        && widget.command.data != null) {
            return (ItemDescriptor)widget.command.data;
        }
        return null;
    }

    public final void handleCommand(Object data) {
        // The command arrives as the first element of an Object array.
        MenuCommand command = (MenuCommand) ((Object[]) data)[0];
        switch (command.id) {
            case 0:
                {
                    ItemDescriptor item;
                    if((item = getSelectedItem()) == null) break;
                    close();
                    // A non-empty tooltip means a download link: it is shown instead of sending
                    // any request.
                    if (item.tooltip != null && !item.tooltip.equals("")) {
                    	Debug.instance.showLink("Download: " + item.tooltip, item.tooltip, true);
                        return;
                    }
                    else {
	                    // A negative itemIndex sends nothing; the dialog has already closed, so
	                    // the choice is dropped.
	                    if(itemIndex >= 0)
	                    {
	                        Packet packet = new Packet(122);
	                        try {
	                            packet.getOutput().writeByte(2);
	                            packet.getOutput().writeByte(6);
	                            packet.getOutput().writeInt(itemIndex);
	                            packet.getOutput().writeInt(item.kind);
	                        } catch (Exception e) {}
	                        NetClient.instance.send(packet);
	                        packet.reset();
	                        Dialog2.dismissAll(true);
	                        return;
	                    }
                    }
                }
                break;
            case 1:
                {
                    ItemDescriptor item;
                    // Unlike case 2, this dialog closes before its request is sent.
                    if((item = getSelectedItem()) == null) break;
                    close();
                    Packet packet = new Packet(108);
                    try {
                        packet.getOutput().writeByte(7);
                        packet.getOutput().writeByte(2);
                        packet.getOutput().writeInt(item.kind);
                    } catch (Exception e) {}
                    NetClient.instance.send(packet);
                    packet.reset();
                    Dialog2.dismissAll(true);
                }
                break;
            case 2:
                {
                    ItemDescriptor item;
                    if((item = getSelectedItem()) == null) break;
                    // Kinds 0 and 1 switch the game state and reload the current screen, kind 2
                    // only shows a message, and other kinds do nothing.
                    switch (item.kind)
                    {
                        case 0:
                            Game.state = 31;
                            Flags.set(-3);
                            ((BaseScreen) Display2.currentScreen).reload();
                            Dialog2.dismissAll(true);
                            return;
                        case 1:
                            Game.state = 33;
                            Flags.set(-5);
                            ((BaseScreen) Display2.currentScreen).reload();
                            Dialog2.dismissAll(true);
                            return;
                        case 2:
                            String msg;
                            Dialog2.showMessage(msg = Lang.get(355), false);
                            return;
                    }
                }
                break;
        }
    }

    ItemMenu(Debug debug, byte kind, int itemIndex, String title, Vector items, boolean wide, MenuCommand okCmd, MenuCommand extraCmd, MenuCommand backCmd) {
        // The trailing flag is always 0 from this entry point.
        this(debug, kind, itemIndex, title, items, wide, okCmd, extraCmd, backCmd, (byte) 0);
    }
}
