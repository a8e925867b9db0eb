/*
 * Shows a centred 160×130 dialog where the player picks a gender from two checkbox buttons,
 * confirms the pick, and sends it to the server together with a name. A button stores its value in
 * gender and opens a choice alert. Confirming reads the name from the active choice dialog, sends
 * the packet, and shows a panel whose command exits the midlet.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

public final class GenderDialog extends Alert implements CommandListener2
{

	private MenuCommand confirmCommand;
	private CheckBox[ ] buttons;
	private int gender;


	public GenderDialog ()
	{
		// Kept as a field because case 1 passes it to the choice alert; its id 2 is the confirm
		// step in handleCommand.
		confirmCommand = new MenuCommand (2, Strings.get (0x3b), this);

		final int DIA_W = 160;
		final int DIA_H = 130;

		// Sized first so that width and height hold 160 and 130 while the children below are laid
		// out. On a screen 240 pixels wide, x is (240 - 160) >> 1 = 40.
		setBounds (((Screen.screenWidth - DIA_W) >> 1), ((Screen.screenHeight - DIA_H) >> 1), DIA_W, DIA_H);
		background = null;
		backgroundImage = null;
		// Moves the dialog to the origin so child bounds are set against its own size. The last
		// call of the constructor restores the centred position.
		setBounds (0, 0, width, height);

		buttons = new CheckBox [2];
		buttons [0] = new CheckBox (Strings.get (0xd4));
		buttons [0].command = new MenuCommand (1, Strings.get (0xa), this);
		buttons [0].spacing = 32;
		buttons [0].alignment = Graphics.HCENTER | Graphics.TOP;
		((CheckBox) buttons [0]).rows = 1;
		buttons [0].setBounds (10, (Layout.margin << 1) + Layout.padding, 60, 80);
		// Case 1 of handleCommand copies this data into gender: the first button gives 1 and the
		// second gives 0.
		buttons [0].command.data = new Integer (1);

		buttons [1] = new CheckBox (Strings.get (0xd5));
		buttons [1].command = new MenuCommand (1, Strings.get (0xa), this);
		buttons [1].spacing = 32;
		buttons [1].alignment = Graphics.HCENTER | Graphics.TOP;
		((CheckBox) buttons [1]).rows = 1;
		buttons [1].setBounds (80, (Layout.margin << 1) + Layout.padding, 60, 80);
		buttons [1].command.data = new Integer (0);

		// The load comes before the getImage calls below.
		Loader.load ("/profile.dat");

		buttons [0].handleCommand (Loader.getImage (46));
		buttons [1].handleCommand (Loader.getImage (44));


		Label l = new Label (Strings.get (0xe4));
		l.alignment = Graphics.HCENTER | Graphics.TOP;
		l.setBounds (0, Layout.margin, width, Layout.padding);
		attach (l, false);

		Divider d = new Divider ();
		d.setBounds (0, Layout.padding, width, Layout.margin);
		attach (d, false);

		attach (buttons [0], false);
		attach (buttons [1], false);
		
		setBounds (((Screen.screenWidth - DIA_W) >> 1), ((Screen.screenHeight - DIA_H) >> 1), DIA_W, DIA_H);
	}


	public final void handleCommand (Object cmd)
	{
		// cmd must be an Object array whose first element is the MenuCommand that fired. Any other
		// shape throws a ClassCastException.
		MenuCommand c = (MenuCommand) ((Object[ ]) cmd)[0];

		switch (c.id)
		{
			case 1:
				gender = ((Integer) c.data).intValue ();

				// Id 3 reaches an empty case, so declining does nothing here, and gender keeps the
				// value just picked.
				MenuCommand noCommand = new MenuCommand (3, "", this);
				Alert.showChoices (Strings.get (0xf3), confirmCommand, noCommand, 3);
				break;

			case 2:
				// This code requires the active dialog to be a ChoiceDialog. Its first item
				// supplies the name, trimmed of surrounding spaces.
				ChoiceDialog code = (ChoiceDialog) ScreenManager.activeDialog;
				String name;

				name = code.getItemText (0);
				name = name.trim ();


				MenuCommand command = new MenuCommand (0x4, Localizer.get (0), this);
				TextPanel panel = new TextPanel (Localizer.get (22), null, command, null, 2);
				panel.show (true);
				
				
				Packet packet = new Packet (0x6c);
				
				// Any exception from these writes is ignored, and the packet below is still sent.
				try
				{
					packet.getOutput ().writeByte (1);
					packet.getOutput ().writeByte (97);
					packet.getOutput ().writeUTF (name);
					packet.getOutput ().writeByte ((byte) gender);
				}
				catch (Exception e) {}
				
				Network.connection.send (packet);
				packet.closeStreams ();
				
				
				// The gender is kept as the server's network mode, which toggleItem in
				// ProfileScreen passes to Unit.fillAndSort.
				Game.currentServer.networkMode = (byte) gender;
				break;

			case 3:
				break;

			// This is the command of the panel shown in case 2.
			case 0x4:
				Midlet.exit ();
				break;

		}
	}
}
