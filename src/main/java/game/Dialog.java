package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The mailbox ("MESSAGE_SCREEN", Static slot 0; MessageScreen / InboxScreen in the other copies, missing in all).
 * <p>
 * The server keeps the player's mail in boxes 0..5 and sends one page of a box at a time
 * (request {@link PacketSender#sendSelectSlot}: box, first row, 11 rows; answer 108/5/1 read by
 * PacketHandler.handleMessageList as {@link MenuItem2} rows: rank = mail id, caption = sender, hint = text,
 * highlighted = unread, kind = box). A page shows 10 rows; an 11th row only tells that a next page exists.
 * At login the boxes 4,1,3,2,0 are asked for while another screen is shown: those pages come to
 * {@link #showList(Vector)}, which keeps them for when the mailbox opens and raises the new-mail sign that the
 * world screens paint with {@link #paintAll()}. While the mailbox is shown, an answer goes to the callback in
 * {@link ListState#pending} (first page of a box: CacheCallback, next page: CountIncrementCallback, previous page:
 * DecrementCallback, reload after a delete: ListRemoveCallback), or else to {@link #applyItems(Vector, String)}.
 * Sending mail: reply to a mail's sender or write to a player, both by name (5/5; 5/2 is BuddyScreen's message to an id); the answers 108/5/2
 * and 108/5/5 show "sent" / "not sent" (PacketHandler). Deleting: 5/7 with the mail ids.
 */
public final class Dialog extends NavigableScreen {
    /** Rows of a page. */
    private static final int PAGE_SIZE = 10;

    /** Box names; box 5 holds the system's notices, whose rows are titled "Hệ thống" (MenuItem2). */
    private static final String[] BOX_NAMES = {
        "Thư mới", "Thư đến", "Thư đã gửi", "Bạn bè", "Lời mời", "Hệ thống"
    };

    /** Page shown of each box, -1 while no page of the box has come. */
    public static int[] counters;

    /** Last page that came for each box. */
    private static Vector[] pages;

    /** Envelope of a read mail [0] and of an unread one [1], the default icons of MenuItem2. */
    public static Image[] stateIcons;

    /** A page that came while the mailbox was closed holds an unread mail. */
    private static boolean newMail;

    /** The box shown. */
    private byte box;

    /** A page has come since the screen asked for one. */
    public boolean busy;

    /** Title of the page shown (the box's name). */
    public String lastKey;

    private Vector items;
    private boolean hasNext;
    private boolean mustLoad;
    private ComponentContainer list;
    private final Command2 readCommand;
    private MenuItem2 selected;

    static {
        // Registers the class in slot 0 and builds the static state at once, so counters start at
        // -1 and no page is stored.
        Static.regClass(0);
        cinitclone();
    }

    public Dialog() {
        super(true);
        this.name = "MESSAGE_SCREEN";
        this.leftCommand = new Command2(0, Labels.get(16), this);
        this.rightCommand = new Command2(1, Strings.get(11), this);
        this.readCommand = new Command2(2, Labels.get(7), this);
        this.items = new Vector();
        // Opening the mailbox lowers the new-mail sign that showList raises.
        newMail = false;
        openBox((byte) 0);
    }

    /** Index of the box that the screen shows (the callbacks' slot in {@link #counters}). */
    static byte slotOf(Dialog dialog) {
        return dialog.box;
    }

    /** Forgets the rows shown (ListRemoveCallback, before it shows the reloaded page). */
    static void clearItems(Dialog dialog) {
        dialog.clearList();
    }

    private void clearList() {
        this.items = new Vector();
        this.selected = null;
        if (this.list != null) {
            removeChild(this.list);
            this.list = null;
        }
    }

    /** Shows a page of the box shown. */
    public final void applyItems(Vector rows, String key) {
        // The box is read from the first row's kind, so an empty page is always taken as a page of
        // the box shown.
        if (!rows.isEmpty() && ((MenuItem2) rows.elementAt(0)).kind != this.box) {
            showList(rows); // a page of another box (new mail sent unasked): kept for that box
            return;
        }
        clearList();
        // Eleven rows are asked for, so an 11th row means a next page exists.
        this.hasNext = rows.size() > PAGE_SIZE;
        // The copy is needed because rows is trimmed in place below, and openBox passes the stored
        // page itself. The stored page keeps its 11th row, so reopening the box still knows about
        // the next page.
        Vector kept = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            kept.addElement(rows.elementAt(i));
        }
        pages[this.box] = kept;
        while (rows.size() > PAGE_SIZE) {
            rows.removeElementAt(PAGE_SIZE);
        }
        this.items = rows;
        this.lastKey = key;
        // The counter is a zero-based page index; only from the second page on does the title
        // carry a number, e.g. counter 1 gives "Thư đến (2)".
        this.statusText = counters[this.box] > 0
                ? new StringBuffer().append(key).append(" (").append(counters[this.box] + 1).append(')').toString()
                : key;
        this.list = ShopScreen.buildList(new Rect(0, Layout.margin, Display2.width, Display2.height - Layout.margin - Layout.buttonHeight),
                rows, null, this.readCommand, null, false, Layout.rowHeight);
        addChild(this.list);
        // Focuses the first row; an empty page leaves nothing focused.
        if (this.list.childCount() > 0) {
            this.list.getChild(0).show();
        }
    }

    private void openBox(byte index) {
        this.box = index;
        if (pages[index] != null) {
            // A page stored at login counts as page 0 once the box is opened.
            if (counters[index] < 0) {
                counters[index] = 0;
            }
            applyItems(pages[index], BOX_NAMES[index]);
        } else {
            clearList();
            this.statusText = BOX_NAMES[index];
            this.mustLoad = true;
            // Asks at once only if the mailbox is on screen; otherwise mustLoad makes refreshPopup
            // ask when it is shown.
            if (Display2.current == this) {
                refreshPopup();
            }
        }
    }

    /** Shown: asks for the first page of the box if none has come yet. */
    public final void refreshPopup() {
        super.refreshPopup();
        if (this.mustLoad) {
            this.mustLoad = false;
            request(0, new CacheCallback(this, BOX_NAMES[this.box]));
        }
    }

    private void request(int page, Callback callback) {
        // The callback is set before the request goes out, so the answer finds it in
        // ListState.pending.
        this.busy = false;
        ListState.pending = callback;
        BaseScreen.setBusy(true);
        // Page p asks for rows p*10 to p*10+10, e.g. page 2 gives rows 20..30, one more than a
        // page.
        PacketSender.sendSelectSlot(this.box, page * PAGE_SIZE, PAGE_SIZE + 1);
    }

    private MenuItem2 focusedMail(Object source) {
        if (source instanceof AnimatedPanel) {
            return (MenuItem2) ((AnimatedPanel) source).source;
        }
        if (this.list != null && this.list.getFocusedChild(true) instanceof AnimatedPanel) {
            return (MenuItem2) ((AnimatedPanel) this.list.getFocusedChild(true)).source;
        }
        return null;
    }

    /** The rows are the shop's (ShopScreen.buildList), drawn for its white page. */
    public final void clearBackground() {
        Display2.graphics.setColor(16777215);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    }

    public final void handle(Object data) {
        Object[] args = (Object[]) data;
        Command2 command = (Command2) args[0];
        switch (command.type) {
            case 0: { // options
                this.selected = focusedMail(null);
                Vector menu = new Vector();
                if (this.selected != null) {
                    menu.addElement(new Command2(2, "Đọc", this));
                    // Mails in box 5 are system notices and get no reply.
                    if (this.selected.kind != 5) {
                        menu.addElement(new Command2(3, "Trả lời", this));
                    }
                    menu.addElement(new Command2(6, Labels.get(2), this));
                }
                menu.addElement(new Command2(4, Labels.get(17), this));
                // Box 0 is never paged; the other boxes offer next and previous pages.
                if (this.box > 0 && this.hasNext) {
                    menu.addElement(new Command2(7, "Trang sau", this));
                }
                if (this.box > 0 && counters[this.box] > 0) {
                    menu.addElement(new Command2(8, "Trang trước", this));
                }
                for (int i = 0; i < BOX_NAMES.length; i++) {
                    if (i != this.box) {
                        Command2 boxCommand = new Command2(9, BOX_NAMES[i], this);
                        // Carries the box index that case 9 reads back.
                        boxCommand.data = new Integer(i);
                        menu.addElement(boxCommand);
                    }
                }
                showMenu(menu, 0);
                break;
            }
            case 1: // back
                goBack(this);
                break;
            case 2: { // read
                // The list's own read command carries the pressed row in args[1]; the menu's "Đọc"
                // uses the row stored when the menu opened.
                MenuItem2 mail = command == this.readCommand ? focusedMail(args[1]) : this.selected;
                if (mail != null) {
                    // Reading clears the unread mark on the row.
                    mail.highlighted = false;
                    new InfoBox(new StringBuffer().append(mail.getTitle()).append(":\n").append(mail.hint).toString(),
                            Command2.okCommand, null, null, 0).show(true);
                }
                break;
            }
            case 3: // reply
                if (this.selected != null) {
                    new MessageBox(new StringBuffer().append("Trả lời ").append(this.selected.getTitle()).toString(),
                            new Command2(10, Labels.get(1), this), Command2.cancelCommand, 0).show(true);
                }
                break;
            case 4: // write a new mail
                new MessageBox("Soạn thư", new String[] { "Người nhận", Labels.get(10) }, new int[] { 0, 0 },
                        new Command2(11, Labels.get(1), this), Command2.cancelCommand).show(true);
                break;
            case 6: // delete
                if (this.selected != null) {
                    Vector ids = new Vector();
                    ids.addElement(new Integer(this.selected.rank));
                    PacketSender.sendIntList(ids);
                    // The mail is removed locally, then the current page is reloaded; a counter of
                    // -1 reloads page 0.
                    this.items.removeElement(this.selected);
                    request(counters[this.box] < 0 ? 0 : counters[this.box], new ListRemoveCallback(this));
                }
                break;
            case 7: // next page
                // Unlike request, this leaves busy and the busy sign as they are. The callback is
                // left to raise the counter.
                ListState.pending = new CountIncrementCallback(this);
                PacketSender.sendSelectSlot(this.box, (counters[this.box] + 1) * PAGE_SIZE, PAGE_SIZE + 1);
                break;
            case 8: // previous page
                // The menu offers this only while the counter is above 0, so the page asked for is
                // never negative.
                request(counters[this.box] - 1, new DecrementCallback(this));
                break;
            case 9: // another box
                openBox((byte) ((Integer) command.data).intValue());
                break;
            case 10: { // send the reply
                String text = ((MessageBox) NavigableScreen.currentPopup).getOptionText(0).trim();
                // The text is trimmed, so a blank reply shows alert 506 and the popup stays open.
                if (text.length() == 0) {
                    BaseScreen.showAlert(Strings.get(506), false);
                } else {
                    closeCurrentPopup();
                    BaseScreen.setBusy(true);
                    // The reply is addressed by name, the sender's caption.
                    PacketSender.sendStringPair(this.selected.caption, text);
                }
                break;
            }
            case 11: { // send the new mail
                MessageBox box = (MessageBox) NavigableScreen.currentPopup;
                String to = box.getOptionText(0).trim();
                String text = box.getOptionText(1).trim();
                if (to.length() == 0 || text.length() == 0) {
                    BaseScreen.showAlert(Strings.get(506), false);
                } else {
                    closeCurrentPopup();
                    BaseScreen.setBusy(true);
                    PacketSender.sendStringPair(to, text);
                }
                break;
            }
            default:
                super.handle(data);
                break;
        }
    }

    /** A page that came while the mailbox is not shown: kept for its box; an unread mail raises the new-mail sign. */
    public static void showList(Vector rows) {
        // Empty pages and pages whose kind is not a box 0..5 are dropped.
        if (rows.isEmpty()) {
            return;
        }
        byte index = ((MenuItem2) rows.elementAt(0)).kind;
        if (index < 0 || index >= BOX_NAMES.length) {
            return;
        }
        pages[index] = rows;
        // Any unread row raises the sign; only opening the mailbox or clearAll lowers it.
        for (int i = rows.size(); --i >= 0;) {
            if (((MenuItem2) rows.elementAt(i)).highlighted) {
                newMail = true;
            }
        }
    }

    /** Paints the blinking new-mail sign over a world screen, above the right soft key. */
    public static void paintAll() {
        // Blinks: with frame>>2 the icon shows for 4 frames, then hides for 4.
        if (newMail && ((Display2.frame >> 2) & 1) == 0) {
            Image icon = stateIcons[1];
            Display2.graphics.drawImage(icon, Display2.width - icon.getWidth() - Layout.gap,
                    Display2.height - Layout.buttonHeight - icon.getHeight() - Layout.gap, 0);
        }
    }

    /** The pages are asked for again. */
    public static void reset() {
        // Keeps the stored pages; only the page positions go back to -1.
        for (int i = 0; i < counters.length; i++) {
            counters[i] = -1;
        }
    }

    /** Forgets all mail (log out, back to the login screen). */
    public static void clearAll() {
        reset();
        for (int i = 0; i < pages.length; i++) {
            pages[i] = null;
        }
        newMail = false;
    }

    /**
     * A 16x12 envelope: the body is yellow when unread and grey when read, with a flap drawn as
     * two lines meeting near the middle.
     */
    private static Image drawEnvelope(boolean unread) {
        Image image = Image.createImage(16, 12);
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 16, 12);
        g.setColor(unread ? 0xffd23c : 0xe8e8e8);
        g.fillRect(0, 1, 15, 10);
        g.setColor(0x4b779a);
        g.drawRect(0, 1, 15, 10);
        g.drawLine(0, 1, 7, 6);
        g.drawLine(15, 1, 8, 6);
        return image;
    }

    public static void cinitclone() {
        counters = new int[BOX_NAMES.length];
        pages = new Vector[BOX_NAMES.length];
        stateIcons = new Image[] { drawEnvelope(false), drawEnvelope(true) };
        // Leaves counters at -1 and every page empty.
        clearAll();
    }

    /**
     * After this the arrays are null; cinitclone must run before the class is used again.
     */
    public static void clears() {
        counters = null;
        pages = null;
        stateIcons = null;
        newMail = false;
    }
}
