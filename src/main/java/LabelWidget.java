import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabelWidget extends Widget {
	public String text;
	public TileSheet icon;
	public int iconFrame = 0;
	public byte iconState = 0;
	public boolean animated = false;
	
	public int alignment = Graphics.TOP | Graphics.LEFT;
	public int layoutMode = 0x8;
	
	private int iconGap = 2;
	
	private int scrollOffset = 0;
	private int scrollRange = 0;
	
	private boolean scrollPending = false;
	private boolean autoScroll = true;
	
	public Font normalFont = Resources.defaultFont;
	public Font focusFont = Resources.defaultFont;
	
	private boolean pendingLayout = false;
	
	public byte scrollMode = 0;
	
	// Scroll timing state
	private long scrollStartTime;
	private long scrollDelay = -1L;
	private long pauseStartTime;
	private long pauseDelay = -1L;
	
	/**
	 * Create an empty LabelWidget
	 */
	public LabelWidget() {
		;
	}
	
	/**
	 * Create a LabelWidget with the given text
	 * 
	 * @param text
	 */
	public LabelWidget(String text) {
		this(text,
				Layout.theme == 0 ? Resources.smallFont : Resources.defaultFont);
	}
	
	/**
	 * Create a LabelWidget with the given text and font
	 * 
	 * @param s
	 * @param font
	 */
	public LabelWidget(String s, Font font) {
		this(s, font, font);
	}
	
	private LabelWidget(String s, Font font, Font f2) {
		normalFont = font;
		focusFont = f2 == null ? font : f2;
		padding = Layout.margin;
		this.setText(s);
		centered = false;
	}
	
	private void updateSize() {
		size.height = Math.max(normalFont.getHeight(), focusFont.getHeight());
		if (text != null)
			size.width = Math.max(normalFont.stringWidth(text), focusFont
					.stringWidth(text));
		if (icon != null) {
			size.width += icon.frameWidth + iconGap;
			size.height = Math.max(icon.frameHeight, size.height);
		}
		height = size.height + (padding + border << 1);
		width = size.width + (padding + border << 1);
	}
	
	/**
	 * Set the label's text
	 * 
	 * @param s
	 */
	public final void setText(String s) {
		text = s;
		updateSize();
	}
	
	public final void setFonts(Font font, Font f2) {
		normalFont = font;
		focusFont = f2 == null ? font : f2;
		updateSize();
	}
	
	public final void setIcon(Image icon) {
		if (icon == null)
			return;
		setIconSized(icon, new Dimensions(icon.getWidth(), icon.getHeight()),
				false);
	}
	
	public final void setIconSized(Image i, Dimensions size, boolean isBackBuffered) {
		if (i == null)
			return;
		icon = new TileSheet(i, size.width, size.height, isBackBuffered);
		iconFrame = 0;
		this.size = new Dimensions(size.width, size.height);
	}
	
	public void paint() {
		if (icon == null && (text == null || text.length() == 0)) {
			(mirrored ? focusFont : normalFont)
					.drawString(
							Display2.graphics,
							"",
							alignment == (Graphics.TOP | Graphics.HCENTER) ? ((width >> 1) - padding)
									: scrollOffset, 0, alignment);
			return;
		}
		
		int cx = Display2.graphics.getClipX();
		int cy = Display2.graphics.getClipY();
		int ch = Display2.graphics.getClipHeight();
		int cw = Display2.graphics.getClipWidth();
		
		if (icon != null) {
			if (text == null || "".equals(text)) {
				int ix = (width >> 1) - padding - border;
				int iy = (height >> 1) - padding - border;
				int itop = animated
						&& (iconState == 2 || iconState == 4)
						&& Display2.frameCounter % 12 == 0 ? 2
						: 0;
				icon.paintFrame(Display2.graphics, iconFrame, ix, iy + itop, 0,
						Graphics.HCENTER | Graphics.VCENTER);
				return;
			}
			
			if (layoutMode == 0x20) // icon above the text
			{
				int itextHeight = Math.max(normalFont.getHeight(), focusFont
						.getHeight());
				int ix = (width >> 1) - padding - border;
				int iy = (height - (padding + border << 1)
						- itextHeight >> 1);
				int itop = animated
						&& (iconState == 2 || iconState == 4)
						&& Display2.frameCounter % 12 == 0 ? 2
						: 0;
				icon.paintFrame(Display2.graphics, iconFrame, ix, iy + itop, 0,
						Graphics.HCENTER | Graphics.VCENTER);
				
			} else {
				int ix = layoutMode == 0x4 // icon on the right
				? (width - (padding + border << 1)) : 1;
				int itop = animated
						&& (iconState == 2 || iconState == 4)
						&& Display2.frameCounter % 12 == 0 ? 2
						: 0;
				icon.paintFrame(Display2.graphics, iconFrame, ix, itop, 0,
						layoutMode == 0x8 ? Graphics.TOP | Graphics.LEFT :
								Graphics.TOP | Graphics.RIGHT);
				
				if (layoutMode == 0x8) // icon on the left
					Display2.graphics.clipRect(icon.frameWidth, 0, width
							- icon.frameWidth - (padding << 1) - iconGap,
							height);
				else if (layoutMode == 0x4) // icon on the right
					Display2.graphics.clipRect(0, 0, width
							- icon.frameWidth - (padding << 1) - iconGap,
							height);
			}
		}
		
		if (alignment == (Graphics.TOP | Graphics.RIGHT)) {
			if (icon == null) {
				(mirrored ? focusFont : normalFont)
						.drawString(
								Display2.graphics,
								text,
								width - (padding << 1),
								(height >> 1)
										- (centered ? focusFont.getHeight() >> 1
												: normalFont.getHeight() >> 1)
										- Layout.margin, alignment);
			} else {
				(mirrored ? focusFont : normalFont)
						.drawString(
								Display2.graphics,
								text,
								layoutMode == 0x8
								? (width - (padding << 1))
										: (width - (padding << 1))
												- icon.frameWidth + iconGap,
								(height >> 1)
										- (centered ? focusFont.getHeight() >> 1
												: normalFont.getHeight() >> 1)
										- Layout.margin, alignment);
			}
		} else {
			int tx = alignment == (Graphics.TOP | Graphics.HCENTER) ? (width >> 1) - padding
					- border
					: layoutMode == 0x8
							? (scrollOffset + (icon == null ? 0
									: icon.frameWidth + iconGap))
							: (width >> 1)
									- (mirrored ? focusFont : normalFont)
											.stringWidth(text)
									- Layout.margin;
			
			int textHeight = Math.max(normalFont.getHeight(), focusFont
					.getHeight());
			
			int ty = layoutMode == 0x20
			? ((height - (border + padding << 1) - textHeight))
					: ((height >> 1)
							- ((mirrored ? focusFont : normalFont).getHeight() >> 1) - Layout.margin);
			
			(mirrored ? focusFont : normalFont).drawString(Display2.graphics,
					text, tx, ty, alignment);
		}
		Display2.graphics.setClip(cx, cy, cw, ch);
		
	}
	
	/**
	 * Paint the LabelWidget's background
	 * 
	 */
	public void paintBackground() {
		if (scrollMode == 1) {
			if (Layout.theme == 0)
				Display2.graphics.setColor(Layout.backgroundColor);
			else
				Display2.graphics.setColor(0x0C3E88);
			
			Display2.graphics.fillRect(0, 0, width, height);
		}
	}
	
	/**
	 * Compute how far the text overflows the label and, if it does, start the
	 * delay before scrolling.
	 */
	public final void updateScrollRange(long anchor) {
		LabelWidget me = this;
		int textWidth = focusFont.stringWidth(me.text);
		if (me.scrollMode == 0)
			me.scrollRange = textWidth
			- (me.width - (me.padding << 1) - (me.icon == null ? 0
					: (me.alignment == Graphics.HCENTER ? 0
							: me.iconGap + me.icon.frameWidth)));
		else
			me.scrollRange = textWidth;
		
		boolean needsScroll = me.scrollRange > 0 && me.width > 0;
		
		if (needsScroll) {
			this.scrollStartTime = System.currentTimeMillis();
			this.scrollDelay = 1000L;
		}
	}
	
	private void scheduleScroll(int delay) {
		scrollPending = false;
		pauseStartTime = System.currentTimeMillis();
		pauseDelay = delay;
	}
	
	public void update() {
		super.update();
		
		long now = System.currentTimeMillis();
		
		// Check scroll delay timer
		if (scrollDelay != -1L && now - scrollStartTime >= scrollDelay) {
			scrollDelay = -1L;
			scrollPending = true;
		}
		
		// Check pause delay timer
		if (pauseDelay != -1L && now - pauseStartTime >= pauseDelay) {
			pauseDelay = -1L;
			if (scrollMode == 1)
				targetY = -height;
			else
				scrollOffset = 0;
		}
		
		if (scrollPending && positionY == targetY && anchorId == targetAnchorId) {
			scrollOffset -= 2;
			
			if (scrollOffset < -scrollRange) {
				scheduleScroll(1000);
			}
		}
		
		if (positionY <= -height) {
			BaseScreen.currentWidget = null;
		}
		if (Display2.frameCounter % 3 == 0) {
			if (icon != null && animated && iconState != 1
					&& iconState != 4) {
				iconFrame++;
				if (iconFrame >= icon.frameCount)
					iconFrame = 0;
			}
		}
	}
	
	/**
	 * Start the scroll delay when the label is shown
	 * 
	 */
	public void onShow() {
		super.onShow();
		if (autoScroll)
			updateScrollRange(1000);
	}
	
	public void onHide() {
		super.onHide();
		
		if (autoScroll && scrollPending) {
			scheduleScroll(0);
		}
	}
}
