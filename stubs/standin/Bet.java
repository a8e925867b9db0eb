/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * The betting mini-game (108/11/1 {bet}): two rows of three dice are thrown; the first row is the
 * player's. The higher sum wins the bet (equal sums: a draw); the coins change.
 * 11/2 starts the client's reels at once; the result (11/3) stops them after a spin of SPIN_MS (the client's
 * reels need a few frames to get up to speed: a result in the same frame leaves a reel turning backwards
 * for ever). The client adds a win to the coins it shows itself when its reels stop (BetGameScreen.tick):
 * a 1/88 for a win would count it twice; a loss it learns from the coins sent (1/88) after SETTLE_MS.
 * The game is opened on the dealer, a character (id -10003: the client's type 3) that stands in the rooms
 * of the park: World adds him to the park's room objects (8/8).
 */
package standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

final class Bet {
  /** The area whose rooms have the dealer (the park). */
  static final int DEALER_AREA = -2;
  /** The spin before the result, and the time until the coins of a loss are sent (from the bet). */
  static final long SPIN_MS = 1500, SETTLE_MS = 5000;

  private final StandIn server;
  private final Random random = new Random();
  private final Timer timer = new Timer("standin-bet", true);

  Bet(StandIn server) { this.server = server; }

  /** The dealer as an entry of the room objects (8/8): kind -1 = a character, no action bits. */
  static void dealer(Msg m) {
    m.i(-10003).s("").s("Nhà cái").i(-1).i(0).i(0).i(0).i(0).i(0).i(0).s("").s("").s("").i(0).b(0);
  }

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
    server.note(Arrays.toString(mine) + " vs " + Arrays.toString(theirs) + " -> "
        + (result > 0 ? "won" : result < 0 ? "lost" : "draw"));
    server.send(p, Msg.game(11, 2));
    Msg m = Msg.game(11, 3).i(result).i(amount).i(3);
    for (int v : mine) m.i(v);
    m.i(3);
    for (int v : theirs) m.i(v);
    later(p, m, SPIN_MS);
    if (result < 0) later(p, null, SETTLE_MS);
  }

  /** Sends m (null: the player's coins, 1/88 as they are then) after the delay. */
  private void later(final Player p, final Msg m, long delayMs) {
    timer.schedule(new TimerTask() {
      public void run() {
        synchronized (server) {
          server.send(p, m != null ? m : server.accountsArea.stats(p, 0));
        }
      }
    }, delayMs);
  }
}
