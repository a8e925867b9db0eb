/*
 * A full-screen chat view: it builds an input box and a ChatPanel sized between
 * UiPainter.barHeight and UiPainter.topHeight, and fills the panel from MenuController.history.
 * Typed text is forwarded to MenuController.sendMessage. Command 0 opens an options menu with a
 * clear-history entry, and command 1 calls setScreen(null). The margin value also serves as the
 * history length cap that ChatPanel reads through getMargin.
 */
package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MainScreen extends Screen {
	/**
	 * History cap read by ChatPanel.setMessages; it is raised to 25 on screens at least 320 pixels
	 * tall.
	 */
	private byte margin = 10;

	private ChatPanel messageList;
	private static Image profileIcon;

	static {
		Static.regClass(7);
		initStatics();
	}

	public MainScreen() {
		super(true);
		this.title = "CLASSIC_VIEW";
		WorldScene.initPanel(this);
		if (AppConfig.serverProfile != null)
			this.hint = "(" + AppConfig.serverProfile.displayName + ")";
		else if (WorldScene.sceneType == 30) this.hint = "Ao l\u00e0ng";
		super.createInputBox(true);
		if (GameCanvas.screenHeight >= 320) this.margin = 25;
		if (profileIcon == null) profileIcon = ImageLoader.load(
			"/profile.dat", 19);
		this.leftCommand = new Command2(0, StringTable.get(37), this);
		this.middleCommand = new Command2(1, StringTable.get(11), this);
		this.messageList = new ChatPanel(this);
		this.messageList.setBounds(5, UiPainter.barHeight,
		 GameCanvas.screenWidth - 10, (GameCanvas.screenHeight
		 - UiPainter.barHeight) - UiPainter.topHeight);
		this.messageList.visible = true;
		// Gives the panel an empty list, so drawing still works when MenuController.history is
		// null and setMessages returns without replacing it.
		this.messageList.messages = new Vector();
		this.messageList.padding = UiPainter.padding;
		this.messageList.stickToBottom = true;
		this.attachItem(this.messageList);
		this.refreshList();
	}

	/**
	 * Called when the player finishes typing input; passes the text
	 * on to {@link MenuController#sendMessage}.
	 *
	 * @param input the text typed by the player
	 */
	public final void onInputDone(String input) {
		MenuController.sendMessage(input);
	}

	public final void refreshList() {
		this.messageList.setMessages(MenuController.history);
	}

	/**
	 * Handles menu commands dispatched from the screen.
	 *
	 * @param arg an array containing the fired {@code Command2}
	 */
	public final void handle(Object arg) {
		Command2 cmd = (Command2) ((Object[]) arg)[0];
		// Ids -5 and -6 go to Dispatcher. Id 0 opens a one-item menu whose entry has id 2; that
		// entry routes back here to clear the history and rebuild the list.
		switch (cmd.id) {
			case -5: case -6: Dispatcher.dispatch(this, cmd.id); break;
			case 0:
			{
				Vector items = new Vector();
				items.addElement(new Command2(2, StringTable.get(178), this));
				this.showMenu(items, 0); break;
			}
			// clear chat history
			case 2: MenuController.clearHistory(); this.refreshList(); break;
			case 1: this.setScreen((Screen) null); break;
			default: super.handle(arg); break;
		}
	}

	public final void paintAll() {
		super.paintAll();
		GameCanvas.graphics.drawImage(profileIcon, 5, 4, 0);
	}

	public final void paintBackground() {
		GameCanvas.graphics.setColor(16777215);
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth,
		 GameCanvas.screenHeight);
	}

	static byte getMargin(MainScreen screen) {
		return screen.margin;
	}

	public static void initStatics() {
	}
	public static void clearStatics() {
		profileIcon = null;
	}
}
