package game;

public final class MessageBox extends BaseScreen
{
    private String[] lines;
    public InputField titleLabel;
    public InputField[] optionLabels;
    private TextLabel[] optionTexts;
    private TextLabel titleText;
    private int optionCount = 0;
    private boolean compact = false;

    public MessageBox(String message, MenuCommand rightCommand, MenuCommand leftCommand, int maxLength)
    {
        super(8, Display2.height - Layout.rowHeight - 69 - Layout.margin, Display2.width - 16, 69);
        this.pad = Layout.margin;
        this.compact = true;

        titleLabel = new InputField();
        this.titleLabel.setBounds(0, this.height - (Layout.rowHeight + 2 * (this.pad + border)), this.width - 2 * (this.pad + border), Layout.rowHeight);
        this.addComponent(titleLabel, false);
        this.rightCommand = rightCommand;
        this.leftCommand = leftCommand;

        titleLabel.setMaxLength(maxLength);
        titleLabel.setText("");
        lines = game.Resources.fonts.wrap(message, this.width - 2 * (this.pad + border));
        this.contentBox.height = (lines.length * game.Resources.fonts.lineHeight()) + titleLabel.height + 2 * (pad + border);

        if (this.contentBox.height >= 70)
        {
            this.height = this.contentBox.height;
        }

        focusComponent = titleLabel;
    }

    public MessageBox(String message, String[] options, int[] maxLengths, MenuCommand rightCommand, MenuCommand leftCommand)
    {
        this(message, options, maxLengths, null, rightCommand, leftCommand);
    }

    private MessageBox(String message, String[] options, int[] maxLengths, int[] inputModes, MenuCommand rightCommand, MenuCommand leftCommand)
    {
        super(Display2.width / 10, 100, 4 * Display2.width / 5, Layout.rowHeight * 2 * options.length + Layout.margin + Layout.topMargin);
        this.pad = Layout.margin;
        this.optionCount = maxLengths.length;
        optionLabels = new InputField[optionCount];
        optionTexts = new TextLabel[optionCount];
        this.compact = false;
        this.autoScroll = true;
        this.layoutMode = 2;

        if (message != null)
        {
            titleText = new TextLabel(message, game.Resources.fonts);
            titleText.padding = 0;
            titleText.setBounds(0, 0, width, titleText.normalFont.lineHeight() + 2);
            titleText.alignment = 17;
            addComponent(titleText, false);
        }

        for (int i = 0; i < optionCount; i++)
        {
            optionLabels[i] = new InputField(0, Layout.rowHeight + this.pad, width - (this.pad + border << 1), Layout.rowHeight);
            optionLabels[i].inputMode = maxLengths[i];
            optionTexts[i] = new TextLabel(options[i]);
            optionTexts[i].padding = 0;
            optionTexts[i].setBounds(0, this.pad << 1, width - (this.pad << 1), optionTexts[i].normalFont.lineHeight() + 2);
            addComponent(optionTexts[i], false);
            addComponent(optionLabels[i], false);
        }

        this.rightCommand = rightCommand;
        this.leftCommand = leftCommand;
        slideView(1);
        focusComponent = optionLabels[0];

        if (contentBox.height < Display2.height - Layout.topMargin - Layout.bottomMargin)
        {
            this.height = contentBox.height + ((this.border + this.pad) << 1);
        }
        else
        {
            titleText.fitWidth = true;
            this.height = Display2.height - Layout.topMargin - Layout.bottomMargin - 10;
        }

        this.yOffset = (Display2.height - this.height) / 2;

        if (contentBox.height > height)
        {
            this.scrollable = true;
        }
    }

    public final String getOptionText(int index)
    {
        if (titleLabel != null)
        {
            return titleLabel.getText();
        }
        return optionLabels[index].getText();
    }

    public final void paintContent()
    {
        super.paintContent();

        if (!compact)
        {
            if (Layout.themeId == 0)
            {
                ImageCache.drawCachedRect(Display2.graphics, Layout.accentColor, -1, pad, -this.scrollY + Layout.rowHeight - 6, (width >> 1) - pad, 1, true);
                ImageCache.drawCachedRect(Display2.graphics, -1, Layout.accentColor, (width >> 1) - pad, -this.scrollY + Layout.rowHeight - 6, (width >> 1) - pad, 1, true);
                return;
            }

            ImageCache.drawCachedRect(Display2.graphics, 0x4b779a, -1, pad, -this.scrollY + Layout.rowHeight - 6, (width >> 1) - pad, 1, true);
            ImageCache.drawCachedRect(Display2.graphics, -1, 0x4b779a, (width >> 1) - pad, -this.scrollY + Layout.rowHeight - 6, (width >> 1) - pad, 1, true);
            return;
        }
        int yPos = (titleLabel.textHeight >> 1) - (lines.length * game.Resources.fonts.lineHeight() >> 1);

        for (int i = 0; i < lines.length; ++i)
        {
            game.Resources.fonts.drawString(Display2.graphics, lines[i], (width >> 1) - pad - border, yPos, 17);
            yPos += game.Resources.fonts.lineHeight();
        }
    }
}
