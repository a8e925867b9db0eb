/*
 * Symmetric block cipher over 64-bit blocks, keyed from a single long. encrypt packs bytes
 * big-endian into ints after a length word, runs 32 Feistel-style rounds on each pair of ints, and
 * returns the whole buffer as bytes. decrypt reverses the rounds and uses the length word to cut
 * off the padding.
 */
package game;

public final class XteaCipher
{
  private int key[];

  public XteaCipher(long l)
  {
    // The 8 bytes of l are written twice, then each group of four is read little-endian. As a
    // result key[2] equals key[0] and key[3] equals key[1].
    key = new int[4];
    byte data[] = new byte[16];
    data[0] = (byte)(int)(255L & l >> 56);
    data[1] = (byte)(int)(255L & l >> 48);
    data[2] = (byte)(int)(255L & l >> 40);
    data[3] = (byte)(int)(255L & l >> 32);
    data[4] = (byte)(int)(255L & l >> 24);
    data[5] = (byte)(int)(255L & l >> 16);
    data[6] = (byte)(int)(255L & l >> 8);
    data[7] = (byte)(int)(255L & l);
    data[8] = (byte)(int)(255L & l >> 56);
    data[9] = (byte)(int)(255L & l >> 48);
    data[10] = (byte)(int)(255L & l >> 40);
    data[11] = (byte)(int)(255L & l >> 32);
    data[12] = (byte)(int)(255L & l >> 24);
    data[13] = (byte)(int)(255L & l >> 16);
    data[14] = (byte)(int)(255L & l >> 8);
    data[15] = (byte)(int)(255L & l);
    int j = 0;
    for(int i = 0; i < 4; i++)
      key[i] = (data[j++] & 0xff) | (data[j++] & 0xff) << 8 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 24;

  }

  public final byte[] encrypt(byte data[])
  {
    // buf[0] keeps the plain length, the rest holds the data padded to 8-byte blocks
    int buf[] = new int[((data.length >> 3) + (data.length % 8 != 0 ? 1 : 0) << 1) + 1];
    buf[0] = data.length;
    packBytes(data, buf, 1);
    if(buf.length % 2 == 1)
    {
      for(int j = 1; j < buf.length; j += 2)
      {
        int sum = 0;
        int count = 32;
        int v0 = buf[j];
        int v1 = buf[j + 1];
        while(count-- > 0)
        {
          // Subtracting 0x61c88647 is the same as adding the TEA constant 0x9e3779b9 modulo 2^32.
          sum -= 0x61c88647;
          v0 += ((v1 << 4) + key[0] ^ v1) + (sum ^ v1 >>> 5) + key[1];
          v1 += ((v0 << 4) + key[2] ^ v0) + (sum ^ v0 >>> 5) + key[3];
        }
        buf[j] = v0;
        buf[j + 1] = v1;
      }
    }

    // The length word stays unencrypted at the front of the output.
    return unpackBytes(buf, 0, buf.length << 2);
  }

  public final byte[] decrypt(byte data[])
  {
    // The input must be a whole number of ints with an odd count, one length word plus pairs.
    // Anything else, including empty input, gives null.
    if(data.length % 4 != 0 || (data.length >> 2) % 2 != 1)
      return null;
    int buf[] = new int[data.length >> 2];
    packBytes(data, buf, 0);
    if(buf.length % 2 == 1)
    {
      for(int j = 1; j < buf.length; j += 2)
      {
        // Starts from the sum reached after 32 encryption rounds and steps back, undoing v1 and
        // then v0 in the reverse of the encryption order.
        int sum = 0xc6ef3720;
        int count = 32;
        int v0 = buf[j];
        int v1 = buf[j + 1];
        while(count-- > 0)
        {
          v1 -= ((v0 << 4) + key[2] ^ v0) + (sum ^ v0 >>> 5) + key[3];
          v0 -= ((v1 << 4) + key[0] ^ v1) + (sum ^ v1 >>> 5) + key[1];
          sum += 0x61c88647;
        }
        buf[j] = v0;
        buf[j + 1] = v1;
      }
    }

    // Returns null when the stored length claims more bytes than the blocks hold.
    return unpackBytes(buf, 1, buf[0]);
  }

  /**
   * Packs four bytes into each int, with the first byte in the top 8 bits, and a trailing partial
   * int keeps its bytes high with zero low bits. Does nothing when res cannot hold data.length / 4
   * ints from pos.
   */
  private static void packBytes(byte data[], int res[], int pos)
  {
    if(pos + (data.length >> 2) > res.length)
      return;
    int shift = 24;
    res[pos] = 0;
    for(int i = 0; i < data.length;)
    {
      res[pos] |= (255 & data[i++]) << shift;
      if(shift == 0)
      {
        shift = 24;
        if(++pos < res.length)
          res[pos] = 0;
      } else
      {
        shift -= 8;
      }
    }

  }

  /**
   * Inverse of packBytes: takes count bytes from pos onward, high byte first. Returns null when
   * fewer than count bytes remain.
   */
  private static byte[] unpackBytes(int data[], int pos, int count)
  {
    if(count > (data.length - pos) << 2)
      return null;
    byte res[] = new byte[count];
    for(int i = 0, shift = 0; i < count; i++)
    {
      res[i] = (byte)(data[pos] >> 24 - (shift << 3));
      shift++;
      if(shift == 4)
      {
        shift = 0;
        pos++;
      }
    }

    return res;
  }
}
