package game;

public final class InfoBox extends BaseScreen {

	public int type = 0;
	private String[] lines;
	private int textY;
	private int iconOffset;
	private int iconHeight;
	private byte frame = 0;

	public InfoBox(String text, Command2 c1, Command2 c2, Command2 c3, int typ) {
		this.gap = Layout.gap;
		this.centerCommand = c1 == null ? this.defaultCommand : c1;
		this.leftCommand = c2 == null ? this.defaultCommand : c2;
		this.rightCommand = c3 == null ? this.defaultCommand : c3;

		this.type = typ;
		if (typ == 2) {
			this.iconOffset = Resources.frames.frameWidth >> 2;
			this.iconHeight = Resources.frames.frameHeight;
		} else if (typ == 1) {
			this.modal = true;
		}

		this.boxWidth = Display2.width - (Layout.gap << 1);
		this.rect.width = this.boxWidth - 2 * this.gap;
		this.lines = Resources.font.wrap(text, this.boxWidth - (typ == 2 ? this.iconOffset + this.gap + this.innerPadding : 2 * (this.gap + this.innerPadding)));
		this.boxHeight = (Resources.font.getHeight() * this.lines.length) + ((this.gap + this.innerPadding) << 1);
		if (this.boxHeight < 60) {
			this.boxHeight = 60;
		}
		final int bottomGap = Layout.bottomGap;
		this.setBounds(Layout.gap, Display2.height - bottomGap - this.boxHeight - this.gap, this.boxWidth, this.boxHeight);
		this.textY = (this.boxHeight >> 1) - ((this.lines.length * Resources.font.getHeight()) / 2) - this.gap - this.innerPadding;
	}

	public final void paint() {
		if (this.type == 1) {
			Display2.graphics.setColor(Layout.backgroundColor);
			Display2.graphics.fillRect(2, 2, this.boxWidth - 4, this.boxHeight - 4);
		} else {
			super.paint();
		}
	}

	public final void paintContent() {
		super.paintContent();
		if (this.type == 2) {
			Resources.frames.drawRegionFrame(Display2.graphics, this.frame, this.gap, (this.boxHeight >> 1) - (this.iconHeight >> 1) - this.gap, 0, 0);
		}
		int i = 0;
		int yy = this.textY;
		while (i < this.lines.length) {
			Resources.font.drawString(Display2.graphics, this.lines[i], ((this.boxWidth + (this.type == 2 ? this.iconOffset + this.gap : 0)) >> 1) - (this.gap << 1), yy, 17);
			i++;
			yy += Resources.font.getHeight();
		}
	}

	public final void update() {
		super.update();
		if (this.type != 2 || (Display2.tick % 2) != 0) {
			return;
		}
		this.frame++;
		if (this.frame == Resources.frames.frameCount) {
			this.frame = 0;
		}
	}

}
