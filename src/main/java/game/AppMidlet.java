package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it starts the canvas and the splash screen. It is also the game's dialog manager and the listener of
 * the menu commands every screen shares (mailbox, friends, profile, more, system ...).
 * Requests written here (client to server): 108 {5,2,int id,UTF text} message (PacketSender.sendNamedValue),
 * 44 top-up list (ListScreen.refresh), 108 {6,1,...} friends (PacketSender.sendMove), 108 {6,9,UTF nick} profile
 * (answered with a 45/2 notice),
 * 122 {2,3,int id} server screen (GameSender.sendRequest: a page of a server menu, or 4 top-up, 8 settings,
 * 23 update, 39 system), 122 {2,4,...} answers (MultiChoiceDialog.submit).
 */
public final class AppMidlet extends MIDlet implements Callback {

    /** Commands of this class that no caller builds. */
    private static final int SUBMIT_ANSWERS = 41;
    private static final int GO_HOME = 42;

    /** The MIDlet. */
    public static AppMidlet instance;
    /** Runs when the application ends; the login screen sets it. */
    public static Callback exitHandler;
    /** "Go home", shared by the menus. */
    public static Command2 backCommand;
    /** Draws the bounds of the scene objects (JAD property Draw-Bounds: true). */
    public static boolean drawBounds;
    /** Waits for the answer to the request of a dialog ({id, items}). */
    public Callback listener;

    private Display2 canvas;

    static {
        Static.regClass(29);
        cinitclone();
    }

    public AppMidlet() {
        instance = this;
    }

    protected final void startApp() {
        if (canvas != null) {
            // resumed after pauseApp
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
            return;
        }
        // Read on the first start only; a missing JAD property leaves it null.
        AppState.baseUrl = getAppProperty("Server-List-URL");
        // Only the exact text "true" turns bounds drawing on; any other value or a missing
        // property leaves it off.
        drawBounds = "true".equals(getAppProperty("Draw-Bounds"));
        canvas = new Display2();
        Display.getDisplay(this).setCurrent(canvas);
        // This handler receives the command, so choosing it reaches the GO_HOME case of handle().
        backCommand = new Command2(GO_HOME, Strings.get(60), this);
        new SplashScreen().slideView(0);
        canvas.start();
    }

    protected final void pauseApp() {
        if (canvas != null) {
            canvas.stop();
        }
    }

