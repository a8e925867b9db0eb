/**
 * Enciphers byte arrays under a 128-bit key made from one long, mixing each pair of 32-bit words
 * over 32 rounds with a running sum. The constructor writes the long's bytes big-endian twice and
 * packs each four little-endian, so key[0] equals key[2] and key[1] equals key[3];
 * 0x0102030405060708 gives key[0] 0x04030201. encrypt puts the plain length in a leading word,
 * packs the bytes big-endian into zero-filled word pairs and enciphers only the pairs: 10 bytes
 * become 5 words, 20 bytes out. decrypt reverses the rounds and returns as many bytes as the
 * leading word says, or null for a malformed length.
 */
public final class XteaCipher
{
	private int[] key = new int[4];  // stores the 128-bit key
	
	public XteaCipher(final long key1)
	{
		int pos = 0;
		
		final byte[] temp = new byte[16];
		
		temp[ 0] =  (byte) ((key1 & 0xff00000000000000l) >> 56);
		temp[ 1] =  (byte) ((key1 & 0x00ff000000000000l) >> 48);
		temp[ 2] =  (byte) ((key1 & 0x0000ff0000000000l) >> 40);
		temp[ 3] =  (byte) ((key1 & 0x000000ff00000000l) >> 32);
		temp[ 4] =  (byte) ((key1 & 0x00000000ff000000l) >> 24);
		temp[ 5] =  (byte) ((key1 & 0x0000000000ff0000l) >> 16);
		temp[ 6] =  (byte) ((key1 & 0x000000000000ff00l) >>  8);
		temp[ 7] =  (byte)  (key1 & 0x00000000000000ffl);
		temp[ 8] =  (byte) ((key1 & 0xff00000000000000l) >> 56);
		temp[ 9] =  (byte) ((key1 & 0x00ff000000000000l) >> 48);
		temp[10] =  (byte) ((key1 & 0x0000ff0000000000l) >> 40);
		temp[11] =  (byte) ((key1 & 0x000000ff00000000l) >> 32);
		temp[12] =  (byte) ((key1 & 0x00000000ff000000l) >> 24);
		temp[13] =  (byte) ((key1 & 0x0000000000ff0000l) >> 16);
		temp[14] =  (byte) ((key1 & 0x000000000000ff00l) >>  8);
		temp[15] =  (byte)  (key1 & 0x00000000000000ffl);
		for (int n = 0; n < 4; n++)
			this.key[n] = (temp[pos++] & 0xff) | ((temp[pos++] & 0xff) << 8) | ((temp[pos++] & 0xff) << 16) | ((temp[pos++] & 0xff) << 24);
	}
	
	public final byte[] encrypt(final byte[] data)
	{
		int[] v = new int[(2 * ((data.length >> 3) + ((data.length % 8 == 0) ? 0 : 1))) + 1];
		v[0] = data.length;
		packBytes(data, v, 1);
		v = qipher(v, true);
		return unpackBytes(v, 0, v.length << 2);
	}
	
	public final byte[] decrypt(final byte[] data)
	{
		if (data.length % 4 != 0 || (data.length >> 2) % 2 != 1)  // 4 bytes per int; 2 ints per block
			return null;
		final int[] v = new int[data.length >> 2];
		packBytes(data, v, 0);
		qipher(v, false);
		return unpackBytes(v, 1, v[0]);
	}
	
	private final int[] qipher(final int[] v, final boolean encrypt)
	{
		if (v.length % 2 == 1)  // length word followed by pairs of words
			for (int i = 1; i < v.length; i += 2)
			{
				int n = 32;
				int w0 = v[i], w1 = v[i + 1];
				int sum;
				
				if (encrypt)
				{
					sum = 0;
					while (n-- > 0)
					{
						sum += 0x9e3779b9;
						w0 += (((w1 << 4) + this.key[0]) ^ w1) + (sum ^ (w1 >>> 5)) + this.key[1];
						w1 += (((w0 << 4) + this.key[2]) ^ w0) + (sum ^ (w0 >>> 5)) + this.key[3];
					}
				}
				else
				{
					sum = -957401312;
					while (n-- > 0)
					{
						w1 -= (((w0 << 4) + this.key[2]) ^ w0) + (sum ^ (w0 >>> 5)) + this.key[3];
						w0 -= (((w1 << 4) + this.key[0]) ^ w1) + (sum ^ (w1 >>> 5)) + this.key[1];
						sum -= 0x9e3779b9;
					}
				}
				v[i] = w0;
				v[i + 1] = w1;
			}
		return v;
	}
	
	private static void packBytes(final byte[] data, final int[] dest, final int offset)
	{
		if (offset + (data.length >> 2) <= dest.length)
		{
			int pos = 24;
			int n = offset;
			dest[offset] = 0;
			for (int i = 0; i < data.length; i++)
			{
				dest[n] |= (data[i] & 0xff) << pos;
				if (pos == 0)
				{
					pos = 24;  // 4 * 8 - 8  (4 bytes/int, 8 bits/byte, starting on the high byte)
					n++;
					if (n < dest.length)
						dest[n] = 0;
				}
				else
					pos -= 8;
			}
		}
	}
	
	private static byte[] unpackBytes(final int[] src, final int offset, final int size)
	{
		if (size <= ((src.length - offset) << 2))  // 4 bytes in an int
		{
			final byte[] data = new byte[size];
			int p = 0;
			int n = offset;
			for (int i = 0; i < size; i++)
			{
				data[i] = (byte) (src[n] >> (24 - (p << 3)));
				p++;
				if (p == 4)
				{
					p = 0;
					n++;
				}
			}
			return data;
		}
		return null;
	}
}
