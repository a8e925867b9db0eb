/*
 * Draws one cell of a MenuPanel in one of two styles picked by the panel's viewMode, and animates
 * a small vertical bounce. In mode 0 the content is a TileSprite, drawn centred with the cell's
 * index number in the lower right corner. In mode 1 the content is an Image holding 36x32 frames,
 * with the second frame used while the cell has focus and a mark icon drawn when it is selected.
 * update() moves the bounce counter and paint() adds it to the y position.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ItemCell extends IconItem
{

	public ItemCell(MenuPanel parent)
	{
		this.parent = parent;
		selected = false;
	}
	/**
	 * The index is turned into text once here, so paint() does not build the label string on every
	 * frame; flag sets the starting selection.
	 */
	public ItemCell(MenuPanel parent, Object obj, int i, boolean flag)
	{
		this.parent = parent;
		selected = false;
		content = obj;
		index = i;
		indexLabel = Integer.toString(i);
		selected = flag;
	}
	/**
	 * The bounce runs as a triangle wave. It climbs 0,1..5, where reaching 5 sets blinking and
	 * returns, then falls 4..-1, where going below zero clears blinking. So in modes 0 and 1 it
	 * swings between -1 and 5; other modes leave it unchanged.
	 */
	public final void update()
	{
		super.update();
		switch (parent.viewMode)
		{
		case 0: // '\0'
		case 1: // '\001'
			System.currentTimeMillis();
			if (!blinking && ++bounce > 4)
			{
				blinking = true;
				return;
			}
			if (blinking && --bounce < 0)
			{
				blinking = false;
			}
			break;
		}
	}
	/**
	 * The cast on content must match the parent's viewMode (TileSprite for 0, Image for 1), or a
	 * ClassCastException follows.
	 */
	public final void paint()
	{
		if (content == null)
		{
			return;
		}
		switch (parent.viewMode)
		{
		case 0: // '\0'
			Font font;
			font = Resources.smallFont;
			if (!focused)
			{
				// In mode 0 an unfocused cell resets its bounce before drawing, so only the
				// focused cell moves.
				bounce = 0;
			}
			TileSprite sprite;
			if ((sprite = (TileSprite) content).image != null)
			{
				// Because of operator precedence, width - w >> 1 means (width - w) / 2. For a
				// 40-wide cell and a 32-wide image that gives x = 4.
				Display2.graphics.drawImage(sprite.image, width - sprite.image.getWidth() >> 1, (height - sprite.image.getHeight() >> 1) + bounce, 0);
			} else
			{
				// While the sprite has no image, it is asked to refresh and the shared placeholder
				// is drawn, without bounce.
				sprite.refreshImage();
				Display2.graphics.drawImage(MenuPanel.placeholder, width - MenuPanel.placeholder.getWidth() >> 1, height - MenuPanel.placeholder.getHeight() >> 1, 0);
			}
			font.drawText(Display2.graphics, indexLabel, width - 2, height - font.getCharHeight() - 2, 24);
			break;

		case 1: // '\001'
			Image image;
			int offset;
			image = (Image) content;
			// A selected cell stays still even when focused, so only unselected focused cells
			// bounce.
			offset = focused && !selected ? bounce : 0;
			// The source x of 36 picks the second of two side-by-side 36x32 frames when the cell
			// is focused.
			Display2.graphics.drawRegion(image, focused ? 36 : 0, 0, 36, 32, 0, width - 36 >> 1, (height - 32 >> 1) + offset, 0);
			if (selected)
			{
				Display2.graphics.drawImage(Resources.images.markIcon, width - 3, height - 2 + offset, 40);
			}
			break;
		}
	}

	private final MenuPanel parent;
	Object content;
	int index;
	private String indexLabel;
	private boolean selected;
	private boolean blinking;
	private int bounce;
}
