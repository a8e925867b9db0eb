/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * A room of the world: a player's home (id = the player's id, host = that player) or a room of an area
 * (id = area * 10000 - number, host 0: park -2, square -3, area -4, market -5). Market rooms have 3 stalls.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Room {
  final int id;
  final int hostId;
  final List<Player> members = new ArrayList<Player>();
  /** Market stalls 0..2: the renter, or null. */
  final Player[] stalls = new Player[3];

  Room(int id, int hostId) { this.id = id; this.hostId = hostId; }

  int area() { return id < 0 ? id / 10000 : 0; }

  boolean isMarket() { return area() == -5; }

  int stallOf(Player p) {
    for (int i = 0; i < stalls.length; i++) if (stalls[i] == p) return i;
    return -1;
  }
}
