/*
 * Draws a four-column grid of farm plots with a tweened tool cursor and turns tool use on a plot
 * into batched server actions. handle dispatches each Command2 by type: a menu pick (type 5) sets
 * currentMode, and a plot press (type 7) checks the plot for that mode before calling queueAction,
 * which keeps pendingActions to one action kind. tick flushes that batch after 1.5 s, expires busy
 * cells after 5 s, refreshes the farm every two minutes and steps animations and the cursor.
 * clearBackground paints the plots, an info box for the plot under the cursor, the cursor icon and
 * per-cell notices from the static messageTimes and messages arrays. viewMode switches between the
 * farm (0) and a second view (1); each switch rebuilds mainMenu with showMainMenu and shows it
 * with refreshMenu, which needs mainMenu to exist.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen extends NavigableScreen {

  /**
   * Menu icons used on the player's own farm, in the same order as premiumSlotTypes.
   */
  private Image[]            basicMenuIcons    = new Image[7];
  /**
   * Cursor icon per mode; entry 0 is null so mode 0 shows no cursor, and entry 9 is set by
   * updateSelectedPlot.
   */
  private Image[]            cropIconsBasic;
  /**
   * Same layout as cropIconsBasic, drawn instead of it while blinkCount is above zero.
   */
  private Image[]            cropIconsPremium;
  private Image              wateredIcon;
  private Image[]            cropImages        = new Image[10];

  private static FarmScreen  instance;
  /**
   * Menu index to mode on the own farm: value 0 sends a request, 3 calls sendClear, 10 opens the
   * EffectSpawner, and the other values become currentMode.
   */
  private static int[]       premiumSlotTypes;
  /**
   * Same mapping used while visiting another farm.
   */
  private static int[]       basicSlotTypes;
  /**
   * Design size, 320, set by loadImages and compared with the screen height in the constructor.
   */
  private int                designHeight;
  /**
   * Centre the 320 by 320 design area on the screen; the grid starts at 79,109 inside it.
   */
  private int                gridOffsetX       = Display2.centerX - 160;
  private int                gridOffsetY       = Display2.centerY - 160;
  /**
   * Active tool: 1 to 9 pick a plot action, 101 means the menu has focus, and modes 3, 10, 100 and
   * 101 draw no cursor.
   */
  public int                 currentMode;
  /**
   * Menu index last picked; also read by canShowInfo.
   */
  private int                selectedPlot;
  /**
   * Grid cell under the cursor, numbered row by row with four cells per row.
   */
  private int                cursorIndex;
  /**
   * Ticks left showing the pressed cursor icon after a plot press.
   */
  private int                blinkCount;
  private Command2           cancelCommand;
  private Command2           closeCommand;
  private Command2           menuCommand;
  /**
   * Item used by mode 9; its drawMode decides which action is queued and its imageId is sent with
   * it.
   */
  public ImageSprite         selectedEntry;
  private int                availableHeight;
  /**
   * Pending RecordStorage actions, all of one kind.
   */
  private Vector             pendingActions    = new Vector();
  private long               lastFlushTime;
  /**
   * Per-cell busy flags, with the time each was set kept in busyCellTimes; tick clears flags older
   * than 5000 ms.
   */
  private boolean[]          busyCells         = new boolean[64];
  private long[]             busyCellTimes     = new long[64];
  private long               lastFrameTime;
  /**
   * Spinner frame, cycling 0 to 5.
   */
  private int                animFrame = 0;

  private ServerInfo playerStats;
  private FloatingSprite[] sprites;
  private ScrollState cursorX;
  private ScrollState cursorY;
  public MenuBar                  popupMenu;
  public MenuBar                  mainMenu;
  /**
   * Set when the main menu is rebuilt or hidden so refreshMenu slides it back in.
   */
  public boolean                  needsRelayout;
  public Image                    plotBackground;
  public Image                    plotEmptyImage;
  private Image                   leftBadgeIcon;
  private Image                   rightBadgeIcon;
  private Image                   cellImage;
  private Image                   highlightImage;
  private Image                   blockedCellImage;
  private Image                   plantIcon;
  private Image                   harvestIcon;
  private Image                   buyIcon;
  private Image                   sellIcon;
  private Image                   shovelIcon;
  private Image                   fertilizerIcon;
  private Image                   upgradeIcon;
  private Image                   cropIcon;
  private Image                   removeIcon;
  private Image                   selectionMarker;
  private Image                   extraIcon;
  private Image[]                 premiumMenuIcons  = new Image[5];
  private Image[]                 activeMenuIcons;
  /**
   * Time of the last server refresh, shared by all instances.
   */
  private static long lastSaveTime;
  /**
   * 0 for the farm view and 1 after enterFriendFarm; case 3 also tests for 10.
   */
  private int viewMode = 0;
  private Command2 harvestCommand;
  private Command2 plantCommand;
  private Command2 helpCommand;
  /**
   * Item taken from the avatar by enterFriendFarm and given back when case 46 leaves that view.
   */
  private Item activeBubble;
  /**
   * When true the avatar wanders and is drawn on the farm; resetFarm sets it for the own farm on
   * screens wider than 180 px.
   */
  private boolean showSidePanel;
  /**
   * Passed to drawPlayerInfo; resetFarm sets it for the own farm on screens 180 px wide or less.
   */
  private boolean showBottomPanel;

  static {
    Static.regClass(45);
    cinitclone();
  }

  /**
   * Lazily creates the single screen; clearImages and clears null instance, so the next call
   * rebuilds it with fresh images.
   */
  public static FarmScreen getInstance() {
    if (instance == null) {
      instance = new FarmScreen();
    }
    return instance;
  }

  private FarmScreen() {
    super(true);
    name = "FARM_SCREEN";
    SceneManager.configureScreen(this);

    // loadImages must run before the gridOffsetY calculation, which reads cellImage and the
    // designHeight that loadImages sets.
    loadImages();
    createCommands();
    Fonts.smallFont.stringWidth(Strings.get(57) + ": ");
    FarmData.getInstance().ownFarm = true;
    selectedPlot = 0;
    cursorIndex = 0;
    cursorX = new ScrollState();
    cursorY = new ScrollState();
    initPlots();
    availableHeight = Display2.height - Layout.buttonHeight;

    // When the 320 px design is taller than the screen, the grid rows are centred in
    // availableHeight below a 37 px band, with -109 cancelling the grid's own 109 offset:
    // availableHeight 280 and 40 px cells give 37 + 41 - 109 = -31.
    if (designHeight > Display2.height) {
      gridOffsetY = 37 + (availableHeight - 37 - 4 * cellImage.getHeight()) / 2 - 109;
    } else {
      gridOffsetY = 0;
    }

    for (int index = 0; index < busyCells.length; index++) {
      busyCells[index] = false;
    }
  }

  private void initPlots() {
    // Places MathUtil.random(2) + 2 floating sprites at random in the 320 by 320 area, each
    // keeping its start point and the area bounds.
    int count = MathUtil.random(2) + 2;
    sprites = new FloatingSprite[count];

    for (int index = 0; index < count; index++) {
      sprites[index] = new FloatingSprite();
      sprites[index].x = MathUtil.random(320);
      sprites[index].y = MathUtil.random(320);
      sprites[index].startX = sprites[index].x;
      sprites[index].startY = sprites[index].y;
      sprites[index].areaWidth = 320;
      sprites[index].areaHeight = 320;
    }
  }

  private synchronized void loadImages() {
    Fonts.loadCommon();
    // Images come from farm.dat by index; the menu tool icons are shared from Fonts.icons.
    Assets.open("/farm.dat");
    selectionMarker = Assets.loadImage(0);
    plotBackground = Assets.loadImage(22);
    plotEmptyImage = Assets.loadImage(23);
    leftBadgeIcon = Assets.loadImage(54);
    rightBadgeIcon = Assets.loadImage(53);
    cellImage = Assets.loadImage(5);
    highlightImage = Assets.loadImage(7);
    blockedCellImage = Assets.loadImage(6);

    for (int index = 43; index <= 52; index++) {
      cropImages[index - 43] = Assets.loadImage(index);
    }

    wateredIcon = Assets.loadImage(1);
    plantIcon = Fonts.icons.plant;
    harvestIcon = Fonts.icons.harvest;
    buyIcon = Fonts.icons.buy;
    sellIcon = Fonts.icons.sell;
    fertilizerIcon = Fonts.icons.fertilizer;
    shovelIcon = Fonts.icons.shovel;
    upgradeIcon = Fonts.icons.upgrade;
    cropIcon = Fonts.icons.crop;
    removeIcon = Fonts.icons.remove;
    extraIcon = Assets.loadImage("/farm.dat", 35);
    // Own-farm menu of seven icons; premiumMenuIcons below is the five-icon menu used while
    // visiting.
    basicMenuIcons[0] = plantIcon;
    basicMenuIcons[1] = harvestIcon;
    basicMenuIcons[2] = buyIcon;
    basicMenuIcons[3] = sellIcon;
    basicMenuIcons[4] = shovelIcon;
    basicMenuIcons[5] = fertilizerIcon;
    basicMenuIcons[6] = extraIcon;
    premiumMenuIcons[0] = upgradeIcon;
    premiumMenuIcons[1] = cropIcon;
    premiumMenuIcons[2] = buyIcon;
    premiumMenuIcons[3] = sellIcon;
    premiumMenuIcons[4] = removeIcon;
    // Cursor icons by mode; slots 5 and 8 share an image and slot 9 is left for
    // updateSelectedPlot.
    cropIconsBasic = new Image[10];
    cropIconsBasic[0] = null;
    cropIconsBasic[1] = Assets.loadImage(16);
    cropIconsBasic[2] = Assets.loadImage(14);
    cropIconsBasic[3] = Assets.loadImage(20);
    cropIconsBasic[4] = Assets.loadImage(18);
    cropIconsBasic[5] = Assets.loadImage(12);
    cropIconsBasic[6] = Assets.loadImage(10);
    cropIconsBasic[7] = Assets.loadImage(8);
    cropIconsBasic[8] = Assets.loadImage(12);
    cropIconsPremium = new Image[10];
    cropIconsPremium[0] = null;
    cropIconsPremium[1] = Assets.loadImage(17);
    cropIconsPremium[2] = Assets.loadImage(15);
    cropIconsPremium[3] = Assets.loadImage(21);
    cropIconsPremium[4] = Assets.loadImage(19);
    cropIconsPremium[5] = Assets.loadImage(13);
    cropIconsPremium[6] = Assets.loadImage(11);
    cropIconsPremium[7] = Assets.loadImage(9);
    cropIconsPremium[8] = Assets.loadImage(13);
    // Set last; the constructor reads it after this method returns.
    designHeight = 320;
  }

  /**
   * Dispatches every Command2 aimed at this screen; args is an Object array holding the command
   * first, and command.type selects the branch.
   */
  public void handle(Object args) {
    Command2 command = (Command2) ((Object[]) args)[0];

    switch (command.type) {

      case 11: {
        // Hides the menus, returns focus to the main menu and opens the shop.
        hideMenu();
        refreshMenu();
        ShopScreen.resetLists(false);
        ShopScreen shopScreen = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
        shopScreen.slideView(1);
      }
      break;

      case 9: {
        // Leaves the farm: clears farm data, drops all images and the singleton, plays a stripe
        // transition and opens the area selection screen.
        BaseScreen.setBusy(true);
        FarmData.getInstance().reset();
        ShopScreen.resetLists(true);
        clearImages();
        StripeTransition task = new StripeTransition();
        task.start();
        NavigableScreen.timedTasks.addElement(task);
        SceneManager.resetStage();
        new AreaSelectScreen().slideView(0);
      }
      break;

      case 8: {
        // Sends the player's id in packet 108, then clears the farm data; write errors are ignored
        // and the packet is still sent.
        BaseScreen.setBusy(true);
        int playerId = Session.player.id;
        ByteWriter writer = new ByteWriter(108);

        try {
          writer.getOutput().writeByte(1);
          writer.getOutput().writeByte(96);
          writer.getOutput().writeInt(playerId);
        } catch (Exception exception) {
        }

        Connection.connection.send(writer);
        writer.close();
        FarmData.getInstance().reset();
      }
      break;

      case 41:
        if (currentPopup != null) {
          String text = Strings.get(355);
          BaseScreen.showAlert(text, false);
        }
      break;

      case 39: {
        Widget entry = (Widget) command.data;

        if (entry != null && entry.command != null && entry.command.data != null) {
          MenuItem menuItem = (MenuItem) entry.command.data;

          // enabled is set before sending, so each entry's subtitle is sent at most once.
          if (!menuItem.enabled) {
            menuItem.enabled = true;
            entry.show();
            String subtitle = menuItem.subtitle;
            ByteWriter writer = new ByteWriter(108);

            try {
              writer.getOutput().writeByte(10);
              writer.getOutput().writeByte(6);
              writer.getOutput().writeUTF(subtitle);
            } catch (Exception exception) {
            }

            Connection.connection.send(writer);
            writer.close();
          }
        }

        if (mainMenu != null) {
          mainMenu.show();
        }
      }
      break;

      case 40: {
        Widget entry = (Widget) command.data;

        // Only entries that carry data trigger the alert and get shown again.
        if (entry != null && entry.command != null && entry.command.data != null) {
          String text = Strings.get(355);
          BaseScreen.showAlert(text, false);
          entry.show();
        }
      }
      break;

      case 38:
        // Builds a three-entry action menu for the focused popup entry; each entry carries it in
        // data for cases 39 to 41.
        if (currentPopup != null) {
          Widget entry = currentPopup.getFocusedChild(true);

          if (entry != null) {
            Vector actions = new Vector();
            Command2 contestCommand = new Command2(39, "Dự thi", this);
            contestCommand.data = entry;
            Command2 giftCommand = new Command2(40, "Tặng bạn", this);
            giftCommand.data = entry;
            Command2 deleteCommand = new Command2(41, "Xóa", this);
            deleteCommand.data = entry;
            actions.addElement(contestCommand);
            actions.addElement(giftCommand);
            actions.addElement(deleteCommand);
            showMenu(actions, 2);
          }
        }
      break;

      case 45: {
        String text = Strings.get(105);
        Command2 confirmCommand = new Command2(46, Strings.get(59), this);
        BaseScreen.confirm(text, confirmCommand, Command2.cancelCommand);
      }
      break;

      // Leaves the second view: the avatar gets back the item taken on entry, the spawner resets,
      // and the farm menu is rebuilt and then shown, in that order.
      case 46: {
        ((NavigableScreen) Display2.current).closeCurrentPopup();
        StripeTransition task = new StripeTransition();
        task.start();
        NavigableScreen.timedTasks.addElement(task);
        viewMode = 0;

        if (activeBubble != null) {
          Avatar.localPlayer.addItem(activeBubble);
        }

        EffectSpawner.getInstance().reset();
        Avatar.localPlayer.placeRandomNode();
        showMainMenu();
        refreshMenu();
      }
      break;

      case 12: {
        BaseScreen.setBusy(true);
        PacketSender.sendAction(108, (byte) 0x12, (byte) 0x78);
      }
      break;

      case 10:
        // Reached from the confirm command that showExpandDialog creates only when the player
        // meets both requirements.
        closeCurrentPopup();
        BaseScreen.setBusy(true);
        Navigator.sendRefresh();
      break;

      case 3:
        // In view 10 the farm is reset directly; otherwise a confirmation re-enters here as type
        // 8.
        if (viewMode == 10) {
          resetFarm();
        } else {
          String confirmText = Strings.get(59);
          Command2 confirmCommand = new Command2(8, confirmText, this);
          String text = Strings.get(105);
          BaseScreen.confirm(text, confirmCommand, Command2.cancelCommand);
        }
      break;

      case 4: {
        String confirmText = Strings.get(59);
        // OK re-enters as type 9, which tears the screen down.
        Command2 confirmCommand = new Command2(9, confirmText, this);
        String text = Strings.get(86);
        BaseScreen.confirm(text, confirmCommand, Command2.cancelCommand);
        break;
      }

      case 43:
        EffectSpawner.getInstance().showEntries();
      break;

      case 1: {
        // Main menu; the type 12 entry appears only on the own farm, and the other entries go to
        // AppMidlet.instance.
        Vector commands = new Vector();
        commands.addElement(new Command2(11, Strings.get(21), this));

        if (FarmData.getInstance().ownFarm) {
          commands.addElement(new Command2(12, Strings.get(22), this));
        }

        commands.addElement(new Command2(24, Strings.get(25), AppMidlet.instance));
        commands.addElement(new Command2(31, Strings.get(23), AppMidlet.instance));
        commands.addElement(new Command2(0, Strings.get(277), AppMidlet.instance));
        commands.addElement(new Command2(38, Strings.get(310), AppMidlet.instance));
        showMenu(commands, 0);
        break;
      }

      case 44: {
        Vector items = new Vector();
        int size = EffectSpawner.getInstance().entries.size();

        // Copies entries from last to first, so they are listed in reverse order; an empty list
        // shows an alert and returns.
        for (size--; size >= 0; size--) {
          TextItem source = (TextItem) EffectSpawner.getInstance().entries.elementAt(size);
          MenuItem menuItem = new MenuItem();
          menuItem.subtitle = source.title;
          menuItem.label = source.description;
          menuItem.description = source.link;
          menuItem.iconType = 1;
          menuItem.iconName = source.hint;
          items.addElement(menuItem);
        }

        String title = Strings.get(326);
        BaseScreen.hideDialog();

        if (items.size() == 0) {
          BaseScreen.showAlert(Strings.get(356), false);
          return;
        }

        AppMidlet.instance.showList((byte) 0, -1, title, items, false, false, null, new Command2(38, Strings.get(247), this), null);
      }
      break;

      case 2: {
        Vector commands = new Vector();
        // Menu for the visiting player's close command.
        commands.addElement(AppMidlet.backCommand);
        commands.addElement(new Command2(38, Strings.get(310), AppMidlet.instance));
        commands.addElement(menuCommand);
        ((NavigableScreen) Display2.current).showMenu(commands, 0);
      }
      break;

      case 5:
        // A negative focus index means nothing was picked, and the command is ignored.
        selectedPlot = mainMenu.getFocusIndex();

        if (selectedPlot >= 0) {
          int slotType;

          if (FarmData.getInstance().ownFarm) {
            slotType = premiumSlotTypes[selectedPlot];
          } else {
            slotType = basicSlotTypes[selectedPlot];
          }

          if (slotType == 0) {
            BaseScreen.setBusy(true);
            ByteWriter writer = new ByteWriter(108);

            // Write errors are ignored and the packet is still sent and closed.
            try {
              writer.getOutput().writeByte(15);
              writer.getOutput().writeByte(120);
              writer.getOutput().writeByte(0);
              writer.getOutput().writeByte(100);
            } catch (Exception exception) {
            }

            Connection.connection.send(writer);
            writer.close();
          } else if (slotType == 3) {
            PacketSender.sendClear();
            BaseScreen.setBusy(true);
          } else if (slotType == 10) {
            BaseScreen.setBusy(true);
            EffectSpawner.open();
          } else {
            // Other values become the tool mode; the softkeys switch to plant (7) and harvest (6)
            // and the main menu is dismissed.
            currentMode = slotType;
            leftCommand = plantCommand;
            rightCommand = harvestCommand;
            hideMainMenu();
          }

          int menuIndex = selectedPlot;
          cursorY.value = availableHeight;

          // the cursor starts above the chosen menu icon (36 px per icon)
          if (FarmData.getInstance().ownFarm) {
            activeMenuIcons = basicMenuIcons;
            // On the own farm with a 240 px screen, index 2 gives (240 - 216) / 2 + 72 = 84; the
            // cursor then tweens from there to the selected cell.
            cursorX.value = (Display2.width - 216 >> 1) + menuIndex * 36;
          } else {
            activeMenuIcons = premiumMenuIcons;
            cursorX.value = (Display2.width - 180 >> 1) + menuIndex * 36;
          }

          updateCursor();
        }
      break;

      case 18: {
        selectedPlot = mainMenu.getFocusIndex();

        if (selectedPlot >= 0) {
          switch (selectedPlot) {
            case 0:
              // Second-view menu: index 0 dispatches type 43 and index 1 type 44.
              handle(new Object[] {new Command2(43, "", FarmScreen.instance)});
            break;

            case 1:
              handle(new Object[] {new Command2(44, "", FarmScreen.instance)});
            break;

            default:
            break;
          }
        }
        break;
      }

      case 6:
        // Returns focus to the main menu, hiding the cursor.
        refreshMenu();
      break;

      case 7:
        // On the own farm a press on the first locked cell (index plotCount) calls
        // Navigator.sendClose, then handling continues with that index.
        if (FarmData.getInstance().ownFarm && cursorIndex == FarmData.getInstance().plotCount) {
          Navigator.sendClose();
        }

        // Busy cells ignore presses; otherwise the pressed icon shows for three ticks.
        if (!busyCells[cursorIndex]) {
          blinkCount = 3;
          int plotIndex = cursorIndex;

          if (isValidSlot(plotIndex)) {
            Plot plot = FarmData.getInstance().getPlot(cursorIndex);

            if (plot != null) {
              switch (currentMode) {
                case 1:
                  // Empty plots are ignored; planted ones (positive cropId) need confirmation
                  // through ComplaintDialog, while a negative cropId queues 93 at once.
                  if (isValidSlot(plotIndex) && FarmData.getInstance().ownFarm && plot.cropId != 0) {
                    if (plot.cropId > 0) {
                      ComplaintDialog dialog = new ComplaintDialog(this, plotIndex, plot);
                      String confirmText = Strings.get(59);
                      String text = Strings.get(109);
                      Command2 confirmCommand = new Command2(confirmText, dialog);
                      BaseScreen.confirm(text, confirmCommand, Command2.cancelCommand);
                    } else {
                      queueAction(plotIndex, (byte) 93, plot.plotId, -1);
                    }
                  }
                break;

                case 9:
                  if (FarmData.getInstance().ownFarm) {
                    // drawMode 1 or 2 needs an empty plot and queues 85; drawMode 3 needs a
                    // planted plot with watered 0 below stage 5 and queues 84. Both send imageId
                    // and advance the popup.
                    if (selectedEntry.drawMode == 1 || selectedEntry.drawMode == 2) {
                      if (plot.cropId != 0) {
                        showMessage((byte) cursorIndex, "Mảnh đất này đã có cây");
                        break;
                      }

                      queueAction(plotIndex, (byte) 85, plot.plotId, selectedEntry.imageId);
                      advanceMenu();
                    } else if (selectedEntry.drawMode == 3 && plot.cropId > 0 && plot.watered == 0 && plot.stage < 5) {
                      queueAction(plotIndex, (byte) 84, plot.plotId, selectedEntry.imageId);
                      advanceMenu();
                    }
                  }
                break;

                case 2:
                  if (isReady(plot)) {
                    queueAction(plotIndex, (byte) 94, plot.plotId, -1);
                  }
                break;

                case 4:
                  // Own farm: one press handles leftCount first, else rightCount.
                  if (FarmData.getInstance().ownFarm) {
                    if (plot.cropId > 0) {
                      if (plot.leftCount > 0) {
                        queueAction(plotIndex, (byte) 91, plot.plotId, -1);
                      } else if (plot.rightCount > 0) {
                        queueAction(plotIndex, (byte) 89, plot.plotId, -1);
                      }
                    }
                  } else if (plot.cropId > 0) {
                    // Visiting: leftCount is handled only when leftAdded is 0, and rightCount only
                    // if nothing was queued for leftCount.
                    boolean queued = false;

                    if (plot.leftCount > 0) {
                      if (plot.leftAdded == 0) {
                        queueAction(plotIndex, (byte) 91, plot.plotId, -1);
                        queued = true;
                      } else {
                        showMessage((byte) cursorIndex, Strings.get(498));
                      }
                    }

                    if (!queued && plot.rightCount > 0) {
                      if (plot.rightAdded <= 0) {
                        queueAction(plotIndex, (byte) 89, plot.plotId, -1);
                      } else {
                        showMessage((byte) cursorIndex, Strings.get(498));
                      }
                    }
                  }
                break;

                case 5:
                  // Own farm only and at stage 5; other stages show notice 111.
                  if (FarmData.getInstance().ownFarm && plot.cropId > 0) {
                    if (plot.stage == 5) {
                      queueAction(plotIndex, (byte) 88, plot.plotId, -1);
                    } else {
                      showMessage((byte) cursorIndex, Strings.get(111));
                    }
                  }
                break;

                case 6:
                  if (!FarmData.getInstance().ownFarm && plot.cropId > 0) {
                    // Visiting only, at stages 3 and 4, with leftAdded below 3; a plot already at
                    // leftCount 3 is skipped silently.
                    if (plot.stage >= 3 && plot.stage <= 4) {
                      if (plot.leftAdded >= 3) {
                        showMessage((byte) cursorIndex, Strings.get(113));
                      } else if (plot.leftCount < 3) {
                        queueAction(plotIndex, (byte) 92, plot.plotId, -1);
                      }
                    } else {
                      showMessage((byte) cursorIndex, Strings.get(112));
                    }
                  }
                break;

                case 7:
                  // Visiting only and not at stage 5, with rightAdded below 3 and rightCount below
                  // 3.
                  if (!FarmData.getInstance().ownFarm && plot.cropId > 0) {
                    if (plot.stage == 5) {
                      showMessage((byte) cursorIndex, Strings.get(114));
                    } else if (plot.rightAdded >= 3) {
                      showMessage((byte) cursorIndex, Strings.get(113));
                    } else if (plot.rightCount < 3) {
                      queueAction(plotIndex, (byte) 90, plot.plotId, -1);
                    }
                  }
                break;

                case 8:
                  // Visiting only: stage must be 5 and takenCount must be 0.
                  if (!FarmData.getInstance().ownFarm) {
                    if (plot.stage != 5) {
                      showMessage((byte) cursorIndex, Strings.get(111));
                    } else if (plot.takenCount > 0) {
                      showMessage((byte) cursorIndex, Strings.get(116));
                    } else {
                      queueAction(plotIndex, (byte) 87, plot.plotId, -1);
                    }
                  }
                break;

                default:
                break;
              }
            }
          }
        }

        break;

      default:
      break;
    }
  }

  /**
   * Replaces mainMenu for the current viewMode, starting it at the bottom edge, and sets
   * needsRelayout so refreshMenu slides it in.
   */
  public void showMainMenu() {
    removeChild(mainMenu);
    needsRelayout = true;
    Vector icons;

    switch (viewMode) {

      case 0:
        if (FarmData.getInstance().ownFarm) {
          activeMenuIcons = basicMenuIcons;
        } else {
          activeMenuIcons = premiumMenuIcons;
        }

        icons = new Vector();

        for (int index = 0; index < activeMenuIcons.length; index++) {
          icons.addElement(activeMenuIcons[index]);
        }

        mainMenu = new MenuBar(36, 36, cancelCommand, null, menuCommand);

        // Seven icons get 224 px and five get 195 px; screens 224 px wide or less use the full
        // width minus a gap on each side.
        if (Display2.width > 224) {
          if (activeMenuIcons.length == basicMenuIcons.length) {
            mainMenu.setBounds(Display2.width - 224 >> 1, Display2.height, 224, 40);
          } else {
            mainMenu.setBounds(Display2.width - 195 >> 1, Display2.height, 195, 40);
          }
        } else {
          mainMenu.setBounds(Layout.gap, Display2.height, Display2.width - (Layout.gap << 1), 40);
        }

        mainMenu.setItems((byte) 1, icons, new Vector(), null, new Command2(5, "", this), null);
      break;

      case 1:
        icons = new Vector();
        icons.addElement(extraIcon);
        icons.addElement(Fonts.icons.list);
        mainMenu = new MenuBar(36, 36, cancelCommand, null, null);
        // Two-icon menu centred above the bottom row; picks raise type 18.
        mainMenu.setBounds(Display2.centerX - 42, Display2.height - 40 - Layout.rowHeight, 84, 40);
        mainMenu.setItems((byte) 1, icons, new Vector(), null, new Command2(18, "", this), null);
      break;

      default:
      break;
    }
  }

  /**
   * Types 1 to 7 match the cases in handle.
   */
  public void createCommands() {
    cancelCommand = new Command2(1, Strings.get(37), this);
    closeCommand = new Command2(2, Strings.get(37), this);
    helpCommand = new Command2(3, Strings.get(60), this);
    menuCommand = new Command2(4, Strings.get(15), this);
    harvestCommand = new Command2(6, Strings.get(46), this);
    plantCommand = new Command2(7, Strings.get(26), this);
  }

  /**
   * Switches to mode 9 with selectedEntry's image as both cursor icons; selectedEntry must be set
   * first.
   */
  public void updateSelectedPlot() {
    currentMode = 9;
    leftCommand = plantCommand;
    rightCommand = harvestCommand;
    cropIconsBasic[currentMode] = selectedEntry.image;
    cropIconsPremium[currentMode] = selectedEntry.image;
  }

  /**
   * Reuses one popup menu above the buttons; null arguments keep its previous items, as
   * advanceMenu does when it reopens it.
   */
  public void showPopup(Vector items, Vector details) {
    BaseScreen.hideDialog();

    if (popupMenu == null) {
      popupMenu = new MenuBar(36, 36, null, null, null);
    }

    popupMenu.setBounds(Layout.gap, Display2.height - Layout.buttonHeight - 40 - Layout.gap, Display2.width - (Layout.gap << 1), 40);

    if (items != null && details != null) {
      Command2 selectCommand = new Command2(1, Strings.get(10), popupMenu);
      popupMenu.setItems((byte) 0, items, details, null, selectCommand, null);
    }

    hideMainMenu();
    addChild(popupMenu);
  }

  public void closePopup() {
    popupMenu.dismiss(this);
  }

  /**
   * Flags a relayout and dismisses the main menu when it exists.
   */
  public void hideMainMenu() {
    needsRelayout = true;

    if (mainMenu != null) {
      mainMenu.dismiss(this);
    }
  }

  /**
   * Drops every image and the singleton and unloads shared resources; the screen can't be painted
   * after this, so callers leave it.
   */
  private void clearImages() {
    selectionMarker = null;
    plotBackground = null;
    plotEmptyImage = null;
    leftBadgeIcon = null;
    rightBadgeIcon = null;
    cellImage = null;
    highlightImage = null;
    blockedCellImage = null;

    for (int index = 0; index < 10; index++) {
      cropImages[index] = null;
    }

    wateredIcon = null;
    plantIcon = null;
    harvestIcon = null;
    buyIcon = null;
    sellIcon = null;
    fertilizerIcon = null;
    shovelIcon = null;
    upgradeIcon = null;
    cropIcon = null;
    removeIcon = null;
    basicMenuIcons[0] = null;
    basicMenuIcons[1] = null;
    basicMenuIcons[2] = null;
    basicMenuIcons[3] = null;
    basicMenuIcons[4] = null;
    basicMenuIcons[5] = null;
    premiumMenuIcons[0] = null;
    premiumMenuIcons[1] = null;
    premiumMenuIcons[2] = null;
    premiumMenuIcons[3] = null;
    premiumMenuIcons[4] = null;

    for (int index = 0; index < 8; index++) {
      cropIconsBasic[index] = null;
      cropIconsPremium[index] = null;
    }

    instance = null;
    EffectSpawner.getInstance().reset();
    Fonts.unloadIcons();
    Fonts.unloadCrops();
    Fonts.unloadFarm();
    ShopScreen.resetLists(false);
    MenuBar.cache = null;
  }

  /**
   * With one item left the popup is finished and reopened and mode 101 hides the cursor; otherwise
   * advance is called on the popup.
   */
  private void advanceMenu() {
    if (popupMenu.getItemCount() == 1) {
      popupMenu.finish();
      showPopup(null, null);
      currentMode = 101;
      return;
    }

    popupMenu.advance();
  }

  /**
   * Both requirement lines are always listed; the confirm command (type 10) is created only when
   * coins reach price and level reaches level.
   */
  public void showExpandDialog(int price, int level) {
    Vector lines = new Vector();
    boolean affordable = true;

    if (Session.player.coins < price) {
      lines.addElement(new StringBuffer().append(Strings.get(107)).append(MathUtil.format((long) price)).append(" ").append(Strings.get(84)).toString());
      affordable = false;
    } else {
      lines.addElement(new StringBuffer().append(Strings.get(107)).append(MathUtil.format((long) price)).append(" ").append(Strings.get(84)).toString());
    }

    if (Session.player.level < level) {
      lines.addElement(new StringBuffer().append(Strings.get(108)).append(level).toString());
      affordable = false;
    } else {
      lines.addElement(new StringBuffer().append(Strings.get(108)).append(level).toString());
    }

    Command2 confirmCommand = null;

    if (affordable) {
      confirmCommand = new Command2(10, Strings.get(59), this);
    }

    String[] texts = new String[lines.size()];

    for (int index = 0; index < texts.length; index++) {
      texts[index] = (String) lines.elementAt(index);
    }

    AppMidlet.instance.showDialog("", Strings.get(106), texts, null, confirmCommand, Command2.cancelCommand, false);
  }

  /**
   * Restarts the two-minute refresh countdown.
   */
  public static void resetSaveTimer() {
    lastSaveTime = System.currentTimeMillis();
  }

  public void tick() {
    super.tick();
    final long now = System.currentTimeMillis();

    // refresh the farm from the server every two minutes
    if (now - FarmScreen.lastSaveTime > 120000L) {
      if (FarmData.getInstance().ownFarm) {
        Navigator.sendSelect(Session.player.id);
      } else {
        Navigator.sendSelect(Session.visitedPlayer.id);
      }

      FarmScreen.lastSaveTime = now;
    }

    // Busy flags older than 5000 ms are cleared, so a cell stays locked at most about 5 s unless
    // clearBusy runs first.
    int index = busyCells.length;

    for (index--; index >= 0; index--) {
      if (busyCells[index] && now - busyCellTimes[index] > 5000L) {
        busyCells[index] = false;
      }
    }

    if (now - lastFrameTime > 100L) {
      animFrame = (animFrame + 1) % 6;
      lastFrameTime = now;
    }

    // The batch is sent 1500 ms after its first action was queued.
    if (now - lastFlushTime >= 1500L && !pendingActions.isEmpty()) {
      Navigator.sendRecords(pendingActions);
      pendingActions.removeAllElements();
    }

    if (blinkCount > 0) {
      blinkCount--;
    }

    // Plots flagged in changed with a running timer update their progress and image, except those
    // with bonus 0 and extra 1.
    if (FarmData.getInstance() != null) {
      for (index = 0; index < FarmData.getInstance().plotCount; index++) {
        if (FarmData.getInstance().changed[index]) {
          final Plot plot = FarmData.getInstance().getPlot(index);

          if (plot.growSeconds != 0) {
            final byte state = plot.bonus;
            final byte subState = plot.extra;
            boolean paused = state == 0 && subState == 1;

            if (!paused) {
              plot.updateProgress();
              plot.updateImage();
            }
          }
        }
      }
    }

    index = sprites.length;

    for (index--; index >= 0; index--) {
      sprites[index].update(now);
    }

    // Stepping each ScrollState twice per tick doubles the cursor's speed.
    cursorX.update();
    cursorY.update();

    cursorX.update();
    cursorY.update();

    // The avatar wanders only in the farm view, and the spawner updates only in view 1.
    if (showSidePanel && viewMode == 0) {
      Avatar.localPlayer.wander();
    }

    if (viewMode == 1) {
      EffectSpawner.getInstance().update();
    }

    Fonts.update();
  }

  public void drawScreen() {
    // Nothing is drawn until the background is ready.
    if (SceneManager.backReady) {
      super.drawScreen();
    }
  }

  public void clearBackground() {
    SceneManager.drawClearBackground();
    SceneManager.setViewOffset(gridOffsetX, gridOffsetY);
    SceneManager.drawBackground();
    // Grid origin; cell i is at column i % 4 and row i / 4, so cell 6 with 40 px cells lies 80 px
    // right and 40 px down.
    final int gridX = 79 + gridOffsetX;
    final int gridY = 109 + gridOffsetY;
    final int cellWidth = cellImage.getWidth();
    final int cellHeight = cellImage.getHeight();

    if (viewMode == 1) {
      // Second view: all 16 cells draw a tile from BlockSolver.grid, whose values are 1-based
      // indexes into cropImages.
      BlockSolver.fillFromPieces();

      for (int index = 0; index < 16; index++) {
        final int x = gridX + index % 4 * cellWidth;
        final int y = gridY + index / 4 * cellHeight;
        Display2.graphics.drawImage(cropImages[BlockSolver.grid[index >> 2][index % 4] - 1], x, y, 0);
      }
    } else {
      final byte plotCount = FarmData.getInstance().plotCount;

      BlockSolver.solve();

      for (int index = 0; index < plotCount; index++) {
        final int x = gridX + index % 4 * cellWidth;
        final int y = gridY + index / 4 * cellHeight;

        // Plots not flagged in changed show the blocked image; others are drawn in layers: base,
        // watered overlay, crop, badges, then spinner.
        if (!FarmData.getInstance().changed[index]) {
          Display2.graphics.drawImage(blockedCellImage, x, y, 0);
        } else {
          final Plot plot = FarmData.getInstance().getPlot(index);
          // cropIds 56 and 57 use the BlockSolver tile as their base while not ready, and skip
          // their icon when it is plotEmptyImage.
          final boolean special = plot.cropId == 56 || plot.cropId == 57;

          if (!isReady(plot)) {
            if (special) {
              Display2.graphics.drawImage(cropImages[BlockSolver.grid[index >> 2][index % 4] - 1], x, y, 0);
            } else {
              Display2.graphics.drawImage(cellImage, x, y, 0);
            }
          } else {
            Display2.graphics.drawImage(highlightImage, x, y, 0);
          }

          if (plot.watered != 0) {
            Display2.graphics.drawImage(wateredIcon, x, y, 0);
          }

          if (plot.cropId != 0) {
            final Image image;

            if ((image = plot.icon) != null) {
              if (!special || image != FarmScreen.getInstance().plotEmptyImage) {
                // Anchor 33 is HCENTER|BOTTOM, so the crop stands centred 3 px above the cell
                // bottom; the badges below use anchor 36, LEFT|BOTTOM.
                Display2.graphics.drawImage(image, x + (cellWidth >> 1), y + cellHeight - 3, 33);
              }

              final Font font = Fonts.numberFont;

              if (plot.leftCount > 0) {
                Display2.graphics.drawImage(leftBadgeIcon, x, y + cellHeight, 36);
                font.drawString(Display2.graphics, Integer.toString(plot.leftCount), x + leftBadgeIcon.getWidth(), y + cellHeight - font.getHeight(), 20);
              }

              if (plot.rightCount > 0) {
                Display2.graphics.drawImage(rightBadgeIcon, x + cellWidth - 6 - rightBadgeIcon.getWidth(), y + cellHeight, 36);
                font.drawString(Display2.graphics, Integer.toString(plot.rightCount), x + cellWidth - 6, y + cellHeight - font.getHeight(), 20);
              }
            } else {
              // With no icon yet, a grey 10 px square is drawn and updateImage is called.
              Display2.graphics.setColor(128, 128, 128);
              Display2.graphics.fillRect(x, y, 10, 10);
              plot.updateImage();
            }
          }

          if (busyCells[index]) {
            int frameHeight = Resources.frames.frameHeight;
            Resources.frames.drawRegionFrame(Display2.graphics, animFrame, x + (cellWidth >> 1), y - (frameHeight >> 1), 0, 17);
          }
        }
      }

      // Cells from plotCount up to maxPlots are locked; on the own farm the first gets
      // selectionMarker, matching the press handled in case 7.
      for (int index = plotCount; index < FarmData.getInstance().maxPlots; index++) {
        final int x = gridX + index % 4 * cellWidth;
        final int y = gridY + index / 4 * cellHeight;
        Display2.graphics.drawImage(blockedCellImage, x, y, 0);

        if (index == FarmData.getInstance().plotCount && FarmData.getInstance().ownFarm) {
          Display2.graphics.drawImage(selectionMarker, x, y, 0);
        }
      }
    }

    SceneManager.paintSprites();

    if (showSidePanel) {
      // Avatar drawing uses scene coordinates, so the origin is shifted and then restored.
      Display2.graphics.translate(SceneManager.offsetX, SceneManager.offsetY);
      UiPainter.drawBar(Avatar.localPlayer.x - 15, Avatar.localPlayer.y - Avatar.height2 + 10, 30, 4, Session.player.energy, Session.player.maxEnergy);
      Avatar.localPlayer.drawImage();
      Display2.graphics.translate(-SceneManager.offsetX, -SceneManager.offsetY);
    }

    playerStats = FarmData.getInstance().ownFarm ? Session.player : Session.visitedPlayer;

    if (playerStats != null) {
      UiPainter.drawPlayerInfo(playerStats, 3, 1, showBottomPanel);
    }

    // Info box for the plot under the cursor in modes 1 to 9 except 3, only for planted plots
    // without a live notice and only when canShowInfo agrees.
    if (currentMode > 0 && currentMode <= 9 && currentMode != 3) {
      final byte plotCount = FarmData.getInstance().plotCount;
      final Graphics graphics = Display2.graphics;

      for (int index = 0; index < plotCount; index++) {
        if (messageTimes[index] == -1L) {
          final int x = gridX + index % 4 * cellWidth;
          final int y = gridY + index / 4 * cellHeight;
          final Plot plot = FarmData.getInstance().getPlot(index);

          if (cursorIndex == index && plot.cropId > 0) {
            if (plot.stage == 5) {
              if (canShowInfo()) {
                final Font font = Fonts.nameFont;
                final int lineHeight = font.getHeight();
                final int boxWidth = font.stringWidth(Strings.get(118)) + 6 + 32;
                // Two lines plus one each for yieldCount and takenCount; with a 12 px font and a
                // yield, 24 + 9 + 15 = 48 px.
                int boxHeight = (lineHeight << 1) + 9;
                final Plot info = FarmData.getInstance().getPlot(index);

                if (info.yieldCount > 0) {
                  boxHeight += lineHeight + 3;
                }

                if (info.takenCount > 0) {
                  boxHeight += lineHeight + 3;
                }

                // Centred 10 px above the cell, then clamped to all four screen edges.
                int boxX = x + (highlightImage.getWidth() - boxWidth >> 1);
                int boxY = y - boxHeight - 10;

                if (boxX < 0) {
                  boxX = 0;
                }

                if (boxX + boxWidth > Display2.width) {
                  boxX = Display2.width - boxWidth;
                }

                if (boxY < 0) {
                  boxY = 0;
                }

                if (boxY + boxHeight > Display2.height) {
                  boxY = Display2.height - boxHeight;
                }

                graphics.setColor(16777215);
                UiPainter.drawBox(boxX, boxY, boxWidth, boxHeight, graphics);
                final Image image = Fonts.getImage(info.cropId);
                final int iconY = boxY + (boxHeight - 30 >> 1);

                if (image != null) {
                  graphics.setColor(16777215);
                  UiPainter.drawCard(boxX + 3, iconY, 30, 30, graphics);
                  graphics.drawImage(image, boxX + 3, iconY, 0);
                } else {
                  graphics.setColor(128, 128, 128);
                  graphics.fillRect(boxX + 5, iconY + 2, 10, 10);
                }

                // The first 32 px hold the icon; the text is centred in the rest.
                final int textWidth = boxWidth - 32;
                boxX += 32;
                int textY = boxY + 3;
                font.drawString(graphics, new StringBuffer().append(Strings.get(4)).append(": ").append(info.score).toString(), boxX + (textWidth >> 1), textY, 17);
                textY += font.getHeight() + 3;

                if (info.yieldCount > 0) {
                  font.drawString(graphics, new StringBuffer().append(Strings.get(119)).append(" ").append(info.yieldCount).toString(), boxX + (textWidth >> 1), textY, 17);
                  textY += font.getHeight() + 3;
                }

                if (info.takenCount > 0) {
                  font.drawString(graphics, new StringBuffer().append(Strings.get(122)).append(" ").append(info.takenCount).toString(), boxX + (textWidth >> 1), textY, 17);
                  font.getHeight();
                }
              }
            } else if (canShowInfo()) {
              final Plot info = FarmData.getInstance().getPlot(index);
              String stageText = new StringBuffer().append(Strings.get(289)).append(" ").append(info.stage).toString();

              // Screens narrower than 180 px get short stage labels with roman numerals.
              if (Display2.width < 180) {
                switch (info.stage) {
                  case 0:
                    stageText = Strings.get(308);
                  break;

                  case 1:
                    stageText = Strings.get(309) + " I";
                  break;

                  case 2:
                    stageText = Strings.get(309) + " II";
                  break;

                  case 3:
                    stageText = Strings.get(309) + " III";
                  break;

                  case 4:
                    stageText = Strings.get(309) + " IV";
                  break;

                  default:
                  break;
                }
              }

              // duration splits into five equal stages: duration 500, stage 2 and progress 230
              // give a stage of 100 shown as (30/100).
              final int stageSize = info.duration / 5;
              final int stageProgress = info.progress - stageSize * info.stage;
              final String progressText = new StringBuffer().append(stageText).append(" (").append(MathUtil.formatNumber((long) stageProgress)).append("/").append(MathUtil.formatNumber((long) stageSize)).append(")").toString();
              final String timeText = new StringBuffer().append(Strings.get(290)).append(": ").append(MathUtil.formatNumber((long) info.timeLeft)).append(Strings.get(291)).toString();
              final Image image = Fonts.getImage(info.cropId);
              final int iconWidth = image != null ? image.getWidth() : 30;
              final Font font = Fonts.nameFont;
              final int lineHeight = font.getHeight();
              final int boxWidth = MathUtil.max(font.stringWidth(progressText), font.stringWidth(timeText)) + (Layout.gap << 1) + iconWidth;
              final int boxHeight = (lineHeight + 3) * 3;
              int boxX = x + (highlightImage.getWidth() - boxWidth >> 1);
              int boxY = y - boxHeight - 10;

              if (boxX < 0) {
                boxX = 0;
              }

              if (boxX + boxWidth > Display2.width) {
                boxX = Display2.width - boxWidth;
              }

              if (boxY < 0) {
                boxY = 0;
              }

              if (boxY + boxHeight > Display2.height) {
                boxY = Display2.height - boxHeight;
              }

              graphics.setColor(16777215);
              UiPainter.drawBox(boxX, boxY, boxWidth, boxHeight, graphics);
              final int iconY = boxY + (boxHeight - 30 >> 1);

              if (image != null) {
                graphics.drawImage(image, boxX + 3, iconY, 0);
              } else {
                graphics.setColor(128, 128, 128);
                graphics.fillRect(boxX + 5, iconY + 2, 10, 10);
              }

              final int barX = boxX + (iconWidth + Layout.gap);
              final int barY = boxY + 4;
              final int barWidth = boxWidth - iconWidth - 6 >> 1;
              graphics.setColor(5781541);
              graphics.fillRect(barX, barY, barWidth, lineHeight >> 1);
              // percent fills the inner bar width: barWidth 60 and percent 50 give 50 * 58 / 100 =
              // 29 px.
              final int filled = info.percent * (barWidth - 2) / 100;
              graphics.setColor(6275294);
              graphics.fillRect(barX + 1, barY + 1, filled, (lineHeight >> 1) - 2);
              final int textY = barY + ((lineHeight >> 1) + 3);
              font.drawString(graphics, progressText, barX, textY, 20);
              font.drawString(graphics, timeText, barX, textY + (lineHeight + 3), 20);
            }
          }
        }
      }
    }

    drawSlotNotices(gridX, cellWidth, gridY, cellHeight, Display2.graphics);

    // Modes 3, 10, 100 and 101 show no cursor; otherwise the icon is centred on the tween
    // position, the pressed one while blinkCount runs, and a null icon is skipped.
    switch (currentMode) {
      case 3:
      case 101:
      break;

      default:
        if (currentMode != 100 && currentMode != 10) {
          final Image image;

          if (blinkCount > 0) {
            image = cropIconsPremium[currentMode];
          } else {
            image = cropIconsBasic[currentMode];
          }

          if (image != null) {
            Display2.graphics.drawImage(image, this.cursorX.value, this.cursorY.value, Graphics.HCENTER | Graphics.VCENTER);
          }
        }
      break;
    }

    int index = sprites.length;

    for (index--; index >= 0; index--) {
      sprites[index].paint(0, 0);
    }

    Dialog.paintAll();

    if (viewMode == 1) {
      EffectSpawner.getInstance().paint();
    }
  }

  /**
   * No timer means ready; otherwise whole minutes left come from integer division, so under 60 s
   * left counts as ready: 600 s with 541 s gone gives 59 / 60 = 0.
   */
  public static boolean isReady(Plot plot) {
    if (plot.growSeconds != 0) {
      final long now = System.currentTimeMillis();
      final long minutesLeft = (plot.growSeconds - (now - plot.startTime) / 1000L) / 60L;

      if (minutesLeft > 0L) {
        return false;
      }
    }

    return true;
  }

  /**
   * Moves the cursor only in modes 0 to 9 except 3 and only for type 0; only the four direction
   * keys return true, each followed by updateCursor.
   */
  public boolean handleKey(int type, int key) {
    if (super.handleKey(type, key)) {
      return true;
    }

    switch (currentMode) {

      case 0:
      case 1:
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        if (type == 0) {
          boolean moved = false;

          switch (key) {

            case -4:
              // Left and right stop at the row edges instead of wrapping.
              if (cursorIndex % 4 != 3) {
                cursorIndex++;
              }

              moved = true;
            break;

            case -3:
              if (cursorIndex % 4 != 0) {
                cursorIndex--;
              }

              moved = true;
            break;

            case -2:
              if (currentMode != 100 && currentMode != 101) {
                // Down and up wrap between the top and bottom rows of the 16 cells: 13 goes down
                // to 1, and 1 goes up to 13.
                cursorIndex = (cursorIndex + 4) % 16;
              }

              moved = true;
            break;

            case -1:
              if (cursorIndex < 4) {
                cursorIndex = 16 + cursorIndex - 4;
              } else {
                cursorIndex -= 4;
              }

              moved = true;
            break;

            default:
            break;
          }

          if (moved) {
            updateCursor();
          }

          return moved;
        }
      break;

      case 100:
        if (type == 0) {
          return false;
        }
      break;

      case 101:
      break;

      default:
        return false;
    }

    return false;
  }

  public void clearBusy() {
    for (int index = 0; index < busyCells.length; index++) {
      busyCells[index] = false;
    }
  }

  /**
   * Marks the cell busy and appends to the batch, starting the flush timer when the batch was
   * empty. After two queued type 94 actions, a type 93 first sends both 94s and then starts a new
   * batch.
   */
  private void queueAction(int plotIndex, byte action, long plotId, int itemId) {
    busyCells[plotIndex] = true;
    busyCellTimes[plotIndex] = System.currentTimeMillis();

    if (pendingActions.isEmpty()) {
      lastFlushTime = System.currentTimeMillis();
    }

    // actions of one kind are sent together; a different kind flushes the batch
    if (!pendingActions.isEmpty() && action != ((RecordStorage) pendingActions.lastElement()).rowId) {
      Navigator.sendRecords(pendingActions);
      pendingActions.removeAllElements();
    }

    pendingActions.addElement(new RecordStorage(action, plotId, itemId));
  }

  /**
   * True for any index up to plotCount, including the first locked cell.
   */
  private static boolean isValidSlot(int plotIndex) {
    if (plotIndex <= FarmData.getInstance().plotCount) {
      return true;
    }

    return false;
  }

  /**
   * Shows the menu built by showMainMenu, sliding it up to just above the buttons when
   * needsRelayout is set; it reselects the last pick, or the first entry when that index has none,
   * and sets mode 101.
   */
  public void refreshMenu() {
    removeChild(popupMenu);

    if (needsRelayout) {
      mainMenu.y = Display2.height;
      mainMenu.targetY = Display2.height - Layout.buttonHeight - 40 - Layout.gap;
      addChild(mainMenu);
    }

    needsRelayout = false;
    Widget entry = mainMenu.getChild(selectedPlot);

    if (entry != null) {
      entry.show();
    } else {
      mainMenu.getChild(0).show();
    }

    currentMode = 101;

    // Own farm: left is menuCommand (type 4), or type 45 in view 1, and right is type 1; visiting:
    // left is type 3 and right type 2.
    if (FarmData.getInstance().ownFarm) {
      if (viewMode == 1) {
        mainMenu.leftCommand = new Command2(45, Strings.get(60), this);
      } else {
        mainMenu.leftCommand = menuCommand;
      }

      ((MenuBar) mainMenu).rightCommand = cancelCommand;
      return;
    }

    mainMenu.leftCommand = helpCommand;
    ((MenuBar) mainMenu).rightCommand = closeCommand;
  }

  /**
   * Hides the info box for menu indexes 1 and 3 on the own farm and 0, 1 and 3 while visiting.
   */
  private boolean canShowInfo() {
    if (FarmData.getInstance().ownFarm) {
      if (selectedPlot == 1 || selectedPlot == 3) {
        return false;
      }
    } else if (selectedPlot == 0 || selectedPlot == 1 || selectedPlot == 3) {
      return false;
    }

    return true;
  }

  /**
   * Returns to view 0, resetting the spawner if the view was not 0, picks side or bottom panel by
   * width, then rebuilds and shows the menu behind a transition.
   */
  public void resetFarm() {
    if (viewMode != 0) {
      viewMode = 0;
      EffectSpawner.getInstance().reset();
    }

    selectedPlot = 0;
    showSidePanel = FarmData.getInstance().ownFarm && Display2.width > 180;
    showBottomPanel = FarmData.getInstance().ownFarm && Display2.width <= 180;
    BlockSolver.solve();
    showMainMenu();
    refreshMenu();
    final StripeTransition task = new StripeTransition();
    task.start();
    NavigableScreen.timedTasks.addElement(task);
    slideView(1);
  }

  /**
   * Switches to view 1: the avatar is placed at x 55 with y 165 plus a random offset, facing 1 and
   * still, and its first item of kind 5 is kept in activeBubble for case 46 to return.
   */
  public void enterFriendFarm() {
    final StripeTransition task = new StripeTransition();
    task.start();
    NavigableScreen.timedTasks.addElement(task);
    viewMode = 1;
    showMainMenu();
    refreshMenu();
    rightCommand = new Command2(45, "Đóng", this);
    Avatar.localPlayer.x = 55;
    Avatar.localPlayer.y = 170;
    Avatar.localPlayer.y = 165 + MathUtil.random(10);
    Avatar.localPlayer.facing = 1;
    Avatar.localPlayer.moving = false;
    activeBubble = Avatar.localPlayer.takeFirstOfKind(5);
    Avatar.currentNode = 1;
    EffectSpawner.playerX = Avatar.localPlayer.x;
    EffectSpawner.playerY = Avatar.localPlayer.y;
  }

  /**
   * Refreshes the main menu before the base class refresh.
   */
  public void refreshPopup() {
    refreshMenu();
    super.refreshPopup();
  }

  /**
   * Per-cell time a notice was posted, -1 meaning none; messages holds each cell's lines.
   */
  private static long[] messageTimes;
  private static String[][] messages;

  /**
   * Indexes outside 0 to plotCount - 1 are dropped.
   */
  private static void setMessage(byte slot, String[] lines) {
    if (slot < 0) {
      return;
    } else if (slot >= FarmData.getInstance().plotCount) {
      return;
    } else {
      messageTimes[slot] = System.currentTimeMillis();
      messages[slot] = lines;
    }
  }

  /**
   * Wraps text wider than half the screen minus 4 px; getInstance is called for its side effect of
   * creating the screen when needed.
   */
  public static void showMessage(byte slot, String message) {
    final int maxWidth = (Display2.width / 2) - 4;
    final Font font = Fonts.smallFont;

    if (font.stringWidth(message) > maxWidth) {
      String[] lines = font.wrap(message, maxWidth);
      getInstance();
      setMessage(slot, lines);
    } else {
      getInstance();
      setMessage(slot, new String[] {
        message
      });
    }
  }

  /**
   * Each live notice is drawn as a bubble above its cell, as wide as its longest line plus 4 and
   * as tall as its lines plus 4; expiry happens here during painting.
   */
  private static void drawSlotNotices(int gridX, int cellWidth, int gridY, int cellHeight, Graphics graphics) {
    for (int index = 0; index < FarmData.getInstance().plotCount; index++) {
      if (messageTimes[index] != -1L) {
        final int x = gridX + index % 4 * cellWidth;
        final int y = gridY + (index >> 2) * cellHeight;
        final String[] lines = messages[index];
        int width = 0;

        for (int line = 0; line < lines.length; line++) {
          final int lineWidth = Fonts.smallFont.stringWidth(lines[line]);

          if (lineWidth > width) {
            width = lineWidth;
          }
        }

        width += 4;
        final int lineHeight = Fonts.smallFont.getHeight();
        int height = lineHeight * lines.length + 4;
        UiPainter.drawBubble(graphics, x + (cellWidth >> 1), y, width, height, 10);

        for (int line = 0; line < lines.length; line++) {
          Fonts.smallFont.drawString(graphics, lines[line], x + (cellWidth >> 1), y - 10 - height + lineHeight * line, 17);
        }

        // a notice stays visible for four seconds
        if (System.currentTimeMillis() - messageTimes[index] >= 4000L) {
          messageTimes[index] = -1L;
        }
      }
    }
  }

  /**
   * Jumps the cursor to a point and lets it tween back to the selected cell.
   */
  public void setCursor(int x, int y) {
    cursorX.value = x;
    cursorY.value = y;
    updateCursor();
  }

  /**
   * Targets the centre of cursorIndex: with 40 px cells, cell 5 gives gridX + 60 and gridY + 60.
   */
  private void updateCursor() {
    final int gridX = 79 + gridOffsetX;
    final int gridY = 109 + gridOffsetY;
    final int cellWidth = cellImage.getWidth();
    final int cellHeight = cellImage.getHeight();
    final int targetX = gridX + cursorIndex % 4 * cellWidth + (cellWidth >> 1);
    final int targetY = gridY + cursorIndex / 4 * cellHeight + (cellHeight >> 1);
    cursorX.target = targetX;
    cursorY.target = targetY;
  }

  /**
   * Queues type 93 with item -1, whatever action and itemId are passed.
   */
  public static void queueActionStatic(FarmScreen screen, int plotIndex, byte action, long plotId, int itemId) {
    screen.queueAction(plotIndex, (byte) 93, plotId, -1);
  }

  /**
   * premiumSlotTypes feeds the own-farm menu and basicSlotTypes the visiting one; every notice
   * slot starts at -1.
   */
  public static void cinitclone() {
    premiumSlotTypes = new int[] {
      1, 0, 2, 4, 5, 3, 10
    };
    basicSlotTypes = new int[] {
      6, 7, 2, 4, 8, 3
    };
    messageTimes = new long[16];
    messages = new String[16][];

    for (int index = 0; index < messageTimes.length; index++) {
      messageTimes[index] = -1L;
    }
  }

  /**
   * lastSaveTime 0 forces a refresh on the next tick; cinitclone must run again before notices or
   * painting are used.
   */
  public static void clears() {
    premiumSlotTypes = null;
    basicSlotTypes = null;
    instance = null;
    messageTimes = null;
    messages = null;
    FarmScreen.lastSaveTime = 0L;
  }
}
