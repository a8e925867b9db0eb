/*
 * Screen that lists MainMenu.pageStack through a MessageList, with a logo drawn top-left over a
 * white background. Typed input goes to MainMenu.sendName. The left command opens a one-entry menu
 * whose entry clears MainMenu history and reloads the list. The fallback command goes back, and
 * codes -5 and -6 go to Navigator. MessageList reads padding through getPadding to decide how far
 * to trim the list.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MainScreen extends Screen
{
	/**
	 * Trim threshold for MessageList.setItems. It is 10, or 25 on screens at least 320 pixels
	 * tall. When the list grows past it, padding/3 entries (3 or 8) are removed from the front.
	 */
	private byte padding;
	/**
	 * Shared by all instances. It is loaded on first construction and dropped by clears(), so the
	 * next constructor reloads it.
	 */
	private static Image logo;
	private MessageList list;

	/** Creates a new <code>MainScreen</code>. */
	public MainScreen()
	{
		super(true);
		this.padding = 10;
		this.title = "CLASSIC_VIEW";
		Background.enableHud(this);

		if (GameConfig.currentUser != null)
		{
			this.caption = new StringBuffer().append("(").append(GameConfig.currentUser.name).append(")").toString();
		}
		else if (Background.mode == 30)
		{
			this.caption = "Ao làng";
		}

		super.initInput(true);

		if (Display2.screenHeight >= 320)
		{
			this.padding = 25;
		}

		if (logo == null)
		{
			logo = ResourceLoader.load("/profile.dat", 19);
		}

		this.leftCommand = new MenuCommand(0, Strings2.getString(37), this);
		this.fallbackCommand = new MenuCommand(1, Strings2.getString(11), this);
		this.list = new MessageList(this);
		// The list is inset 5 pixels on each side and spans the space between the top and bottom
		// margins.
		this.list.setBounds(5, Config.topMargin, Display2.screenWidth - 10, (Display2.screenHeight - Config.topMargin) - Config.bottomMargin);
		this.list.fitWidth = true;
		this.list.items = new Vector();
		this.list.marginY = Config.padding;
		this.list.autoLayout = true;
		this.setActiveChild(this.list);
		// Runs after autoLayout is set, so setItems also performs the layout pass.
		this.reloadList();
	}

	public void onInputSubmit(String value)
	{
		MainMenu.sendName(value);
	}

	public void reloadList()
	{
		this.list.setItems(MainMenu.pageStack);
	}

	public void onResult(Object args)
	{
		MenuCommand command = (MenuCommand) ((Object[]) args)[0];

		switch (command.code)
		{
			// These codes are passed on to Navigator and not handled further here.
			case -6:
			case -5:
				Navigator.open(this, command.code);

				return;

			// Builds a menu with a single code 2 entry whose result returns to this same method.
			case 0:
				MainScreen screen = this;
				Vector items = new Vector();
				items.addElement(new MenuCommand(2, Strings2.getString(178), screen));
				screen.showMenu(items, 0);

				break;

			case 1:
				Screen.goBack(null);

				return;

			// Clears MainMenu history, then rereads pageStack into the list.
			case 2:
				MainMenu.clearHistory();
				this.reloadList();

				break;

			default:
				super.onResult(args);

		}
	}

	public void render()
	{
		super.render();
		Display2.graphics.drawImage(logo, 5, 4, 0);
	}

	public void clearBackground()
	{
		Display2.graphics.setColor(16777215);
		Display2.graphics.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
	}

	/**
	 * Gives MessageList access to the private trim threshold.
	 */
	static byte getPadding(MainScreen screen)
	{
		return screen.padding;
	}

	static
	{
		// Registers class id 7 with Static before the static setup hook runs.
		Static.regClass(7);
		cinitclone();
	}

	public static void cinitclone()
	{
	}

	public static void clears()
	{
		MainScreen.logo = null;
	}

}
