package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One-line text input (Static slot 20). Keys that carry a character edit the
 * text in place; fire (when it runs no command: the field's, its containers' or
 * the screen's center command) or a tap opens the phone's text box, whose text
 * comes back through setValue. A label may stand in front of the text; input
 * mode 2 masks the text.
 */
public class InputField extends Widget {
    static {
        Static.regClass(20);
        cinitclone();
    }

    /** The phone's text box while it is shown for a field. */
    private static TextBox textBox;

    /** Shown in place of each character when set ("*" for passwords). */
    public String mask;
    /** 0 any text, 1 numbers, 2 password, 3 a name (no spaces). */
    public int inputMode;
    /** Told (handle({command, field})) when the text box hands back a text. */
    public Callback listener;
    /** Height of a line of the field's text. */
    public int textHeight;
    /** Width of the label column in front of the text. */
    public int labelWidth;
    private String text = "";
    private String label;
    private int maxLength = 100;
    /** Horizontal offset of the text so that its end stays in view. */
    private int textOffset;

    public InputField() {
        this(0, 0, 0, Resources.font.getHeight() + (Layout.gap << 1));
    }

    public InputField(int x, int y, int width, int height) {
        super(x, y, width, height);
        padding = Layout.gap;
        textHeight = Resources.font.getHeight();
    }

    public final String getText() {
        return text;
    }

    public final void setText(String s) {
        // Null becomes empty and longer text is cut to maxLength; refresh keeps the offset in
        // step.
        text = s == null ? "" : s.length() > maxLength ? s.substring(0, maxLength) : s;
        refresh();
    }

    /** Text handed back by the phone's text box. */
    public final void setValue(String s) {
        setText(s);
        // The listener is told only when the field has a command.
        if (listener != null && command != null) {
            listener.handle(new Object[] { command, this });
        }
    }

    public final void setMaxLength(int length) {
        // Zero or less restores 100; the current text is cut again to the new length.
        maxLength = length > 0 ? length : 100;
        setText(text);
    }

    public final void setLabel(String label) {
        this.label = label;
        // Measured only when no label width is set, so a width from setLabelWidth wins.
        if (label != null && labelWidth == 0) {
            labelWidth = Resources.font.stringWidth(label) + Layout.gap;
        }
        refresh();
    }

    public final void setLabelWidth(int width) {
        labelWidth = width;
        refresh();
    }

    public final void setInputMode(int mode) {
        inputMode = mode;
        // Modes other than 2 also clear any mask set earlier.
        mask = mode == 2 ? "*" : null;
    }

    /** The text as drawn: masked when the field has a mask. */
    private String shownText() {
        if (mask == null) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text.length());
        // One mask per character, so the masked width follows the text's length.
        for (int i = text.length(); --i >= 0;) {
            sb.append(mask);
        }
        return sb.toString();
    }

    /** Keeps the end of the text (where it is edited) in view. */
    public final void refresh() {
        // E.g. inner width 100 and label 30 leave 68; text 90 wide gets offset 22, so its end lies
        // at the right edge.
        int room = innerWidth() - labelWidth - 2;
        int w = Resources.font.stringWidth(shownText());
        textOffset = w > room ? w - room : 0;
    }

    public void paintBackground() {
        Layout.drawTab(this);
    }

    public void paint() {
        Graphics g = Display2.graphics;
        int ty = (innerHeight() - textHeight) >> 1;
        if (label != null) {
            Resources.font.drawString(g, label, 0, ty, Graphics.TOP | Graphics.LEFT);
        }
        // Clipped so scrolled text never draws over the label.
        g.clipRect(labelWidth, 0, innerWidth() - labelWidth, innerHeight());
        String shown = shownText();
        Resources.font.drawString(g, shown, labelWidth + 1 - textOffset, ty, Graphics.TOP | Graphics.LEFT);
        // The caret blinks: shown 5 frames out of every 10.
        if (focused && Display2.frame % 10 < 5) {
            int cx = labelWidth + 1 - textOffset + Resources.font.stringWidth(shown);
            g.setColor(Layout.borderColor);
            g.drawLine(cx, ty, cx, ty + textHeight - 1);
        }
    }

    public boolean keyPressed(int type, int key) {
        // Only type 0 is handled here; other types are left to the caller.
        if (type != 0) {
            return false;
        }
        // Fire opens the text box only when it runs no command, so a command takes precedence.
        if (key == -5 && !fireRunsCommand()) {
            openTextBox();
            return true;
        }
        // Both codes delete the last character; the key is consumed even on empty text.
        if (key == -8 || key == 8) {
            if (text.length() > 0) {
                setText(text.substring(0, text.length() - 1));
                changed();
            }
            return true;
        }
        // Any key code from 32 below 0xFFFF counts as a character; a full field swallows it.
        if (key >= 32 && key < 0xFFFF && accepts((char) key)) {
            if (text.length() < maxLength) {
                setText(text + (char) key);
                changed();
            }
            return true;
        }
        return super.keyPressed(type, key);
    }

    /** Tells the listener (the screen of a chat field) that the text changed (-6): it shows or hides the field. */
    private void changed() {
        if (listener != null) {
            // Command -6 with an empty label marks a text change for the listener.
            listener.handle(new Object[] { new Command2(-6, "", listener), this });
        }
    }

    /** Whether fire here runs a command (the field's or its containers' center command, else the screen's). */
    private boolean fireRunsCommand() {
        // Display2.current must be a NavigableScreen or null, or the cast throws.
        NavigableScreen screen = (NavigableScreen) Display2.current;
        // && binds tighter than ||: the field's own center command, or, with no popup, the
        // screen's.
        return getCenterCommand() != null || NavigableScreen.currentPopup == null && screen != null && screen.centerCommand != null;
    }

    private boolean accepts(char c) {
        switch (inputMode) {
            case 1:
                return c >= '0' && c <= '9';
            case 3:
                return c != ' ';
            default:
                return true;
        }
    }

    /** A tap on the field opens the phone's text box. */
    public boolean pointerReleased(int px, int py) {
        // A tap counts only if it began on the field, did not drag and ends inside it.
        boolean tapped = pressed && !dragging && contains(px, py);
        super.pointerReleased(px, py);
        // A field with a command does not open the box on a tap.
        if (tapped && command == null) {
            openTextBox();
        }
        return tapped;
    }

    /** Shows the phone's text box for this field; TextBoxListener brings the text back. */
    public final void openTextBox() {
        // Mode 3 gets ANY: the no-space rule applies only to keys typed in place, and setValue
        // does not filter the returned text.
        int constraints = inputMode == 1 ? TextField.NUMERIC : inputMode == 2 ? TextField.PASSWORD : TextField.ANY;
        // maxLength bounds the box, so returned text fits the field.
        textBox = new TextBox(label != null ? label : "", text, maxLength, constraints);
        textBox.addCommand(new Command(Labels.get(6), Command.OK, 1));
        textBox.addCommand(new Command(Labels.get(0), Command.CANCEL, 2));
        textBox.setCommandListener(new TextBoxListener(this, textBox));
        Display2.busy = true;
        Display.getDisplay(AppMidlet.instance).setCurrent(textBox);
    }

    public static void cinitclone() {
        textBox = null;
    }

    public static void clears() {
        textBox = null;
    }
}
