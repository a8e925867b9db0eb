/*
 * Builds a modal input screen in one of two modes chosen by the constructor. One mode is a single
 * text field under a wrapped prompt near the bottom of the screen. The other is a titled column of
 * labelled fields, one per entry in values, centered vertically and scrollable when too tall. Both
 * modes size themselves from content.height after adding children, store the left and right
 * commands and set focusedItem. singleText steers paintContent, while getItemText picks its source
 * by whether header is set.
 */
package app.ui3;



public class ChoiceDialog extends BaseScreen {

    /**
     * Set only by the single-field constructor; it stays null in the multi-field mode, which
     * getItemText relies on.
     */
    public InputField header;
    /**
     * Set only by the multi-field constructor, one field per entry in values.
     */
    public InputField[] items;
    private int itemCount = 0;
    /**
     * Selects the paint path: true draws the wrapped prompt, false draws the separator bar under
     * the title.
     */
    private boolean singleText = false;
    /**
     * The prompt wrapped to the inner width; read by paintContent in single-field mode.
     */
    private String[] lines;
    private Label[] itemLabels;
    private Label titleLabel;

    public ChoiceDialog(String title, Command2 left, Command2 right, int maxChars) {
        // The box starts 8 pixels from the left, is 69 tall and 16 narrower than the screen, and
        // its top is placed so that it ends margin plus padding above the bottom edge.
        super(8, GameCanvas.screenHeight - UiPainter.margin - 69 - UiPainter.padding, GameCanvas.screenWidth - 16, 69);
        this.inset = UiPainter.padding;

        this.singleText = true;
        this.header = new InputField();
        // The field sits at the bottom of the inner area: its y is the current height minus its
        // own height and twice (inset + border), and its width is the inner width.
        this.header.setBounds(0, this.height - UiPainter.margin - 2 * (this.inset + this.border), this.width - 2 *
                (this.inset + this.border), UiPainter.margin);
        addChild(this.header, false);
        this.leftCommand = left;
        this.rightCommand = right;
        this.header.setMaxChars(maxChars);
        this.header.setText("");
        // The prompt is wrapped to the same inner width as the field, so both line up.
        this.lines = Assets2.font.wrap(title, this.width - 2 * (this.inset + this.border));
        // Example: with font height 12, three lines, a header totalHeight of 20 and inset + border
        // of 5, this is 36 + 20 + 10 = 66, so the height stays 69; four lines give 78, which
        // replaces it.
        this.content.height = this.lines.length * Assets2.font.getHeight() + this.header.totalHeight + 2 * (this
                .inset + this.border);
        if (this.content.height >= 70) {
            this.height = this.content.height;
        }
        this.focusedItem = this.header;
    }

    /**
     * In single-field mode header is set, so its text is returned whatever index is; otherwise
     * index must lie in 0..itemCount-1.
     */
    public final String getItemText(int index) {
        if (this.header != null) {
            return this.header.getText();
        }
        return this.items[index].getText();
    }

    public ChoiceDialog(String title, String[] labels, int[] values, Command2 left, Command2 right) {
        this(title, labels, values, null, left, right);
    }

