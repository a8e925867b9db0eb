import javax.microedition.lcdui.Image;

public final class ItemDescriptor implements IconSet {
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

	public final Image getImage() {
		return icon != null ? icon : ImageLoader.load(iconName, false);
	}

	public final Image getSelectedImage() {
		if (iconType == 0)
			return ImageLoader.defaultLoader.emptyImage;
		else
			return ImageLoader.load(altIconName, false);
	}

	public final String getTitle() {
		return label;
	}

	public final String getSubtitle() {
		return description;
	}

	public final String getDescription() {
		return null;
	}

	public final String getHint() {
		return null;
	}

}
