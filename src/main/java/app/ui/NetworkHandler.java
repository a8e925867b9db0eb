/*
 * Reads incoming packets by their type and handles login, redirects, messages, server lists and
 * SMS or link prompts, passing any other type on to GameNetworkHandler. Much of its work goes
 * through AppControl's static state (host, port, connecting flag and a pending callback). reset,
 * case 32 and case -36 form a reconnect cycle: a callback is stored before connecting, and it runs
 * once when the server acknowledges. One lazily created instance is held in a static field, and
 * clears empties that field.
 */
package app.ui;

import java.util.Vector;

import lib.Display;

public final class NetworkHandler implements NetworkListener {
	private UrlHandler urlHandler = new UrlHandler();
	private static NetworkHandler instance;

	/**
	 * Returns the shared instance, creating it on the first call and again after clears has set it
	 * to null.
	 */
	public static NetworkHandler getInstance() {
		if(instance == null) {
			instance = new NetworkHandler();
		}

		return instance;
	}

	/**
	 * Marking LoginScreen as not initialized stops a later server list (case 64) from submitting
	 * the login automatically.
	 */
	public final void stop() {
		AppControl.close();
		LoginScreen.initialized = false;
	}

	/**
	 * If no redirect is under way, this shows the open-link dialog. Otherwise it reconnects to the
	 * default endpoint and stores a CloseMenuAction for the -36 acknowledgement to run.
	 */
	public final void reset() {
		if(!AppControl.connecting) {
			this.urlHandler.showOpenLinkDialog();
		} else {
			AppControl.callback = new CloseMenuAction(this);
			AppControl.serverHost = AppControl.defaultHost;
			AppControl.serverPort = AppControl.defaultPort;
			// The flag is cleared before connecting, so a second call to reset takes the dialog
			// branch instead.
			AppControl.connecting = false;
			AppControl.connect();
		}
	}

	public final void start() {
		MessageScreen.clearMessages();
		(new LoginScreen()).navigate(0);

		// Interruption only ends the 100 ms pause early and is otherwise ignored.
		try {
			Thread.sleep(100L);
		} catch(InterruptedException e) {
			;
		}

		ImageCache.clearCaches();
		Background.resetRefs();
		if(OnlineMode.online) {
			OnlineMode.disconnect();
			OnlineMode.online = false;
		}

		// Dropping the callback means a late -36 acknowledgement runs nothing.
		AppControl.callback = null;
	}