    private ChoiceDialog(String title, String[] labels, int[] values, int[] extraValues, Command2 left, Command2 right) {
        // The starting height of two margins per label plus padding and bar height is replaced
        // below, once content.height is known.
        super(GameCanvas.screenWidth / 10, 100, 4 * GameCanvas.screenWidth / 5, 2 * UiPainter.margin * labels
                .length + UiPainter.padding + UiPainter.barHeight);
        this.inset = UiPainter.padding;

        // values fixes the field count. labels needs at least as many entries, and at least one
        // entry is required, because items[0] becomes the focus.
        this.itemCount = values.length;
        this.items = new InputField[this.itemCount];
        this.itemLabels = new Label[this.itemCount];
        this.singleText = false;
        this.autoScroll = true;
        this.layoutMode = 2;
        if (title != null) {
            this.titleLabel = new Label(title, Assets2.font);
            this.titleLabel.inset = 0;
            this.titleLabel.setBounds(0, 0, this.width, this.titleLabel.normalFont.getHeight() + 2);
            this.titleLabel.alignment = 17;
            addChild(this.titleLabel, false);
        }

        for (int i = 0; i < this.itemCount; ++i) {
            // Because + binds tighter than <<, the width is the dialog width minus twice (inset +
            // border), e.g. 200 - (4 + 1) * 2 = 190; every field and label gets the same starting
            // bounds here.
            this.items[i] = new InputField(0, UiPainter.margin + this.inset, this.width - (this.inset + this.border
                    << 1), UiPainter.margin);
            this.items[i].value = values[i];
            this.itemLabels[i] = new Label(labels[i]);
            this.itemLabels[i].inset = 0;
            this.itemLabels[i].setBounds(0, this.inset << 1, this.width - (this.inset << 1), this.itemLabels[i]
                    .normalFont.getHeight() + 2);

            // Each label is added just before its field, so the children alternate label, field.
            addChild(this.itemLabels[i], false);
            addChild(this.items[i], false);
        }

        this.leftCommand = left;
        this.rightCommand = right;
        navigateTo(1);
        this.focusedItem = this.items[0];
        // Example: with screen height 320, bar 30 and top 20, 270 is available; content 200 gives
        // 200 plus twice (border + inset), while content 300 gives 260 and turns scrolling on
        // below.
        if (this.content.height < GameCanvas.screenHeight - UiPainter.barHeight - UiPainter.topHeight) {
            this.height = this.content.height + (this.border + this.inset << 1);
        } else {
            if (this.titleLabel != null) {
                this.titleLabel.truncated = true;
            }
            this.height = GameCanvas.screenHeight - UiPainter.barHeight - UiPainter.topHeight - 10;
        }
        // Centers the box vertically for whichever height was chosen.
        this.top = (GameCanvas.screenHeight - this.height) / 2;
        if (this.content.height > this.height) {
            this.scrollable = true;
        }
    }

    /**
     * Draws the base content, then adds either a separator or the prompt lines, depending on
     * singleText.
     */
    public final void paintContent() {
        super.paintContent();
        if (!this.singleText) {
            // Two 1-pixel gradient bars meet at the middle, each fading toward -1 at the center.
            // They are offset by scrollOffset so that they scroll with the content, and skin 0
            // uses the panel color in place of the fixed one.
            if (UiPainter.skinMode == 0) {
                PaintUtil.drawGradientBar(GameCanvas.graphics, UiPainter.panelColor, -1, this.inset, -this
                        .scrollOffset + UiPainter.margin - 6, (this.width >> 1) - this.inset, 1, true);
                PaintUtil.drawGradientBar(GameCanvas.graphics, -1, UiPainter.panelColor, (this.width >> 1) - this.inset,
                        -this.scrollOffset + UiPainter.margin - 6, (this.width >> 1) - this.inset, 1, true);
                return;
            }
            PaintUtil.drawGradientBar(GameCanvas.graphics, 4945818, -1, this.inset, -this.scrollOffset +
                    UiPainter.margin - 6, (this.width >> 1) - this.inset, 1, true);
            PaintUtil.drawGradientBar(GameCanvas.graphics, -1, 4945818, (this.width >> 1) - this.inset, -this
                    .scrollOffset + UiPainter.margin - 6, (this.width >> 1) - this.inset, 1, true);
            return;
        }

        // Center the wrapped prompt lines vertically within the input field's height.
        int y = (this.header.innerHeight >> 1) - (this.lines.length * Assets2.font
                .getHeight() >> 1);
        // Example: innerHeight 40 with two 12-pixel lines starts at y = 20 - 12 = 8, then draws at
        // 8 and 20.
        for (int j = 0; j < this.lines.length; ++j) {
            Assets2.font.drawString(GameCanvas.graphics, this.lines[j], (this.width >> 1) - this.inset - this.border,
                    y, 17);
            y += Assets2.font.getHeight();
        }
    }
}
