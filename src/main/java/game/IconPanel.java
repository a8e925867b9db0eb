/*
 * Shows a popup grid of smiley icons and appends the chosen icon's text code to an input field.
 * The constructor builds one icon per entry of Font.smileyCodes, cuts each from the shared sprite
 * sheet, wires it to the panel's select command, and lays the icons out five to a row. Both
 * commands come back to handle, which dismisses the panel and, for a selection, appends to the
 * given field or to the current screen's field.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * IconPanel for icon selection
 */
public final class IconPanel extends BaseScreen implements Callback {
    private InputField inputField; // The text input field

    /**
     * Instantiates a new icon panel
     * @param inputField the input field
     */
    public IconPanel(InputField inputField) {
        super();
        this.inputField = inputField;
        this.rightCommand = new Command2(-1, Labels.get(0), this);
        this.command = new Command2(-2, Labels.get(7), this);
        for (int i = 0; i < Font.smileyCodes.length; ++i) {
            IconItem icon = new IconItem(0);
            icon.padding = 1;
            this.maxRows = 1;
            icon.setBounds(0, 0, Font.smileySize + 4, Font.smileySize + 4);
            // Icon i is cut from x = i * smileySize on the sheet. For example, with 16-pixel
            // smileys icon 3 starts at x 48.
            icon.setIcon(Image.createImage(Font.smileySheet, i * Font.smileySize, 0, Font.smileySize, Font.smileySize, 0));
            icon.label = Font.smileyCodes[i];
            icon.command = this.command;
            icon.selectedColor = -13538619;
            this.addComponent(icon, false);
        }
        this.padding = Layout.gap;
        this.wrap = true;
        this.columns = 5;
        this.width = Display2.width - 2;
        this.layout(2);
        this.x = 1;
        this.targetX = 1;
        // The final position leaves two button heights below the panel, so a 320 display, a 100
        // panel and a 20 button give 320 - 100 - 40 - 1 = 179. The y value starts at the soft-key
        // row.
        this.targetY = Display2.height - this.height - (Layout.buttonHeight << 1) - 1;
        this.y = Display2.height - Layout.buttonHeight;
        this.focusable = true;
        this.wrap = true;
        getChild(0).show();
    }

    /**
     * @see game.BaseScreen#drawFrame()
     */
    public final void paintBackground() {
        UiPainter.drawTiledBackground(2, 2, width, height, Display2.graphics);
    }

    /**
     * Handles back and ok commands
     * @see game.Callback#handle(java.lang.Object)
     */
    public final void handle(Object data) {
        Command2 command = (Command2) ((Object[]) data)[0];
        switch (command.type) {
            case -1:
                dismiss();
                return;
            case -2:
                dismiss();
                if (focusedChild == null) {
                    return;
                }
                // When the constructor got no field, the current screen's field is made visible
                // and kept for later selections.
                if (inputField == null) {
                    if (((NavigableScreen) Display2.current).inputField != null) {
                        ((NavigableScreen) Display2.current).inputField.visible = true;
                    }
                    inputField = ((NavigableScreen) Display2.current).inputField;
                }
                inputField.setText(inputField.getText() + ((IconItem) focusedChild).label);
                inputField.show();
                if (!inputField.visible) {
                    inputField.visible = true;
                    ((NavigableScreen) Display2.current).addChild(inputField);
                }
                break;
            default:
                break;
        }
    }
}
