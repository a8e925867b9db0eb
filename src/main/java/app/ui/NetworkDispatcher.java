/*
 * Routes incoming packets by their first byte: type 1 shows a message in a popup, types 2 and 4
 * pass a payload to the handler registered under a task id, and type 3 reads a run of
 * length-prefixed chunks. Handlers are one-shot, removed when their result arrives. A shared lock
 * lets waitBriefly block until stop wakes it, and sendRequest writes under the same lock.
 */
package app.ui;

import java.util.Hashtable;

public final class NetworkDispatcher implements NetworkListener
{
	/**
	 * Created lazily by getInstance; clears sets it back to null so the next call builds a fresh
	 * dispatcher.
	 */
	private static NetworkDispatcher instance;
	private Hashtable handlers;
	private final Object lock;

	static
	{
		Static.regClass(8);
		cinitclone();
	}

	public NetworkDispatcher()
	{
		this.handlers = new Hashtable();
		this.lock = new Object();
	}

	/**
	 * Registering the same id again replaces the earlier handler.
	 */
	public void register(String taskId, ActionHandler handler)
	{
		this.handlers.put(taskId, handler);
	}

	public void clearHandlers()
	{
		this.handlers.clear();
	}

	public static NetworkDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkDispatcher();
		}

		return instance;
	}

	public void waitBriefly()
	{
		try
		{
			synchronized (this.lock)
			{
				// Returns after 1000 ms or on stop's notifyAll; an interrupt just ends the wait
				// early.
				this.lock.wait(1000);
			}
		}
		catch (InterruptedException e)
		{
		}
	}

	public void send(Packet packet)
	{
		try
		{
			switch (packet.getInput().readByte())
			{
				case 1:
					String message = packet.getInput().readUTF();
					Dialog.showMessage(message, true);
					Dialog popup = Screen.activePopup;
					Screen.activePopup.visible = true;
					popup.repaint = true;

					break;

				case 2:
				case 4:
					String taskId = packet.getInput().readUTF();
					int length;

					// A zero or negative length skips the payload and leaves any handler
					// registered.
					if ((length = packet.getInput().readInt()) > 0)
					{
						byte[] payload = new byte[length];
						packet.getInput().read(payload);
						ActionHandler handler;

						// remove both fetches and unregisters, so each registration fires at most
						// once, with the task id and payload bytes as its result.
						if ((taskId != null) && ((handler = (ActionHandler) this.handlers.remove(taskId)) != null))
						{
							handler.onResult(new Object[] { taskId, payload });
						}
					}

					break;

				case 3:
					packet.getInput().readUTF();
					int parts = packet.getInput().readInt();
					packet.getInput().readInt();
					byte[][] chunks = new byte[parts][];
					int i = 0;

					while (i < parts)
					{
						int size;

						if ((size = packet.getInput().readInt()) > 0)
						{
							chunks[i] = new byte[size];
							packet.getInput().read(chunks[i]);
							packet.release();
						}

						i++;
					}

			}

			packet.release();
		}
		catch (Exception ignored)
		{
		}
	}

	public void start()
	{
		Network.disconnect();
	}

	public void stop()
	{
		synchronized (this.lock)
		{
			this.lock.notifyAll();
		}
	}

	public void reset()
	{
		Network.disconnect();
	}

	public void sendRequest(int code, String name)
	{
		synchronized (this.lock)
		{
			// Body order is the code as an int, the byte 2, then the name as UTF.
			Packet packet = new Packet(110);
			packet.writeInt(code);
			packet.writeByte(2);
			packet.writeUTF(name);
			Network.connection.send(packet);
			packet.release();
		}
	}

	public static void cinitclone()
	{
	}

	public static void clears()
	{
		NetworkDispatcher.instance = null;
	}

}
