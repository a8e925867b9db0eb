// Dialog showing either a wrapped message above one text field, or a list of labelled text fields.
public final class MessageDialog extends Dialog2 {
	private int itemCount = 0;
    private LabelWidget title;

    /**
     * Message wrapped to the inner width, one string per drawn line; set only in text mode.
     */
    private String[] lines;
    public TextField[] items;
    private boolean textMode = false;
    /**
     * Set only by the text-mode constructor; getItemText tests it for null to pick between this
     * field and items.
     */
    public TextField content;
    private LabelWidget[] itemLabels;

	public MessageDialog(String message, MenuCommand leftCommand, MenuCommand rightCommand, int maxChar) {
		super(8, Display2.screenHeight - Layout.rowHeight - 69 - Layout.margin, Display2.screenWidth - 16, 69);
		this.padding = Layout.margin;
		
		this.textMode = true;
        this.content = new TextField();
		// Puts the field in the last row of the inner area, below the room left for the text.
		this.content.setBounds(0, this.height - Layout.rowHeight - 2 * (this.padding + this.border), this.width - 2 * (this.padding + this.border), Layout.rowHeight);
		addChild(this.content, false);
		
		this.leftCommand = leftCommand;
		this.rightCommand = rightCommand;
		
		this.content.setMaxLength(maxChar);
		this.content.setText("");
		
		this.lines = Resources.font.wrap(message, this.width - 2 * (this.padding + this.border));
		this.body.totalHeight = this.lines.length * Resources.font.getHeight() + this.content.height + 2 * (this.padding + this.border);
		// Grows only when the needed height reaches 70, else keeps 69; for example 3 lines of 15
		// pixels, a 20-pixel field and 4 pixels of padding plus border per side give 73.
		if (this.body.totalHeight >= 70) {
			this.height = this.body.totalHeight;
		}
		focusedItem = content;
	}

	// Returns the text of the single field, or of the field at the index.
	public final String getItemText(int index) {
		// In text mode the index is ignored; in form mode it must be from 0 to itemCount - 1 or
		// the array access throws.
		if (content != null) 
		{
			return content.getText();
		}
		
		return items[index].getText();
	}

	/**
	 * chars holds each field's label and coins each field's input constraint, read pairwise; the
	 * field count comes from coins, so chars needs at least as many entries.
	 */
	public MessageDialog(String message, String[] chars, int[] coins, MenuCommand leftCommand, MenuCommand rightCommand) {
		this(message, chars, coins, null, leftCommand, rightCommand);
	}
	
	private MessageDialog(String par_message, String[] par_chars, int[] coins, int[] tag, MenuCommand par_left, MenuCommand par_right) {
		super(Display2.screenWidth / 10, 100, 4 * Display2.screenWidth / 5, 2 * Layout.rowHeight * par_chars.length + Layout.margin + Layout.softkeyHeight);
		
		this.padding = Layout.margin;
		this.itemCount = coins.length;
		this.items = new TextField[this.itemCount];

        this.itemLabels = new LabelWidget[this.itemCount];
       
		this.textMode = false;
		
		formMode = true;
		style = 2;
		
		if (par_message != null) {
            this.title = new LabelWidget(par_message, Resources.font);
			this.title.padding = 0;
			this.title.setBounds(0, 0, this.width, this.title.normalFont.getHeight() + 2);
			this.title.alignment = 17;
			addChild(this.title, false);
		}
		
		for(int i = 0; i < this.itemCount; ++i) {
			this.items[i] = new TextField(0, Layout.rowHeight + this.padding, this.width - (this.padding + this.border << 1), Layout.rowHeight);
			this.items[i].constraint = coins[i];
			
			this.itemLabels[i] = new LabelWidget(par_chars[i]);
			this.itemLabels[i].padding = 0;
			this.itemLabels[i].setBounds(0, this.padding << 1, this.width - (this.padding << 1), this.itemLabels[i].normalFont.getHeight() + 2);
			addChild(this.itemLabels[i], false);
			addChild(this.items[i], false);
		}

		this.leftCommand = par_left;
		this.rightCommand = par_right;
		this.setLayoutMode(1);
		// Needs at least one field: an empty coins array makes items[0] throw.
		focusedItem = items[0];
		// Fits content plus padding and border when it fits between header and soft keys;
		// otherwise caps at that space less 10 pixels and lets the title scroll.
		if (this.body.totalHeight < Display2.screenHeight - Layout.softkeyHeight - Layout.headerHeight) {
			this.height = this.body.totalHeight + (this.border + this.padding << 1);
		} else {
			if (this.title != null) {
				this.title.scrolling = true;
			}
			this.height = Display2.screenHeight - Layout.softkeyHeight - Layout.headerHeight - 10;
		}
		
		this.top = (Display2.screenHeight - this.height) / 2;
		if (this.body.totalHeight > this.height) {
			scrollable = true;
		}
	}
	
	public final void paint() {
		super.paint();
		// Form mode draws a one-pixel rule as two gradients meeting at the middle, edge colour to
		// white and back; y follows -scrollY so it moves with the content.
		if (!textMode) {
			if (Layout.theme == 0) {
                GradientPainter.drawGradientFill(Display2.graphics, Layout.themeColor, 0xffffffff, this.padding, -scrollY + Layout.rowHeight - 6, (this.width >> 1) - this.padding, 1, true);
                GradientPainter.drawGradientFill(Display2.graphics, 0xffffffff, Layout.themeColor, (this.width >> 1) - this.padding, -scrollY + Layout.rowHeight - 6, (this.width >> 1) - this.padding, 1, true);

			} else {
                GradientPainter.drawGradientFill(Display2.graphics, 0x4b779a, 0xffffffff, this.padding, -scrollY + Layout.rowHeight - 6, (this.width >> 1) - this.padding, 1, true);
                GradientPainter.drawGradientFill(Display2.graphics, 0xffffffff, 0x4b779a, (this.width >> 1) - this.padding, -scrollY + Layout.rowHeight - 6, (this.width >> 1) - this.padding, 1, true);

			}
		} else {
            // Centres the text block above the field: half the field's y minus half the text
            // height, so a field at y 40 with two 15-pixel lines starts at 20 - 15 = 5.
            int lineY = (this.content.y >> 1) - ((this.lines.length * Resources.font.getHeight()) >> 1);

			for(int line = 0; line < this.lines.length; ++line) {
				Resources.font.drawString(Display2.graphics, this.lines[line], (this.width >> 1) - this.padding - this.border, lineY, 17);
				lineY += Resources.font.getHeight();
			}
		}
	}
}
