/*
 * Shows a message panel along the bottom of the screen, sized to its word-wrapped text and placed
 * just above the button bar. The constructor fixes the layout once: type 2 reserves room on the
 * left for an animated icon, type 1 makes the box modal, and a null command becomes
 * BaseScreen.noCommand. For type 1, paintBackground fills the panel colour instead of the base
 * background. update advances the icon frame that paint draws for type 2.
 */
package game;

public final class InfoBox extends BaseScreen {

	public int type = 0;
	private String[] lines;
	private int textY;
	private int iconOffset;
	private int iconHeight;
	private byte frame = 0;

	public InfoBox(String text, Command2 c1, Command2 c2, Command2 c3, int typ) {
		this.padding = Layout.gap;
		this.command = c1 == null ? BaseScreen.noCommand : c1;
		this.leftCommand = c2 == null ? BaseScreen.noCommand : c2;
		this.rightCommand = c3 == null ? BaseScreen.noCommand : c3;

		this.type = typ;
		if (typ == 2) {
			this.iconOffset = Resources.frames.frameWidth >> 2;
			this.iconHeight = Resources.frames.frameHeight;
		} else if (typ == 1) {
			this.modal = true;
		}

		this.width = Display2.width - (Layout.gap << 1);
		this.contentSize.width = this.width - 2 * this.padding;
		// Type 2 subtracts the icon area and one padding plus border from the wrap width; other
		// types subtract padding plus border on both sides.
		this.lines = Resources.font.wrap(text, this.width - (typ == 2 ? this.iconOffset + this.padding + this.border : 2 * (this.padding + this.border)));
		this.height = (Resources.font.getHeight() * this.lines.length) + ((this.padding + this.border) << 1);
		// One wrapped line still gets a 60-pixel-high box.
		if (this.height < 60) {
			this.height = 60;
		}
		final int bottomGap = Layout.buttonHeight;
		this.setBounds(Layout.gap, Display2.height - bottomGap - this.height - this.padding, this.width, this.height);
		// Centers the text block vertically; with height 60, two 12-pixel lines, padding 4 and
		// border 2 it gives 30 - 12 - 4 - 2 = 12.
		this.textY = (this.height >> 1) - ((this.lines.length * Resources.font.getHeight()) / 2) - this.padding - this.border;
	}

	public final void paintBackground() {
		if (this.type == 1) {
			Display2.graphics.setColor(Layout.panelColor);
			Display2.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
		} else {
			super.paintBackground();
		}
	}

	public final void paint() {
		super.paint();
		if (this.type == 2) {
			Resources.frames.drawRegionFrame(Display2.graphics, this.frame, this.padding, (this.height >> 1) - (this.iconHeight >> 1) - this.padding, 0, 0);
		}
		int i = 0;
		int yy = this.textY;
		while (i < this.lines.length) {
			Resources.font.drawString(Display2.graphics, this.lines[i], ((this.width + (this.type == 2 ? this.iconOffset + this.padding : 0)) >> 1) - (this.padding << 1), yy, 17);
			i++;
			yy += Resources.font.getHeight();
		}
	}

	public final void update() {
		super.update();
		// Only type 2 animates: one frame every second display frame, wrapping to 0 at frameCount.
		if (this.type != 2 || (Display2.frame % 2) != 0) {
			return;
		}
		this.frame++;
		if (this.frame == Resources.frames.frameCount) {
			this.frame = 0;
		}
	}

}
