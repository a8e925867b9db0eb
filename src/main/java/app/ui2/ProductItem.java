/*
 * Purchasable item shown through the Themed interface: it gives an icon only on screens wider than
 * 128 px, no focus image, tip or caption, and a description built from its type.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class ProductItem implements Themed {
    public String serviceCode;
    public byte type;
    public byte priority;
    public String shortCode;
    private String description;
    public String name;

    public ProductItem(byte type) {
        this.priority = -1;
        this.type = type;
    }

    public final Image getImage() {
        if (Screen.width <= 128) {
            return null;
        }
        return Icons.productIcon;
    }

    public final Image getFocusImage() {
        return null;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        // The description is built once and cached, so later changes to serviceCode or shortCode
        // don't show; types other than 0 to 2 return null.
        if (this.description == null) {
            switch (this.type) {
                case 0:
                    // Joins two localized strings around the service code, the ProviderId
                    // application property and the short code.
                    String message = Strings.get(187) + this.serviceCode + Screen.main.midlet.getAppProperty("ProviderId") + Strings.get(188) + this.shortCode;
                    this.description = message;
                    break;
                case 1:
                    this.description = Strings.get(252);
                    break;
                case 2:
                    this.description = Strings.get(253);
                    break;
            }
        }

        return this.description;
    }

    public final String getTip() {
        return null;
    }

    public final String getCaption() {
        return null;
    }
}
