/*
 * Frames a message as one type byte followed by a payload. A packet built from received bytes
 * exposes the payload through input(); an outgoing packet gathers its payload through getOutput()
 * or the write helpers, and toBytes() puts the type byte in front. Write errors are swallowed.
 */
package app.ui2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {

    public int messageType;
    private ByteArrayOutputStream byteBuffer;
    private DataOutputStream dataOut;
    private DataInputStream dataIn;
    public boolean reliable = true;
	public static boolean ready;

    static {
        Static.regClass(12);
        cinitclone();
    }

    public Packet(int type) {
		this(type, true);
    }

    public Packet(int type, boolean reliable) {
        this.messageType = type;
        this.reliable = true;
    }

    /**
     * Needs at least one byte; an empty array makes a negative payload length and throws. The type
     * byte is sign-extended, so 0x80 gives messageType -128.
     */
    public Packet(byte[] data) {
        byte[] payload = new byte[data.length - 1];
        System.arraycopy(data, 1, payload, 0, payload.length);
        messageType = data[0];
        dataIn = new DataInputStream(new ByteArrayInputStream(payload));
    }

    /**
     * With nothing written the packet is the type byte alone; only the low 8 bits are kept, so
     * type 300 is sent as 44.
     */
    public final byte[] toBytes() {
		if (byteBuffer == null) {
			return new byte[] { (byte)messageType };
		}
        byte[] payload = byteBuffer.toByteArray();
        byte[] packet = new byte[payload.length + 1];
        packet[0] = (byte)messageType;
        System.arraycopy(payload, 0, packet, 1, payload.length);
        return packet;
    }

    public final DataInputStream input() {
        return dataIn;
    }
	
    /**
     * The buffer is created on the first write, so toBytes() can tell whether any payload was
     * written.
     */
    public final DataOutputStream getOutput() {
		if (byteBuffer == null) {
			byteBuffer = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteBuffer);
		}
        return dataOut;
    }
	
	public final void writeByte4(int value) {
        try {
			getOutput().writeByte(value);
		} catch (IOException e) {
		}
    }
	
	public final void writeString(String value) {
        try {
			getOutput().writeUTF(value);
		} catch (IOException e) {
		}
	}
	
	public final void writeInt4(int value) {
        try {
			getOutput().writeInt(value);
		} catch (IOException e) {
		}
	}

    /**
     * Closes whichever streams exist; an inbound packet has only dataIn, an outbound one only
     * dataOut.
     */
    public final void closeStreams() {
        try {
            if (dataIn != null) dataIn.close();
			if (dataOut != null) dataOut.close();
        } catch (IOException e) {
        }
    }

	public static void cinitclone() {
		ready = false;
	}

	public static void clears() {
		ready = false;
	}
}
