/*
 * Decodes a downloaded image and sets it on its RankRow, but only when the URL in the reply still
 * matches the row's current imageUrl.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class ImageLoadHandler implements Callback {
    private final RankRow row;
    ImageLoadHandler(RankRow rankrow) {
        super();
        row = rankrow;
    }

    @Override
    public final void handle(Object obj) {
        String s = (String) ((Object[]) obj)[0];
        byte data[] = (byte[]) ((Object[]) obj)[1];
        if (s.equals(row.imageUrl)) {
            RankRow.setImage(row, Image.createImage(data, 0, data.length));
        }
    }
}
