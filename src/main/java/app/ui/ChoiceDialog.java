/*
 * Builds a modal dialog in one of two layouts: a form with one labelled text field per entry of
 * selectedValues, or a simple prompt with wrapped message lines above a single text field. The
 * form constructor first sizes the dialog from the label count and lays out its children with
 * layoutItems. It then shrinks the height to fit the content, or caps it to the screen area
 * between header and footer and turns on scrolling. paint draws either the wrapped lines or a
 * divider under the title, and getOptionText reads back what the user typed.
 */
package app.ui;

public final class ChoiceDialog extends Dialog {

    /**
     * In the simple layout the one text box answers for any i. In the form layout i must lie in
     * 0..optionCount-1.
     */
    public final String getOptionText(int i) {
        if (this.textBox != null) {
            return this.textBox.getText();
        }
        return options[i].getText();
    }

    public ChoiceDialog(String title, String[] options, int[] selectedValues, Command2 left, Command2 right) {
        // Passes null for the extra array; the private constructor never reads it.
        this(title, options, selectedValues, null, left, right);
    }

    private ChoiceDialog(String title, String[] optionLabels, int[] selectedValues, int[] extra, Command2 left, Command2 right) {
        // The first height reserves two rows per label plus padding and header, e.g. rowHeight 20,
        // 3 labels, padding 4, header 30 gives 120+4+30=154. The height is reset further down,
        // once layout is done.
        super(Display2.screenWidth / 10, 100, 4 * Display2.screenWidth / 5, (2 * Config.rowHeight * optionLabels.length + Config.dialogPadding) + Config.headerHeight);
        padding = Config.dialogPadding;
        // The field count comes from selectedValues, so optionLabels must have at least that many
        // entries.
        this.optionCount = selectedValues.length;
        this.options = new TextField[this.optionCount];
        this.optionLabels = new Scroller[this.optionCount];
        this.simple = false;
        formMode = true;
        layoutMode = 2;

        if (title != null) {
            this.titleLabel = new Scroller(title, Resources2.font);
            this.titleLabel.padding = 0;
            this.titleLabel.setBounds(0, 0, width, this.titleLabel.font.getHeight() + 2);
            // In MIDP, 17 is HCENTER|TOP.
            this.titleLabel.anchor = 17;
            addComponent(this.titleLabel, false);
        }
        for (int i = 0; i < this.optionCount; i++) {
            // + binds tighter than <<, so this subtracts twice (padding + borderWidth), e.g. width
            // 200, padding 4, border 2 gives 188.
            this.options[i] = new TextField(0, Config.rowHeight + padding, width - (padding + borderWidth << 1), Config.rowHeight);
            // Each selectedValues entry becomes the input mode of its field.
            options[i].inputMode = selectedValues[i];

            this.optionLabels[i] = new Scroller(optionLabels[i]);
            this.optionLabels[i].padding = 0;
            this.optionLabels[i].setBounds(0, padding << 1, (width - (padding << 1)), this.optionLabels[i].font.getHeight() + 2);
            // The label is added before its field, so in layout order each label comes just above
            // the field it names.
            addComponent(this.optionLabels[i], false);
            addComponent(options[i], false);
        }
        this.leftCommand = left;
        this.rightCommand = right;
        layoutItems(1);
        // Needs at least one option, or indexing options[0] throws.
        focusedComponent = this.options[0];
        // The content fits between header and footer, so the dialog takes the content height plus
        // borders and padding on both sides.
        if (content.height < (Display2.screenHeight - Config.headerHeight) - Config.footerHeight) {
            height = content.height + (borderWidth + padding << 1);
        } else {
            if (this.titleLabel != null) {
                this.titleLabel.scrolling = true;
            }
            // Fills the free area less 10 pixels. The title scrolls, and the content may overflow.
            height = (Display2.screenHeight - Config.headerHeight) - Config.footerHeight - 10;
        }
        // Centres the dialog vertically for either height.
        top = (Display2.screenHeight - height) / 2;
        if (content.height > height) {
            scrollable = true;
        }
    }

    public final void paint() {
        super.paint();
        if (this.simple) {
            // Starts the text block centred in the space above the text box, e.g. box y 40, 2
            // lines of font height 12: 20-12 = 8.
            int t = (this.textBox.y >> 1) - ((this.lines.length * Resources2.font.getHeight()) >> 1);
            for (int i = 0; i < this.lines.length; i++) {
                // Anchor 17 centres each line horizontally about this x.
                Resources2.font.drawString(Display2.graphics, this.lines[i], (width >> 1) - padding - borderWidth, t, 17);
                t += Resources2.font.getHeight();
            }
        } else if (Config.themeIndex == 0) {
            // Two 1-pixel gradient strips meet at mid-width, just under the first row and moved by
            // scrollOffset. Theme 0 uses the theme colour; other themes use a fixed colour.
            ImageCache.drawGradientRect(Display2.graphics, Config.themeColor, -1, padding, (-scrollOffset + Config.rowHeight) - 6, (width >> 1) - padding, 1, true);
            ImageCache.drawGradientRect(Display2.graphics, -1, Config.themeColor, (width >> 1) - padding, (-scrollOffset + Config.rowHeight) - 6, (width >> 1) - padding, 1, true);
        } else {
            ImageCache.drawGradientRect(Display2.graphics, 4945818, -1, padding, (-scrollOffset + Config.rowHeight) - 6, (width >> 1) - padding, 1, true);
            ImageCache.drawGradientRect(Display2.graphics, -1, 4945818, (width >> 1) - padding, (-scrollOffset + Config.rowHeight) - 6, (width >> 1) - padding, 1, true);
        }
    }

    public ChoiceDialog(String message, Command2 left, Command2 right, int type) {
        // Fixed height 69, placed so its bottom stays one row plus padding above the screen
        // bottom.
        super(8, (Display2.screenHeight - Config.rowHeight) - 69 - Config.dialogPadding, Display2.screenWidth - 16, 69);
        padding = Config.dialogPadding;
        this.simple = true;
        this.textBox = new TextField();
        // Puts the text box at the bottom edge inside the padding and borders.
        this.textBox.setBounds(0, height - Config.rowHeight - 2 * (padding + borderWidth), width - 2 * (padding + borderWidth), Config.rowHeight);
        addComponent(this.textBox, false);
        this.leftCommand = left;
        this.rightCommand = right;
        this.textBox.setInputMode(type);
        this.textBox.setText("");
        // Wraps the message to the inner width so that paint can centre each line.
        this.lines = Resources2.font.wrapText(message, width - 2 * (padding + borderWidth));
        this.content.height = (this.lines.length * Resources2.font.getHeight()) + this.textBox.height + 2 * (padding + borderWidth);
        // Grows only when the content needs 70 or more pixels; otherwise it keeps the 69 set
        // above.
        if (this.content.height >= 70) {
            height = this.content.height;
        }
        focusedComponent = this.textBox;
    }
    private int optionCount = 0;
    public TextField textBox;
    /**
     * Chooses the paint branch; only the simple layout sets textBox and lines.
     */
    private boolean simple = false;
    private String[] lines;
    public TextField[] options;
    private Scroller[] optionLabels;
    private Scroller titleLabel;

}
