/*
 * Shows a paged buddy list of HudTarget entries and turns menu commands into requests sent through
 * PacketSender or a raw Network message. handle dispatches on the id of each Command2 coming from
 * the soft keys, list items and popups. populate rebuilds the list from a vector of entries and
 * adds paging buttons. The focused entry is captured into selected when a menu opens, and later
 * commands act on it. Paging state and the shared buddies and buddyCache are static: cinitclone
 * creates them and clears nulls them.
 */
package app.ui3;

import java.util.Hashtable;
import java.util.Vector;

public final class BuddyScreen extends Screen {

	// fields
    private Vector entries = new Vector();
    private Component menu2 = new Component();
    /**
     * Entry captured when command 0 or 23 opens a menu; later commands act on it even if focus has
     * moved since.
     */
    private HudTarget selected;
    private static int page;
    public static byte mode;
    public static Vector buddies;
    public static Hashtable buddyCache;
    /**
     * Entries queued by command 17 and committed by command 18; while it is non-empty, command 1
     * asks for confirmation instead of closing.
     */
    private Vector pendingBuddies;

	// methods
	public final void handle(Object event) {
        // The event must be an Object[] whose first element is the Command2; any other shape
        // throws ClassCastException.
        Command2 cmd = (Command2)((Object[])event)[0];
        Vector options;
        switch (cmd.id) {
        case 0:
            selected = getSelected();
            options = new Vector();
            switch (mode) {
            case 1:
                options.addElement(new Command2(19, StringTable.get(63), this));
                options.addElement(new Command2(22, StringTable.get(70), this));
                options.addElement(new Command2(15, StringTable.get(54), DialogManager.listener));
                options.addElement(new Command2(13, StringTable.get(169), this));
                break;
            }
            showMenu(options, 0);
            break;
        case 1:
            // With queued entries, the back command offers a choice between command 18, which
            // commits them, and 25, which closes without committing. Otherwise mode 1 resets and
            // closes, and any other mode switches to mode 1 and requests the current page.
            if (pendingBuddies != null && pendingBuddies.size() > 0) {
                Popup.showChoice(StringTable.get(257), new Command2(18, StringTable.get(59), this), new Command2(25, StringTable.get(46), this));
            } else if (mode == 1) {
                resetState();
                showScreen((Screen)null);
            } else {
                mode = 1;
                PacketSender.sendMove(Client.session.id, page * 21, 21);
                Popup.setBusy(true);
            }
            break;
        case 2:
            DialogManager.showDetails(selected);
            break;
        case 3:
            if (selected != null) {
                int pos = selected.position;
                String label = selected.label;
                Popup.showChoice(StringTable.get(65) + " (" + label + ")", new Command2(3, StringTable.get(66), DialogManager.listener), Command2.cancel, 0);
                // The label only appears in the prompt; the entry position is boxed into the popup
                // stack context right after the choice is shown, for the handler of command 3 on
                // DialogManager.listener.
                Screen.popupStack.context.value = new Integer(pos);
            }
            break;
        case 4:
            if (selected != null) {
                Popup.setBusy(true);
                PacketSender.sendSelect(selected.position);
            }
            break;
        case 5:
            if (selected != null) {
                Popup.setBusy(true);
                PacketSender.sendRemove(selected.position);
            }
            break;
        case 10:
            Popup.showWait(StringTable.get(355), false);
            break;
        case 13:
            if (selected != null) {
                Popup.showChoice(StringTable.get(267) + " " + selected.label + "?", new Command2(14, StringTable.get(59), this), Command2.cancel);
            }
            break;
        case 14:
            removePopup();
            if (selected != null) {
                int objId = selected.position;
                // Message 108 carries two subcode bytes and then the entry position; it is closed
                // once sent.
                Message msg = new Message(108);
                msg.writeByte5((int)0x06);
                msg.writeByte5((int)0x07);
                msg.writeInt5(objId);
                Network.connection.send(msg);
                msg.close();
            }
            break;
        case 17:
            if (selected != null) {
                // Created on first use; there is no duplicate check, so queuing the same entry
                // twice commits it twice.
                if (pendingBuddies == null) {
                    pendingBuddies = new Vector();
                }
                pendingBuddies.addElement(selected);
            }
            break;
        case 18:
            // Reached from the confirmation built in case 1, which only appears when
            // pendingBuddies is non-empty. Each queued entry is appended to the static buddies
            // list and sent in a single sendRecords array before the screen resets and closes.
            int size = pendingBuddies.size();
            HudTarget[] listMem = new HudTarget[size];
            for (int i = 0; i < size; i++) {
                HudTarget entry = (HudTarget)pendingBuddies.elementAt(i);
                buddies.addElement(entry);
                listMem[i] = entry;
            }
            PacketSender.sendRecords(listMem);
            resetState();
            showScreen((Screen)null);
            break;
        case 19:
            if (selected != null) {
                PacketSender.sendValue(selected.position);
                Popup.setBusy(true);
            }
            break;
        case 20:
            Popup.setBusy(true);
            switch (mode) {
            case 1:
                // A fresh BuddyListHandler is installed before each page request. The page is
                // advanced first and 21 entries are asked for, one more than a page, so populate
                // can tell whether another page follows; leaving page 0 asks for offset 20.
                openMenu();
                PacketSender.sendMove(Client.session.id, ++page * 20, 21);
                Popup.setBusy(true);
                break;
            }
            break;
        case 21:
            Popup.setBusy(true);
            switch (mode) {
            case 1:
                // The page is decremented first, and a request is sent only when the result is not
                // negative.
                if (--page >= 0) {
                    openMenu();
                    PacketSender.sendMove(Client.session.id, page * 20, 21);
                    Popup.setBusy(true);
                }
                break;
            }
            break;
        case 22:
            Popup.showWait(StringTable.get(355), false);
            break;
        case 23:
            selected = getSelected();
            if (selected != null) {
                options = new Vector();
                options.addElement(new Command2(2, StringTable.get(53), this));
                options.addElement(new Command2(3, StringTable.get(65), this));
                switch (mode) {
                case 1:
                    options.addElement(new Command2(17, StringTable.get(249), this));
                    break;
                }
                showMenu(options, 2);
            }
            break;
        case 25:
            showScreen((Screen)null);
            break;
        }
	}

