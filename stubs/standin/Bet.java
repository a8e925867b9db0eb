/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * The betting mini-game (108/11/1 {bet}): two rows of three dice are thrown; the first row is the
 * player's. The higher sum wins the bet (equal sums: a draw); the coins change and 1/88 follows.
 */
package standin;

import java.io.IOException;
import java.util.Random;

final class Bet {
  private final StandIn server;
  private final Random random = new Random();

  Bet(StandIn server) { this.server = server; }

  void bet(Player p, int sub, Msg.In in) throws IOException {
    if (sub != 1) { server.note("unknown bet message"); return; }
    int amount = in.readInt();
    server.note("bet=" + amount);
    if (amount <= 0 || amount > p.coins) {
      server.send(p, new Msg(71).b(0).s("Bạn không đủ xu để đặt " + amount));
      return;
    }
    int[] mine = new int[3], theirs = new int[3];
    int a = 0, b = 0;
    for (int i = 0; i < 3; i++) {
      a += mine[i] = 1 + random.nextInt(6);
      b += theirs[i] = 1 + random.nextInt(6);
    }
    int result = Integer.signum(a - b);
    p.coins += (long) result * amount;
    server.note(a + " vs " + b + " -> " + (result > 0 ? "won" : result < 0 ? "lost" : "draw"));
    server.send(p, Msg.game(11, 2));
    Msg m = Msg.game(11, 3).i(result).i(amount).i(3);
    for (int v : mine) m.i(v);
    m.i(3);
    for (int v : theirs) m.i(v);
    server.send(p, m);
    server.send(p, server.accountsArea.stats(p, 0));
  }
}
