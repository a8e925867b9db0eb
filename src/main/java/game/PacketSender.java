/*
 * Builds outgoing client packets and sends them over the shared Connection.connection. Each static
 * method creates a ByteWriter, writes a leading byte and usually a second sub-code byte, then its
 * payload of bytes, ints and strings, and passes the writer to send. Some methods write through
 * getOutput() inside a try block that discards the exception, and others call ByteWriter's own
 * write methods directly. The methods hold no state of their own and do not depend on one another,
 * except that sendDefault delegates to sendAction.
 */
package game;

import java.io.IOException;
import java.util.Vector;

public class PacketSender
{
	/**
	 * The packet carries only the byte 18 followed by cid; the trigger and fx arguments are not
	 * written.
	 */
	public static void sendAction(int trigger, byte fx, byte cid) {
		ByteWriter packet = new ByteWriter(108);
		try {
			packet.getOutput().writeByte(18);
			packet.getOutput().writeByte(cid);
			
		} catch (Exception ex) {
		}
		
		Connection.connection.send(packet);
		packet.close();
	}
	
	/**
	 * The packet is the two bytes 1 and 88, with no further payload.
	 */
	public static void sendPing() {
		ByteWriter packet = new ByteWriter(108);
		try {
			packet.getOutput().writeByte(1);
			packet.getOutput().writeByte(88);
		} catch (Exception ex) {
		}
		
		Connection.connection.send(packet);
		packet.close();
	}
	
	/**
	 * Layout is byte 5, byte 1, the slot byte, then type and count as ints, so the payload after
	 * the two header bytes is 1 + 4 + 4 = 9 bytes.
	 */
	public static void sendSelectSlot(byte slot, int type, int count) {
		ByteWriter packet = new ByteWriter(108);
		
		try {
			packet.getOutput().writeByte(5);
			
			packet.getOutput().writeByte(1);
			
			packet.getOutput().writeByte(slot);
			
			packet.getOutput().writeInt(type);
			packet.getOutput().writeInt(count);
		} catch (IOException ex) {			
		}
		Connection.connection.send(packet);
		packet.close();
	}
	
	public static void sendIntList(Vector ids) {
		
		// A null list closes the dialog through BaseScreen and sends nothing at all.
		if (ids == null) {
			BaseScreen.hideDialog();
			return;
		}
		ByteWriter packet = new ByteWriter(108);
		try {
			packet.getOutput().writeByte(5);
			packet.getOutput().writeByte(7);
			
			// The count goes first and the ids follow from last to first, so [4, 7, 9] is sent as
			// 3, 9, 7, 4. Each element must be an Integer, or the cast fails.
			int len = ids.size();
			packet.getOutput().writeInt(len);
			
			// written in reverse order
			for (int i = len; --i >= 0;)
				packet.getOutput().writeInt(((Integer) ids.elementAt(i)).intValue());
			
		} catch (IOException ex) {
		}
		Connection.connection.send(packet);
		packet.close();
	}
	
	public static void sendNamedValue(int number, String name) {
		ByteWriter packet = new ByteWriter(108);
		try {
			packet.getOutput().writeByte(5);
			packet.getOutput().writeByte(2);
			
			packet.getOutput().writeInt(number);
			packet.getOutput().writeUTF(name);
			
		} catch (IOException ex) {
		}
		
		Connection.connection.send(packet);
		packet.close();
	}
	
	public static void sendStringPair(String s1, String s2) {
		ByteWriter packet = new ByteWriter(108);
		try {
			packet.getOutput().writeByte(5);
			packet.getOutput().writeByte(5);
			
			// Both strings are written with writeUTF, so each one is preceded by its encoded
			// length.
			packet.getOutput().writeUTF(s1);
			packet.getOutput().writeUTF(s2);
			
		} catch (IOException ex) {
		}
		
		Connection.connection.send(packet);
		packet.close();
	}
	
	/**
	 * Layout is byte 8, byte 7, the int a, then the byte b.
	 */
	public static void sendItemOption(int a,
			byte b) {
		ByteWriter p = new ByteWriter(108);
		try {
			p.getOutput().writeByte(8);
			p.getOutput().writeByte(7);
			p.getOutput().writeInt(a);
			p.getOutput().writeByte(b);
		} catch (Exception e) {
		}
		;
		Connection.connection.send(p);
	}
	
	public static void sendValue(int value) {
		ByteWriter p = new ByteWriter(108);
		
		p.writeByte(8);
		p.writeByte(10);
		p.writeInt(value);
		
		Connection.connection.send(p);
		p.close();
	}
	
	public static void sendDefault() {
		// This produces the two-byte packet 18, 92, because sendAction writes only its cid
		// argument after the leading 18.
		sendAction(108, (byte) 18, (byte) 92);
	}
	
	/**
	 * This uses the same leading byte 18 as sendAction, with 93 as the second byte, followed by
	 * the two ints.
	 */
	public static void sendIntPair(int a, int b) {
		ByteWriter p = new ByteWriter(108);
		try {
			p.getOutput().writeByte(18);
			p.getOutput().writeByte(93);
			p.getOutput().writeInt(a);
			p.getOutput().writeInt(b);
		} catch (Exception e) {
		}
		Connection.connection.send(p);
		p.close();
	}
	
	/**
	 * There is no sub-code byte here: byte 17 is followed directly by x and y.
	 */
	public static void sendCoordinates(int x, int y) {
		ByteWriter p = new ByteWriter(108);
		try {
			p.getOutput().writeByte(17);
			p.getOutput().writeInt(x);
			p.getOutput().writeInt(y);
		} catch (Exception e) {
		}
		Connection.connection.send(p);
		p.close();
	}
	
