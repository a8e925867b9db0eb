/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * What the stand-in keeps per account: password, profile, money, items, farm, friends and mail.
 * Nothing is saved: the state lives as long as the stand-in runs.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Player {
  final int id;
  final String nick;
  String password;
  String name;
  byte gender = 1;
  boolean hasProfile;
  long coins = 20000;
  int gold = 5;
  long exp;
  int energy = 100, maxEnergy = 100;
  boolean doorLocked;
  Link link;
  Room room;
  int x = 100, y = 150, facing = 1;
  final List<Owned> items = new ArrayList<Owned>();
  final Map<Integer, Integer> bag = new LinkedHashMap<Integer, Integer>();
  final Map<Integer, Integer> warehouse = new LinkedHashMap<Integer, Integer>();
  final Set<Integer> friends = new LinkedHashSet<Integer>();
  /** Close friends ("Bạn thân", the client's BuddyScreen.buddies): 6/14 lists them, 6/15 adds friends to them, 6/16 removes. */
  final Set<Integer> buddies = new LinkedHashSet<Integer>();
  final List<Mail> mail = new ArrayList<Mail>();
  final List<Plot> plots = new ArrayList<Plot>();
  final Map<Integer, Boolean> settings = new LinkedHashMap<Integer, Boolean>();

  Player(int id, String nick, String password) {
    this.id = id;
    this.nick = nick;
    this.password = password;
    this.name = nick;
  }

  boolean online() { return link != null && link.isOpen(); }

  int level() { return 1 + (int) (exp / 100); }

  /** The picture name of the player's avatar (served by the file service). */
  String imageUrl() { return "avatar_" + id + ".png"; }

  Owned item(String key) {
    for (Owned o : items) if (o.key.equals(key)) return o;
    return null;
  }

  void addBag(int id, int n) {
    Integer c = bag.get(id);
    int left = (c == null ? 0 : c) + n;
    if (left > 0) bag.put(id, left); else bag.remove(id);
  }

  void addWarehouse(int id, int n) {
    Integer c = warehouse.get(id);
    int left = (c == null ? 0 : c) + n;
    if (left > 0) warehouse.put(id, left); else warehouse.remove(id);
  }

  /** An item a player owns: a copy of a catalogue item under its own key. */
  static final class Owned {
    final String key;
    final Catalog.Item item;
    boolean worn;
    /** Price asked at the market stall; 0 = not on sale. */
    int salePrice;
    /** Furniture: placed in the home room (as a room object). */
    boolean placed;
    final int objectId;

    Owned(String key, Catalog.Item item, int objectId) { this.key = key; this.item = item; this.objectId = objectId; }
  }

  /** A mail in one of the boxes: 1 in ("Thư đến"), 2 sent, 3 friends, 4 invitations, 5 system; 0 = unread of 1. */
  static final class Mail {
    final int id, box, fromId;
    final String fromNick, text;
    final long time = System.currentTimeMillis();
    boolean unread = true;

    Mail(int id, int box, int fromId, String fromNick, String text) {
      this.id = id; this.box = box; this.fromId = fromId; this.fromNick = fromNick; this.text = text;
    }
  }

  /** A farm plot. The crop's growth is computed from the wall clock when the plot is sent. */
  static final class Plot {
    final long plotId;
    int cropId;            // 0 empty
    long plantedAt;        // ms
    int bonusSeconds;      // growth added by watering and fertilizer
    long lastWaterAt;      // ms; watering is due WATER_INTERVAL s after the last one
    boolean fertilized;
    int pests, weeds;      // put there by visitors
    final Set<Integer> pestsBy = new LinkedHashSet<Integer>(), weedsBy = new LinkedHashSet<Integer>();
    int yield, left;       // crops the harvest gives, crops left (after thefts)
    int harvestsLeft;
    final Set<Integer> stolenBy = new LinkedHashSet<Integer>();
    long updatedAt;

    Plot(long plotId) { this.plotId = plotId; }
  }
}
