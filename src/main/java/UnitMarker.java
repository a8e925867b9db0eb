/*
 * Button that, in mode 1 of its Dialog3, overlays a marker for its Item: one image when the item
 * is marked, another for items of a different team, plus a label when more than one are stacked.
 */
import javax.microedition.lcdui.Graphics;

public final class UnitMarker extends Button
{
	private int markerWidth;
	int stackCount;
	String label;
	
	private final Dialog3 state;
	
	public UnitMarker(Dialog3 state, final String name, final Font font)
	{
		super(name, font);
		this.state = state;
		this.markerWidth = Assets.images.markerImage.getWidth();
		Assets.images.markerImage.getHeight();
	}
	
	public final void paint()
	{
		super.paint();
		final Item u;
		switch (this.state.mode)
		{
			case 1:
				u = (Item) entry.data;
				if (u.marked)
					MainCanvas.graphics.drawImage(Assets.images.markerImage, width - this.markerWidth - (Layout.margin << 1), Layout.margin << 1, 0);
				else if (u.teamId != Game.player.teamId && u.teamId != -1)
					MainCanvas.graphics.drawImage(Assets.images.otherMarkerImage, width - Assets.images.otherMarkerImage.getWidth() - (Layout.margin << 1), Layout.margin << 1, 0);
				// The stack label is centered one margin above the bottom edge.
				if (this.stackCount > 1)
					Assets.labelFont.drawString(MainCanvas.graphics, this.label, width >> 1, height - Assets.labelFont.getHeight() - Layout.margin, Graphics.HCENTER | Graphics.TOP);
				break;
		}
	}
}
