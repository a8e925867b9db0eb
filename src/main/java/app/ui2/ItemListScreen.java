/*
 * Builds a modal list dialog of items, where each cell either carries its own copy of the dialog's
 * primary command with the item attached, or is greyed out and cannot take focus. Choosing a cell
 * goes through handleCommand, which reads the item back from the focused cell's command. Depending
 * on the command id, it then opens a download link, sends a request packet, or switches the
 * network mode. Unless it is shown full screen, the dialog sizes itself from the text of its
 * items.
 */
package app.ui2;

import java.util.Vector;

public final class ItemListScreen extends Alert implements CommandListener2 {
    private Container list;
    private int entryId;

    private ItemListScreen(final Midlet midlet, final byte kind, final int entryId, String text, Vector items, final boolean fullScreen, final MenuCommand leftCommand, final MenuCommand primary, final MenuCommand exit, byte overloadTag) {
        this.entryId = entryId;
        // Both branches place the dialog at y = screenHeight, just below the visible area, and
        // store its resting position in targetY.
        if (fullScreen) {
            setBounds(Layout.padding, Screen.screenHeight, Screen.screenWidth - (Layout.padding << 1), Screen.screenHeight - (Layout.padding << 1));
            targetY = Layout.padding;
        } else {
            // Width is the widest name or description plus 80, then four paddings and 50 more. For
            // example, padding 4 and widest text 100 give 180 + 16 + 50 = 246.
            int cellWidth = 0;
            final int id = Layout.padding << 1;
            int cellHeight = 70 + id;
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    int k;
                    if ((k = Assets.plainFont.stringWidth(((ItemData) items.elementAt(i)).name) + 80) > cellWidth) {
                        cellWidth = k;
                    }
                    if ((k = Assets.plainFont.stringWidth(((ItemData) items.elementAt(i)).description) + 80) > cellWidth) {
                        cellWidth = k;
                    }
                }
            }
            // This first cut still adds 50 and can stay wider than the screen, so a later check
            // clamps again to screenWidth minus two paddings.
            if ((cellWidth += (Layout.padding << 2) + 50) > Screen.screenWidth) {
                cellWidth = Screen.screenWidth - (Layout.padding << 1) + 50;
            }
            if (items != null) {
                // One row is added per item plus one extra row. With padding 4, font height 12 and
                // three items: 70 + 8 + 4 * (12 + 4) = 142, before the cap at maxDialogHeight.
                cellHeight += (items.size() + 1) * (Assets.plainFont.getHeight() + Layout.padding);
            }
            if (cellHeight > Screen.maxDialogHeight) {
                cellHeight = Screen.maxDialogHeight;
            }
            if (cellWidth > Screen.screenWidth) {
                cellWidth = Screen.screenWidth - (Layout.padding << 1);
            }
            setBounds(Screen.centerX - (cellWidth >> 1), Screen.screenHeight, cellWidth, cellHeight);
            // Subtraction binds tighter than the shift, so this is (screenHeight - cellHeight) /
            // 2, the vertically centred position.
            targetY = Screen.screenHeight - cellHeight >> 1;
        }
        // Without an explicit exit, the right soft key falls back to the shared exit command.
        if (exit != null) {
            rightCommand = exit;
        } else {
            rightCommand = MenuCommand.exitCommand;
        }
        MenuCommand menuCommand = null;
        if (primary != null) {
            menuCommand = primary;
        } else {
            // Kinds 1 to 4 map to command ids 0 to 3, the ids handleCommand switches on; any other
            // kind leaves the primary command null.
            switch (kind) {
                case 1: {
                    menuCommand = new MenuCommand(0, Strings.get(10), this);
                    break;
                }
                case 2: {
                    menuCommand = new MenuCommand(1, Strings.get(10), this);
                    break;
                }
                case 3: {
                    menuCommand = new MenuCommand(2, Strings.get(10), this);
                    break;
                }
                case 4: {
                    menuCommand = new MenuCommand(3, Strings.get(247), this);
                    break;
                }
            }
        }
        if (leftCommand != null) {
            this.leftCommand = leftCommand;
        }
        final Label label = new Label(text);
        label.font = Assets.plainFont;
        label.anchor = 17;
        label.setBounds(0, 0, width, Layout.titleHeight);
        label.focusable = false;
        add(label, false);
        // The title is laid out first so that its height is known when the list area below it is
        // sized.
        refresh();
        final Bounds bounds = new Bounds(5, 5 + label.height, width - 15, height - 15 - label.height);
        final MenuCommand menuCommand2 = menuCommand;
        if (items != null && !items.isEmpty()) {
            list = new Container(bounds.x, bounds.y, bounds.size.width, bounds.size.height);
            for (int j = 0, size = items.size(); j < size; ++j) {
                final Themed element = (Themed) items.elementAt(j);
                final ItemData itemData = (ItemData) element;
                // Addition binds before the shift, so each cell is the list width minus twice the
                // sum of margin and padding.
                final ListCell listCell = new ListCell(element, 0, 0, list.width - (list.margin + list.padding << 1), Layout.rowHeight);
                listCell.titleFont = Assets.boldFont;
                listCell.focusTitleFont = Assets.focusFont;
                listCell.textFont = Assets.plainFont;
                listCell.focusTextFont = Assets.plainFont;
                // Only state 1 items get a fresh command copy holding the item as data.
                // getSelectedItem depends on that data, so inactive cells can never trigger an
                // action.
                if (itemData.state == 1) {
                    listCell.background = Assets.activeBackground;
                    listCell.command = new MenuCommand(menuCommand2.id, menuCommand2.label, menuCommand2.listener);
                    listCell.command.data = items.elementAt(j);
                    // A non-empty download URL changes only the label here; handleCommand checks
                    // the same URL to open it instead of sending a packet.
                    if (itemData.downloadUrl != null && !itemData.downloadUrl.equals("")) {
                        listCell.command.label = Strings.get(302);
                    }
                } else {
                    listCell.background = Assets.inactiveBackground;
                    listCell.focusable = false;
                }
                listCell.leftCommand = null;
                listCell.rightCommand = null;
                listCell.setStyle((byte) 0);
                list.add(listCell, false);
            }
            // Selection starts on the first cell and wraps around at either end.
            list.selectedIndex = 0;
            list.scrollable = true;
            list.wrapAround = true;
            list.setScrollMode(1);
        } else {
            list = new Container();
        }
        add(list, false);
        refresh();
        if (list.size() > 0) {
            list.get(0).refresh();
        }
    }

    public final void paint() {
        Hud.drawTiledPanel(2, 2, width, height, Screen.panelBackground);
    }

    /**
     * Returns null when nothing is selected or the selected cell has no command data, as with
     * inactive items.
     */
    private ItemData getSelectedItem() {
        Component component;
        if ((component = list.getSelected(true)) != null && component.command != null && component.command.data != null) {
            return (ItemData) component.command.data;
        }
        return null;
    }

    @Override
    public final void handleCommand(final Object o) {
        // The argument is an Object array whose first element is the MenuCommand that fired.
        switch (((MenuCommand) ((Object[]) o)[0]).id) {
            case 0: {
                final ItemData selectedItem;
                if ((selectedItem = getSelectedItem()) == null) {
                    return;
                }
                // The item is read before closing, so it is still available after the dialog goes
                // away.
                close();
                if (selectedItem.downloadUrl != null && !selectedItem.downloadUrl.equals("")) {
                    Midlet.instance.openLink("Download: " + selectedItem.downloadUrl, selectedItem.downloadUrl, true);
                    return;
                }
                // With a negative entryId no request is sent; the dialog has already closed.
                if (entryId >= 0) {
                    // Packet 122 carries bytes 2 and 6, then entryId and the item id. A write
                    // failure is swallowed and the packet is still sent, and it is recycled only
                    // after sending.
                    final Packet packet = new Packet(122);
                    try {
                        packet.getOutput().writeByte(2);
                        packet.getOutput().writeByte(6);
                        packet.getOutput().writeInt(entryId);
                        packet.getOutput().writeInt(selectedItem.id);
                    } catch (Exception e) {}
                    Connection.instance.send(packet);
                    packet.recycle();
                    dismissAll(true);
                    return;
                }
                break;
            }
            case 1: {
                final ItemData selectedItem2;
                if ((selectedItem2 = getSelectedItem()) == null) {
                    return;
                }
                close();
                // Packet 108 carries bytes 7 and 2, followed by the item id.
                final Packet packet = new Packet(108);
                try {
                    packet.getOutput().writeByte(7);
                    packet.getOutput().writeByte(2);
                    packet.getOutput().writeInt(selectedItem2.id);
                } catch (Exception e) {}
                Connection.instance.send(packet);
                packet.recycle();
                dismissAll(true);
                return;
            }
            case 2: {
                final ItemData selectedItem3;
                if ((selectedItem3 = getSelectedItem()) == null) {
                    return;
                }
                // Item id 0 sets network mode 31 and dispatcher mode -3, and id 1 sets 33 and -5.
                // Id 2 only shows a message and leaves the dialog open, and other ids do nothing.
                switch (selectedItem3.id) {
                    case 0: {
                        AppConfig.networkMode = 31;
                        Dispatcher.setMode(-3);
                        ((ScreenManager) Screen.manager).dismissActive();
                        dismissAll(true);
                        return;
                    }
                    case 1: {
                        AppConfig.networkMode = 33;
                        Dispatcher.setMode(-5);
                        ((ScreenManager) Screen.manager).dismissActive();
                        dismissAll(true);
                        return;
                    }
                    case 2: {
                        showMessage(Strings.get(355), false);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Package-visible constructor that passes a zero tag to the private constructor, which does
     * all the sizing and list building.
     */
    ItemListScreen(Midlet midlet, byte kind, int entryId, String text, Vector items, boolean fullScreen, MenuCommand leftCommand, MenuCommand primary, MenuCommand exit) {
        this(midlet, kind, entryId, text, items, fullScreen, leftCommand, primary, exit, (byte) 0);
    }
}
