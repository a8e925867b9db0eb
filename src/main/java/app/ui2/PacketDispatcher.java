/*
 * Routes incoming server messages by type to login, reconnect, dialog, list, server-list and link
 * handling, and forwards any other type to BuddyRequest. Callers use one lazily created instance
 * through getInstance, and clears drops it. Some branches leave work for a later message in
 * SessionManager.callback: start and case 32 set it, case -36 runs it once and clears it when its
 * status byte is 1, and show clears it. Any exception in handlePacket is printed and the rest of
 * that message is dropped, but fields read before the failure may already have taken effect.
 */
package app.ui2;

import java.util.Vector;

import lib.Display;

public final class PacketDispatcher implements PacketHandler {

    /**
     * Shows the update dialog, and receives the commands of the link confirmations built in case
     * 72.
     */
    private UpdateHandler pendingActions;
    private static PacketDispatcher instance;

    public PacketDispatcher() {
        this.pendingActions = new UpdateHandler();
    }

    public static PacketDispatcher getInstance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        return instance;
    }

    /**
     * Disconnects the session and marks the login screen uninitialised, so case 64 will not push a
     * server list into it.
     */
    @Override
	public final void hide() {
        SessionManager.disconnect();
        LoginScreen.classInitialized = false;
    }

    /**
     * While SessionManager.updateRequired is false, this only shows the update dialog. Otherwise
     * it clears the flag, points the session back at the default host and port, and connects with
     * an ExitAction waiting for a -36 reply.
     */
    public final void start() {
        if (!SessionManager.updateRequired) {
            this.pendingActions.showUpdateDialog();
            return;
        }
        SessionManager.callback = new ExitAction(this);
        SessionManager.server = SessionManager.defaultHost;
        SessionManager.port = SessionManager.defaultPort;
        SessionManager.updateRequired = false;
        SessionManager.connect();
    }

    /**
     * Opens a new login screen and pauses 100 ms, ignoring any interruption. It then clears caches
     * and references, stops an active fight and drops any pending callback.
     */
    @Override
	public final void show() {
        MessageScreen.clearCache();
        new LoginScreen().navigate(0);

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }

        GradientPainter.clearCaches();
        FarmWorld.clearReferences();
        if (Fight.active) {
            Fight.stop();
            Fight.active = false;
        }
        SessionManager.callback = null;
    }

    @Override
	public final void handlePacket(Packet packet) {
        try {
            switch (packet.messageType) {
                // Port 19129 and the session host stay in Cleanup only if reading fails before the
                // host field. The reply is read in a fixed order: int id, an ignored UTF, name,
                // account flag, kind byte, host and port.
                case 3: {
                    Cleanup.host = SessionManager.server;
                    Cleanup.port = 19129;

                    try {
                        // Credentials are stored when remember-login is on and removed otherwise.
                        // A storage error is ignored so that login carries on.
                        if (Settings.rememberLogin) {
                            CacheEntry.saveString("nick", LoginScreen.username);
                            CacheEntry.saveString("pass", LoginScreen.password);
                        } else {
                            CacheEntry.deleteRecord("nick");
                            CacheEntry.deleteRecord("pass");
                        }
                    } catch (Exception e) {
                    }

                    SessionManager.clearSession();
                    try {
                        AppConfig.currentServer = new Player2();
                        AppConfig.currentServer.id = packet.input().readInt();
                        packet.input().readUTF();
                        AppConfig.currentServer.name = packet.input().readUTF();
                        boolean success = packet.input().readBoolean();
                        AppConfig.currentServer.kind = packet.input().readByte();
                        Cleanup.host = packet.input().readUTF();
                        Cleanup.port = packet.input().readInt();
                        // The area screen is shown in both cases. A false flag then layers the
                        // new-account screen on top, while true registers five Bounds entries and
                        // loads records and friends.
                        Cleanup.connect();
                        FarmWorld.resetScene();
                        new AreaSelectScreen().navigate(0);
                        if (!success) {
                            new NewAccountScreen().show(true);
                        } else {
                            Bounds.reset();
                            Bounds.add((byte) 4, 0 , 11);
                            Bounds.add((byte) 1, 0, 11);
                            Bounds.add((byte) 3, 0, 11);
                            Bounds.add((byte) 2, 0, 11);
                            Bounds.add((byte) 0, 0, 11);
                            AppConfig.loadRecords();
                            Midlet.loadFriends(BuddyScreen.friendNames);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 4: {
                    String string5 = packet.input().readUTF();
                    Alert.showText(string5, true);
                    break;
                }

                case 10: {
                    String string4 = packet.input().readUTF();
                    // The current screen must be a ScreenManager. Its dialogs are cleared before
                    // the text is shown, and the new active dialog is made modal and closable.
                    ScreenManager screenManager = (ScreenManager) Screen.current;
                    screenManager.clearDialogs();
                    Alert.showText(string4, true);
                    Alert alert = ScreenManager.activeDialog;
                    alert.modal = true;
                    alert.closable = true;
                    break;
                }

                case 32: {
                    boolean success = packet.input().readBoolean();
                    if (success) {
                        // The leading int is read only to advance the stream.
                        int longID = packet.input().readInt();
                        String _host = packet.input().readUTF();
                        int _port = packet.input().readInt();

                        // The callback is set even when no reconnect follows, so it waits for the
                        // next -36 success. A change of host alone, or of port alone, is enough to
                        // set updateRequired, reset the session and connect to the new address.
                        SessionManager.callback = new CloseMenuAction(this);

                        // Reconnect only when the server moved to another address
                        if (!_host.equals(SessionManager.server) || _port != SessionManager.port) {
                            SessionManager.server = _host;
                            SessionManager.port = _port;
                            SessionManager.updateRequired = true;
                            SessionManager.session.reset();
                            SessionManager.connect();
                        }
                    }
                    break;
                }

                case 33: {
                    // False carries a new address: the client connects to it and logs in again,
                    // passing whether a password record is stored. True only sets updateRequired
                    // for the next start.
                    boolean needUpdate = packet.input().readBoolean();
                    if (!needUpdate) {
                        SessionManager.server = packet.input().readUTF();
                        SessionManager.port = packet.input().readInt();
                        String text2 = MapCell.getText(352);
                        Alert.showInfo(text2, false);
                        SessionManager.connect();
                        LoginScreen.login(LoginScreen.username, LoginScreen.password, CacheEntry.loadRawString("pass") != null);
                    } else {
                        SessionManager.updateRequired = true;
                    }
                    break;
                }

                case 35: {
                    String key = packet.input().readUTF();
                    boolean bool = packet.input().readBoolean();
                    String value = packet.input().readUTF();
                    String extra = packet.input().readUTF();
                    Settings.instance.apply(key, bool, value, extra);
                    break;
                }

                case 44: {
                    Alert.clear();
                    Vector entries = new Vector();
                    // Entries are read until the stream is empty. Types 2 and 4 carry an id byte
                    // before the three strings, other types do not, and an empty body gives an
                    // empty list screen.
                    while (packet.input().available() > 0) {
                        byte type = packet.input().readByte();
                        ListEntry entry = new ListEntry(type);
                        if (type == 2 || type == 4) {
                            entry.id = packet.input().readByte();
                        }
                        entry.name = packet.input().readUTF();
                        entry.status = packet.input().readUTF();
                        entry.note = packet.input().readUTF();
                        entries.addElement(entry);
                    }
                    Packet.ready = false;
                    ListScreen screen = new ListScreen();
                    screen.setEntries(entries);
                    screen.show(1, true);
                    break;
                }

                case 64: {
                    Alert.clear();
                    // Each server is a count-prefixed record of a trimmed label and host, then a
                    // port and two user counts. The list replaces SessionManager.entries and is
                    // saved even when empty, but it is shown only if the initialised login screen
                    // is current.
                    int count = packet.input().readInt();
                    Vector serverList = new Vector();
                    for (int i = 0; i < count; i++) {
                        String label = packet.input().readUTF().trim();
                        String host = packet.input().readUTF().trim();
                        int port = packet.input().readInt();
                        int maxU = packet.input().readInt();
                        int totalU = packet.input().readInt();
                        serverList.addElement(new LabelInfo(label, host, port, maxU, totalU));
                    }
                    SessionManager.entries = serverList;
                    LoginScreen.saveServerList();
                    if (Screen.current instanceof LoginScreen && LoginScreen.classInitialized) {
                        ((LoginScreen) Screen.current).showServerList();
                    }
                    break;
                }

                case -36: {
                    // Status 1 runs the pending callback once and clears it, and does nothing when
                    // no callback is set. Any other value shows the update dialog.
                    byte success = packet.input().readByte();
                    if (success == 1) {
                        if (SessionManager.callback != null) {
                            SessionManager.callback.handleCommand(null);
                            SessionManager.callback = null;
                        }
                    } else {
                        this.pendingActions.showUpdateDialog();
                    }
                    break;
                }

                case 71: {
                    ScreenManager scr = (ScreenManager) Screen.getCurrentScreen();
                    scr.dismissActive();
                    // One byte is skipped before the message text.
                    packet.input().readByte();
                    String msg = packet.input().readUTF();
                    Alert.show(msg, false);
                    break;
                }

                case 72: {
                    byte code = packet.input().readByte();
                    String text;
                    // -1 means a second code byte follows and no text is sent
                    if (code == -1) {
                        code = packet.input().readByte();
                        text = null;
                    } else {
                        text = packet.input().readUTF();
                    }
                    // Both locals refer to pendingActions.
                    UpdateHandler hand = this.pendingActions;
                    byte type = code;
                    UpdateHandler handler = hand;
                    // Code 1 asks the platform to open an sms: URI with the text as its body; if
                    // that throws, an ErrorScreen is made current and the method returns. Codes 2
                    // and 9 open the text as a link. Codes 3 and 10 show a confirmation whose
                    // command carries the text to pendingActions, and other codes do nothing.
                    switch (type) {
                        case 1: {
                            try {
                                ScreenManager find = (ScreenManager) Screen.getCurrentScreen();
                                find.dismissActive();
                                Screen.host.midlet.platformRequest("sms:?body=" + text);
                            } catch (Exception ex) {
                                ErrorScreen errScr = new ErrorScreen(MapCell.getText(222), text, Settings.instance, Display.getDisplay(Screen.host.midlet));
                                Screen.dialogOpen = true;
                                Display.getDisplay(Screen.host.midlet).setCurrent(errScr);
                                return;
                            }
                            break;
                        }

                        case 9:
                            Settings.openLink(text);
                            break;

                        case 2:
                            Settings.openLink(text);
                            break;

                        case 3:
                        case 10: {
                            String confirmText = MapCell.getText(30);
                            MenuCommand linkCommand = new MenuCommand(2, MapCell.getText(337), text, handler);
                            Alert.show(confirmText, null, linkCommand, (MenuCommand) null, true);
                            break;
                        }
                    }
                    break;
                }

                case 73: {
                    byte action = packet.input().readByte();
                    String dataUrl = packet.input().readUTF();
                    String dataValue = packet.input().readUTF();
                    Settings.instance.apply(action, dataUrl, dataValue);
                    break;
                }

                case 74: {
                    String title = packet.input().readUTF();
                    String phoneNumber = packet.input().readUTF();
                    String message = packet.input().readUTF();
                    SessionManager.request(title, "sms://" + phoneNumber, new OpenScreenAction(this, message), new NoOpAction(this));
                    break;
                }

                default: {
                    // Types not listed above are passed to BuddyRequest with the packet stream
                    // still unread.
                    BuddyRequest.getInstance().handlePacket(packet);
                    break;
                }
            }
        } catch (Exception e) {
            // A failure in any branch ends here, and the printout is its only trace.
            e.printStackTrace();
            System.out.println("");
        }
    }

    public static void cinitclone() {}

    /**
     * Dropping the instance makes the next getInstance build a new dispatcher with a new
     * UpdateHandler.
     */
    public static void clears() {
        instance = null;
    }

    static {
        // Registers the class under id 37.
        Static.regClass(37);
        cinitclone();
    }
}
