package app.ui3;

import java.util.Hashtable;

/**
 * Singleton dispatcher that manages packet routing and callback handling.
 * Implements {@link MessageHandler} to receive server packets via
 * {@link #handlePacket}; registered callbacks handle specific message types.
 *
 * <p>Callbacks are stored in a hashtable keyed by name, and are
 * removed once they have been invoked.</p>
 */
public final class MessageDispatcher implements MessageHandler {
	private Hashtable callbacks = new Hashtable();
	private static MessageDispatcher instance;
	private final Object notifyLock = new Object();

	static {
		Static.regClass(8);
		initStatics();
	}

	/**
	 * Registers a callback to be invoked when a packet with the given
	 * name is dispatched.
	 *
	 * @param name     the packet name to match
	 * @param callback the callback to invoke
	 */
	public final void registerCallback(String name, Callback callback) {
		this.callbacks.put(name, callback);
	}

	/**
	 * Removes all registered callbacks.
	 */
	public final void clearCallbacks() {
		this.callbacks.clear();
	}

	/**
	 * Returns the singleton instance of this dispatcher.
	 *
	 * @return the {@code MessageDispatcher} instance
	 */
	public static MessageDispatcher getInstance() {
		if (instance == null) instance = new MessageDispatcher();
		return instance;
	}

	/**
	 * Waits briefly (up to 1 second) for a notification signal.
	 */
	public final void waitBriefly() {
		try {
			synchronized (this.notifyLock) {
				this.notifyLock.wait(1000L);
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Dispatches a single incoming packet based on its type byte.
	 * For type 1: extracts the text, shows it in a dialog and flags
	 * the popup stack. For types 2 and 4: looks up the matching
	 * registered callback by packet name and invokes it with the name
	 * and data payload. For type 3: reads and discards a string and
	 * two ints, then reads the announced number of length-prefixed
	 * blocks. All exceptions are silently caught.
	 *
	 * @param packet the incoming {@link Message} to dispatch
	 */
	public final void handlePacket(Message packet) {
		try {
			byte type = packet.input().readByte();
			switch (type) {
				case 1:
				{
					String message = packet.input().readUTF();
					BaseScreen.showDialog(message, true);
					Screen.popupStack.needsRepaint = true;
					Screen.popupStack.modal = true;
					break;
				}
				case 2: case 4:
				{
					String packetName = packet.input().readUTF();
					int dataLen;

					if ((dataLen = packet.input().readInt()) > 0) {
						byte[] data = new byte[dataLen];
						packet.input().read(data);

						String name = packetName;
						Callback callback;
						if (name != null && (callback = (Callback)
						 this.callbacks.remove(name)) != null)
							callback.handle(new Object[]{name, data});
					}
					break;
				}
				case 3:
				{
					packet.input().readUTF();
					int count = packet.input().readInt();
					packet.input().readInt();
					byte[][] entries = new byte[count][];

					for (int j = 0;j < count;j++) {
						int len;
						if ((len = packet.input().readInt()) > 0 ) {
							entries[j] = new byte[len];
							packet.input().read(entries[j]);
							packet.close();
						}
					}

					break;
				}
				default: break;
			}
			packet.close();
		} catch (Exception error) {
		}
	}

	/**
	 * Calls {@link Network#pump}.
	 */
	public final void show() {
		Network.pump();
	}

	/**
	 * Signals any waiting threads to wake up. Used in conjunction
	 * with {@link #waitBriefly}.
	 */
	public final void hide() {
		synchronized (this.notifyLock) {
			this.notifyLock.notifyAll();
		}
	}

	/**
	 * Calls {@link Network#pump}.
	 */
	public final void update() {
		Network.pump();
	}

	/**
	 * Sends a command with the given ID and string payload
	 * to the server.
	 *
	 * @param id   the command ID to send
	 * @param data the string payload to include
	 */
	public final void sendCommand(int id, String data) {
		synchronized (this.notifyLock) {
			Message msg = new Message(110);
			msg.writeInt5(id);
			msg.writeByte5(2);
			msg.writeUtf(data);
			Network.connection.send(msg);
			msg.close();
		}
	}

	public static void initStatics() {
	}
	public static void clearStatics() {
		instance = null;
	}
}
