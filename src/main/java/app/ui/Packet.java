/*
 * Network message with a one-byte type followed by a body. Outgoing packets are built from a type
 * and written through lazily created streams, and toBytes puts the type byte in front of the body.
 * Incoming packets are split from a byte array into the type and a readable body stream.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {
    public int type;
    /**
     * Buffer for the outgoing body; it stays null until the first getOutput call, and output wraps
     * it.
     */
    private ByteArrayOutputStream input;
    private DataOutputStream output;
    /**
     * Body of a received packet; it is set only by the byte-array constructor and is null for
     * packets built from a type.
     */
    private DataInputStream in;

    public boolean enabled = true;
    public static boolean initialized;

    static {
        Static.regClass(12);
        cinitclone();
    }

    public Packet(int packetType) {
        this(packetType, true);
    }

    /**
     * The boolean argument is not read.
     */
    public Packet(int packetType, boolean unused) {
        this.type = packetType;
        this.enabled = true;
    }

    // first byte is the packet type, the rest is the body
    public Packet(byte[] data) {
        // An empty array gives a body length of -1, and the allocation throws
        // NegativeArraySizeException.
        byte[] body = new byte[data.length - 1];
        System.arraycopy(data, 1, body, 0, body.length);

        // The type comes from a signed byte, so a first byte of 0xC8 reads as -56.
        this.type = data[0];
        this.in = new DataInputStream(new ByteArrayInputStream(body));
    }

    /**
     * Only the low 8 bits of type are kept. For example, type 45 with writeByte(5) gives {45, 5},
     * and a packet with no writes gives just {45}.
     */
    public final byte[] toBytes() {
        if (input == null) {
            return new byte[] { (byte) type };
        }
        byte[] payload = input.toByteArray();
        byte[] packet = new byte[payload.length + 1];
        packet[0] = (byte) type;
        System.arraycopy(payload, 0, packet, 1, payload.length);
        return packet;
    }

    public final DataInputStream getInput() {
        return in;
    }

    public final DataOutputStream getOutput() {
        if (input == null) {
            input = new ByteArrayOutputStream();
            output = new DataOutputStream(input);
        }
        return output;
    }

    /**
     * Write failures are silently swallowed, here and in the other write helpers.
     */
    public final void writeByte2(int value) {
        try { getOutput().writeByte(value); } catch (IOException e) { }
    }

    public final void writeString(String value) {
        try { getOutput().writeUTF(value); } catch (IOException e) { }
    }

    public final void writeInt2(int value) {
        try { getOutput().writeInt(value); } catch (IOException e) { }
    }

    public final void closeStreams() {
        try {
            if (in != null) in.close();
            if (output != null) output.close();
        } catch (IOException e) { }
    }

    public static void cinitclone() { initialized = false; }    public static void clears() { initialized = false; }
}
