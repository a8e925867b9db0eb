/*
 * Holds one packet as a type byte followed by a payload, used either to build bytes for sending or
 * to read received ones. A writer opens an in-memory DataOutputStream on the first write, and
 * toBytes puts the type in front of whatever was written. A reader splits the received bytes into
 * the type and a DataInputStream over the rest. globalFlag is reset to false at class load and by
 * clears.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteWriter
{

	private DataInputStream input;
	private DataOutputStream output;

	private ByteArrayOutputStream buffer;
	public int	type;
	public boolean enabled;
	public static boolean	globalFlag;

	public ByteWriter(int type)
	{
		this(type, true);
	}

	public ByteWriter(int type, boolean flag)
	{
		this.enabled	= true;
		this.type	= type;
		this.enabled	= true;
	}

	// First byte is the packet type, the rest is the payload
	public ByteWriter(byte[] bytes)
	{
		this.enabled = true;
		// Precondition: bytes holds at least the type byte, since an empty array makes the payload
		// length -1 and throws. bytes[0] is signed, so a type above 0x7F arrives negative.
		byte[] payload = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, payload, 0, payload.length);
		this.type = bytes[0];
		this.input = new DataInputStream(new ByteArrayInputStream(payload));
	}

	/**
	 * Only the low eight bits of type are kept, so type 300 is sent as 44. With nothing written,
	 * the packet is that single byte.
	 */
	public final byte[] toBytes()
	{
		if (this.buffer == null)
		{
			return new byte[] { (byte) this.type };
		}
		else
		{
			byte[] payload = this.buffer.toByteArray();
			byte[] packet = new byte[payload.length + 1];
			packet[0] = (byte) this.type;
			System.arraycopy(payload, 0, packet, 1, payload.length);
			return packet;
		}
	}

	public final DataInputStream input()
	{
		return this.input;
	}

	public final DataOutputStream getOutput()
	{
		if (this.buffer == null)
		{
			this.buffer = new ByteArrayOutputStream();
			this.output = new DataOutputStream(this.buffer);
		}

		return this.output;
	}

	public final void writeByte(int value)
	{
		try
		{
			this.getOutput().writeByte(value);
		}
		catch (IOException e)
		{
			return;
		}
	}

	public final void writeString(String value)
	{
		try
		{
			this.getOutput().writeUTF(value);
		}
		catch (IOException e)
		{
			return;
		}
	}

	public final void writeInt(int value)
	{
		try
		{
			this.getOutput().writeInt(value);
		}
		catch (IOException e)
		{
			return;
		}
	}

	public final void close()
	{
		try
		{
			if (this.input != null)
			{
				this.input.close();
			}

			if (this.output != null)
			{
				this.output.close();
			}
		}
		catch (IOException e)
		{
			return;
		}
	}

	static
	{
		Static.regClass(12);
		cinitclone();
	}

	public static void cinitclone()
	{
		globalFlag = false;
	}

	public static void clears()
	{
		globalFlag = false;
	}

}
