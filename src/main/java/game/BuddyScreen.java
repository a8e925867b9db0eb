/*
 * Shows a paged list of ServerInfo entries and turns the commands of its menus, rows and pager
 * buttons into server requests. Pages are requested with PacketSender.sendMove after resetSession
 * installs a fresh BuddyListHandler. The rows that come back are handed to setItems, which
 * rebuilds the list container. screenMode and pageIndex are static and outlive any one screen, so
 * resetState must run before a new browse starts again from page one. Entries marked with command
 * 17 gather in pending. They are copied into the static buddies vector and sent with sendRecords
 * only when the user confirms on leaving.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

public final class BuddyScreen extends NavigableScreen
{
    /**
     * Static, so the mode outlives the screen. 1 is the only value that gets menu entries, pager
     * buttons or a title, and both cinitclone and resetState set it.
     */
    public static byte screenMode;
    /**
     * Zero-based index of the page shown. Request offsets are built from it, and the page label
     * shows it plus one.
     */
    private static int pageIndex;
    /**
     * Rows of the page shown, kept in the same order as the panels in list, so a focus index maps
     * straight to an entry.
     */
    private Vector items;
    private ComponentContainer list;
    /**
     * Entry taken from the focus when a menu opens. Later commands act on it even if the focus has
     * moved since.
     */
    private ServerInfo selected;
    public static Vector buddies;
    /**
     * Entries marked for adding, created on first use. Nothing checks for duplicates, so one entry
     * can be marked twice.
     */
    private Vector pending;
    /**
     * Filled by setItems through AppMidlet.addBuddy with each row's id and name, and emptied by
     * clearBuddies.
     */
    public static Hashtable nameTable;

    static
    {
        // Sets up the static state once, when the class loads.
        Static.regClass(35);
        cinitclone();
    }

    public BuddyScreen()
    {
        super(true);
        items       = new Vector();
        list        = new ComponentContainer();
        name        = "BUDDY_SCREEN";
        SceneManager.configureScreen(this);
        rightCommand = new Command2(1, Strings.get(11), this);
        leftCommand  = new Command2(0, Strings.get(37), this);
        setTitle();
        resetState();
    }

    /**
     * Dispatches on the type of the Command2 passed as the first element of an Object array. Types
     * without a case fall through and do nothing.
     */
    public final void handle(Object args)
    {
        Command2 command = (Command2)((Object[])args)[0];
        switch(command.type)
        {
        case 0:
            // The selection is captured before the menu opens, so the option chosen acts on the
            // row that is focused now.
            selected = getSelectedItem();
            BuddyScreen screen = this;
            Vector menu = new Vector();
            switch(screenMode)
            {
            case 1:
                menu.addElement(new Command2(19, Strings.get(63), screen));
                menu.addElement(new Command2(22, Strings.get(70), screen));
                menu.addElement(new Command2(15, Strings.get(54), AppMidlet.instance));
                menu.addElement(new Command2(13, Strings.get(169), screen));
                break;

            default:
                break;
            }
            // Outside mode 1 the menu is still shown, but empty.
            screen.showMenu(menu, 0);
            break;

        case 23:
            // Row command. The menu opens only when a row is focused, and its last option, marking
            // the entry for adding, exists only in mode 1.
            selected = getSelectedItem();
            if(selected != null)
            {
                BuddyScreen screen1 = this;
                Vector menu1;
                Vector vector1;
                (vector1 = menu1 = new Vector()).addElement(new Command2(2, Strings.get(53), screen1));
                vector1.addElement(new Command2(3, Strings.get(65), screen1));
                switch(screenMode)
                {
                case 1:
                    vector1.addElement(new Command2(17, Strings.get(249), screen1));
                    break;

                default:
                    break;
                }
                screen1.showMenu(menu1, 2);
            }
            break;

        case 25:
            goBack(null);
            break;

        case 1:
            // Unsaved marks take priority. The confirm offers type 18 to save them and type 25 to
            // leave without saving. With nothing pending, mode 1 resets state before leaving, and
            // any other mode switches to mode 1, requests the current page and sets the busy flag.
            if(pending != null && pending.size() > 0)
            {
                BaseScreen.confirm(Strings.get(257), new Command2(18, Strings.get(59), this), new Command2(25, Strings.get(46), this));
            } else
            if(screenMode == 1)
            {
                resetState();
                goBack(null);
            } else
            {
                screenMode = 1;
                PacketSender.sendMove(Session.player.id, pageIndex * 21, 21);
                BaseScreen.setBusy(true);
            }
            break;

        case 18:
            int idx;
            // The marked entries are appended to buddies and copied into an array in the same
            // order for a single sendRecords call, and then all state is reset.
            ServerInfo stuff[] = new ServerInfo[(idx = pending.size())];
            for(int i = 0; i < idx; i++)
            {
                ServerInfo server = (ServerInfo)pending.elementAt(i);
                buddies.addElement(server);
                stuff[i] = server;
            }

            PacketSender.sendRecords(stuff);
            resetState();
            goBack(null);
            break;

        case 21:
            BaseScreen.setBusy(true);
            // Page buttons request 21 rows from offset pageIndex * 20, so an extra row tells
            // setItems that a later page exists. Going back from index 2 requests rows from offset
            // 20.
            switch(screenMode)
            {
            case 1:
                // The request is made only while the decremented index is still zero or more.
                if(--pageIndex >= 0)
                {
                    resetSession();
                    PacketSender.sendMove(Session.player.id, pageIndex * 20, 21);
                    BaseScreen.setBusy(true);
                }
                break;

            default:
                break;
            }
            break;

        case 20:
            BaseScreen.setBusy(true);
            switch(screenMode)
            {
            case 1:
                resetSession();
                PacketSender.sendMove(Session.player.id, ++pageIndex * 20, 21);
                BaseScreen.setBusy(true);
                break;

            default:
                break;
            }
            break;

        case 10:
            BaseScreen.showAlert(Strings.get(355), false);
            break;

        case 22:
            BaseScreen.showAlert(Strings.get(355), false);
            break;

        case 3:
            if(selected != null)
            {
                // The entry's id is attached as an Integer to the right command of the popup that
                // showInput leaves in NavigableScreen.currentPopup, so that command carries which
                // entry the input is for.
                int id         = selected.id;
                String caption = selected.name;
                BaseScreen.showInput((new StringBuffer()).append(Strings.get(65)).append(" (").append(caption).append(")").toString(), new Command2(3, Strings.get(66), AppMidlet.instance), Command2.cancelCommand, 0);
                BaseScreen popup;
                (popup = NavigableScreen.currentPopup).rightCommand.data = new Integer(id);
            }
            break;

        case 2:
            AppMidlet.showInfo(selected);
            break;

        case 4:
            if(selected != null)
            {
                BaseScreen.setBusy(true);
                PacketSender.sendSelect(selected.id);
            }
            break;

        case 5:
            if(selected != null)
            {
                BaseScreen.setBusy(true);
                PacketSender.sendRemove(selected.id);
            }
            break;

        // Marks are only held locally until the right command's confirmation commits them.
        case 17:
            if(selected != null)
            {
                if(pending == null)
                    pending = new Vector();
                pending.addElement(selected);
            }
            break;

        case 19:
            if(selected != null)
            {
                PacketSender.sendValue(selected.id);
                BaseScreen.setBusy(true);
            }
            break;

        case 13:
            // Asks for confirmation, and its yes command is type 14 below.
            if(selected != null)
                BaseScreen.confirm((new StringBuffer()).append(Strings.get(267)).append(" ").append(selected.name).append("?").toString(), new Command2(14, Strings.get(59), this), Command2.cancelCommand);
            break;

        case 14:
            // The confirm popup is closed first. Then a packet of type 108 carrying two sub-code
            // bytes and the entry id is sent and closed.
            closeCurrentPopup();
            if(selected != null)
            {
                int id = selected.id;
                ByteWriter packet;
                (packet = new ByteWriter(108)).writeByte(6);
                packet.writeByte(7);
                packet.writeInt(id);
                Connection.connection.send(packet);
                packet.close();
            }
            break;
        }
    }

    /**
     * Replaces ListState.pending with a new BuddyListHandler. Both pager cases call this before
     * each page request.
     */
    public static void resetSession()
    {
        ListState.pending = new BuddyListHandler();
    }

    public final void clearBackground()
    {
        // Fills the whole screen with white.
        Display2.graphics.setColor(0xffffff);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    }

    private void setTitle()
    {
        switch(screenMode)
        {
        case 1:
            statusText = Strings.get(23);
            break;

        default:
            break;
        }
    }

    /**
     * Rebuilds the list from a new page. The caller's vector is kept as items and loses its 21st
     * element, so it is changed in place. Each of up to 20 rows becomes a panel with command type
     * 23, and its id and name are recorded in nameTable.
     */
    public final void setItems(Vector items)
    {
        setTitle();
        int size;
        int count = size = items.size();
        removeChild(list);
        // The new container starts at the bottom edge of the screen, with targetY set to the top
        // margin.
        list = new ComponentContainer(0, Display2.height, Display2.width, Display2.height - Layout.margin - Layout.buttonHeight);
        list.targetY = Layout.margin;
        this.items = items;
        // A 21st entry only signals that another page exists
        if(size == 21)
        {
            count = 20;
            items.removeElementAt(20);
        }
        for(int i = 0; i < count; i++)
        {
            ServerInfo server = (ServerInfo)items.elementAt(i);
            AppMidlet.addBuddy(nameTable, server.id, server.name);
            AnimatedPanel panel;
            (panel = new AnimatedPanel(server, 0, 0, list.width - ((list.padding + list.gap) << 1), Layout.rowHeight + Layout.gap)).font = Fonts.font;
            panel.narrowText = Resources.titleFont;
            panel.wideText  = Fonts.highlightFont;
            panel.textRenderer  = Fonts.smallFont;
            panel.command    = new Command2(23, Strings.get(10), this);
            list.addComponent(panel, false);
        }

        // Pager row: "<<<" is added only after the first page, and ">>>" only when 21 rows
        // arrived. The row, with its page label, joins the list only if it got at least one
        // button. With pageIndex 0 and 21 rows, only ">>>" appears, beside a label ending in "-1".
        // With pageIndex 0 and 12 rows, no pager row is shown.
        if(screenMode == 1)
        {
            IconItem nextButton;
            (nextButton = new IconItem(">>>")).alignment = 17;
            nextButton.setBounds(Display2.width - 70 - Layout.gap, 0, 70, 25);
            nextButton.command       = new Command2(20, "", this);
            nextButton.selectedColor = -13538619;
            IconItem prevButton;
            (prevButton = new IconItem("<<<")).alignment = 17;
            prevButton.setBounds(Layout.gap, 0, 70, 25);
            prevButton.command       = new Command2(21, "", this);
            prevButton.selectedColor = -13538619;
            TextLabel label;
            (label = new TextLabel((new StringBuffer()).append(Strings.get(271)).append("-").append(screenMode != 1 ? 1 : pageIndex + 1).toString())).setBounds(0, 0, Display2.width, 25);
            label.alignment  = 17;
            label.normalFont = Fonts.font;
            ComponentContainer panel2 = new ComponentContainer(0, 0, 70, 25);
            // In mode 1, k is the page index, so k > 0 means an earlier page exists.
            int k = screenMode != 1 ? 1 : pageIndex;
            int l = 0;
            if(k > 0)
            {
                l = 1;
                panel2.addComponent(prevButton, false);
            }
            // Both branches add the next button on the same condition.
            if(screenMode == 1)
            {
                if(size == 21)
                {
                    panel2.addComponent(nextButton, false);
                    l = 1;
                }
            } else
            if(size == 21)
            {
                panel2.addComponent(nextButton, false);
                l = 1;
            }
            if(l != 0)
            {
                panel2.addComponent(label, false);
                list.addComponent(panel2, false);
            }
        }
        list.gap = 0;
        list.scrollY = 0;
        list.scrollable  = true;
        list.autoScroll  = true;
        list.layout(1);

        // The first row gets focus only when rows exist. With size > 0 there is at least one
        // panel, so child 0 is always a row and never the pager.
        if(screenMode == 1 && size > 0)
        {
            list.focusable = true;
            list.getChild(0).show();
        }
        addChild(list);
        list.getPanel().show();
    }

    /**
     * Returns null when there are no rows, or when the focus is outside them, such as on the pager
     * row, which comes after all entries.
     */
    private ServerInfo getSelectedItem()
    {
        if(items.isEmpty())
            return null;
        int index;
        if((index = list.getFocusIndex()) >= 0 && index < items.size())
            return (ServerInfo)items.elementAt(index);
        else
            return null;
    }

    /**
     * Removes the first row whose id matches from both items and the list, keeping their indices
     * in step, and then lays the list out again. The removal is reported with sendRecordIds
     * whether or not a row matched, using a ServerInfo that holds only the id.
     */
    public final void removeBuddy(int removeAmt)
    {
        int bid = removeAmt;
        BuddyScreen screen = this;
        if(items != null)
        {
            int sz = screen.items.size();
            for(int i = 0; i < sz; i++)
            {
                ServerInfo tgtSrv;
                if((tgtSrv = (ServerInfo)screen.items.elementAt(i)).id == bid)
                {
                    screen.items.removeElementAt(i);
                    screen.list.removeComponent(screen.list.getChild(i));
                    screen.list.layout(1);
                    break;
                }
            }
        }
        ServerInfo server;
        (server = new ServerInfo()).id = removeAmt;
        PacketSender.sendRecordIds(new ServerInfo[] {
            server
        });
    }

    /**
     * Returns to mode 1 at page 0 and empties pending and items in place, so anyone holding these
     * vectors sees them empty.
     */
    private void resetState()
    {
        screenMode = 1;
        pageIndex  = 0;
        if(pending != null)
            pending.removeAllElements();
        if(items != null)
            items.removeAllElements();
    }

    /**
     * Empties the shared buddies and nameTable. Both must be non-null, which holds after
     * cinitclone and until clears runs.
     */
    public static void clearBuddies()
    {
        buddies.removeAllElements();
        nameTable.clear();
    }

    /**
     * Default static state, applied by the static initializer.
     */
    public static void cinitclone()
    {
        screenMode = 1;
        buddies    = new Vector();
        nameTable  = new Hashtable();
    }

    /**
     * Releases the static state. clearBuddies throws a NullPointerException until cinitclone runs
     * again.
     */
    public static void clears()
    {
        screenMode = 0;
        pageIndex  = 0;
        buddies    = null;
        nameTable  = null;
    }
}