    /**
     * The canvas is stopped before the exit handler runs; the handler always gets null.
     */
    protected final void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
        if (exitHandler != null) {
            exitHandler.handle(null);
        }
    }

    /**
     * The shared menu commands.
     */
    public final void handle(Object data) {
        // The data must be an Object[] whose first element is the Command2; anything else throws
        // here.
        Command2 cmd = (Command2) ((Object[]) data)[0];
        switch (cmd.type) {
            case 0:
            case 15:
                // Both 0 and 15 open the player's own profile.
                viewProfile(Session.player.name);
                break;
            case 3: {
                // The current popup must be the MessageBox that sent this command; any other popup
                // fails this cast.
                MessageBox box = (MessageBox) NavigableScreen.currentPopup;
                String text = box.titleLabel.getText().trim();
                // Text that is empty after trimming shows alert 506 and leaves the popup open.
                if (text.length() == 0) {
                    BaseScreen.showAlert(Strings.get(506), false);
                    return;
                }
                // The recipient id travels as an Integer in the data of the box's right command.
                int to = ((Integer) box.rightCommand.data).intValue();
                ((NavigableScreen) Display2.current).closeCurrentPopup();
                BaseScreen.setBusy(true);
                PacketSender.sendNamedValue(to, text);
                break;
            }
            case 24:
                ListScreen.refresh();
                break;
            case 31:
                BaseScreen.setBusy(true);
                // The reply handler is installed before the request is sent, so the answer already
                // finds it.
                ListState.pending = new ListReplyHandler(this);
                PacketSender.sendMove(Session.player.id, 0, 21);
                break;
            case 38: {
                // The "more" menu: each item's type (39, 4, 8, 23) comes back to this handler and
                // falls into the case below.
                Vector items = new Vector();
                items.addElement(new Command2(39, Strings.get(24), this));
                items.addElement(new Command2(4, Strings.get(62), this));
                items.addElement(new Command2(8, Strings.get(231), this));
                items.addElement(new Command2(23, Strings.get(294), this));
                ((NavigableScreen) Display2.current).showMenu(items, 0);
                break;
            }
            case 4:
            case 8:
            case 23:
            case 39:
                BaseScreen.setBusy(true);
                // For these commands the command type itself is the id of the server screen.
                GameSender.sendRequest(cmd.type);
                break;
            case 29:
                BaseScreen.setBusy(true);
                // Here the screen id is carried as an Integer in the command data, such as the
                // page of a server menu.
                GameSender.sendRequest(((Integer) cmd.data).intValue());
                break;
            case SUBMIT_ANSWERS: {
                MultiChoiceDialog dialog = (MultiChoiceDialog) NavigableScreen.currentPopup;
                // If any answer field is empty, alert 506 is shown and the dialog stays open.
                if (!dialog.allFilled()) {
                    BaseScreen.showAlert(Strings.get(506), false);
                    return;
                }
                MultiChoiceDialog.submit(dialog);
                ((NavigableScreen) Display2.current).closeCurrentPopup();
                break;
            }
            case GO_HOME:
                BaseScreen.setBusy(true);
                // The player leaves the current room first, then joins his own.
                Navigator.sendMove(Session.roomId, Session.player.id);
                Navigator.sendJoinRoom(Session.player.id);
                break;
            default:
                break;
        }
    }

    /**
     * A list dialog of menu items.
     *
     * @param type     what choosing an item does (see ItemMenu)
     * @param parentId the id the choice is sent with
     * @param isScroll a full screen, scrolling list
     * @param closable the server may close it
     */
    public final void showList(byte type, int parentId, String title, Vector items, boolean isScroll, boolean closable,
                               Command2 centerCmd, Command2 okCmd, Command2 cancelCmd) {
        open(new ItemMenu(this, type, parentId, title, items, isScroll, centerCmd, okCmd, cancelCmd), closable);
    }

    /**
     * A text dialog, with the picture found at iconUrl.
     */
    public final void showDialog(String iconUrl, String title, String[] lines, Command2 left, Command2 center,
                                 Command2 right, boolean closable) {
        open(new Page(this, iconUrl, title, lines, left, center, right), closable);
    }

    /**
     * A text dialog with a picture.
     */
    public final void showDialog(Image icon, String title, String[] lines, Command2 left, Command2 center,
                                 Command2 right, boolean closable) {
        open(new Page(this, icon, title, lines, left, center, right), closable);
    }

    /**
     * A text dialog showing items of the given kind.
     */
    public final void showDialog(Vector items, byte kind, String title, String[] lines, Command2 left,
                                 Command2 center, Command2 right, boolean closable) {
        open(new Page(this, items, kind, title, lines, left, center, right), closable);
    }

    /**
     * A text dialog whose items the server sends for the request id.
     */
    public final void showDialog(int requestId, byte kind, String title, String[] lines, Command2 left,
                                 Command2 center, Command2 right) {
        open(new Page(this, requestId, kind, title, lines, left, center, right), false);
    }

    /**
     * A notice with a title.
     */
    public final void showNotice(String title, String text, boolean closable) {
        showDialog("", title, new String[]{text}, null, null, null, closable);
    }

    /**
     * A question the user answers in a text field; the answer goes to the server with the id.
     */
    public final void showOptions(int id, String iconUrl, String title, String[] lines, boolean closable,
                                  boolean fullScreen) {
        open(new Page(this, id, iconUrl, lines, title, fullScreen), closable);
    }

    /**
     * Questions the user answers, each in a text field (inputTypes: 0 text, else numbers).
     */
    public final void showByteOptions(int id, String title, String[] questions, byte[] inputTypes,
                                      boolean closable) {
        open(new MultiChoiceDialog(this, id, title, questions, inputTypes,
                new Command2(SUBMIT_ANSWERS, Strings.get(67), this), null, null), closable);
    }

    /**
     * Asks whether to open a link, and opens it.
     */
    public final void openUrl(String text, String url, boolean closable) {
        BaseScreen.showDialog(text, null, new Command2(2, Sprite.getMessage(337), url, new ConnectAction()), Command2.cancelCommand, closable);
    }

    private static void open(BaseScreen dialog, boolean closable) {
        // Only a closable dialog is made persistent and marked as shown; show(false) runs either
        // way.
        if (closable) {
            dialog.persistent = true;
            dialog.shown = true;
        }
        dialog.show(false);
    }

    /**
     * Shows a player list (a page of friends of a player).
     */
    public static void showList(int mode, Vector players) {
        BuddyScreen screen = new BuddyScreen();
        screen.setItems(players);
        screen.showScreen(mode, true);
    }

    /**
     * Shows a list of entries (a score board) as text.
     */
    public static void showList(String title, Vector entries) {
        String[] lines;
        if (entries == null || entries.isEmpty()) {
            lines = new String[]{Strings.get(513)};
        } else {
            lines = new String[entries.size()];
            for (int i = 0; i < lines.length; i++) {
                IconSource entry = (IconSource) entries.elementAt(i);
                String detail = entry.getSubtitle();
                // Numbering starts at 1: {title "Ann", subtitle "12"} first gives "1. Ann: 12"; a
                // null subtitle gives "1. Ann".
                lines[i] = (i + 1) + ". " + entry.getTitle() + (detail != null ? ": " + detail : "");
            }
        }
        instance.showDialog("", title, lines, null, null, null, false);
    }

    /**
     * Reads the friend names cached at the last exit from the world into the table (id -> name).
     */
    public static void showFriends(Hashtable friends) {
        // Record 1 holds repeated pairs of an int id and a UTF name, read until the bytes run out.
        byte[] data = RecordStorage.readRecord("cachedFriendListRMS", 1);
        // With no record or no table nothing is added.
        if (data == null || friends == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            while (in.available() > 0) {
                int id = in.readInt();
                friends.put(new Integer(id), in.readUTF());
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Remembers the name of a player (id -> name).
     */
    public static void addBuddy(Hashtable names, int id, String name) {
        // A null name is ignored; a known id gets the new name.
        if (names != null && name != null) {
            names.put(new Integer(id), name);
        }
    }

    /**
     * Visits a player: his farm from the farm (state 27), else his home.
     */
    public static void showInfo(ServerInfo player) {
        BaseScreen.setBusy(true);
        // In state 27 the player stays in the current room and only sends a select.
        if (Session.state == 27) {
            // on the farm (its friend lists): the friend's farm; callers that want the home set state 29 first
            Navigator.sendSelect(player.id);
            return;
        }
        // Leaving the current room comes before joining the other player's.
        Navigator.sendMove(Session.roomId, Session.player.id);
        Navigator.sendJoinRoom(player.id);
    }

    /**
     * Asks the server for a player's profile.
     */
    public static void viewProfile(String nick) {
        BaseScreen.setBusy(true);
        ByteWriter w = new ByteWriter(108);
        try {
            w.getOutput().writeByte(6);
            w.getOutput().writeByte(9);
            w.getOutput().writeUTF(nick);
        } catch (Exception e) {
        }
        // An open connection is required; Connection.connection must not be null here.
        Connection.connection.send(w);
        w.close();
    }

    /**
     * Closes the game connection and goes back to the login screen.
     */
    public static void exit() {
        ServerLink link = Connection.connection;
        if (link != null) {
            // The handler is taken off the link before disconnecting and shown only after the link
            // is gone; without a link nothing is shown.
            MessageSink handler = link.handler;
            link.handler = null;
            link.disconnect();
            Connection.connection = null;
            if (handler != null) {
                handler.show();
            }
        }
    }

    /**
     * Forgets the dialog waiting for an answer.
     */
    public static void reset() {
        // This is safe to call before the MIDlet exists.
        if (instance != null) {
            instance.listener = null;
        }
    }

    /**
     * Runs from the static initializer, after the class is registered.
     */
    public static void cinitclone() {
        drawBounds = false;
    }

    public static void clears() {
        exitHandler = null;
        backCommand = null;
        drawBounds = false;
    }
}
