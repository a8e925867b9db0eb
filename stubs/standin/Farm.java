/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * Farms: the farm area and scene (108/1/89, 91, 93, 94, 96), plot actions (group 2: plant, fertilize,
 * water, weed, catch bugs, harvest, uproot; visitors: put bugs, sow weeds, water, steal), the farm shop
 * (group 3), the farm bag (15/120), the warehouse (group 18) and the contest/draw (group 10).
 * A crop grows with the wall clock from the moment it is planted; watering and fertilizer add growth. A seedling
 * wants water at once, then WATER_INTERVAL s after each watering. Entering the farm (1/91) sends the crop pictures.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Farm {
  static final int FIRST_PLOTS = 6, MAX_PLOTS = 16;
  /** Seconds between two waterings of a plot. */
  static final int WATER_INTERVAL = 120;
  private static final String BG = "data,gofarm,bg,default";
  private final StandIn server;
  private final Random random = new Random();

  Farm(StandIn server) { this.server = server; }

  void newFarm(Player p) {
    for (int i = 0; i < FIRST_PLOTS; i++) p.plots.add(new Player.Plot(server.nextPlotId++));
    p.addBag(5, 5);  // a few seeds to start with (bean sprouts: ripe in 20 s)
    p.addBag(21, 2); // and fertilizer
  }

  void farmMessage(Player p, int sub, Msg.In in) throws IOException {
    switch (sub) {
      case 89: {
        in.readByte();
        Player owner = server.players.get(in.readInt());
        if (owner == null) owner = p;
        server.note("owner=" + owner.nick);
        server.send(p, Msg.game(1, 89).i(owner.id).s(BG)
            .s(BG + ",1house.png").b(1).i(82).i(96)
            .s(BG + ",farmsign.png").b(0).i(39).i(281)
            .s(BG + ",tree_coconut.png").b(0).i(290).i(265));
        return;
      }
      case 91: {
        int mode = in.readInt();
        server.note("mode=" + mode);
        server.world.leave(p);
        pictures(p);
        server.send(p, Msg.game(1, 91).i(mode));
        return;
      }
      case 93: {
        int n = p.plots.size();
        if (n >= MAX_PLOTS || p.coins < plotPrice(n) || p.level() < plotLevel(n)) {
          server.note("refused");
          server.send(p, Msg.game(1, 93).l(0));
          return;
        }
        p.coins -= plotPrice(n);
        Player.Plot plot = new Player.Plot(server.nextPlotId++);
        p.plots.add(plot);
        server.note("plot " + plot.plotId + " for " + plotPrice(n));
        server.send(p, Msg.game(1, 93).l(plot.plotId));
        server.send(p, server.accountsArea.stats(p, 0));
        return;
      }
      case 94: {
        int n = p.plots.size();
        server.send(p, Msg.game(1, 94).i(n >= MAX_PLOTS ? Integer.MAX_VALUE : plotPrice(n)).i(n >= MAX_PLOTS ? 99 : plotLevel(n)));
        return;
      }
      case 96: {
        Player owner = server.players.get(in.readInt());
        if (owner == null) owner = p;
        server.note("owner=" + owner.nick + " " + owner.plots.size() + " plots");
        Msg m = Msg.game(1, 96).i(owner.id).s(owner.name).i(owner.level()).s(owner.imageUrl()).b(owner.plots.size());
        for (int i = 0; i < owner.plots.size(); i++) plot(m.b(i), owner.plots.get(i), p);
        server.send(p, m);
        return;
      }
      default:
        server.note("unknown farm message");
    }
  }

  /**
   * The crop pictures the farm draws (the client asks for none and drops them when it leaves the farm): 1/90
   * {27, 2, id, png} for each catalogue entry (shop rows, bag cells, info boxes), {27, 1, id, stage, png} for
   * the growth stages 1..5 of each crop (plots).
   */
  private void pictures(Player p) {
    try {
      for (Catalog.FarmEntry e : Catalog.FARM) {
        byte[] icon = Files.png("crop" + e.id, 30, 30);
        server.send(p, Msg.game(1, 90).b(27).b(2).i(e.id).i(icon.length).raw(icon));
        for (int stage = 1; e.tab < 2 && stage <= 5; stage++) {
          byte[] png = Files.png("crop" + e.id + "_" + stage, 16 + 4 * stage, 16 + 4 * stage);
          server.send(p, Msg.game(1, 90).b(27).b(1).i(e.id).b(stage).i(png.length).raw(png));
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** What a farm holds (for tests): "plots" as cropId per plot, "bag" and "warehouse" as id:count. */
  List<String> describe(Player p, String what) {
    List<String> r = new ArrayList<String>();
    if (what.equals("plots")) for (Player.Plot plot : p.plots) r.add(String.valueOf(plot.cropId));
    Map<Integer, Integer> m = what.equals("bag") ? p.bag : what.equals("warehouse") ? p.warehouse : null;
    if (m != null) for (Map.Entry<Integer, Integer> e : m.entrySet()) r.add(e.getKey() + ":" + e.getValue());
    return r;
  }

  private static int plotPrice(int plots) { return 1000 * (plots - FIRST_PLOTS + 1); }
  private static int plotLevel(int plots) { return plots - FIRST_PLOTS + 1; }

  private static int grown(Player.Plot plot, long now) {
    if (plot.cropId <= 0) return 0;
    Catalog.FarmEntry e = Catalog.farm(plot.cropId);
    long s = (now - plot.plantedAt) / 1000 + plot.bonusSeconds;
    return (int) Math.max(0, Math.min(e.growSecs, s));
  }

  private static boolean ripe(Player.Plot plot, long now) {
    return plot.cropId > 0 && grown(plot, now) >= Catalog.farm(plot.cropId).growSecs;
  }

  private static int waterDue(Player.Plot plot, long now) {
    if (plot.cropId <= 0 || plot.lastWaterAt == 0) return 0;
    return (int) Math.max(0, WATER_INTERVAL - (now - plot.lastWaterAt) / 1000);
  }

  /** The plot record as viewer sees it (what he stole, the bugs and weeds he put there). */
  private Msg plot(Msg m, Player.Plot plot, Player viewer) {
    long now = System.currentTimeMillis();
    Catalog.FarmEntry e = plot.cropId > 0 ? Catalog.farm(plot.cropId) : null;
    int duration = e == null ? 0 : e.growSecs;
    int grown = grown(plot, now);
    plot.updatedAt = Math.max(plot.updatedAt, now);
    return m.l(plot.updatedAt).i(0).l(plot.plotId).i(plot.cropId).s(e == null ? "" : e.name)
        .b(plot.fertilized ? 1 : 0).b(plot.weeds).b(plot.pests).i((duration - grown + 59) / 60).i(waterDue(plot, now))
        .b(plot.left).b(plot.stolenBy.contains(viewer.id) ? 1 : 0).i(plot.yield).i(grown).i(duration)
        .b(plot.pestsBy.contains(viewer.id) ? 1 : 0).b(plot.weedsBy.contains(viewer.id) ? 1 : 0);
  }

  /** 2/a {plotId, [itemId]}... : one action on each plot; each plot answers 2/80, then the stats. */
  void actions(Player p, int action, Msg.In in) throws IOException {
    if (action == -1) return; // "2" alone: no client command sends it
    long now = System.currentTimeMillis();
    long coins = p.coins, exp = p.exp;
    int done = 0, plots = 0;
    while (in.more()) {
      long plotId = in.readLong();
      int itemId = action == 84 || action == 85 ? in.readInt() : 0;
      plots++;
      Player owner = null;
      int slot = -1;
      for (Player q : server.players.values()) {
        for (int i = 0; i < q.plots.size(); i++) if (q.plots.get(i).plotId == plotId) { owner = q; slot = i; }
        if (owner != null) break;
      }
      if (owner == null) continue;
      Player.Plot plot = owner.plots.get(slot);
      String notice = apply(p, owner, plot, action, itemId, now);
      if (notice != null) done++;
      plot.updatedAt = Math.max(now, plot.updatedAt + 1);
      server.send(p, plot(Msg.game(2, 80).b(slot), plot, p).s(notice == null ? "" : notice));
    }
    server.note("action=" + action + " " + done + "/" + plots + " plots");
    if (p.coins != coins || p.exp != exp) server.send(p, server.accountsArea.stats(p, 0));
  }

  /** Applies one action; returns the notice floated over the plot, or null when it does nothing. */
  private String apply(Player p, Player owner, Player.Plot plot, int action, int itemId, long now) {
    boolean own = owner == p;
    Catalog.FarmEntry crop = plot.cropId > 0 ? Catalog.farm(plot.cropId) : null;
    switch (action) {
      case 85: { // plant
        Catalog.FarmEntry seed = Catalog.farm(itemId);
        Integer have = p.bag.get(itemId);
        if (!own || plot.cropId != 0 || seed == null || seed.tab > 1 || have == null || have <= 0) return null;
        p.addBag(itemId, -1);
        plot.cropId = itemId;
        plot.plantedAt = now;
        plot.bonusSeconds = 0;
        plot.lastWaterAt = 0; // a seedling wants water at once
        plot.fertilized = false;
        plot.pests = plot.weeds = 0;
        plot.pestsBy.clear(); plot.weedsBy.clear(); plot.stolenBy.clear();
        plot.yield = plot.left = seed.yield;
        plot.harvestsLeft = seed.harvests;
        p.exp += 1;
        return "+1 kn";
      }
      case 84: { // fertilize
        Catalog.FarmEntry f = Catalog.farm(itemId);
        Integer have = p.bag.get(itemId);
        if (!own || crop == null || plot.fertilized || f == null || f.tab != 2 || have == null || have <= 0 || ripe(plot, now)) return null;
        p.addBag(itemId, -1);
        plot.fertilized = true;
        plot.bonusSeconds += crop.growSecs * (itemId == 22 ? 50 : 25) / 100;
        return "Đã bón phân";
      }
      case 93: // uproot
        if (!own || plot.cropId == 0) return null;
        plot.cropId = 0;
        plot.pests = plot.weeds = 0;
        plot.left = plot.yield = 0;
        return "Đã dọn";
      case 94: // water
        if (crop == null || waterDue(plot, now) > 0 || ripe(plot, now)) return null;
        plot.lastWaterAt = now;
        plot.bonusSeconds += crop.growSecs / 20;
        p.exp += 1;
        return "+1 kn";
      case 91: // catch bugs
      case 89: { // pull weeds
        boolean bugs = action == 91;
        if (crop == null || (bugs ? plot.pests : plot.weeds) <= 0) return null;
        if (bugs) { plot.pests--; plot.pestsBy.clear(); } else { plot.weeds--; plot.weedsBy.clear(); }
        p.exp += 2;
        return "+2 kn";
      }
      case 92: // put bugs (visitor)
      case 90: { // sow weeds (visitor)
        boolean bugs = action == 92;
        if (own || crop == null || ripe(plot, now) || (bugs ? plot.pests : plot.weeds) >= 3) return null;
        if (bugs) { plot.pests++; plot.pestsBy.add(p.id); } else { plot.weeds++; plot.weedsBy.add(p.id); }
        return bugs ? "Đã thả sâu" : "Đã gieo cỏ";
      }
      case 88: { // harvest
        if (!own || !ripe(plot, now) || plot.left <= 0) return null;
        int got = plot.left;
        p.addWarehouse(plot.cropId, got);
        p.exp += got;
        if (--plot.harvestsLeft > 0) { // trees grow again
          plot.plantedAt = now - (crop.growSecs - crop.regrowSecs) * 1000L;
          plot.bonusSeconds = 0;
          plot.left = plot.yield;
          plot.stolenBy.clear();
        } else {
          plot.cropId = 0;
          plot.left = plot.yield = 0;
        }
        return "+" + got + " " + crop.name;
      }
      case 87: { // steal (visitor)
        if (own || !ripe(plot, now) || plot.stolenBy.contains(p.id) || plot.left <= plot.yield / 2) return null;
        int got = Math.max(1, plot.yield / 10);
        plot.left -= got;
        plot.stolenBy.add(p.id);
        p.addWarehouse(plot.cropId, got);
        return "+" + got + " " + crop.name;
      }
      default:
        return null;
    }
  }

  /** 3/121..123 {0, 100}: the shop tabs; 3/94 {entry, quantity, method}: buy into the farm bag. */
  void shop(Player p, int sub, Msg.In in) throws IOException {
    if (sub >= 121 && sub <= 123) {
      int tab = sub - 121;
      List<Catalog.FarmEntry> rows = new ArrayList<Catalog.FarmEntry>();
      for (Catalog.FarmEntry e : Catalog.FARM) if (e.tab == tab) rows.add(e);
      Msg m = Msg.game(3, sub).i(rows.size());
      for (Catalog.FarmEntry e : rows) {
        m.i(e.id).s(e.name).i(e.coin).i(e.gold).b(e.rank).i(e.basePrice).b(e.level);
        if (tab < 2) m.i(e.yield).b(e.harvests).i(e.unitPrice).i(e.growSecs).i(Math.max(1, e.regrowSecs));
        else m.s(e.note);
      }
      server.send(p, m);
      return;
    }
    if (sub == 94) {
      int id = in.readInt();
      int quantity = in.readInt();
      int method = in.readByte();
      Catalog.FarmEntry e = Catalog.farm(id);
      server.note("entry=" + id + " x" + quantity + " method=" + method);
      if (e == null || quantity <= 0) { server.send(p, Msg.game(3, 94).z(false).s("Không có hàng này")); return; }
      if (p.level() < e.level) { server.send(p, Msg.game(3, 94).z(false).s("Cần cấp độ " + e.level)); return; }
      boolean gold = method == 1 ? e.gold > 0 : e.coin == 0;
      long cost = (long) quantity * (gold ? e.gold : e.coin);
      if (gold ? p.gold < cost : p.coins < cost) {
        server.send(p, Msg.game(3, 94).z(false).s("Bạn không đủ " + (gold ? "vàng" : "xu") + " (cần " + cost + ")"));
        return;
      }
      if (gold) p.gold -= cost; else p.coins -= cost;
      p.addBag(id, quantity);
      server.note("paid " + cost + (gold ? " gold" : " coins"));
      server.send(p, Msg.game(3, 94).z(true).i(e.id).s(e.name).i(e.bagKind()).i(quantity));
      server.send(p, server.accountsArea.stats(p, 0));
      return;
    }
    server.note("unknown farm shop message");
  }

  /** 15/120 {0, 100}: the farm bag. */
  void bag(Player p, int sub, Msg.In in) {
    if (sub != 120) { server.note("unknown bag message"); return; }
    Msg m = Msg.game(15, 120).i(p.bag.size());
    for (Map.Entry<Integer, Integer> b : p.bag.entrySet()) {
      Catalog.FarmEntry e = Catalog.farm(b.getKey());
      m.i(e.id).s(e.name).b(e.bagKind()).i(b.getValue());
    }
    server.send(p, m);
  }

  /** 18/120 list, 18/92 sell all, 18/93 {entry, quantity} sell some. */
  void warehouse(Player p, int sub, Msg.In in) throws IOException {
    switch (sub) {
      case 120: {
        Msg m = Msg.game(18, 120).i(p.warehouse.size());
        for (Map.Entry<Integer, Integer> w : p.warehouse.entrySet()) {
          Catalog.FarmEntry e = Catalog.farm(w.getKey());
          m.i(e.id).s(e.name).i(w.getValue()).i(e.unitPrice);
        }
        server.send(p, m);
        return;
      }
      case 92: {
        long earned = 0;
        for (Map.Entry<Integer, Integer> w : p.warehouse.entrySet())
          earned += (long) w.getValue() * Catalog.farm(w.getKey()).unitPrice;
        p.warehouse.clear();
        p.coins += earned;
        server.note("earned " + earned);
        server.send(p, Msg.game(18, 92).i((int) earned));
        if (earned > 0) server.send(p, server.accountsArea.stats(p, 0));
        return;
      }
      case 93: {
        int id = in.readInt();
        int quantity = in.readInt();
        Integer have = p.warehouse.get(id);
        int sold = have == null ? 0 : Math.max(0, Math.min(have, quantity));
        int earned = sold * (sold > 0 ? Catalog.farm(id).unitPrice : 0);
        p.addWarehouse(id, -sold);
        p.coins += earned;
        server.note("entry=" + id + " sold " + sold + " for " + earned);
        server.send(p, Msg.game(18, 93).i(earned).i(id).i(sold));
        if (earned > 0) server.send(p, server.accountsArea.stats(p, 0));
        return;
      }
      default:
        server.note("unknown warehouse message");
    }
  }

  /** 10/1 enter the contest with a 2x2 block of plots; 10/2 the draw; 10/6 nothing to answer. */
  void contest(Player p, int sub, Msg.In in) throws IOException {
    switch (sub) {
      case 1: {
        int ownerId = in.readInt();
        int n = in.readByte();
        int ripe = 0;
        long now = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
          long id = in.readLong();
          for (Player.Plot plot : p.plots) if (plot.plotId == id && plot.cropId > 0) ripe++;
        }
        server.note("owner=" + ownerId + " plots=" + n + " planted=" + ripe);
        if (ownerId != p.id || n < 4 || ripe < 4)
          server.send(p, Msg.game(10, 1).b(0).s("Cần 4 ô đất liền nhau đã trồng cây để dự thi"));
        else server.send(p, Msg.game(10, 1).b(1));
        return;
      }
      case 2: {
        long session = in.readLong();
        boolean won = random.nextInt(4) == 0;
        server.note("session=" + session + (won ? " won" : " lost"));
        Msg m = Msg.game(10, 3).i(p.id).l(session).b(won ? 1 : 0).s(won ? "Chúc mừng bạn đã trúng thưởng!" : "Chúc bạn may mắn lần sau");
        if (won) {
          p.coins += 1000;
          m.s("Giải khuyến khích").s("1.000 xu").s("").s("");
        }
        server.send(p, m);
        if (won) server.send(p, server.accountsArea.stats(p, 0));
        return;
      }
      case 6:
        server.note("item=" + in.readUTF());
        return;
      default:
        server.note("unknown contest message");
    }
  }
}
