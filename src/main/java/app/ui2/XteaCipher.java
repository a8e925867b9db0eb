/*
 * Symmetric block cipher keyed by a 64-bit seed. encrypt packs bytes big-endian into ints behind a
 * length word, runs 32 mixing rounds over each following pair of words and returns every word as
 * bytes; decrypt runs the rounds backwards and uses the length word to drop the zero padding. The
 * length word itself is never mixed.
 */
package app.ui2;

public final class XteaCipher {
    private int[] key = new int[4];

    public XteaCipher(long seed) {
        byte[] keyBytes = new byte[16];
        keyBytes[0] = (byte) (int) (255 & seed >> 56);
        keyBytes[1] = (byte) (int) (255 & seed >> 48);
        keyBytes[2] = (byte) (int) (255 & seed >> 40);
        keyBytes[3] = (byte) (int) (255 & seed >> 32);
        keyBytes[4] = (byte) (int) (255 & seed >> 24);
        keyBytes[5] = (byte) (int) (255 & seed >> 16);
        keyBytes[6] = (byte) (int) (255 & seed >> 8);
        keyBytes[7] = (byte) (int) (255 & seed);
        keyBytes[8] = (byte) (int) (255 & seed >> 56);
        keyBytes[9] = (byte) (int) (255 & seed >> 48);
        keyBytes[10] = (byte) (int) (255 & seed >> 40);
        keyBytes[11] = (byte) (int) (255 & seed >> 32);
        keyBytes[12] = (byte) (int) (255 & seed >> 24);
        keyBytes[13] = (byte) (int) (255 & seed >> 16);
        keyBytes[14] = (byte) (int) (255 & seed >> 8);
        keyBytes[15] = (byte) (int) (255 & seed);

        int idx = 0;
        // The 16 key bytes are the 8 seed bytes twice, packed low byte first into four words, so
        // words 2 and 3 repeat words 0 and 1.
        for (int w = 0; w < 4; w++) {
            key[w] = keyBytes[idx++] & 255
                | (keyBytes[idx++] & 255) << 8
                | (keyBytes[idx++] & 255) << 16
                | (keyBytes[idx++] & 255) << 24;
        }
    }

    public final byte[] encrypt(byte[] data) {
        // The word count is two per started 8-byte block plus the length word: 10 bytes need 2
        // blocks, which gives 5 words and 20 output bytes.
        int[] words;
        (words = new int[((data.length >> 3) + (data.length % 8 == 0 ? 0 : 1) << 1) + 1])[0] = data.length;
        packBytes(data, words, 1);
        int[] block = words;
        XteaCipher self = this;
        if (block.length % 2 == 1) {
            for (int i = 1; i < block.length; i += 2) {
                int rounds = 32;
                int v0 = block[i];
                int v1 = block[i + 1];
                int sum = 0;
                while (rounds-- > 0) {
                    // sum changes by the same step each round; decrypt starts from its value after
                    // 32 rounds and walks back.
                    sum -= 1640531527;
                    v0 += ((v1 << 4) + self.key[0] ^ v1) + (sum ^ v1 >>> 5) + self.key[1];
                    v1 += ((v0 << 4) + self.key[2] ^ v0) + (sum ^ v0 >>> 5) + self.key[3];
                }
                block[i] = v0;
                block[i + 1] = v1;
            }
        }
        return unpackBytes(words, 0, words.length << 2);
    }

    public final byte[] decrypt(byte[] data) {
        // Only inputs of an odd number of 4-byte words, as encrypt produces, are accepted;
        // anything else returns null.
        if (data.length % 4 == 0 && (data.length >> 2) % 2 == 1) {
            int[] words = new int[data.length >> 2];
            packBytes(data, words, 0);
            int[] block = words;
            XteaCipher self = this;
            if (block.length % 2 == 1) {
                for (int i = 1; i < block.length; i += 2) {
                    int rounds = 32;
                    int v0 = block[i];
                    int v1 = block[i + 1];
                    // This start equals 32 times encrypt's round step, wrapped to 32 bits.
                    int sum = -957401312;
                    while (rounds-- > 0) {
                        v1 -= ((v0 << 4) + self.key[2] ^ v0) + (sum ^ v0 >>> 5) + self.key[3];
                        v0 -= ((v1 << 4) + self.key[0] ^ v1) + (sum ^ v1 >>> 5) + self.key[1];
                        sum += 1640531527;
                    }
                    block[i] = v0;
                    block[i + 1] = v1;
                }
            }
            // words[0] carries the original length, so unpackBytes returns only that many bytes,
            // or null if it exceeds the words after it.
            return unpackBytes(words, 1, words[0]);
        }
        return null;
    }

    /**
     * Packs bytes four to a word from words[start], first byte in the top bits; a trailing partial
     * word keeps zeros in its low bytes. Nothing is written unless start plus the whole-word count
     * fits.
     */
    private static void packBytes(byte[] data, int[] words, int start) {
        if (start + (data.length >> 2) <= words.length) {
            int byteIndex = 0;
            int shift = 24;
            int wordIndex = start;
            words[start] = 0;
            for (; byteIndex < data.length; byteIndex++) {
                words[wordIndex] |= (data[byteIndex] & 255) << shift;
                if (shift == 0) {
                    shift = 24;
                    wordIndex++;
                    if (wordIndex < words.length) {
                        words[wordIndex] = 0;
                    }
                } else {
                    shift -= 8;
                }
            }
        }
    }

    private static byte[] unpackBytes(int[] words, int start, int length) {
        // Reads bytes back from the top of each word down, starting at words[start]; returns null
        // when length exceeds the bytes those words hold.
        if (length <= words.length - start << 2) {
            byte[] data = new byte[length];
            int byteInWord = 0;
            for (int k = 0; k < length; k++) {
                data[k] = (byte) (words[start] >> 24 - (byteInWord << 3));
                if (++byteInWord == 4) {
                    byteInWord = 0;
                    start++;
                }
            }
            return data;
        }
        return null;
    }
}