	/**
	 * Every case reads its fields in the exact order they lie in the packet. Any exception from
	 * reading or handling ends that packet, is printed and is not rethrown.
	 */
	public final void send(Packet packet) {
		try {
			switch(packet.type) {
			case -36:
				// A status of 1 runs the stored callback once with a null argument and then clears
				// it. Any other status shows the open-link dialog.
				if(packet.reader().readByte() == 1) {
					if(AppControl.callback != null) {
						AppControl.callback.onAction(null);
						AppControl.callback = null;
					}
				} else {
					this.urlHandler.showOpenLinkDialog();
				}
				break;
			case 3: {
				Network.serverHost = AppControl.serverHost;
				// This fixed port applies only if reading fails before the packet's own port is
				// read.
				Network.serverPort = 19129;

				try {
					// Credentials are saved or deleted depending on rememberLogin, and storage
					// errors are ignored so that login still continues.
					if(Owner.rememberLogin) {
						RecordStorage.writeText("nick", LoginScreen.nickname);
						RecordStorage.writeText("pass", LoginScreen.password);
					} else {
						RecordStorage.deleteRecord("nick");
						RecordStorage.deleteRecord("pass");
					}
				} catch(Exception e) {
					;
				}

				AppControl.resetSession();

				try {
					(GameConfig.currentHost = new ListItem2()).id = packet.reader().readInt();
					// This string is read only to keep the following fields aligned.
					packet.reader().readUTF();
					GameConfig.currentHost.name = packet.reader().readUTF();
					boolean hasProfile = packet.reader().readBoolean();
					GameConfig.currentHost.level = packet.reader().readByte();
					Network.serverHost = packet.reader().readUTF();
					Network.serverPort = packet.reader().readInt();
					Network.connect();
					Background.reset();
					(new AreaSelectScreen()).navigate(0);
					// With no profile, the user goes to ConnectScreen. Otherwise a ping is sent
					// and slots are requested in the order 4, 1, 3, 2, 0, each with 0 and 11.
					if(!hasProfile) {
						(new ConnectScreen()).open(true);
					} else {
						PacketSender.sendPing();
						PacketSender.sendSelectSlot((byte) 4, 0, 11);
						PacketSender.sendSelectSlot((byte) 1, 0, 11);
						PacketSender.sendSelectSlot((byte) 3, 0, 11);
						PacketSender.sendSelectSlot((byte) 2, 0, 11);
						PacketSender.sendSelectSlot((byte) 0, 0, 11);
						GameConfig.fetchServerInfo();
						CommandDialogs.restoreFriends(BuddyScreen.friends);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 4: {
				String message = packet.reader().readUTF();
				Dialog.showMessage(message, true);
				break;
			}
			case 10: {
				String message = packet.reader().readUTF();
				((Screen)Display2.currentScreen).clearPopups();
				Dialog.showMessage(message, true);
				// The popup that showMessage just opened is made modal and visible.
				Dialog popup = Screen.activePopup;
				Screen.activePopup.modal = true;
				popup.visible = true;
				break;
			}
			case 32:
				if(packet.reader().readBoolean()) {
					packet.reader().readInt();
					String host = packet.reader().readUTF();
					int port = packet.reader().readInt();
					AppControl.callback = new BackAction(this);
					// A reconnect happens only when the host or the port differs. Even for the
					// same endpoint, the BackAction is still stored.
					if(!host.equals(AppControl.serverHost) || port != AppControl.serverPort) {
						AppControl.serverHost = host;
						AppControl.serverPort = port;
						AppControl.connecting = true;
						AppControl.session.reset();
						AppControl.connect();
					}
				}
				break;
			case 33:
				// true only sets the connecting flag. false carries a new endpoint, shows a
				// warning, reconnects and logs in again, passing whether a saved password exists.
				if(packet.reader().readBoolean()) {
					AppControl.connecting = true;
				} else {
					AppControl.serverHost = packet.reader().readUTF();
					AppControl.serverPort = packet.reader().readInt();
					String warning = IsoTile.getMessage(352);
					Dialog.showWarning(warning, false);
					AppControl.connect();
					LoginScreen.startLogin(LoginScreen.nickname, LoginScreen.password, RecordStorage.readString("pass") != null);
				}
				break;
			case 35: {
				String sender = packet.reader().readUTF();
				boolean flag = packet.reader().readBoolean();
				String subject = packet.reader().readUTF();
				String body = packet.reader().readUTF();
				Owner.chat.onMessage(sender, flag, subject, body);
				break;
			}
			case 44: {
				Dialog.clearAll();
				Vector entries = new Vector();

				// Entries are read until the packet is used up, and the kind byte is present only
				// for entry types 2 and 4.
				while(packet.reader().available() > 0) {
					byte entryType = packet.reader().readByte();
					ListEntry entry = new ListEntry(entryType);
					if(entryType == 2 || entryType == 4) {
						(entry).kind = packet.reader().readByte();
					}

					(entry).title = packet.reader().readUTF();
					(entry).subtitle = packet.reader().readUTF();
					(entry).hint = packet.reader().readUTF();
					entries.addElement(entry);
				}

				Packet.initialized = false;
				ItemListScreen listScreen;
				(listScreen = new ItemListScreen()).setItems(entries);
				listScreen.open(1, true);
				break;
			}
			case 64: {
				Dialog.clearAll();
				int count = packet.reader().readInt();
				Vector entries = new Vector();

				for(int i = 0; i < count; ++i) {
					// Java evaluates arguments left to right, so each entry is two trimmed strings
					// followed by three ints.
					entries.addElement(new TextEntry(packet.reader().readUTF().trim(), packet.reader().readUTF().trim(), packet.reader().readInt(), packet.reader().readInt(), packet.reader().readInt()));
				}

				AppControl.entries = entries;
				LoginScreen.saveServerList();
				if(Display2.currentScreen instanceof LoginScreen && LoginScreen.initialized) {
					((LoginScreen)Display2.currentScreen).submitLogin();
				}
				break;
			}
			case 71: {
				((Screen)Display2.getCurrentScreen()).dismissPopup();
				packet.reader().readByte();
				String message = packet.reader().readUTF();
				Dialog.show(message, false);
				break;
			}
			case 72: {
				byte action;
				String text;
				// -1 marks a message without text; the action follows in the next byte
				if((action = packet.reader().readByte()) == -1) {
					// When there is no text, text stays null, and in action 1 it is concatenated
					// as the literal "null".
					action = packet.reader().readByte();
					text = null;
				} else {
					text = packet.reader().readUTF();
				}

				// Actions 1, 2, 3, 9 and 10 are handled, and any other action value is ignored.
				switch(action) {
				case 1:
					try {
						((Screen)Display2.getCurrentScreen()).dismissPopup();
						Display2.app.midlet.platformRequest("sms:?body=" + text);
					} catch(Exception e) {
						ErrorScreen errorScreen = new ErrorScreen(IsoTile.getMessage(222), text, Owner.chat, Display.getDisplay(Display2.app.midlet));
						Display2.errorShown = true;
						Display.getDisplay(Display2.app.midlet).setCurrent(errorScreen);
					}
					break;
				case 2:
				case 9:
					Owner.share(text);
					break;
				case 3:
				case 10:
					Dialog.show(IsoTile.getMessage(30), (Command2)null, new Command2(2, IsoTile.getMessage(337), text, this.urlHandler), (Command2)null, true);
				}
				break;
			}
			case 73: {
				byte eventType = packet.reader().readByte();
				String title = packet.reader().readUTF();
				String text = packet.reader().readUTF();
				Owner.chat.onEvent(eventType, title, text);
				break;
			}
			case 74: {
				String prompt = packet.reader().readUTF();
				String number = packet.reader().readUTF();
				String payload = packet.reader().readUTF();
				// The user is asked to confirm an SMS to the given number. The payload goes to
				// TextCommandAction, and NoOpAction handles a decline.
				AppControl.request(prompt, "sms://" + number, new TextCommandAction(this, payload), new NoOpAction(this));
				break;
			}
			default:
				// Any type not matched above is forwarded unchanged to the game-level handler.
				GameNetworkHandler.getInstance().send(packet);
			}
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("");
		}

	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}

	static {
		// Runs once when the class loads, registering it with Static before the empty cinitclone
		// hook is called.
		Static.regClass(37);
		cinitclone();
	}
}
