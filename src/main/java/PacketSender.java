import java.io.IOException;
import java.util.Vector;

public class PacketSender
{
	public int x, y;
	
	public Dimensions size;
	
	public PacketSender(int X, int Y, int Width, int Height) {
		this.x = X;
		this.y = Y;
		size = new Dimensions(Width, Height);
	}
	
	public PacketSender() {
	}
	
	public static void sendAction(int trigger, byte fx, byte cid) {
		Packet packet = new Packet(108);
		try {
			packet.getOutput().writeByte(18);
			packet.getOutput().writeByte(cid);
			
		} catch (Exception ex) {
		}
		
		Network.instance.send(packet);
		packet.close();
	}
	
	public static void sendPing() {
		Packet packet = new Packet(108);
		try {
			packet.getOutput().writeByte(1);
			packet.getOutput().writeByte(88);
		} catch (Exception ex) {
		}
		
		Network.instance.send(packet);
		packet.close();
	}
	
	public static void sendSelectSlot(byte slot, int type, int count) {
		Packet packet = new Packet(108);
		
		try {
			packet.getOutput().writeByte(5);
			
			packet.getOutput().writeByte(1);
			
			packet.getOutput().writeByte(slot);
			
			packet.getOutput().writeInt(type);
			packet.getOutput().writeInt(11);
		} catch (IOException ex) {			
		}
		Network.instance.send(packet);
		packet.close();
	}
	
	public static void sendIntList(Vector ids) {
		
		if (ids == null) {
			Dialog2.close();
			return;
		}
		Packet packet = new Packet(108);
		try {
			packet.getOutput().writeByte(5);
			packet.getOutput().writeByte(7);
			
			int len = ids.size();
			packet.getOutput().writeInt(len);
			
			// written in reverse order
			for (int i = len; --i >= 0;)
				packet.getOutput().writeInt(((Integer) ids.elementAt(i)));
			
		} catch (IOException ex) {
		}
		Network.instance.send(packet);
		packet.close();
	}
	
	public static void sendNamedValue(int number, String name) {
		Packet packet = new Packet(108);
		try {
			packet.getOutput().writeByte(5);
			packet.getOutput().writeByte(2);
			
			packet.getOutput().writeInt(number);
			packet.getOutput().writeUTF(name);
			
		} catch (IOException ex) {
		}
		
		Network.instance.send(packet);
		packet.close();
	}
	
	public static void sendStringPair(String s1, String s2) {
		Packet packet = new Packet(108);
		try {
			packet.getOutput().writeByte(5);
			packet.getOutput().writeByte(5);
			
			packet.getOutput().writeUTF(s1);
			packet.getOutput().writeUTF(s2);
			
		} catch (IOException ex) {
		}
		
		Network.instance.send(packet);
		packet.close();
	}
	
	public static void sendIntByte(int a,
			byte b) {
		Packet p = new Packet(108);
		try {
			p.getOutput().writeByte(8);
			p.getOutput().writeByte(7);
			p.getOutput().writeInt(a);
			p.getOutput().writeByte(b);
		} catch (Exception e) {
		}
		;
		Network.instance.send(p);
	}
	
