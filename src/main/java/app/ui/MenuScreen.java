/*
 * Builds a popup dialog that lists ItemDescriptor rows and reacts when one is chosen. The
 * constructor sizes the dialog, picks a command from type or menuHeader, and gives each row with
 * iconType 1 its own copy of that command, carrying the item as data. onEvent reads the command
 * code, fetches the focused row's item through getSelectedItem, and then shows a download dialog,
 * sends a Packet through Connection.instance, or changes ServerSettings.serverType. groupId is
 * stored by the constructor and read only by the code 0 branch.
 */
package app.ui;

import java.util.Vector;

public final class MenuScreen
extends Dialog
implements CommandListener2 {
   private Container menu;
   private int groupId;

   private MenuScreen(CommandDialogs d, byte type, int groupId, String title, Vector items, boolean deletable, Command2 leftCommand, Command2 backCommand, Command2 menuHeader, byte displaySize) {
      this.groupId = groupId;
      if (deletable) {
         // Deletable menus fill the screen less one padding on each side, with y set to
         // Display2.height and top to the padding.
         this.setBounds(Config.padding, Display2.height, Display2.width - (Config.padding << 1), Display2.height - (Config.padding << 1));
         this.top = Config.padding;
      } else {
         int maxTextWidth;
         int newWidth;
         int newHeight;
         int defaultSize = Config.padding << 1;
         int dialogHeight = 70 + defaultSize;
         // widest description or title decides the dialog width
         if (items != null && !items.isEmpty()) {
            maxTextWidth = 0;
            for (int i = 0; i < items.size(); ++i) {
               // Each item is measured on both its description and its title, adding 80 to each,
               // and the largest result is kept.
               newWidth = 80 + Resources.font.width(((ItemDescriptor)items.elementAt(i)).description);
               if (newWidth > maxTextWidth) {
                  maxTextWidth = newWidth;
               }
               newWidth = 80 + Resources.font.width(((ItemDescriptor)items.elementAt(i)).title);
               if (newWidth > maxTextWidth) {
                  maxTextWidth = newWidth;
               }
            }
         } else {
            maxTextWidth = 0;
         }
         // Four paddings and 50 are added, and a result wider than the display becomes display
         // width minus two paddings plus 50. For example, with padding 4, display width 240 and
         // widest text 100: 180 + 16 + 50 = 246 > 240 gives 282, which the clamp below cuts to
         // 232.
         newWidth = (maxTextWidth += (Config.padding << 2) + 50) > Display2.width ? Display2.width - (Config.padding << 1) + 50 : maxTextWidth;
         int dialogWidth = newWidth;
         if (items != null) {
            // Adds one row per item plus one extra, each row being font height plus padding. With
            // padding 4, font height 14 and 3 items: 78 + 4 * 18 = 150.
            newHeight = dialogHeight + (items.size() + 1) * (Resources.font.height() + Config.padding);
            dialogHeight = newHeight;
         }
         dialogHeight = dialogHeight > Display2.maxHeight ? Display2.maxHeight : dialogHeight;
         maxTextWidth = dialogWidth > Display2.width ? Display2.width - (Config.padding << 1) : dialogWidth;
         this.setBounds(Display2.centerX - (maxTextWidth >> 1), Display2.height, maxTextWidth, dialogHeight);
         // The shift binds after the subtraction, so top is (Display2.height - dialogHeight) / 2,
         // which centres the dialog vertically.
         this.top = Display2.height - dialogHeight >> 1;
      }
      if (backCommand != null) {
         this.backCommand = backCommand;
      } else {
         this.backCommand = Command2.backCommand;
      }
      Command2 menuHeaderCommand = null;
      if (menuHeader != null) {
         menuHeaderCommand = menuHeader;
      } else {
         // Without menuHeader, types 1 to 3 give command codes 0 to 2, which onEvent handles, and
         // type 4 gives code 3 with label 247. Any other type leaves the command null.
         switch (type) {
            case 1: {
               menuHeaderCommand = new Command2(0, Strings2.get(10), this);
               break;
            }
            case 2: {
               menuHeaderCommand = new Command2(1, Strings2.get(10), this);
               break;
            }
            case 3: {
               menuHeaderCommand = new Command2(2, Strings2.get(10), this);
               break;
            }
            case 4: {
               menuHeaderCommand = new Command2(3, Strings2.get(247), this);
            }
         }
      }
      if (leftCommand != null) {
         this.leftCommand = leftCommand;
      }
      Scroller titleLabel = new Scroller(title);
      titleLabel.font = Resources.font;
      titleLabel.layoutFlags = 17;
      titleLabel.setBounds(0, 0, this.width, Config.titleHeight);
      titleLabel.wrap = false;
      this.addWidget(titleLabel, false);
      this.layout();
      // Contents start 5 pixels in, just below the title, and end 10 pixels short of the right and
      // bottom edges.
      Border contentsArea = new Border(5, 5 + titleLabel.height, this.width - 15, this.height - 15 - titleLabel.height);
      Container menuContainer = new Container(contentsArea.x, contentsArea.y, contentsArea.size.width, contentsArea.size.height);
      Container container;
      if (items != null && !items.isEmpty()) {
         int count = items.size();
         for (int i = 0; i < count; ++i) {
            SkinProvider provider = (SkinProvider)items.elementAt(i);
            ItemDescriptor item = (ItemDescriptor)provider;
            // The shift applies to the sum, so rows are narrowed by twice paddingX plus paddingY;
            // for example, paddings 3 and 2 give the container width minus 10.
            InfoPanel panel = new InfoPanel(provider, 0, 0, menuContainer.width - (menuContainer.paddingX + menuContainer.paddingY << 1), Config.rowHeight);
            panel.frames = Resources.backgroundImage;
            panel.spacing = Resources.iconSpacer;
            panel.iconState = Resources.font;
            panel.focusFont = Resources.font;
            // Only iconType 1 rows get a command. The rest are hidden and carry none, so
            // getSelectedItem returns null for them.
            if (item.iconType == 1) {
               panel.icon = Resources.checkedIcon;
               // Each row gets a fresh Command2 so that its data stays separate; a shared instance
               // would leave every row pointing at the last item.
               panel.command = new Command2(menuHeaderCommand.code, menuHeaderCommand.label, menuHeaderCommand.listener);
               panel.command.data = items.elementAt(i);
               // A non-empty tooltip relabels the row with string 302, and code 0 in onEvent then
               // opens a download dialog instead of sending a packet.
               if (item.tooltip != null && !item.tooltip.equals("")) {
                  panel.command.label = Strings2.get(302);
               }
            } else {
               panel.icon = Resources.uncheckedIcon;
               panel.visible = false;
            }
            panel.hoverIcon = null;
            panel.selectedIcon = null;
            panel.initialize((byte)0);
            menuContainer.add(panel, false);
         }
         // Selection starts at index 0 even when that row is hidden.
         menuContainer.selectedIndex = 0;
         menuContainer.circular = true;
         menuContainer.autoScroll = true;
         menuContainer.setMode(1);
         container = menuContainer;
      } else {
         container = new Container();
      }
      this.menu = container;
      this.addWidget(this.menu, false);
      this.layout();
      if (this.menu.childCount() > 0) {
         this.menu.getChild(0).layout();
      }
   }

   @Override
   public final void render() {
      HudRenderer.drawTiledBackground(2, 2, this.width, this.height, Display2.background);
   }

   private ItemDescriptor getSelectedItem() {
      // Returns the item stored in the focused row's command, or null when no row is focused or
      // that row lacks a command or data.
      ListItem selectedChild = this.menu.getFocusedChild(true);
      if (selectedChild != null && selectedChild.command != null && selectedChild.command.data != null) {
         return (ItemDescriptor)selectedChild.command.data;
      }
      return null;
   }

   @Override
   public final void onEvent(Object data) {
      // data must be an Object[] whose first element is the Command2 that fired; its code picks
      // the branch.
      switch (((Command2)((Object[])data)[0]).code) {
         case 0: {
            ItemDescriptor item = this.getSelectedItem();
            if (item == null) {
               return;
            }
            this.close();
            if (item.tooltip != null && !item.tooltip.equals("")) {
               CommandDialogs.dialog.show("Download: " + item.tooltip, item.tooltip, true);
               break;
            }
            // Packet 122 carries the bytes 2 and 6, then groupId and the item's kind, and is sent
            // only when groupId is non-negative; otherwise the menu only closes.
            if (this.groupId >= 0) {
               int x = this.groupId;
               int y = item.kind;
               Packet p = new Packet(122);
               try {
                  p.getStream().writeByte(2);
                  p.getStream().writeByte(6);
                  p.getStream().writeInt(x);
                  p.getStream().writeInt(y);
               }
               catch (Exception exception) {
                  // empty catch block
               }
               Connection.instance.send(p);
               p.close();
               Dialog.dismiss(true);
            }
            return;
         }
         case 1: {
            ItemDescriptor item = this.getSelectedItem();
            if (item == null) {
               return;
            }
            this.close();
            // Code 1 ignores groupId and sends packet 108 with the bytes 7 and 2, then the item's
            // kind.
            int pet = item.kind;
            Packet p = new Packet(108);
            try {
               p.getStream().writeByte(7);
               p.getStream().writeByte(2);
               p.getStream().writeInt(pet);
            }
            catch (Exception i) {
               // empty catch block
            }
            Connection.instance.send(p);
            p.close();
            Dialog.dismiss(true);
            return;
         }
         case 2: {
            ItemDescriptor item = this.getSelectedItem();
            if (item == null) {
               return;
            }
            // Code 2 never closes this menu itself. Kinds 0 and 1 set serverType to 31 or 33,
            // notify, close the current screen's popup and dismiss it. Kind 2 only shows string
            // 355, and other kinds do nothing.
            switch (item.kind) {
               case 0: {
                  ServerSettings.serverType = 31;
                  Notifier.show(-3);
                  ((Screen)Display2.currentScreen).closePopup();
                  Dialog.dismiss(true);
                  return;
               }
               case 1: {
                  ServerSettings.serverType = 33;
                  Notifier.show(-5);
                  ((Screen)Display2.currentScreen).closePopup();
                  Dialog.dismiss(true);
                  return;
               }
               case 2: {
                  String string = Strings2.get(355);
                  Dialog.showDialog(string, false);
               }
            }
         }
      }
   }

   /* synthetic */ MenuScreen(CommandDialogs dialog, byte type, int groupId, String title, Vector items, boolean deletable, Command2 leftCommand, Command2 backCommand, Command2 menuHeader) {
      // Delegates to the main constructor with displaySize 0.
      this(dialog, type, groupId, title, items, deletable, leftCommand, backCommand, menuHeader, (byte)0);
   }
}
