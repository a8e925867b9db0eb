/*
 * Menu entry that holds placement and caption data and refreshes its image from Assets by index.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public class MenuItem extends CommandSender {

	public byte 	flags;
    public int 		imageIndex;
	public String description;
	public String caption;
	public int offsetX, offsetY;
	public int sizeX, sizeY;
	public int frameMode = 0;
	public int animState = 0;

	/**
	 * frameMode 3 reads from Assets.getIcon and every other mode reads from Assets.getImage. The
	 * current image is replaced only by one wider than 1 pixel, so a null or 1-pixel result keeps
	 * the old image.
	 */
	public final void updateImage() {
		Image image;
		switch (frameMode) {
			case 1: case 2: {
				image = Assets.getImage(imageIndex);
				break;
			}
			case 3: { 
				image = Assets.getIcon(imageIndex);
				break;
			}
			default: {
				image = Assets.getImage(imageIndex);
				break;
			}
		}
		if (image != null && image.getWidth() > 1) {
			this.image = image;
			this.image.getWidth();
			this.image.getHeight();
		}
	}

	public MenuItem() { super(null); }
}