	public static void sendValue(int value) {
		Packet p = new Packet(108);
		
		p.writeByte(8);
		p.writeByte(10);
		p.writeInt(value);
		
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendDefault() {
		sendAction(108, (byte) 18, (byte) 92);
	}
	
	public static void sendIntPair(int a, int b) {
		Packet p = new Packet(108);
		try {
			p.getOutput().writeByte(18);
			p.getOutput().writeByte(93);
			p.getOutput().writeInt(a);
			p.getOutput().writeInt(b);
		} catch (Exception e) {
		}
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendCoordinates(int x, int y) {
		Packet p = new Packet(108);
		try {
			p.getOutput().writeByte(17);
			p.getOutput().writeInt(x);
			p.getOutput().writeInt(y);
		} catch (Exception e) {
		}
		Network.instance.send(p);
		p.close();
	}
	
	/*send a string*/
	public static void sendText
	(String s) {
		Packet p = new Packet(108);
		
		try {
			p.getOutput().writeByte(6);
			p.
			getOutput().writeByte(12);
			
			p.getOutput().writeUTF
			(s);
			
		} catch (Exception e) {
		}
		Network.instance.send(p);
		p.close
		();
	}
	
	public static void sendByte(byte b) {
		Packet p = new Packet(108);
		
		try {
			p.writeByte(8);
			p.
			writeByte(1);
			
			p.writeByte(b);
			
		} catch (Exception e) {
		}
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendEntries(Vector entries) {
		if (entries == null || entries.isEmpty())
			return;
		
		Packet pkt = new Packet(108);
		try {
			pkt.writeByte(9);
			pkt.writeByte(26);
			pkt.writeInt(entries.size());
			
			int count = entries.size();
			while (--count >= 0) {
				Item item = (Item) entries.elementAt(count);
				pkt.writeUTF(item.name);
				pkt.writeInt(item.quantity);
			}
			
		} catch (Exception ignore) {
		}
		
		Network.instance.send(pkt);
		pkt.close();
	}
	
	public static void sendIdentified(int id, String name) {
		
		Packet pkt = new Packet(108);
		try {
			pkt.writeByte(9);
			pkt.writeByte(27);
			pkt.writeInt(id);
			pkt.writeUTF(name);
			
		} catch (Exception ignore) {
		}
		
		Network.instance.send(pkt);
		pkt.close();
	}
	
	public static void sendIdByte(int n, byte b) {
		
		Packet pkt = new Packet(108);
		pkt.writeByte(8);
		pkt.writeByte(2);
		pkt.writeInt(n);
		pkt.writeByte(b);
		
		Network.instance.send(pkt);
		pkt.close();
	}
	
	public static void sendCancel() {
		
		Packet pkt = new Packet(108);
		pkt.writeByte(8);
		pkt.writeByte(3);
		
		Network.instance.send(pkt);
		pkt.close();
	}
	
	public static void sendStrings(String[] s) {
		
		Packet pkt = new Packet(108);
		pkt.writeByte(8);
		pkt.writeByte(4);
		int count = s.length;
		pkt.writeInt(count);
		
		for (int i = 0; i < count; i++)
			pkt.writeUTF(s[i]);
		
		Network.instance.send(pkt);
		pkt.close();
	}
	
	public static void sendRequest(int n) {
		
		Packet pkt = new Packet(108);
		pkt.writeByte(8);
		pkt.writeByte(5);
		pkt.writeInt(n);
		Network.instance.send(pkt);
		pkt.close();
	}
	
	public static void sendMove(int s, int d, int type) {
		if (d < 0)
			return;
		
		Packet p = new Packet(108);
		p.writeByte(6);
		p.writeByte(1);
		p.writeInt(s);
		p.writeInt(d);
		
		p.writeInt(21);
		
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendSelect(int s) {
		
		Packet p = new Packet(108);
		p.writeByte(6);
		p.writeByte(4);
		p.writeInt(s);
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendRemove(int s) {
		Packet p = new Packet(108);
		p.writeByte(6);
		p.writeByte(5);
		p.writeInt(s);
		
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendRecords(LevelInfo[] data) {
		Packet p = new Packet(108);
		p.writeByte(6);
		p.writeByte(15);
		
		for (int i = 0; i < data.length; i++) {
			p.writeInt(data[i].id);
			p.writeUTF(data[i].name);
			p.writeUTF(data[i].description);
		}
		
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendRecordIds(LevelInfo[] data) {
		Packet p = new Packet(108);
		p.writeByte(6);
		p.writeByte(16);
		p.writeInt(data.length);
		for (int i = 0; i < data.length; i++) {
			p.writeInt(data[i].id);
		}
		
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendClear() {
		Packet p = new Packet(108);
		p.writeByte(6);
		p.writeByte(14);
		
		Network.instance.send(p);
		p.close();
	}
	
	public static void sendTarget(int target) {
		Packet p = new Packet(108);
		try {
			p.getOutput().writeByte(11);
			p.getOutput().writeByte(1);
			p.getOutput().writeInt(target);
		} catch (Exception e) {
		}
		Network.instance.send(p);
		p.close();
		
	}
}
