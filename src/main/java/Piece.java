/*
 * Menu pieces arranged in a four-way cross that slide from a home offset toward a target offset
 * and draw either an image or a boxed text label. resetPositions loads both offsets from one of
 * two tables into four pieces and restarts their motion; each draw call then halves the remaining
 * distance before drawing relative to (x0, y0), bobbing the piece when selected.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Piece
{
	public MenuCommand data;
	private int posX, posY;
	private int homeX, homeY;
	private int targetX, targetY;
	private String text;
	private byte mode;  /* 0 = picture, 1 = text */
	private Image image;
	
	private static byte[][] shortOffsets;
	private static byte[][] longOffsets;

	public byte moving;
	public boolean selected = false, visible = true;
	
	static
	{
		Static.regClass(24);
		cinitclone();
	}
	
	public final void setData(final MenuCommand data)
	{
		this.mode = 1;
		this.visible = true;
		this.data = data;
		this.text = data.label;
	}
	
	public final void setImage(final Image image, final MenuCommand data)
	{
		this.mode = 0;
		this.visible = true;
		this.image = image;
		this.data = data;
	}
	
	public static void resetPositions(final Piece[] p, final int retractMode)
	{
		// Mode 0 uses the long table and mode 2 the short one; any other mode keeps the current
		// offsets but still restarts motion from home, and p needs at least four pieces.
		if (retractMode == 0)
		{
			for (int n = 0; n < 4; n++)
			{
				// Each row holds home x, home y, target x and target y for the up, right, down and
				// left piece in that order.
				p[n].homeX = longOffsets[n][0];
				p[n].homeY = longOffsets[n][1];
				p[n].targetX = longOffsets[n][2];
				p[n].targetY = longOffsets[n][3];
			}
		}
		else if (retractMode == 2)
		{
			for (int n = 0; n < 4; n++)
			{
				p[n].homeX = shortOffsets[n][0];
				p[n].homeY = shortOffsets[n][1];
				p[n].targetX = shortOffsets[n][2];
				p[n].targetY = shortOffsets[n][3];
			}
		}
		for (int n = 0; n < 4; n++)
		{
			p[n].posX = p[n].homeX;
			p[n].posY = p[n].homeY;
			p[n].moving = 1;
		}
	}
	
	public final void draw(final int x0, final int y0)
	{
		// animate motion
		if (moving == 1)
		{
			// Halving the gap eases the motion: from 15 toward 45 it goes 30, 37, 41, 43, 44 and
			// stops when the step shifts to 0, while from -15 toward -45 it reaches -45 because >>
			// rounds down.
			int dx = (targetX - posX) >> 1;
			int dy = (targetY - posY) >> 1;
			posX += dx;
			posY += dy;
			if (dx == 0 && dy == 0)
				moving = 0;
		}
		
		// draw piece
		int x = x0 + posX;
		// Selected pieces bob by 0, 1, 2, 3, 2, 1 pixels over each six-frame cycle.
		int y = y0 + posY + (this.selected ? (
			((MainCanvas.frameCount % 6) < 3) ?
			(MainCanvas.frameCount % 6) :
			(6 - (MainCanvas.frameCount % 6))) : 0);
		MainCanvas.graphics.translate(x, y);
		if (this.mode == 0)
			MainCanvas.graphics.drawImage(this.image, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
		else
		{
			// The label box is 18 pixels wider than the text and 18 high, with the text 10 pixels
			// above the anchor.
			int w = Assets.plainFont.measureWidth(this.text) + 18;
			TextBubble.drawBox(0xffffff, posX - (w >> 1), posY - 2 - 10, w, 18);
			if (this.selected)
				Assets.highlightFont.drawString(MainCanvas.graphics, this.text, posX, posY - 10, Graphics.HCENTER | Graphics.TOP);
			else
				Assets.plainFont.drawString(MainCanvas.graphics, this.text, posX, posY - 10, Graphics.HCENTER | Graphics.TOP);
		}
		MainCanvas.graphics.translate(-x, -y);
	}

	public static void cinitclone()
	{
		shortOffsets = new byte[][]{{0, -5, 0, -20}, {5, 0, 25, 0}, {0, 5, 0, 20}, {-5, 0, -25, 0}};
		longOffsets = new byte[][]{{0, -15, 0, -35}, {15, 0, 45, 0}, {0, 15, 0, 35}, {-15, 0, -45, 0}};
	}

	/**
	 * After clears, resetPositions with mode 0 or 2 needs cinitclone to rebuild both tables first.
	 */
	public static void clears() {
		shortOffsets = null;
		longOffsets = null;
	}
}
