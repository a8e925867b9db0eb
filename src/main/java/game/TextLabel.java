/*
 * Sizes the label from its text, both fonts and the icon, then paints them into Display2.graphics
 * according to alignment and textAlign. Scrolling uses two timers polled in update(). onShow calls
 * updateScrollRange, which arms a one-second delay. When that delay expires, scrollPending is set
 * and the offset shrinks each update until the overflow has passed. A pause follows and then
 * resets the offset. In banner mode the pass repeats until the pass count reaches lines, after
 * which targetY moves the label above the screen.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One line of text with an optional icon; text wider than the label scrolls
 * (marquee) while the label has the focus. scrollMode 1 is the message banner:
 * it fills its background and slides away after the text has scrolled by.
 */
public class TextLabel extends Widget {
	public String text;
	public SpriteSheet icon;
	public int iconFrame = 0;
	public byte iconState = 0;
	public boolean animated = false;
	
	public int alignment = Graphics.TOP | Graphics.LEFT;
	/**
	 * The branches in paint treat 0x8 as icon on the left, 0x4 as icon on the right, and 0x20 as
	 * icon above the text.
	 */
	public int textAlign = 0x8;
	
	private int iconGap = 2;
	
	/**
	 * The text's x shift while scrolling: it starts at 0 and decreases until it passes
	 * -scrollRange.
	 */
	private int scrollOffset = 0;
	/**
	 * The number of pixels the text must travel. If it is zero or less, no scroll is armed.
	 */
	private int scrollRange = 0;
	
	private boolean scrollPending = false;
	public boolean scrolling = true;
	
	public Font normalFont = Resources.mainFont;
	public Font focusFont = Resources.mainFont;
	
	/** Banner (scrollMode 1): passes of the text before it slides away. */
	public int lines = 1;
	private int passes = 0;
	
	public byte scrollMode = 0;
	
	// Scroll timing state
	private long scrollStartTime;
	/**
	 * A value of -1 means this timer is off. The same holds for pauseDelay.
	 */
	private long scrollDelay = -1L;
	private long pauseStartTime;
	/**
	 * A pause of 0 ends on the next update without restarting the scroll.
	 */
	private long pauseDelay = -1L;
	
	/**
	 * Create an empty TextLabel
	 */
	public TextLabel() {
		;
	}
	
	/**
	 * Create a TextLabel with the given text
	 * 
	 * @param text
	 */
	public TextLabel(String text) {
		// Theme 0 uses the small font, and every other theme uses the main font.
		this(text,
				Layout.themeId == 0 ? Resources.smallFont : Resources.mainFont);
	}
	
	/**
	 * Create a TextLabel with the given text and font
	 * 
	 * @param s
	 * @param font
	 */
	public TextLabel(String s, Font font) {
		this(s, font, font);
	}
	
	private TextLabel(String s, Font font, Font f2) {
		normalFont = font;
		focusFont = f2 == null ? font : f2;
		padding = Layout.gap;
		this.setText(s);
		focusable = false;
	}
	
	private void updateSize() {
		// Sizing takes the larger of the two fonts, so switching fonts on focus never resizes the
		// label. A null text keeps the previous content width.
		contentSize.height = Math.max(normalFont.getHeight(), focusFont.getHeight());
		if (text != null)
			contentSize.width = Math.max(normalFont.stringWidth(text), focusFont
					.stringWidth(text));
		if (icon != null) {
			contentSize.width += icon.frameWidth + iconGap;
			contentSize.height = Math.max(icon.frameHeight, contentSize.height);
		}
		// Here + binds before <<, so the outer size adds twice (padding + border). For example,
		// content 40 with padding 2 and border 1 gives 46.
		height = contentSize.height + (padding + border << 1);
		width = contentSize.width + (padding + border << 1);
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
		setIconSized(icon, new Size(icon.getWidth(), icon.getHeight()),
				false);
	}
	
	/**
	 * contentSize becomes the frame size here, and the icon restarts at frame 0.
	 */
	public final void setIconSized(Image i, Size size, boolean isBackBuffered) {
		if (i == null)
			return;
		icon = new SpriteSheet(i, size.width, size.height, isBackBuffered);
		iconFrame = 0;
		this.contentSize = new Size(size.width, size.height);
	}
	