    /**
     * Replaces Session2.listener with a new BuddyListHandler; the paging commands call it just
     * before requesting a page.
     */
    public static void openMenu() {
        Session2.listener = new BuddyListHandler();
    }

    public final void paintBackground() {
        GameCanvas.graphics.setColor(0x00ffffff);
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }

	private void updateTitle() {
        switch (mode) {
        case 1:
            hint = StringTable.get(23);
            break;
        }
	}

	/**
	 * Stores the given vector itself as entries, so later removals and resets change the caller's
	 * vector too. With 21 entries the 21st is dropped from the vector, 20 items are shown and the
	 * next button is added; with 20 or fewer, all are shown and there is no next button.
	 */
	public final void populate(Vector entries) {

        final int pageSize = 20;
        
        updateTitle();
        int count = entries.size();
        int shown = count;
        setFocusItem(menu2);
        menu2 = new Component(0, GameCanvas.height, GameCanvas.width, GameCanvas.height - UiPainter.barHeight - UiPainter.margin);
        menu2.barHeight = UiPainter.barHeight;
        this.entries = entries;
        // one entry past the page size only signals that a further page exists
        if (count == pageSize + 1) {
            shown = pageSize;
            entries.removeElementAt(pageSize);
        }
        for (int i = 0; i < shown; i++) {
            HudTarget entry = (HudTarget)entries.elementAt(i);
            
            // Each shown entry's position and label are passed to DialogManager.putBuddy along
            // with buddyCache.
            DialogManager.putBuddy(buddyCache, entry.position, entry.label);

            // Item width leaves border plus padding on both sides: with border 2 and padding 3 it
            // is menu2.width - 10.
            CoverPanel item = new CoverPanel(entry, 0, 0, menu2.width - (menu2.border + ((Component)menu2).padding << 1), UiPainter.itemHeight + UiPainter.padding);
            item.font = Assets.normalFont;
            item.titleFont = Assets2.subFont;
            item.focusFont = Assets.focusFont;
            item.frameImages = Assets.frameImages;
            item.command = new Command2(23, StringTable.get(10), this);
            menu2.addItem(item, false);
        }
        if (mode == 1) {
            Frame nextButton = new Frame(">>>");
            nextButton.alignment = 17;
            nextButton.setBounds(GameCanvas.width - 70 - UiPainter.padding, 0, 70, 25);
            nextButton.command = new Command2(20, "", this);
            nextButton.highlightColor = 0xff316ac5;
            Frame prevButton = new Frame("<<<");
            prevButton.alignment = 17;
            prevButton.setBounds(0 + UiPainter.padding, 0, 70, 25);
            prevButton.command = new Command2(21, "", this);
            prevButton.highlightColor = 0xff316ac5;
            Label header = new Label(StringTable.get(271) + "-" + (mode == 1 ? page + 1 : 1));
            header.setBounds(0, 0, GameCanvas.width, 25);
            header.alignment = 17;
            header.normalFont = Assets.normalFont;
            Component bar = new Component(0, 0, 70, 25);
            int pg = ((mode == 1 ? page : 1));
            boolean hasButtons = false;
            // The previous button appears only after the first page and the next button only when
            // the extra entry arrived. The header is added only if at least one button is.
            if (pg > 0) {
                hasButtons = true;
                bar.addItem(prevButton, false);
            }
            if (mode == 1) {
                if (count == pageSize + 1) {
                    bar.addItem(nextButton, false);
                    hasButtons = true;
                }
            } else if (count == pageSize + 1) {
                bar.addItem(nextButton, false);
                hasButtons = true;
            }
            if (hasButtons) {
                bar.addItem(header, false);
                menu2.addItem(bar, false);
            }
        }
        menu2.padding = 0;
        menu2.scrollOffset = 0;
        menu2.scrollable = true;
        menu2.autoScroll = true;
        menu2.layout(1);
        if (mode == 1 && count > 0) {
            menu2.setFocusable(true);
            menu2.itemAt(0).activate();
        }
        attachItem(menu2);
        menu2.activate();
	}

