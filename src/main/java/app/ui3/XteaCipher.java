/*
 * Encrypts and decrypts byte arrays with four key words built from a 64-bit seed. encrypt stores
 * the input length in a header word and packs the bytes big-endian into the words after it. It
 * then runs 32 mixing rounds on each pair of words and returns every word as bytes, so n input
 * bytes become 4 + 8 * ceil(n / 8). decrypt checks that shape, runs the rounds backward with the
 * same key and uses the untouched header to drop the padding.
 */
package app.ui3;

public final class XteaCipher {
    private int[] key = new int[4];

    public XteaCipher(long seed) {
        // 16-byte buffer: 8 bytes from seed followed by an 8-byte duplicate of seed
        byte[] buf = new byte[16];
        // For example, seed 0x0102030405060708 gives key[0] 0x04030201 and key[1] 0x08070605.
        // Because the second 8 bytes repeat the first, key[2] equals key[0] and key[3] equals
        // key[1].
        long v = seed;
        buf[0] = (byte)(0xFF & (v >> 56));
        buf[1] = (byte)(0xFF & (v >> 48));
        buf[2] = (byte)(0xFF & (v >> 40));
        buf[3] = (byte)(0xFF & (v >> 32));
        buf[4] = (byte)(0xFF & (v >> 24));
        buf[5] = (byte)(0xFF & (v >> 16));
        buf[6] = (byte)(0xFF & (v >>  8));
        buf[7] = (byte)(0xFF &  v);
        buf[8] = (byte)(0xFF & (v >> 56));
        buf[9] = (byte)(0xFF & (v >> 48));
        buf[10] = (byte)(0xFF & (v >> 40));
        buf[11] = (byte)(0xFF & (v >> 32));
        buf[12] = (byte)(0xFF & (v >> 24));
        buf[13] = (byte)(0xFF & (v >> 16));
        buf[14] = (byte)(0xFF & (v >>  8));
        buf[15] = (byte)(0xFF &  v);
        // pack bytes little endian into 4 ints
        int i = 0;
        for (int j = 0; j < 4; j++) {
            this.key[j] = (buf[i++] & 0xFF)
                | (buf[i++] & 0xFF) << 8
                | (buf[i++] & 0xFF) << 16
                | (buf[i++] & 0xFF) << 24;
        }
    }

    public final byte[] encrypt(byte[] data) {
        // Rounds up to whole 8-byte pairs: 5 bytes give n 1, so v has 3 words and the output is 12
        // bytes.
        int n = (data.length >> 3) + (data.length % 8 != 0 ? 1 : 0);
        int[] v = new int[2 * n + 1];
        v[0] = data.length;
        packWords(data, v, 1);
        int[] block = v;
        XteaCipher cipher = this;

        int i;
        if (block.length % 2 == 1) {
            for (i = 1; i < block.length; i += 2) {
                int j = 32;
                int z = block[i];
                int y = block[i + 1];
                int sum = 0;
                int iteration = j;
                while (iteration-- > 0) {
                    // sum drops by the same constant each round, and after 32 rounds it equals the
                    // start value decrypt uses.
                    sum -= 1640531527;
                    z += ((y << 4) + cipher.key[0] ^ y)
                            + (sum ^ y >>> 5) + cipher.key[1];
                    y += ((z << 4) + cipher.key[2] ^ z)
                            + (sum ^ z >>> 5) + cipher.key[3];
                }
                block[i] = z;
                block[i + 1] = y;
            }
        }
        return unpackWords(v, 0, v.length << 2);
    }

    public final byte[] decrypt(byte[] data) {
        // Valid input is an odd count of 4-byte words, one header plus whole pairs; anything else
        // returns null.
        if (data.length % 4 != 0 || (data.length >> 2) % 2 != 1) {
            return null;
        }
        int[] v = new int[data.length >> 2];
        packWords(data, v, 0);
        int[] block = v;
        XteaCipher cipher = this;

        int i;
        if (block.length % 2 == 1) {
            for (i = 1; i < block.length; i += 2) {
                int j = 32;
                int z = block[i];
                int y = block[i + 1];
                // This is 32 times the per-round step of 1640531527, negated and wrapped to 32
                // bits, so the rounds undo encrypt's in reverse order.
                int sum = -957401312;
                int iteration = j;
                while (iteration-- > 0) {
                    y -= ((z << 4) + cipher.key[2] ^ z)
                            + (sum ^ z >>> 5) + cipher.key[3];
                    z -= ((y << 4) + cipher.key[0] ^ y)
                            + (sum ^ y >>> 5) + cipher.key[1];
                    sum += 1640531527;
                }
                block[i] = z;
                block[i + 1] = y;
            }
        }
        // The header word gives the original length; if it claims more bytes than the words hold,
        // unpackWords returns null.
        return unpackWords(v, 1, v[0]);
    }

    private static void packWords(byte[] bytes, int[] words, int startIndex) {
        // Leaves words untouched if the whole-word part of the input does not fit from startIndex.
        if (startIndex + (bytes.length >> 2) > words.length) {
            return;
        }
        int k = startIndex;
        int i = 0;
        int shiftBits = 24;
        words[startIndex] = 0;
        while (i < bytes.length) {
            words[k] |= (bytes[i] & 0xFF) << shiftBits;
            if (shiftBits == 0) {
                shiftBits = 24;
                k++;
                // Prevents the clearing write from going one past the end when the input exactly
                // fills the last word, for example 8 bytes into words 1 and 2 of a 3-word array.
                if (k < words.length) {
                    words[k] = 0;
                }
            } else {
                shiftBits -= 8;
            }
            i++;
        }
    }

    private static byte[] unpackWords(int[] words, int wordIndex, int byteCount) {
        // Subtraction binds before the shift, so the limit is (words.length - wordIndex) * 4
        // bytes.
        if (byteCount > words.length - wordIndex << 2) {
            return null;
        }
        byte[] bytes = new byte[byteCount];
        int i = wordIndex;
        int j = 0;
        int shiftPos = 0;
        while (j < byteCount) {
            // Reads each word high byte first, matching the order packWords writes.
            bytes[j] = (byte)(words[i] >> 24 - (shiftPos << 3));
            shiftPos++;
            if (shiftPos == 4) {
                shiftPos = 0;
                i++;
            }
            j++;
        }
        return bytes;
    }
}
