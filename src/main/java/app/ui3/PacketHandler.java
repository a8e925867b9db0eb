/*
 * Routes incoming server messages by their type code to login, server-switch, chat, popup,
 * server-list and platform-link handling, and forwards every other type to Session.get().dispatch.
 * One lazily created instance is shared through getInstance and dropped by clears. Server
 * switching runs through Navigator's static fields: type 32 stores a new address and sets
 * needsReconnect, update() then either shows the pending confirmation or reconnects to the
 * fallback host, and type -36 with a result of 1 runs Navigator.callback once. Any exception
 * during dispatch is printed and swallowed, so a malformed packet ends only its own handling.
 */
package app.ui3;

import java.util.Vector;

import lib.Display;

public final class PacketHandler implements MessageHandler {
    /**
     * Its showConfirm runs when a switch result is not 1 or when update finds no reconnect
     * pending, and link types 3 and 10 hand it to the dialog command.
     */
    private PlatformLinkAction pendingQueue = new PlatformLinkAction();
    /**
     * Built by the first getInstance call and set back to null by clears, after which the next
     * call creates a fresh handler with a new pendingQueue.
     */
    private static PacketHandler instance;

    static {
        // Runs once at class load, before any instance can exist.
        Static.regClass(37);
        cinitclone();
    }

    public static PacketHandler getInstance() {
        if (instance == null) {
            instance = new PacketHandler();
        }

        return instance;
    }

    /**
     * Clearing LoginScreen.initialized stops a later type 64 packet from rebuilding the server
     * list on a login screen that is no longer set up.
     */
    public final void hide() {
        Navigator.back();
        LoginScreen.initialized = false;
    }

    /**
     * needsReconnect is cleared before connect, so a second update call shows the confirmation
     * instead of reconnecting again; the server fields are set before connect so it uses the
     * fallback address.
     */
    public final void update() {
        if (!Navigator.needsReconnect) {
            this.pendingQueue.showConfirm();
        } else {
            Navigator.callback = new ResumeAction(this);
            Navigator.serverName = Navigator.fallbackHost;
            Navigator.serverPort = Navigator.fallbackPort;
            Navigator.needsReconnect = false;
            Navigator.connect();
        }
    }

