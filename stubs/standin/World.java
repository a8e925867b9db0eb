/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * The world: rooms (group 9: join, leave, walk, chat, emotes, acts, market stalls) and items (group 8:
 * catalogues, buying, the player's items, clothes worn, furniture placed in the home room).
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class World {
  private static final int ROOM_SIZE = 20;
  private final StandIn server;

  World(StandIn server) { this.server = server; }

  // ------------------------------------------------------------------ rooms (group 9)

  void room(Player p, int sub, Msg.In in) throws IOException {
    switch (sub) {
      case 1: join(p, in.readInt()); return;
      case 3: {
        int roomId = in.readInt();
        in.readInt();
        server.note("room=" + roomId);
        leave(p);
        return;
      }
      case 5: {
        int roomId = in.readInt();
        int playerId = in.readInt();
        int facing = in.readByte();
        int n = in.readInt();
        Msg relay = Msg.game(9, 5).i(roomId).i(playerId).b(facing).i(n);
        int x = p.x, y = p.y;
        for (int i = 0; i < n; i++) {
          x = in.readShort();
          y = in.readShort();
          relay.sh(x).sh(y);
        }
        // the client reports every avatar it adds: only the sender's own path is his (R7)
        if (playerId != p.id || p.room == null || p.room.id != roomId) {
          server.note("not relayed (player " + playerId + ")");
          return;
        }
        p.x = x; p.y = y; p.facing = facing;
        server.note("to " + x + "," + y);
        server.toRoom(p.room, relay, p);
        return;
      }
      case 6: {
        int roomId = in.readInt();
        String text = in.readUTF();
        server.note("room=" + roomId + " text=" + text);
        if (p.room != null) server.toRoom(p.room, Msg.game(9, 6).i(p.room.id).i(p.id).s(p.name).s(text), p);
        return;
      }
      case 7: {
        Player other = server.players.get(in.readInt());
        if (other != null && p.room != null) {
          server.note("invite " + other.nick);
          other.mail.add(new Player.Mail(server.nextMailId++, 4, p.id, p.nick, p.name + " mời bạn đến phòng " + p.room.id));
          server.send(other, new Msg(45).b(1).s(p.name + " mời bạn chơi"));
        }
        return;
      }
      case 8: {
        p.doorLocked = in.readByte() != 0;
        server.note(p.doorLocked ? "locked" : "open");
        server.send(p, new Msg(45).b(1).s(p.doorLocked ? "Đã khóa cửa nhà" : "Đã mở cửa nhà"));
        return;
      }
      case 12: act(p, in.readInt(), in.readByte()); return;
      case 14:
      case 15: {
        Player other = server.players.get(in.readInt());
        if (other != null && p.room != null && other.room == p.room)
          server.toRoom(p.room, Msg.game(9, sub).b(1).i(p.id).i(other.id), null);
        return;
      }
      case 16: {
        int emote = in.readByte();
        server.note("emote=" + emote);
        if (p.room != null) server.toRoom(p.room, Msg.game(9, 16).i(p.id).b(emote), p);
        return;
      }
      case 17: {
        int n = in.readInt();
        if (p.room != null && p.room.isMarket() && n >= 0 && n < 3) rent(p, n);
        else roomList(p, n);
        return;
      }
      case 19: {
        // join the group of a player in the room: the client keeps the host's id (its avatar gets the mark)
        Player host = server.players.get(in.readInt());
        if (host == null || host == p || p.room == null || host.room != p.room) {
          server.send(p, new Msg(45).b(1).s("Không tham gia được"));
          return;
        }
        server.note("group of " + host.nick);
        server.send(p, Msg.game(9, 19).i(host.id));
        server.send(host, new Msg(45).b(1).s(p.name + " đã tham gia nhóm của bạn"));
        return;
      }
      case 20: server.send(p, Msg.game(9, 20).i(0)); return;
      case 23: if (p.room != null) server.send(p, stalls(p.room)); return;
      case 25: openStall(p, in.readInt(), in.readInt()); return;
      case 26: putOnSale(p, in); return;
      case 27: buyAtStall(p, in.readInt(), in.readUTF()); return;
      case 100:
      case 101:
        return; // reports of idle avatars: nothing to answer
      default:
        server.note("unknown room message");
    }
  }

  /** 9/1 target: >= 0 a player's home, -2..-5 any room of an area, <= -10000 that room. */
  void join(Player p, int target) {
    server.note("target=" + target);
    Room r;
    if (target >= 0) {
      Player host = server.players.get(target);
      if (host == null) { server.send(p, new Msg(45).b(0).b(0).s("Không tìm thấy nhà này")); return; }
      if (host.doorLocked && host != p) { server.send(p, new Msg(45).b(0).b(0).s("Cửa nhà " + host.name + " đang khóa")); return; }
      r = room(target, target);
    } else if (target > -10000) {
      int k = 1;
      while (true) {
        r = room(target * 10000 - k, 0);
        if (r.members.size() < ROOM_SIZE || r.members.contains(p)) break;
        k++;
      }
    } else {
      r = room(target, 0);
    }
    leave(p);
    r.members.add(p);
    p.room = r;
    p.x = 80 + (p.id * 37) % 160;
    p.y = 120 + (p.id * 23) % 80;
    Msg reply = Msg.game(9, 2).i(r.id).i(r.hostId);
    for (Player q : r.members) reply.i(q.id).s(q.name).b(q.gender).i(0);
    server.send(p, reply);
    server.toRoom(r, Msg.game(9, 1).i(p.id).s(p.name).b(p.gender).i(0), p);
    server.note("-> room " + r.id + " (" + r.members.size() + " in it)");
  }

  private Room room(int id, int host) {
    Room r = server.rooms.get(id);
    if (r == null) {
      r = new Room(id, host);
      server.rooms.put(id, r);
    }
    return r;
  }

  /** Leaves the current room: the others see 9/4; his market stall is freed. */
  void leave(Player p) {
    Room r = p.room;
    if (r == null) return;
    r.members.remove(p);
    p.room = null;
    int stall = r.stallOf(p);
    if (stall >= 0) r.stalls[stall] = null;
    server.toRoom(r, Msg.game(9, 4).i(r.id).i(p.id), null);
  }

  /** 9/12 act on an object or a player with a flag (sit, lie, ...). */
  private void act(Player p, int target, int flag) {
    server.note("target=" + target + " flag=" + flag);
    Room r = p.room;
    if (r == null) return;
    Player host = server.players.get(r.hostId);
    if (host != null) {
      for (Player.Owned o : host.items) {
        if (o.placed && o.objectId == target) {
          if ((o.item.flags & flag) == 0) {
            server.send(p, new Msg(45).b(1).s("Không làm được với " + o.item.name));
            return;
          }
          server.toRoom(r, Msg.game(9, 101).i(p.id).i(flag), null);
          return;
        }
      }
    }
    Player other = server.players.get(target);
    if (other != null && other.room == r) {
      server.toRoom(r, Msg.game(9, 18).i(p.id).s(actText(flag) + " " + other.name), null);
      return;
    }
    server.send(p, new Msg(45).b(0).b(0).s(actText(flag)));
  }

  private static String actText(int flag) {
    switch (flag) {
      case 1: return "Chào";
      case 2: return "Bắt tay";
      case 4: return "Ôm";
      case 8: return "Tặng hoa cho";
      default: return "Vẫy tay";
    }
  }

  private void roomList(Player p, int area) {
    if (area >= 0 || area < -5) area = p.room != null && p.room.area() != 0 ? p.room.area() : -2;
    List<Room> list = new ArrayList<Room>();
    for (Room r : server.rooms.values()) if (r.area() == area && r.hostId == 0) list.add(r);
    Msg m = Msg.game(9, 17).i(area * 10000).i(list.size());
    if (!list.isEmpty()) {
      m.i(ROOM_SIZE);
      for (Room r : list) m.i(r.id).s("Phòng " + (area * 10000 - r.id)).i(r.members.size());
    }
    server.send(p, m);
  }

  // ------------------------------------------------------------------ market stalls

  private Msg stalls(Room r) {
    Msg m = Msg.game(9, 23).i(r.id).i(3);
    for (int i = 0; i < 3; i++) {
      Player o = r.stalls[i];
      m.i(i).i(o == null ? 0 : o.id).s(o == null ? "" : o.name);
    }
    return m;
  }

  /** 9/17 {stall} in a market room (the client's PurchaseAction) = rent that stall; answered by 9/24 to the room. */
  private void rent(Player p, int stall) {
    server.note("rent stall " + stall);
    Room r = p.room;
    if (r == null || !r.isMarket() || stall < 0 || stall > 2) {
      server.send(p, new Msg(45).b(0).b(0).s("Chỉ thuê được sạp ở chợ"));
      return;
    }
    if (r.stalls[stall] != null && r.stalls[stall] != p) {
      server.send(p, new Msg(45).b(0).b(0).s("Sạp này đã có người thuê"));
      return;
    }
    int old = r.stallOf(p);
    if (old >= 0) r.stalls[old] = null;
    r.stalls[stall] = p;
    server.toRoom(r, Msg.game(9, 24).i(r.id).i(p.id).i(stall), null);
    server.toRoom(r, stalls(r), null);
  }

  private void openStall(Player p, int roomId, int stall) {
    server.note("room=" + roomId + " stall=" + stall);
    Room r = server.rooms.get(roomId);
    Player owner = r != null && stall >= 0 && stall < 3 ? r.stalls[stall] : null;
    if (owner == null) {
      server.send(p, new Msg(45).b(0).b(0).s("Sạp trống"));
      return;
    }
    Msg m = Msg.game(9, 25).i(owner.id).s(owner.name);
    for (Player.Owned o : owner.items) {
      if (o.placed || o.worn) continue;
      if (owner != p && o.salePrice <= 0) continue;
      Catalog.Item it = o.item;
      m.i(it.id).s(o.key).s(it.name).b(it.kind).z(o.salePrice > 0).b(it.gender).i(it.x).i(it.y).i(it.layer)
          .i(o.salePrice > 0 ? o.salePrice : it.coin).i(it.durationSec).i(it.level).s("").s(it.iconName).s(it.imageName);
    }
    server.send(p, m);
  }

  /** 9/26 {n, n x {key, price}}: the items the owner puts on sale at his stall. */
  private void putOnSale(Player p, Msg.In in) throws IOException {
    int n = in.readInt();
    for (Player.Owned o : p.items) o.salePrice = 0;
    int count = 0;
    for (int i = 0; i < n; i++) {
      Player.Owned o = p.item(in.readUTF());
      int price = in.readInt();
      if (o != null && price > 0 && !o.worn && !o.placed) { o.salePrice = price; count++; }
    }
    server.note(count + " on sale");
    server.send(p, new Msg(45).b(0).b(0).s("Đã bày " + count + " món hàng"));
  }

  private void buyAtStall(Player p, int ownerId, String key) {
    Player owner = server.players.get(ownerId);
    Player.Owned o = owner == null ? null : owner.item(key);
    server.note("owner=" + ownerId + " key=" + key);
    if (o == null || o.salePrice <= 0 || owner == p) {
      server.send(p, new Msg(71).b(0).s("Món hàng này không còn bán"));
      return;
    }
    if (p.coins < o.salePrice) {
      server.send(p, new Msg(71).b(0).s("Bạn không đủ xu"));
      return;
    }
    p.coins -= o.salePrice;
    owner.coins += o.salePrice;
    owner.items.remove(o);
    Player.Owned mine = new Player.Owned("k" + server.nextItemKey++, o.item, server.nextObjectId++);
    p.items.add(mine);
    server.note("paid " + o.salePrice);
    Msg sold = Msg.game(9, 28).i(owner.id).s(key);
    if (p.room != null) server.toRoom(p.room, sold, null); else server.send(p, sold);
    if (owner.room != p.room) server.send(owner, sold);
    server.send(p, boughtItem(mine));
    server.send(p, server.accountsArea.stats(p, 0));
    server.send(owner, server.accountsArea.stats(owner, 0));
  }

  // ------------------------------------------------------------------ items (group 8)

  void items(Player p, int sub, Msg.In in) throws IOException {
    switch (sub) {
      case 1: {
        int list = in.readByte();
        server.note("list=" + list);
        Msg m = Msg.game(8, 1).b(list);
        for (Catalog.Item it : Catalog.list(list))
          m.i(it.id).s(it.name).b(it.kind).b(it.gender).i(it.y).i(it.x).i(it.layer).i(it.gold).i(it.coin)
              .i(it.durationSec).i(it.level).s(it.description).s(it.iconName).s(it.imageName);
        server.send(p, m);
        return;
      }
      case 2: buy(p, in.readInt(), in.readByte()); return;
      case 3: {
        Msg m = Msg.game(8, 3);
        List<Player.Owned> mine = new ArrayList<Player.Owned>();
        for (Player.Owned o : p.items) if (o.item.list != 5) mine.add(o);
        m.i(mine.size());
        for (Player.Owned o : mine) {
          Catalog.Item it = o.item;
          m.i(it.id).s(o.key).s(it.name).i(it.x).i(it.y).i(it.layer).i(it.kind).b(it.gender).b(o.worn ? 1 : 0)
              .s(it.durationSec > 0 ? it.durationSec / 86400 + " ngày" : "Vĩnh viễn").s(it.iconName).s(it.imageName);
        }
        server.note(mine.size() + " items");
        server.send(p, m);
        return;
      }
      case 4: {
        int n = in.readInt();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < n; i++) keys.add(in.readUTF());
        // the client's item list ("Vật phẩm": kinds 1, 20-22) sends the things chosen to use; its wardrobe
        // ("Thay đồ") sends the whole set worn: the keys say which list it was
        List<Player.Owned> used = new ArrayList<Player.Owned>();
        for (Player.Owned o : p.items) if (o.item.usable() && keys.contains(o.key)) used.add(o);
        if (!used.isEmpty()) {
          use(p, used);
          return;
        }
        for (Player.Owned o : p.items) if (o.item.list <= 3) o.worn = keys.contains(o.key);
        server.note("wear " + keys);
        Msg worn = worn(p);
        server.send(p, worn);
        if (p.room != null) server.toRoom(p.room, worn, p);
        return;
      }
      case 5: {
        Player who = server.players.get(in.readInt());
        if (who != null) server.send(p, worn(who));
        return;
      }
      case 6: {
        in.readByte();
        Msg m = Msg.game(8, 6).b(1);
        for (Catalog.Item it : Catalog.list(5))
          m.i(it.id).s(it.name).i(it.kind).i(it.x).i(it.y).i(it.offsetX).i(it.offsetY).i(it.width).i(it.height)
              .i(it.gold).i(it.coin).i(it.durationSec).i(it.level).s(it.description).s(it.iconName).s(it.imageName);
        server.send(p, m);
        return;
      }
      case 7: buyFurniture(p, in.readInt(), in.readByte()); return;
      case 8: {
        int roomId = in.readInt();
        Room r = server.rooms.get(roomId);
        Player host = r != null ? server.players.get(r.hostId) : null;
        List<Player.Owned> objects = new ArrayList<Player.Owned>();
        if (host != null) for (Player.Owned o : host.items) if (o.placed) objects.add(o);
        boolean dealer = r != null && r.area() == Bet.DEALER_AREA;
        Msg m = Msg.game(8, 8).i(objects.size() + (dealer ? 1 : 0));
        for (Player.Owned o : objects) placedObject(m, o);
        if (dealer) Bet.dealer(m);
        server.note("room=" + roomId + " " + objects.size() + " objects");
        server.send(p, m);
        return;
      }
      default:
        server.note("unknown item message");
    }
  }

  /** Uses things of the item list: each is used up and gives its energy back. */
  private void use(Player p, List<Player.Owned> used) {
    StringBuilder names = new StringBuilder();
    for (Player.Owned o : used) {
      p.items.remove(o);
      p.energy = Math.min(p.maxEnergy, p.energy + o.item.energy);
      names.append(names.length() > 0 ? ", " : "").append(o.item.name);
    }
    server.note("use " + names);
    server.send(p, new Msg(45).b(0).b(0).s("Bạn đã dùng " + names));
    server.send(p, server.accountsArea.stats(p, 0));
  }

  /** Pays a price in coins (method 0) or gold (1); false (and a 71 alert) when he cannot. */
  boolean pay(Player p, int coin, int gold, int method) {
    boolean useGold = method == 1 ? gold > 0 || coin == 0 : coin == 0;
    if (useGold) {
      if (p.gold < gold) { server.send(p, new Msg(71).b(0).s("Bạn không đủ vàng (cần " + gold + ")")); return false; }
      p.gold -= gold;
    } else {
      if (p.coins < coin) { server.send(p, new Msg(71).b(0).s("Bạn không đủ xu (cần " + coin + ")")); return false; }
      p.coins -= coin;
    }
    server.note("paid " + (useGold ? gold + " gold" : coin + " coins"));
    return true;
  }

  private void buy(Player p, int id, int method) {
    server.note("item=" + id + " method=" + method);
    Catalog.Item it = Catalog.item(id);
    if (it == null || it.list > 4) { server.send(p, new Msg(71).b(0).s("Không có món hàng này")); return; }
    if (p.level() < it.level) { server.send(p, new Msg(71).b(0).s("Cần cấp độ " + it.level)); return; }
    if (!pay(p, it.coin, it.gold, method)) return;
    Player.Owned o = new Player.Owned("k" + server.nextItemKey++, it, server.nextObjectId++);
    p.items.add(o);
    p.exp += 2;
    server.send(p, boughtItem(o));
    server.send(p, server.accountsArea.stats(p, 0));
    if (it.list <= 3) {
      // the client puts bought clothes on at once (ShopScreen.applyItem): they replace the part of that kind
      for (Player.Owned w : p.items) if (w.worn && w.item.kind == it.kind) w.worn = false;
      o.worn = true;
      if (p.room != null) server.toRoom(p.room, worn(p), p);
    }
  }

  private Msg boughtItem(Player.Owned o) {
    Catalog.Item it = o.item;
    return Msg.game(8, 2).i(it.id).s(o.key).s(it.name).i(it.x).i(it.y).i(it.layer).i(it.kind).b(it.gender)
        .s(it.iconName).s(it.imageName);
  }

  private Msg worn(Player who) {
    Msg m = Msg.game(8, 5).i(who.id);
    for (Player.Owned o : who.items) {
      if (!o.worn) continue;
      Catalog.Item it = o.item;
      m.i(it.id).s(o.key).s(it.name).i(it.x).i(it.y).i(it.layer).i(it.kind).s(it.imageName);
    }
    return m;
  }

  private void buyFurniture(Player p, int id, int method) {
    server.note("furniture=" + id + " method=" + method);
    Catalog.Item it = Catalog.item(id);
    if (it == null || it.list != 5) { server.send(p, new Msg(71).b(0).s("Không có món hàng này")); return; }
    if (!pay(p, it.coin, it.gold, method)) return;
    Player.Owned o = new Player.Owned("k" + server.nextItemKey++, it, server.nextObjectId++);
    o.placed = true;
    p.items.add(o);
    Msg placed = placedObject(Msg.game(8, 7), o);
    Room home = server.rooms.get(p.id);
    if (home != null && home.members.contains(p)) server.toRoom(home, placed, null); else server.send(p, placed);
    server.send(p, server.accountsArea.stats(p, 0));
  }

  private static Msg placedObject(Msg m, Player.Owned o) {
    Catalog.Item it = o.item;
    return m.i(o.objectId).s(o.key).s(it.name).i(it.kind).i(it.x).i(it.y).i(it.offsetX).i(it.offsetY)
        .i(it.width).i(it.height).s(it.durationSec > 0 ? it.durationSec / 3600 + "h" : "").s(it.description)
        .s(it.iconName).i(it.durationSec).b(it.flags);
  }
}
