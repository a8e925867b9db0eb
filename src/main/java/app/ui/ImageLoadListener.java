/*
 * Installs the title image when the message's name matches the one given at construction. For any
 * name it then shifts the view's text position and repaints its area.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ImageLoadListener implements ActionHandler {
    private final String resourceName;
    private final GameView owner;

    ImageLoadListener(GameView v, String name)
    {
        owner = v;
        resourceName = name;
    }

    // Expects {name, imageBytes}; sets the title image when the name matches, then re-lays out the view.
    public final void onMessage(Object o)
    {
        Object[] parts = (Object[])o;
        String name = (String)parts[0];
        byte data[] = (byte[])parts[1];
        if(name.equals(resourceName))
            GameView.setTitleImage(owner, Image.createImage(data, 0, data.length));
        GameView.setTextY(owner, GameView.getTextY(owner) - 10 + GameView.getFont(owner).getHeight());
        owner.textY = (owner.textY - 10) + GameView.getFont(owner).getHeight();
        // The repaint height is the area height minus 10 plus one font line; for example, 100 and
        // a 14-pixel font give 104.
        owner.redraw(owner.originX, owner.originY, owner.areaWidth, (owner.areaHeight - 10) + GameView.getFont(owner).getHeight());
    }
}
