/*
 * Isometric tile button for one slot. It draws its label in a white bubble above itself, and its
 * action is one of two MenuCommands. Mode 0 uses the primary command (ConfirmActionCallback) with
 * a fixed label. Any other mode uses the alt command (SendPacketCallback) with the caller's label.
 * setMode switches between the two, and setLabel caches the label's pixel width for drawing.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ModeButton extends IsoTile
{
	public int mode;
	private int slot;
	private int labelWidth;
	private String label;
	private MenuCommand altItem;
	private MenuCommand primaryItem;

	public ModeButton(int screenX, int screenY, int slotId, String labelText, Image image)
	{
		super((byte) 3, screenX, screenY, -50, -36, 103, 51, image);
		this.slot = slotId;
		this.special = 1;
		this.altItem = new MenuCommand(Strings2.getString(533), new SendPacketCallback(this, slotId));
		this.primaryItem = new MenuCommand(Strings2.getString(537), new ConfirmActionCallback(this, slotId));
		this.setLabel(labelText);
		this.action = this.primaryItem;
	}

	public void setMode(int modeId, String labelText)
	{
		this.mode = modeId;

		if (this.mode == 0)
		{
			this.setLabel(Strings2.getString(536));
			this.action = this.primaryItem;
		}
		else
		{
			this.setLabel(labelText);

			// When this slot is OnlineMode's current slot, the alt command's label is replaced.
			// Nothing here sets it back afterwards.
			if (OnlineMode.currentSlot == this.slot)
			{
				this.altItem.label = Strings2.getString(542);
			}

			this.action = this.altItem;
		}
	}

	public void drawImage()
	{
		super.drawImage();
		// The bubble is centred on originX+2 and placed 80 pixels above the origin, 18 pixels
		// tall. The text is drawn 2 pixels lower, anchored horizontally centred at the top.
		TextBubble.drawBubbleBox(16777215, (this.originX - (this.labelWidth >> 1)) + 2, this.originY - 80, this.labelWidth, 18);
		Resources.font.drawString(Display2.graphics, this.label, this.originX + 2, this.originY - 78, 0x11);
	}

	private void setLabel(String labelText)
	{
		this.label = labelText;
		// Adds 6 pixels of padding to the measured text width.
		this.labelWidth = (Resources.font.stringWidth(this.label) + 6);
	}

}
