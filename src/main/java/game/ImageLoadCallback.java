/*
 * Handles an image download: it installs the image on its Page only when the delivered name
 * matches, then grows the page's y, content height and height by the icon height minus 10, e.g.
 * +30 for a 40-pixel icon.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ImageLoadCallback implements Callback {
  private final String name;
  private final Page owner;

  ImageLoadCallback(Page page, String imageName) {
    owner = page;
    name = imageName;
  }

  public final void handle(Object data)  {
    Object[] parts = (Object[])data;
    String key = (String)parts[0];
    byte[] bytes = (byte[])parts[1];
    if (key.equals(name)) {
      Page.setImage(owner, Image.createImage(bytes, 0, bytes.length));
    }
    Page.setY(owner, Page.getY(owner) - 10 + Page.getIcon(owner).getHeight());
    owner.contentHeight = owner.contentHeight - 10 + Page.getIcon(owner).getHeight();
    owner.setBounds(owner.targetX, owner.targetY, owner.width, owner.height - 10 + Page.getIcon(owner).getHeight());
  }
}
