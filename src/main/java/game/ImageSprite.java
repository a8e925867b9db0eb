/*
 * A GameSender sprite whose refreshImage picks its image by drawMode: mode 3 takes the alternate
 * image for imageId, and every other mode takes the normal one.
 */
package game;

import javax.microedition.lcdui.Image;

public class ImageSprite extends GameSender
{

	public int		imageId;
	public String	label;
	public int		posX;
	public int		posY;
	public int		drawMode	= 0;
	public int		animFrame	= 0;
	public int		width;
	public int		height;
	public String	caption;
	public byte		layerIndex;

	public ImageSprite()
	{
		super(null);
	}

	public final void refreshImage()
	{
		Image image;
		switch (drawMode)
		{
		case 0:
		default:
		{
			image = Fonts.getImage(imageId);
			break;
		}
		case 0x01:
		case 0x02:
		{
			image = Fonts.getImage(imageId);
			break;
		}
		case 0x03:
		{
			image = Fonts.getAltImage(imageId);
		}
		}
		// An image one pixel wide or less is not used, so the previous image stays.
		if (image != null && image.getWidth() > 1)
		{
			this.image = image;
			this.image.getWidth();
			this.image.getHeight();
		}
	}
}
