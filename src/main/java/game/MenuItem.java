/*
 * Holds a menu entry's texts and icons for IconSource: the title is label, the subtitle is
 * description, and there is no hint or detail.
 */
package game;

import javax.microedition.lcdui.Image;

/** An entry of a menu or item list (ItemMenu, farm and area menus). */
public final class MenuItem implements IconSource {
	public int kind;

	public String description = "";

	public String label;

	public String altIconName = "";

	public String subtitle;

	public String iconName;

	public String tooltip;

	public byte iconType;

	public boolean enabled;

	public Image icon;

	/**
	 * An icon set directly wins over loading the picture named by iconName.
	 */
	public final Image getIcon() {
		return icon != null ? icon : Fonts.loadImage(iconName, false);
	}

	/**
	 * iconType 0 gives Fonts.emptyIcon; any other value loads the picture named by altIconName.
	 */
	public final Image getIconHover() {
		if (iconType == 0)
			return Fonts.emptyIcon;
		else
			return Fonts.loadImage(altIconName, false);
	}

	public final String getTitle() {
		return label;
	}

	public final String getSubtitle() {
		return description;
	}

	public final String getDetail() {
		return null;
	}

	public final String getHint() {
		return null;
	}

}
