/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * Accounts and the login screen's requests: hello (-36), register (2), login (3), server list (64),
 * account services (74), the top-up list (44), server dialogs (122), player stats (108/1/88) and the
 * first-login profile (108/1/97). Billing: nothing here grants credit (see StandIn.grantCredit).
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

final class Accounts {
  private final StandIn server;
  /** Players whose resource link is awaited, by the client's address: the client opens it right after the login reply. */
  private final Map<InetAddress, Player> awaitingResource = new HashMap<InetAddress, Player>();
  private final Map<InetAddress, Long> awaitingSince = new HashMap<InetAddress, Long>();
  /** The resource link of each player's session. */
  private final Map<Link, Player> resourceLinks = new HashMap<Link, Player>();

  Accounts(StandIn server) { this.server = server; }

  /**
   * A link connected: the first one from a client's address within 5 s of its login reply is that player's resource
   * link (a client that opens none, as a test's raw client, leaves nothing behind after that).
   */
  void accepted(Link link) {
    Player p = awaitingResource.remove(link.remote());
    Long since = awaitingSince.remove(link.remote());
    if (p != null && p.online() && System.currentTimeMillis() - since.longValue() < 5000) resourceLinks.put(link, p);
  }

  /**
   * A link closed. The resource link closing while its player's game link is open ends the session: the map's
   * "Thoát" (AreaSelectScreen) closes only the resource link, and the client goes back to the login screen when
   * the server then closes the game link.
   */
  void closed(Link link) {
    Player p = resourceLinks.remove(link);
    if (p != null && p.online()) {
      server.print("#" + link.number + " resource link of " + p.nick + " closed: the session ends, game link #"
          + p.link.number + " closed");
      p.link.close();
    }
  }

  Player create(String nick, String password) {
    Player p = new Player(server.nextPlayerId++, nick, password);
    server.accounts.put(nick, p);
    server.players.put(p.id, p);
    server.farm.newFarm(p);
    p.mail.add(new Player.Mail(server.nextMailId++, 5, 0, "Hệ thống", "Chào mừng " + nick + " đến với thế giới Avatar!"));
    return p;
  }

  /** -36 {UTF version, UTF provider} -> -36 {1}: the connection is accepted. */
  void hello(Link link, Msg.In in) throws IOException {
    String version = in.more() ? in.readUTF() : "";
    String provider = in.more() ? in.readUTF() : "";
    server.note("version=" + version + " provider=" + provider);
    link.send(new Msg(-36).b(1));
  }

  /** 3 {nick, password, client info} -> 3 login reply, or 71 {0, text} when refused. */
  void login(Link link, Msg.In in) throws IOException {
    String nick = in.readUTF().toLowerCase().trim();
    String password = in.readUTF();
    String info = in.more() ? in.readUTF() : "";
    server.note("nick=" + nick + " info=" + info);
    Player p = server.accounts.get(nick);
    if (p == null) {
      server.note("-> refused: no such account");
      link.send(new Msg(71).b(0).s("Tài khoản " + nick + " không tồn tại"));
      return;
    }
    if (!p.password.equals(password)) {
      server.note("-> refused: wrong password");
      link.send(new Msg(71).b(0).s("Sai tên đăng nhập hoặc mật khẩu"));
      return;
    }
    enter(link, p);
  }

  /** 2 {nick, password} -> the account is created and logged in (3 with hasProfile false), or 71 when taken. */
  void register(Link link, Msg.In in) throws IOException {
    String nick = in.readUTF().toLowerCase().trim();
    String password = in.readUTF();
    server.note("nick=" + nick);
    if (nick.length() < 3 || nick.indexOf(' ') >= 0) {
      link.send(new Msg(71).b(0).s("Tên đăng nhập phải có ít nhất 3 ký tự, không có dấu cách"));
      return;
    }
    if (password.length() == 0) {
      link.send(new Msg(71).b(0).s("Mật khẩu không được để trống"));
      return;
    }
    if (server.accounts.containsKey(nick)) {
      server.note("-> refused: taken");
      link.send(new Msg(71).b(0).s("Tên đăng nhập " + nick + " đã có người dùng"));
      return;
    }
    enter(link, create(nick, password));
  }

