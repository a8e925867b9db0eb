/*
 * Wraps a message as a one-byte type followed by a body. The byte-array constructor splits
 * incoming data into the type and a DataInputStream over the remaining bytes. For outgoing
 * messages, getWriter lazily creates a buffer, the write helpers append to it, and toBytes puts
 * the type in front of it.
 */
package app.ui3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Message {
	public int type;
	private ByteArrayOutputStream outBytes;
	private DataOutputStream dataOut;
	private DataInputStream dataIn;
	public boolean reliable = true;
	 public static boolean ready;

	public Message(int type){
		this(type, true);
	}
	public Message(int type, boolean reliable){
		this.type = type;
		this.reliable = true;
	}
	// 构造消息
	public Message(byte[] data){
		// data must hold at least the type byte, because an empty array gives a negative body
		// length; for example {7, 1, 2} gives type 7 and body {1, 2}.
		byte[] body = new byte[data.length - 1];
		System.arraycopy(data, 1, body, 0, body.length);
		// data[0] is a signed byte, so a type written as 200 reads back as -56.
		this.type = data[0];
		this.dataIn = new DataInputStream(new ByteArrayInputStream(body));
	}
	// 生成byte
	public final byte[] toBytes(){
		// When nothing was written, the message is only its type byte.
		if(this.outBytes == null){
			return  new byte[]{(byte)this.type};
		} else{
			byte[] body = this.outBytes.toByteArray();
			// A 4-byte body gives a 5-byte result.
			byte[] result = new byte[body.length + 1];
			result[0] = (byte) this.type;
			System.arraycopy(body, 0, result, 1, body.length);
			return result;
		}

	}
	
	public final DataInputStream input(){
		return this.dataIn;
	}

	public final DataOutputStream getWriter(){
		// Later calls reuse the same stream, so writes append in call order.
		if(this.outBytes == null) {
			this.outBytes = new ByteArrayOutputStream();
			this.dataOut = new DataOutputStream(this.outBytes);
		}

		return this.dataOut;
	}

	public final void writeByte5(int value){
		// An IOException here is dropped and the value is simply not written.
		try {
			this.getWriter().writeByte(value);
		} catch (IOException e) {}
	}

	public final void writeUtf(String value){
		try {
			this.getWriter().writeUTF(value);
		} catch (IOException e) {}
	}

	public final void writeInt5(int value) {
		try {
			this.getWriter().writeInt(value);
		} catch (IOException e) {}

	}

	public final void close() {
		try {
			// Either stream may be null, depending on which constructor ran and whether getWriter
			// was called.
			if(this.dataIn != null) {
				this.dataIn.close();
			}

			if(this.dataOut != null){
				this.dataOut.close();
			}
		} catch (IOException e){}
	}

	public static void cinitclone() {
		ready = false;
	}

	public static void clears(){
		ready = false;
	}

	static {
		Static.regClass(12);
		cinitclone();
	}
}
