/*
 * Login and registration screen: it lays out nickname, password and confirmation fields, a
 * remember checkbox and a server label inside a rounded panel, under a banner that slides down
 * from above. Soft keys and menus deliver Command2 objects to handleEvent, which switches on the
 * command id. Submitting validates the fields and opens a server picker built from a stored list.
 * Picking an entry sets host and port and starts a login or registration task, or shows a notice
 * if no connection can be made. mode (0 login, 1 register) decides the layout and which task the
 * picker starts.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends Screen implements ActionHandler {

	/**
	 * Top-right caption that layoutScreen builds from a menu text and the owner's version text;
	 * paintBackground draws it.
	 */
	private String title3;
	/**
	 * Bottom-right label made from GameConfig.version plus a suffix, read once when the screen
	 * object is built.
	 */
	private String appVersion = new StringBuffer().append(GameConfig.version).append("beta").toString();
	private String brandText = "M\u1ed9t \u1ee9ng d\u1ee5ng c\u1ee7a";
	private String forumText = "MXH Lumo.";
	/**
	 * Set by the static initializer and cleared by clears().
	 */
	public static boolean initialized;
	/**
	 * Kept statically because validation stores the credentials here and they are read back later,
	 * when a server is picked.
	 */
	public static String nickname;
	public static String password;
	private TextField nickField;
	private TextField passField;
	private TextField confirmField;
	private IconItem rememberBox;
	/**
	 * Left edge and width of the input fields, both derived from the panel width in layoutScreen;
	 * fieldX already includes the padding.
	 */
	private int fieldX;
	private int fieldWidth;
	/**
	 * Height of the rounded panel. It depends on the layout mode: two fields plus checkbox and
	 * label for login, three fields for registration.
	 */
	private int panelHeight;
	/**
	 * Current banner y and the y that tick() eases it toward; resetPositions puts bannerY one
	 * banner height above the screen.
	 */
	private int bannerY;
	private int bannerTargetY;
	/**
	 * 0 while logging in, 1 while registering.
	 */
	private byte mode = 0;
	private Command2 loginCommand;
	private Command2 registerCommand;
	private Command2 searchCommand;
	private Command2 okCommand;
	private Command2 backCommand;
	private Command2 listCommand;
	private Command2 exitCommand;
	private Command2 menuCommand;
	private Scroller serverLabel;
	public long startTime;
	/**
	 * Gates the panel, frame and caption drawn by paintBackground; the banner is drawn regardless.
	 */
	private boolean showBackground = true;
	/**
	 * Server picker dialog, created in layoutScreen and filled by submitLogin.
	 */
	private Dialog serverList;
	private Image basicImage;
	private Image bannerImage;
	/**
	 * Inner margin between the panel edge and the fields. It must be set before layoutScreen runs,
	 * because it feeds fieldWidth and fieldX.
	 */
	private int padding;

	static {
		Static.regClass(4);
		cinitclone();
	}

	/**
	 * After a popup closes, restarts the slide-in and copies AppControl.host and port into the
	 * current connection target.
	 */
	public final void refreshPopup() {
		super.refreshPopup();
		this.resetPositions();
		AppControl.currentHost = AppControl.host;
		AppControl.currentPort = AppControl.port;
	}

	public LoginScreen() {
		super(true);
		this.isActive = true;
		this.font = Fonts.plainFont;
		this.title = "LOGIN_SCREEN";
		this.padding = Metrics.margin;
		// fieldX and fieldWidth are still 0 here, so these bounds are placeholders that
		// layoutScreen replaces.
		this.nickField = new TextField(this.fieldX, Display2.centerY - Metrics.lineHeight - Metrics.spacing, this.fieldWidth, Metrics.lineHeight);
		this.passField = new TextField(this.fieldX, Display2.centerY, this.fieldWidth, Metrics.lineHeight);
		this.confirmField = new TextField(this.fieldX, Display2.centerY + Metrics.lineHeight + Metrics.spacing, this.fieldWidth, Metrics.lineHeight);
		this.rememberBox = new IconItem((byte) 1);
		this.serverLabel = new Scroller(IsoTile.getText(331), Resources2.font);
		this.bannerImage = ResourceLoader.loadImage("/banner.dat", 0);
		// Builds the fields, labels, commands and picker for login mode. The constructor then
		// loads the background scene and focuses the nickname field.
		this.layoutScreen((byte) 0);
		Background.loadScene((byte) 1, true);
		Background.setOffset(Display2.centerX - 160, Display2.centerY - 160);
		// Routes CommandDialogs events to a LoginDialogHandler bound to this screen.
		CommandDialogs.handler = new LoginDialogHandler(this);
		this.nickField.setFocused(true);
	}

	/**
	 * Recomputes geometry and rebuilds widgets for layoutMode 0 (login) or 1 (register). It
	 * measures the prompt to get a panel width, derives field positions and picks the panel's
	 * vertical position. It applies texts that depend on the screen width, creates every Command2
	 * again, replaces root and restores the saved nickname and password. Called from the
	 * constructor, both mode switches and relayout.
	 */
	private void layoutScreen(int layoutMode) {
		// Screens wider than 240 use one label text; narrower ones join two shorter texts with a
		// space, matching the serverLabel text chosen further down.
		String prompt = Display2.screenWidth > 240 ? IsoTile.getText(331) : new StringBuffer().append(IsoTile.getText(330)).append(" ").append(IsoTile.getText(362)).toString();
		Scroller probe = new Scroller("000000");

		// Shorten the sample text until the prompt plus sample fits on screen.
		int panelWidth;
		// The width is prompt plus sample plus two spacings. Once it reaches the screen width it
		// is clamped to screenWidth - 2*spacing. Otherwise the loop repeats only while the width
		// still lies within the last 2*spacing of the screen. Example with screen 240 and spacing
		// 4: a 150-pixel text gives 158 and stops; 230 gives 238, so a digit is dropped and it is
		// measured again; 240 gives 248, clamped to 232.
		do {
			if((panelWidth = probe.font.width(new StringBuffer().append(prompt).append(probe.text).toString()) + (Metrics.spacing << 1)) >= Display2.screenWidth) {
				panelWidth = Display2.screenWidth - (Metrics.spacing << 1);
				break;
			}
			probe.text = probe.text.substring(0, probe.text.length() - 1);
		} while(panelWidth > Display2.screenWidth - (Metrics.spacing << 1) && probe.text.length() > 0);

		// Fields sit inside the panel with padding on both sides, and fieldX centres the panel.
		// Example: screen 240, panel 200, padding 6 give fieldX = 20 + 6 = 26 and fieldWidth =
		// 188.
		this.fieldWidth = panelWidth - (this.padding << 1);
		this.fieldX = (Display2.screenWidth - panelWidth >> 1) + this.padding;
		// The login panel holds two field rows, the checkbox and the server label with four
		// spacings; the register panel holds three field rows with six spacings. Any other value
		// leaves panelHeight unchanged.
		if(layoutMode == 0) {
			this.panelHeight = (Metrics.spacing << 2) + (Metrics.lineHeight << 1) + this.serverLabel.height + this.rememberBox.height;
		} else if(layoutMode == 1) {
			this.panelHeight = Metrics.spacing * 6 + Metrics.lineHeight * 3;
		}

		// Screens at least 176 tall give the banner a lower resting y.
		if(Display2.screenHeight >= 176) {
			this.bannerTargetY = Metrics.lineHeight + (Metrics.margin << 1);
		} else {
			this.bannerTargetY = Metrics.lineHeight + Metrics.spacing;
		}

		int top = Display2.screenHeight - Metrics.lineHeight - this.panelHeight;
		if(Display2.screenWidth > 240 && Display2.screenHeight > 240) {
			if(top - Metrics.lineHeight - Metrics.spacing > this.bannerImage.getHeight() + this.bannerTargetY) {
				top -= top - Metrics.lineHeight - Metrics.spacing - this.bannerImage.getHeight() - this.bannerTargetY >> 1;
			}
		} else if(top - Metrics.lineHeight - Metrics.spacing > this.bannerImage.getHeight() + this.bannerTargetY - 20) {
			top -= top - Metrics.lineHeight - Metrics.spacing - this.bannerImage.getHeight() - this.bannerTargetY + 20 >> 1;
		}

		// Keeps the nickname row, which sits one line and one spacing above top, at least two
		// spacings below the screen top.
		if(top - Metrics.lineHeight - Metrics.spacing * 3 < 0) {
			top = Metrics.lineHeight + Metrics.spacing * 3;
		}

		// Rows stack nickname, password and confirmation, each one line plus a spacing apart; the
		// checkbox uses the same y as the confirmation row.
		this.nickField.setBounds(this.fieldX, top - Metrics.lineHeight - Metrics.spacing, this.fieldWidth, Metrics.lineHeight);
		this.nickField.setLabel(IsoTile.getText(298));
		this.nickField.setInputMode((byte) 3);
		this.passField.setBounds(this.fieldX, top, this.fieldWidth, Metrics.lineHeight);
		this.confirmField.setBounds(this.fieldX, top + Metrics.lineHeight + Metrics.spacing, this.fieldWidth, Metrics.lineHeight);
		this.passField.setInputMode((byte) 2);
		this.confirmField.setInputMode((byte) 2);
		this.rememberBox.setText(IsoTile.getText(488));
		this.rememberBox.setFonts(Resources2.font, Resources2.font);
		// Centres the checkbox on its text width, then widens it by the icon width and a margin.
		this.rememberBox.setBounds((Display2.screenWidth >> 1) - (this.rememberBox.width >> 1) - Metrics.spacing, top + Metrics.lineHeight + Metrics.spacing, this.rememberBox.width + Resources2.icon.getWidth() + Metrics.margin, this.rememberBox.height);
		Image icon = Resources2.icon;
		// Square icon size, taken from the icon width for both sides.
		Dimensions iconSize = new Dimensions(Resources2.icon.getWidth(), Resources2.icon.getWidth());
		if(icon != null) {
			this.rememberBox.setIconSized(icon, iconSize, false);
		}
		int labelWidth;
		// Narrow screens swap in shorter label texts. The label width comes from the confirmation
		// label plus five spacings and is shared by all three fields, so their inputs start at the
		// same x.
		if(Display2.screenWidth >= 240) {
			this.serverLabel.setText(IsoTile.getText(331));
			this.nickField.setLabel(IsoTile.getText(298));
			this.passField.setLabel(IsoTile.getText(375));
			this.confirmField.setLabel(IsoTile.getText(397));
			labelWidth = Resources2.font.width(IsoTile.getText(397)) + Metrics.spacing * 5;
		} else {
			this.serverLabel.setText(new StringBuffer().append(IsoTile.getText(330)).append(" ").append(IsoTile.getText(362)).toString());
			this.nickField.setLabel(IsoTile.getText(298));
			this.passField.setLabel(IsoTile.getText(348));
			this.confirmField.setLabel(IsoTile.getText(482));
			labelWidth = Resources2.font.width(IsoTile.getText(482)) + Metrics.spacing * 5;
		}

		this.nickField.setLabelWidth(labelWidth);
		this.passField.setLabelWidth(labelWidth);
		this.confirmField.setLabelWidth(labelWidth);
		// The server label goes directly below the checkbox, across the full screen width.
		this.serverLabel.setBounds(0, this.rememberBox.y + this.rememberBox.height, Display2.screenWidth, this.serverLabel.height);
		this.serverLabel.alignment = 17;
		this.root.add(this.serverLabel, false);
		this.registerCommand = new Command2((byte) 1, IsoTile.getText(385), this);
		String loginLabel = IsoTile.getText(266);
		// Screens 128 wide or less get a trimmed label, replaced with a short fixed form when it
		// equals the login or register text.
		if(Display2.screenWidth > 128) {
			this.loginCommand = new Command2((byte) 2, loginLabel, this);
		} else {
			loginLabel = loginLabel.trim();
			if(loginLabel.equals(IsoTile.getText(266))) {
				loginLabel = "\u0110.nh\u1eadp";
			} else if(loginLabel.equals(IsoTile.getText(385))) {
				loginLabel = "\u0110.k\u00fd";
			}

			this.loginCommand = new Command2((byte) 2, loginLabel, this);
		}

		// The soft key starts as login; enterRegisterMode and enterLoginMode swap it.
		this.softKeyHandler = this.loginCommand;
		// The first argument is the id handleEvent switches on: 3 opens the left menu, 5 confirms
		// a search, 6 and 7 answer the search question, 8 shows app info, 9 quits and 11 opens the
		// submenu.
		this.leftCommand = new Command2((byte) 3, IsoTile.getText(275), this);
		new Command2((byte) 4, IsoTile.getText(154), this);
		this.searchCommand = new Command2((byte) 5, IsoTile.getText(337), this);
		this.okCommand = new Command2((byte) 6, IsoTile.getText(580), this);
		this.backCommand = new Command2((byte) 7, IsoTile.getText(300), this);
		this.listCommand = new Command2((byte) 8, IsoTile.getText(222), this);
		this.exitCommand = new Command2((byte) 9, IsoTile.getText(139), this);
		this.menuCommand = new Command2((byte) 11, IsoTile.getText(205), this);

		// A new full-screen root replaces the previous one on every layout pass.
		this.root = new Container(0, 0, Display2.screenWidth, Display2.screenHeight);
		this.resetPositions();
		this.root.fullScreen = true;
		// Restores saved credentials; the checkbox starts checked only when a nickname was stored.
		this.nickField.setText(RecordStorage.readText("nick"));
		this.passField.setText(RecordStorage.readText("pass"));
		this.rememberBox.checked = this.nickField.getText().length() > 0;
		this.rememberBox.extraCommand = this.loginCommand;
		// The confirmation field starts hidden, since login needs only two fields.
		this.hideWidget(this.confirmField);
		this.title3 = new StringBuffer().append(IsoTile.getText(205)).append(": ").append(Owner.versionText()).toString();
		this.addWidget(this.nickField);
		this.addWidget(this.passField);
		this.addWidget(this.confirmField);
		this.addWidget(this.rememberBox);
		this.addWidget(this.serverLabel);
		// The picker is as wide as the panel and is parked above the screen at y = -100;
		// submitLogin sets its real bounds and contents.
		this.serverList = new Dialog(Display2.screenWidth - panelWidth >> 1, 0, panelWidth, 120);
		this.serverList.okCommand = new Command2((short) 151, IsoTile.getText(548), this);
		this.serverList.extraCommand = new Command2((byte) 17, IsoTile.getText(41), this);
		this.serverList.y = -100;
	}

	/**
	 * Switches to registration: three-field layout, register soft key, and the checkbox and server
	 * label disabled. layoutScreen does not read mode, so setting mode after it is harmless.
	 */
	private void enterRegisterMode() {
		this.layoutScreen((byte) 1);
		this.softKeyHandler = this.registerCommand;
		this.mode = 1;
		this.nickField.enabled = true;
		this.passField.enabled = true;
		this.confirmField.enabled = true;
		this.rememberBox.enabled = false;
		this.serverLabel.enabled = false;
		this.resetPositions();
	}

	/**
	 * Returns to login: rebuilds the two-field layout, drops the confirmation field from root,
	 * re-enables the checkbox and server label and restores the login soft key.
	 */
	private void enterLoginMode() {
		this.mode = 0;
		this.layoutScreen((byte) 0);
		this.root.remove(this.confirmField);
		this.rememberBox.enabled = true;
		this.serverLabel.enabled = true;
		this.nickField.enabled = true;
		this.passField.enabled = true;
		this.softKeyHandler = this.loginCommand;
		this.resetPositions();
	}

	/**
	 * Stores the credentials and remember flag in statics, then runs a new LoginTask at once if
	 * AppControl allows a connection. Otherwise it shows a notice and resets the connection. Cases
	 * 6, 16, 18 and 151 of handleEvent use the same start-or-notify pattern.
	 */
	public static void startLogin(String nick, String pass, boolean remember) {
		Owner.remember = remember;
		nickname = nick;
		password = pass;
		AppControl.task = new LoginTask();
		if(AppControl.canConnect()) {
			AppControl.task.handleEvent((Object) null);
		} else {
			Dialog.notify(IsoTile.getText(83), true);
			AppControl.resetConnection();
		}
	}

	public final void tick() {
		super.tick();
		if(this.bannerTargetY != this.bannerY) {
			// Moves half the remaining distance each tick; e.g. from -40 toward 20 the banner goes
			// -10, 5, 12, 16 and so on.
			this.bannerY += this.bannerTargetY - this.bannerY >> 1;
		}
	}

	/**
	 * Draws nothing until the background scene has loaded.
	 */
	public final void render() {
		if(Background.bgLoaded) {
			super.render();
		}
	}

	/**
	 * Tiles first, then the backdrop over them.
	 */
	public final void clearBackground() {
		Background.drawTiles();
		Background.drawBackdrop();
	}

	/**
	 * The banner is drawn at bannerY on screens at least 240 wide and more than 240 tall,
	 * elsewhere 20 pixels higher, matching the allowance in layoutScreen.
	 */
	public final void paintChildren() {
		if(Display2.screenWidth >= 240) {
			if(Display2.screenHeight > 240) {
				this.paintBackground(Display2.graphics, Display2.centerX, this.bannerY, 17);
			} else {
				this.paintBackground(Display2.graphics, Display2.centerX, this.bannerY - 20, 17);
			}
		} else {
			this.paintBackground(Display2.graphics, Display2.centerX, this.bannerY - 20, 17);
		}

		if(this.appVersion != null) {
			// Footer text sits above the bottom line: two brand lines at the left, the version at
			// the right, with tighter offsets on screens under 240 tall.
			int versionY = Display2.screenHeight - Metrics.lineHeight - Fonts.plainFont.height() - 1;
			if(Display2.screenHeight >= 240) {
				Fonts.plainFont.drawText(Display2.graphics, this.brandText, 1, Display2.screenHeight - Metrics.lineHeight - 2 * Fonts.plainFont.height() - 1, 20);
				Fonts.plainFont.drawText(Display2.graphics, this.forumText, 1, Display2.screenHeight - Metrics.lineHeight - Fonts.plainFont.height() - 1, 20);
			} else {
				Fonts.plainFont.drawText(Display2.graphics, this.brandText, 1, Display2.screenHeight - Metrics.lineHeight - 2 * Fonts.plainFont.height() + 5, 20);
				Fonts.plainFont.drawText(Display2.graphics, this.forumText, 1, Display2.screenHeight - Metrics.lineHeight - Fonts.plainFont.height() + 1, 20);
			}

			Fonts.plainFont.drawText(Display2.graphics, this.appVersion, Display2.screenWidth - 1, versionY, 24);
		}

		// Widgets are painted last so they sit over the banner and panel.
		super.paintChildren();
	}

	private void paintBackground(Graphics graphics, int x, int y, int anchor) {
		// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so x is the banner's horizontal centre.
		graphics.drawImage(this.bannerImage, x, y, 17);
		if(this.showBackground) {
			Display2.graphics.setColor(4945818);
			// The rounded panel is centred: its width, fieldWidth + 2*padding, equals the panel
			// width from layoutScreen. It starts 5 pixels above the nickname field and is
			// panelHeight tall; the frame is 2 pixels wider on each side.
			Display2.graphics.fillRoundRect(Display2.screenWidth - this.fieldWidth - (this.padding << 1) >> 1, this.nickField.y - 5, this.fieldWidth + (this.padding << 1), this.panelHeight, Metrics.cornerRadius, Metrics.cornerRadius);
			Metrics.drawFrame((Display2.screenWidth - this.fieldWidth - (this.padding << 1) >> 1) - 2, this.nickField.y - 5, this.fieldWidth + (this.padding << 1) + 4, this.panelHeight);
			Fonts.plainFont.drawText(Display2.graphics, this.title3, Display2.screenWidth - 2, 1, 24);
		}
	}

	/**
	 * Sets the start positions for the slide-in. Nickname, confirmation and checkbox get slideX
	 * -fieldX, and the password field gets screenWidth + fieldX. The banner goes one banner height
	 * above the screen so tick() eases it down.
	 */
	private void resetPositions() {
		this.nickField.slideX = -this.fieldX;
		this.passField.slideX = Display2.screenWidth + this.fieldX;
		this.confirmField.slideX = -this.fieldX;
		this.rememberBox.slideX = -this.fieldX;
		this.bannerY = -this.bannerImage.getHeight();
	}

	/**
	 * Lays the screen out again while keeping the current mode. enterRegisterMode disables
	 * serverLabel and enterLoginMode enables it, so its state tells the mode. Each branch lays out
	 * twice, because the enter method calls layoutScreen too.
	 */
	public final void relayout() {
		super.relayout();
		if(this.serverLabel.enabled) {
			this.layoutScreen((byte) 0);
			this.enterLoginMode();
		} else {
			this.layoutScreen((byte) 1);
			this.enterRegisterMode();
		}

	}

	/**
	 * Writes an int count followed by name, host (subtitle) and port (level) for each entry, the
	 * format loadServerList reads. The old record is deleted before the new one is written, and
	 * any exception is ignored.
	 */
	public static void saveServerList() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			int size = AppControl.serverEntries.size();
			out.writeInt(size);

			for(int i = 0; i < size; ++i) {
				TextEntry entry = (TextEntry) AppControl.serverEntries.elementAt(i);
				out.writeUTF(entry.name);
				out.writeUTF(entry.subtitle);
				out.writeInt(entry.level);
			}

			out.close();
			RecordStorage.deleteRecord("server_list");
			RecordStorage.writeRecord("server_list", bytes.toByteArray());
		} catch (Exception e) {
		}
	}

	/**
	 * Clears serverEntries and refills them from the stored record, returning true only when the
	 * whole record was read. With no record it adds one default entry for AppControl.host and port
	 * and returns false. An IOException mid-read also returns false and keeps the entries read so
	 * far.
	 */
	private static boolean loadServerList() {
		AppControl.serverEntries.removeAllElements();
		byte[] data;
		if((data = RecordStorage.readRecord("server_list", 1)) != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				int count = in.readInt();

				for(int i = 0; i < count; ++i) {
					TextEntry entry = new TextEntry(in.readUTF(), in.readUTF(), in.readInt(), 0, 0);
					AppControl.serverEntries.addElement(entry);
				}

				in.close();
				return true;
			} catch (IOException e) {
			}
		} else {
			AppControl.serverEntries.addElement(new TextEntry("M\u00e1y ch\u1ee7 1", AppControl.host, AppControl.port, 3500, 0));
		}

		return false;
	}

	/**
	 * Fills and shows the server picker rather than contacting a server. It reloads serverEntries
	 * and builds a header panel and an entry panel. Login or registration starts only when an
	 * entry is picked (handleEvent case 16).
	 */
	public final void submitLogin() {
		loadServerList();
		if(this.basicImage == null) {
			// The entry icon is loaded once and reused on later calls.
			this.basicImage = ResourceLoader.loadImage("/basic.dat", 0);
		}

		this.serverList.layoutChildren();
		Scroller header = new Scroller(IsoTile.getText(428), Resources2.font);
		header.setBounds(0, 0, this.serverList.width, header.height);
		header.alignment = 17;
		SeparatorWidget separator = new SeparatorWidget();
		separator.setBounds(0, header.height, this.serverList.width, separator.height);
		int headerHeight = header.height + separator.height;
		Container headerPanel = new Container(0, 0, this.serverList.width, headerHeight);
		headerPanel.add(header, false);
		headerPanel.add(separator, false);
		// The entry panel starts below the header and takes the remaining height, with one
		// IconItem per entry, each lineHeight tall.
		Container entryPanel = new Container(0, header.height + 2, this.serverList.width, this.serverList.height - headerHeight - 2);
		int size = AppControl.serverEntries.size();

		for(int i = 0; i < size; ++i) {
			TextEntry entry = (TextEntry) AppControl.serverEntries.elementAt(i);
			IconItem item = new IconItem();
			item.setIcon(this.basicImage);
			item.setFonts(Resources2.font, Resources2.font);
			item.text = entry.name;
			// Every item shares command 16. handleEvent uses the picker's selected index to find
			// the entry, so items are added in serverEntries order.
			item.actionCommand = new Command2((short) 16, IsoTile.getText(337), this);
			item.textColor = -13538619;
			item.setBounds(0, i * Metrics.lineHeight + 2, this.serverList.width, Metrics.lineHeight);
			entryPanel.add(item, false);
		}

		// The picker starts above the screen with a negative y; its height is then replaced by
		// panelHeight, matching the login panel.
		this.serverList.setBounds(Display2.screenWidth - this.serverList.width >> 1, -(Display2.screenHeight - this.serverList.height >> 1), this.serverList.width, this.serverList.height);
		this.serverList.height = this.panelHeight;
		this.serverList.anchorY = this.nickField.y - Metrics.spacing;
		this.serverList.add(headerPanel, false);
		this.serverList.add(entryPanel, false);
		entryPanel.setFocusIndex(0);
		this.serverList.setFocusIndex(0);
		entryPanel.scrollable = true;
		// The picker is modal, and the first entry gets focus when there is one.
		this.serverList.setModal(true);
		if(entryPanel.childCount() > 0) {
			entryPanel.getChild(0).setFocused(true);
		}

	}

	/**
	 * Dispatches on the Command2 carried as element 0 of the Object[] payload; unknown ids go to
	 * Screen.handleEvent.
	 */
	public final void handleEvent(Object o) {
		Command2 command = (Command2) ((Object[]) o)[0];
		switch(command.id) {
			case 0:
			case 10:
				this.closePopup();
				break;
			case 1:
				// Register command: in register mode it validates and opens the picker; otherwise
				// it only switches to register mode. The first press changes the form and the
				// second submits it.
				if(this.mode == 1) {
					// Nicknames are lower-cased and trimmed, and passwords are taken as typed. The
					// checks run as empty nickname, empty password, then mismatched confirmation,
					// each focusing that field before the alert.
					nickname = this.nickField.getText().toLowerCase().trim();
					password = this.passField.getText();
					String confirm = this.confirmField.getText();
					if(nickname.equals("")) {
						this.nickField.requestFocus();
						Dialog.alert(IsoTile.getText(132), false);
					} else if(password.equals("")) {
						this.passField.requestFocus();
						Dialog.alert(IsoTile.getText(133), false);
					} else if(password.equals(confirm)) {
						this.submitLogin();
					} else {
						this.confirmField.requestFocus();
						Dialog.alert(IsoTile.getText(322), false);
					}
				} else {
					this.enterRegisterMode();
				}
				break;
			case 2:
				// Login command mirrors case 1: it submits in login mode and switches back to
				// login from register mode.
				if(this.mode == 0) {
					nickname = this.nickField.getText().toLowerCase().trim();
					password = this.passField.getText();
					if(nickname.equals("")) {
						this.nickField.requestFocus();
						Dialog.alert(IsoTile.getText(393), false);
					} else if(password.equals("")) {
						this.passField.requestFocus();
						Dialog.alert(IsoTile.getText(394), false);
					} else {
						this.submitLogin();
					}
				} else {
					this.enterLoginMode();
				}
				break;
			case 3: {
				Vector items = new Vector();
				// The left menu offers the other mode's command first, then the menu, settings and
				// exit.
				items.addElement(this.mode == 0 ? this.registerCommand : this.loginCommand);
				items.addElement(this.menuCommand);
				items.addElement(Owner.settingsCommand);
				items.addElement(this.exitCommand);
				this.showMenu(items, (byte) 0);
				break;
			}
			// Search flow: 4 opens a text dialog whose command is 5. Case 5 asks for confirmation
			// only when text was entered, offering 6 (run SearchTask behind a busy indicator) or 7
			// (show a message).
			case 4:
				pushPopup(new SearchDialog(new StringBuffer().append(IsoTile.getText(519)).append(":").toString(), this.searchCommand, Command2.backCommand, (byte) 0));
				break;
			case 5: {
				SearchDialog dialog = (SearchDialog) Screen.activePopup;
				Owner.searchText = dialog.textBox.getText();
				if(Owner.searchText != null && Owner.searchText.length() != 0) {
					Dialog.ask(IsoTile.getText(356), this.okCommand, null, this.backCommand, true);
				} else {
					Dialog.alert(IsoTile.getText(178), true);
				}
				break;
			}
			case 6:
				Dialog.setBusy(true);
				AppControl.task = new SearchTask(this);
				if(AppControl.canConnect()) {
					AppControl.task.handleEvent((Object) null);
				} else {
					Dialog.notify(IsoTile.getText(83), true);
					AppControl.resetConnection();
				}
				break;
			case 7:
				Dialog.alert(IsoTile.getText(174), true);
				break;
			case 8: {
				// The about box shows the app name from the MIDlet-Name application property, the
				// version and two fixed texts.
				String[] lines = new String[]{new StringBuffer().append(IsoTile.getText(371)).append(": ").append(Display2.application.midlet.getAppProperty("MIDlet-Name")).toString(), new StringBuffer().append(IsoTile.getText(557)).append(": ").append(Owner.getVersion()).toString(), IsoTile.getText(353), IsoTile.getText(354)};
				CommandDialogs.messages.show("", IsoTile.getText(222), lines, null, null, null, false);
				break;
			}
			case 9:
				Owner.quit();
				break;
			// Submenu with about (8), help, guide, support and a menu request (18).
			case 11: {
				Vector items = new Vector();
				items.addElement(this.listCommand);
				items.addElement(Owner.helpCommand);
				items.addElement(Owner.guideCommand);
				items.addElement(Owner.supportCommand);
				items.addElement(new Command2((byte) 18, Strings2.getString(294), this));
				this.showMenu(items, (byte) 0);
				break;
			}
			// A server was picked. The entry's host and port become both the stored and the
			// current target before prepareConnect. Then mode chooses startLogin with the
			// validated credentials or a RegisterTask.
			case 16: {
				Container entryPanel = (Container) this.serverList.getChild(1);
				TextEntry entry = (TextEntry) AppControl.serverEntries.elementAt(entryPanel.getSelectedIndex());
				AppControl.host = AppControl.currentHost = entry.subtitle;
				AppControl.port = AppControl.currentPort = entry.level;
				AppControl.prepareConnect();
				if(this.mode == 0) {
					startLogin(nickname, password, this.rememberBox.checked);
				} else if(this.mode == 1) {
					AppControl.task = new RegisterTask(this);
					if(AppControl.canConnect()) {
						AppControl.task.handleEvent((Object) null);
					} else {
						Dialog.notify(IsoTile.getText(83), true);
						AppControl.resetConnection();
					}
				}
				break;
			}
			case 17:
				this.serverList.close();
				break;
			case 18:
				AppControl.task = new MenuRequestTask(this);
				if(AppControl.canConnect()) {
					AppControl.task.handleEvent((Object) null);
				} else {
					Dialog.notify(IsoTile.getText(83), true);
					AppControl.resetConnection();
				}
				break;
			// The picker's ok command starts a ServerListTask, guarded by canConnect like the
			// other tasks.
			case 151:
				AppControl.task = new ServerListTask(this);
				if(AppControl.canConnect()) {
					AppControl.task.handleEvent((Object) null);
				} else {
					Dialog.notify(IsoTile.getText(83), true);
					AppControl.resetConnection();
				}
				break;
			case 152:
				// Runs a PendingTask through AppControl.runTask instead of the canConnect check
				// used above.
				AppControl.runTask(new PendingTask(this), (Object) null);
				break;
			default:
				super.handleEvent(o);
				break;
		}

	}

	/**
	 * Run from the static initializer after the class registers itself.
	 */
	public static void cinitclone() {
		initialized = true;
	}

	/**
	 * Resets static state, including the stored credentials.
	 */
	public static void clears() {
		initialized = false;
		nickname = null;
		password = null;
	}
}
