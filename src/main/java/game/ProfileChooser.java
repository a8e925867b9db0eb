/*
 * Shows a centred 160x130 box with a title, a divider and two icon choices, then runs a short flow
 * through handle. Picking an icon stores its value and opens a text input. Confirming that input
 * reads the typed name, shows a wait box and sends a packet with the name and the chosen value.
 * The player's gender is then set to that value. The icon step must come first, because it sets
 * the value the confirm step sends.
 */
package game;

public final class ProfileChooser extends BaseScreen implements Callback {
	private IconItem[] items;
	private int selectedMode;
	private Command2 okCommand;

	public ProfileChooser() {
		this.okCommand = new Command2(2, Strings.get(59), this);
		// The shift binds after the subtraction, so a 240-wide display gives (240 - 160) >> 1 =
		// 40. Children are laid out after the box is moved to the origin at the same size, and the
		// last call centres it again.
		this.setBounds(Display2.width - 160 >> 1, Display2.height - 130 >> 1, 160, 130);
		this.leftCommand = null;
		this.rightCommand = null;
		this.setBounds(0, 0, width, height);
		this.items = new IconItem[2];
		this.items[0] = new IconItem(Strings.get(212));
		this.items[0].command = new Command2(1, Strings.get(10), this);
		this.items[0].textAlign = 32;
		this.items[0].alignment = 17;
		this.items[0].border = 1;
		this.items[0].setBounds(10, Layout.lineHeight + (Layout.gap << 1), 60, 80);
		// The first icon carries 1 and the second carries 0; this value becomes selectedMode and
		// then the gender byte.
		this.items[0].command.data = new Integer(1);
		this.items[1] = new IconItem(Strings.get(213));
		this.items[1].command = new Command2(1, Strings.get(10), this);
		this.items[1].textAlign = 32;
		this.items[1].alignment = 17;
		this.items[1].border = 1;
		this.items[1].setBounds(80, Layout.lineHeight + (Layout.gap << 1), 60, 80);
		this.items[1].command.data = new Integer(0);
		Assets.open("/profile.dat");
		this.items[0].setIcon(Assets.loadImage(46));
		this.items[1].setIcon(Assets.loadImage(44));
		TextLabel label;
		(label = new TextLabel(Strings.get(228))).alignment = 17;
		label.setBounds(0, Layout.gap, width, Layout.lineHeight);
		this.addComponent(label, false);
		DividerBar div;
		(div = new DividerBar()).setBounds(0, Layout.lineHeight, width, Layout.gap);
		this.addComponent(div, false);
		this.addComponent(this.items[0], false);
		this.addComponent(this.items[1], false);
		this.setBounds(Display2.width - 160 >> 1, Display2.height - 130 >> 1, 160, 130);
	}

	/**
	 * The first element of the Object[] argument is the command that fired; its type selects the
	 * step.
	 */
	public final void handle(Object data) {
		Command2 cmd = (Command2) ((Object[]) data)[0];
		switch (cmd.type) {
		case 1:
			this.selectedMode = (Integer) cmd.data;
			Command2 closeCmd = new Command2(3, "", this);
			// The input's OK is okCommand (type 2); its close command is type 3, which does
			// nothing.
			BaseScreen.showInput(Strings.get(243), this.okCommand, closeCmd, 3);
			break;
		case 2:
			// The popup opened by showInput is the current one, so its first option holds the
			// typed name.
			MessageBox box = (MessageBox) NavigableScreen.currentPopup;
			String profileName = box.getOptionText(0).trim();
			Command2 okButtonCmd = new Command2(4, Labels.get(0), this);
			InfoBox waitPopup;
			(waitPopup = new InfoBox(Labels.get(22), null, okButtonCmd, null, 2))
					.show(true);
			byte mode = (byte) this.selectedMode;
			String name = profileName;
			// The packet holds two leading bytes, the name as UTF, then the mode byte; it is
			// closed once sent.
			ByteWriter writer = new ByteWriter(108);

			try {
				writer.getOutput().writeByte(1);
				writer.getOutput().writeByte(97);
				writer.getOutput().writeUTF(name);
				writer.getOutput().writeByte(mode);
			} catch (Exception e) {
				;
			}

			Connection.connection.send(writer);
			writer.close();
			Session.player.gender = (byte) this.selectedMode;
			break;
		case 3:
			return;
		case 4:
			AppMidlet.exit();
		}

	}
}
