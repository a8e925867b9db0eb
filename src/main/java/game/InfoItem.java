package game;

import javax.microedition.lcdui.Image;

/**
 * List entry whose subtitle depends on the type byte and is built on first request, then cached.
 * The icon is shown only on displays wider than 128 px, and the remaining getters return null.
 */
public final class InfoItem implements IconSource {
    public byte priority = -1;

    public String title;

    public String providerName;

    public String providerCode;

    public byte type;

    private String cachedText;

    public InfoItem(byte itemType) {
        type = itemType;
    }

    public final Image getIcon() {
        return Display2.width > 128 ? Icons.large : null;
    }

    public final Image getIconHover() {
        return null;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        // Only types 0 to 2 fill the cache. Any other type leaves it null, so the switch runs
        // again on each call and null is returned.
        if (cachedText == null) {
            switch (type) {
                case 0:
                    // Type 0 joins string 187, the provider name, the ProviderId application
                    // property, string 188 and the provider code.
                    cachedText = new StringBuffer(Strings.get(187)).append(providerName)
                            .append(AppMidlet.instance.getAppProperty("ProviderId"))
                            .append(Strings.get(188)).append(providerCode).toString();
                    break;
                case 1:
                    cachedText = Strings.get(252);
                    break;
                case 2:
                    cachedText = Strings.get(253);
                    break;
            }
        }
        return cachedText;
    }

    public final String getHint() {
        return null;
    }

    public final String getDetail() {
        return null;
    }
}
