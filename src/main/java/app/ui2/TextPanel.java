package app.ui2;

/**
 * An alert showing wrapped text. Mode 2 adds an animated icon to the left of
 * the text; mode 1 paints a flat background instead of the default one.
 */
public final class TextPanel extends Alert {
	    public int mode = 0;

	    private String[] lines;
	    private int textY;
	    private int iconOffset;
	    private int iconWidth;

	    private byte frame = 0;

	    /** Creates a text panel with the given message and optional softkeys. */
	    public TextPanel(String text, MenuCommand softLeft, MenuCommand fire, MenuCommand softRight, int mode) {
	        padding = Layout.margin;
	        // Missing softkeys become emptyCommand, so the key fields are never null.
	        leftKey = softLeft == null ? emptyCommand : softLeft;
	        fireKey = fire == null ? emptyCommand : fire;
	        rightKey = softRight == null ? emptyCommand : softRight;

	        this.mode = mode;

	        if (mode == 2) {
	            // iconOffset is a quarter of loadingIcon.width; iconWidth takes its height.
	            iconOffset = Resources.loadingIcon.width >> 2;
	            iconWidth = Resources.loadingIcon.height;
	        } else if (mode == 1) {
	            plainStyle = true;
	        }

	        // Compute panel dimensions
	        width = Screen.width - (Layout.margin << 1);
	        textArea.lineWidth = width - (padding << 1);

	        // Wrap the message once and subtract padding
	        lines = Resources.font.wrap(text, width - (mode == 2 ? (iconOffset + padding + border) : ((padding + border) << 1)));

	        // Place the alert just above the softkey bar
	        height = (padding + border << 1) + Resources.font.lineHeight() * lines.length;
	        // Height is (padding + border) * 2 plus the lines, since + binds before <<, with a
	        // minimum of 60 px.
	        if (height < 60) height = 60;
	        int bottomPad = Layout.softBarHeight;
	        // The bottom edge sits padding above the softkey bar.
	        int top = Screen.height - bottomPad - height - padding;
	        // textY below centers the text block and then lifts it by padding + border, e.g.
	        // height 60, two 14 px lines, padding 4, border 2: 30 - 14 - 6 = 10.
	        setBounds(Layout.margin, top, width, height);

	        // Pre-compute text position
	        textY = (height >> 1) - lines.length * Resources.font.lineHeight() / 2 - padding - border;
	    }

	    /** Paints the alert background; mode 1 uses a flat fill. */
	    public final void paintBackground() {
	        if (mode == 1) {
	        	Screen.graphics.setColor(Layout.panelColor);
	        	// The fill leaves a 2 px edge on each side of the panel.
	        	Screen.graphics.fillRect(2, 2, width - 4, height - 4);
	        } else {
	            super.paintBackground();
	        }
	    }

	    /** Renders the wrapped text lines and, in mode 2, the animated icon. */
	    public final void paintText() {
	        super.paintText();

	        if (mode == 2) {
	        	// Centers the icon vertically, using iconWidth as its height.
	        	Resources.loadingIcon.paint(Screen.graphics, this.frame, padding, (height >> 1) - (iconWidth >> 1) - padding, 0, 0);
	        }

	        int ty = this.textY;

	        int s = 0;
	        while (s < lines.length) {
	            // Because + binds before >>, x = (width + shift) / 2 - 2 * padding; mode 2 moves
	            // the center right. 17 is HCENTER | TOP. Example: width 220, iconOffset 8, padding
	            // 4 gives 116 - 8 = 108.
	            Resources.font.drawString(Screen.graphics, lines[s++], (width + (mode == 2 ? (iconOffset + padding) : 0) >> 1) - (padding << 1), ty, 17);
	            ty += Resources.font.lineHeight();
	        }
	    }

	    /** Advances animated state each game tick. */
	    public final void tick() {
	        super.tick();

	        // The icon advances every second frame and wraps at loadingIcon.frames.
	        if (mode == 2 && Screen.frameCount % 2 == 0) {
	            frame++;

	            if (frame == Resources.loadingIcon.frames) {
	                frame = 0;
	            }
	        }
	    }
	}
