/*
 * Draws one cell of a MenuPanel, picking the drawing by the owner's mode. In mode 0 the data is a
 * MenuItem whose image is drawn, or a shared placeholder while it has none, with the value as text
 * in the bottom-right corner. In mode 1 the data is an image strip, and a 36×32 frame is cut from
 * it. updateAnimation swings frameOffset between -1 and 5, and onShow adds that offset to the
 * image's y so a focused cell bobs.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem3 extends CheckBox
{
	
	
	
	/** MenuPanel in which this item resides. */
	private final MenuPanel owner;
	
	/** Value text drawn in the item's corner. */
	private String text;
	
	/** Whether the bounce offset is moving back. */
	private boolean flashing;
	
	/**
	 * When set, mode 1 draws the sheet image in the corner and keeps the cell from bobbing.
	 */
	private boolean highlighted;
	
	/** Y-axis offset of the bounce animation. */
	private int frameOffset;
	
	/** Data to display: a MenuItem in mode 0, an image strip in mode 1. */
	Object data;
	/** Number shown with the item. */
	int value;
	
	
	public MenuItem3 (MenuPanel owner)
	{
		this.owner = owner;
		highlighted = false;
	}


	/**
	 * text is built once here from value, so value 12 gives "12".
	 */
	public MenuItem3 (MenuPanel owner, Object data, int value, boolean highlight)
	{
		this.owner = owner;
		this.highlighted = false;

		this.data = data;
		this.value = value;
		text = Integer.toString (value);
		highlighted = highlight;
	}
	
	
	public final void updateAnimation ()
	{
		super.updateAnimation ();
		
		switch (owner.mode)
		{
		case 0:
		case 1:
			System.currentTimeMillis ();
			
			// The offset counts up to 5, then down to -1, then up again. With frameOffset 4 and
			// not flashing, the increment gives 5 > 4 and reverses the direction.
			if (!flashing && ++frameOffset > 4) flashing = true;
			else if (flashing && --frameOffset < 0) flashing = false;
			
			break;
		}
	}
	
	public final void onShow ()
	{
		if (this.data == null) return;
		
		switch (owner.mode)
		{
		case 0:
		{
			Font f = Assets.font;
			MenuItem m;
			int yOffset = 0;
			
			
			// An unfocused cell has its bob reset, so it is drawn centred.
			if (!super.focused) this.frameOffset = 0;
			if (((m = ((MenuItem) this.data)).image) != null)
			{
				yOffset = this.frameOffset ;
				
				Screen.graphics.drawImage (m.image,
						(super.width - m.image.getWidth ()) >> 1, yOffset + ((super.height - m.image.getHeight ()) >> 1), 0);
			}
			else
			{
				// While the item has no image, updateImage is called and the placeholder is drawn
				// centred with no bob.
				m.updateImage ();
				Screen.graphics.drawImage (MenuPanel.placeholder,
						(super.width - MenuPanel.placeholder.getWidth ()) >> 1,
						(super.height - MenuPanel.placeholder.getHeight ()) >> 1, 0);
			}
			
			f.drawText (Screen.graphics, text, super.width - 2, super.height - f.getCharHeight () - 2, Graphics.RIGHT | Graphics.TOP);
			break;
		}
		
		case 1:
		{
			Image i = (Image) this.data;
			int yOffset = 0;
			int imageWidth = 36;
			int imageHeight = 32;
			// Frames sit 36 pixels apart in the strip: x 0 for the normal frame and x 36 for the
			// focused one.
			int rectX = (super.focused) ? imageWidth : 0;
			int rectY = 0;
			// For a cell 60 wide, (60 - 36) >> 1 = 12.
			int center = (super.width - imageWidth) >> 1;
			int screenY = (super.height - imageHeight) >> 1;
			
			if (super.focused && !highlighted)
				yOffset = this.frameOffset;
			
			Screen.graphics.drawRegion (i, rectX, rectY, imageWidth, imageHeight, 0, center, screenY + yOffset, 0);
			
			if (highlighted)
				Screen.graphics.drawImage (Assets.sheet.image, super.width - 3, super.height - 2 + yOffset, Graphics.RIGHT | Graphics.BOTTOM);
			
			break;
		}}
	}
}
