/*
 * A chat screen with a message list between the top margin and the button bar, and an input field
 * whose submitted text goes to MainMenu.sendChat. A profile image is drawn at the top left. The
 * left soft key opens a one-entry menu (command type 2) that clears MainMenu.history and reloads
 * the list, and the right one goes back. The margin field also serves, through getTextSize, as the
 * message count that MessageList trims history against.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MainScreen extends NavigableScreen
{
  /**
   * 10 by default and 25 on screens at least 320 px tall; MessageList drops old messages once
   * history exceeds this count.
   */
  private byte margin = 10;
  private MessageList messageList;
  private static Image profileImage;

  public MainScreen()
  {
    super(true);
    this.name = "CLASSIC_VIEW";
    SceneManager.configureScreen(this);
    if (Session.roomOwner != null)
    {
      this.statusText = ("(" + Session.roomOwner.name + ")");
    }
    else if (SceneManager.stage == 30)
    {
      this.statusText = "Ao l\u00e0ng";
    }
    super.createInputField(true);
    if (Display2.height >= 320)
      this.margin = 25;
    // The image is static, so it loads once and is shared by every instance until clears() nulls
    // it.
    if (profileImage == null)
    {
      profileImage = Assets.loadImage("/profile.dat", 19);
    }
    this.leftCommand = new Command2(0, Strings.get(37), this);
    this.rightCommand = new Command2(1, Strings.get(11), this);
    this.messageList = new MessageList(this);
    this.messageList.setBounds(5, Layout.margin, Display2.width - 10, Display2.height - Layout.margin - Layout.buttonHeight);
    this.messageList.visible = true;
    this.messageList.messages = new Vector();
    this.messageList.padding = Layout.gap;
    this.messageList.autoScroll = true;
    addChild(this.messageList);
    refreshList();
  }

  public final void onSubmit(String text)
  {
    MainMenu.sendChat(text);
  }

  public final void refreshList()
  {
    this.messageList.setMessages(MainMenu.history);
  }

  public final void handle(Object event)
  {
    // The event is an Object[] whose first element is the Command2 that fired; types -6 and -5 go
    // to ProfileScreen's soft-key handling.
    switch (((Command2)((Object[])event)[0]).type)
    {
    case -6:
    case -5:
      ProfileScreen.handleSoftKey(this, ((Command2)((Object[])event)[0]).type);
      break;
    case 0:
      MainScreen screen = this;
      Vector items;
      (items = new Vector()).addElement(new Command2(2, Strings.get(178), screen));
      screen.showMenu(items, 0);
      break;
    case 1:
      goBack((NavigableScreen)null);
      break;
    case 2:
      MainMenu.clearHistory();
      // Reloads from the now-empty history so the list stops showing cleared messages.
      refreshList();
      break;
    default:
      super.handle(event);
    }
  }

  public final void drawScreen()
  {
    super.drawScreen();
    Display2.graphics.drawImage(profileImage, 5, 4, 0);
  }

  public final void clearBackground()
  {
    Display2.graphics.setColor(16777215);
    Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
  }

  static byte getTextSize(MainScreen screen)
  {
    return screen.margin;
  }

  public static void cinitclone()
  {
  }

  public static void clears()
  {
    profileImage = null;
  }

  static
  {
    Static.regClass(7);

    cinitclone();
  }
}
