/*
 * A modal dialog whose constructor picks one of two modes. Message mode shows wrapped text above
 * one input field with the given input mode. Option mode shows an optional centred title and, for
 * each option, a label plus an input field tagged with its int value. messageMode decides which
 * layout paint draws and which field getItemText reads, and both modes wire the given ok and
 * cancel commands and set the starting focus field.
 */
package app.ui2;

public final class ChoiceDialog extends Alert {

    private Label titleBox;
    private Label[] itemBoxes;
    public InputField[] itemLabels;
    public InputField headerLabel;
    private String[] lines;
    private int itemCount = 0;
    private boolean messageMode = false;

    /**
     * In message mode the index is ignored and the single field's text is returned, since
     * itemLabels is never created there; in option mode headerLabel stays null.
     */
    public final String getItemText(int index) {
        if (this.headerLabel != null) {
            return this.headerLabel.getText();
        }
        return this.itemLabels[index].getText();
    }

    public ChoiceDialog(String text, MenuCommand okCommand, MenuCommand cancelCommand, int inputMode) {
        // Starts as a 69 px tall box, inset 8 px on each side, sitting one row plus padding above
        // the bottom of the screen.
        super(8, Screen.height - Layout.rowHeight - 69 - Layout.padding, Screen.width - 16, 69);
        this.padding = Layout.padding;
        this.messageMode = true;
        this.headerLabel = new InputField();
        this.headerLabel.setBounds(0, this.height - Layout.rowHeight - 2 * (this.padding + this.margin),
                this.width - 2 * (this.padding + this.margin), Layout.rowHeight);
        this.addComponent(this.headerLabel, false);
        this.okCommand = okCommand;
        this.cancelCommand = cancelCommand;
        this.headerLabel.setInputMode(inputMode);
        this.headerLabel.setText("");
        this.lines = Resources.font.wrapText(text, this.width - 2 * (this.padding + this.margin));
        // Example: 3 wrapped lines of a 14 px font, a 20 px field and padding plus margin of 5
        // give 42 + 20 + 10 = 72; that is at least 70, so the height grows to 72, while anything
        // under 70 leaves it at 69.
        this.content.height = this.lines.length * Resources.font.getHeight()
                + this.headerLabel.innerHeight + 2 * (this.padding + this.margin);
        if (this.content.height >= 70) {
            this.height = this.content.height;
        }
        this.focusItem = this.headerLabel;
    }

    public ChoiceDialog(String text, String[] options, int[] values,
            MenuCommand okCommand, MenuCommand cancelCommand) {
        this(text, options, values, null, okCommand, cancelCommand);
    }

    private ChoiceDialog(String text, String[] options, int[] values, int[] extra,
            MenuCommand okCommand, MenuCommand cancelCommand) {
        // The height passed here is provisional and is recomputed from the content height below.
        // options needs at least values.length entries, and values must not be empty because the
        // first field gets focus.
        super(Screen.width / 10, 100, 4 * Screen.width / 5,
                2 * Layout.rowHeight * options.length + Layout.padding + Layout.margin);
        this.padding = Layout.padding;
        this.itemCount = values.length;
        this.itemLabels = new InputField[this.itemCount];
        this.itemBoxes = new Label[this.itemCount];
        this.messageMode = false;
        this.closable = true;
        this.focusMode = 2;
        if (text != null) {
            this.titleBox = new Label(text, Resources.font);
            this.titleBox.padding = 0;
            this.titleBox.setBounds(0, 0, this.width, this.titleBox.normalFont.getHeight() + 2);
            // 17 is Graphics.TOP | Graphics.HCENTER, which centres the title.
            this.titleBox.alignment = 17;
            this.addComponent(this.titleBox, false);
        }
        for (int i = 0; i < this.itemCount; ++i) {
            // The shift binds after the addition, so the field width is the dialog width minus
            // twice the sum of padding and margin.
            this.itemLabels[i] = new InputField(0, Layout.rowHeight + this.padding,
                    this.width - (this.padding + this.margin << 1), Layout.rowHeight);
            this.itemLabels[i].itemValue = values[i];
            this.itemBoxes[i] = new Label(options[i]);
            this.itemBoxes[i].padding = 0;
            this.itemBoxes[i].setBounds(0, this.padding << 1,
                    this.width - (this.padding << 1), this.itemBoxes[i].normalFont.getHeight() + 2);
            this.addComponent(this.itemBoxes[i], false);
            this.addComponent(this.itemLabels[i], false);
        }
        this.okCommand = okCommand;
        this.cancelCommand = cancelCommand;
        this.moveFocus(1);
        // Whatever moveFocus chose, focus ends on the first option's field.
        this.focusItem = this.itemLabels[0];
        // If the content fits, the height is the content plus twice the sum of margin and padding.
        // Otherwise the title is compacted, the height is clamped to the usable screen height
        // minus 10, and scrolling turns on while the content still exceeds it; either way the
        // dialog is then centred vertically.
        if (this.content.height < Screen.height - Layout.margin - Layout.bottomMargin) {
            this.height = this.content.height + (this.margin + this.padding << 1);
        } else {
            if (this.titleBox != null) {
                this.titleBox.compact = true;
            }
            this.height = Screen.height - Layout.margin - Layout.bottomMargin - 10;
        }
        this.top = (Screen.height - this.height) / 2;
        if (this.content.height > this.height) {
            this.scrollable = true;
        }
    }

    public final void paint() {
        super.paint();
        if (!this.messageMode) {
            // Option mode draws a 1 px divider under the title as two gradient halves meeting at
            // the middle, offset by scrollY so it scrolls with the content; theme 0 uses the
            // accent colour and other themes a fixed colour.
            if (Layout.themeIndex == 0) {
                GradientPainter.paintCachedGradient(Screen.graphics, Layout.accentColor, -1,
                        this.padding, -this.scrollY + Layout.rowHeight - 6,
                        (this.width >> 1) - this.padding, 1, true);
                GradientPainter.paintCachedGradient(Screen.graphics, -1, Layout.accentColor,
                        (this.width >> 1) - this.padding, -this.scrollY + Layout.rowHeight - 6,
                        (this.width >> 1) - this.padding, 1, true);
            } else {
                GradientPainter.paintCachedGradient(Screen.graphics, 4945818, -1,
                        this.padding, -this.scrollY + Layout.rowHeight - 6,
                        (this.width >> 1) - this.padding, 1, true);
                GradientPainter.paintCachedGradient(Screen.graphics, -1, 4945818,
                        (this.width >> 1) - this.padding, -this.scrollY + Layout.rowHeight - 6,
                        (this.width >> 1) - this.padding, 1, true);
            }
        } else {
            // Centres the text block on half the field's height; a 20 px field and 3 lines of 14
            // px start at 10 - 21 = -11, and each line is anchored top-centre at the inner middle.
            int y = (this.headerLabel.height >> 1) - (this.lines.length * Resources.font.getHeight() >> 1);
            for (int i = 0; i < this.lines.length; ++i) {
                Resources.font.drawString(Screen.graphics, this.lines[i],
                        (this.width >> 1) - this.padding - this.margin, y, 17);
                y += Resources.font.getHeight();
            }
        }
    }
}
