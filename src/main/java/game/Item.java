package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A game item. The same object is a shop entry (clothes, goods, furniture), an entry of the
 * inventory, a part worn by an avatar (kind, x/y offset inside the avatar, layer, picture
 * imageName) and a thing standing in a room (a scene sprite of kind 2: x/y, footprint, flags).
 */
public class Item extends Sprite implements IconSource {
	/** Item number (what the buy / use requests send). */
	public int id;
	/** Key of this very copy (owned items, stall items). */
	public String key;
	public String name;
	/** What the item is, as the avatar draws it: 2 hair (3 shares its tab), 4 eyes, 7 shirt, 8 trousers, 9 shoes ... (a room item: the place it takes). */
	public int kind;
	/** -1 for both, else the player gender it fits. */
	public byte gender;
	/** Draw order among the parts of an avatar. */
	public int layer;
	public int coinPrice;
	public int goldPrice;
	/** Level required. */
	public int level;
	public String durationText;
	public int durationSeconds;
	public String description;
	/** Picture shown in lists and dialogs; the picture of a room item. */
	public String iconName;
	/** Picture drawn on the avatar. */
	public String imageName;
	public Image mirroredImage;
	/** Fixed picture (entries built by the client, e.g. the shop tabs). */
	public Image icon;
	/** Worn, or chosen (for sale in the own stall). */
	public boolean selected;
	/** Second line of a list row. */
	public String priceText;
	/** Actions a room item offers (1, 2, 4, 8). */
	public byte flags;

	public Item() {
		// Scene sprite kind 2, a thing standing in a room.
		super((byte) 2);
	}

	public Item(int kind, int x, int y, int layer, Image image, Image mirroredImage) {
		this();
		// a default part of the avatar: no key of its own (ProfileScreen.toggleSelection compares keys)
		this.key = "";
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.layer = layer;
		this.image = image;
		this.mirroredImage = mirroredImage;
	}

	/** Builds the price line of the list row from the prices. */
	public final void refresh() {
		priceText = formatPrice(coinPrice, goldPrice);
	}

	/** "Giá: 1.000 xu, 5 lượng", or null when both prices are 0. */
	static String formatPrice(int coins, int gold) {
		// A price of 0 or less is left out; null when neither is positive.
		if (coins <= 0 && gold <= 0) {
			return null;
		}
		StringBuffer text = new StringBuffer(Strings.get(0)).append(": ");
		// The comma goes only between two parts; with gold alone the line holds just the gold
		// part.
		if (coins > 0) {
			text.append(MathUtil.format((long) coins)).append(" ").append(Strings.get(84));
			if (gold > 0) {
				text.append(", ");
			}
		}
		if (gold > 0) {
			text.append(MathUtil.format((long) gold)).append(" ").append(Strings.get(251));
		}
		return text.toString();
	}

	/**
	 * Shows the details of the item.
	 *
	 * @param placed the item stands in the room (no price lines)
	 */
	public final void activate(boolean placed, Command2 left, Command2 center, Command2 right) {
		Vector lines = new Vector();
		// Placed items show no price or level; level 0 shows no level line.
		if (!placed) {
			if (priceText != null) {
				lines.addElement(priceText);
			}
			if (level > 0) {
				lines.addElement(new StringBuffer().append(Strings.get(57)).append(": ").append(level).toString());
			}
		}
		if (durationText != null && durationText.length() > 0) {
			lines.addElement(new StringBuffer().append(Strings.get(353)).append(": ").append(durationText).toString());
		}
		if (description != null && description.length() > 0) {
			lines.addElement(new StringBuffer().append(Strings.get(354)).append(": ").append(description).toString());
		}
		// Lines in order: price, level, duration, description; empty texts are skipped.
		String[] text = new String[lines.size()];
		lines.copyInto(text);
		AppMidlet.instance.showDialog(iconName, name, text, left, center, right, false);
	}

	/** A room item: its picture, loaded by name. */
	public void drawImage() {
		// Asked again each draw, so the 1x1 placeholder is replaced once the picture comes.
		image = Fonts.loadImage(iconName, false);
		super.drawImage();
	}

	/** Details of an item of a list (not standing in the room). */
	public final void showDetails(Command2 left, Command2 center, Command2 right) {
		activate(false, left, center, right);
	}

	public final Image getIcon() {
		// A fixed icon wins over the named picture.
		return icon != null ? icon : Fonts.loadImage(iconName, false);
	}

	public final Image getIconHover() {
		// The check mark shows only on worn or chosen items.
		return selected ? Fonts.selectedIcon : null;
	}

	public final String getTitle() {
		return name;
	}

	public final String getSubtitle() {
		return priceText;
	}

	public final String getHint() {
		return description;
	}

	public final String getDetail() {
		return durationText;
	}
}
