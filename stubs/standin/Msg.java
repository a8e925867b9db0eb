/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * One message as the client frames it: a type byte, then big-endian fields (DataOutputStream); 108 and 122
 * messages carry a group byte and a sub-type byte first. Msg builds an outgoing one; In reads an incoming one.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Msg {
  final int type;
  private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
  private final DataOutputStream out = new DataOutputStream(buf);

  Msg(int type) { this.type = type; }

  /** A 108 (game data) message of group g, sub-type s. */
  static Msg game(int g, int s) { return new Msg(108).b(g).b(s); }

  Msg b(int v) { try { out.writeByte(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
  Msg z(boolean v) { return b(v ? 1 : 0); }
  Msg sh(int v) { try { out.writeShort(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
  Msg i(int v) { try { out.writeInt(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
  Msg l(long v) { try { out.writeLong(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
  Msg s(String v) { try { out.writeUTF(v == null ? "" : v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
  Msg raw(byte[] v) { try { out.write(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }

  /** Type byte and body: what goes (encrypted) into a frame. */
  byte[] bytes() {
    byte[] body = buf.toByteArray();
    byte[] all = new byte[body.length + 1];
    all[0] = (byte) type;
    System.arraycopy(body, 0, all, 1, body.length);
    return all;
  }

  /** A received message: the type byte (signed, -36 for the hello) and a reader over the body. */
  static final class In extends DataInputStream {
    final int type;
    final int length;
    In(byte[] payload) {
      super(new ByteArrayInputStream(payload, 1, payload.length - 1));
      type = payload[0];
      length = payload.length;
    }
    boolean more() throws IOException { return available() > 0; }
  }
}
