/*
 * Shows a grid of emoticon cells, five per row, that slides up from the soft-key bar and appends
 * the chosen emoticon's code to a text field. The constructor cuts one icon per code from a single
 * horizontal strip image. For the select command, handle writes into the given field or, if none
 * was given, into the current screen's input box.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

//Một menu có chứa icon có thẻ cho người chơi chọn
public final class IconMenu extends BaseScreen implements Callback {

    /**
     * Field that receives the code; may be null, in which case handle takes the current screen's
     * inputBox when an emoticon is chosen.
     */
    private InputField owner;

    public IconMenu(InputField owner) {
        this.owner = owner;
        this.rightCommand = new Command(-1, Labels.get(0), this);
        this.centerCommand = new Command(-2, Labels.get(7), this);
        for (int i = 0; i < Font.emoticonCodes.length; i++) {
            Frame frame = new Frame(0);
            frame.padding = 1;
            this.cellSpacing = 1;
            // Each cell is 4 pixels larger than the icon, so a 16-pixel emoticon sits in a 20 by
            // 20 cell.
            frame.setBounds(0, 0, Font.emoticonSize + 4, Font.emoticonSize + 4);
            // Icons lie side by side in one strip: with a 16-pixel size, index 3 takes columns 48
            // to 63.
            frame.setImage(Image.createImage(Font.emoticonImage, i * Font.emoticonSize, 0, Font.emoticonSize, Font.emoticonSize, 0));
            frame.code = Font.emoticonCodes[i];
            frame.centerCommand = this.centerCommand;
            frame.focusColor = -13538619;
            addChild(frame, false);
        }
        this.padding = UiPainter.padding;
        this.flowLayout = true;
        this.columns = 5;
        this.setAlignment(2);
        this.x = 1;
        this.targetX = 1;
        // Starts at the top of the soft bar; the target leaves two bar heights plus one pixel
        // below the grid.
        this.targetY = GameCanvas.height - this.height - (UiPainter.softBarHeight << 1) - 1;
        this.y = GameCanvas.height - UiPainter.softBarHeight;
        this.slideIn = true;
        this.dimBackground = true;
        getChild(0).requestFocus();
    }

    public final void paintFrame() {
        HudRenderer.drawTiledBackground(2, 2, width, height, GameCanvas.graphics);
    }

    public final void handle(Object o) {
        Command c = (Command) ((Object[]) o)[0];
        switch (c.id) {
            case -1:
                close();
                return;
            case -2:
                close();
                if (focusedChild == null) {
                    return;
                }
                if (owner == null) {
                    if (((Screen) GameCanvas.getCurrentScreen()).inputBox != null) {
                        ((InputField) ((Screen) GameCanvas.getCurrentScreen()).inputBox).visible = true;
                    }
                    owner = ((Screen) GameCanvas.getCurrentScreen()).inputBox;
                }
                if (owner == null) {
                    return;
                }
                // Appends to the existing text instead of replacing it.
                owner.setText(owner.getText() + ((Frame) focusedChild).code);
                owner.requestFocus();
                if (!((InputField) owner).visible) {
                    ((InputField) owner).visible = true;
                    ((Screen) GameCanvas.getCurrentScreen()).attachItem(owner);
                }
        }
    }
}
