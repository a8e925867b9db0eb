/*
 * Builds a modal list dialog from a Vector of entries, sized to its widest text or filling the
 * screen, and turns each active entry into a command that carries the entry back as data. When a
 * command fires, handle() reads the entry through getSelectedItem() and, by command id, opens a
 * download dialog, sends a network message built from parentId and the entry's kind, or changes
 * the auth mode; most paths then pop the screen.
 */
package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen implements Callback {

  /**
   * Sent with the selection by command 0; when negative, choosing an entry only dismisses the
   * dialog.
   */
  private int parentId;

  private Component itemList;

  public final void drawFrame() {
    HudRenderer.drawTiledBackground(2, 2, width, height, GameCanvas.background);
  }

  private MenuScreen(DialogManager manager, byte style, int parentId,
      String title, Vector items, boolean fullScreen, Command2 altAction,
      Command2 action, Command2 cancelAction, byte ignored) {

    this.parentId = parentId;
    Command2 selectedAction = null;

    if (fullScreen) {
      // Full-screen mode leaves a padding border on every side; y starts at the screen height
      // while top keeps the padding as the vertical offset.
      setBounds(UiPainter.padding, GameCanvas.screenHeight,
        GameCanvas.screenWidth - (UiPainter.padding << 1),
        GameCanvas.screenHeight - (UiPainter.padding << 1)
      );

      top = UiPainter.padding;

    } else {
      int maxItemWidth;
      int dialogWidth;
      // Base height of 70 plus top and bottom padding; each entry and one extra row add a font
      // height plus padding, e.g. 3 items, a 16-pixel font and padding 4 give 78 + 4 × 20 = 158.
      int totalHeight = 70 + (UiPainter.padding << 1);

      if (items != null && !items.isEmpty()) {
        maxItemWidth = 0;

        // Both description and label are measured, each with 80 pixels of slack, so the widest of
        // either sets the dialog width.
        for (int i = 0; i < items.size(); i++) {
          int textWidth = Assets.font.stringWidth(((ListEntry)items.elementAt(i)).description) + 80;
          if (textWidth > maxItemWidth) {
            maxItemWidth = textWidth;
          }

          textWidth = Assets.font.stringWidth(((ListEntry)items.elementAt(i)).label) + 80;
          if (textWidth > maxItemWidth) {
            maxItemWidth = textWidth;
          }
        }

      } else {
        maxItemWidth = 0;
      }

      // Example: widest text 120 with padding 4 gives 120 + 16 + 50 = 186.
      dialogWidth = maxItemWidth + (UiPainter.padding << 2) + 50;
      if (dialogWidth > GameCanvas.screenWidth) {
        dialogWidth = GameCanvas.screenWidth - (UiPainter.padding << 1) + 50;
      }

      if (items != null) {
        totalHeight += (items.size() + 1)
            * (Assets.font.getHeight() + UiPainter.padding);
      }

      // Despite the names, w holds the height capped at maxHeight and h holds the width capped to
      // the screen less its padding; setBounds takes h as width and w as height.
      int w = (totalHeight > GameCanvas.maxHeight) ? GameCanvas.maxHeight
          : totalHeight;

      int h = (dialogWidth > GameCanvas.screenWidth)
          ? GameCanvas.screenWidth - (UiPainter.padding << 1) : dialogWidth;

      // Centred horizontally on centerX; y starts at the screen height while top stores the
      // vertically centred offset.
      setBounds(GameCanvas.centerX - (h >> 1), GameCanvas.screenHeight, h, w);
      top = (GameCanvas.screenHeight - w) >> 1;
    }

    // Without a cancel action, back falls to the shared exit command.
    if (cancelAction != null) {
      backCommand = cancelAction;
    } else {
      backCommand = Command2.exitCommand;
    }

    if (action != null) {
      selectedAction = action;
    } else {
      // Styles 1 to 4 give command ids 0 to 3 with this screen as listener; handle() acts on ids
      // 0, 1 and 2, so id 3 does nothing here.
      switch (style) {
        case 1: {
          selectedAction = new Command2(0, StringTable.get(10), this);
        }
        break;

        case 2: {
          selectedAction = new Command2(1, StringTable.get(10), this);
        }
        break;

        case 3: {
          selectedAction = new Command2(2, StringTable.get(10), this);
        }
        break;

        case 4: {
          selectedAction = new Command2(3, StringTable.get(247), this);
          break;
        }
      }
    }

    if (altAction != null) {
      rightCommand = altAction;
    }

    // The title spans the full width at margin height and is added before the list so its height
    // offsets innerBounds; it stays hidden.
    final Label titleLabel = new Label(title);
    titleLabel.font = Assets.font;
    titleLabel.alignment = Graphics.HCENTER | Graphics.TOP;
    titleLabel.setBounds(0, 0, width, UiPainter.margin);
    titleLabel.visible = false;
    addItem(titleLabel, false);

    layout();

    Component list;
    // List area sits 5 pixels in from the left and top, below the title, and is 15 pixels narrower
    // and shorter than the dialog.
    final Rect innerBounds = new Rect(5, 5 + titleLabel.height,
        width - 15, height - 15 - titleLabel.height);

    final Component rootList;

    if (items != null && !items.isEmpty()) {
      rootList = new Component(innerBounds.x, innerBounds.y,
          innerBounds.size.width, innerBounds.size.height);

      for (int i = 0, c = items.size(); i < c; i++) {
        final MenuItemInfo itemInfo = (MenuItemInfo)items.elementAt(i);
        final ListEntry entry = (ListEntry)itemInfo;
        final CoverPanel coverPanel;

        // Each row fills the list width minus the list's margin and padding on both sides.
        coverPanel = new CoverPanel(
            itemInfo, 0, 0,
            rootList.width - ((rootList.innerMargin + rootList.innerPadding) << 1),
            UiPainter.itemHeight);

        coverPanel.selectedFont = Assets.selectedFont;
        coverPanel.disabledFont = Assets.disabledFont;
        coverPanel.font = Assets.font;
        coverPanel.labelFont = Assets.font;

        // Only entries with status 1 get a command: a fresh copy of selectedAction whose data is
        // the entry, which getSelectedItem() later reads back.
        if (entry.status == 1) {
          coverPanel.icon = Assets.activeIcon;
          coverPanel.command = new Command2(selectedAction.id, selectedAction.label, selectedAction.listener);
          coverPanel.command.data = items.elementAt(i);

          // A non-empty tooltip marks a download entry and swaps in a different label.
          if (entry.tooltip != null
              && !entry.tooltip.equals("")) {
            coverPanel.command.label = StringTable.get(302);
          }

        } else {
          // Other entries show the inactive icon and cannot be chosen.
          coverPanel.icon = Assets.inactiveIcon;
          coverPanel.interactive = false;
        }

        coverPanel.focusImage = null;
        coverPanel.tooltip = null;
        coverPanel.setStyle((byte) 0);

        rootList.addItem(coverPanel, false);
      }

      rootList.focusIndex = 0;
      rootList.cyclic = true;
      rootList.autoScroll = true;
      rootList.setColumns(1);

      list = rootList;

    } else {
      // With no entries an empty component takes the list's place so itemList is still set.
      list = new Component();
    }

    itemList = list;

    addItem(itemList, false);

    layout();

    if (itemList.size() > 0) {
      itemList.getItem(0).layout();
    }
  }

  /**
   * Returns the entry stored on the command of the item found by findItem(true), or null when
   * there is no item, no command or no data, as for inactive rows.
   */
  private ListEntry getSelectedItem() {
    final Item focusedItem = itemList.findItem(true);
    if (focusedItem != null && focusedItem.command != null
        && focusedItem.command.data != null) {

      return (ListEntry)focusedItem.command.data;
    }
    return null;
  }

  @Override
  public final void handle(Object args) {
    // The first element of the argument array is the fired command.
    final Command2 menuCommand = (Command2)((Object[])args)[0];

    switch (menuCommand.id) {
      case 0: {
        ListEntry listEntry;
        listEntry = getSelectedItem();

        if (listEntry == null) {
          return;
        }

        dismiss();

        // Download entries open a dialog with the tooltip as the link and stop here, so no message
        // is sent.
        if (listEntry.tooltip != null
              && !listEntry.tooltip.equals("")) {

          final String url = listEntry.tooltip;
          DialogManager.dialog.show(
              "Download: " + url, url, true);
          return;
        }

        if (parentId >= 0) {

          // Message 122 carries two fixed bytes, the parent id and the chosen entry's kind.
          final Message message = new Message(122);
          // write failures are ignored; the message is sent anyway
          try {
            message.getOutput().writeByte(2);
            message.getOutput().writeByte(6);
            message.getOutput().writeInt(parentId);
            message.getOutput().writeInt(listEntry.kind);
          } catch (Exception e) {
          }

          Network2.connection.send(message);
          // The message is closed only after it has been sent.
          message.close();

          BaseScreen.popScreen(true);
        }
      }
      break;

      case 1: {
        final ListEntry listEntry;
        listEntry = getSelectedItem();

        if (listEntry == null) {
          return;
        }

        dismiss();

        final int friendId = listEntry.kind;

        // Message 108 carries two fixed bytes and the entry's kind as the friend id.
        final Message message = new Message(108);
        // write failures are ignored; the message is sent anyway
        try {
          message.getOutput().writeByte(7);
          message.getOutput().writeByte(2);
          message.getOutput().writeInt(friendId);
        } catch (Exception e) {
        }

        Network2.connection.send(message);
        message.close();

        BaseScreen.popScreen(true);
      }
      break;

      case 2: {
        final ListEntry listEntry = getSelectedItem();
        if (listEntry == null) {
          return;
        }

        // Kinds 0 and 1 set an auth mode, apply a controller action, remove the current popup and
        // pop the screen; kind 2 only shows a message, and this case never calls dismiss().
        switch (listEntry.kind) {
          case 0:
            AppConfig.authMode = 31;
            FarmController.applyAction(-3);
            ((Screen) GameCanvas.currentScreen).removePopup();
            BaseScreen.popScreen(true);
            break;

          case 1:
            AppConfig.authMode = 33;
            FarmController.applyAction(-5);
            ((Screen) GameCanvas.currentScreen).removePopup();
            BaseScreen.popScreen(true);
            break;

          case 2:
            final String message;
            message = StringTable.get(355);
            BaseScreen.showMessage(message, false);
            break;
        }
      }
      break;

      default: {
      }
      break;
    }
  }

  /**
   * Package constructor that delegates, passing 0 as the trailing byte.
   */
  MenuScreen(DialogManager manager, byte style, int parentId,
      String title, Vector items, boolean fullScreen, Command2 altAction,
      Command2 action, Command2 cancelAction) {
    this(manager, style, parentId, title, items, fullScreen, altAction,
        action, cancelAction, (byte) 0);
  }
}
