/*
 * Shows a 160x130 dialog where the user picks one of two profile types, given as icon options
 * carrying type 1 and 0. Picking one stores the type and opens a text choice prompt. Confirming
 * reads the text, shows a message whose OK closes every dialog, sends packet 108 with the text and
 * type, and sets the type on the current host. Commands share handleEvent and are told apart by
 * id: 1 picks, 2 confirms, 3 cancels, 4 closes.
 */
package app.ui;

public final class ProfileSetupScreen extends Dialog implements CommandListener
{
	private IconItem options[];
	private int selectedType;
	private Command2 confirmCommand;

	/**
	 * obj is an Object[] whose first element is the Command2 that fired.
	 */
	public final void handleEvent(Object obj)
	{
		Command2 command;
		switch ((command = (Command2)((Object[]) obj)[0]).id)
		{
		case 1: // '\001'
		{
			// The type is held in a field until command 2 fires, because the prompt opened next
			// does not carry it.
			selectedType = (Integer) command.data;
			Command2 cancelCommand = new Command2(3, "", this);
			// confirmCommand has id 2, so accepting this prompt comes back through case 2 below.
			Dialog.showChoice(Strings2.get(243), confirmCommand, cancelCommand, 3);
			break;
		}

		case 2: // '\002'
		{
			// This assumes the active popup is still the ChoiceDialog opened in case 1; its first
			// value is the text entered.
			String s = ((ChoiceDialog) Screen.activePopup).getValue(0).trim();
			Command2 okCommand = new Command2(4, Texts.get(0), this);
			MessageDialog messagedialog = new MessageDialog(Texts.get(22), null, okCommand, null, 2);
			messagedialog.show(true);
			byte byte0 = (byte) selectedType;
			String s1 = s;
			Packet packet = new Packet(108);
			// A write failure is swallowed, and the packet is still sent with whatever bytes were
			// written before it.
			try
			{
				packet.getOutput().writeByte(1);
				packet.getOutput().writeByte(97);
				packet.getOutput().writeUTF(s1);
				packet.getOutput().writeByte(byte0);
			}
			catch (Exception _ex) { }
			Connection.connection.send(packet);
			packet.cleanup();
			// The local profile type is set as soon as the request is sent; Refresher.toggleItem
			// later sorts items by this value.
			GameConfig.currentHost.profileType = (byte) selectedType;
			break;
		}

		case 4: // '\004'
			CommandDialogs.closeAll();
			break;

		case 3: // '\003'
			break;
		}
	}

	/**
	 * The dialog is centred first so that width and height are set before the children are laid
	 * out against them, then centred again at the end. On a 240x320 display the origin is
	 * ((240-160)>>1, (320-130)>>1) = (40, 95).
	 */
	public ProfileSetupScreen()
	{
		confirmCommand = new Command2(2, Strings2.get(59), this);
		setBounds(Display2.width - 160 >> 1, Display2.height - 130 >> 1, 160, 130);
		headerItem = null;
		footerItem = null;
		setBounds(0, 0, width, height);
		options = new IconItem[2];
		options[0] = new IconItem(Strings2.get(212));
		options[0].command = new Command2(1, Strings2.get(10), this);
		options[0].textAnchor = 32;
		options[0].anchor = 17;
		options[0].mode = 1;
		// The two options are 60x80 columns at x 10 and 80, placed below the title line and the
		// separator.
		options[0].setBounds(10, Config.lineHeight + Config.spacing + Config.spacing, 60, 80);
		options[0].command.data = new Integer(1);
		options[1] = new IconItem(Strings2.get(213));
		options[1].command = new Command2(1, Strings2.get(10), this);
		options[1].textAnchor = 32;
		options[1].anchor = 17;
		options[1].mode = 1;
		options[1].setBounds(80, Config.lineHeight + Config.spacing + Config.spacing, 60, 80);
		options[1].command.data = new Integer(0);
		// The resource file is loaded before getImage reads icons 46 and 44 from it.
		ResourceLoader.load("/profile.dat");
		options[0].setIcon(ResourceLoader.getImage(46));
		options[1].setIcon(ResourceLoader.getImage(44));
		Scroller ascroller = new Scroller(Strings2.get(228));
		ascroller.anchor = 17;
		ascroller.setBounds(0, Config.spacing, width, Config.lineHeight);
		addItem(ascroller, false);
		SeparatorWidget separatorwidget;
		(separatorwidget = new SeparatorWidget()).setBounds(0, Config.lineHeight, width, Config.spacing);
		addItem(separatorwidget, false);
		addItem(options[0], false);
		addItem(options[1], false);
		setBounds(Display2.width - 160 >> 1, Display2.height - 130 >> 1, 160, 130);
	}

}
