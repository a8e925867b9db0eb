/*
 * Shows a two-column, scrollable dialog of icons cut from the font's icon sheet, and when one is
 * chosen it appends that icon's code to a text field. Each icon item holds its code in data and
 * shares the insert command, so handleEvent reads the code from the focused child. When no field
 * was given, it falls back to the current screen's input field.
 */
package app.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IconMenu extends Dialog implements ActionHandler {
	
	private TextField input;
	
	public IconMenu(TextField container){
		this.input = container;
		backCommand = new Command2(-1, Strings.get(0), this);
		command = new Command2(-2, Strings.get(7), this);
		IconItem icon;
		for (int i = 0; i < Font.iconCodes.length; i++) {
			icon = new IconItem(0);
			icon.scrollSpeed = 1;
			columns = 1;
			icon.setBounds(0, 0, Font.iconSize + 4, Font.iconSize + 4);
			// Icon i is cut from one horizontal strip. For example, with iconSize 16, icon 3
			// starts at x = 48.
			icon.setIcon(Image.createImage(Font.iconSheet, i * Font.iconSize, 0, Font.iconSize, Font.iconSize, Sprite.TRANS_NONE));
			icon.data = Font.iconCodes[i];
			icon.command = command;
			icon.color = 0xff316ac5;
			this.insertChild(icon, false);
		}
		scrollSpeed = Config.scrollSpeed;
		wrapAround = true;
		cellSpacing = 5;
		setColumns(2);
		x = 1;
		paddingX = 1;
		contentY = Display2.screenHeight - height - (Config.bottomBarHeight << 1) - 1;
		y = Display2.screenHeight - Config.bottomBarHeight;
		scrollable = true;
		focusable = true;
		this.getItem(0).repaint();		
	}
	
	public final void paintPreview(){
		HudRenderer.drawTiledBackground(2, 2, width, height, Display2.graphics);
	}

	public final void handleEvent (Object args){
        switch(((Command2)((Object[]) args)[0]).code){
        case -2: // insert the selected icon
        	this.dismiss();
			if (focusedChild == null)
				return;			
        	if (input == null){
        		if (((Screen)Display2.getCurrent()).inputField != null){
        			((TextField)((Screen)Display2.getCurrent()).inputField).editing = true;
        		}
        		input = ((Screen)Display2.getCurrent()).inputField;
        		if (input == null)
        			return;
        	}
    		// The code is appended rather than replacing the text, so repeated picks build up a
    		// sequence of codes.
    		input.setText(input.getText() + ((IconItem)focusedChild).data);
    		input.repaint();
    		// A field that was not editing is switched on and inserted into the current screen's
    		// root, so the appended text becomes visible.
    		if (!((TextField)input).editing){
    			((TextField)input).editing = true;
    			((Screen)Display2.getCurrent()).setActiveChild(input);
    		}
    		break;
        case -1: // close
        	this.dismiss();
        	break;        		       
        }
	}
}
