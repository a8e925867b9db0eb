/*
 * Dialog offering one button per font glyph in a two-column scrolling grid; choosing a button
 * appends that glyph's text to a text field. The constructor cuts each glyph image from the glyph
 * sheet and places the dialog relative to the command bar. Select (id -2) appends the text and
 * puts the field into editing; back (id -1) only dismisses.
 */
import javax.microedition.lcdui.Image;

public final class TextEditor extends Dialog2 implements CommandListener2 {
    private TextField parentScreen;

    public TextEditor(TextField field) {
        // Every glyph button shares the select command, so onEvent sees id -2 whichever glyph is
        // chosen, and reads the glyph from selected.
        MenuCommand command = new MenuCommand(-1, Strings.get(0), this);
        this.backCommand = command;
        command = new MenuCommand(-2, Strings.get(7), this);
        this.selectCommand = command;
        this.parentScreen = field;

        Button button;
        for(int i = 0; i < Font.glyphs.length; ++i) {
            (button = new Button(0)).borderStyle = 1;
            this.highlight = 1;
            button.setBounds(0, 0, Font.glyphSize + 4, Font.glyphSize + 4);
            // Glyph i is the square at x = i * glyphSize in the sheet; for example, with size 12,
            // glyph 3 starts at 36.
            button.setIcon(Image.createImage(Font.glyphSheet, i * Font.glyphSize, 0, Font.glyphSize, Font.glyphSize, 0));
            button.text = Font.glyphs[i];
            button.selectCommand = this.selectCommand;
            this.addItem(button, false);
        }

        this.keepOpen = true;
        this.spacing = 5;
        this.setColumns(2);
        this.paddingX = 1;
        this.paddingY = 1;
        // Places the dialog so its lower edge sits barHeight short of the command bar height, and
        // its top one dialog height above that.
        this.top = ((BaseScreen)Display2.getScreen()).commandBar.height - this.height - Layout.barHeight;
        this.bottom = ((BaseScreen)Display2.getScreen()).commandBar.height - Layout.barHeight;
        this.scrollable = true;
        this.wrapItems = true;
        // The first glyph starts focused.
        this.getItem(0).focus();
    }

    public final void paintBackground() {
        Display2.graphics.setColor(Layout.backgroundColor);
        Display2.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
    }

    public final void onEvent(Object arg) {
        StringBuffer buffer;
        Object first;
        switch (((MenuCommand)(first = ((Object[])arg)[0])).id) {
            case -2:
                this.dismiss();
                // Nothing is appended when no button is selected.
                if (this.selected == null) {
                    return;
                }

                // Without a field given at construction, the screen's focused field is marked
                // editing and used.
                if (this.parentScreen == null) {
                    if (((BaseScreen)Display2.getScreen()).focusedField != null) {
                        ((TextField)((BaseScreen)Display2.getScreen()).focusedField).editing = true;
                    }

                    this.parentScreen = (TextField)((BaseScreen)Display2.getScreen()).focusedField;
                }

                buffer = (new StringBuffer()).append(this.parentScreen.getText()).append(((Button)this.selected).text);
                String text = buffer.toString();
                this.parentScreen.setText(text);
                this.parentScreen.focus();
                // A field that is not yet editing is marked editing and attached to the screen.
                if (!((TextField)this.parentScreen).editing) {
                    ((TextField)this.parentScreen).editing = true;
                    ((BaseScreen)Display2.getScreen()).attachField(this.parentScreen);
                }
                break;
            case -1:
                this.dismiss();
        }

    }
}
