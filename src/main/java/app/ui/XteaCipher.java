/*
 * Block cipher keyed from a 64-bit seed. encrypt writes the plain length as a header word,
 * zero-pads to 8-byte blocks and enciphers each block with 32 rounds. decrypt runs the rounds
 * backwards and trims the output to the stored length. packBytes and unpackWords convert data
 * bytes to and from words high byte first, while the key words are assembled low byte first.
 */
package app.ui;

public final class XteaCipher {

  private int[] key;

  public XteaCipher(long seed) {
    this.key = new int[4];
    byte[] keyBytes = new byte[16];

    // Bytes 0 to 7 are the seed, most significant byte first, and bytes 8 to 15 repeat them.
    keyBytes[0] = (byte) ((int) (255L & seed >> 56));
    keyBytes[1] = (byte) ((int) (255L & seed >> 48));
    keyBytes[2] = (byte) ((int) (255L & seed >> 40));
    keyBytes[3] = (byte) ((int) (255L & seed >> 32));
    keyBytes[4] = (byte) ((int) (255L & seed >> 24));
    keyBytes[5] = (byte) ((int) (255L & seed >> 16));
    keyBytes[6] = (byte) ((int) (seed >> 8 & 255L));
    keyBytes[7] = (byte) ((int) (255L & seed));

    keyBytes[8] = (byte) ((int) (255L & seed >> 56));
    keyBytes[9] = (byte) ((int) (255L & seed >> 48));
    keyBytes[10] = (byte) ((int) (255L & seed >> 40));
    keyBytes[11] = (byte) ((int) (255L & seed >> 32));
    keyBytes[12] = (byte) ((int) (255L & seed >> 24));
    keyBytes[13] = (byte) ((int) (255L & seed >> 16));
    keyBytes[14] = (byte) ((int) (seed >> 8 & 255L));
    keyBytes[15] = (byte) ((int) (255L & seed));

    int pos = 0;
    // Each key word takes four bytes low byte first, so key[2] equals key[0] and key[3] equals
    // key[1].
    for (int i = 0; i < 4; ++i) {
      this.key[i] =
              keyBytes[pos++] & 255
                      | ((keyBytes[pos++] & 255) << 8)
                      | ((keyBytes[pos++] & 255) << 16)
                      | ((keyBytes[pos++] & 255) << 24);
    }
  }

  /**
   * Sizes the array as 2 × ceil(length/8) + 1 words. A 10-byte input gives 5 words and a 20-byte
   * result, with the pad bytes zero.
   */
  public final byte[] encrypt(byte[] data) {
    // first word holds the plain length, followed by whole 8-byte blocks
    int[] words =
            new int
                    [(((data.length >> 3)
                    + (data.length % 8 == 0 ? 0 : 1))
                    << 1) + 1];
    words[0] = data.length;
    packBytes(data, words, 1);
    int[] blocks = words;
    XteaCipher cipher = this;
    // The header word is never enciphered, because blocks start at index 1 and take two words
    // each. The odd-length check always holds here.
    if (words.length % 2 == 1) {
      int i;
      int left;
      int right;
      for (i = 1; i < blocks.length; i += 2) {
        int rounds = 32;
        left = blocks[i];
        right = blocks[i + 1];
        int sum = 0;

        // Runs 32 rounds; before each round, sum moves by a fixed constant and is mixed in along
        // with all four key words.
        while (rounds-- > 0) {
          sum -= 1640531527;
          left +=
                  ((((right << 4) + cipher.key[0]) ^ right)
                          + (sum ^ (right >>> 5)))
                          + cipher.key[1];
          right +=
                  ((((left << 4) + cipher.key[2]) ^ left)
                          + (sum ^ (left >>> 5)))
                          + cipher.key[3];
        }

        blocks[i] = left;
        blocks[i + 1] = right;
      }
    }

    return unpackWords(words, 0, words.length << 2);
  }

  public final byte[] decrypt(byte[] data) {
    // The input must be whole words in an odd count, matching encrypt's header plus word pairs;
    // anything else returns null.
    if (data.length % 4 == 0 && (data.length >> 2) % 2 == 1) {
      int[] words = new int[data.length >> 2];
      packBytes(data, words, 0);
      int[] blocks = words;
      XteaCipher cipher = this;
      if (words.length % 2 == 1) {
        int i;
        int left;
        int right;
        for (i = 1; i < blocks.length; i += 2) {
          int rounds = 32;
          left = blocks[i];
          right = blocks[i + 1];

          // Rounds run in reverse order, undoing right before left. The starting sum is the value
          // the 32 encryption rounds end on, and it is stepped back by the same constant each
          // round.
          for (int sum = -957401312; rounds-- > 0; sum += 1640531527) {
            right -=
                    ((((left << 4) + cipher.key[2]) ^ left)
                            + (sum ^ (left >>> 5)))
                            + cipher.key[3];
            left -=
                    ((((right << 4) + cipher.key[0]) ^ right)
                            + (sum ^ (right >>> 5)))
                            + cipher.key[1];
          }

          blocks[i] = left;
          blocks[i + 1] = right;
        }
      }

      // Trims the output to the length in the header word; a header larger than the decrypted
      // bytes makes unpackWords return null.
      return unpackWords(words, 1, words[0]);
    } else {
      return null;
    }
  }

  /**
   * Packs bytes high byte first into words starting at offset, so a trailing partial word keeps
   * zero low bytes. Packing is skipped when offset plus the whole-word count exceeds the array.
   */
  private static void packBytes(byte[] bytes, int[] words, int offset) {
    if (offset + (bytes.length >> 2) <= words.length) {
      int byteIndex = 0;
      int wordIndex = offset;
      byte shift = 24;

      // Each word is cleared before bits are ORed in, so stale array contents cannot leak into the
      // result.
      if (wordIndex < words.length) {
        words[wordIndex] = 0;
      }
      for (; byteIndex < bytes.length; ++byteIndex) {
        words[wordIndex] |= (bytes[byteIndex] & 255) << shift;
        if (shift == 0) {
          shift = 24;
          ++wordIndex;
          if (wordIndex < words.length) {
            words[wordIndex] = 0;
          }
        } else {
          shift -= 8;
        }
      }
    }

  }

  private static byte[] unpackWords(int[] words, int offset, int length) {
    // Returns null when length bytes are not available from offset on; otherwise it reads each
    // word high byte first.
    if (length <= (words.length - offset) << 2) {
      byte[] out;
      int count = (out = new byte[length]).length;
      int wordIndex = offset;
      int byteIndex = 0;

      for (int bytePos = 0; byteIndex < count; ++byteIndex) {
        out[byteIndex] = (byte) (words[wordIndex] >> (24 - (bytePos << 3)));
        ++bytePos;
        if (bytePos == 4) {
          bytePos = 0;
          ++wordIndex;
        }
      }

      return out;
    } else {
      return null;
    }
  }
}
