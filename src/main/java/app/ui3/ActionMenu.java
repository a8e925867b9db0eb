/*
 * Shows a popup grid of emoticons and adds the chosen one's text to an input field. The
 * constructor adds one frame per entry in Font.emoticons, then lays out the menu and activates the
 * first item. Picking an item fires the shared right command, so handle closes the menu and puts
 * the emoticon text after the owner field's prefix.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class ActionMenu extends BaseScreen implements Callback {

	private InputField owner;
	// 功能表
	public ActionMenu(InputField parent) {
		this.owner = parent;
		this.leftCommand = new Command2(-1, Labels.get(0), this);
		this.rightCommand = new Command2(-2, Labels.get(7), this);

		int i = 0;
		while(true) {
			// Once every emoticon has been added, the grid is laid out with five columns, its top
			// is set from the finished menu height so it sits near the bottom of the screen, and
			// the first item is activated.
			if(i >= Font.emoticons.length) {
	
				this.pendingLayout = true;
				this.gridColumns = 5;
				super.navigateTo(2);
				this.columnCount = 1;
				this.anchor = 1;
				this.top = ((Screen)GameCanvas.getCurrent()).root.height - this.height - UiPainter.margin;
				this.left = ((Screen)GameCanvas.getCurrent()).root.height - UiPainter.margin;
				this.wrapAround = true;
				this.scrollable = true;
				super.getItem(0).activate();
				return;
			}

			Frame item;
			(item = new Frame(0)).maxLines = 1;
			this.rowCount = 1;
			item.setBounds(0, 0, Font.emoticonSize + 4, Font.emoticonSize + 4);
			// All icons are cut from one horizontal sheet; with a 16-pixel size, emoticon 3 starts
			// at x 48.
			item.setIcon(Image.createImage(Font.emoticonSheet, i * Font.emoticonSize, 0, Font.emoticonSize, Font.emoticonSize, 0));
			item.text = Font.emoticons[i];
			// Every item shares the menu's right command (id -2), so picking an item goes through
			// handle just like the soft key.
			item.rightCommand = rightCommand;
			this.addItem(item, false);
			++i;
		}
	}
	// 画背景
	public final void paintBackground() {
		GameCanvas.graphics.setColor(UiPainter.panelColor);
		GameCanvas.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
	}

	public final void handle(Object event) {
		switch(((Command2)((Object[])event)[0]).id) {
		case -2:
			super.dismiss();
			if(super.selectedItem == null) {
				return;
			}
			// With no owner given, the current screen's input box becomes the owner and is
			// switched into editing.
			if(this.owner == null) {
				if(((Screen)GameCanvas.getCurrent()).inputBox != null) {
					((InputField)((Screen)GameCanvas.getCurrent()).inputBox).editing = true;
				}

				this.owner = (InputField)((Screen)GameCanvas.getCurrent()).inputBox;
			}

			this.owner.setText(this.owner.getPrefix() + ((Frame)super.selectedItem).text);
			this.owner.refresh();
			if(!this.owner.editing) {
				this.owner.editing = true;
				((Screen)GameCanvas.getCurrent()).attachItem(this.owner);
			}
			break;
		case -1:
			super.dismiss();
			return;
		default:
			break;
		}
	}
}
