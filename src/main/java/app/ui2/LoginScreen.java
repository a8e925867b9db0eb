/*
 * Drives the login and registration screen: nick, password and confirm fields, a remember box, a
 * server picker, and menu commands that start connection tasks. The screen switches between mode 0
 * (login) and mode 1 (register). layoutFields recomputes positions and commands for a mode, and
 * updateLayout resets the field offsets and the banner scroll, which tick then eases toward its
 * resting place. handleCommand dispatches by MenuCommand id: it validates fields, opens the server
 * list, and once a server is picked stores its host and port and queues a task on SessionManager.
 * That task runs at once if connected, otherwise after a progress alert and a connect call. The
 * server list is persisted as a record.
 */
package app.ui2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends ScreenManager implements CommandListener2 {

	private String infoText;

	private String versionString;
	private String introText;
	private String brandText;

	/**
	 * Set by the static initializer and cleared by clears.
	 */
	public static boolean classInitialized;
	/**
	 * Credentials are kept statically so that the tasks started by login and by the server choice
	 * can read them.
	 */
	public static String username;
	public static String password;

	private static final byte MODE_LOGIN = 0;

	/**
	 * 0 shows the login layout and 1 the registration layout with the confirm field.
	 */
	private byte mode;
	private InputField nickField;
	private InputField passwordField;
	private InputField confirmField;
	private CheckBox rememberBox;
	private int fieldLeft;
	private int fieldWidth;
	private int blockHeight;
	/**
	 * Current banner top. tick moves it halfway toward targetScrollY each frame.
	 */
	private int scrollY;
	private int targetScrollY;
	private MenuCommand loginCommand;
	private MenuCommand cancelCommand;
	private MenuCommand editCommand;
	private MenuCommand connectCommand;
	private MenuCommand backCommand;
	private MenuCommand aboutCommand;
	private MenuCommand menuCommand;
	private MenuCommand quitCommand;
	private Label titleLabel;
	public long lastUpdateTime = 0L;

	private boolean showDecoration = true;

	/**
	 * Parked above the screen at y -100 until showServerList fills and shows it.
	 */
	private Alert serverListBox;
	private Image backgroundImage;
	private Image bannerImage;
	private int padding;

	static {
		Static.regClass(4);
		cinitclone();
	}

	/**
	 * Restores host and port from the saved pair, so any unsaved change to them is dropped.
	 */
	public void resetDialog() {
		super.resetDialog();
		updateLayout();
		SessionManager.host = SessionManager.savedHost;
		SessionManager.port = SessionManager.savedPort;
	}

	public LoginScreen() {
		// fieldLeft and fieldWidth are still 0 while the fields are created here. layoutFields(0)
		// then gives them their real bounds.
		super(true);

		this.versionString = (AppConfig.appName + "beta");
		this.introText = "Một ứng dụng của";
		this.brandText = "Example Network.";
		this.fullScreen = true;
		this.theme = Assets.smallFont;
		this.title = "LOGIN_SCREEN";
		this.padding = Layout.margin;

		this.nickField = new InputField(this.fieldLeft, Screen.centerY - Layout.lineHeight - Layout.spacing,
				this.fieldWidth, Layout.lineHeight);
		this.passwordField = new InputField(this.fieldLeft, Screen.centerY, this.fieldWidth, Layout.lineHeight);
		this.confirmField = new InputField(this.fieldLeft, Screen.centerY + Layout.lineHeight + Layout.spacing,
				this.fieldWidth, Layout.lineHeight);
		this.rememberBox = new CheckBox(1);
		this.titleLabel = new Label(MapCell.getText(331), Resources.labelFont);
		// Must be loaded before layoutFields, which reads the banner height.
		this.bannerImage = Loader.loadImage("/banner.dat", 0);

		layoutFields(0);

		// The farm scene is the backdrop. render draws nothing until FarmWorld reports the
		// background ready.
		FarmWorld.loadScene((byte) 1, true);
		FarmWorld.setCamera(Screen.centerX - 160, Screen.centerY - 160);
		Midlet.screenListener = new ScreenListener(this);

		this.nickField.setFocused(true);
	}

	private void layoutFields(int variant) {
		String titleText = Screen.width > 240 ? MapCell.getText(331)
				: MapCell.getText(330) + " " + MapCell.getText(362);
		// Measures the title with a sample suffix and clamps the box width to the screen
		Label measure = new Label("000000");
		int width;
		do {
			if ((width = measure.normalFont.stringWidth(titleText + measure.text)
					+ (Layout.spacing << 1)) >= Screen.width) {
				width = Screen.width - (Layout.spacing << 1);
				break;
			}
			measure.text = measure.text.substring(0, measure.text.length() - 1);
		} while (width > Screen.width - (Layout.spacing << 1) && measure.text.length() > 0);

		int labelWidth;

		// Centers the box of this width and insets the fields by padding on each side. For
		// example, with width 220, screen 240 and padding 6, this gives fieldLeft 16 and
		// fieldWidth 208.
		this.fieldWidth = (width - (this.padding << 1));
		this.fieldLeft = ((Screen.width - width >> 1) + this.padding);

		// Login mode covers two field rows, the title and the remember box. Registration covers
		// three field rows. Any other variant keeps the previous height.
		if (variant == 0) {
			this.blockHeight = (Layout.spacing << 2) + (Layout.lineHeight << 1) + this.titleLabel.height
					+ this.rememberBox.height;
		} else if (variant == 1) {
			this.blockHeight = (Layout.spacing * 6 + Layout.lineHeight * 3);
		}

		// Resting banner top, a little lower on screens at least 176 tall.
		if (Screen.height >= 176)
			this.targetScrollY = (Layout.lineHeight + (Layout.margin << 1));
		else {
			this.targetScrollY = (Layout.lineHeight + Layout.spacing);
		}

		// y is the password row, first placed so the block ends one line above the bottom. If the
		// space above the nick row exceeds the banner area, y moves up by half of that excess to
		// center the block in the gap. Smaller screens allow 20 pixels, matching the banner drawn
		// 20 higher there.
		int y = Screen.height - Layout.lineHeight - this.blockHeight;
		if ((Screen.width > 240) && (Screen.height > 240)) {
			if (y - Layout.lineHeight - Layout.spacing > this.bannerImage.getHeight() + this.targetScrollY) {
				y -= (y - Layout.lineHeight - Layout.spacing -
						this.bannerImage.getHeight() - this.targetScrollY >> 1);
			}
		} else if (y - Layout.lineHeight - Layout.spacing > this.bannerImage.getHeight() + this.targetScrollY - 20) {
			y -= (y - Layout.lineHeight - Layout.spacing -
					this.bannerImage.getHeight() - this.targetScrollY + 20 >> 1);
		}

		// Keeps the nick row at least two spacings below the top edge.
		if (y - Layout.lineHeight - Layout.spacing * 3 < 0) {
			y = Layout.lineHeight + Layout.spacing * 3;
		}

		this.nickField.setBounds(this.fieldLeft, y - Layout.lineHeight - Layout.spacing, this.fieldWidth,
				Layout.lineHeight);
		this.nickField.setLabel(MapCell.getText(298));
		this.nickField.setInputType(3);
		this.passwordField.setBounds(this.fieldLeft, y, this.fieldWidth, Layout.lineHeight);
		this.confirmField.setBounds(this.fieldLeft, y + Layout.lineHeight + Layout.spacing, this.fieldWidth,
				Layout.lineHeight);

		this.passwordField.setInputType(2);
		this.confirmField.setInputType(2);
		this.rememberBox.setText(MapCell.getText(488));
		this.rememberBox.setFonts(Resources.labelFont, Resources.labelFont);
		// The remember box sits on the confirm row, which is hidden in login mode.
		this.rememberBox.setBounds((Screen.width >> 1) - (this.rememberBox.width >> 1) - Layout.spacing, y +
				Layout.lineHeight + Layout.spacing,
				this.rememberBox.width + Resources.checkIcon.getWidth() + Layout.margin, this.rememberBox.height);

		this.rememberBox.setIcon(Resources.checkIcon,
				new Dimension(Resources.checkIcon.getWidth(), Resources.checkIcon.getWidth()), false);
		// Label texts depend on screen width. All three fields share one label width, taken from
		// the confirm label plus five spacings, so their inputs line up.
		if (Screen.width >= 240) {
			this.titleLabel.setText(MapCell.getText(331));
			this.nickField.setLabel(MapCell.getText(298));
			this.passwordField.setLabel(MapCell.getText(375));
			this.confirmField.setLabel(MapCell.getText(397));
			labelWidth = Resources.labelFont.stringWidth(MapCell.getText(397)) + Layout.spacing * 5;
		} else {
			this.titleLabel.setText(MapCell.getText(330) + " " + MapCell.getText(362));
			this.nickField.setLabel(MapCell.getText(298));
			this.passwordField.setLabel(MapCell.getText(348));
			this.confirmField.setLabel(MapCell.getText(482));
			labelWidth = Resources.labelFont.stringWidth(MapCell.getText(482)) + Layout.spacing * 5;
		}
		this.nickField.setLabelWidth(labelWidth);
		this.passwordField.setLabelWidth(labelWidth);
		this.confirmField.setLabelWidth(labelWidth);

		// The title sits just below the remember box.
		this.titleLabel.setBounds(0, this.rememberBox.y +
				this.rememberBox.height, Screen.width, this.titleLabel.height);

		this.titleLabel.alignment = 17;
		this.rootContainer.addChild(this.titleLabel, false);

		// The ids given here are the cases handled in handleCommand. Each layoutFields call builds
		// fresh commands and sets the middle command to login, so callers that need another middle
		// command must set it afterwards.
		this.cancelCommand = new MenuCommand(1, MapCell.getText(385), this);
		String loginText = MapCell.getText(266);
		// Small screens get abbreviated command labels
		if (Screen.width <= 128) {
			loginText = loginText.trim();

			if (loginText.equals(MapCell.getText(266))) {
				loginText = "Đ.nhập";
			} else if (loginText.equals(MapCell.getText(385))) {
				loginText = "Đ.ký";
			}
		}
		this.loginCommand = new MenuCommand(2, loginText, this);
		this.middleCommand = this.loginCommand;
		this.leftCommand = new MenuCommand(3, MapCell.getText(275), this);
		new MenuCommand(4, MapCell.getText(154), this);
		this.editCommand = new MenuCommand(5, MapCell.getText(337), this);
		this.connectCommand = new MenuCommand(6, MapCell.getText(580), this);
		this.backCommand = new MenuCommand(7, MapCell.getText(300), this);
		this.aboutCommand = new MenuCommand(8, MapCell.getText(222), this);
		this.menuCommand = new MenuCommand(9, MapCell.getText(139), this);
		this.quitCommand = new MenuCommand(11, MapCell.getText(205), this);
		// A fresh root container is built on every layout pass.
		this.rootContainer = new Container(0, 0, Screen.width, Screen.height);

		updateLayout();
		this.rootContainer.cyclicFocus = true;
		// Each layout pass reloads the saved nick and password, replacing typed text. The box
		// starts checked only when a nick was saved.
		this.nickField.setText(CacheEntry.loadString("nick"));
		this.passwordField.setText(CacheEntry.loadString("pass"));
		this.rememberBox.checked = (this.nickField.getText().length() > 0);
		this.rememberBox.secondaryCommand = this.loginCommand;
		hideComponent(this.confirmField);

		this.infoText = (MapCell.getText(205) + ": " + Settings.getBuildInfo());

		switchFocus(this.nickField);
		switchFocus(this.passwordField);
		switchFocus(this.confirmField);
		switchFocus(this.rememberBox);
		switchFocus(this.titleLabel);

		// Sized to the field block plus padding and centered horizontally.
		this.serverListBox = new Alert((Screen.width - (this.fieldWidth + (this.padding << 1)) >> 1), 0,
				this.fieldWidth + (this.padding << 1), 120);
		this.serverListBox.primaryCommand = new MenuCommand(151, MapCell.getText(548), this);
		this.serverListBox.secondaryCommand = new MenuCommand(17, MapCell.getText(41), this);

		this.serverListBox.y = -100;
	}

	private void enterRegisterMode() {
		// Layout must run first because it resets middleCommand to login. It is then replaced by
		// cancelCommand, which in mode 1 submits the registration.
		layoutFields(1);
		this.middleCommand = this.cancelCommand;
		this.mode = 1;
		this.nickField.visible = true;
		this.passwordField.visible = true;
		this.confirmField.visible = true;
		this.rememberBox.visible = false;
		this.titleLabel.visible = false;
		updateLayout();
	}

	private void enterLoginMode() {
		this.mode = 0;
		layoutFields(0);
		// Drops the confirm field so only nick and password take part in login mode.
		this.rootContainer.removeChild(this.confirmField);

		this.rememberBox.visible = true;
		this.titleLabel.visible = true;
		this.nickField.visible = true;
		this.passwordField.visible = true;
		this.middleCommand = this.loginCommand;
		updateLayout();
	}

	/**
	 * Stores the credentials and the remember flag, then queues a LoginTask. The task runs at once
	 * if connected. Otherwise it stays pending in SessionManager while a progress alert shows and
	 * a connection starts.
	 */
	public static void login(String user, String pass, boolean remember) {
		Settings.rememberPassword = remember;

		username = user;
		password = pass;

		SessionManager.pendingTask = new LoginTask();

		if (SessionManager.isConnected()) {
			SessionManager.pendingTask.handleCommand(null);
		} else {
			Alert.showProgress(MapCell.getText(83), true);
			SessionManager.connect();
		}
	}

	public void tick() {
		super.tick();

		// Halves the gap with a shift. For example, from -80 toward 30 the values are -25, 2, 16,
		// 23, 26, 28, 29, and then a gap of 1 shifts to 0, so it stays at 29.
		if (this.targetScrollY != this.scrollY) {
			this.scrollY += ((this.targetScrollY - this.scrollY >> 1));
		}
	}

	public void render() {
		if (FarmWorld.backgroundReady) {
			super.render();
		}
	}

	public void clearBackground() {
		FarmWorld.drawLetterbox();
		FarmWorld.drawFixedImages();
	}

	public void drawLayers() {
		// Only screens wider than 240 and taller than 240 draw the banner at scrollY. All others
		// draw it 20 pixels higher.
		if (Screen.width >= 240) {
			if (Screen.height > 240) {
				paintBanner(Screen.graphics, Screen.centerX, this.scrollY, 17);
			} else {
				paintBanner(Screen.graphics, Screen.centerX, this.scrollY - 20, 17);
			}
		} else {
			paintBanner(Screen.graphics, Screen.centerX, this.scrollY - 20, 17);
		}

		// The two credit lines go at the bottom left, anchored LEFT|TOP. The version goes at the
		// bottom right, anchored RIGHT|TOP.
		if (this.versionString != null) {
			int y = Screen.height - Layout.lineHeight - Assets.smallFont.getHeight() - 1;
			if (Screen.height >= 240) {
				Assets.smallFont.drawString(Screen.graphics, this.introText, 1,
						Screen.height - Layout.lineHeight - 2 * Assets.smallFont.getHeight() - 1, 20);
				Assets.smallFont.drawString(Screen.graphics, this.brandText, 1,
						Screen.height - Layout.lineHeight - Assets.smallFont.getHeight() - 1, 20);
			} else {
				Assets.smallFont.drawString(Screen.graphics, this.introText, 1,
						Screen.height - Layout.lineHeight - 2 * Assets.smallFont.getHeight() + 5, 20);
				Assets.smallFont.drawString(Screen.graphics, this.brandText, 1,
						Screen.height - Layout.lineHeight - Assets.smallFont.getHeight() + 1, 20);
			}
			Assets.smallFont.drawString(Screen.graphics, this.versionString, Screen.width - 1, y, 24);
		}

		super.drawLayers();
	}

	private void paintBanner(Graphics graphics, int x, int y, int anchor) {
		graphics.drawImage(this.bannerImage, x, y, 17);

		// The rounded panel starts 5 pixels above the nick row and spans the padded field width
		// and blockHeight. The frame is drawn 2 pixels wider on each side.
		if (this.showDecoration) {
			Screen.graphics.setColor(4945818);
			Screen.graphics.fillRoundRect((Screen.width - this.fieldWidth - (this.padding << 1) >> 1),
					this.nickField.y - 5, this.fieldWidth + (this.padding << 1), this.blockHeight,
					Layout.cornerRadius, Layout.cornerRadius);

			Layout.drawFrame(((Screen.width - this.fieldWidth - (this.padding << 1) >> 1) - 2), this.nickField.y - 5,
					this.fieldWidth + (this.padding << 1) + 4, this.blockHeight);

			Assets.smallFont.drawString(Screen.graphics, this.infoText, Screen.width - 2, 1, 24);
		}
	}

	/**
	 * The password field gets an offset from the right and the other controls from the left. The
	 * banner starts at its negated height, fully above the top, before tick lowers it.
	 */
	private void updateLayout() {
		this.nickField.offsetX = (-this.fieldLeft);
		this.passwordField.offsetX = (Screen.width + this.fieldLeft);
		this.confirmField.offsetX = (-this.fieldLeft);
		this.rememberBox.offsetX = (-this.fieldLeft);
		this.scrollY = (-this.bannerImage.getHeight());
	}

	/**
	 * The title is visible only in login mode, so its visibility decides which layout to rebuild.
	 */
	public void relayout() {
		super.relayout();
		if (this.titleLabel.visible) {
			layoutFields(0);
			enterLoginMode();
		} else {
			layoutFields(1);
			enterRegisterMode();
		}
	}

	/**
	 * Record layout: an int count, then for each server its title and host as UTF strings and its
	 * port as an int. The old record is deleted before writing, and any exception is swallowed.
	 */
	public static void saveServerList() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			int size = SessionManager.servers.size();
			dataOutputStream.writeInt(size);

			for (int i = 0; i < size; i++) {
				LabelInfo entry = (LabelInfo) SessionManager.servers.elementAt(i);
				dataOutputStream.writeUTF(entry.title);
				dataOutputStream.writeUTF(entry.subtitle);
				dataOutputStream.writeInt(entry.value);
			}

			dataOutputStream.close();
			CacheEntry.deleteRecord("server_list");
			CacheEntry.writeRecord("server_list", byteArrayOutputStream.toByteArray());
		} catch (Exception exception) {
		}
	}

	/**
	 * Returns true only when a saved list was read fully. An IOException returns false and keeps
	 * the entries read so far. A missing record yields one default entry built from the saved host
	 * and port.
	 */
	private static boolean loadServerList() {
		SessionManager.servers.removeAllElements();
		byte[] data = CacheEntry.readRecord("server_list", 1);
		if (data != null)
			try {
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));

				int count = dataInputStream.readInt();

				for (int i = 0; i < count; i++) {
					LabelInfo entry = new LabelInfo(dataInputStream.readUTF(),
							dataInputStream.readUTF(), dataInputStream.readInt(), 0, 0);
					SessionManager.servers.addElement(entry);
				}

				dataInputStream.close();

				return true;
			} catch (IOException exception) {
				return false;
			}

		SessionManager.servers.addElement(new LabelInfo("Máy chủ " + 1, SessionManager.savedHost,
				SessionManager.savedPort, 3500, 0));
		return false;
	}

	public void showServerList() {
		loadServerList();
		if (this.backgroundImage == null)
			this.backgroundImage = Loader.loadImage("/basic.dat", 0);
		this.serverListBox.removeAll();

		Label label = new Label(MapCell.getText(428), Resources.labelFont);

		label.setBounds(0, 0, this.serverListBox.width, label.height);
		label.alignment = 17;

		Divider divider = new Divider();
		divider.setBounds(0, label.height, this.serverListBox.width, divider.height);

		int topHeight = label.height + divider.height;

		// The header holds the title and divider. The list below it scrolls, and each row's select
		// command (id 16) picks that server.
		Container container = new Container(0, 0, this.serverListBox.width, topHeight);
		container.addChild(label, false);
		container.addChild(divider, false);

		Container container2 = new Container(0, label.height + 2, this.serverListBox.width,
				this.serverListBox.height - topHeight - 2);

		int size = SessionManager.servers.size();
		for (int i = 0; i < size; i++) {
			LabelInfo entry = (LabelInfo) SessionManager.servers.elementAt(i);
			CheckBox item = new CheckBox();
			item.setBackground(this.backgroundImage);
			item.setFonts(Resources.labelFont, Resources.labelFont);
			item.text = entry.title;
			item.selectCommand = new MenuCommand(16, MapCell.getText(337), this);
			item.textColor = -13538619;

			// Rows are added in list order, so a row's index equals its index in
			// SessionManager.servers, which case 16 relies on.
			item.setBounds(0, i * Layout.lineHeight + 2, this.serverListBox.width, Layout.lineHeight);

			container2.addChild(item, false);
		}

		this.serverListBox.setBounds(Screen.width - this.serverListBox.width >> 1,
				-(Screen.height - this.serverListBox.height >> 1), this.serverListBox.width,
				this.serverListBox.height);

		// The box height is reset to the field block, and targetY aims it at just above the nick
		// row.
		this.serverListBox.height = this.blockHeight;
		this.serverListBox.targetY = (this.nickField.y - Layout.spacing);
		this.serverListBox.addChild(container, false);
		this.serverListBox.addChild(container2, false);

		container2.setSelectedIndex(0);
		this.serverListBox.setSelectedIndex(0);
		container2.scrollable = true;

		this.serverListBox.show(true);
		if (container2.childCount() > 0) {
			container2.getChild(0).setFocused(true);
		}
	}

	public void handleCommand(Object object) {
		// The payload is an Object array whose first element is the chosen command.
		MenuCommand command = (MenuCommand) ((Object[]) object)[0];
		switch (command.id) {
			case 0:
			case 10:
				dismissActive();
				break;
			// In registration mode this validates a lowercased, trimmed nick, a nonempty password
			// and a matching confirmation before the server list opens. In login mode it switches
			// to registration.
			case 1:
				if (this.mode == 1) {
					username = this.nickField.getText().toLowerCase().trim();
					password = this.passwordField.getText();
					String confirm = this.confirmField.getText();
					if (username.equals("")) {
						this.nickField.requestFocus();
						Alert.showMessage(MapCell.getText(132), false);
					} else if (password.equals("")) {
						this.passwordField.requestFocus();
						Alert.showMessage(MapCell.getText(133), false);
					} else if (!(password.equals(confirm))) {
						this.confirmField.requestFocus();
						Alert.showMessage(MapCell.getText(322), false);
					} else {
						showServerList();
					}
				} else {
					enterRegisterMode();
				}
				break;
			// In login mode this checks the nick and password and then opens the server list. In
			// registration mode it returns to login.
			case 2:
				if (this.mode == MODE_LOGIN) {
					username = this.nickField.getText().toLowerCase().trim();
					password = this.passwordField.getText();
					if (username.equals("")) {
						this.nickField.requestFocus();
						Alert.showMessage(MapCell.getText(393), false);
					} else if (password.equals("")) {
						this.passwordField.requestFocus();
						Alert.showMessage(MapCell.getText(394), false);
					} else {
						showServerList();
					}
				} else {
					enterLoginMode();
				}
				break;
			case 3: {
				Vector vector = new Vector();
				// The first entry is whichever command switches to the other mode.
				vector.addElement((this.mode == 0) ? this.cancelCommand : this.loginCommand);

				vector.addElement(this.quitCommand);
				vector.addElement(Settings.settingsCommand);
				vector.addElement(this.menuCommand);
				openMenu(vector, 0);
				break;
			}
			case 4:
				pushDialog(new ChoiceDialog(MapCell.getText(519) + ":", this.editCommand,
						MenuCommand.closeCommand, 0));
				break;
			case 5:
				// Reads the code typed into the dialog opened by case 4. An empty code shows a
				// message. Otherwise a confirmation leads to connect (6) or back (7).
				Settings.enteredCode = ((ChoiceDialog) activeDialog).headerLabel.getText();
				if ((Settings.enteredCode == null) || (Settings.enteredCode.length() == 0)) {
					Alert.showMessage(MapCell.getText(178), true);
					break;
				}
				Alert.showConfirm(MapCell.getText(356), this.connectCommand, null, this.backCommand, true);
				break;
			case 6:
				Alert.closeAll(true);

				SessionManager.pendingTask = new GuestLoginTask(this);

				if (SessionManager.isConnected()) {
					SessionManager.pendingTask.handleCommand(null);
				} else {
					Alert.showProgress(MapCell.getText(83), true);
					SessionManager.connect();
				}
				break;
			case 7:
				Alert.showMessage(MapCell.getText(174), true);
				break;
			case 8:
				String[] info = new String[4];
				info[0] = (MapCell.getText(371) + ": " +
						Screen.app.midlet.getAppProperty("MIDlet-Name"));
				info[1] = (MapCell.getText(557) + ": " + Settings.getVersion());
				info[2] = MapCell.getText(353);
				info[3] = MapCell.getText(354);
				Midlet.instance.showInfo("", MapCell.getText(222), info, null, null, null, false);
				break;
			case 9:
				Settings.showMainMenu();
				break;
			// The quit command opens a submenu with about, help, contact, update and a profile
			// command (18).
			case 11: {
				Vector vector = new Vector();
				vector.addElement(this.aboutCommand);

				vector.addElement(Settings.helpCommand);
				vector.addElement(Settings.contactCommand);
				vector.addElement(Settings.updateCommand);
				vector.addElement(new MenuCommand(18, Strings.get(294), this));

				openMenu(vector, 0);
				break;
			}
			case 16: {
				// Child 1 is the scrolling list added second in showServerList, and its selected
				// index indexes the servers.
				Container container = (Container) this.serverListBox.getChild(1);
				LabelInfo element = (LabelInfo) SessionManager.servers
						.elementAt(container.getSelectedIndex());
				// The chosen host and port become both current and saved, so resetDialog keeps
				// them.
				SessionManager.savedHost = SessionManager.host = element.subtitle;
				SessionManager.savedPort = SessionManager.port = element.value;

				SessionManager.applyServer();

				// Mode 0 logs in with the stored credentials. Mode 1 queues an account switch
				// task.
				if (this.mode == 0) {
					login(username, password, this.rememberBox.checked);
					break;
				}
				if (this.mode == 1) {
					SessionManager.pendingTask = new AccountSwitchTask(this);

					if (SessionManager.isConnected()) {
						SessionManager.pendingTask.handleCommand(null);
					} else {
						Alert.showProgress(MapCell.getText(83), true);
						SessionManager.connect();
					}
				}
				break;
			}
			case 17:
				this.serverListBox.close();
				break;
			case 18:
				SessionManager.pendingTask = new ProfileTask(this);
				if (SessionManager.isConnected()) {
					SessionManager.pendingTask.handleCommand(null);
				} else {
					Alert.showProgress(MapCell.getText(83), true);
					SessionManager.connect();
				}
				break;
			case 151:
				SessionManager.pendingTask = new ServerTestTask(this);
				if (SessionManager.isConnected()) {
					SessionManager.pendingTask.handleCommand(null);
				} else {
					Alert.showProgress(MapCell.getText(83), true);
					SessionManager.connect();
				}
				break;
			case 152:
				SessionManager.execute(new ExitTask(this), null);
				break;
			default:
				super.handleCommand(object);
		}
	}

	public static void cinitclone() {
		classInitialized = true;
	}

	/**
	 * Resets the static state for reuse, including the credentials held between screens.
	 */
	public static void clears() {
		classInitialized = false;
		LoginScreen.username = null;
		LoginScreen.password = null;
	}
}