	/*send a string*/
	public static void sendName
	(String s) {
		ByteWriter p = new ByteWriter(108);
		
		try {
			// Layout is byte 6, byte 12, then the string encoded by writeUTF.
			p.getOutput().writeByte(6);
			p.
			getOutput().writeByte(12);
			
			p.getOutput().writeUTF
			(s);
			
		} catch (Exception e) {
		}
		Connection.connection.send(p);
		p.close
		();
	}
	
	public static void sendByte(byte b) {
		ByteWriter p = new ByteWriter(108);
		
		try {
			p.writeByte(8);
			p.
			writeByte(1);
			
			p.writeByte(b);
			
		} catch (Exception e) {
		}
		Connection.connection.send(p);
		p.close();
	}
	
	public static void sendEntries(Vector entries) {
		// A null or empty vector returns early, so no packet is sent.
		if (entries == null || entries.isEmpty())
			return;
		
		ByteWriter pkt = new ByteWriter(108);
		try {
			pkt.writeByte(9);
			pkt.writeByte(26);
			pkt.writeInt(entries.size());
			
			// The count is written once above, then the entries are walked backwards, so a vector
			// [A, B] is sent as 2, B, A. Each entry must be an Item, and it contributes its key
			// string and its coinPrice int.
			int count = entries.size();
			while (--count >= 0) {
				Item item = (Item) entries.elementAt(count);
				pkt.writeString(item.key);
				pkt.writeInt(item.coinPrice);
			}
			
		} catch (Exception ignore) {
		}
		
		Connection.connection.send(pkt);
		pkt.close();
	}
	
	public static void sendIdKey(int id, String name) {
		
		ByteWriter pkt = new ByteWriter(108);
		try {
			pkt.writeByte(9);
			pkt.writeByte(27);
			pkt.writeInt(id);
			pkt.writeString(name);
			
		} catch (Exception ignore) {
		}
		
		Connection.connection.send(pkt);
		pkt.close();
	}
	
	public static void sendIdByte(int n, byte b) {
		
		ByteWriter pkt = new ByteWriter(108);
		pkt.writeByte(8);
		pkt.writeByte(2);
		pkt.writeInt(n);
		pkt.writeByte(b);
		
		Connection.connection.send(pkt);
		pkt.close();
	}
	
	public static void sendCancel() {
		
		ByteWriter pkt = new ByteWriter(108);
		pkt.writeByte(8);
		pkt.writeByte(3);
		
		Connection.connection.send(pkt);
		pkt.close();
	}
	
	/**
	 * s must not be null, because s.length is read before anything is sent. The strings follow the
	 * count in array order.
	 */
	public static void sendNames(String[] s) {
		
		ByteWriter pkt = new ByteWriter(108);
		pkt.writeByte(8);
		pkt.writeByte(4);
		int count = s.length;
		pkt.writeInt(count);
		
		for (int i = 0; i < count; i++)
			pkt.writeString(s[i]);
		
		Connection.connection.send(pkt);
		pkt.close();
	}
	
	public static void sendRequest(int n) {
		
		ByteWriter pkt = new ByteWriter(108);
		pkt.writeByte(8);
		pkt.writeByte(5);
		pkt.writeInt(n);
		Connection.connection.send(pkt);
		pkt.close();
	}
	
	public static void sendMove(int s, int d, int type) {
		// A negative d returns before a packet is built, so nothing is sent.
		if (d < 0)
			return;
		
		ByteWriter p = new ByteWriter(108);
		p.writeByte(6);
		p.writeByte(1);
		p.writeInt(s);
		p.writeInt(d);
		
		p.writeInt(type);
		
		Connection.connection.send(p);
		p.close();
	}
	
	public static void sendSelect(int s) {
		
		ByteWriter p = new ByteWriter(108);
		p.writeByte(6);
		p.writeByte(4);
		p.writeInt(s);
		Connection.connection.send(p);
		p.close();
	}
	
	public static void sendRemove(int s) {
		ByteWriter p = new ByteWriter(108);
		p.writeByte(6);
		p.writeByte(5);
		p.writeInt(s);
		
		Connection.connection.send(p);
		p.close();
	}
	
	/**
	 * Each record contributes its id, name and imageUrl in array order, and no count is written
	 * before them.
	 */
	public static void sendRecords(ServerInfo[] data) {
		ByteWriter p = new ByteWriter(108);
		p.writeByte(6);
		p.writeByte(15);
		
		for (int i = 0; i < data.length; i++) {
			p.writeInt(data[i].id);
			p.writeString(data[i].name);
			p.writeString(data[i].imageUrl);
		}
		
		Connection.connection.send(p);
		p.close();
	}
	
	/**
	 * Unlike sendRecords, the array length is written first, and it is followed only by each
	 * record's id.
	 */
	public static void sendRecordIds(ServerInfo[] data) {
		ByteWriter p = new ByteWriter(108);
		p.writeByte(6);
		p.writeByte(16);
		p.writeInt(data.length);
		for (int i = 0; i < data.length; i++) {
			p.writeInt(data[i].id);
		}
		
		Connection.connection.send(p);
		p.close();
	}
	
	public static void sendClear() {
		ByteWriter p = new ByteWriter(108);
		p.writeByte(6);
		p.writeByte(14);
		
		Connection.connection.send(p);
		p.close();
	}
	
	/**
	 * Layout is byte 11, byte 1, then the target as an int.
	 */
	public static void sendTarget(int target) {
		ByteWriter p = new ByteWriter(108);
		try {
			p.getOutput().writeByte(11);
			p.getOutput().writeByte(1);
			p.getOutput().writeInt(target);
		} catch (Exception e) {
		}
		Connection.connection.send(p);
		p.close();
		
	}
}
