/*
 * Holds placement and display fields for a plot and refreshes its image from Assets by frameId;
 * mode 3 reads the alternate image set, and every other mode reads the normal one.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public class FarmPlot extends MessageSender {
	public int row;
	public int offsetX;
	public int offsetY;
	public String label;
	public int alpha = 0;
	public int imageMode = 0;
	public String caption;
	public byte layer;
	public int frameId; // 帧ID
	public int width;

	public FarmPlot(){
		super(null);
	}

	// 更新图片
	public final void updateImage(){

		Image loaded;
		switch(this.imageMode) {
		case 1:
		case 2:
			loaded = Assets.getImage(this.frameId);
			break;
		case 3:
			loaded = Assets.getAltImage(this.frameId);
			break;
		default:
			loaded = Assets.getImage(this.frameId);
		}

		// The current image is kept when the lookup returns null or an image no wider than one
		// pixel.
		if(loaded != null && loaded.getWidth() > 1) {
			this.image = loaded;
			this.image.getWidth();
			this.image.getHeight();
		}
	}
}
