/*
 * Pops up a two-column grid of smiley buttons and, on confirm, appends the chosen smiley's text to
 * an input field. The left command only closes the grid. Each button shares the right command, so
 * picking a smiley confirms.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class ImageListMenu extends Alert implements CommandListener2 {
	
	private InputField menuOwner;

    public ImageListMenu(InputField owner) {
        this.menuOwner = owner;
        leftCommand = new MenuCommand(-1, Localizer.get(0), this);
        rightCommand = new MenuCommand(-2, Localizer.get(7), this);
        // Each button is a square four pixels wider than a smiley, and its icon is cut from
        // smileySheet at x = i * smileyWidth with no transform.
        for (int i = 0; i < TextRenderer.smileys.length; i++) {
			CheckBox button = new CheckBox(0);
			button.layoutMode = 1;
			selectedRow = 1;
            button.setBounds(0, 0, 4 + TextRenderer.smileyWidth, 4 + TextRenderer.smileyWidth);
			button.setIcon(Image.createImage(TextRenderer.smileySheet, i * TextRenderer.smileyWidth, 0, TextRenderer.smileyWidth, TextRenderer.smileyWidth, 0));
			button.text = TextRenderer.smileys[i];
			button.command = rightCommand;
			addItem(button);
		}
		pendingLayout = true;
		alignment = 5;
		setColumns(2);
		gap = 1;
		padding = 1;
        x = ((ScreenManager)Screen.getCurrent()).commandBar.height - height - Layout.margin;
        y = ((ScreenManager)Screen.getCurrent()).commandBar.height - Layout.margin;
        closable = true;
        autoScroll = true;
        // Focus starts on the first smiley, so TextRenderer.smileys must not be empty.
        getItem(0).focus();
    }

    public final void drawSelf() {
		Screen.graphics.setColor(Layout.backgroundColor);
		Screen.graphics.fillRect(2, 2, width - 4, height - 4);
    }

    public final void handleCommand(Object actionObj) {
        MenuCommand cmd = (MenuCommand)((Object[])actionObj)[0];
        int cmdId = cmd.id;
        switch (cmdId) {
			case -2: {
				dismiss();
				// Confirm always dismisses first; with nothing selected it stops there.
				if (selectedItem == null) {
					return ;
				}
				// Without an owner, the current screen's inputField is used and kept for later
				// confirms.
				if (menuOwner == null) {
					if (((ScreenManager)Screen.getCurrent()).inputField != null) ((InputField)((ScreenManager)Screen.getCurrent()).inputField).editing = true;
					menuOwner  = (InputField)((ScreenManager)Screen.getCurrent()).inputField;
				}
				menuOwner.setText(menuOwner.getText() + ((CheckBox)selectedItem).text);
				menuOwner.show();
				// The field is switched into editing and given focus only when it was not already
				// editing.
				if (!((InputField)menuOwner).editing) {
					((InputField)menuOwner).editing = true;
					((ScreenManager)Screen.getCurrent()).focusOn(menuOwner);
				}
			} break;
			case -1: { dismiss(); } break;
        }
    }
}
