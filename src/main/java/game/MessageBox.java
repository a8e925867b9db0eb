/*
 * Modal input box with two layouts chosen by constructor. The compact form shows a wrapped message
 * above one InputField near the screen bottom and draws the lines itself in paint. The option form
 * stacks a TextLabel and an InputField per entry under an optional title, lets layout(1) place
 * them, then sizes and centres itself, scrolling when content is too tall. getOptionText reads
 * back the typed text.
 */
package game;

public final class MessageBox extends BaseScreen
{
    /**
     * Message wrapped to the inner width; only the compact form sets it.
     */
    private String[] lines;
    public InputField titleLabel;
    public InputField[] optionLabels;
    private TextLabel[] optionTexts;
    private TextLabel titleText;
    private int optionCount = 0;
    /**
     * Selects the drawing branch in paint.
     */
    private boolean compact = false;

    public MessageBox(String message, Command2 rightCommand, Command2 leftCommand, int maxLength)
    {
        // Fixed height 69 at x 8, placed so its bottom ends lineHeight + gap above the screen
        // bottom.
        super(8, Display2.height - Layout.lineHeight - 69 - Layout.gap, Display2.width - 16, 69);
        this.padding = Layout.gap;
        this.compact = true;

        titleLabel = new InputField();
        this.titleLabel.setBounds(0, this.height - (Layout.lineHeight + 2 * (this.padding + border)), this.width - 2 * (this.padding + border), Layout.lineHeight);
        this.addComponent(titleLabel, false);
        this.rightCommand = rightCommand;
        this.leftCommand = leftCommand;

        titleLabel.setInputMode(maxLength);
        titleLabel.setText("");
        lines = game.Resources.font.wrap(message, this.width - 2 * (this.padding + border));
        // Text block plus field plus padding and border on both sides; e.g. 3 lines of 12 px, a 20
        // px field, padding 4 and border 1 give 66, under 70, so height stays 69.
        this.contentSize.height = (lines.length * game.Resources.font.getHeight()) + titleLabel.height + 2 * (padding + border);

        if (this.contentSize.height >= 70)
        {
            this.height = this.contentSize.height;
        }

        focusedChild = titleLabel;
    }

    public MessageBox(String message, String[] options, int[] maxLengths, Command2 rightCommand, Command2 leftCommand)
    {
        this(message, options, maxLengths, null, rightCommand, leftCommand);
    }

    private MessageBox(String message, String[] options, int[] maxLengths, int[] inputModes, Command2 rightCommand, Command2 leftCommand)
    {
        // This height is only a first guess from options.length; it is replaced after layout(1).
        super(Display2.width / 10, 100, 4 * Display2.width / 5, Layout.lineHeight * 2 * options.length + Layout.gap + Layout.margin);
        this.padding = Layout.gap;
        // Field count comes from maxLengths, so options needs at least that many entries, and at
        // least one for the focus set below.
        this.optionCount = maxLengths.length;
        optionLabels = new InputField[optionCount];
        optionTexts = new TextLabel[optionCount];
        this.compact = false;
        this.autoScroll = true;
        this.layoutMode = 2;

        if (message != null)
        {
            titleText = new TextLabel(message, game.Resources.font);
            titleText.padding = 0;
            titleText.setBounds(0, 0, width, titleText.normalFont.getHeight() + 2);
            titleText.alignment = 17;
            addComponent(titleText, false);
        }

        for (int i = 0; i < optionCount; i++)
        {
            // Precedence makes this width - 2*(padding+border), since + binds tighter than <<.
            optionLabels[i] = new InputField(0, Layout.lineHeight + this.padding, width - (this.padding + border << 1), Layout.lineHeight);
            optionLabels[i].inputMode = maxLengths[i];
            optionTexts[i] = new TextLabel(options[i]);
            optionTexts[i].padding = 0;
            optionTexts[i].setBounds(0, this.padding << 1, width - (this.padding << 1), optionTexts[i].normalFont.getHeight() + 2);
            addComponent(optionTexts[i], false);
            addComponent(optionLabels[i], false);
        }

        this.rightCommand = rightCommand;
        this.leftCommand = leftCommand;
        // Must run before sizing, because the height below comes from contentSize.
        layout(1);
        focusedChild = optionLabels[0];

        // Content that fits sets a wrapping height; taller content is capped below the margin and
        // button bar, the title scrolls, and scrollable is set.
        if (contentSize.height < Display2.height - Layout.margin - Layout.buttonHeight)
        {
            this.height = contentSize.height + ((this.border + this.padding) << 1);
        }
        else
        {
            if (titleText != null) titleText.scrolling = true;
            this.height = Display2.height - Layout.margin - Layout.buttonHeight - 10;
        }

        this.targetY = (Display2.height - this.height) / 2;

        if (contentSize.height > height)
        {
            this.scrollable = true;
        }
    }

    public final String getOptionText(int index)
    {
        // The compact form ignores index; the option form never sets titleLabel, so it reads the
        // indexed field.
        if (titleLabel != null)
        {
            return titleLabel.getText();
        }
        return optionLabels[index].getText();
    }

    public final void paint()
    {
        super.paint();

        // Draws a 1-pixel rule at lineHeight - 6 from the scrolled top as two half-width strips
        // with swapped colour arguments, using the background colour for theme 0 and 0x4b779a
        // otherwise.
        if (!compact)
        {
            if (Layout.themeId == 0)
            {
                ImageCache.drawCachedRect(Display2.graphics, Layout.backgroundColor, -1, padding, -this.scrollY + Layout.lineHeight - 6, (width >> 1) - padding, 1, true);
                ImageCache.drawCachedRect(Display2.graphics, -1, Layout.backgroundColor, (width >> 1) - padding, -this.scrollY + Layout.lineHeight - 6, (width >> 1) - padding, 1, true);
                return;
            }

            ImageCache.drawCachedRect(Display2.graphics, 0x4b779a, -1, padding, -this.scrollY + Layout.lineHeight - 6, (width >> 1) - padding, 1, true);
            ImageCache.drawCachedRect(Display2.graphics, -1, 0x4b779a, (width >> 1) - padding, -this.scrollY + Layout.lineHeight - 6, (width >> 1) - padding, 1, true);
            return;
        }
        // Centres the text block on the field's mid-height; e.g. a 20 px field with 3 lines of 12
        // px starts at 10 - 18 = -8.
        int yPos = (titleLabel.height >> 1) - (lines.length * game.Resources.font.getHeight() >> 1);

        for (int i = 0; i < lines.length; ++i)
        {
            game.Resources.font.drawString(Display2.graphics, lines[i], (width >> 1) - padding - border, yPos, 17);
            yPos += game.Resources.font.getHeight();
        }
    }
}
