/*
 * Runs the login and registration form: layoutForm sizes and places the nickname, password and
 * confirm fields, the remember check and the title, and builds the commands and the server picker
 * popup. mode 0 is login and mode 1 is registration; enterLoginMode and enterRegisterMode rerun
 * layoutForm and swap the right soft command. handle validates the fields and opens the server
 * picker; once a row is chosen, it copies that server's host and port into ServerConnector and
 * starts a login or register task. tick eases the banner toward targetY, and saveServerList writes
 * the server list to a record that loadServerList reads back whenever the picker opens.
 */
package app.ui3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends Screen implements Callback {

    private InputField nickField;
    private InputField passField;
    private InputField confirmField;
    private IconLabel rememberCheck;
    /**
     * Left edge of the fields, chosen by layoutForm so the form is centered.
     */
    private int fieldX;
    /**
     * Form width less the panel padding on both sides.
     */
    private int fieldWidth;
    /**
     * Height of the rounded panel behind the fields; it depends on the mode and also becomes the
     * server picker's height.
     */
    private int blockHeight;
    /**
     * Banner y on screen; tick moves it toward targetY, and alignFields resets it to minus the
     * banner height.
     */
    private int scrollY;
    private int targetY;
    /**
     * 0 while logging in, 1 while registering; commands 1, 2 and 16 act differently by mode.
     */
    private byte mode = 0;
    private Command2 loginCmd;
    private Command2 backCmd;
    private Command2 serverCmd;
    private Command2 nextCmd;
    private Command2 okCmd;
    private Command2 menuCmd;
    private Command2 exitCmd;
    private Command2 settingsCmd;
    private Label titleLabel;
    public long timestamp;
    /**
     * When true, drawBanner also paints the panel behind the fields and the user label.
     */
    private boolean showPanel = true;
    /**
     * Popup listing the servers; buildServerList refills and shows it, and its second child holds
     * one row per server.
     */
    private BaseScreen serverList;
    private Image listIcon;
    /**
     * Built once when the screen is created, so it reads nullbeta if AppConfig.appName is still
     * null then.
     */
    private String versionLabel = new StringBuffer().append(AppConfig.appName).append("beta").toString();
    private String poweredByText = "M\u1ed9t \u1ee9ng d\u1ee5ng c\u1ee7a";
    private String brandText = "Vela Soft.";
    private Image bannerImage;
    /**
     * Drawn at the top right by drawBanner; layoutForm builds it with Settings.getVersion().
     */
    private String userLabel;
    /**
     * Panel padding; the constructor sets it before layoutForm reads it.
     */
    private int padding;
    public static boolean initialized;
    /**
     * Credentials taken from the fields on submit, or passed to connect; clears sets both to null.
     */
    public static String username;
    public static String password;

    static { Static.regClass(4); cinitclone(); }

    /**
     * After the base hides input, alignFields restores the start offsets and puts the banner above
     * the screen. The connector's selected host and port then revert to its current ones.
     */
    public final void hideInput() {
        super.hideInput();
        this.alignFields();
        ServerConnector.selectedHost = ServerConnector.host;
        ServerConnector.selectedPort = ServerConnector.port;
    }

    /**
     * Creates the controls, then layoutForm gives them bounds and labels and creates every
     * command, so no command exists before that call; afterwards it sets the backdrop, installs a
     * LoginScreenListener as Debug.listener and focuses the nickname field.
     */
    public LoginScreen() {
        super(true);
        this.fullScreen = true;
        this.font = ImageLoader.defaultFont;
        this.title = "LOGIN_SCREEN";
        this.padding = Layout.gap;

        this.nickField = new InputField(this.fieldX, Display2.centerY - Layout.margin - Layout.padding, this.fieldWidth, Layout.margin);
        this.passField = new InputField(this.fieldX, Display2.centerY, this.fieldWidth, Layout.margin);
        this.confirmField = new InputField(this.fieldX, Display2.centerY + Layout.margin + Layout.padding, this.fieldWidth, Layout.margin);
        this.rememberCheck = new IconLabel(1);
        this.titleLabel = new Label(Lang.get(331), Assets.font);
        this.bannerImage = Images.loadImage("/banner.dat", 0);

        this.layoutForm(0);
        Backdrop.setStyle((byte) 1, true);
        Backdrop.setPosition(Display2.centerX - 160, Display2.centerY - 160);
        Debug.listener = new LoginScreenListener(this);
        this.nickField.setFocus(true);
    }

    /**
     * Computes the form geometry for mode 0 (two fields) or 1 (three fields), positions and labels
     * the controls, then recreates the commands, the root panel and the server picker. It runs
     * again on each mode switch and size change, so the enter methods assign rightCommand only
     * after calling it.
     */
    private void layoutForm(int mode) {
        String title = Display2.screenWidth > 240 ? Lang.get(331) : new StringBuffer().append(Lang.get(330)).append(" ").append(Lang.get(362)).toString();
        ay_probe:
        ;
        // The sample adds six characters of width; the loop below drops one per pass only while
        // the total lands between screenWidth minus twice the padding and screenWidth.
        Label probe = new Label("000000");
        int formWidth;

        // Form width: title plus sample text, clamped to the screen width
        while ((formWidth = probe.normalFont.stringWidth(new StringBuffer().append(title).append(probe.name).toString()) + (Layout.padding << 1)) < Display2.screenWidth) {
            probe.name = probe.name.substring(0, probe.name.length() - 1);
            if (formWidth <= Display2.screenWidth - (Layout.padding << 1)) break;
            if (probe.name.length() <= 0) break;
        }
        // With screenWidth 240 and padding 4: a measured 180 gives 188 and stops at once; a
        // measured 250 gives 258, skips the loop, and is clamped here to 232.
        if (formWidth >= Display2.screenWidth) formWidth = Display2.screenWidth - (Layout.padding << 1);

        // With formWidth 188 and panel padding 6: fieldWidth is 176 and fieldX is (240-188)/2+6 =
        // 32.
        this.fieldWidth = formWidth - (this.padding << 1);
        this.fieldX = (Display2.screenWidth - formWidth >> 1) + this.padding;

        // Login needs room for two fields plus the title and remember check, and registration for
        // three fields; any other mode keeps the previous height.
        if (mode == 0) {
            this.blockHeight = (Layout.padding << 2) + (Layout.margin << 1) + this.titleLabel.height + this.rememberCheck.height;
        } else if (mode == 1) {
            this.blockHeight = Layout.padding * 6 + Layout.margin * 3;
        }

        // Resting y of the banner, which tick eases toward.
        if (Display2.screenHeight >= 176) {
            this.targetY = Layout.margin + (Layout.gap << 1);
        } else {
            this.targetY = Layout.margin + Layout.padding;
        }

        // y is the password field's top; the nickname field sits one row above it and the confirm
        // field one row below, so the block ends one margin above the bottom.
        int y = Display2.screenHeight - Layout.margin - this.blockHeight;

        // If the space above the nickname field exceeds the banner plus targetY, half of the
        // surplus moves the form up, centering it in that gap; smaller screens allow 20 more
        // pixels since paintContent draws their banner 20 higher. Example: y 200, margin 20,
        // padding 4, banner 60 and targetY 30 leave 86 spare, so y becomes 157.
        if (Display2.screenWidth > 240 && Display2.screenHeight > 240) {
            if (y - Layout.margin - Layout.padding > this.bannerImage.getHeight() + this.targetY)
                y -= y - Layout.margin - Layout.padding - this.bannerImage.getHeight() - this.targetY >> 1;
        } else if (y - Layout.margin - Layout.padding > this.bannerImage.getHeight() + this.targetY - 20) {
            y -= y - Layout.margin - Layout.padding - this.bannerImage.getHeight() - this.targetY + 20 >> 1;
        }

        // Keeps the nickname field's top at least twice the padding below the top edge.
        if (y - Layout.margin - Layout.padding * 3 < 0) y = Layout.margin + Layout.padding * 3;

        this.nickField.setBounds(this.fieldX, y - Layout.margin - Layout.padding, this.fieldWidth, Layout.margin);
        this.nickField.setLabel(Lang.get(298));
        this.nickField.setInputMode(3);
        this.passField.setBounds(this.fieldX, y, this.fieldWidth, Layout.margin);
        this.confirmField.setBounds(this.fieldX, y + Layout.margin + Layout.padding, this.fieldWidth, Layout.margin);
        this.passField.setInputMode(2);
        this.confirmField.setInputMode(2);
        this.rememberCheck.setText(Lang.get(488));
        this.rememberCheck.setFonts(Assets.font, Assets.font);
        // The check shares the confirm field's row, which login mode leaves empty; its width adds
        // the check icon and a gap.
        this.rememberCheck.setBounds((Display2.screenWidth >> 1) - (this.rememberCheck.width >> 1) - Layout.padding, y + Layout.margin + Layout.padding, this.rememberCheck.width + Assets.checkIcon.getWidth() + Layout.gap, this.rememberCheck.height);
        Image icon = Assets.checkIcon;
        Size iconSize = new Size(Assets.checkIcon.getWidth(), Assets.checkIcon.getWidth());
        if (icon != null) {
            this.rememberCheck.setIcon(icon, iconSize, false);
        }

        int cmdY;
        if (Display2.screenWidth >= 240) {
            this.titleLabel.setText(Lang.get(331));
            this.nickField.setLabel(Lang.get(298));
            this.passField.setLabel(Lang.get(375));
            this.confirmField.setLabel(Lang.get(397));
            cmdY = Assets.font.stringWidth(Lang.get(397)) + Layout.padding * 5;
        } else {
            this.titleLabel.setText(new StringBuffer().append(Lang.get(330)).append(" ").append(Lang.get(362)).toString());
            this.nickField.setLabel(Lang.get(298));
            this.passField.setLabel(Lang.get(348));
            this.confirmField.setLabel(Lang.get(482));
            cmdY = Assets.font.stringWidth(Lang.get(482)) + Layout.padding * 5;
        }

        // All three fields get one label width, the confirm label text plus five paddings, so
        // their inputs start at the same x.
        this.nickField.setLabelWidth(cmdY);
        this.passField.setLabelWidth(cmdY);
        this.confirmField.setLabelWidth(cmdY);
        this.titleLabel.setBounds(0, this.rememberCheck.top + this.rememberCheck.height, Display2.screenWidth, this.titleLabel.height);
        this.titleLabel.anchor = 17;
        this.root.add(this.titleLabel, false);

        // Each command id is a case in handle: 1 submits registration or enters it, 2 submits
        // login or returns to it, 3 opens the menu, 5 reads a server name, 6 and 7 answer its
        // confirmation, and 8, 9 and 11 are menu entries.
        this.backCmd = new Command2(1, Lang.get(385), this);
        String loginLabel = Lang.get(266);

        // On screens 128 wide or less, the trimmed text becomes one shorter fixed text if it
        // equals the login entry, or another if it equals the register entry.
        if (Display2.screenWidth <= 128) {
            loginLabel = loginLabel.trim();
            if (loginLabel.equals(Lang.get(266))) {
                loginLabel = "\u0110.nh\u1eadp";
            } else if (loginLabel.equals(Lang.get(385))) {
                loginLabel = "\u0110.k\u00fd";
            }
        }

        this.loginCmd = new Command2(2, loginLabel, this);
        this.rightCommand = this.loginCmd;
        this.leftCommand = new Command2(3, Lang.get(275), this);
        new Command2(4, Lang.get(154), this);
        this.serverCmd = new Command2(5, Lang.get(337), this);
        this.nextCmd = new Command2(6, Lang.get(580), this);
        this.okCmd = new Command2(7, Lang.get(300), this);
        this.menuCmd = new Command2(8, Lang.get(222), this);
        this.exitCmd = new Command2(9, Lang.get(139), this);
        this.settingsCmd = new Command2(11, Lang.get(205), this);
        // Each layout pass replaces the root with a fresh full-screen panel.
        this.root = new Panel(0, 0, Display2.screenWidth, Display2.screenHeight);
        this.alignFields();
        this.root.autoSize = true;
        // Prefills from the stored nick and pass records; the remember check starts selected only
        // when the stored nickname is non-empty.
        this.nickField.setText(RecordStorage.loadString("nick"));
        this.passField.setText(RecordStorage.loadString("pass"));
        this.rememberCheck.listIconSelected = this.nickField.getText().length() > 0;
        this.rememberCheck.linkedCommand = this.loginCmd;
        this.detach(this.confirmField);
        this.userLabel = new StringBuffer().append(Lang.get(205)).append(": ").append(Settings.getVersion()).toString();
        this.addItem(this.nickField);
        this.addItem(this.passField);
        this.addItem(this.confirmField);
        this.addItem(this.rememberCheck);
        this.addItem(this.titleLabel);
        // The picker is as wide as the form, 120 high and parked above the screen; its select
        // command (151) starts a ServerListTask, and its close command (17) refreshes it.
        this.serverList = new BaseScreen(Display2.screenWidth - formWidth >> 1, 0, formWidth, 120);
        this.serverList.selectCommand = new Command2(151, Lang.get(548), this);
        this.serverList.closeCommand = new Command2(17, Lang.get(41), this);
        this.serverList.top = -100;
    }

    /**
     * Switches to registration. layoutForm(1) runs first so rightCommand gets the new backCmd,
     * which now submits the registration; the confirm field shows, and the check and title hide.
     */
    private void enterRegisterMode() {
        this.layoutForm(1);
        this.rightCommand = this.backCmd;
        this.mode = 1;
        this.nickField.visible = true;
        this.passField.visible = true;
        this.confirmField.visible = true;
        this.rememberCheck.visible = false;
        this.titleLabel.visible = false;
        this.alignFields();
    }

    /**
     * Returns to login: the confirm field leaves the root panel, the check and title show again,
     * and the right key submits the login.
     */
    private void enterLoginMode() {
        this.mode = 0;
        this.layoutForm(0);
        this.root.remove(this.confirmField);
        this.rememberCheck.visible = true;
        this.titleLabel.visible = true;
        this.nickField.visible = true;
        this.passField.visible = true;
        this.rightCommand = this.loginCmd;
        this.alignFields();
    }

    /**
     * Stores the remember flag and credentials, then installs a LoginTask. If ServerConnector.run
     * returns true, the task starts at once through handle(null); otherwise a message shows and
     * the connector is reset. Cases 6, 16, 18 and 151 of handle follow the same pattern.
     */
    public static void connect(String nick, String pass, boolean remember) {
        Settings.rememberLogin = remember;
        username = nick;
        password = pass;
        ServerConnector.task = new LoginTask();
        if (ServerConnector.run()) {
            ServerConnector.task.handle(null);
        } else {
            BaseScreen.showMessage(Lang.get(83), true);
            ServerConnector.reset();
        }
    }

    public final void tick() {
        super.tick();
        if (this.targetY != this.scrollY) {
            // Halves the gap each tick: from -60 toward 30 it goes -15, 7, 18, 24, 27, 28, 29. A
            // gap of 1 below the target stays because 1>>1 is 0, while a gap of 1 above closes
            // because -1>>1 is -1.
            this.scrollY += this.targetY - this.scrollY >> 1;
        }
    }

    public final void paintAll() {
        // Nothing is drawn until the backdrop reports its scene ready.
        if (Backdrop.sceneReady) {
            super.paintAll();
        }
    }

    public final void paintBackground() {
        Backdrop.drawBackdrop();
        Backdrop.drawSlots();
    }

    /**
     * Banner, panel and footer text are drawn before the base content so the fields paint over
     * them; the banner sits 20 px higher unless the screen is at least 240 wide and over 240 high.
     */
    public final void paintContent() {
        if (Display2.screenWidth >= 240) {
            if (Display2.screenHeight > 240) {
                this.drawBanner(Display2.graphics, Display2.centerX, this.scrollY, 17);
            } else {
                this.drawBanner(Display2.graphics, Display2.centerX, this.scrollY - 20, 17);
            }
        } else {
            this.drawBanner(Display2.graphics, Display2.centerX, this.scrollY - 20, 17);
        }
        if (this.versionLabel != null) {
            int y = Display2.screenHeight - Layout.margin - ImageLoader.defaultFont.getHeight() - 1;
            // Tall screens stack the two footer lines just above the bottom margin, and short ones
            // shift them a few pixels lower; the version text goes on the last footer line at x =
            // screenWidth - 1.
            if (Display2.screenHeight >= 240) {
                ImageLoader.defaultFont.drawString(Display2.graphics, this.poweredByText, 1, Display2.screenHeight - Layout.margin - 2 * ImageLoader.defaultFont.getHeight() - 1, 20);
                ImageLoader.defaultFont.drawString(Display2.graphics, this.brandText, 1, Display2.screenHeight - Layout.margin - ImageLoader.defaultFont.getHeight() - 1, 20);
            } else {
                ImageLoader.defaultFont.drawString(Display2.graphics, this.poweredByText, 1, Display2.screenHeight - Layout.margin - 2 * ImageLoader.defaultFont.getHeight() + 5, 20);
                ImageLoader.defaultFont.drawString(Display2.graphics, this.brandText, 1, Display2.screenHeight - Layout.margin - ImageLoader.defaultFont.getHeight() + 1, 20);
            }
            ImageLoader.defaultFont.drawString(Display2.graphics, this.versionLabel, Display2.screenWidth - 1, y, 24);
        }
        super.paintContent();
    }

    /**
     * Draws the banner with anchor 17, HCENTER|TOP, so x is its center and y its top. The panel is
     * centered and starts 5 px above the nickname field: screen 240, fieldWidth 176 and padding 6
     * give a panel 188 wide at x 26, with a frame 2 px wider on each side.
     */
    private void drawBanner(Graphics g, int x, int y, int anchor) {
        g.drawImage(this.bannerImage, x, y, 17);
        if (this.showPanel) {
            Display2.graphics.setColor(4945818);
            Display2.graphics.fillRoundRect(Display2.screenWidth - this.fieldWidth - (this.padding << 1) >> 1, this.nickField.top - 5, this.fieldWidth + (this.padding << 1), this.blockHeight, Layout.cornerRadius, Layout.cornerRadius);
            Layout.drawFrame((Display2.screenWidth - this.fieldWidth - (this.padding << 1) >> 1) - 2, this.nickField.top - 5, this.fieldWidth + (this.padding << 1) + 4, this.blockHeight);
            ImageLoader.defaultFont.drawString(Display2.graphics, this.userLabel, Display2.screenWidth - 2, 1, 24);
        }
    }

    /**
     * Sets start offsets: the nickname field, confirm field and check move left by fieldX, and the
     * password field moves past the right edge. scrollY goes to minus the banner height, so the
     * banner starts just above the top.
     */
    private void alignFields() {
        this.nickField.offsetX = -this.fieldX;
        this.passField.offsetX = Display2.screenWidth + this.fieldX;
        this.confirmField.offsetX = -this.fieldX;
        this.rememberCheck.offsetX = -this.fieldX;
        this.scrollY = -this.bannerImage.getHeight();
    }

    /**
     * The title is hidden only in registration mode, so its visibility tells which mode to
     * rebuild; each enter method also runs layoutForm itself.
     */
    public final void sizeChanged() {
        super.sizeChanged();
        if (this.titleLabel.visible) {
            this.layoutForm(0);
            this.enterLoginMode();
        } else {
            this.layoutForm(1);
            this.enterRegisterMode();
        }
    }

    /**
     * Record layout is an int count, then for each server its name and host as UTF strings and its
     * port as an int. The old store is deleted before writing and any exception is swallowed, so a
     * failure after the delete leaves no stored list.
     */
    public static void saveServerList() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int count = ServerConnector.servers.size();
            dos.writeInt(count);
            for (int i = 0; i < count; ++i) {
                ServerInfo info = (ServerInfo) ServerConnector.servers.elementAt(i);
                dos.writeUTF(info.name);
                dos.writeUTF(info.host);
                dos.writeInt(info.port);
            }
            dos.close();
            String name = "server_list";
            RecordStorage.deleteStore(name);
            RecordStorage.writeRecord(name, baos.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Always empties ServerConnector.servers first and returns true only when a stored list was
     * fully read. An IOException part-way keeps the servers read so far, and a missing record
     * yields one default entry with the connector's current host and port.
     */
    private static boolean loadServerList() {
        ServerConnector.servers.removeAllElements();
        byte[] data;
        if ((data = RecordStorage.readRecord("server_list", 1)) != null) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                int count = dis.readInt();
                for (int i = 0; i < count; ++i) {
                    ServerInfo info = new ServerInfo(dis.readUTF(), dis.readUTF(), dis.readInt(), 0, 0);
                    ServerConnector.servers.addElement(info);
                }
                dis.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        } else {
            ServerConnector.servers.addElement(new ServerInfo("M\u00e1y ch\u1ee7 1", ServerConnector.host, ServerConnector.port, 3500, 0));
            return false;
        }
    }

    /**
     * Each call reloads the servers and rebuilds the picker: a header group, then an item group
     * with one row per server in vector order, each row firing command 16. The picker is placed
     * above the screen, with targetTop just over the nickname field, and takes blockHeight as its
     * height.
     */
    public final void buildServerList() {
        loadServerList();
        if (this.listIcon == null) {
            this.listIcon = Images.loadImage("/basic.dat", 0);
        }
        this.serverList.clear();
        Label header = new Label(Lang.get(428), Assets.font);
        header.setBounds(0, 0, this.serverList.width, header.height);
        header.anchor = 17;
        SeparatorWidget separator = new SeparatorWidget();
        separator.setBounds(0, header.height, this.serverList.width, separator.height);
        int headerHeight = header.height + separator.height;
        Panel headerGroup = new Panel(0, 0, this.serverList.width, headerHeight);
        headerGroup.add(header, false);
        headerGroup.add(separator, false);
        Panel itemGroup = new Panel(0, header.height + 2, this.serverList.width, this.serverList.height - headerHeight - 2);
        int count = ServerConnector.servers.size();
        for (int i = 0; i < count; ++i) {
            ServerInfo info = (ServerInfo) ServerConnector.servers.elementAt(i);
            IconLabel item;
            (item = new IconLabel()).setImage(this.listIcon);
            item.setFonts(Assets.font, Assets.font);
            item.name = info.name;
            item.itemCommand = new Command2(16, Lang.get(337), this);
            item.highlightColor = -13538619;
            item.setBounds(0, i * Layout.margin + 2, this.serverList.width, Layout.margin);
            itemGroup.add(item, false);
        }
        this.serverList.setBounds(Display2.screenWidth - this.serverList.width >> 1, -(Display2.screenHeight - this.serverList.height >> 1), this.serverList.width, this.serverList.height);
        this.serverList.height = this.blockHeight;
        this.serverList.targetTop = this.nickField.top - Layout.padding;
        // headerGroup becomes child 0 and itemGroup child 1; case 16 of handle relies on that
        // order.
        this.serverList.add(headerGroup, false);
        this.serverList.add(itemGroup, false);
        itemGroup.setFocusIndex(0);
        this.serverList.setFocusIndex(0);
        itemGroup.scrollable = true;
        this.serverList.show(true);
        if (itemGroup.getCount() > 0) {
            itemGroup.getItem(0).setFocus(true);
        }
    }

    /**
     * dialog is an Object[] whose first element is the triggered Command2; ids with no case here
     * go to the base handle.
     */
    public final void handle(Object dialog) {
        Command2 command = (Command2) ((Object[]) dialog)[0];

        switch (command.id) {
            case 0:
            case 10:
                this.removePopup();
                break;
            case 1:
                // In registration mode the nickname is lowercased and trimmed but the password is
                // not. An empty nickname, an empty password or a mismatched confirmation each
                // highlights its field and shows an error, and valid input opens the server
                // picker. In login mode this switches to registration.
                if (this.mode == 1) {
                    username = this.nickField.getText().toLowerCase().trim();
                    password = this.passField.getText();
                    String conf = this.confirmField.getText();
                    if (username.equals("")) {
                        this.nickField.highlight();
                        BaseScreen.showError(Lang.get(132), false);
                    } else if (password.equals("")) {
                        this.passField.highlight();
                        BaseScreen.showError(Lang.get(133), false);
                    } else if (password.equals(conf)) {
                        this.buildServerList();
                    } else {
                        this.confirmField.highlight();
                        BaseScreen.showError(Lang.get(322), false);
                    }
                } else {
                    this.enterRegisterMode();
                }
                break;
            case 2:
                // Mirrors case 1 with two fields; in registration mode it returns to login
                // instead.
                if (this.mode == 0) {
                    username = this.nickField.getText().toLowerCase().trim();
                    password = this.passField.getText();
                    if (username.equals("")) {
                        this.nickField.highlight();
                        BaseScreen.showError(Lang.get(393), false);
                    } else if (password.equals("")) {
                        this.passField.highlight();
                        BaseScreen.showError(Lang.get(394), false);
                    } else {
                        this.buildServerList();
                    }
                } else {
                    this.enterLoginMode();
                }
                break;
            case 3:
                // The first entry toggles modes: backCmd while logging in, loginCmd while
                // registering.
                Vector menuItems = new Vector();
                menuItems.addElement(this.mode == 0 ? this.backCmd : this.loginCmd);
                menuItems.addElement(this.settingsCmd);
                menuItems.addElement(Settings.infoCmd);
                menuItems.addElement(this.exitCmd);
                this.setItems(menuItems, 0);
                break;
            case 4:
                // Confirming the dialog fires serverCmd, which is handled as case 5.
                showDialog(new InputDialog(new StringBuffer().append(Lang.get(519)).append(":").toString(), this.serverCmd, Command2.exitCommand, 0));
                break;
            case 5:
                // Treats the top popup as the input dialog opened by case 4. An empty name shows
                // an error; otherwise a confirmation offers nextCmd (6) and okCmd (7).
                InputDialog dlg = (InputDialog) popupStack;
                Settings.serverName = dlg.content.getText();
                if (Settings.serverName != null && Settings.serverName.length() != 0) {
                    BaseScreen.showConfirm(Lang.get(356), this.nextCmd, null, this.okCmd, true);
                } else {
                    BaseScreen.showError(Lang.get(178), true);
                }
                break;
            case 6:
                BaseScreen.showWaiting(true);
                ServerConnector.task = new ServerNameTask(this);
                if (ServerConnector.run()) {
                    ServerConnector.task.handle(null);
                } else {
                    BaseScreen.showMessage(Lang.get(83), true);
                    ServerConnector.reset();
                }
                break;
            case 7:
                BaseScreen.showError(Lang.get(174), true);
                break;
            case 8:
                // Lists the MIDlet-Name property from the application descriptor and the build
                // info, followed by two text entries.
                String[] diagInfo = new String[] { new StringBuffer().append(Lang.get(371)).append(": ").append(Display2.app.midlet.getAppProperty("MIDlet-Name")).toString(), new StringBuffer().append(Lang.get(557)).append(": ").append(Settings.getBuildInfo()).toString(),
                        Lang.get(353), Lang.get(354)};
                Debug.console.show("", Lang.get(222), diagInfo, null, null, null, false);
                break;
            case 9:
                Settings.showInfo();
                break;
            case 11:
                Vector settingsItems = new Vector();
                settingsItems.addElement(this.menuCmd);
                settingsItems.addElement(Settings.helpCmd);
                settingsItems.addElement(Settings.aboutCmd);
                settingsItems.addElement(Settings.logCmd);
                settingsItems.addElement(new Command2(18, TextTable.get(294), this));
                this.setItems(settingsItems, 0);
                break;
            case 16:
                // The focus index inside the item group, the picker's second child, selects the
                // server; this matches because rows were built in vector order. The host and port
                // go into both the selected and the current connector fields before
                // applySelection.
                Item selected = this.serverList.getItem(1);
                ServerInfo serverInfo = (ServerInfo) ServerConnector.servers.elementAt(((Panel) selected).getFocusIndex());
                ServerConnector.selectedHost = serverInfo.host;
                ServerConnector.host = ServerConnector.selectedHost;
                ServerConnector.selectedPort = serverInfo.port;
                ServerConnector.port = ServerConnector.selectedPort;
                ServerConnector.applySelection();
                // Login goes through connect with the remember check's state; registration starts
                // a RegisterTask.
                if (this.mode == 0) {
                    connect(username, password, this.rememberCheck.listIconSelected);
                } else if (this.mode == 1) {
                    ServerConnector.task = new RegisterTask(this);
                    if (ServerConnector.run()) {
                        ServerConnector.task.handle(null);
                    } else {
                        BaseScreen.showMessage(Lang.get(83), true);
                        ServerConnector.reset();
                    }
                }
                break;
            case 17:
                this.serverList.refresh();
                break;
            case 18:
                ServerConnector.task = new MenuTask(this);
                if (ServerConnector.run()) {
                    ServerConnector.task.handle(null);
                } else {
                    BaseScreen.showMessage(Lang.get(83), true);
                    ServerConnector.reset();
                }
                break;
            case 151:
                ServerConnector.task = new ServerListTask(this);
                if (ServerConnector.run()) {
                    ServerConnector.task.handle(null);
                } else {
                    BaseScreen.showMessage(Lang.get(83), true);
                    ServerConnector.reset();
                }
                break;
            case 152:
                // This case starts its task through ServerConnector.startTask rather than run and
                // handle(null).
                ServerConnector.startTask(new PendingTask(this), null);
                break;
            default:
                super.handle(dialog);
        }
    }

    /**
     * Called from the static initializer right after class registration.
     */
    public static void cinitclone() {
        initialized = true;
    }

    /**
     * Resets the static state, including the stored credentials.
     */
    public static void clears() {
        initialized = false;
        username = null;
        password = null;
    }
}
