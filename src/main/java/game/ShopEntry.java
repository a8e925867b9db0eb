package game;

import javax.microedition.lcdui.Image;

/**
 * An entry of the farm shop (seeds, trees, goods: one tab each) or of the farm warehouse.
 * An entry whose status is -1 stands for a whole tab.
 */
public final class ShopEntry implements IconSource {
	/** The tab: 0 seeds, 1 trees, 2 goods. */
	public final byte cropType;
	/** -1: the entry is the tab itself. */
	public byte status;
	public int id;
	public String label;
	public String note;
	public Image icon;
	/** Entries with a count get a badge. */
	public int count;
	/** Number kept in the warehouse. */
	public int quantity;
	public int coinPrice;
	public int goldPrice;
	/** Price the market pays for one harvested piece. */
	public int unitPrice;
	public int basePrice;
	/** Rank of the land the plant needs. */
	public byte rank;
	public byte requiredLevel;
	/** Pieces one harvest gives. */
	public int harvestYield;
	/** Further harvests after the first. */
	public byte harvests;
	public byte growDays;
	public byte growHours;
	public byte growMinutes;
	public byte regrowDays;
	public byte regrowHours;
	public byte regrowMinutes;
	private String priceText;

	public ShopEntry(byte cropType) {
		this.cropType = cropType;
	}

	/** Builds the price line of the list row from the prices. */
	public final void refresh() {
		priceText = Item.formatPrice(coinPrice, goldPrice);
	}

	/** Time from sowing to the first harvest, in seconds. */
	public final void setGrowTime(int seconds) {
		byte[] parts = MathUtil.splitTime((long) seconds);
		growHours = parts[0];
		growMinutes = parts[1];
		growDays = parts[3];
	}

	/** Time from one harvest to the next, in seconds. */
	public final void setRegrowTime(int seconds) {
		byte[] parts = MathUtil.splitTime((long) seconds);
		regrowHours = parts[0];
		regrowMinutes = parts[1];
		regrowDays = parts[3];
	}

	/** The crop picture (sent by the server as 1/90); until it has come, the picture of the entry's tab. */
	public final Image getIcon() {
		if (status != -1) {
			if (icon == null) {
				icon = Fonts.getImage(id);
			}
			if (icon != null) {
				return icon;
			}
		}
		switch (cropType) {
		case 0:
			return Fonts.icons.plant;
		case 1:
			return Fonts.icons.crop;
		default:
			return Fonts.icons.fertilizer;
		}
	}

	public final Image getIconHover() {
		return null;
	}

	public final String getTitle() {
		if (status == -1) {
			switch (cropType) {
			case 0:
				return "H\u1ea1t gi\u1ed1ng";
			case 1:
				return "C\u00e2y \u0103n qu\u1ea3";
			default:
				return Strings.get(264);
			}
		}
		return label;
	}

	/** Prices in the shop, the count in the warehouse. */
	public final String getSubtitle() {
		return priceText != null ? priceText : note;
	}

	public final String getHint() {
		return null;
	}

	public final String getDetail() {
		return null;
	}
}
