package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The account services of the login phase: what the phone keeps about the player's account, the help pages and the
 * support line, the SMS services (a new password, a registration) and leaving the game.
 *
 * Record stores (RMS, one record each): "nick" and "pass" (UTF-8 text) are the saved login, written when
 * {@link #remember} is on (ServerMessageHandler); "client" (UTF-8 text) is the id the server gave this phone, sent
 * back in every login ({@link #current()}); "support" (UTF-8 text) is the support phone number; "info0" and
 * "info1" are the help and rules pages (UTF title, UTF text).
 *
 * Server messages handled here:
 * 35 {UTF text, boolean register, UTF number, UTF content}: an SMS the server asks the player to send (the text is
 * shown with OK / Cancel; OK sends content to number): the registration SMS when register is true, else the SMS
 * that asks for a new password.
 * 73 {byte kind, UTF title, UTF text}: kind 0 the help page, 1 the rules page, 2 the support number (text),
 * 3 this phone's id (text), 4 an offer to get a new password by SMS for the nick in title, 5 an offer to register
 * the nick in title by SMS (the offers answer with service request 74 kind 1 / 2); other kinds are shown at once.
 * 72 kinds 2 and 9: a text shown with the support call ({@link #showMessage(String)}).
 */
public final class Account implements Callback {

    private static final String CLIENT_STORE = "client";
    private static final String SUPPORT_STORE = "support";
    private static final String PAGE_STORE = "info";

    private static final int HELP = 1;
    private static final int RULES = 2;
    private static final int CLEAR_DATA = 3;
    private static final int SEND_SMS = 4;
    private static final int CALL = 5;
    private static final int CLOSE = 6;
    private static final int QUIT = 7;
    /** The back command of the SMS form. */
    private static final int FORM_BACK = -1;

    /** Receives the server's account messages and the SMS form's commands. */
    public static Account instance;
    /** Save the nick and password once the login goes through. */
    public static boolean remember;
    /** The nick a new password is asked for ("forgot password"). */
    public static String email;
    /** "Forgot password" in the login menu (the login screen builds it). */
    public static Command2 serverCommand;
    /** "Help", "Rules" and "Clear data" in the support menu of the login screen. */
    public static Command2 profileCommand;
    public static Command2 themeCommand;
    public static Command2 aboutMenuCommand;

    /** The game server the SMS was sent from: the registration SMS reconnects there. */
    private String server;
    private int port;
    /** The SMS the server asked for (message 35), sent on OK. */
    private String smsNumber;
    private String smsContent;
    private boolean smsRegister;

    static {
        Static.regClass(17);
        cinitclone();
    }

    /**
     * @return the id the server gave this phone, "" when it has none yet
     */
    public static String current() {
        String id = RecordStorage.readText(CLIENT_STORE);
        return id == null ? "" : id;
    }

    /**
     * Keeps the id the server gave this phone. With null, clears what the game keeps on the phone except the saved
     * login (the id goes with it) and says so.
     */
    public static void setUsername(String clientId) {
        if (clientId != null) {
            RecordStorage.writeText(CLIENT_STORE, clientId);
            return;
        }
        ((NavigableScreen) Display2.current).closeCurrentPopup();
        RecordStorage.deleteUserRecords();
        BaseScreen.showAlert(Sprite.getMessage(390), false);
    }

    static String getServer(Account account) {
        return account.server;
    }

    static int getPort(Account account) {
        return account.port;
    }

    /**
     * @return the support phone number: the one the server sent, else the JAD's (Support-Phone), else ""
     */
    public static String getStatus() {
        String number = RecordStorage.readText(SUPPORT_STORE);
        if (number == null) {
            number = AppMidlet.instance.getAppProperty("Support-Phone");
        }
        return number == null ? "" : number;
    }

    /**
     * @return the version of the application
     */
    public static String getAccountId() {
        return AppMidlet.instance.getAppProperty("MIDlet-Version");
    }

    /**
     * Asks whether to leave the application, telling how much data the connections used.
     */
    public static void logout() {
        long used = traffic(Connection.connection) + traffic(ServerConfig.connection);
        BaseScreen.showDialog(Sprite.getMessage(604) + (used / 1024L) + Sprite.getMessage(140),
                new Command2(QUIT, Sprite.getMessage(580), instance), null,
                new Command2(CLOSE, Sprite.getMessage(300), instance), true);
    }

    private static long traffic(ServerLink link) {
        // state counts the bytes read, retries the bytes written
        return link == null ? 0L : (long) link.state + link.retries;
    }

    /**
     * Shows a text from the server with the support call.
     */
    public static void showMessage(String text) {
        if (getStatus().length() == 0) {
            BaseScreen.showAlert(text, true);
            return;
        }
        BaseScreen.showDialog(text, new Command2(CALL, Sprite.getMessage(40), instance), null,
                new Command2(CLOSE, Sprite.getMessage(64), instance), true);
    }

    /**
     * Message 35: an SMS to send, after the player agrees.
     */
    public final void update(String text, boolean register, String number, String content) {
        this.smsRegister = register;
        this.smsNumber = number;
        this.smsContent = content;
        BaseScreen.showDialog(text, new Command2(SEND_SMS, Sprite.getMessage(337), this), null,
                new Command2(CLOSE, Sprite.getMessage(103), this), true);
    }

    /**
     * Message 73: the support information, this phone's id, or an SMS service offer.
     */
    public final void update(byte kind, String title, String text) {
        switch (kind) {
            case 0:
            case 1:
                savePage(kind, title, text);
                break;
            case 2:
                RecordStorage.writeText(SUPPORT_STORE, text);
                break;
            case 3:
                setUsername(text);
                break;
            case 4:
                email = title;
                BaseScreen.showDialog(text, new Command2(0, Sprite.getMessage(580), new OfflineModeAction(this)), null,
                        new Command2(CLOSE, Sprite.getMessage(300), this), true);
                break;
            case 5:
                email = title;
                BaseScreen.showDialog(text, new Command2(0, Sprite.getMessage(580), new ReturnToTitleAction(this)), null,
                        new Command2(CLOSE, Sprite.getMessage(300), this), true);
                break;
            default:
                showPage(title, text);
                break;
        }
    }

    public final void handle(Object data) {
        Command2 command = (Command2) ((Object[]) data)[0];
        switch (command.type) {
            case FORM_BACK:
                Display2.busy = false;
                Display2.navigator.refresh();
                break;
            case HELP:
            case RULES:
                openPage(command.type - HELP);
                break;
            case CLEAR_DATA:
                BaseScreen.showDialog(Sprite.getMessage(73), new Command2(0, Sprite.getMessage(580), new ClearLoginAction(this)),
                        null, new Command2(CLOSE, Sprite.getMessage(300), this), true);
                break;
            case SEND_SMS:
                this.server = AppState.host;
                this.port = AppState.port;
                BaseScreen.showNotice(Sprite.getMessage(435), true);
                if (this.smsRegister) {
                    AppState.confirm(this.smsContent, "sms://" + this.smsNumber, new ConnectAction2(this), new ConfirmQuitAction(this));
                } else {
                    AppState.confirm(this.smsContent, "sms://" + this.smsNumber, new ShowDataHandler(this), new ShowHelpHandler(this));
                }
                break;
            case CALL:
                ((NavigableScreen) Display2.current).closeCurrentPopup();
                try {
                    AppMidlet.instance.platformRequest("tel:" + getStatus());
                } catch (ConnectionNotFoundException e) {
                    BaseScreen.showAlert(Sprite.getMessage(223), false);
                }
                break;
            case CLOSE:
                ((NavigableScreen) Display2.current).closeCurrentPopup();
                break;
            case QUIT:
                AppMidlet.instance.destroyApp(true);
                AppMidlet.instance.notifyDestroyed();
                break;
        }
    }

    private static void savePage(int kind, String title, String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(title);
            out.writeUTF(text);
            out.close();
            RecordStorage.writeRecord(PAGE_STORE + kind, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Shows the help (0) or rules (1) page the server sent; without one, where to read it.
     */
    private static void openPage(int kind) {
        byte[] data = RecordStorage.readRecord(PAGE_STORE + kind, 1);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                String title = in.readUTF();
                String text = in.readUTF();
                in.close();
                showPage(title, text);
                return;
            } catch (Exception e) {
            }
        }
        BaseScreen.showAlert(Sprite.getMessage(223), false);
    }

    private static void showPage(String title, String text) {
        // one line of the dialog per line of the text
        int count = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            count++;
        }
        String[] lines = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            lines[i] = text.substring(start, end);
            start = end + 1;
        }
        AppMidlet.instance.showDialog("", title, lines, null, null, null, false);
    }

    public static void cinitclone() {
        instance = new Account();
        remember = false;
        email = null;
        profileCommand = new Command2(HELP, Sprite.getMessage(605), instance);
        themeCommand = new Command2(RULES, Sprite.getMessage(249), instance);
        aboutMenuCommand = new Command2(CLEAR_DATA, Sprite.getMessage(63), instance);
    }

    public static void clears() {
        instance = null;
        remember = false;
        email = null;
        serverCommand = null;
        profileCommand = null;
        themeCommand = null;
        aboutMenuCommand = null;
    }
}
