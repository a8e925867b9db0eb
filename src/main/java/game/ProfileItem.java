/*
 * Paints one cell of a MenuBar according to the owner's displayMode and makes its icon bob while
 * focused. In mode 0 the data is an ImageSprite, drawn centred with a numeric label in the corner,
 * or a shared placeholder while its image is not loaded. In mode 1 the data is an Image holding
 * two frames, and highlighted cells also get a mark icon. update steps the bob offset once per
 * call in modes 0 and 1, and paintBackground adds that offset to the icon's y position.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ProfileItem extends IconItem {
    Object data;
    final private MenuBar owner;
    int index;
    private String label;
    /**
     * Vertical pixel offset added to the icon; update moves it by one on each call.
     */
    private int pulseOffset;
    private boolean pulseUp;
    private boolean highlighted;

    public ProfileItem(MenuBar owner) {
        this.owner = owner;
        // data stays null here, so paintBackground draws nothing until it is set.
        this.highlighted = false;
    }

    public ProfileItem(MenuBar owner, Object data, int index, boolean highlighted) {
        this.highlighted = false;
        this.owner = owner;
        this.data = data;
        this.index = index;
        // The label is the index as text and is drawn only in mode 0.
        this.label = Integer.toString(index);
        this.highlighted = highlighted;
    }

    /** Sets the number shown on the cell. */
    public final void setCount(int count) {
        this.index = count;
        this.label = Integer.toString(count);
    }

    public final void update() {
        super.update();
        switch (this.owner.displayMode) {
            case 0:
            case 1:
                System.currentTimeMillis();
                // Bob the icon between offsets 0 and 5
                if (!this.pulseUp) {
                    // Traced from 0: rising goes 1..5, the flag flips at 5, falling goes 4..-1,
                    // and the flag flips back at -1.
                    ++this.pulseOffset;
                    if (this.pulseOffset > 4) {
                        this.pulseUp = true;
                    }
                } else {
                    --this.pulseOffset;
                    if (this.pulseOffset < 0) {
                        this.pulseUp = false;
                    }
                }
            default:
        }
    }

    public final void paintBackground() {
        // A cell without data paints nothing at all.
        if (this.data != null) {
            ImageSprite imageSprite;
            int offset;
            switch (this.owner.displayMode) {
                case 0:
                    Font font = Fonts.smallFont;
                    // Unfocused cells snap back to 0, so the bob restarts from rest when focus
                    // returns.
                    if (!this.focused) {
                        this.pulseOffset = 0;
                    }

                    if ((imageSprite = (ImageSprite) this.data).image != null) {
                        Display2.graphics.drawImage(
                                imageSprite.image,
                                this.width - imageSprite.image.getWidth() >> 1,
                                (this.height - imageSprite.image.getHeight() >> 1) + this.pulseOffset,
                                0
                        );
                    } else {
                        // Until the sprite has an image, a reload is requested and the placeholder
                        // is drawn centred, without bobbing.
                        imageSprite.refreshImage();
                        Display2.graphics.drawImage(
                                MenuBar.placeholder,
                                this.width - MenuBar.placeholder.getWidth() >> 1,
                                this.height - MenuBar.placeholder.getHeight() >> 1,
                                0
                        );
                    }

                    // Anchor 24 is RIGHT|TOP, which puts the text 2 px in from the right edge and
                    // 2 px above the bottom.
                    font.drawString(
                            Display2.graphics,
                            this.label,
                            this.width - 2,
                            this.height - font.getHeight() - 2,
                            24
                    );
                    break;
                case 1:
                    Image image = (Image) this.data;
                    // Highlighted cells keep a fixed position even while focused.
                    offset = this.focused && !this.highlighted ? this.pulseOffset : 0;
                    // The image holds two 36x32 frames: normal and focused
                    Display2.graphics.drawRegion(
                            image,
                            this.focused ? 36 : 0,
                            0,
                            36,
                            32,
                            0,
                            this.width - 36 >> 1,
                            (this.height - 32 >> 1) + offset,
                            0
                    );
                    // Anchor 40 is RIGHT|BOTTOM, so the mark sits 3 px from the right and 2 px
                    // from the bottom, moving with the icon.
                    if (this.highlighted) {
                        Display2.graphics.drawImage(
                                Fonts.icons.markIcon,
                                this.width - 3,
                                this.height - 2 + offset,
                                40
                        );
                    }
            }
        }
    }
}
