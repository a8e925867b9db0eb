/*
 * Handles the server packets of the login and lobby phase, before play starts, and the
 * screen-lifecycle callbacks of that phase. handlePacket switches on the packet type, reads that
 * type's fields in wire order and updates shared static state in AppControl, LoginScreen, Loader
 * and Game, or opens dialogs and screens. Types it does not know go to Session2.
 * AppControl.callback holds a pending action: it is set in onEnter and by a redirect, run once
 * when a -36 result of 1 arrives, and dropped in onShow. onEnter connects, onShow resets the
 * client back to the login screen, and onHide stops the connection.
 */
import java.util.Vector;

import lib.Display;

public final class ServerMessageHandler
implements NetworkCallback {
    /**
     * Shared action object that shows the connect-error dialog in onEnter and on a failed -36
     * result, and that receives the choice command in message kinds 3 and 10.
     */
    private UrlOpenAction taskQueue = new UrlOpenAction();
    private static ServerMessageHandler instance;

    static {
        // Runs once, when the class is initialised, before any instance exists.
        Static.regClass(37);
        cinitclone();
    }

    /**
     * Creates the singleton on the first call. After clears() the next call builds a fresh
     * handler.
     */
    public static ServerMessageHandler getInstance() {
        if (instance == null) {
            instance = new ServerMessageHandler();
        }
        return instance;
    }

    @Override
    public void onHide() {
        AppControl.stop();
        LoginScreen.active = false;
    }

    @Override
    public void onEnter() {
        // Connects only when AppControl.ready is set. Otherwise it shows the error and leaves
        // host, port and callback as they were.
        if (!AppControl.ready) {
            this.taskQueue.showConnectError();
            return;
        }
        AppControl.callback = new CloseMenuAction(this);
        AppControl.host = AppControl.defaultHost;
        AppControl.port = AppControl.defaultPort;
        // Ready is cleared before connecting, and only a type 33 acceptance or a differing
        // redirect sets it again.
        AppControl.ready = false;
        AppControl.connect();
    }

    @Override
    public void onShow() {
        Dialog.clearAll();
        new LoginScreen().show(0);
        // Waits 100 ms after showing the login screen. An interrupt only cuts the pause short.
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException exception) {
        }
        GradientPainter.clearCaches();
        Farm.resetRefs();
        if (Session.connected) {
            Session.disconnect();
            Session.connected = false;
        }
        // Drops any pending callback so that a later -36 result cannot run an action from the
        // previous session.
        AppControl.callback = null;
    }

    @Override
    public void handlePacket(Packet packet) {
        try {
            switch (packet.type) {
                case 64: {
                    Dialog2.clear();
                    // Reads a count, then that many entries of two trimmed strings and three ints.
                    // Java evaluates constructor arguments left to right, so the reads follow the
                    // wire order. A count of 0 stores an empty list.
                    int count = packet.reader().readInt();
                    Vector<TextEntry> vector = new Vector<TextEntry>();
                    for (int i = 0; i < count; ++i) {
                        vector.addElement(new TextEntry(packet.reader().readUTF().trim(), packet.reader().readUTF().trim(), packet.reader().readInt(), packet.reader().readInt(), packet.reader().readInt()));
                    }
                    AppControl.entries = vector;
                    LoginScreen.refresh();
                    // Reloads only when the current screen is a LoginScreen and LoginScreen.active
                    // is true. Otherwise the new entries are simply stored.
                    if (!(Display2.currentScreen instanceof LoginScreen) || !LoginScreen.active) break;
                    ((LoginScreen)Display2.currentScreen).reload();
                    break;
                }
                case 72: {
                    byte kind = packet.reader().readByte();
                    String text = null;
                    // -1 marks a message without text; the real kind follows
                    if (kind == -1) {
                        kind = packet.reader().readByte();
                    } else {
                        text = packet.reader().readUTF();
                    }
                    switch (kind) {
                        case 2: 
                        case 9: {
                            Messaging.onSms(text);
                            break;
                        }
                        case 3: 
                        case 10: {
                            Dialog2.showChoice(Messages.getMessage(30), null, new MenuCommand(2, Messages.getMessage(337), text, this.taskQueue), null, true);
                            break;
                        }
                        // Kind 1 closes the current screen and asks the platform to open an sms
                        // URI carrying the text. If that throws, an ErrorScreen is set directly on
                        // the display and errorShown is flagged. Kinds not listed are read and
                        // ignored.
                        case 1: {
                            try {
                                ((BaseScreen)Display2.getScreen()).close();
                                Display2.app.midlet.platformRequest("sms:?body=" + text);
                            }
                            catch (Exception exception) {
                                ErrorScreen errorScreen = new ErrorScreen(Messages.getMessage(222), text, Messaging.handler, Display.getDisplay(Display2.app.midlet));
                                Display2.errorShown = true;
                                Display.getDisplay(Display2.app.midlet).setCurrent(errorScreen);
                            }
                        }
                    }
                    break;
                }
                case 32: {
                    boolean redirect = packet.reader().readBoolean();
                    if (redirect) {
                        // Skips one int before the host and port.
                        packet.reader().readInt();
                        String host = packet.reader().readUTF();
                        int port = packet.reader().readInt();
                        // The exit callback is set even when the redirect points at the current
                        // host and port. In that case nothing reconnects, and the callback waits
                        // for the next -36 result.
                        AppControl.callback = new ExitAction(this);
                        if (host.equals(AppControl.host) && port == AppControl.port) break;
                        AppControl.host = host;
                        AppControl.port = port;
                        AppControl.ready = true;
                        AppControl.session.reset();
                        AppControl.connect();
                        break;
                    }
                    break;
                }
                case 35: {
                    String title = packet.reader().readUTF();
                    boolean flag = packet.reader().readBoolean();
                    String body = packet.reader().readUTF();
                    String extra = packet.reader().readUTF();
                    Messaging.handler.onMessage(title, flag, body, extra);
                    break;
                }
                case -36: {
                    byte result = packet.reader().readByte();
                    // Only result 1 runs the pending callback, and it runs once because it is then
                    // cleared. Any other value shows the connect error and keeps the callback.
                    if (result == 1) {
                        if (AppControl.callback != null) {
                            AppControl.callback.perform(null);
                            AppControl.callback = null;
                        }
                    } else {
                        this.taskQueue.showConnectError();
                    }
                    break;
                }
                case 71: {
                    ((BaseScreen)Display2.getScreen()).close();
                    // Skips one byte and then shows the text.
                    packet.reader().readByte();
                    String text = packet.reader().readUTF();
                    Dialog2.show(text, false);
                    break;
                }
                case 4: {
                    String text = packet.reader().readUTF();
                    Dialog2.showText(text, true);
                    break;
                }
                case 74: {
                    String message = packet.reader().readUTF();
                    String number = packet.reader().readUTF();
                    String url = packet.reader().readUTF();
                    // The URL is opened only through the first action. The second action is a
                    // no-op.
                    AppControl.request(message, "sms://" + number, new OpenPageAction(this, url), new NoOpAction(this));
                    break;
                }
                case 3: {
                    // Sets default loader host and port. If reading throws before the address
                    // fields, these defaults stay in place.
                    Loader.host = AppControl.host;
                    Loader.port = 19129;
                    try {
                        // Saves the nickname and password when Messaging.remember is set, and
                        // deletes both records otherwise. Storage errors are ignored so that
                        // entering the game still goes on.
                        if (Messaging.remember) {
                            SaveSlot.saveText("nick", LoginScreen.nickname);
                            SaveSlot.saveText("pass", LoginScreen.password);
                        } else {
                            SaveSlot.deleteStore("nick");
                            SaveSlot.deleteStore("pass");
                        }
                    }
                    catch (Exception exception) {
                    }
                    AppControl.dismiss();
                    try {
                        Game.levelInfo = new LevelInfo();
                        Game.levelInfo.id = packet.reader().readInt();
                        // Skips one string between the level id and the level name.
                        packet.reader().readUTF();
                        Game.levelInfo.name = packet.reader().readUTF();
                        boolean proceed = packet.reader().readBoolean();
                        Game.levelInfo.kind = packet.reader().readByte();
                        Loader.host = packet.reader().readUTF();
                        Loader.port = packet.reader().readInt();
                        Loader.connect();
                        Farm.resetScene();
                        new AreaSelectScreen().show(0);
                        // When proceed is true, sends a ping and then five slot selections in the
                        // order 4, 1, 3, 2, 0, each with 0 and 11, before starting the game. When
                        // it is false, the connect screen is shown instead.
                        if (proceed) {
                            PacketSender.sendPing();
                            PacketSender.sendSelectSlot((byte)4, 0, 11);
                            PacketSender.sendSelectSlot((byte)1, 0, 11);
                            PacketSender.sendSelectSlot((byte)3, 0, 11);
                            PacketSender.sendSelectSlot((byte)2, 0, 11);
                            PacketSender.sendSelectSlot((byte)0, 0, 11);
                            Game.start();
                            DebugHelper.loadEntries(FriendCache.entries);
                        } else {
                            new ConnectScreen().show(true);
                        }
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                }
                case 10: {
                    String text = packet.reader().readUTF();
                    ((BaseScreen)Display2.currentScreen).refresh();
                    Dialog2.showText(text, true);
                    BaseScreen.activeDialog.closable = true;
                    BaseScreen.activeDialog.modal = true;
                    break;
                }
                case 73: {
                    byte status = packet.reader().readByte();
                    String title = packet.reader().readUTF();
                    String body = packet.reader().readUTF();
                    Messaging.handler.onStatus(status, title, body);
                    break;
                }
                case 33: {
                    boolean accepted = packet.reader().readBoolean();
                    // If accepted, only the ready flag changes. If rejected, the server sends a
                    // new address: the handler shows an alert, reconnects and logs in again with
                    // the stored nickname and password. The third login argument is true only when
                    // a "pass" record loads as non-null.
                    if (accepted) {
                        AppControl.ready = true;
                        break;
                    }
                    AppControl.host = packet.reader().readUTF();
                    AppControl.port = packet.reader().readInt();
                    Dialog2.showAlert(Messages.getMessage(352), false);
                    AppControl.connect();
                    LoginScreen.login(LoginScreen.nickname, LoginScreen.password, SaveSlot.loadRaw("pass") != null);
                    break;
                }
                case 44: {
                    Dialog2.clear();
                    Vector vector = new Vector();
                    // Reads entries until the reader has no bytes left, so an empty packet yields
                    // an empty list. Types 2 and 4 carry an extra byte value before the three
                    // strings.
                    while (packet.reader().available() > 0) {
                        byte type = packet.reader().readByte();
                        ListEntry listEntry = new ListEntry(type);
                        if (type == 2 || type == 4) {
                            listEntry.value = packet.reader().readByte();
                        }
                        listEntry.text = packet.reader().readUTF();
                        listEntry.extra = packet.reader().readUTF();
                        listEntry.hint = packet.reader().readUTF();
                        vector.addElement(listEntry);
                    }
                    // Packet.enabled is cleared before the list screen opens.
                    Packet.enabled = false;
                    ItemListScreen itemListScreen = new ItemListScreen();
                    itemListScreen.setItems(vector);
                    itemListScreen.open(1, true);
                    break;
                }
                default: {
                    // Any type not handled above goes to the Session2 singleton.
                    Session2.getInstance().handlePacket(packet);
                }
            }
        }
        catch (Exception exception) {
            // A truncated or malformed packet ends here. State changed by the reads and steps
            // before the failure is not rolled back.
            exception.printStackTrace();
            System.out.println("");
        }
    }

    public static void cinitclone() {
    }

    /**
     * Drops the singleton reference. Code that still holds the old handler, such as pending
     * actions built with it, keeps using that object.
     */
    public static void clears() {
        instance = null;
    }

}
