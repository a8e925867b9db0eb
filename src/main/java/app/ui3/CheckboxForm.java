/*
 * Builds a centered pop-up form with a title, a separator and, for each label, its wrapped text
 * lines followed by an input field whose mode is set from the matching init byte. isValid checks
 * that no field's text is empty. sendSelections gathers the field texts in the order they were
 * added and sends them, with the request code, in one network message.
 */
package app.ui3;

public final class CheckboxForm extends BaseScreen {

    private int requestCode;
    private int itemCount;

    public CheckboxForm(Debug host, int code, String title, String[] labels, byte[] init, Command2 doneCmd, Command2 backCmd, Command2 cancelCmd) {
        this.requestCode = code;
        // Also the number of InputFields added below, so sendSelections can size its array from
        // it.
        this.itemCount = labels.length;
        // Base height is two margins per label plus two; for example, three labels give (3*2+2) =
        // 8 margins, and the form is centered on that size.
        int w = Display2.screenWidth - (Layout.padding << 2);
        int h = ((labels.length << 1) + 2) * Layout.margin;
        this.setBounds(Display2.centerX - (w >> 1), Display2.centerY - (h >> 1), w, h);
        this.paddingY = 2;
        this.paddingX = 2;
        this.layoutMode = 0;
        Label lbl = new Label(title, ImageLoader.smallFont);
        lbl.anchor = 17;
        this.add(lbl, false);

        SeparatorWidget sep = new SeparatorWidget();
        this.add(sep, false);

        int extraLines = 0;
        for (int i = 0; i < labels.length; i++) {
            // init must hold at least labels.length bytes, or reading init[i] will throw.
            String[] lines = ImageLoader.smallFont.wrap(labels[i], w - (Layout.padding << 1));
            Label first = new Label(lines[0], ImageLoader.smallFont);
            first.anchor = 20;
            this.add(first, false);

            for (int j = 1; j < lines.length; j++) {
                Label cont = new Label(lines[j], ImageLoader.smallFont);
                cont.anchor = 20;
                this.add(cont, false);
                extraLines++;
            }

            InputField field = new InputField();
            field.setBounds(Layout.padding << 2, 0, this.width - (Layout.padding << 2), Layout.margin);
            // Any nonzero init byte becomes mode 1, so only 0 and 1 are ever passed.
            int val = init[i] == 0 ? 0 : 1;
            field.setInputMode(val);
            this.add(field, false);
        }

        this.setFocusIndex(1);
        if (doneCmd != null) {
            this.selectCommand = doneCmd;
        }
        if (backCmd != null) {
            this.cancelCommand = backCmd;
        }

        // Each wrapped line after an entry's first adds one margin of height, which the base
        // height does not count.
        this.height += extraLines * Layout.margin;
        this.scrollable = true;
        this.autoSize = true;
    }

    public final boolean isValid() {
        int count = this.getCount();
        for (int i = 0; i < count; i++) {
            Item item;
            // A single field with empty text makes the whole form invalid, whatever the other
            // fields hold.
            if ((item = this.getItem(i)) instanceof InputField && ((InputField) item).getText().equals("")) {
                return false;
            }
        }
        return true;
    }

    public final void paintFrame() {
        HudRenderer.drawTiledBackground(2, 2, this.width, this.height, Display2.graphics);
    }

    static void sendSelections(CheckboxForm form) {
        // With no labels, nothing is sent at all.
        if (form.itemCount != 0) {
            String[] values = new String[form.itemCount];
            int idx = 0;
            int count = form.getCount();
            for (int i = 0; i < count; i++) {
                Item item;
                if ((item = form.getItem(i)) instanceof InputField) {
                    // idx stays below itemCount, because exactly one InputField was added for each
                    // label.
                    values[idx] = ((InputField) item).getText();
                    idx++;
                }
            }

            int code = form.requestCode;
            String[] vals = values;
            if (vals != null && vals.length != 0) {
                Message msg = new Message(122);
                try {
                    msg.writeByte5(2);
                    msg.writeByte5(4);
                    // The request code and value count are written first, followed by each value
                    // as a string in field order.
                    msg.writeShort(code);
                    msg.writeShort(vals.length);
                    for (int i = 0; i < vals.length; i++) {
                        msg.writeString(vals[i]);
                    }
                } catch (Exception e) {
                }
                Network.connection.send(msg);
                msg.close();
            }
        }
    }
}
