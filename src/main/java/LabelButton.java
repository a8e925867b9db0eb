/*
 * An isometric tile that draws its label in a box above itself and switches its click command by
 * state. State 0 shows fixed text with the BuyConfirmAction command; any other state shows the
 * given text with the SendRequestAction command.
 */
import javax.microedition.lcdui.Image;

public final class LabelButton extends IsoTile {
    private String label;
    private int buttonId;
    private int labelWidth;
    public int state;
    private MenuCommand idleButton;
    private MenuCommand activeButton;

    public LabelButton(int x, int y, int id, String text, Image image) {
        super((byte) 3, x, y, -50, -36, 103, 51, image);
        this.buttonId = id;
        this.interactive = 1;
        this.activeButton =
                new MenuCommand(Strings2.get(533), new SendRequestAction(this, id));
        this.idleButton =
                new MenuCommand(Strings2.get(537), new BuyConfirmAction(this, id));
        this.setLabel(text);
        this.command = this.idleButton;
    }

    /**
     * Any nonzero state counts as active. The relabel of activeButton when Session.currentId
     * matches stays on that shared command object for later calls.
     */
    public final void setState(int state, String text) {
        this.state = state;
        if (state == 0) {
            this.setLabel(Strings2.get(536));
            this.command = this.idleButton;
            return;
        }
        this.setLabel(text);
        if (Session.currentId == this.buttonId) {
            this.activeButton.label = Strings2.get(542);
        }
        this.command = this.activeButton;
    }

    private void setLabel(String text) {
        this.label = text;
        // The width has 6 px of padding and centres the box in drawImage.
        this.labelWidth = ImageLoader.normalFont.stringWidth(text) + 6;
    }

    public final void drawImage() {
        super.drawImage();
        // The box is centred on originX, shifted 2 px right and placed 80 px above the origin,
        // e.g. labelWidth 50 starts it at originX-23.
        TextBubble.drawBox(16777215, this.originX - (this.labelWidth >> 1) + 2, this.originY - 80, this.labelWidth, 18);
        ImageLoader.normalFont.drawString(Display2.graphics, this.label, this.originX + 2, this.originY - 78, 17);
    }
}
