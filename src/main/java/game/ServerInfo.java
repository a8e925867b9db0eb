package game;

import javax.microedition.lcdui.Image;

/**
 * Элемент списка с картинкой, которая запрашивается по {@code imageUrl} при первом показе.
 * It is also the player record: {@link Session#player} is the player logged in, {@link Session#visitedPlayer}
 * the player whose farm is visited; friend and player lists hold one per player (id, name, picture).
 */
public final class ServerInfo implements IconSource {

    public int id;
    public String name;
    public long timestamp;
    public long size;
    public int position;
    public byte flags;
    /** Level (-1 until the server sends it), and the way to the next one in hundredths of a percent. */
    public int level;
    public int offset;

    private boolean imageRequested;
    public String imageUrl;
    public Image image;
    public boolean selected;

    public byte gender;
    public int count;
    public int scale;

    public int progress;
    public byte tier;
    /** The two currencies: coins (coin icon) and the second one (gem strip). */
    public long coins;
    public long experience;
    public int energy;
    public int maxEnergy;
    /** True while this player is in a group (table) whose host is {@link #selectedPort} (-1: none). */
    public boolean connected;
    public int selectedPort;

    public final Image getIcon() {
        if (image != null) {
            return image;
        }
        // imageRequested stops repeat requests while loading. Nothing clears it, so a failed load
        // keeps the placeholder.
        if (!imageRequested && imageUrl != null) {
            loadImage(imageUrl);
        }
        return Fonts.icons.placeholderIcon;
    }

    public final Image getIconHover() {
        return null;
    }

    public final String getTitle() {
        return name;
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

    /**
     * Public and unguarded by imageRequested, so each direct call sends a new request.
     */
    public final void loadImage(String imageUrl) {
        if (imageUrl == null) {
            return;
        }
        imageRequested = true;
        ServerConfig.connect();
        NetworkManager.getInstance().registerCallback(imageUrl, new PacketHandler(this));
        // Every record tags its request with Session.player.id, so Session.player must be set
        // before any icon is drawn.
        NetworkManager.getInstance().sendRequest(Session.player.id, imageUrl);
    }

    public ServerInfo() {
        // -1 marks level and host as unknown until the server sends them. Scale starts at 1.
        level = -1;
        selectedPort = -1;
        timestamp = 0L;
        size = 0L;
        scale = 1;
    }
}