  private void enter(Link link, Player p) {
    if (p.online() && p.link != link) {
      Link old = p.link;
      server.world.leave(p);
      old.send(new Msg(10).s("Tài khoản của bạn vừa đăng nhập ở nơi khác"));
      old.close();
      server.note("(kicked connection #" + old.number + ")");
    }
    p.link = link;
    link.player = p;
    resourceLinks.remove(link);
    awaitingResource.put(link.remote(), p);
    awaitingSince.put(link.remote(), Long.valueOf(System.currentTimeMillis()));
    server.note("-> id=" + p.id + " profile=" + p.hasProfile);
    link.send(new Msg(3).i(p.id).s("").s(p.name).z(p.hasProfile).b(p.gender)
        .s(link.localHost()).i(server.port()));
    // the help and rules pages (73 kinds 0, 1): the client keeps them (RMS) for its login screen's "Hỗ trợ" menu
    link.send(new Msg(73).b(0).s("Trợ giúp").s(HELP));
    link.send(new Msg(73).b(1).s("Quy định").s(RULES));
  }

  static final String HELP = "Phím mũi tên: đi lại, chọn trong danh sách.\nPhím giữa: nói chuyện, chọn người"
      + " hoặc đồ vật ở gần.\nPhím mềm trái: menu.\nPhím mềm phải: quay lại.";
  static final String RULES = "Không dùng lời lẽ thô tục.\nKhông lừa đảo người chơi khác.\nXu đã nạp không"
      + " được hoàn lại.";

  /** 64 -> 64 {n, n x {name, host, port, population, flag}}: this server. */
  void serverList(Link link) {
    link.send(new Msg(64).i(1).s("Máy chủ thử (stand-in)").s(link.localHost()).i(server.port())
        .i(server.onlineCount()).i(0));
  }

  /** 74 {kind, nick} -> 74 {sms text, number, done text}: the client sends that SMS itself. */
  void service(Link link, Msg.In in) throws IOException {
    int kind = in.readByte();
    String nick = in.readUTF().trim();
    server.note("kind=" + kind + " nick=" + nick);
    if (server.byNick(nick) == null) {
      link.send(new Msg(71).b(0).s("Tài khoản " + nick + " không tồn tại"));
      return;
    }
    String text = (kind == 1 ? "MK " : "TK ") + nick.toLowerCase();
    link.send(new Msg(74).s(text).s("8077")
        .s(kind == 1 ? "Đã gửi yêu cầu lấy lại mật khẩu cho " + nick : "Đã gửi yêu cầu cho tài khoản " + nick));
  }

  /** 44 -> the top-up rows: an SMS row (type 0) and a web row (type 1); the billing stand-in grants nothing. */
  void topUpList(Player p) {
    server.send(p, new Msg(44)
        .b(0).s("Nạp 10.000 xu qua SMS").s("NAP ").s("8077")
        .b(1).s("Nạp xu qua trang web").s("").s(webUrl(p, "topup")));
  }

  String webUrl(Player p, String page) {
    return "http://" + (p.link != null ? p.link.localHost() : server.host()) + ":" + server.httpPort() + "/" + page;
  }

  /** 108/1/88 stats: tier, level, progress (in the level, hundredths of a percent), bonus, coins, exp, energy, max energy, name. */
  Msg stats(Player p, int bonus) {
    return Msg.game(1, 88).b(p.level() >= 10 ? 2 : 1).i(p.level()).i((int) (p.exp % 100) * 100).i(bonus)
        .l(p.coins).l(p.exp).i(p.energy).i(p.maxEnergy).s(p.name);
  }

  /** 108/1/97 {name, gender} -> 108/1/97 {ok, text} and the stats (the client asks nothing after it). */
  void createProfile(Player p, Msg.In in) throws IOException {
    String name = in.readUTF().trim();
    byte gender = in.readByte();
    server.note("name=" + name + " gender=" + gender);
    String error = null;
    if (name.length() < 2) error = "Tên nhân vật quá ngắn";
    for (Player q : server.players.values())
      if (q != p && q.hasProfile && q.name.equalsIgnoreCase(name)) error = "Tên " + name + " đã có người dùng";
    if (error != null) {
      server.send(p, Msg.game(1, 97).z(false).s(error));
      return;
    }
    p.name = name;
    p.gender = gender;
    p.hasProfile = true;
    server.send(p, Msg.game(1, 97).z(true).s(""));
    server.send(p, stats(p, 0));
  }