	public void paint() {
		if (icon == null && (text == null || text.length() == 0)) {
			(focused ? focusFont : normalFont)
					.drawString(
							Display2.graphics,
							"",
							alignment == (Graphics.TOP | Graphics.HCENTER) ? ((width >> 1) - padding)
									: scrollOffset, 0, alignment);
			return;
		}
		
		// The clip is saved here because the icon branches narrow it with clipRect, and it is
		// restored at the end of paint.
		int cx = Display2.graphics.getClipX();
		int cy = Display2.graphics.getClipY();
		int ch = Display2.graphics.getClipHeight();
		int cw = Display2.graphics.getClipWidth();
		
		if (icon != null) {
			if (text == null || "".equals(text)) {
				int ix = (width >> 1) - padding - border;
				int iy = (height >> 1) - padding - border;
				// An animated icon in state 2 or 4 drops 2 px on frames divisible by 12.
				int itop = animated
						&& (iconState == 2 || iconState == 4)
						&& Display2.frame % 12 == 0 ? 2
						: 0;
				icon.drawRegionFrame(Display2.graphics, iconFrame, ix, iy + itop, 0,
						Graphics.HCENTER | Graphics.VCENTER);
				return;
			}
			
			if (textAlign == 0x20) // icon above the text
			{
				int itextHeight = Math.max(normalFont.getHeight(), focusFont
						.getHeight());
				int ix = (width >> 1) - padding - border;
				// Centres the icon in the space above the text row. For example, height 40,
				// padding + border 3 and text 12 give (40 - 6 - 12) >> 1 = 11.
				int iy = (height - (padding + border << 1)
						- itextHeight >> 1);
				int itop = animated
						&& (iconState == 2 || iconState == 4)
						&& Display2.frame % 12 == 0 ? 2
						: 0;
				icon.drawRegionFrame(Display2.graphics, iconFrame, ix, iy + itop, 0,
						Graphics.HCENTER | Graphics.VCENTER);
				
			} else {
				int ix = textAlign == 0x4 // icon on the right
				? (width - (padding + border << 1)) : 1;
				int itop = animated
						&& (iconState == 2 || iconState == 4)
						&& Display2.frame % 12 == 0 ? 2
						: 0;
				icon.drawRegionFrame(Display2.graphics, iconFrame, ix, itop, 0,
						textAlign == 0x8 ? Graphics.TOP | Graphics.LEFT :
								Graphics.TOP | Graphics.RIGHT);
				
				// Confines the text to the area beside the icon, so that scrolled text cannot draw
				// over it.
				if (textAlign == 0x8) // icon on the left
					Display2.graphics.clipRect(icon.frameWidth, 0, width
							- icon.frameWidth - (padding << 1) - iconGap,
							height);
				else if (textAlign == 0x4) // icon on the right
					Display2.graphics.clipRect(0, 0, width
							- icon.frameWidth - (padding << 1) - iconGap,
							height);
			}
		}
		
		if (alignment == (Graphics.TOP | Graphics.RIGHT)) {
			if (icon == null) {
				(focused ? focusFont : normalFont)
						.drawString(
								Display2.graphics,
								text,
								width - (padding << 1),
								(height >> 1)
										- (focused ? focusFont.getHeight() >> 1
												: normalFont.getHeight() >> 1)
										- Layout.gap, alignment);
			} else {
				(focused ? focusFont : normalFont)
						.drawString(
								Display2.graphics,
								text,
								textAlign == 0x8
								? (width - (padding << 1))
										: (width - (padding << 1))
												- icon.frameWidth + iconGap,
								(height >> 1)
										- (focused ? focusFont.getHeight() >> 1
												: normalFont.getHeight() >> 1)
										- Layout.gap, alignment);
			}
		} else {
			// scrollOffset only affects the text when alignment is not centred and textAlign is
			// 0x8. In that case the icon width plus the gap is added to it.
			int tx = alignment == (Graphics.TOP | Graphics.HCENTER) ? (width >> 1) - padding
					- border
					: textAlign == 0x8
							? (scrollOffset + (icon == null ? 0
									: icon.frameWidth + iconGap))
							: (width >> 1)
									- (focused ? focusFont : normalFont)
											.stringWidth(text)
									- Layout.gap;
			
			int textHeight = Math.max(normalFont.getHeight(), focusFont
					.getHeight());
			
			// With the icon above, the text sits at the bottom of the content area.
			int ty = textAlign == 0x20
			? ((height - (border + padding << 1) - textHeight))
					: ((height >> 1)
							- ((focused ? focusFont : normalFont).getHeight() >> 1) - Layout.gap);
			
			(focused ? focusFont : normalFont).drawString(Display2.graphics,
					text, tx, ty, alignment);
		}
		Display2.graphics.setClip(cx, cy, cw, ch);
		
	}
	
	/**
	 * Paint the TextLabel's background
	 * 
	 */
	public void paintBackground() {
		// Only banners fill their background. Theme 0 uses Layout.backgroundColor.
		if (scrollMode == 1) {
			if (Layout.themeId == 0)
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
		TextLabel me = this;
		int textWidth = focusFont.stringWidth(me.text);
		// The overflow is measured with focusFont. For example, text 120 px in a width of 100 with
		// padding 2 and no icon leaves 120 - 96 = 24 px. Banners use the whole text width so the
		// text scrolls fully out of view.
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
	
	/**
	 * Stops the scroll and starts a pause that update() will pick up.
	 */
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
			boolean resume = pauseDelay > 0L;
			pauseDelay = -1L;
			// A banner slides off after lines passes. Otherwise the offset resets. Only banners
			// with a positive pause resume, so mode 0 stays at the start until updateScrollRange
			// is called again.
			if (scrollMode == 1 && ++passes >= lines)
				targetY = -height;
			else {
				scrollOffset = 0;
				scrollPending = resume && scrollMode == 1;
			}
		}
		
		// The text only moves while the label rests at its target, never while it slides. With a
		// range of 24, the 13th step reaches -26, which is below -24, so the pause begins.
		if (scrollPending && y == targetY && x == targetX) {
			scrollOffset -= 2;
			
			if (scrollOffset < -scrollRange) {
				scheduleScroll(1000);
			}
		}
		
		// Once the label is fully above the top, the shared banner reference is cleared.
		if (y <= -height) {
			NavigableScreen.messageBanner = null;
		}
		// Every third frame, an animated icon advances and wraps to 0, except in states 1 and 4.
		if (Display2.frame % 3 == 0) {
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
		if (scrolling)
			updateScrollRange(1000);
	}
	
	public void onHide() {
		super.onHide();
		
		// Hiding mid-scroll arms a zero pause. On the next update the offset resets without
		// resuming, or a banner counts the pass.
		if (scrolling && scrollPending) {
			scheduleScroll(0);
		}
	}
}
