/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * Routes each received message to the area that answers it, by type and, for 108/122, group and sub-type.
 * Returns the message's key for the log ("3", "108/9/1", "122/2/3", "110" ...).
 */
package standin;

import java.io.IOException;

final class Dispatcher {
  private final StandIn server;

  Dispatcher(StandIn server) { this.server = server; }

  String dispatch(Link link, Msg.In in) throws IOException {
    Accounts acc = server.accountsArea;
    switch (in.type) {
      case 110:
        link.fileLink = true;
        server.files.request(link, in);
        return "110";
      case -36: acc.hello(link, in); return "-36";
      case 3: acc.login(link, in); return "3";
      case 2: acc.register(link, in); return "2";
      case 64: acc.serverList(link); return "64";
      case 74: acc.service(link, in); return "74";
      default: break;
    }
    Player p = link.player;
    if (in.type == 108 || in.type == 122) {
      int group = in.more() ? in.readByte() : -1;
      int sub = in.more() ? in.readByte() : -1;
      String key = in.type + "/" + group + (sub == -1 && in.type == 108 && group == 2 ? "" : "/" + sub);
      if (p == null) {
        server.note("ignored: not logged in");
        return key;
      }
      if (in.type == 122) acc.dialog(p, group, sub, in);
      else game(p, group, sub, in);
      return key;
    }
    if (p == null) {
      server.note("ignored: not logged in");
      return String.valueOf(in.type);
    }
    if (in.type == 44) acc.topUpList(p);
    else server.note("unknown message type");
    return String.valueOf(in.type);
  }

  private void game(Player p, int group, int sub, Msg.In in) throws IOException {
    switch (group) {
      case 1:
        switch (sub) {
          case 88: server.send(p, server.accountsArea.stats(p, 0)); return;
          case 97: server.accountsArea.createProfile(p, in); return;
          default: server.farm.farmMessage(p, sub, in); return;
        }
      case 2: server.farm.actions(p, sub, in); return;
      case 3: server.farm.shop(p, sub, in); return;
      case 5: server.social.mail(p, sub, in); return;
      case 6: server.social.friends(p, sub, in); return;
      case 7: server.social.ranking(p, sub, in); return;
      case 8:
        if (sub == 10) server.social.card(p, server.players.get(in.readInt()));
        else server.world.items(p, sub, in);
        return;
      case 9: server.world.room(p, sub, in); return;
      case 10: server.farm.contest(p, sub, in); return;
      case 11: server.bet.bet(p, sub, in); return;
      case 15: server.farm.bag(p, sub, in); return;
      case 18: server.farm.warehouse(p, sub, in); return;
      default:
        server.note("unknown group");
    }
  }
}
