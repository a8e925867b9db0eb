/**
 * Shows a centered 160x130 dialog with two slot buttons and routes every action through
 * handleCommand by MenuCommand id. Id 1 stores the button's slot number in selectedSlot and asks
 * for confirmation. Id 2, the confirm command, reads and trims the text of the active message
 * dialog, opens a waiting panel and sends packet 108. Id 2 then records selectedSlot as the
 * player's character type. Id 4 closes that panel.
 */
public final class ProfileChooserScreen extends Dialog2 implements CommandListener2 {
	
	public final void handleCommand(Object command) {
	    MenuCommand cmd = (MenuCommand)(((Object[])command)[0]);
	    MenuCommand otvetdong;
	    switch (cmd.id) {
	    case 1:
	    	// The first button carries slot 1 and the second carries slot 0. The value is kept
	    	// here until the confirm command arrives.
	    	selectedSlot = ((Integer)(cmd.data)).intValue();

	        MenuCommand cancelCommand = new MenuCommand(3, "", this);
	        Dialog2.showChoice(Strings2.get(243), confirmCommand, cancelCommand, 3);
	        break;

	    case 2:
	        MessageDialog dialog = (MessageDialog)BaseScreen.activeDialog;

	        String mataubau = dialog.getItemText(0);
	        mataubau = mataubau.trim();

	        
	        otvetdong = new MenuCommand(4, Strings.get(0), this);
	        TextPanel panel1 = new TextPanel(Strings.get(22), null, otvetdong, null, 2);
	        panel1.show(true);
	        
	        // The packet holds two fixed leading bytes, the trimmed text as UTF and the slot as
	        // one byte. The receiver depends on this order.
	        Packet pack = new Packet(108);
	        try {
	            pack.getOutput().writeByte(1);
	            pack.getOutput().writeByte(97);
	            pack.getOutput().writeUTF(mataubau);
	            pack.getOutput().writeByte((byte)selectedSlot);
	        } catch (Exception e) {
	        }
	        Network.connection.send(pack);
	        pack.close();
	        Game.player.characterType = (byte)selectedSlot;
	        break;

	    case 3:
	        return;

	    case 4:
	        Debug.closeDialog();
	        break;
	    }
	}

	private Button profileSlots[];
	/**
	 * Built in a field initializer, so it exists before the constructor body runs, and each
	 * confirmation prompt reuses it.
	 */
	private MenuCommand confirmCommand = new MenuCommand(2, Strings2.get(59), this);
	
    private int selectedSlot;
    
	public ProfileChooserScreen() {
		int DIALOG_WIDTH = 160;
        int DIALOG_HEIGHT = 130;

        // Subtraction binds tighter than the shift, so x is (Display2.width - 160) / 2; on a
        // 240-wide display that gives 40.
        setBounds(Display2.width - DIALOG_WIDTH >> 1, Display2.height - DIALOG_HEIGHT >> 1, DIALOG_WIDTH, DIALOG_HEIGHT);
        leftSoftKey = null;
        rightSoftKey = null;

        // Moves the dialog to the origin while keeping the 160x130 size, so the child bounds below
        // are laid out from 0,0 before the dialog is centered again.
        setBounds(0, 0, width, height);

        int profileButtonWidth = 60;
        int profileButtonHeight = 80;

        profileSlots = new Button[2];
        profileSlots[0] = new Button(Strings2.get(212));
        profileSlots[0].command = new MenuCommand(1, Strings2.get(10), this);
        profileSlots[0].iconAlignment = 32;
        profileSlots[0].alignment = 17;
        profileSlots[0].frameStyle = 1;
        profileSlots[0].setBounds(10, Layout.lineHeight + Layout.padding * 2, profileButtonWidth, profileButtonHeight);
        profileSlots[0].command.data = new Integer(1);
        profileSlots[1] = new Button(Strings2.get(213));
        profileSlots[1].command = new MenuCommand(1, Strings2.get(10), this);
        profileSlots[1].iconAlignment = 32;
        profileSlots[1].alignment = 17;
        profileSlots[1].frameStyle = 1;
        profileSlots[1].setBounds(80, Layout.lineHeight + Layout.padding * 2, profileButtonWidth, profileButtonHeight);
        profileSlots[1].command.data = new Integer(0);

        // Loads the resource file before getImage is called for the slot icons.
        Resources2.load("/profile.dat");

        profileSlots[0].setIcon(Resources2.getImage(46));
        profileSlots[1].setIcon(Resources2.getImage(44));
        
        LabelWidget label1 = new LabelWidget(Strings2.get(228));
        label1.alignment = 17;
        label1.setBounds(0, Layout.padding, width, Layout.lineHeight);
        addChild(label1, false);

        SeparatorPanel panel1 = new SeparatorPanel();
        panel1.setBounds(0, Layout.lineHeight, width, Layout.padding);
        addChild(panel1, false);
        addChild(profileSlots[0], false);
        addChild(profileSlots[1], false);

    	// update rect again
    	setBounds(Display2.width - DIALOG_WIDTH >> 1, Display2.height - DIALOG_HEIGHT >> 1, DIALOG_WIDTH, DIALOG_HEIGHT);
	}
	
}
