/*
 * Login and registration screen: it lays out nickname, password and confirm fields with a remember
 * option under a sliding banner, and turns soft-key commands into connection tasks. layoutFor
 * computes sizes and positions, and showLoginMode or showRegisterMode choose the visible fields
 * and what the center key does. Submitting in either mode checks the fields, stores the
 * credentials in the static userName and password, and opens a server picker filled from the
 * stored server list. Picking a server sets the active host and port and runs a login or
 * authentication task.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends NavigableScreen
  implements Callback
{
  private String statusText2;
  private String versionText = Session.prefix + "beta";
  private String appNameText = "Một ứng dụng của";
  private String footerText = "MXH Demo.";
  public static boolean initialized;
  /**
   * Credentials shared through static fields: handle fills them on submit, login() overwrites
   * them, the server pick reads them, and clears() nulls them.
   */
  public static String userName;
  public static String password;
  private InputField nickField; // user name field
  private InputField passField; // password field
  private InputField confirmField; // password confirm if register
  /**
   * Remember option: its checked flag is the remember argument passed to login(), and it starts
   * checked when a stored nickname was found.
   */
  private IconItem optionList;
  private int fieldX; // field x (in pixels)
  private int fieldWidth; // field width (in pixels)
  private int panelHeight; // height of middle panel in login/register mode
  private int bannerY; // y-coordinate of banner image
  private int targetY; // y-coordinate of banner image when finished sliding animation
  private byte mode; // screen current mode (0 - login, 1 - register)
  private Command2 primaryCommand;
  private Command2 backCommand;
  private Command2 settingsCommand;
  private Command2 confirmCommand; // confirm submit email
  private Command2 exitCommand;
  private Command2 helpCommand;
  private Command2 aboutCommand;
  private Command2 infoCommand;
  private TextLabel titleLabel;
  public long timestamp;
  private boolean showPanel;
  /**
   * Server picker popup; it is created at the end of the first layoutFor pass, and showServerList
   * fills it with a header as child 0 and the server list as child 1.
   */
  private BaseScreen serverListForm;
  private Image basicImage;
  private Image bannerImage; 
  private int margin;

  static
  {
    Static.regClass(4);
    cinitclone();
  }

  /**
   * Also returns the fields and banner to their start positions and makes the chosen server host
   * and port the active ones.
   */
  public final void refreshPopup()
  {
    super.refreshPopup();
    updateFieldPositions();
    AppState.activeHost = AppState.serverHost;
    AppState.activePort = AppState.serverPort;
  }

  public LoginScreen()
  {
    super(true);
    showPanel = true;
    mode = 0;
    needsRedraw = true;
    theme = Fonts.hudFont;
    name = "LOGIN_SCREEN";
    margin = Layout.spacing;
    nickField = new InputField(fieldX, Display2.centerY - Layout.lineHeight - Layout.gap, fieldWidth, Layout.lineHeight);
    passField = new InputField(fieldX, Display2.centerY, fieldWidth, Layout.lineHeight);
    confirmField = new InputField(fieldX, Display2.centerY + Layout.lineHeight + Layout.gap, fieldWidth, Layout.lineHeight);
    optionList = new IconItem(1);
    titleLabel = new TextLabel(Sprite.getMessage(331), Resources.font);
    // Loaded before showLoginMode because layoutFor and updateFieldPositions read its height;
    // until that call the fields above hold zero fieldX and fieldWidth.
    bannerImage = Assets.loadImage("/banner.dat", 0);
    showLoginMode();
    SceneManager.loadStage((byte)1, true);
    SceneManager.setViewOffset(Display2.centerX - 160, Display2.centerY - 160);
    AppMidlet.exitHandler = new ActionCallbackHandler(this);
    setFocus(nickField);
  }

  /**
   * Computes the row width, field bounds, panel height and banner target for layoutMode 0 (login)
   * or 1 (register), sets labels and commands, and rebuilds the root container; any other mode
   * leaves panelHeight unchanged.
   */
  private void layoutFor(int layoutMode)
  {
    String caption;
    if (Display2.width > 240)
      caption = Sprite.getMessage(331);
    else
    {
      caption = Sprite.getMessage(330) + " " + Sprite.getMessage(362);
    }

    TextLabel sample = new TextLabel("000000");
    int rowWidth;
    // width of the panel row: caption plus sample text, limited to the screen
    do
    {
      rowWidth = sample.normalFont.stringWidth(caption + sample.text) + 2 * Layout.gap;
      
      // The row is the text width plus two gaps, capped at the screen width less two gaps.
      // Example, width 240 and gap 2: a 150 px text gives 154, one character is dropped and the
      // loop ends at 154; a 300 px text gives 304, clamped to 236 at once.
      if (rowWidth >= Display2.width)
      {
        rowWidth = Display2.width - 2 * Layout.gap;
        break;
      }
      
      sample.text = sample.text.substring(0, -1 + sample.text.length());
    }
    while (rowWidth > Display2.width - 2 * Layout.gap && sample.text.length() > 0);
    
    // Fields sit inside the centered row with a margin on each side. Example: width 240, rowWidth
    // 154, margin 4 gives fieldWidth 146 and fieldX 4 + 43 = 47.
    this.fieldWidth = (rowWidth - 2 * this.margin);
    this.fieldX = (this.margin + (Display2.width - rowWidth >> 1));

    if (layoutMode == 0)
      this.panelHeight = (4 * Layout.gap + 2 * Layout.lineHeight + this.titleLabel.height + this.optionList.height);
    else if (layoutMode == 1)
      this.panelHeight = (6 * Layout.gap + 3 * Layout.lineHeight);
    
    if (Display2.height >= 176)
      this.targetY = (2 * Layout.spacing + Layout.lineHeight);
    else
      this.targetY = (Layout.lineHeight + Layout.gap);
    
    int passY = Display2.height - Layout.lineHeight - this.panelHeight;

    if ((Display2.width > 240) && (Display2.height > 240))
    {
      // When the space between the nick row top and the banner bottom is positive, the rows move
      // up by half of it. Example: passY 200, lineHeight 20, gap 2, banner 80, targetY 28 leave 70
      // px, so passY becomes 165. Smaller screens count the banner bottom 20 px higher, as
      // drawChildren draws it at bannerY - 20 there.
      if (passY - Layout.lineHeight - Layout.gap > this.bannerImage.getHeight() + this.targetY)
        passY -= (passY - Layout.lineHeight - Layout.gap - this.bannerImage.getHeight() - this.targetY >> 1);
    }
    else if (passY - Layout.lineHeight - Layout.gap > this.bannerImage.getHeight() + this.targetY - 20)
      passY -= (passY - Layout.lineHeight - Layout.gap - this.bannerImage.getHeight() - this.targetY + 20 >> 1);
    
    // Keeps the nick row at least two gaps below the top of the screen.
    if (passY - Layout.lineHeight - 3 * Layout.gap < 0)
      passY = Layout.lineHeight + 3 * Layout.gap;
    
    // The nick row sits one line and gap above the password row; the confirm field and the option
    // list share the row below, and only one of them shows in each mode.
    this.nickField.setBounds(this.fieldX, passY - Layout.lineHeight - Layout.gap, this.fieldWidth, Layout.lineHeight);
    
    this.nickField.setLabel(Sprite.getMessage(298));
    
    this.nickField.setInputMode(3);
    
    this.passField.setBounds(this.fieldX, passY, this.fieldWidth, Layout.lineHeight);
    
    this.confirmField.setBounds(this.fieldX, passY + Layout.lineHeight + Layout.gap, this.fieldWidth, Layout.lineHeight);

    this.passField.setInputMode(2);
    this.confirmField.setInputMode(2);
    this.optionList.setText(Sprite.getMessage(488));
    this.optionList.setFonts(Resources.font, Resources.font);

    this.optionList.setBounds((Display2.width >> 1) - (this.optionList.width >> 1) - Layout.gap, passY + Layout.lineHeight + Layout.gap, this.optionList.width + (Resources.arrowIcon != null ? Resources.arrowIcon.getWidth() : 0) + Layout.spacing, this.optionList.height);

    if (Resources.arrowIcon != null)
      this.optionList.setIconSized(Resources.arrowIcon, new Size(Resources.arrowIcon.getWidth(), Resources.arrowIcon.getWidth()), false);

    // All three labels get the confirm label's width plus five gaps so the inputs start at one x;
    // screens at least 240 wide use a different message set.
    int labelWidth;
    if (Display2.width >= 240)
    {
      this.titleLabel.setText(Sprite.getMessage(331));
      this.nickField.setLabel(Sprite.getMessage(298));
      this.passField.setLabel(Sprite.getMessage(375));
      this.confirmField.setLabel(Sprite.getMessage(397));
      labelWidth = Resources.font.stringWidth(Sprite.getMessage(397)) + 5 * Layout.gap;
    }
    else
    {
      this.titleLabel.setText(Sprite.getMessage(330) + " " + Sprite.getMessage(362));
      this.nickField.setLabel(Sprite.getMessage(298));
      this.passField.setLabel(Sprite.getMessage(348));
      this.confirmField.setLabel(Sprite.getMessage(482));
      labelWidth = Resources.font.stringWidth(Sprite.getMessage(482)) + 5 * Layout.gap;
    }

    this.nickField.setLabelWidth(labelWidth);
    this.passField.setLabelWidth(labelWidth);
    this.confirmField.setLabelWidth(labelWidth);

    this.titleLabel.setBounds(0, this.optionList.y + this.optionList.height, Display2.width, this.titleLabel.height);
    this.titleLabel.alignment = 17;
    this.rootContainer.addComponent(this.titleLabel, false);

    this.backCommand = new Command2(1, Sprite.getMessage(385), this);
    String loginLabel = Sprite.getMessage(266);
    String trimmed;
    // narrow screens get abbreviated labels
    this.centerCommand = this.primaryCommand = new Command2(2,
        Display2.width <= 128
        ? (trimmed = loginLabel.trim()).equals(Sprite.getMessage(266)) ? "Đ.nhập" : trimmed.equals(Sprite.getMessage(385)) ? "Đ.ký" : trimmed
        : loginLabel, this);
    this.leftCommand = new Command2(3, Sprite.getMessage(275), this);
    Account.serverCommand = new Command2(4, Sprite.getMessage(154), this);
    this.settingsCommand = new Command2(5, Sprite.getMessage(337), this);
    this.confirmCommand = new Command2(6, Sprite.getMessage(580), this);
    this.exitCommand = new Command2(7, Sprite.getMessage(300), this);
    this.helpCommand = new Command2(8, Sprite.getMessage(222), this);
    this.aboutCommand = new Command2(9, Sprite.getMessage(139), this);
    this.infoCommand = new Command2(11, Sprite.getMessage(205), this);

    // Each pass starts from a new full-screen root container that the fields are added to below.
    this.rootContainer = new ComponentContainer(0, 0, Display2.width, Display2.height);
    
    updateFieldPositions();
    this.rootContainer.focusable = true;

    // Stored nick and password are read only on the first pass, since serverListForm is created at
    // the end of this method; later passes keep what the user typed.
    if (this.serverListForm == null)
    {
      this.nickField.setText(RecordStorage.readString("nick"));
      this.passField.setText(RecordStorage.readString("pass"));
      this.optionList.checked = (this.nickField.getText().length() > 0);
    }
    this.optionList.rightCommand = this.primaryCommand;
    removeChild(this.confirmField);
    this.statusText2 = Sprite.getMessage(205) + ": " + Account.getStatus();

    this.rootContainer.addComponent(this.nickField, true);
    addChild(this.passField);
    addChild(this.confirmField);
    addChild(this.optionList);
    addChild(this.titleLabel);

    this.serverListForm = new BaseScreen(Display2.width - rowWidth >> 1, 0, rowWidth, 120);

    this.serverListForm.command = new Command2(151, Sprite.getMessage(548), this);
    this.serverListForm.rightCommand = new Command2(17, Sprite.getMessage(41), this);

    this.serverListForm.y = -100;
  }

  /**
   * Register mode shows all three fields, hides the option list and title, and points the center
   * key at backCommand (type 1), which handle treats as the registration submit while mode is 1.
   */
  private void showRegisterMode()
  {
    layoutFor(1);
    this.centerCommand = this.backCommand;
    this.mode = 1;
    this.nickField.visible = true;
    this.passField.visible = true;
    this.confirmField.visible = true;
    this.optionList.visible = false;
    this.titleLabel.visible = false;
    updateFieldPositions();
  }

  /**
   * Login mode drops the confirm field from the root, shows the option list and title, and points
   * the center key at primaryCommand (type 2), the login submit.
   */
  private void showLoginMode()
  {
    this.mode = 0;
    layoutFor(0);
    this.rootContainer.removeComponent(this.confirmField);
    this.optionList.visible = true;
    this.titleLabel.visible = true;
    this.nickField.visible = true;
    this.passField.visible = true;
    this.centerCommand = this.primaryCommand;
    updateFieldPositions();
  }

  /**
   * Saves the remember flag and credentials, then runs a ConnectTask at once when
   * AppState.canConnect() allows it, or else shows message 83 and resets AppState; handle repeats
   * this run-or-notice pattern.
   */
  public static void login(String user, String pass, boolean remember)
  {
    Account.remember = remember;
    userName = user;
    password = pass;
    AppState.pendingTask = new ConnectTask();
    if (AppState.canConnect())
    {
      AppState.pendingTask.handle(null);
      return;
    }
    BaseScreen.showNotice(Sprite.getMessage(83), true);
    AppState.reset();
  }

  public final void tick()
  {
    super.tick();
    if (this.targetY != this.bannerY)
    {
      // Eases the banner by half the remaining distance each tick. Example: bannerY -80 toward 28
      // goes -26, 1, 14, 21.
      this.bannerY += this.targetY - this.bannerY >> 1;
    }
  }

  public final void drawScreen()
  {
    if (SceneManager.backReady)
      super.drawScreen();
  }

  public final void clearBackground()
  {
	  SceneManager.drawClearBackground();
	  SceneManager.drawBackground();
  }

  /**
   * The banner is drawn 20 px higher except on screens at least 240 wide and taller than 240,
   * matching the allowance in layoutFor.
   */
  public final void drawChildren()
  {
    if (Display2.width >= 240)
    {
      if(Display2.height > 240)
      	paintPanel(Display2.graphics, Display2.centerX, this.bannerY, 17);
      else
      	paintPanel(Display2.graphics, Display2.centerX, this.bannerY - 20, 17);
    }
    else
    {		
    	paintPanel(Display2.graphics, Display2.centerX, this.bannerY - 20, 17);
    }
    
    if (this.versionText != null)
    {
      int versionY = Display2.height - Layout.lineHeight - Fonts.hudFont.getHeight() - 1;
   
      if (Display2.height >= 240)
      {
      	Fonts.hudFont.drawString(Display2.graphics, this.appNameText, 1, Display2.height - Layout.lineHeight - 2 * Fonts.hudFont.getHeight() - 1, 20);
        Fonts.hudFont.drawString(Display2.graphics, this.footerText, 1, Display2.height - Layout.lineHeight - Fonts.hudFont.getHeight() - 1, 20);
      }
      else
      {			
      	Fonts.hudFont.drawString(Display2.graphics, this.appNameText, 1, Display2.height - Layout.lineHeight - 2 * Fonts.hudFont.getHeight() + 5, 20);
        Fonts.hudFont.drawString(Display2.graphics, this.footerText, 1, Display2.height - Layout.lineHeight - Fonts.hudFont.getHeight() + 1, 20);
      }
      
      Fonts.hudFont.drawString(Display2.graphics, this.versionText, Display2.width - 1, versionY, 24);
    }
    super.drawChildren();
  }

  /**
   * Draws the banner top-centered and, when showPanel is set, the rounded panel, its frame and the
   * status line. The panel's left edge equals fieldX - margin: width 240, fieldWidth 146, margin 4
   * gives 43.
   */
  private void paintPanel(Graphics g, int x, int y, int anchor)
  {
  	g.drawImage(this.bannerImage, x, y, 17);
  	if (this.showPanel)
      {
        Display2.graphics.setColor(4945818);
        Display2.graphics.fillRoundRect(Display2.width - this.fieldWidth - (this.margin << 1) >> 1, this.nickField.y - 5, this.fieldWidth + (this.margin << 1), this.panelHeight, Layout.arcSize, Layout.arcSize);

        Layout.drawFrame((Display2.width - this.fieldWidth - (this.margin << 1) >> 1) - 2, this.nickField.y - 5, this.fieldWidth + (this.margin << 1) + 4, this.panelHeight);
        
        Fonts.hudFont.drawString(Display2.graphics, this.statusText2, Display2.width - 2, 1, 24);
    }
  }

  /**
   * Moves nick, confirm and option list to x = -fieldX, the password field past the right edge,
   * and the banner fully above the top, from where tick() slides it down.
   */
  private void updateFieldPositions()
  {
    this.nickField.x = (-this.fieldX);
    this.passField.x = (Display2.width + this.fieldX);
    this.confirmField.x = (-this.fieldX);
    this.optionList.x = (-this.fieldX);

    this.bannerY = (-this.bannerImage.getHeight());
  }

  /**
   * The title is visible only in login mode, so its visibility picks which mode is rebuilt; the
   * show method runs layoutFor again.
   */
  public final void layoutComponents()
  {
    super.layoutComponents();
    if (this.titleLabel.visible)
    {
      layoutFor(0);
      showLoginMode();
    }
    else
    {
      layoutFor(1);
      showRegisterMode();
    }
  }

  /**
   * Record format read back by loadServerList: an int count, then per entry the name and host as
   * UTF strings and the port as an int. Errors are swallowed.
   */
  public static void saveServerList()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      int count = AppState.serverEntries.size();
      out.writeInt(count);

      for (int index = 0; index < count; index++)
      {
        ItemInfo entry = (ItemInfo)AppState.serverEntries.elementAt(index);
        out.writeUTF(entry.name);
        out.writeUTF(entry.text);
        out.writeInt(entry.level);
      }
      out.close();

      RecordStorage.deleteRecord("server_list");
      RecordStorage.writeRecord("server_list", bytes.toByteArray());

    }
    catch (Exception e)
    {
    }
  }

  /**
   * Rebuilds AppState.serverEntries from the record. Returns true only when it all parsed; a read
   * error keeps entries read so far, and a missing record adds one default entry for the current
   * host and port.
   */
  private static boolean loadServerList()
  {
    AppState.serverEntries.removeAllElements();

    byte[] data = RecordStorage.readRecord("server_list", 1);
    if (data != null)
    {
      try
      {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int count = in.readInt();
        int index = 0;

        while (index < count)
        {
          // Java evaluates arguments left to right, so name, host and port are read in the order
          // saveServerList wrote them.
          ItemInfo entry = new ItemInfo(in.readUTF(), in.readUTF(), in.readInt(), 0, 0);

          AppState.serverEntries.addElement(entry);
          index++;
        }
        in.close();
        return true;
      }
      catch (IOException e)
      {
      }
      return false;
    }
      ItemInfo defaultEntry = new ItemInfo("Máy chủ 1", AppState.serverHost, AppState.serverPort, 3500, 0);

      AppState.serverEntries.addElement(defaultEntry);
      return false;
  }

  /**
   * Builds the server picker: a title and divider header, then a scrollable list with one row per
   * entry carrying command 16. The form is placed above the screen, given panelHeight and a target
   * y just above the nick field, then shown with the first row focused.
   */
  public final void showServerList()
  {
    loadServerList();
    
    if (this.basicImage == null)
      this.basicImage = Assets.loadImage("/basic.dat", 0);

    this.serverListForm.removeAll();
    TextLabel heading = new TextLabel(Sprite.getMessage(428), Resources.font);

    heading.setBounds(0, 0, this.serverListForm.width, heading.height);
    heading.alignment = 17;
    DividerBar divider = new DividerBar();
    divider.setBounds(0, heading.height, this.serverListForm.width, divider.height);
    int headerHeight = heading.height + divider.height;

    ComponentContainer header = new ComponentContainer(0, 0, this.serverListForm.width, headerHeight);
    header.addComponent(heading, false);
    header.addComponent(divider, false);

    ComponentContainer list = new ComponentContainer(0, heading.height + 2, this.serverListForm.width, this.serverListForm.height - headerHeight - 2);

    int count = AppState.serverEntries.size();
    for (int index = 0; index < count; index++)
    {
      ItemInfo entry = (ItemInfo)AppState.serverEntries.elementAt(index);
      IconItem row = new IconItem();
      row.setIcon(this.basicImage);
      row.setFonts(Resources.font, Resources.font);
      row.text = entry.name;
      row.leftCommand = new Command2(16, Sprite.getMessage(337), this);
      row.selectedColor = -13538619;
      // Row order matches AppState.serverEntries, which case 16 relies on to map the focus index
      // to an entry.
      row.setBounds(0, index * Layout.lineHeight + 2, this.serverListForm.width, Layout.lineHeight);
      list.addComponent(row, false);
    }

    this.serverListForm.setBounds(Display2.width - this.serverListForm.width >> 1, -(Display2.height - this.serverListForm.height >> 1), this.serverListForm.width, this.serverListForm.height);

    this.serverListForm.height = this.panelHeight;

    this.serverListForm.targetY = (this.nickField.y - Layout.gap);
    this.serverListForm.addComponent(header, false);
    this.serverListForm.addComponent(list, false);
    list.scrollTo(0);
    this.serverListForm.scrollTo(0);
    list.scrollable = true;
    this.serverListForm.show(true);
    if (list.childCount() > 0)
      list.getChild(0).show();
  }

  /**
   * data is an Object array whose first element is the fired Command2; unknown types go to the
   * superclass.
   */
  public final void handle(Object data)
  {
    Command2 command = (Command2)((Object[])data)[0];
    int type = command.type;
    switch (type)
    {
    case 0:
    case 10:
      closeCurrentPopup();
      break;
    // Type 1 switches to register mode, or in register mode submits: an empty nick, an empty
    // password or a confirm mismatch focuses that field and alerts.
    case 1:
      if (this.mode == 1)
      {
        userName = this.nickField.getText().toLowerCase().trim();
        password = this.passField.getText();
        String confirmation = this.confirmField.getText();
        if (userName.equals(""))
        {
          this.nickField.show();
          BaseScreen.showAlert(Sprite.getMessage(132), false);
        }
        else if (password.equals(""))
        {
          this.passField.show();
          BaseScreen.showAlert(Sprite.getMessage(133), false);
        }
        else if (password.equals(confirmation))
        {
          showServerList();
        }
        else
        {
          this.confirmField.show();
          BaseScreen.showAlert(Sprite.getMessage(322), false);
        }
      }
      else
      {
        showRegisterMode();
      }
      break;
    // Type 2 switches back to login mode, or in login mode checks both fields for empty and opens
    // the server picker.
    case 2:
      if (this.mode == 0)
      {
        userName = this.nickField.getText().toLowerCase().trim();
        password = this.passField.getText();
        if (userName.equals(""))
        {
          this.nickField.show();
          String message = Sprite.getMessage(393);
          BaseScreen.showAlert(message, false);
        }
        else if (password.equals(""))
        {
          this.passField.show();
          String message = Sprite.getMessage(394);
          BaseScreen.showAlert(message, false);
        }
        else
        {
          showServerList();
        }
      }
      else
      {
        showLoginMode();
      }
      break;
    // Type 3 opens the options menu; its first item switches to the other mode.
    case 3:
      Vector menuItems = new Vector();
      menuItems.addElement(this.mode == 0 ? this.backCommand : this.primaryCommand);
      menuItems.addElement(this.infoCommand);
      menuItems.addElement(Account.serverCommand);
      menuItems.addElement(this.aboutCommand);
      showMenu(menuItems, 0);
      break;
    // Type 4 asks for an email in a message box whose confirm command is settingsCommand, type 5.
    case 4:
      pushPopup(new MessageBox(Sprite.getMessage(519) + ":", settingsCommand, Command2.cancelCommand, 0));
      break;
    // Type 5 reads the email from the open box's title label; empty alerts, otherwise
    // confirmCommand (6) or exitCommand (7) is offered.
    case 5:
      MessageBox emailBox = (MessageBox)NavigableScreen.currentPopup;
      Account.email = emailBox.titleLabel.getText();
      if ((Account.email == null) || (Account.email.length() == 0))
      {
        BaseScreen.showAlert(Sprite.getMessage(178), true);
      }
      else
      {
        BaseScreen.showDialog(Sprite.getMessage(356), this.confirmCommand, null, this.exitCommand, true);
      }
      break;
    case 6:
      BaseScreen.setBusy(true);
      AppState.pendingTask = new ExitTask(this);

      if (AppState.canConnect())
      {
        AppState.pendingTask.handle(null);
        return;
      }
      BaseScreen.showNotice(Sprite.getMessage(83), true);
      AppState.reset();
      break;
    case 7:
      BaseScreen.showAlert(Sprite.getMessage(174), true);
      break;
    case 8:
      String[] aboutLines = { new StringBuffer().append(Sprite.getMessage(371)).append(": ").append(AppMidlet.instance.getAppProperty("MIDlet-Name")).toString(), new StringBuffer().append(Sprite.getMessage(557)).append(": ").append(Account.getAccountId()).toString(), Sprite.getMessage(353), Sprite.getMessage(354) };

      AppMidlet.instance.showDialog("", Sprite.getMessage(222), aboutLines, null, null, null, false);
      break;
    case 9:
      Account.logout();
      break;
    case 11:
      Vector subMenu = new Vector();
      subMenu.addElement(this.helpCommand);
      subMenu.addElement(Account.profileCommand);
      subMenu.addElement(Account.themeCommand);
      subMenu.addElement(Account.aboutMenuCommand);
      subMenu.addElement(new Command2(18, Strings.get(294), this));
      showMenu(subMenu, 0);
      break;
    // Type 16 comes from a server row: the focused index selects the entry, whose text and level
    // become the stored and active host and port; login mode then logs in, register mode runs an
    // AuthTask.
    case 16:
      ComponentContainer list = (ComponentContainer)this.serverListForm.getChild(1);
      ItemInfo server = (ItemInfo)AppState.serverEntries.elementAt(list.getFocusIndex());
      AppState.activeHost = (AppState.serverHost = server.text);
      AppState.activePort = (AppState.serverPort = server.level);
      AppState.connectActive();
      if (this.mode == 0)
      {
        login(userName, password, this.optionList.checked);
      }
      else if (this.mode == 1)
      {
        AppState.pendingTask = new AuthTask(this);
        if (AppState.canConnect())
        {
          AppState.pendingTask.handle(null);
          return;
        }
        BaseScreen.showNotice(Sprite.getMessage(83), true);
        AppState.reset();
        break;
      }
      break;
    // Type 17 closes the picker; 18 runs a RegisterTask, 151 a ServerTask, 152 a ServerListTask
    // through AppState.runTask.
    case 17:
      this.serverListForm.dismiss();
      break;
    case 18:
      AppState.pendingTask = new RegisterTask(this);

      if (AppState.canConnect())
      {
        AppState.pendingTask.handle(null);
        return;
      }
      BaseScreen.showNotice(Sprite.getMessage(83), true);
      AppState.reset();
      break;
    case 151:
      AppState.pendingTask = new ServerTask(this);

      if (AppState.canConnect())
      {
        AppState.pendingTask.handle(null);
        return;
      }
      BaseScreen.showNotice(Sprite.getMessage(83), true);
      AppState.reset();

      break;
    case 152:
      AppState.runTask(new ServerListTask(this), null);
      break;
    default:
      super.handle(data);
    }
  }

  public static void cinitclone()
  {
    initialized = true;
  }

  public static void clears()
  {
    initialized = false;
    userName = null;
    password = null;
  }
}
