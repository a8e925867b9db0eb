/*
 * Scrollable dialog that shows a header area, a centered title over a gradient divider, and
 * bulleted body lines wrapped to the dialog width. The header is either an image requested by key,
 * a given image, or a drawn item list. The private constructor measures and wraps the lines and
 * sizes the dialog; the public constructors supply the header source. The first constructor also
 * adds a text field, whose OK command sends the command id and the typed text in a packet and
 * closes the dialog. Key codes -1 and -2 set flags that update turns into a scroll target, bounded
 * by mScrollLimit minus the visible content height.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameView extends Dialog implements ActionHandler {

  private Image image;

  private Vector items;

  /**
   * Item category handed to ModelUtil when the items are filled, sorted and drawn.
   */
  private byte itemType;

  private String[] rows;

  /**
   * Held state of the two scroll keys. Index 0 is for key code -1, which moves toward the top;
   * index 1 is for -2, which moves toward the bottom.
   */
  private boolean scrollKeys[];

  /**
   * Height that scrolling may reach. While it differs from mContentHeight, paint blinks a down
   * arrow under the content.
   */
  private int mScrollLimit;

  private int dividerY;

  private Position scroll;

  /**
   * Visible content height, capped at Display2.maxHeight. The text field and the blinking arrow
   * are positioned just below it.
   */
  public int mContentHeight;

  private TextField inputField;

  /**
   * Font for body rows. The text-field constructor sets it to the dialog font; otherwise paint
   * defaults it to bodyFont on first use.
   */
  private Font textFont;

  /**
   * Builds a dialog with a header image requested by imageKey over a 10-pixel header gap, plus a
   * text field. The OK command carries id as its data, which onAction later unboxes into the
   * packet. With login_nav, the dialog starts at the top, is the screen height less one line gap
   * tall, and derives mScrollLimit from that height. Otherwise it is centered vertically at its
   * height plus room for the field.
   */
  public GameView(CommandDialogs dialogs, int id, String imageKey, String lines[], String ok, boolean login_nav) {
    this(dialogs, ok, lines, Command2.backCommand, null, null, 10);
    textFont = Resources.dialogFont;
    okCommand = new Command2(0, Texts.get(67), this);
    okCommand.data = new Integer(id);
    requestImage(imageKey);
    if (login_nav) {
      int h = Display2.screenHeight - Config.lineGap;
      mScrollLimit = h - (Config.lineGap + (Config.padding << 1));
      setBounds(screenX, 0, width, h);
    }
    else {
      int h = height + Config.lineGap + (Config.padding << 1);
      setBounds(screenX, Display2.centerY - (h >> 1), width, h);
    }

    // The field sits just below the content area, inset by padding and one line gap tall.
    inputField = new TextField(Config.padding, mContentHeight + 2, width - (Config.padding << 2), Config.lineGap);
    addWidget(inputField, false);
  }

  /**
   * Shows items filled and sorted for type under a 70-pixel header strip, and installs an
   * IndexedResultListener for id as the shared result listener.
   */
  public GameView(CommandDialogs dialogs, int id, byte type, String title, String lines[], Command2 left_command, Command2 center_command, Command2 right_command) {
    this(dialogs, title, lines, left_command, center_command, right_command, 70);
    this.itemType = type;
    items = new Vector();
    ModelUtil.fillAndSortItems(items, this.itemType);
    Bounds.check(id);
    CommandDialogs.instance.resultListener = new IndexedResultListener(this, dialogs, id);
  }

  /**
   * Keeps the caller's vector as items and passes that same vector to fillAndSortItems, so the
   * vector the caller holds is the one that gets drawn.
   */
  public GameView(CommandDialogs dialogs, Vector v, byte type, String title, String lines[], Command2 left_command, Command2 center_command, Command2 right_command) {
    this(dialogs, title, lines, left_command, center_command, right_command, 70);
    this.items = v;
    this.itemType = type;
    ModelUtil.fillAndSortItems(this.items, type);
  }

  public GameView(CommandDialogs dialogs, String imageKey, String title, String lines[], Command2 left_command, Command2 center_command, Command2 right_command) {
    this(dialogs, title, lines, left_command, center_command, right_command, 10);
    requestImage(imageKey);
  }

  /**
   * The header height is read from the image, so image must not be null.
   */
  public GameView(CommandDialogs dialogs, Image image, String title, String lines[], Command2 left_command, Command2 center_command, Command2 right_command) {
    this(dialogs, title, lines, left_command, center_command, right_command, image.getHeight());
    this.image = image;
  }

  /**
   * Width is the widest line, including the bullet, plus two paddings, raised to at least
   * Display2.minWidth. A result wider than the screen becomes the screen width less two paddings.
   * Example: with padding 4 and a widest line of 120, width is 128 before clamping.
   */
  private GameView(CommandDialogs dialogs, String title, String lines[], Command2 left_command, Command2 center_command, Command2 right_command, int topHeight) {
    int minWidth = Display2.minWidth;
    int textWidth;
    if (lines != null && lines.length != 0) {
      int bulletWidth = Resources.sprites.bulletIcon.getWidth() + Config.padding;
      int widest = 0;
      for (int n = 0; n < lines.length; n++) {
        int lineWidth = Resources.bodyFont.stringWidth(lines[n]) + bulletWidth;
        if (lineWidth > widest) {
          widest = lineWidth;
        }
      }
      textWidth = widest;
    } else {
      textWidth = 0;
    }
    int dialogWidth = textWidth + (Config.padding << 1);
    if (dialogWidth < minWidth) {
      dialogWidth = minWidth;
    }
    if (dialogWidth > Display2.screenWidth) {
      dialogWidth = Display2.screenWidth - (Config.padding << 1);
    }
    Font font = Resources.bodyFont;
    Vector wrapped = new Vector();
    // Lines wrap at four paddings less than the dialog width, leaving side margins around the
    // bulleted text.
    int wrapWidth = dialogWidth - (Config.padding << 2);
    for (int n = 0; lines != null && n < lines.length; n++) {
      String parts[] = font.wrapText(lines[n], wrapWidth);
      for (int p = 0; p < parts.length; p++) {
        // continuation lines are marked so that paint() draws no bullet before them
        if (p > 0) {
          parts[p] = parts[p] + "     ";
        }
        wrapped.addElement(parts[p]);
      }
    }
    String wrappedLines[] = new String[wrapped.size()];
    for (int n = 0; n < wrappedLines.length; n++) {
      wrappedLines[n] = (String) wrapped.elementAt(n);
    }
    // Height is the header plus two paddings, plus one row per wrapped line and one for the title
    // (char height plus padding each), plus a line gap. The uncapped value becomes the scroll
    // limit before the height is capped to maxHeight. Example: header 10, padding 4, char height
    // 12 and 3 lines give 10 + 8 + 4 * 16 + lineGap = 82 + lineGap.
    mContentHeight = topHeight + (Config.padding << 1);
    if (wrappedLines != null) {
      mContentHeight += (wrappedLines.length + 1) * (Resources.bodyFont.getCharHeight() + Config.padding) + Config.lineGap;
      mScrollLimit = mContentHeight;
    }
    mContentHeight = mContentHeight > Display2.maxHeight ? Display2.maxHeight : mContentHeight;
    setBounds(Display2.centerX - (dialogWidth >> 1), Display2.centerY - (mContentHeight >> 1), dialogWidth, mContentHeight + 40);
    scrollKeys = new boolean[2];
    // Back is the default right command. Each non-null command argument below replaces the
    // matching default.
    rightCommand = Command2.backCommand;
    // rows[0] holds the title and rows[1..] hold the wrapped lines; paint relies on this split.
    this.rows = new String[wrappedLines.length + 1];
    System.arraycopy(wrappedLines, 0, this.rows, 1, wrappedLines.length);
    this.rows[0] = title;
    scroll = new Position();
    if (left_command != null) {
      leftCommand = left_command;
    }
    if (center_command != null) {
      okCommand = center_command;
    }
    if (right_command != null) {
      rightCommand = right_command;
    }
  }

  /**
   * Only non-empty keys other than a single space are requested. The shared connection is opened
   * first, and a listener is registered under the same key before the request is sent.
   */
  private void requestImage(String imageKey) {
    if (imageKey != null && imageKey.length() != 0 && !" ".equals(imageKey)) {
      Network.connect();
      NetworkDispatcher.getInstance().register(imageKey, new ImageLoadListener(this, imageKey));
      NetworkDispatcher.getInstance().sendRequest(GameConfig.currentHost.address, imageKey);
    }
  }

  /**
   * Temporarily sets height to the content plus any text-field area so the superclass lays out
   * against it, then restores the real height.
   */
  public final void layoutContent() {
    int extra = 0;
    if (inputField != null) {
      extra = Config.lineGap + (Config.padding << 1);
    }
    int savedHeight = height;
    height = mContentHeight + extra;
    super.layoutContent();
    height = savedHeight;
  }

  public final void paint() {
    // The current clip is saved so it can be restored after the nested clipRect calls below.
    int clipX = Display2.graphics.getClipX();
    int clipY = Display2.graphics.getClipY();
    int clipWidth = Display2.graphics.getClipWidth();
    int clipHeight = Display2.graphics.getClipHeight();
    int inputHeight = inputField != null ? Config.lineGap + (Config.padding << 1) : 0;
    // The background also covers the text-field area. When a field exists, the clip is then
    // narrowed to the content so rows do not draw over the field.
    Display2.graphics.clipRect(2, 2, width - 4, mContentHeight + inputHeight - 4);
    HudRenderer.drawTiledBackground(2, 2, width, mContentHeight + inputHeight, Display2.graphics);

    if (inputHeight != 0) {
      Display2.graphics.clipRect(2, 2, width - 4, mContentHeight - 4);
    }
    // scrollY is the row origin shifted up by the scroll offset. A header image or item strip
    // pushes both scrollY and top down by its height plus padding.
    int scrollY = Config.padding - scroll.current;
    int top = Config.padding;
    int bulletX = Config.padding << 1;
    int textOffset = Resources.sprites.bulletIcon.getWidth() + 2;
    int bulletHeight = Resources.sprites.bulletIcon.getHeight();
    if (textFont == null) {
      textFont = Resources.bodyFont;
    }
    int lineHeight = textFont.getCharHeight() + Config.padding;
    if (image != null) {
      // The shift binds looser than the subtraction, so x is (width - imageWidth) >> 1, which
      // centers the image.
      Display2.graphics.drawImage(image, width - image.getWidth() >> 1, top, 0);
      top += image.getHeight() + Config.padding;
      scrollY += image.getHeight() + Config.padding;
    }
    else if (items != null)
    {
      ModelUtil.drawItems(items, itemType, width >> 1, top + 70, 1, false, 0, 0);
      scrollY += 70 + Config.padding;
      top += 70 + Config.padding;
    }
    if (rows != null && rows.length > 0) {
      Resources.bodyFont.drawText(Display2.graphics, rows[0], width >> 1, top + (Config.padding << 1), 17);
      dividerY = top + (Config.padding << 1) + lineHeight;
      ImageCache.drawGradientRect(Display2.graphics, 0x0199CA, 0x67FFFE, (width >> 1) - 50, dividerY, 50, 1, true);
      ImageCache.drawGradientRect(Display2.graphics, 0x67FFFE, 0x0199CA, width >> 1, dividerY, 50, 1, true);
      int innerClipX = Display2.graphics.getClipX();
      int innerClipY = Display2.graphics.getClipY();
      int innerClipWidth = Display2.graphics.getClipWidth();
      int innerClipHeight = Display2.graphics.getClipHeight();
      // Rows are clipped to start below the divider, so scrolled rows vanish under the title
      // instead of overlapping it.
      Display2.graphics.clipRect(0, top + (Config.padding << 2) + lineHeight, width, height);
      // The first body row sits one line height plus four paddings below scrollY.
      int lineY = scrollY + (lineHeight + (Config.padding << 2));
      int count = rows.length;
      for (int n = 1; n < count; n++) {
        if (!rows[n].endsWith("     ")) {
          Display2.graphics.drawImage(Resources.sprites.bulletIcon, bulletX, lineY + bulletHeight, 0);
        }
        textFont.drawText(Display2.graphics, rows[n], bulletX + textOffset, lineY, 0);
        lineY += lineHeight;
      }
      Display2.graphics.setClip(innerClipX, innerClipY, innerClipWidth, innerClipHeight);
    }
    Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    // (frameCounter >> 1) % 20 > 5 holds for 14 of every 20 two-frame steps, which makes the arrow
    // blink.
    if (mScrollLimit != mContentHeight && (Display2.frameCounter >> 1) % 20 > 5) {
      Display2.graphics.drawImage(Resources.sprites.arrowDown, width - Resources.sprites.arrowDown.getWidth() >> 1, mContentHeight + 1 + inputHeight, 0);
    }
  }

  /**
   * While a key is held, the target moves 10 pixels per update. Scrolling up pins the target to 0
   * once current is not above 0; scrolling down pins it to mScrollLimit - mContentHeight once
   * current + mContentHeight reaches the limit. Example: limit 300, content 200, current 95 gives
   * target 105; from current 100 on, the target stays at 100. Position.step then runs twice per
   * update.
   */
  public final void update() {
    super.update();
    if (rows != null) {
      if (scrollKeys[0]) {
        if (scroll.current > 0) {
          scroll.target = scroll.current - 10;
        }
        else {
          scroll.target = 0;
        }
      }
      if (scrollKeys[1]) {
        if (scroll.current + mContentHeight < mScrollLimit) {
          scroll.target = scroll.current + 10;
        }
        else {
          scroll.target = mScrollLimit - mContentHeight;
        }
      }
      scroll.step();
      scroll.step();
    }
  }

  /**
   * State 0 marks a key as held and any other state releases it. Every key event still reaches the
   * superclass.
   */
  public final boolean keyPressed(int state, int keyCode) {
    switch(keyCode) {
      case -2:
        scrollKeys[1] = state==0;
        break;

      case -1:
        scrollKeys[0] = state==0;
        break;

      default:
        break;
    }
    return super.keyPressed(state, keyCode);
  }

  /**
   * The event must be an Object[] whose first element is the Command2. Only code 0 with a text
   * field acts. Empty text shows an error and keeps the dialog open. Otherwise packet 122 carries
   * bytes 1 and 9, the id from the command data and the UTF text; it is then sent and released,
   * and the dialog closes.
   */
  public final void onAction(Object event) {
    Command2 cmd = (Command2)((Object[])event)[0];
    switch(cmd.code) {
    case 0:
      if (inputField != null) {
        String text = inputField.getText();
        if (text.length() == 0) {
          Dialog.showError(Texts.get(506), true);
          return;
        }
        int n = ((Integer)cmd.data).intValue();
        Packet packet = new Packet(122);
        try {
          packet.getOutput().writeByte(1);
          packet.getOutput().writeByte(9);
          packet.getOutput().writeInt(n);
          packet.getOutput().writeUTF(text);
        }
        catch(Exception ex) {
        }
        Connection.connection.send(packet);
        packet.release();
        close();
      }
      break;
    default:
      break;
    }
  }

  /**
   * These static accessors give other classes in the package access to the private items, image
   * and scroll limit. Each setter returns the value it stored.
   */
  static Vector setItems(GameView view, Vector items) {
    view.items = items;
    return items;
  }

  static Vector getItems(GameView view) {
    return view.items;
  }

  static byte getItemType(GameView view) {
    return view.itemType;
  }

  static Image setImage(GameView view, Image image) {
    view.image = image;
    return image;
  }

  static int setScrollLimit(GameView view, int scrollLimit) {
    view.mScrollLimit = scrollLimit;
    return scrollLimit;
  }

  static int getScrollLimit(GameView view) {
    return view.mScrollLimit;
  }

  static Image getImage(GameView view) {
    return view.image;
  }
}
