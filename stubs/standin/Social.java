/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * Mail (group 5), friends (group 6), rankings (group 7) and the profile card (8/10, and 6/9 by nick).
 * Two friend lists, as the client keeps them: the friends (6/1 pages; 6/12 adds both ways, 6/7 deletes) and,
 * among them, the close friends ("Bạn thân", BuddyScreen.buddies: 6/14 lists them, 6/15 adds, 6/16 removes).
 * Mail boxes as the client's mailbox shows them: 0 new (the unread of 1), 1 in, 2 sent, 3 friends,
 * 4 invitations, 5 system.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

final class Social {
  private final StandIn server;

  Social(StandIn server) { this.server = server; }

  // ------------------------------------------------------------------ mail

  void mail(Player p, int sub, Msg.In in) throws IOException {
    switch (sub) {
      case 1: {
        int box = in.readByte();
        int first = in.readInt();
        int count = in.readInt();
        server.note("box=" + box + " from=" + first);
        server.send(p, page(p, box, first, count));
        return;
      }
      case 2: {
        Player to = server.players.get(in.readInt());
        String text = in.readUTF();
        server.note("to=" + (to == null ? "?" : to.nick));
        server.send(p, Msg.game(5, 2).z(deliver(p, to, text)));
        return;
      }
      case 5: {
        String nick = in.readUTF();
        String text = in.readUTF();
        Player to = server.byNick(nick);
        if (to == null) to = byName(nick);
        server.note("to=" + nick);
        server.send(p, Msg.game(5, 5).z(deliver(p, to, text)));
        return;
      }
      case 7: {
        int n = in.readInt();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) ids.add(in.readInt());
        int before = p.mail.size();
        for (int i = p.mail.size() - 1; i >= 0; i--) if (ids.contains(p.mail.get(i).id)) p.mail.remove(i);
        server.note("deleted " + (before - p.mail.size()));
        return;
      }
      default:
        server.note("unknown mail message");
    }
  }

  private Player byName(String name) {
    for (Player q : server.players.values()) if (q.name.equalsIgnoreCase(name.trim())) return q;
    return null;
  }

  private boolean deliver(Player from, Player to, String text) {
    if (to == null || text.trim().length() == 0) return false;
    to.mail.add(new Player.Mail(server.nextMailId++, 1, from.id, from.nick, text));
    Player.Mail sent = new Player.Mail(server.nextMailId++, 2, to.id, to.nick, text);
    sent.unread = false;
    from.mail.add(sent);
    // the pages that changed, unasked: the receiver's new mail (box 0) and in-box (1), the sender's sent box (2)
    if (to.online()) { server.send(to, page(to, 0, 0, 11)); server.send(to, page(to, 1, 0, 11)); }
    server.send(from, page(from, 2, 0, 11));
    return true;
  }

  /** 5/1 {box, n, n x {mailId, senderId, sender nick, text, unread, time}}, newest first, count rows from first. */
  private Msg page(Player p, int box, int first, int count) {
    List<Player.Mail> rows = new ArrayList<Player.Mail>();
    for (int i = p.mail.size() - 1; i >= 0; i--) {
      Player.Mail m = p.mail.get(i);
      if (m.box == box || (box == 0 && m.box == 1 && m.unread)) rows.add(m);
    }
    int end = Math.min(rows.size(), first + Math.max(0, count));
    Msg msg = Msg.game(5, 1).b(box).i(Math.max(0, end - first));
    for (int i = first; i < end; i++) {
      Player.Mail m = rows.get(i);
      msg.i(m.id).i(m.fromId).s(m.fromNick).s(m.text).z(m.unread).l(m.time);
    }
    return msg;
  }

  // ------------------------------------------------------------------ friends

  void friends(Player p, int sub, Msg.In in) throws IOException {
    switch (sub) {
      case 1: {
        Player owner = server.players.get(in.readInt());
        int first = in.readInt();
        int count = in.readInt();
        server.note("owner=" + (owner == null ? "?" : owner.nick) + " from=" + first);
        List<Player> list = list((owner == null ? p : owner).friends);
        int end = Math.min(list.size(), first + count);
        Msg m = Msg.game(6, 1).i(Math.max(0, end - first));
        for (int i = first; i < end; i++) {
          Player f = list.get(i);
          m.i(f.id).s(f.name).s(f.imageUrl()).z(f.online());
        }
        server.send(p, m);
        return;
      }
      case 4:
      case 5:
        in.readInt();
        return; // no client command sends these
      case 7: {
        int id = in.readInt();
        boolean was = p.friends.remove(id);
        p.buddies.remove(id);
        Player other = server.players.get(id);
        if (other != null) { other.friends.remove(p.id); other.buddies.remove(p.id); }
        server.note("remove " + id + (was ? "" : " (not a friend)"));
        server.send(p, Msg.game(6, 7).i(id).b(was ? 1 : 0));
        return;
      }
      case 9: {
        String nick = in.readUTF();
        Player who = server.byNick(nick);
        if (who == null) who = byName(nick);
        server.note("nick=" + nick);
        if (who == null) server.send(p, new Msg(71).b(0).s("Không tìm thấy " + nick));
        else card(p, who);
        return;
      }
      case 12: {
        String nick = in.readUTF();
        Player who = server.byNick(nick);
        if (who == null) who = byName(nick);
        server.note("nick=" + nick);
        if (who == null || who == p) {
          server.send(p, Msg.game(6, 12).i(0).z(false).s("Không kết bạn được với " + nick));
          return;
        }
        addFriend(p, who);
        server.send(p, Msg.game(6, 12).i(who.id).z(true).s("Đã kết bạn với " + who.name));
        return;
      }
      case 14: {
        Msg m = Msg.game(6, 14).i(p.id);
        for (Player f : list(p.buddies)) m.i(f.id).s(f.name).s(f.imageUrl());
        server.send(p, m);
        return;
      }
      case 15: {
        int added = 0;
        while (in.more()) {
          Player who = server.players.get(in.readInt());
          in.readUTF();
          in.readUTF();
          if (who != null && p.friends.contains(who.id) && p.buddies.add(who.id)) added++;
        }
        server.note("added " + added);
        server.send(p, Msg.game(6, 15).b(1).s(added > 0 ? "Đã thêm " + added + " bạn thân" : "Danh sách bạn thân không đổi"));
        return;
      }
      case 16: {
        int n = in.readInt();
        for (int i = 0; i < n; i++) p.buddies.remove(in.readInt());
        server.note("removed " + n);
        return;
      }
      default:
        server.note("unknown friends message");
    }
  }

  private void addFriend(Player p, Player who) {
    p.friends.add(who.id);
    who.friends.add(p.id);
    who.mail.add(new Player.Mail(server.nextMailId++, 3, p.id, p.nick, p.name + " đã kết bạn với bạn"));
  }

  /** Test setup (StandIn.addFriend): friends both ways as 6/12 makes them; close: also p's close friend. */
  void befriend(Player p, Player who, boolean close) {
    if (!p.friends.contains(who.id)) addFriend(p, who);
    if (close) p.buddies.add(who.id);
  }

  /** For tests (StandIn.state): "friends", "buddies" as nicks, "mail" as box:sender:text. */
  List<String> describe(Player p, String what) {
    List<String> out = new ArrayList<String>();
    if (what.equals("mail")) {
      for (Player.Mail m : p.mail) out.add(m.box + ":" + m.fromNick + ":" + m.text);
    } else {
      for (Player f : list(what.equals("buddies") ? p.buddies : p.friends)) out.add(f.nick);
    }
    return out;
  }

  private List<Player> list(Set<Integer> ids) {
    List<Player> list = new ArrayList<Player>();
    for (int id : ids) {
      Player f = server.players.get(id);
      if (f != null) list.add(f);
    }
    return list;
  }

  // ------------------------------------------------------------------ rankings and the profile card

  /** 7/1 the boards; 7/2 {board} -> a board: its rows {id, name, picture, level or coins}, best first. */
  void ranking(Player p, int sub, Msg.In in) throws IOException {
    if (sub == 1) {
      server.send(p, Msg.game(7, 1).i(2).i(1).s("Cấp độ").s("Người chơi cấp cao nhất")
          .i(2).s("Giàu nhất").s("Người chơi nhiều xu nhất"));
      return;
    }
    if (sub == 2) {
      final int kind = in.readInt();
      server.note("board=" + kind);
      List<Player> list = new ArrayList<Player>(server.players.values());
      Collections.sort(list, new Comparator<Player>() {
        public int compare(Player a, Player b) {
          long x = kind == 2 ? a.coins : a.exp, y = kind == 2 ? b.coins : b.exp;
          return x == y ? a.id - b.id : (x > y ? -1 : 1);
        }
      });
      if (list.size() > 10) list = list.subList(0, 10);
      Msg m = Msg.game(7, 2).s(kind == 2 ? "Giàu nhất" : "Cấp độ").i(list.size());
      for (Player q : list)
        m.i(q.id).s(q.name).s(q.imageUrl()).s(kind == 2 ? q.coins + " xu" : "Cấp " + q.level());
      server.send(p, m);
      return;
    }
    server.note("unknown ranking message");
  }

  /** 8/10 {id, name, gender, lines...}: the profile card of a player. */
  void card(Player p, Player who) {
    if (who == null) {
      server.send(p, new Msg(71).b(0).s("Không tìm thấy người chơi"));
      return;
    }
    server.note("card of " + who.nick);
    server.send(p, Msg.game(8, 10).i(who.id).s(who.name).b(who.gender)
        .s("Tên: " + who.name).s("Giới tính: " + (who.gender == 1 ? "Nam" : "Nữ"))
        .s("Cấp độ: " + who.level()).s("Xu: " + who.coins).s("Bạn bè: " + who.friends.size())
        .s(who.online() ? "Đang trực tuyến" : "Không trực tuyến"));
  }
}
