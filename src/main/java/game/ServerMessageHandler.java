/*
 * Decodes server packets by type and turns each into UI or connection changes, keeping the shared
 * AppState, Session and ServerConfig fields in step. One lazily created instance serves as the
 * message sink. reset reconnects, show returns to the login screen and hide stops the connection.
 * Follow-up work waits in AppState.callback, which a -36 success packet runs once, while the
 * ConnectAction queue handles prompts and purchase commands. Types without a branch are passed on
 * to ListState.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class ServerMessageHandler implements MessageSink {

    /**
     * Prompts the user when a connection cannot go ahead, and also listens for the purchase
     * command built for packet type 72.
     */
    private ConnectAction queue = new ConnectAction();
    private static ServerMessageHandler instance;

    static {
        Static.regClass(37);
        cinitclone();
    }

    public static ServerMessageHandler getInstance() {
        if (instance == null) instance = new ServerMessageHandler();
        return instance;
    }

    public void reset() {
        // Without a ready state only a prompt appears; otherwise the default address is restored,
        // ready is cleared and a connection starts with an ExitAction queued. Ready becomes true
        // again only through packet types 32 and 33.
        if (!AppState.ready) {
            queue.prompt();
            return;
        }

        AppState.callback = new ExitAction(this);
        AppState.host = AppState.defaultHost;
        AppState.port = AppState.defaultPort;
        AppState.ready = false;
        AppState.connect();
    }

    public void show() {
        Dialog.clearAll();
        new LoginScreen().slideView(0);

        // Pauses 100 ms between showing the login screen and clearing the image caches; an
        // interrupt just ends the pause early.
        try { java.lang.Thread.sleep(100L); } catch (InterruptedException ex) {}

        ImageCache.clearCaches();
        SceneManager.resetRefs();

        if (MenuData.compactLayout) {
            MenuData.resetState();
            MenuData.compactLayout = false;
        }

        // Drops any pending follow-up so a later -36 success finds nothing to run.
        AppState.callback = null;
    }

    public void hide() {
        AppState.stop();
        LoginScreen.initialized = false;
    }

    public void dispatch(ByteWriter bw) {
        try {
            switch (bw.type) {
                case 4:
                    BaseScreen.showNotice(bw.input().readUTF(), true);
                    break;

                case -36: {
                    int success = bw.input().readByte();
                    // The callback is cleared after running, so one success packet triggers it at
                    // most once.
                    if (success == 1) {
                        if (AppState.callback != null) {
                            AppState.callback.handle(null);
                            AppState.callback = null;
                        }
                    } else {
                        queue.prompt();
                    }
                    break;
                }

                case 3:
                    // These defaults are replaced by the host and port read from the packet below;
                    // they remain only if reading fails before then.
                    ServerConfig.host = AppState.host;
                    ServerConfig.port = 19129;

                    try {
                        // Credential saving runs before the packet is parsed, and its failures are
                        // ignored.
                        if (Account.remember) {
                            RecordStorage.writeText("nick", LoginScreen.userName);
                            RecordStorage.writeText("pass", LoginScreen.password);
                        } else {
                            RecordStorage.deleteRecord("nick");
                            RecordStorage.deleteRecord("pass");
                        }
                    } catch (Exception ex) {}

                    AppState.prepare();
                    try {
                        Session.player = new ServerInfo();
                        // Layout: int id, a UTF string that is skipped, UTF name, boolean, byte
                        // gender, UTF host, int port.
                        Session.player.id = bw.input().readInt();
                        bw.input().readUTF();
                        Session.player.name = bw.input().readUTF();
                        boolean newer = bw.input().readBoolean();
                        Session.player.gender = bw.input().readByte();
                        ServerConfig.host = bw.input().readUTF();
                        ServerConfig.port = bw.input().readInt();
                        ServerConfig.connect();

                        SceneManager.resetStage();

                        AreaSelectScreen area = new AreaSelectScreen();
                        area.slideView(0);

                        // When the boolean is false a profile chooser opens; otherwise a ping and
                        // slot selections 4, 1, 3, 2, 0 (each with 0 and 11) go out before
                        // settings load and the friends view appears.
                        if (!newer) {
                            ProfileChooser choose = new ProfileChooser();
                            choose.show(true);
                        } else {
                            PacketSender.sendPing();
                            PacketSender.sendSelectSlot((byte) 4, 0, 11);
                            PacketSender.sendSelectSlot((byte) 1, 0, 11);
                            PacketSender.sendSelectSlot((byte) 3, 0, 11);
                            PacketSender.sendSelectSlot((byte) 2, 0, 11);
                            PacketSender.sendSelectSlot((byte) 0, 0, 11);

                            Session.loadSettings();
                            AppMidlet.showFriends(BuddyScreen.nameTable);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case 10: {
                    String msg = bw.input().readUTF();
                    // The cast assumes the current screen is a NavigableScreen; if it is not, the
                    // cast throws and the outer catch prints the trace.
                    NavigableScreen screen = (NavigableScreen) Display2.current;
                    screen.clearPopups();
                    BaseScreen.showNotice(msg, true);

                    // The notice just shown is the current popup and is made persistent.
                    BaseScreen popup = NavigableScreen.currentPopup;
                    popup.persistent = true;
                    popup.shown = true;
                    break;
                }

                case 32: {
                    boolean joined = bw.input().readBoolean();
                    if (joined) {
                        // Skips an int, then reads the host and port of the server to use.
                        bw.input().readInt();
                        String host = bw.input().readUTF();
                        int port = bw.input().readInt();

                        AppState.callback = new RetryAction(this);

                        // Reconnect only when the server moved to another address
                        if (!host.equals(AppState.host) || port != AppState.port) {
                            AppState.host = host;
                            AppState.port = port;
                            AppState.ready = true;
                            AppState.view.show();
                            AppState.connect();
                        }
                    }
                    break;
                }

                case 33: {
                    boolean something = bw.input().readBoolean();
                    // True only marks the state ready; false carries a new address, connects to it
                    // and logs in again with the saved name and password, the last flag telling
                    // whether a "pass" record exists.
                    if (something) {
                        AppState.ready = true;
                    } else {
                        AppState.host = bw.input().readUTF();
                        AppState.port = bw.input().readInt();

                        String msg = Sprite.getMessage(352);
                        BaseScreen.showNotice(msg, false);

                        AppState.connect();
                        boolean hasPass = RecordStorage.readString("pass") != null;
                        LoginScreen.login(LoginScreen.userName, LoginScreen.password, hasPass);
                    }
                    break;
                }

                case 35: {
                    String text = bw.input().readUTF();
                    boolean flag = bw.input().readBoolean();
                    String text2 = bw.input().readUTF();
                    String text3 = bw.input().readUTF();
                    Account.instance.update(text, flag, text2, text3);
                    break;
                }

                case 44: {
                    BaseScreen.clearDialogs();
                    Vector entries = new Vector();

                    // Reads entries until the packet is exhausted, so no count is sent; types 2
                    // and 4 carry an extra priority byte before the three strings.
                    while (bw.input().available() > 0) {
                        byte type = bw.input().readByte();
                        InfoItem entry = new InfoItem(type);
                        if (type == 2 || type == 4) {
                            entry.priority = bw.input().readByte();
                        }
                        entry.title = bw.input().readUTF();
                        entry.providerName = bw.input().readUTF();
                        entry.providerCode = bw.input().readUTF();
                        entries.addElement(entry);
                    }

                    ByteWriter.globalFlag = false;
                    ListScreen list = new ListScreen();
                    list.setEntries(entries);
                    list.showScreen(1, true);
                    break;
                }

                case 64: {
                    BaseScreen.clearDialogs();
                    int count = bw.input().readInt();
                    Vector servers = new Vector();

                    // Each server record is two trimmed strings and three ints; the list is stored
                    // and saved before any screen update.
                    for (int i = 0; i < count; i++) {
                        String name = bw.input().readUTF().trim();
                        String addr = bw.input().readUTF().trim();
                        int rank = bw.input().readInt();
                        int pop = bw.input().readInt();
                        int special = bw.input().readInt();
                        servers.addElement(new ItemInfo(name, addr, rank, pop, special));
                    }

                    AppState.serverEntries = servers;
                    LoginScreen.saveServerList();

                    // The list is redrawn only when the login screen is current and already
                    // initialized.
                    if (Display2.current instanceof LoginScreen) {
                        LoginScreen loginScreen = (LoginScreen) Display2.current;
                        if (LoginScreen.initialized) loginScreen.showServerList();
                    }
                    break;
                }

                case 71: {
                    NavigableScreen active = (NavigableScreen) Display2.current;
                    active.closeCurrentPopup();
                    bw.input().readByte();
                    String text = bw.input().readUTF();
                    BaseScreen.showAlert(text, false);
                    break;
                }

                case 72: {
                    byte type;
                    String params = null;

                    // A first byte of -1 means the type follows in the next byte and no text
                    // comes; any other first byte is itself the type and a UTF string follows. For
                    // example bytes -1, 2 yield type 2 with null text, while 3 then "x" yields
                    // type 3 with "x".
                    if ((type = bw.input().readByte()) == -1) {
                        type = bw.input().readByte();
                    } else {
                        params = bw.input().readUTF();
                    }

                    final byte msgType = type;
                    final String phone = params;

                    switch (msgType) {
                        case 1: {
                            final String number = phone;
                            try {
                                NavigableScreen nav = (NavigableScreen) Display2.current;
                                nav.closeCurrentPopup();
                                // Opens the platform SMS handler with the text as the body; if
                                // that throws, an in-app SmsForm takes the display and
                                // Display2.busy is set.
                                AppMidlet.instance.platformRequest("sms:?body=" + number);
                            } catch (Exception ex) {
                                // Fall back to an in-app screen when the platform request fails
                                SmsForm err = new SmsForm(
                                    Sprite.getMessage(222), number, Account.instance,
                                    Display.getDisplay(AppMidlet.instance));
                                Display2.busy = true;
                                Display.getDisplay(AppMidlet.instance).setCurrent(err);
                            }
                            break;
                        }

                        case 2:
                        case 9: {
                            Account.showMessage(phone);
                            break;
                        }

                        case 3:
                        case 10: {
                            String msg = Sprite.getMessage(30);
                            // Command type 2 carries the text as data and is handled by queue;
                            // message types with no case here do nothing.
                            Command2 buyCmd = new Command2(2, Sprite.getMessage(337), phone, queue);
                            BaseScreen.showDialog(msg, null, buyCmd, null, true);
                            break;
                        }
                    }
                    break;
                }

                case 73: {
                    byte code = bw.input().readByte();
                    String user = bw.input().readUTF();
                    String msgTxt = bw.input().readUTF();
                    Account.instance.update(code, user, msgTxt);
                    break;
                }

                case 74: {
                    String name = bw.input().readUTF();
                    String number = bw.input().readUTF();
                    String text = bw.input().readUTF();

                    AppState.confirm(name, "sms://" + number,
                        new LinkAction(this, text),
                        new NoopAction(this));
                    break;
                }

                default:
                    // Unmatched types are handed on with nothing yet read from the packet's input.
                    ListState.getInstance().dispatch(bw);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("");
        }
    }

    public static void cinitclone() {}

    /**
     * Dropping the instance makes the next getInstance build a fresh handler with a new
     * ConnectAction.
     */
    public static void clears() { instance = null; }

}
