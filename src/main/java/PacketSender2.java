/*
 * Sends two kinds of type-122 packet: sendSetting writes bytes 1 and 2, an int and a boolean, and
 * sendValue writes bytes 2 and 3 and an int; each then sends via Network.instance and calls
 * cleanup.
 */
import javax.microedition.lcdui.Image;

// Holds an image and sends setting updates to the server.
public class PacketSender2 {
	public Image image;
	
	public PacketSender2(Image par_image){
		this.image = null;
	}

	public PacketSender2(){
	}
	
	public static void sendSetting(int par_u, boolean par_chiet){
		Packet packet = new Packet(122);
		
		// Write errors are swallowed, so the packet is sent anyway.
		try {
			packet.writer().writeByte(1);
			packet.writer().writeByte(2);
			packet.writer().writeInt(par_u);
			packet.writer().writeBoolean(par_chiet);
		} 
		catch (Exception e) {
			;
	    }
		Network.instance.send(packet);
		packet.cleanup();
	}
	
	public static void sendValue(int par_value){
		Packet packet = new Packet(122);
		
		try {
			packet.writer().writeByte(2);
			packet.writer().writeByte(3);
			packet.writer().writeInt(par_value);
		} 
		catch (Exception e) {
			;
	    }
		Network.instance.send(packet);
		packet.cleanup();
	}
   
}
