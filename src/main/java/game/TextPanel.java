/*
 * Shows a word-wrapped message panel across the bottom of the screen, above the button row. The
 * constructor wraps the text, then sizes and places the panel and the text block. paint draws the
 * centred lines and, in mode 2, an icon frame that update advances every second frame, wrapping
 * back to frame 0.
 */
package game;

public final class TextPanel extends BaseScreen {

	public int mode = 0;

	private String[] lines;

	private int textY;

	private int iconWidth, iconHeight;

	private byte animFrame = 0;

	public final void paintBackground() {
		if (this.mode == 1) {
			Display2.graphics.setColor(Layout.panelColor);
			Display2.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
		} else super.paintBackground();
	}

	public final void paint() {
		super.paint();
		if (this.mode == 2) Resources.frames.drawRegionFrame(Display2.graphics, this.animFrame, this.padding, (this.height >> 1) - (this.iconHeight >> 1) - this.padding, 0, 0);
		// In mode 2 the centre line moves right by half of the icon width plus padding, so the
		// text clears the icon.
		for(int i = 0, y = this.textY; i < this.lines.length; i++, y += Resources.font.getHeight()) Resources.font.drawString(Display2.graphics, this.lines[i], (this.width + (this.mode == 2 ? this.iconWidth + this.padding : 0) >> 1) - (this.padding << 1), y, 17);
	}

	public final void update() {
		super.update();
		if (this.mode == 2 && Display2.frame % 2 == 0) {
			this.animFrame++;
			if (this.animFrame == Resources.frames.frameCount) this.animFrame = 0;
		}
	}

	// mode 1 draws a flat panel, mode 2 shows an animated icon beside the text
	public TextPanel(String text, Command2 left, Command2 middle, Command2 right, int mode) {
		this.padding = Layout.gap;
		// A null command is replaced by noCommand.
		this.leftCommand = left == null ? noCommand : left;
		this.command = middle == null ? noCommand : middle;
		this.rightCommand = right == null ? noCommand : right;
		this.mode = mode;
		if (mode == 2) {
			this.iconWidth = Resources.frames.frameWidth >> 2;
			this.iconHeight = Resources.frames.frameHeight;
		}
		else if (mode == 1) this.modal = true;
		this.width = Display2.width - (Layout.gap << 1);
		this.contentSize.width = this.width - (this.padding << 1);
		this.lines = Resources.font.wrap(text, this.width - (mode == 2 ? this.iconWidth + this.padding + this.border : (this.padding + this.border) << 1));
		// Here + binds tighter than <<, so padding plus border is doubled; panels under 60 px are
		// raised to 60.
		this.height = Resources.font.getHeight() * this.lines.length + (this.padding + this.border << 1);
		if (this.height < 60) this.height = 60;
		int y = Layout.buttonHeight;
		this.setBounds(Layout.gap, Display2.height - y - this.height - this.padding, this.width, this.height);
		// This centres the text block: at height 60 with two 14 px lines, padding 4 and border 2,
		// it gives 30 - 14 - 6 = 10.
		this.textY = (this.height >> 1) - (this.lines.length * Resources.font.getHeight() / 2) - this.padding - this.border;
	}
}
