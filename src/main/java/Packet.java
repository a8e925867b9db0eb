/*
 * Holds a message as one type byte followed by a body. An outgoing packet takes a type; getOutput
 * and the write helpers create the body stream on first use, and toBytes puts the type byte in
 * front of the written bytes. An incoming packet is built from raw bytes: the first byte becomes
 * the type, and the rest is read through getInput. close shuts whichever streams exist.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {
    /**
     * Static flag that is set to false both when the class loads and by clears.
     */
    public static boolean enabled;
    public boolean reliable = true;
    public int messageType;
    private ByteArrayOutputStream bytesOut;
    private DataOutputStream dataOut;
    private DataInputStream dataIn;

    static {
        Static.regClass(12);
        cinitclone();
    }

    public Packet(int messageType) {
        this(messageType, true);
    }

    public Packet(int messageType, boolean flag) {
        this.messageType = messageType;
        this.reliable = true;
    }

    public Packet(byte[] data) {
        // Splits off the type byte; an empty array makes the length -1, so this allocation throws
        // NegativeArraySizeException.
        byte[] body = new byte[data.length - 1];
        System.arraycopy(data, 1, body, 0, body.length);
        // The type is read as a signed byte, so a first byte of 0xC8 gives messageType -56.
        this.messageType = data[0];
        this.dataIn = new DataInputStream(new ByteArrayInputStream(body));
    }

    public final byte[] toBytes() {
        // With nothing written, the packet is just its single type byte.
        if (this.bytesOut == null) {
            return new byte[]{(byte)this.messageType};
        } else {
            byte[] body = this.bytesOut.toByteArray();
            byte[] result = new byte[body.length + 1];
            // Only the low 8 bits of the type are kept; for example, 300 becomes 44.
            result[0] = (byte)this.messageType;
            System.arraycopy(body, 0, result, 1, body.length);
            return result;
        }
    }

    public final DataInputStream getInput() {
        return this.dataIn;
    }

    public final DataOutputStream getOutput() {
        // Created on first use, so a packet with no body never allocates a stream, and toBytes can
        // tell it apart by the null.
        if (this.bytesOut == null) {
            this.bytesOut = new ByteArrayOutputStream();
            this.dataOut = new DataOutputStream(this.bytesOut);
        }

        return this.dataOut;
    }

    /**
     * Writes the low 8 bits of value into the body, creating the body stream if needed.
     */
    public final void writeByte3(int value) {
        try {
            this.getOutput().writeByte(value);
        } catch (IOException e) {
        }

    }

    /**
     * writeUTF stores a 2-byte length followed by modified UTF-8 bytes.
     */
    public final void writeString(String value) {
        try {
            this.getOutput().writeUTF(value);
        } catch (IOException e) {
        }

    }

    public final void writeInt3(int value) {
        try {
            this.getOutput().writeInt(value);
        } catch (IOException e) {
        }

    }

    public final void close() {
        try {
            if (this.dataIn != null) {
                this.dataIn.close();
            }

            if (this.dataOut != null) {
                this.dataOut.close();
            }
        } catch (IOException e) {
        }

    }

    public static void clears() {
        enabled = false;
    }

    public static void cinitclone() {
        enabled = false;
    }
}
