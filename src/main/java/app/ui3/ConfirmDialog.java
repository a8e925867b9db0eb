package app.ui3;

import javax.microedition.lcdui.Image;

/**
 * A small overlay that displays a text label above the sprite and
 * switches between two actions depending on the current mode.
 */
public final class ConfirmDialog extends Sprite {
	// public fields
	/** current mode: 0 uses {@code actionStop}, any other value {@code actionStart} */
	public int mode;

	// private fields
	private String label;
	private int index;
	private int labelWidth;
	private Command2 actionStop;
	private Command2 actionStart;

	public ConfirmDialog(int x, int y, int index, String text,
	 Image image) {
		super((byte) 3, x, y, -50, -36, 103, 51, image);
		this.index = index;
		// This starts on the stop action showing the caller's text, while mode keeps its default
		// of 0.
		this.interactive = 1;
		this.actionStart = new Command2(StringTable.get(533),
		 new SendOrderAction(this, index));
		this.actionStop = new Command2(StringTable.get(537),
		 new ConfirmOrderAction(this, index));
		this.setLabel(text);
		this.handler = this.actionStop;
	}

	/**
	 * Sets the mode of this dialog.
	 *
	 * @param mode  0 for the stop action, any other value for the start action
	 * @param text  the label to display when mode is not 0
	 */
	public final void setMode(int mode, String text) {
		this.mode = mode;
		if (mode == 0) {
			this.setLabel(StringTable.get(536));
			this.handler = this.actionStop;
		} else {
			this.setLabel(text);
			// Only the active index gets the other start label, and nothing in this class restores
			// the original label.
			if (BattleScreen.activeIndex == this.index)
				this.actionStart.label = StringTable.get(542);
			this.handler = this.actionStart;
		}
	}

	private void setLabel(String text) {
		this.label = text;
		// Six extra pixels of padding; drawImage centres the box on left using half of this width.
		this.labelWidth = Assets.labelFont.stringWidth(text) + 6;
	}

	public final void drawImage() {
		super.drawImage();
		// The box sits 80 px above top and is 18 px high, and the label is drawn 2 px below the
		// box's top edge.
		SpeechBubble.drawBox(16777215, this.left - (this.labelWidth >> 1) + 2,
		 this.top - 80, this.labelWidth, 18);
		Assets.labelFont.drawString(GameCanvas.graphics, this.label,
		 this.left + 2, this.top - 78, 17);
	}
}
