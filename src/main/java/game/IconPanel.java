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
        this.backCommand = new Command2(-1, Labels.get(0), this);
        this.okCommand = new Command2(-2, Labels.get(7), this);
        for (int i = 0; i < Font.labels.length; ++i) {
            IconItem icon = new IconItem(0);
            icon.style = 1;
            this.columns = 1;
            icon.setBounds(0, 0, Font.cellSize + 4, Font.cellSize + 4);
            icon.setIcon(Image.createImage(Font.sheetImage, i * Font.cellSize, 0, Font.cellSize, Font.cellSize, 0));
            icon.label = Font.labels[i];
            icon.command = this.okCommand;
            icon.color = -13538619;
            this.addChild(icon, false);
        }
        this.rowSpacing = Layout.textColor;
        this.pendingLayout = true;
        this.alignment = 5;
        this.setLayoutMode(2);
        this.x = 1;
        this.gap = 1;
        this.scrollY = Display2.height - this.height - (Layout.buttonHeight << 1) - 1;
        this.bottomY = Display2.height - Layout.buttonHeight;
        this.focusable = true;
        this.wrap = true;
        getItem(0).show();
    }

    /**
     * @see game.BaseScreen#drawFrame()
     */
    public final void drawFrame() {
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
                back();
                return;
            case -2:
                back();
                if (focused == null) {
                    return;
                }
                if (inputField == null) {
                    if (((NavigableScreen) Display2.getCurrent()).inputField != null) {
                        ((NavigableScreen) Display2.getCurrent()).inputField.editing = true;
                    }
                    inputField = ((NavigableScreen) Display2.getCurrent()).inputField;
                }
                inputField.setText(inputField.getText() + ((IconItem) focused).label);
                inputField.show();
                if (!inputField.editing) {
                    inputField.editing = true;
                    ((NavigableScreen) Display2.getCurrent()).addChild(inputField);
                }
                break;
            default:
                break;
        }
    }
}
