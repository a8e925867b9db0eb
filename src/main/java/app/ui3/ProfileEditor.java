/*
 * Shows a 160x130 dialog with a title, a separator and two selectable frames, whose commands have
 * id 1 and carry data 1 and 0. Picking a frame stores that value and opens a text input. Its
 * confirm command, id 2, shows a message box, sends message 108 with bytes 1 and 97, the trimmed
 * text and the stored value, then writes the value into the record's authMode. Id 4 from the
 * message box dismisses the dialog, and id 3 does nothing.
 */
package app.ui3;

// ============================================================
// ProfileEditor
// Description: Two-option picker shown during profile setup; the chosen
//   option and the entered name are sent to the server.
// ============================================================
public final class ProfileEditor extends BaseScreen implements Callback {
    /**
     * Index 0 carries data 1 and index 1 carries data 0, so the stored value is not the array
     * index.
     */
    private Frame[] genderItems;
    private int selectedIndex;
    private Command2 backCommand;

    public final void handle(final Object o) {
        final Command2 command;
        switch ((command = (Command2)((Object[])o)[0]).id) {
            case 1: {
                // Unboxes the Integer set on the frame's command in the constructor.
                this.selectedIndex = (int)(command.data);
                final Command2 cancelCommand;
                BaseScreen.showInput(StringTable.get(243), this.backCommand, cancelCommand = new Command2(3, "", (Object)this), 3);
                return;
            }
            case 2: {
                final byte authMode = (byte)this.selectedIndex;
                // The text is read through Screen.activeHandler as a ChoiceDialog, so this only
                // works while the input opened in case 1 is active.
                final String trim = ((ChoiceDialog)Screen.activeHandler).getItemText(0).trim();
                final Command2 command2 = new Command2(4, Labels.get(0), (Object)this);
                new MessageBox(Labels.get(22), null, command2, null, 2).show(true);
                final Message message = new Message(108);
                try {
                    message.getWriter().writeByte(1);
                    message.getWriter().writeByte(97);
                    message.getWriter().writeUTF(trim);
                    message.getWriter().writeByte(authMode);
                }
                catch (Exception ex) {}
                Network2.connection.send(message);
                message.close();
                // authMode is updated locally right after sending, without waiting for any reply.
                AppConfig.recordConfig.authMode = (byte)this.selectedIndex;
                break;
            }
            case 3: {
                return;
            }
            case 4: {
                DialogManager.dismiss();
                return;
            }
            default: {}
        }
    }

    public ProfileEditor() {
        this.backCommand = new Command2(2, StringTable.get(59), this);
        // Centered first, then moved to the origin with the same size while the children are
        // placed in local coordinates, then centered again at the end. Example: screenWidth 240
        // gives x = (240 - 160) >> 1 = 40.
        this.setBounds(GameCanvas.screenWidth - 160 >> 1, GameCanvas.screenHeight - 130 >> 1, 160, 130);
        this.okCommand = null;
        this.menu = null;
        this.setBounds(0, 0, this.width, this.height);
        (this.genderItems = new Frame[2])[0] = new Frame(StringTable.get(212));
        this.genderItems[0].command = new Command2(1, StringTable.get(10), (Object)this);
        this.genderItems[0].verticalAlign = 32;
        this.genderItems[0].alignment = 17;
        this.genderItems[0].columns = 1;
        this.genderItems[0].setBounds(10, UiPainter.margin + (UiPainter.padding << 1), 60, 80);
        this.genderItems[0].command.data = new Integer(1);
        this.genderItems[1] = new Frame(StringTable.get(213));
        this.genderItems[1].command = new Command2(1, StringTable.get(10), (Object)this);
        this.genderItems[1].verticalAlign = 32;
        this.genderItems[1].alignment = 17;
        this.genderItems[1].columns = 1;
        this.genderItems[1].setBounds(80, UiPainter.margin + (UiPainter.padding << 1), 60, 80);
        this.genderItems[1].command.data = new Integer(0);
        // ImageLoader.load runs before getImage fetches the two icons.
        ImageLoader.load("/profile.dat");
        this.genderItems[0].setIcon(ImageLoader.getImage(46));
        this.genderItems[1].setIcon(ImageLoader.getImage(44));
        final Label label;
        (label = new Label(StringTable.get(228))).alignment = 17;
        label.setBounds(0, UiPainter.padding, this.width, UiPainter.margin);
        this.addWidget(label, false);
        final SeparatorWidget separatorWidget;
        (separatorWidget = new SeparatorWidget()).setBounds(0, UiPainter.margin, this.width, UiPainter.padding);
        this.addWidget(separatorWidget, false);
        this.addWidget(this.genderItems[0], false);
        this.addWidget(this.genderItems[1], false);
        this.setBounds(GameCanvas.screenWidth - 160 >> 1, GameCanvas.screenHeight - 130 >> 1, 160, 130);
    }
}