    public final void show() {
        InboxScreen.flush();
        new LoginScreen().open(0);

        try {
            // An interrupt only shortens this 100 ms pause; the exception is ignored.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }

        PaintUtil.clearCaches();
        WorldScene.resetReferences();
        if (BattleScreen.active) {
            BattleScreen.stop();
            BattleScreen.active = false;
        }

        // Dropping the callback keeps a late type -36 result from running an action that belongs
        // to the discarded session.
        Navigator.callback = null;
    }

    public final void handlePacket(Message packet) {
        try {
            switch (packet.type) {
                case -36:
                    byte error;
                    // A result of 1 runs the stored callback with null and then clears it, so a
                    // repeated success does nothing; any other value shows the pending
                    // confirmation.
                    if ((error = packet.input().readByte()) == 1) {
                        if (Navigator.callback != null) {
                            Navigator.callback.handle((Object) null);
                            Navigator.callback = null;
                        }
                    } else {
                        this.pendingQueue.showConfirm();
                    }
                    break;
                case 3:
                    Network.host = Navigator.serverName;
                    // This host and port are only provisional, since the values read from the
                    // packet below replace them before Network.connect.
                    Network.port = 19129;

                    try {
                        // A storage failure while saving or deleting credentials is ignored and
                        // does not stop the login.
                        if (AppInfo.rememberLogin) {
                            RecordStorage.saveString("nick", LoginScreen.username);
                            RecordStorage.saveString("pass", LoginScreen.password);
                        } else {
                            RecordStorage.deleteStore("nick");
                            RecordStorage.deleteStore("pass");
                        }
                    } catch (Exception e) {
                    }

                    Navigator.prepare();
                    Message msg = packet;

                    try {
                        AppConfig.recordConfig = new HudTarget();
                        // Fields are read in stream order: int id, one string that is skipped,
                        // title, first-login flag, level byte, then game host and port; reordering
                        // any read shifts every later field.
                        AppConfig.recordConfig.id = msg.input().readInt();
                        msg.input().readUTF();
                        AppConfig.recordConfig.title = msg.input().readUTF();
                        boolean firstLogin = msg.input().readBoolean();
                        AppConfig.recordConfig.level = msg.input().readByte();
                        Network.host = msg.input().readUTF();
                        Network.port = msg.input().readInt();
                        Network.connect();
                        WorldScene.resetScene();
                        (new AreaSelectScreen()).navigateTo(0);
                        // This break leaves the whole switch. Only the first-login path resets the
                        // slots, makes the five setSlot calls for indices 4, 1, 3, 2 and 0, and
                        // loads settings.
                        if (!firstLogin) {
                            (new StartScreen()).show(true);
                            break;
                        }

                        Rect.reset();
                        Rect.setSlot((byte) 4, 0, 11);
                        Rect.setSlot((byte) 1, 0, 11);
                        Rect.setSlot((byte) 3, 0, 11);
                        Rect.setSlot((byte) 2, 0, 11);
                        Rect.setSlot((byte) 0, 0, 11);
                        AppConfig.loadSettings();
                        DialogManager.reset(BuddyScreen.friends);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    String str = packet.input().readUTF();
                    BaseScreen.showMessage(str, true);
                    break;
                case 10:
                    String message = packet.input().readUTF();

                    ((Screen) GameCanvas.current).clearPopups();
                    BaseScreen.showMessage(message, true);
                    // After showMessage this alias and Screen.popupStack are the same object, so
                    // the new popup becomes both dismissable and modal.
                    BaseScreen postPopups = Screen.popupStack;
                    Screen.popupStack.dismissable = true;
                    postPopups.modal = true;
                    break;
                case 32:
                    boolean boost;
                    // A false flag ends handling with no further reads. When it is true, the int
                    // that follows is read and discarded.
                    if (!(boost = packet.input().readBoolean())) {
                        break;
                    }

                    packet.input().readInt();
                    String name = packet.input().readUTF();
                    int port = packet.input().readInt();
                    // The callback is set even when the address is unchanged; no connect happens
                    // then, and it waits for a later type -36 result.
                    Navigator.callback = new ReturnAction(this);
                    // Reconnect only when the server address changed
                    if (!name.equals(Navigator.serverName) || port != Navigator.serverPort) {
                        Navigator.serverName = name;
                        Navigator.serverPort = port;
                        Navigator.needsReconnect = true;
                        Navigator.screens.reset();
                        Navigator.connect();
                    }
                    break;
                case 33:
                    boolean skip;
                    // True only flags a reconnect for the next update call. False reads the new
                    // address, shows a prompt, connects, and logs in again with the third argument
                    // true when a "pass" record exists.
                    if (skip = packet.input().readBoolean()) {
                        Navigator.needsReconnect = true;
                    } else {
                        Navigator.serverName = packet.input().readUTF();
                        Navigator.serverPort = packet.input().readInt();
                        String msg1;
                        BaseScreen.showPrompt(msg1 = Sprite.getMessage(352), false);
                        Navigator.connect();
                        LoginScreen.connect(LoginScreen.username, LoginScreen.password, RecordStorage.loadText("pass") != null);
                    }
                    break;
                case 35:
                    String src1 = packet.input().readUTF();
                    boolean isPrivate1 = packet.input().readBoolean();
                    String message1 = packet.input().readUTF();
                    String timestamp1 = packet.input().readUTF();
                    AppInfo.chatManager.receive(src1, isPrivate1, message1, timestamp1);
                    break;
                case 44:
                    BaseScreen.closeAll();
                    Vector v = new Vector();

                    // Entries are read until the stream is empty. A type 2 entry is type byte,
                    // slot byte and three strings; a type 1 entry has no slot byte.
                    while (packet.input().available() > 0) {
                        byte type = packet.input().readByte();
                        app.ui3.EntryInfo entry = new app.ui3.EntryInfo(type);
                        if (type == 2 || type == 4) {
                            entry.slot = packet.input().readByte();
                        }

                        entry.title = packet.input().readUTF();
                        entry.subtitle = packet.input().readUTF();
                        entry.hint = packet.input().readUTF();
                        v.addElement(entry);
                    }

                    ListPanel panel;
                    Message.ready = false;
                    (panel = new ListPanel()).setItems(v);
                    panel.show(1, true);
                    break;
                // The list is prefixed by its count. A count of zero or below still replaces
                // Navigator.entries with an empty list and saves it.
                case 64:
                    BaseScreen.closeAll();
                    int count = packet.input().readInt();
                    Vector entries = new Vector();

                    for (int i = 0; i < count; ++i) {
                        String label = packet.input().readUTF().trim();
                        String addr = packet.input().readUTF().trim();
                        int entryPort = packet.input().readInt();
                        int id = packet.input().readInt();
                        int status = packet.input().readInt();
                        entries.addElement(new TextEntry(label, addr, entryPort, id, status));
                    }

                    Navigator.entries = entries;
                    LoginScreen.saveServerList();
                    // The visible list is rebuilt only when the current screen is an initialized
                    // LoginScreen; otherwise the saved list waits for the next build.
                    if (GameCanvas.current instanceof LoginScreen && LoginScreen.initialized) {
                        ((LoginScreen) GameCanvas.current).buildServerList();
                    }
                    break;
                case 71:
                    ((Screen) GameCanvas.getCurrent()).removePopup();
                    // The popup is removed before reading; this leading byte is read and
                    // discarded.
                    packet.input().readByte();
                    String popupText = packet.input().readUTF();
                    BaseScreen.showText(popupText, false);
                    break;
                case 72:
                    byte type;
                    String body;
                    // A type of -1 is followed by the real type and carries no body
                    if ((type = packet.input().readByte()) == -1) {
                        type = packet.input().readByte();
                        body = null;
                    } else {
                        body = packet.input().readUTF();
                    }

                    PlatformLinkAction queue = this.pendingQueue;
                    byte link = type;
                    String _body = body;
                    String title;
                    switch (link) {
                        case 1:
                            String phone = _body;

                            try {
                                ((Screen) GameCanvas.getCurrent()).removePopup();
                                // The body string is appended as it is after "sms:?body="; if the
                                // request throws, an error screen showing that text replaces the
                                // current display.
                                GameCanvas.app.midlet.platformRequest("sms:?body=" + phone);
                            } catch (Exception e) {
                                title = Sprite.getMessage(222);
                                Display display = Display.getDisplay(GameCanvas.app.midlet);
                                ErrorScreen errorScreen = new ErrorScreen(title, phone, AppInfo.chatManager, display);
                                GameCanvas.errorShown = true;
                                Display.getDisplay(GameCanvas.app.midlet).setCurrent(errorScreen);
                            }
                            break;
                        case 2:
                        // Link types 2 and 9 are handled identically, and types other than those
                        // listed do nothing.
                        case 9:
                            AppInfo.notify(_body);
                            break;
                        case 3:
                        case 10:
                            title = Sprite.getMessage(30);
                            String msg2 = Sprite.getMessage(337);
                            PlatformLinkAction pendingLinkAction = queue;
                            // The command carries the body and the shared pendingQueue, so
                            // choosing it acts on the same object that update and type -36 use.
                            BaseScreen.showDialog(title, null, new Command2(2, msg2, _body, pendingLinkAction), null, true);
                            break;
                    }
                    break;
                case 73:
                    byte srcId = packet.input().readByte();
                    String sender = packet.input().readUTF();
                    String chatText = packet.input().readUTF();
                    AppInfo.chatManager.receive(srcId, sender, chatText);
                    break;
                case 74:
                    String promptText = packet.input().readUTF();
                    String number = packet.input().readUTF();
                    String userInput = packet.input().readUTF();
                    Navigator.prompt(promptText, "sms://" + number, new ConnectAction(this, userInput), new NoOpAction(this));
                    break;
                default:
                    // Every type not matched above is forwarded unread to the current session.
                    Session.get().dispatch(packet);
            }
        } catch (Exception e) {
            // The handler never throws; a failed read leaves earlier effects of the same packet in
            // place.
            e.printStackTrace();
            System.out.println("");
        }

    }

    /**
     * Called only from the static initializer. Its body is empty, so loading the class only
     * performs the registration.
     */
    public static void cinitclone() {
    }

    /**
     * Only the reference is dropped; a caller that still holds the old handler keeps using it.
     */
    public static void clears() {
        instance = null;
    }
}
