/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * The client's frame cipher, written from the protocol notes (XTEA, 32 cycles, key words from the session
 * long K, plain length in clear before the zero-padded blocks). It shares no code with the client.
 */
package standin;

import java.nio.ByteBuffer;

final class Xtea {
  private static final int DELTA = 0x9E3779B9;
  private final int k0, k1, k2, k3;

  Xtea(long sessionKey) {
    int hi = Integer.reverseBytes((int) (sessionKey >>> 32));
    int lo = Integer.reverseBytes((int) sessionKey);
    k0 = hi; k1 = lo; k2 = hi; k3 = lo;
  }

  byte[] encrypt(byte[] plain) {
    int blocks = (plain.length + 7) / 8;
    ByteBuffer in = ByteBuffer.allocate(blocks * 8).put(plain);
    in.rewind();
    ByteBuffer out = ByteBuffer.allocate(4 + blocks * 8).putInt(plain.length);
    for (int b = 0; b < blocks; b++) {
      int v0 = in.getInt(), v1 = in.getInt(), sum = 0;
      for (int i = 0; i < 32; i++) {
        sum += DELTA;
        v0 += (((v1 << 4) + k0) ^ v1) + (sum ^ (v1 >>> 5)) + k1;
        v1 += (((v0 << 4) + k2) ^ v0) + (sum ^ (v0 >>> 5)) + k3;
      }
      out.putInt(v0).putInt(v1);
    }
    return out.array();
  }

  /** @return the plain bytes, or null when the data is not a whole number of blocks after the length */
  byte[] decrypt(byte[] data) {
    if (data.length < 4 || (data.length - 4) % 8 != 0) return null;
    ByteBuffer in = ByteBuffer.wrap(data);
    int n = in.getInt();
    if (n < 0 || n > data.length - 4) return null;
    ByteBuffer out = ByteBuffer.allocate(data.length - 4);
    while (in.remaining() >= 8) {
      int v0 = in.getInt(), v1 = in.getInt(), sum = 0xC6EF3720;
      for (int i = 0; i < 32; i++) {
        v1 -= (((v0 << 4) + k2) ^ v0) + (sum ^ (v0 >>> 5)) + k3;
        v0 -= (((v1 << 4) + k0) ^ v1) + (sum ^ (v1 >>> 5)) + k1;
        sum -= DELTA;
      }
      out.putInt(v0).putInt(v1);
    }
    byte[] plain = new byte[n];
    System.arraycopy(out.array(), 0, plain, 0, n);
    return plain;
  }
}
