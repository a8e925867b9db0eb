package game;

import javax.microedition.lcdui.Image;

/**
 * Элемент списка с картинкой, которая запрашивается по {@code imageUrl} при первом показе.
 */
public final class ServerInfo implements IconSource {

    public int id;
    public String caption;
    public long timestamp;
    public long size;
    public int position;
    public byte flags;
    public int slot;
    public int offset;

    private boolean imageRequested;
    public String imageUrl;
    public Image image;
    public boolean selected;

    public int kind;
    public int count;
    public int scale;

    public final Image getIcon() {
        if (image != null) {
            return image;
        }
        if (!imageRequested && imageUrl != null) {
            loadImage(imageUrl);
        }
        return Fonts.icons.placeholderIcon;
    }

    public final Image getIconHover() {
        return null;
    }

    public final String getTitle() {
        return caption;
    }

    public final String getSubtitle() {
        return null;
    }

    public final String getHint() {
        return null;
    }

    public final String getDetail() {
        return null;
    }

    public final void loadImage(String imageUrl) {
        if (imageUrl == null) {
            return;
        }
        imageRequested = true;
        ServerConfig.connect();
        NetworkManager.getInstance().registerCallback(imageUrl, new PacketHandler(this));
        NetworkManager.getInstance().sendRequest(Session.currentServer.id, imageUrl);
    }

    public ServerInfo() {
        slot = -1;
        timestamp = 0L;
        size = 0L;
        scale = 1;
    }
}
