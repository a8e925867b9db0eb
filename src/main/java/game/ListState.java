/*
 * Singleton message sink that routes incoming packets by their type byte to notices, dialogs and
 * other handlers, and empties shared caches when shown. Types 0x2D, 0x14 and 0x79 carry a subtype
 * byte and then subtype-specific fields, read in order from the packet's input stream. Types 0x7A
 * and 0x6C are passed whole to other dispatchers. clears drops the instance, so the next
 * getInstance builds a new one.
 */
package game;

import java.io.IOException;

public final class ListState implements MessageSink
{

	// Lazy singleton instance
	private static ListState instance;

	public static MessageSink getInstance()
	{
		if (instance == null)
		{
			instance = new ListState();
		}
		return instance;
	}

	// Dispatch packets to appropriate game state handler
	public final void dispatch(ByteWriter packet)
	{
		try
		{
			switch (packet.type)
			{
			case 0x2d:
			{
				switch (packet.input().readByte())
				{
				case 0x02:
				{
					byte flag = packet.input().readByte();
					String title = packet.input().readUTF();
					String body = packet.input().readUTF();
					AppMidlet.instance.showNotice(title, body, flag != 0);
					return;
				}
				case 0x00:
				{
					BaseScreen.hideDialog();

					byte closeFlag = packet.input().readByte();
					String message = packet.input().readUTF();

					BaseScreen.showNotice(message, false);
					// A nonzero closeFlag keeps the popup just shown open by marking it persistent
					// and shown.
					if (closeFlag != 0 && NavigableScreen.currentPopup != null)
					{
						NavigableScreen.currentPopup.persistent = true;
						NavigableScreen.currentPopup.shown = true;
					}

					break;
				}
				case 0x01:
				{
					NavigableScreen.showMessage(packet.input().readUTF());
					return;
				}
				case 0x05:
				{
					NavigableScreen screen;
					// With no current screen, the message text is left unread and nothing is
					// queued.
					if ((screen = (NavigableScreen) Display2.current) != null)
					{
						TimedMessage message;
						(message = new TimedMessage(packet.input().readUTF())).start();
						NavigableScreen.timedTasks.addElement(message);
					}

					break;
				}
				default:
				{
					break;
				}
				}
				break;
			}
			case 0x7a:
			{
				SpriteSheet.handleServerPacket(packet);
				break;
			}
			case 0x6c:
			{
				PacketHandler.dispatch(packet);
				break;
			}
			case 0x64:
			{
				String error;
				// If the payload is too short to hold a string, a stock error text is shown
				// instead of dropping the packet.
				try
				{
					error = packet.input().readUTF();
				}
				catch (IOException e)
				{
					error = Strings.get(0x110);
				}

				BaseScreen.hideDialog();
				BaseScreen.showNotice(error, false);
				break;
			}
			case 0x14:
			case 0x79:
			{
				boolean ok;
				// Subtypes 5, 7 and 8 read the same fields as 6 and 9: a boolean result and then a
				// message. Other subtypes are ignored.
				switch (packet.input().readByte())
				{
				case 0x05:
				case 0x07:
				case 0x08:
				{
					BaseScreen.hideDialog();

					ok = packet.input().readBoolean();
					String message = packet.input().readUTF();

					if (ok)
					{
						BaseScreen.showNotice(message, false);
					}
					else
					{
						BaseScreen.showError(message, true);
						// A failed result keeps the error popup up. This relies on showError
						// having set currentPopup.
						NavigableScreen.currentPopup.persistent = true;
						NavigableScreen.currentPopup.shown = true;
					}
					break;
				}
				case 0x06:
				case 0x09:
					BaseScreen.hideDialog();
					ok = packet.input().readBoolean();
					String content = packet.input().readUTF();

					if (ok)
					{
						BaseScreen.showNotice(content, false);
					}
					else
					{
						BaseScreen.showError(content, true);
						NavigableScreen.currentPopup.persistent = true;
						NavigableScreen.currentPopup.shown = true;
						return;
					}
				}
			}
			}
		}
		catch (Exception e)
		{
			// Any read or cast failure stops handling at that point, so UI steps already done for
			// the same packet stay applied.
			e.printStackTrace();
		}

	}

	public final void show()
	{
		Fonts.reset();
		SceneManager.clearActors();
		Fonts.clearAltImages();
		Fonts.clearCache();
		Fonts.clearImages();
		ShopScreen.resetLists(false);
		Dialog.reset();
		MenuBar.cache = null;
		AppMidlet.reset();
	}

	public final void reset()
	{
	}

	public final void hide()
	{
	}

	static
	{
		Static.regClass(13);
		cinitclone();
	}

	public static void cinitclone()
	{
	}

	public static void clears()
	{
		instance = null;
		pending = null;
	}

	public static Callback	pending;

}
