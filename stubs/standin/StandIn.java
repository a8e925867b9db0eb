/*
 * THE GAME-SERVER STAND-IN. This is a plain stand-in for the game's server, not the real one: the real
 * server is not part of this project. It is a small program on loopback that speaks the client's own
 * protocol (framing, XTEA, messages as /work/notes/protocol.md describes them, written from the client
 * code) and answers each request with what the client's handlers parse, computed from the request and from
 * the state it keeps in memory (accounts, rooms, items, farms, friends, mail). Nothing is saved.
 * It also serves, over HTTP, what the client fetches (the server list of the JAD's Server-List-URL, and the
 * pages its top-up and update links point at). Billing is a stand-in too: it grants no credit; a test may
 * grant some by calling grantCredit.
 *
 *   java -cp target/classes standin.StandIn [--host 127.0.0.1] [--port 19123] [--http-port 19124]
 *        [--account nick:password]... [--files DIR]
 *
 * It binds loopback (or the --host given) and never connects anywhere. Every request it receives is
 * logged on stdout: connection number, player, message type (108/group/sub), details.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandIn {
  public static final int DEFAULT_PORT = 19123;
  public static final int DEFAULT_HTTP_PORT = 19124;

  /** One request as received (logged after it was answered). */
  public static final class Request {
    public final int connection;
    public final String key;      // "-36", "3", "108/9/1", "110", "GET /servers" ...
    public final String player;   // nick, or "-" before login
    public final String note;
    Request(int connection, String key, String player, String note) {
      this.connection = connection; this.key = key; this.player = player; this.note = note;
    }
    public String toString() { return "#" + connection + " " + player + " " + key + (note.length() > 0 ? " " + note : ""); }
  }

  private final String host;
  private final int requestedPort, requestedHttpPort;
  private ServerSocket serverSocket;
  private final List<Link> links = new ArrayList<Link>();
  private final List<Request> log = new ArrayList<Request>();
  private int nextLink = 1;
  private volatile boolean quiet;

  // state
  final Map<String, Player> accounts = new LinkedHashMap<String, Player>();
  final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
  final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
  int nextPlayerId = 1001, nextMailId = 1, nextItemKey = 1, nextObjectId = 5001;
  long nextPlotId = 70001;
  final long startedAt = System.currentTimeMillis();

  final Accounts accountsArea = new Accounts(this);
  final World world = new World(this);
  final Social social = new Social(this);
  final Farm farm = new Farm(this);
  final Bet bet = new Bet(this);
  final Files files = new Files(this);
  final Http http;
  private final Dispatcher dispatcher = new Dispatcher(this);
  private final ThreadLocal<StringBuilder> note = new ThreadLocal<StringBuilder>();

  /** A stand-in on host (loopback by default) and the given ports; 0 = any free port. */
  public StandIn(String host, int port, int httpPort) {
    this.host = host == null ? "127.0.0.1" : host;
    this.requestedPort = port;
    this.requestedHttpPort = httpPort;
    this.http = new Http(this);
  }

  public synchronized void start() throws IOException {
    listen(requestedPort);
    http.start(host, requestedHttpPort);
    print("game-server stand-in on " + host + ":" + port() + ", HTTP on " + host + ":" + httpPort()
        + " (server list: http://" + host + ":" + httpPort() + "/servers)");
  }

  private void listen(int port) throws IOException {
    final ServerSocket socket = serverSocket = new ServerSocket();
    serverSocket.setReuseAddress(true);
    serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
    Thread acceptor = new Thread(new Runnable() {
      public void run() { acceptLoop(socket); }
    }, "standin-accept");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  /**
   * For tests: the game server goes down (refuse: its port stops accepting connections; the links open stay, HTTP
   * stays up) or comes back on the same port.
   */
  public synchronized void refuseConnections(boolean refuse) throws IOException {
    int port = port();
    if (refuse) {
      serverSocket.close();
      print("game port " + port + " closed (the server is down)");
    } else if (serverSocket.isClosed()) {
      listen(port);
      print("game port " + port + " open again");
    }
  }

  /** For tests: the network drops the player's game link (the stand-in closes it). */
  public synchronized void dropConnection(String nick) {
    Player p = account(nick);
    if (p.online()) {
      print("#" + p.link.number + " " + p.nick + ": connection dropped");
      p.link.close();
    }
  }

  public void stop() {
    try { if (serverSocket != null) serverSocket.close(); } catch (IOException e) { }
    http.stop();
    List<Link> open;
    synchronized (this) { open = new ArrayList<Link>(links); }
    for (Link l : open) l.close();
  }

  public int port() { return serverSocket.getLocalPort(); }
  public int httpPort() { return http.port(); }
  public String host() { return host; }
  public void setQuiet(boolean quiet) { this.quiet = quiet; }

  /** Creates an account with a profile (name = nick). */
  public synchronized void addAccount(String nick, String password) {
    Player p = accountsArea.create(nick.toLowerCase().trim(), password);
    p.hasProfile = true;
  }

  /** Billing stand-in: the only way credit is ever granted (a test's own call). */
  public synchronized void grantCredit(String nick, long coins) {
    Player p = accounts.get(nick.toLowerCase().trim());
    if (p == null) throw new IllegalArgumentException("no account " + nick);
    p.coins += coins;
    print("billing: granted " + coins + " coins to " + p.nick + " by the caller");
    if (p.online()) p.link.send(accountsArea.stats(p, 0));
  }

  /** Makes two accounts friends (the 6/1 list, both ways), as 6/12 does; close: also the first one's close friend ("Bạn thân", 6/14). */
  public synchronized void addFriend(String nick, String friendNick, boolean close) {
    social.befriend(account(nick), account(friendNick), close);
  }

  /** What an account keeps (for tests): "friends", "buddies" (close friends) as nicks; "mail" as box:sender:text. */
  public synchronized List<String> state(String nick, String what) {
    return social.describe(account(nick), what);
  }

  /** What an account's farm holds (for tests): "plots" (crop id per plot, 0 empty), "bag", "warehouse" (id:count). */
  public synchronized List<String> farm(String nick, String what) {
    return farm.describe(account(nick), what);
  }

  private Player account(String nick) {
    Player p = byNick(nick);
    if (p == null) throw new IllegalArgumentException("no account " + nick);
    return p;
  }

  /**
   * Billing stand-in: an SMS the phone sent (to a top-up number such as 8077, given by 44 and 74), handed over HTTP
   * (/sms) by the phone's SMS stand-in (stubs/sms). It is logged as a request "SMS <number>" and answered unpaid:
   * no credit is granted (only grantCredit adds coins).
   */
  public synchronized void sms(String address, String text) {
    String number = address.startsWith("sms://") ? address.substring(6) : address;
    record(0, "SMS " + number, "sms", text + " -> unpaid, no credit");
  }

  /** The coins an account holds (for tests). */
  public synchronized long coins(String nick) {
    Player p = accounts.get(nick.toLowerCase().trim());
    return p == null ? -1 : p.coins;
  }

  /** For tests: gives an account a catalogue item (as if bought, not worn); returns the key of its copy. */
  public synchronized String giveItem(String nick, int itemId) {
    Catalog.Item it = Catalog.item(itemId);
    if (it == null) throw new IllegalArgumentException("no item " + itemId);
    Player.Owned o = new Player.Owned("k" + nextItemKey++, it, nextObjectId++);
    account(nick).items.add(o);
    return o.key;
  }

  /** For tests: puts n harvested pieces of a farm-shop crop in an account's warehouse (18/120 lists them). */
  public synchronized void putInWarehouse(String nick, int cropId, int n) {
    if (Catalog.farm(cropId) == null) throw new IllegalArgumentException("no crop " + cropId);
    account(nick).addWarehouse(cropId, n);
  }

  /** What an account owns (for tests): the name of each item, with " (worn)" / " (on sale n)" / " (placed)". */
  public synchronized List<String> items(String nick) {
    List<String> r = new ArrayList<String>();
    for (Player.Owned o : account(nick).items)
      r.add(o.item.name + (o.worn ? " (worn)" : "") + (o.salePrice > 0 ? " (on sale " + o.salePrice + ")" : "")
          + (o.placed ? " (placed)" : ""));
    return r;
  }

  public synchronized List<Request> requests() { return new ArrayList<Request>(log); }

  /** The number of requests logged so far: pass it to await to wait for a later one. */
  public synchronized int mark() { return log.size(); }

  /** Waits for a request with this key, logged at or after index from; null on timeout. */
  public synchronized Request await(String key, int from, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      for (int i = from; i < log.size(); i++) if (log.get(i).key.equals(key)) return log.get(i);
      long left = end - System.currentTimeMillis();
      if (left <= 0) return null;
      wait(left);
    }
  }

  // ------------------------------------------------------------------ connections

  private void acceptLoop(ServerSocket serverSocket) {
    while (!serverSocket.isClosed()) {
      try {
        Socket s = serverSocket.accept();
        Link link;
        synchronized (this) {
          link = new Link(this, s, nextLink++);
          links.add(link);
          accountsArea.accepted(link);
        }
        Thread t = new Thread(link, "standin-link-" + link.number);
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        if (!serverSocket.isClosed()) print("accept: " + e);
      }
    }
  }

  /** A message arrived on a link: answer it, then log it. */
  void dispatch(Link link, Msg.In in) {
    StringBuilder sb = new StringBuilder();
    note.set(sb);
    String key = String.valueOf(in.type);
    synchronized (this) {
      try {
        key = dispatcher.dispatch(link, in);
      } catch (Exception e) {
        sb.append(" (unreadable: ").append(e).append(')');
      }
      record(link.number, key, link.player == null ? "-" : link.player.nick, sb.toString().trim());
    }
    note.remove();
  }

  /** An HTTP request was answered. */
  synchronized void httpRequest(String what, String detail) {
    record(0, what, "http", detail);
  }

  private void record(int connection, String key, String player, String detail) {
    Request r = new Request(connection, key, player, detail);
    log.add(r);
    print(r.toString());
    notifyAll();
  }

  /** Adds a detail to the log line of the request being answered. */
  void note(String text) {
    StringBuilder sb = note.get();
    if (sb != null) sb.append(' ').append(text);
  }

  /** A link closed: the player logs out (leaves his room, frees his stalls). */
  synchronized void closed(Link link) {
    links.remove(link);
    accountsArea.closed(link);
    Player p = link.player;
    if (p != null && p.link == link) {
      world.leave(p);
      p.link = null;
      print("#" + link.number + " " + p.nick + " logged out (connection closed)");
    } else if (!link.fileLink) {
      print("#" + link.number + " closed");
    }
  }

  void print(String line) {
    if (!quiet) System.out.println("[standin] " + line);
  }

  // ------------------------------------------------------------------ helpers for the areas

  void send(Player p, Msg m) {
    if (p != null && p.online()) p.link.send(m);
  }

  /** Sends to everyone in the room but one player (null: everyone). */
  void toRoom(Room r, Msg m, Player except) {
    if (r == null) return;
    for (Player q : r.members) if (q != except) send(q, m);
  }

  Player byNick(String nick) { return nick == null ? null : accounts.get(nick.toLowerCase().trim()); }

  int onlineCount() {
    int n = 0;
    for (Player p : players.values()) if (p.online()) n++;
    return n;
  }

  public static void main(String[] args) throws Exception {
    String host = "127.0.0.1";
    int port = DEFAULT_PORT, httpPort = DEFAULT_HTTP_PORT;
    List<String[]> seeded = new ArrayList<String[]>();
    String filesDir = null;
    for (int i = 0; i < args.length; i++) {
      String a = args[i];
      if (a.equals("--host")) host = args[++i];
      else if (a.equals("--port")) port = Integer.parseInt(args[++i]);
      else if (a.equals("--http-port")) httpPort = Integer.parseInt(args[++i]);
      else if (a.equals("--files")) filesDir = args[++i];
      else if (a.equals("--account")) seeded.add(args[++i].split(":", 2));
      else if (a.matches("\\d+")) port = Integer.parseInt(a);
      else {
        System.err.println("usage: standin.StandIn [--host H] [--port P] [--http-port P] [--account nick:pass]... [--files DIR]");
        System.exit(2);
      }
    }
    StandIn server = new StandIn(host, port, httpPort);
    if (filesDir != null) server.files.setDirectory(new File(filesDir));
    for (String[] acc : seeded) server.addAccount(acc[0], acc.length > 1 ? acc[1] : "");
    server.start();
    Thread.currentThread().join();
  }
}
