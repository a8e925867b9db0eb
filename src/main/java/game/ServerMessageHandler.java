package game;

import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class ServerMessageHandler implements MessageSink {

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

        try { java.lang.Thread.sleep(100L); } catch (InterruptedException ex) {}

        ImageCache.clearCaches();
        SceneManager.resetRefs();

        if (MenuData.pending) {
            MenuData.clear();
            MenuData.pending = false;
        }

        AppState.callback = null;
    }

    public void hide() {
        AppState.stop();
        LoginScreen.initialized = false;
    }

    public void dispatch(ByteWriter bw) {
        try {
            switch (bw.id) {
                case 4:
                    BaseScreen.showNotice(bw.in().readUTF(), true);
                    break;

                case -36: {
                    int success = bw.in().readByte();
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
                    Loader.host = AppState.host;
                    Loader.port = 19129;

                    try {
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
                        Session.currentServer = new ServerInfo();
                        Session.currentServer.id = bw.in().readInt();
                        bw.in().readUTF();
                        Session.currentServer.name = bw.in().readUTF();
                        boolean newer = bw.in().readBoolean();
                        Session.currentServer.kind = bw.in().readByte();
                        Loader.host = bw.in().readUTF();
                        Loader.port = bw.in().readInt();
                        Loader.load();

                        SceneManager.resetStage();

                        AreaSelectScreen area = new AreaSelectScreen();
                        area.slideView(0);

                        if (!newer) {
                            ChooseServerScreen choose = new ChooseServerScreen();
                            choose.show(true);
                        } else {
                            Rect.reset();
                            Rect.sendSelectSlot((byte) 4, 0, 11);
                            Rect.sendSelectSlot((byte) 1, 0, 11);
                            Rect.sendSelectSlot((byte) 3, 0, 11);
                            Rect.sendSelectSlot((byte) 2, 0, 11);
                            Rect.sendSelectSlot((byte) 0, 0, 11);

                            Session.loadSettings();
                            AppMidlet.showFriends(BuddyScreen.friends);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case 10: {
                    String msg = bw.in().readUTF();
                    NavigableScreen screen = (NavigableScreen) Display2.current;
                    screen.clearPopups();
                    BaseScreen.showNotice(msg, true);

                    BaseScreen popup = NavigableScreen.currentPopup;
                    popup.closable = true;
                    popup.modal = true;
                    break;
                }

                case 32: {
                    boolean joined = bw.in().readBoolean();
                    if (joined) {
                        bw.in().readInt();
                        String host = bw.in().readUTF();
                        int port = bw.in().readInt();

                        AppState.callback = new RetryAction(this);

                        // Reconnect only when the server moved to another address
                        if (!host.equals(AppState.host) || port != AppState.port) {
                            AppState.host = host;
                            AppState.port = port;
                            AppState.ready = true;
                            AppState.view.refresh();
                            AppState.connect();
                        }
                    }
                    break;
                }

                case 33: {
                    boolean something = bw.in().readBoolean();
                    if (something) {
                        AppState.ready = true;
                    } else {
                        AppState.host = bw.in().readUTF();
                        AppState.port = bw.in().readInt();

                        String msg = Sprite.getMessage(352);
                        BaseScreen.showPopup(msg, false);

                        AppState.connect();
                        boolean hasPass = RecordStorage.readString("pass") != null;
                        LoginScreen.login(LoginScreen.userName, LoginScreen.password, hasPass);
                    }
                    break;
                }

                case 35: {
                    String text = bw.in().readUTF();
                    boolean flag = bw.in().readBoolean();
                    String text2 = bw.in().readUTF();
                    String text3 = bw.in().readUTF();
                    Account.instance.update(text, flag, text2, text3);
                    break;
                }

                case 44: {
                    BaseScreen.clearContent();
                    Vector entries = new Vector();

                    while (bw.in().available() > 0) {
                        byte type = bw.in().readByte();
                        FriendEntry entry = new FriendEntry(type);
                        if (type == 2 || type == 4) {
                            entry.flag = bw.in().readByte();
                        }
                        entry.name = bw.in().readUTF();
                        entry.status = bw.in().readUTF();
                        entry.note = bw.in().readUTF();
                        entries.addElement(entry);
                    }

                    ByteWriter.busy = false;
                    ListScreen list = new ListScreen();
                    list.setEntries(entries);
                    list.open(1, true);
                    break;
                }

                case 64: {
                    BaseScreen.clearContent();
                    int count = bw.in().readInt();
                    Vector servers = new Vector();

                    for (int i = 0; i < count; i++) {
                        String name = bw.in().readUTF().trim();
                        String addr = bw.in().readUTF().trim();
                        int rank = bw.in().readInt();
                        int pop = bw.in().readInt();
                        int special = bw.in().readInt();
                        servers.addElement(new ItemInfo(name, addr, rank, pop, special));
                    }

                    AppState.friends = servers;
                    LoginScreen.saveServerList();

                    if (Display2.current instanceof LoginScreen) {
                        LoginScreen loginScreen = (LoginScreen) Display2.current;
                        if (LoginScreen.initialized) loginScreen.showServerList();
                    }
                    break;
                }

                case 71: {
                    NavigableScreen active = (NavigableScreen) Display2.currentScreen();
                    active.closeCurrentPopup();
                    bw.in().readByte();
                    String text = bw.in().readUTF();
                    BaseScreen.showDialog(text, false);
                    break;
                }

                case 72: {
                    byte type;
                    String params = null;

                    if ((type = bw.in().readByte()) == -1) {
                        type = bw.in().readByte();
                    } else {
                        params = bw.in().readUTF();
                    }

                    final byte msgType = type;
                    final String phone = params;

                    switch (msgType) {
                        case 1: {
                            final String number = phone;
                            try {
                                NavigableScreen nav = (NavigableScreen) Display2.currentScreen();
                                nav.closeCurrentPopup();
                                Display2.app.midlet.platformRequest("sms:?body=" + number);
                            } catch (Exception ex) {
                                // Fall back to an in-app screen when the platform request fails
                                ErrorScreen err = new ErrorScreen(
                                    Sprite.getMessage(222), number, Account.instance,
                                    Display.getDisplay(Display2.app.midlet));
                                Display2.busy = true;
                                Display.getDisplay(Display2.app.midlet).setCurrent(err);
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
                            Command2 buyCmd = new Command2(2, Sprite.getMessage(337), phone, queue);
                            BaseScreen.showDialog(msg, null, buyCmd, null, true);
                            break;
                        }
                    }
                    break;
                }

                case 73: {
                    byte code = bw.in().readByte();
                    String user = bw.in().readUTF();
                    String msgTxt = bw.in().readUTF();
                    Account.instance.update(code, user, msgTxt);
                    break;
                }

                case 74: {
                    String name = bw.in().readUTF();
                    String number = bw.in().readUTF();
                    String text = bw.in().readUTF();

                    AppState.confirm(name, "sms://" + number,
                        new LinkAction(this, text),
                        new NoopAction(this));
                    break;
                }

                default:
                    ListState.getInstance().dispatch(bw);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("");
        }
    }

    public static void cinitclone() {}

    public static void clears() { instance = null; }

}
