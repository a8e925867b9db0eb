/**
 * Non-selectable 30 by 4 widget that paints a one-pixel line as two cached gradient calls between
 * 0x4B779A and -1, mirrored across the middle, each (width - 4) / 2 wide starting at x 2.
 */
public final class SeparatorPanel extends Widget
{
	public SeparatorPanel()
	{
		super();
		this.preferredSize.height = 4;
		this.preferredSize.width = 30;
		this.height = this.preferredSize.height;
		this.width = this.preferredSize.width;
		this.selectable = false;
	}
	
	public final void paint()
	{
		GradientPainter.paintCachedGradient(MainCanvas.graphics, 0x4B779A, -1, 2, 0, (this.width - 4) >> 1, 1, true);
		GradientPainter.paintCachedGradient(MainCanvas.graphics, -1, 0x4B779A, 2 + ((this.width - 4) >> 1), 0, (this.width - 4) >> 1, 1, true);
	}
}
