package app.ui3;

/** Sprite with a label and a status, drawn bottom-centred at its position. */
public final class FriendEntry extends Sprite
{
	public String label;
	public byte status;

	public FriendEntry()
	{
		super((byte)0, 0, 0, 0, 0, 0, 0, null);
	}

	/**
	 * Only the position reaches the superclass; the size, extra and relation arguments are not
	 * stored.
	 */
	public FriendEntry(int posX, int posY, int width, int height, int extra, int relation)
	{
		super((byte)0, posX, posY, 0, 0, 0, 0, null);
	}

	public final void drawImage()
	{
		// Draws relative to left/top; the negative translate at the end restores the origin for
		// later drawing.
		GameCanvas.graphics.translate(left, top);
		// Anchor 33: bottom, horizontally centred.
		GameCanvas.graphics.drawImage(image, 0, 0, 33);
		// White (0xFFFFFF) is set before the superclass draws.
		GameCanvas.graphics.setColor(16777215);
		super.drawImage();
		GameCanvas.graphics.translate(-left, -top);
	}
}
