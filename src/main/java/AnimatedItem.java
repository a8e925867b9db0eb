/*
 * Draws one grid cell that shows either a tile sprite or a two-frame image strip, picked by the
 * shared controller's mode, and makes the focused cell bob up and down. update() moves a pulse
 * counter, and paintBackground() adds that counter to the y position it draws at, so the two
 * methods share pulseFrame and pulsing.
 */
import javax.microedition.lcdui.Image;

public final class AnimatedItem extends Button {

    /**
     * content stays null here, so paintBackground draws nothing until content is assigned, and
     * label stays unset.
     */
    public AnimatedItem(Model acontroller) {
        selected = false;
        controller = acontroller;
    }

    public AnimatedItem(Model acontroller, Object obj, int i, boolean flag) {
        selected = false;
        controller = acontroller;
        content = obj;
        index = i;
        // The label is the index in decimal, drawn at the bottom right in tile mode.
        label = Integer.toString(i);
        selected = flag;
    }

    public final void update() {
        super.update();
        switch (controller.mode) {
            default:
                break;
            case 0:
            case 1:
                System.currentTimeMillis();
                // pulseFrame climbs to 5, turns round, falls to -1 and turns again, so it runs
                // through -1..5 with a period of 12 updates.
                if (!pulsing) {
                    pulseFrame++;
                    if (pulseFrame > 4) {
                        pulsing = true;
                    }
                } else {
                    pulseFrame--;
                    if (pulseFrame < 0) {
                        pulsing = false;
                    }
                }
                break;
        }
    }

    public final void paintBackground() {
        if (content == null) {
            return;
        }
        switch (controller.mode) {
            case 0:
                Font font = ImageLoader.smallFont;
                // An unfocused tile is reset to offset 0 on every paint, so only the focused tile
                // bobs.
                if (!hasFocus) {
                    pulseFrame = 0;
                }
                TileSprite tilesprite = (TileSprite) content;
                if (tilesprite.image != null) {
                    Display2.graphics.drawImage(tilesprite.image, (width - tilesprite.image.getWidth()) >> 1, ((height - tilesprite.image.getHeight()) >> 1) + pulseFrame, 0);
                } else {
                    // Asks the sprite to rebuild its image and draws the shared placeholder,
                    // centered and without bobbing, for this frame.
                    tilesprite.refreshImage();
                    Display2.graphics.drawImage(Model.placeholderImage, (width - Model.placeholderImage.getWidth()) >> 1, (height - Model.placeholderImage.getHeight()) >> 1, 0);
                }
                font.drawString(Display2.graphics, label, width - 2, height - font.getHeight() - 2, 24);
                break;

            case 1:
                Image i = (Image) content;
                int yOffset = 0;
                if (hasFocus && !selected) {
                    yOffset = pulseFrame;
                }
                // content is read as a strip of two 36x32 frames, and a focused cell shows the
                // second frame, which starts at x 36.
                Display2.graphics.drawRegion(i, hasFocus ? 36 : 0, 0, 36, 32, 0, (width - 36) >> 1, ((height - 32) >> 1) + yOffset, 0);
                if (selected) {
                    Display2.graphics.drawImage(ImageLoader.icons.badge, width - 3, height - 2 + yOffset, 40);
                }
                break;
        }
    }

    private boolean selected;
    Object content;
    private String label;
    int index;
    private boolean pulsing;
    private int pulseFrame;
    private final Model controller;
}
