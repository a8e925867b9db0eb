/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * The stand-in's own price lists: clothes (wardrobe lists 1..3), grocery (list 4), furniture, and the farm
 * shop (seeds, trees, goods such as fertilizer). Numbers and names are the stand-in's choice; picture names
 * are served by its file service (Files), which draws a placeholder for any name.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Catalog {
  private Catalog() { }

  /** Kinds of wardrobe/grocery items that are not clothes (the client keeps 1, 20, 21, 22 for "Vật phẩm"). */
  static final int KIND_USABLE = 20;

  /** An item of the wardrobe, the grocery or the furniture shop. */
  static final class Item {
    final int id, list, kind, gender, x, y, layer, gold, coin, durationSec, level;
    final String name, description, iconName, imageName;
    /** Furniture only: footprint and the actions the object allows (bits 1 sit, 2 lie, 4 sleep, 8 use). */
    int offsetX, offsetY, width, height, flags;

    Item(int id, int list, String name, int kind, int gender, int x, int y, int layer, int gold, int coin,
         int durationSec, int level, String description) {
      this.id = id; this.list = list; this.name = name; this.kind = kind; this.gender = gender;
      this.x = x; this.y = y; this.layer = layer; this.gold = gold; this.coin = coin;
      this.durationSec = durationSec; this.level = level; this.description = description;
      this.iconName = "item_" + id + ".png";
      this.imageName = "wear_" + id + ".png";
    }

    /** Things to use (the client lists kinds 1, 20, 21, 22 under "Vật phẩm", the rest under "Thay đồ"). */
    boolean usable() { return kind == 1 || kind >= 20 && kind <= 22; }

    /** Energy that using the item gives back. */
    int energy;

    Item restores(int energy) {
      this.energy = energy;
      return this;
    }

    Item furniture(int offsetX, int offsetY, int width, int height, int flags) {
      this.offsetX = offsetX; this.offsetY = offsetY; this.width = width; this.height = height; this.flags = flags;
      return this;
    }
  }

  /** An entry of the farm shop: seeds and trees (planted), goods (fertilizer). */
  static final class FarmEntry {
    final int id, tab, coin, gold, rank, basePrice, level, yield, harvests, unitPrice, growSecs, regrowSecs;
    final String name, note;

    FarmEntry(int id, int tab, String name, int coin, int gold, int level, int yield, int harvests, int unitPrice,
              int growSecs, int regrowSecs, String note) {
      this.id = id; this.tab = tab; this.name = name; this.coin = coin; this.gold = gold; this.rank = 1 + id % 3;
      this.basePrice = Math.max(1, unitPrice); this.level = level; this.yield = yield; this.harvests = harvests;
      this.unitPrice = unitPrice; this.growSecs = growSecs; this.regrowSecs = regrowSecs; this.note = note;
    }

    /** Bag kind the client draws: 1 seed, 2 tree, 3 fertilizer. */
    int bagKind() { return tab + 1; }
  }

  static final List<Item> ITEMS = new ArrayList<Item>();
  static final List<FarmEntry> FARM = new ArrayList<FarmEntry>();

  static {
    // wardrobe lists as the client's shop tabs read them (ShopScreen.showTab) and as its avatar draws the kinds
    // (Avatar.drawItems): list 1 = eyes (kind 4, replaced by the blink), shoes (kind 9) and other things to wear
    // (kind 5, shown under "Vật phẩm"); list 2 = clothes: shirts (kind 7) and trousers/skirts (kind 8);
    // list 3 = hair (kind 2; the default hair of a man stands at 10,19, of a woman at 5,23).
    // x/y = where the part is drawn inside the avatar, layer = draw order (as the avatar's own default parts).
    // gender: 1 Nam, 0 Nữ, -1 both
    ITEMS.add(new Item(101, 1, "Mắt tròn", 4, -1, 23, 43, -4, 1, 0, 0, 1, "Đôi mắt to tròn"));
    ITEMS.add(new Item(102, 1, "Giày thể thao", 9, -1, 26, 71, -1, 0, 1500, 7 * 86400, 1, "Giày đi 7 ngày"));
    ITEMS.add(new Item(103, 1, "Kính râm", 5, -1, 24, 40, 1, 0, 1000, 0, 1, "Kính đeo mắt"));
    ITEMS.add(new Item(111, 2, "Quần jean", 8, 1, 26, 71, -3, 0, 3000, 0, 1, "Quần jean bền đẹp"));
    ITEMS.add(new Item(112, 2, "Váy ngắn", 8, 0, 26, 71, -3, 0, 4000, 0, 1, "Váy cho nữ"));
    ITEMS.add(new Item(121, 2, "Áo phông xanh", 7, -1, 23, 60, -2, 0, 2000, 0, 1, "Áo phông mặc hằng ngày"));
    ITEMS.add(new Item(122, 2, "Áo sơ mi trắng", 7, 1, 23, 60, -2, 0, 25000, 0, 1, "Áo sơ mi cho nam"));
    ITEMS.add(new Item(123, 2, "Áo hoa", 7, 0, 23, 60, -2, 2, 0, 0, 1, "Áo hoa cho nữ"));
    ITEMS.add(new Item(131, 3, "Tóc ngắn", 2, 1, 10, 19, -5, 0, 1500, 0, 1, "Tóc ngắn cho nam"));
    ITEMS.add(new Item(132, 3, "Tóc dài", 2, 0, 5, 23, -5, 0, 1500, 0, 1, "Tóc dài cho nữ"));
    // grocery (list 4): things to use
    ITEMS.add(new Item(141, 4, "Bánh mì", KIND_USABLE, -1, 0, 0, 0, 0, 500, 0, 1, "Hồi 10 năng lượng").restores(10));
    ITEMS.add(new Item(142, 4, "Nước ngọt", KIND_USABLE, -1, 0, 0, 0, 0, 300, 0, 1, "Hồi 5 năng lượng").restores(5));
    ITEMS.add(new Item(143, 4, "Hoa hồng", 21, -1, 0, 0, 0, 0, 1000, 0, 1, "Quà tặng bạn bè"));
    // furniture (list 5)
    ITEMS.add(new Item(161, 5, "Ghế gỗ", 30, -1, 60, 120, 1, 0, 3000, 0, 1, "Ngồi nghỉ").furniture(0, 0, 24, 24, 1));
    ITEMS.add(new Item(162, 5, "Giường", 31, -1, 120, 100, 1, 0, 8000, 0, 2, "Nằm, ngủ").furniture(0, 0, 48, 32, 2 | 4));
    ITEMS.add(new Item(163, 5, "Ti vi", 32, -1, 180, 80, 1, 1, 0, 0, 1, "Xem ti vi").furniture(0, 0, 32, 24, 8));

    // farm shop: tab 0 seeds, tab 1 trees (several harvests), tab 2 goods
    FARM.add(new FarmEntry(1, 0, "Cải xanh", 200, 0, 1, 10, 1, 30, 120, 0, ""));
    FARM.add(new FarmEntry(2, 0, "Cà rốt", 400, 0, 1, 12, 1, 50, 300, 0, ""));
    FARM.add(new FarmEntry(3, 0, "Cà chua", 800, 0, 2, 15, 1, 80, 900, 0, ""));
    FARM.add(new FarmEntry(4, 0, "Dưa hấu", 0, 1, 3, 20, 1, 150, 3600, 0, ""));
    FARM.add(new FarmEntry(5, 0, "Giá đỗ", 100, 0, 1, 5, 1, 25, 20, 0, "Lớn rất nhanh"));
    FARM.add(new FarmEntry(11, 1, "Cây cam", 2000, 0, 2, 8, 3, 120, 1800, 600, ""));
    FARM.add(new FarmEntry(12, 1, "Cây dừa", 0, 2, 4, 6, 4, 250, 3600, 1200, ""));
    FARM.add(new FarmEntry(21, 2, "Phân bón", 300, 0, 1, 0, 0, 0, 0, 0, "Cây lớn nhanh hơn"));
    FARM.add(new FarmEntry(22, 2, "Phân bón đặc biệt", 0, 1, 1, 0, 0, 0, 0, 0, "Cây lớn rất nhanh"));
  }

  /**
   * Size of the picture the client draws under that name: a worn part of kind 8 (trousers) or 9 (shoes) is cut by
   * Avatar.drawItems into a standing frame (67 - x wide, drawn at x) and a walking frame beside it (1 narrower for
   * kind 8, 3 wider for kind 9); every other picture is drawn whole (16x16).
   */
  static int[] pictureSize(String name) {
    for (Item it : ITEMS) {
      if (!name.equals(it.imageName) || it.kind != 8 && it.kind != 9) continue;
      int standing = 67 - it.x;
      return new int[] {2 * standing + (it.kind == 8 ? -1 : 3), 20};
    }
    return new int[] {16, 16};
  }

  static Item item(int id) {
    for (Item it : ITEMS) if (it.id == id) return it;
    return null;
  }

  static List<Item> list(int list) {
    List<Item> r = new ArrayList<Item>();
    for (Item it : ITEMS) if (it.list == list) r.add(it);
    return r;
  }

  static FarmEntry farm(int id) {
    for (FarmEntry f : FARM) if (f.id == id) return f;
    return null;
  }
}