    /**
     * Returns null when nothing is shown or the focused index lies outside entries, for example
     * when the paging bar, added after the entries, has focus.
     */
    private HudTarget getSelected() {
        if (entries.isEmpty()) {
            return null;
        }
        int r;
        if ((r = menu2.getSelectedIndex()) >= 0 && r < entries.size()) {
            return (HudTarget)entries.elementAt(r);
        }
        return null;
    }

	/**
	 * Removes the first entry whose position matches id from both entries and menu2 at the same
	 * index, then lays the list out again. The sendRecordIds request, with a bare HudTarget
	 * carrying only the id, is sent whether or not a match was found.
	 */
	public final void removeBuddy(int id) {
        if (entries != null) {
            int count = entries.size();
            for (int i = 0; i < count; i++) {
                HudTarget entry = (HudTarget)entries.elementAt(i);
                if (entry.position == id) {
                    entries.removeElementAt(i);
                    menu2.removeItem(menu2.itemAt(i));
                    menu2.layout(1);
                    break;
                }
            }
        }
        HudTarget entry = new HudTarget();
        entry.position = id;
        PacketSender.sendRecordIds(new HudTarget[]{
                entry
            });
	}

    /**
     * Returns to mode 1 on page 0 and empties the queued and shown lists; because entries is the
     * vector passed to populate, that vector is emptied too.
     */
    private void resetState() {
        mode = 1;
        page = 0;
        if (pendingBuddies != null) {
            pendingBuddies.removeAllElements();
        }
        if (entries != null) {
            entries.removeAllElements();
        }
    }

    public static void clearBuddies() {
    	buddies.removeAllElements();
    	buddyCache.clear();
    }

	// components
    static {
        Static.regClass(35);
        cinitclone();
    }

	public BuddyScreen() {
        super(true);
        title = "BUDDY_SCREEN";
        WorldScene.initPanel(this);
        middleCommand = new Command2(1, StringTable.get(11), this);
        leftCommand = new Command2(0, StringTable.get(37), this);
        updateTitle();
        resetState();
	}

    public static void cinitclone() {
        mode = 1;
        buddies = new Vector();
        buddyCache = new Hashtable();
    }
    
	/**
	 * Undoes cinitclone, leaving mode 0 with null buddies and buddyCache until cinitclone runs
	 * again, so clearBuddies needs cinitclone first.
	 */
	public static void clears() {
        mode = 0;
        page = 0;
        buddies = null;
        buddyCache = null;
	}

}