  /** 122 server dialogs: 2/3 open a server screen, 1/2 yes/no answer, 1/9 text answer, 2/4 form, 2/6 list choice. */
  void dialog(Player p, int group, int sub, Msg.In in) throws IOException {
    if (group == 2 && sub == 3) {
      int id = in.readInt();
      server.note("screen=" + id);
      openScreen(p, id);
    } else if (group == 1 && sub == 2) {
      int id = in.readInt();
      boolean yes = in.readBoolean();
      server.note("dialog=" + id + " answer=" + yes);
      p.settings.put(id, yes);
      server.send(p, new Msg(45).b(0).b(0).s(id == 8 ? (yes ? "Đã bật âm thanh" : "Đã tắt âm thanh") : "Đã nhận câu trả lời"));
    } else if (group == 1 && sub == 9) {
      int id = in.readInt();
      String text = in.readUTF();
      server.note("question=" + id + " text=" + text);
      server.send(p, new Msg(45).b(0).b(0).s("Đã nhận: " + text));
    } else if (group == 2 && sub == 4) {
      int id = in.readInt();
      int n = in.readInt();
      StringBuilder answers = new StringBuilder();
      for (int i = 0; i < n; i++) answers.append(i > 0 ? ", " : "").append(in.readUTF());
      server.note("form=" + id + " answers=" + answers);
      server.send(p, new Msg(45).b(0).b(0).s("Đã nhận " + n + " câu trả lời"));
    } else if (group == 2 && sub == 6) {
      int list = in.readInt();
      int kind = in.readInt();
      server.note("list=" + list + " row=" + kind);
      // the rows of the top-up list (4) are paid offers: the billing stand-in answers unpaid
      server.send(p, new Msg(45).b(0).b(0).s(list == 4
          ? "Chưa thanh toán: máy chủ thử không cộng xu" : "Đã chọn mục " + kind));
    } else {
      server.note("unknown dialog message");
      server.send(p, new Msg(45).b(0).b(0).s("Không hỗ trợ"));
    }
  }

  private void openScreen(Player p, int id) {
    switch (id) {
      case 4: // top-up: a list of offers (choosing one is answered unpaid)
        server.send(p, new Msg(122).b(1).b(5).i(4).b(0).b(1).s("Nạp xu").i(2)
            .i(1).s("Gói 10.000 xu").s("SMS 10.000đ").s("").s("").b(1).s("")
            .i(2).s("Gói 50.000 xu").s("Qua trang web").s("").s("").b(1).s(webUrl(p, "topup")));
        return;
      case 8: // settings: one yes/no question
        Boolean on = p.settings.get(8);
        server.send(p, new Msg(122).b(1).b(1).i(8).b(0)
            .s("Âm thanh đang " + (on == null || on ? "bật" : "tắt") + ". Bật âm thanh?"));
        return;
      case 23: // update: one row with a link
        server.send(p, new Msg(122).b(1).b(5).i(23).b(0).b(1).s("Cập nhật phiên bản").i(1)
            .i(1).s("Tải phiên bản mới").s("Phiên bản 1.0.0").s("").s("").b(1).s(webUrl(p, "update")));
        return;
      case 39:
      default: { // the "system" pages: 39 and its next page 40
        long minutes = (System.currentTimeMillis() - server.startedAt) / 60000;
        if (id == 40) {
          server.send(p, new Msg(122).b(2).b(3).i(40).b(0).i(39).s("Hệ thống (2)").s("").i(2)
              .s("Tài khoản: " + p.nick).s("Xu: " + p.coins + ", vàng: " + p.gold));
        } else {
          server.send(p, new Msg(122).b(2).b(3).i(39).b(0).i(40).s("Hệ thống").s("").i(3)
              .s("Máy chủ thử (stand-in)").s("Đang trực tuyến: " + server.onlineCount())
              .s("Đã chạy: " + minutes + " phút"));
        }
      }
    }
  }
}
