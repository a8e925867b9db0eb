/*
 * Shows a paged list of buddy entries and acts on commands chosen from its menus and list items.
 * setEntries rebuilds the list from a Vector of up to 21 entries; a 21st entry means a further
 * page exists. handleEvent dispatches on the Command2 code. The menus it builds (codes 0 and 23)
 * hold commands that come back into handleEvent. Code 17 queues the selected entry, and code 18
 * appends the queued entries to the static buddies Vector and sends them. screenMode, pageIndex,
 * buddies and buddyIcons are static, so they outlive any one instance; they are set by cinitclone
 * and cleared by resetState, clearBuddies and clears.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("rawtypes")
public final class BuddyScreen extends Screen {
	/**
	 * Only the value 1 has behaviour in this class; clears sets it to 0, and resetState and
	 * cinitclone set it back to 1.
	 */
	public static byte screenMode;
	private Container listView; // List view
	/**
	 * Zero-based page number; because it is static it survives a new BuddyScreen until resetState
	 * runs.
	 */
	private static int pageIndex;
	/**
	 * Refreshed from the list selection only on codes 0 and 23; every other code acts on the last
	 * stored value, which may be null.
	 */
	private ListItem2 selectedEntry;
	/**
	 * Created lazily on code 17; addElement does no duplicate check, so selecting the same entry
	 * twice queues it twice.
	 */
	private Vector pendingEntries; // Pending entries
	/**
	 * Holds the same Vector passed to setEntries, so its indices match the list item indices that
	 * getSelectedEntry and removeEntry rely on.
	 */
	private Vector entries; // Entry list
	public static Vector buddies;
	public static Hashtable buddyIcons;

	static {
		// Registers the class, then fills the static defaults through cinitclone.
		Static.regClass(35);
		cinitclone();
	}

	public BuddyScreen() {
		super(true); // Parent constructor
		this.entries = new Vector();
		this.listView = new Container();
		this.title = "BUDDY_SCREEN";
		Background.enableHud(this);

		this.fallbackCommand = new Command2(1, Strings2.getString(11), this);
		this.leftCommand = new Command2(0, Strings2.getString(37), this);
		updateTitle();
		// Run last, so every new screen starts in mode 1 on page 0 with nothing pending.
		resetState();
	}

	public final void handleEvent(Object command) {
		Vector menuItems;
		Command2 selectedCommand;
		// The argument is an Object[] whose element 0 is the Command2 that was triggered.
		switch ((selectedCommand = (Command2) ((Object[]) command)[0]).code)
		{
		case 25: // Back
			goBack((Screen)null);
			return;

		case 20: // Next page
			Dialog.setBusy(true);
			switch (screenMode)
			{
			case 1: // Buddy list mode
				// Request buddy list page
				resetSelection();
				// The index is incremented first, so the first Next requests offset 20 (page 1).
				// It asks for 21 records so that setEntries can tell whether another page follows.
				Bounds.requestPage(GameConfig.currentHost.id, 20 * (++pageIndex), 21);
				Dialog.setBusy(true);
				break;
			}
			return;

		case 21: // Previous page
			Dialog.setBusy(true);
			switch (screenMode)
			{
			case 1: // Buddy list mode
				// The index is decremented before the test, so a request is sent only while the
				// new index is 0 or more.
				if (--pageIndex >= 0) {
					resetSelection();
					Bounds.requestPage(GameConfig.currentHost.id, 20 * pageIndex, 21);
					Dialog.setBusy(true);
				}
				break;
			}
			return;

		case 19:
			if (selectedEntry != null) {
				Bounds.sendValue(selectedEntry.id);
				Dialog.setBusy(true);
			}
			return;

		case 1:
			// If entries are queued, a confirmation is shown instead of leaving: its code 18 sends
			// the queue and its code 25 goes back.
			if (pendingEntries != null && pendingEntries.size() > 0) {
				Dialog.show(Strings2.getString(257), new Command2(
						18, Strings2.getString(59), this), new Command2(25, Strings2.getString(46),
						this));
				break;
			}

			if (screenMode == 1) {
				resetState();
				goBack((Screen)null);
				return;
			}

			// Outside mode 1, this switches to mode 1 and requests a page at offset pageIndex *
			// 21; for example, page 2 gives offset 42.
			screenMode = 1;
			Bounds.requestPage(GameConfig.currentHost.id, pageIndex * 21, 21);
			Dialog.setBusy(true);
			return;

		case 2: // Buddy details
			CommandDialogs.showDetails(selectedEntry);
			return;

		case 3:
			if (selectedEntry != null) {
				int entryId;
				String buddyName;
				entryId = selectedEntry.id;
				buddyName = selectedEntry.name;
				Dialog.show(Strings2.getString(65) + " (" + buddyName + ")",
						new Command2(3, Strings2.getString(66),
								CommandDialogs.listener), Command2.backCommand, 0);
				// Attaches the entry id to the popup just opened, where the code-3 command handled
				// by CommandDialogs.listener can read it.
				Screen.activePopup.content.value = new Integer(entryId);
			}
			return;

		case 4:
			if (selectedEntry != null) {
				Dialog.setBusy(true);
				Bounds.sendSelect(selectedEntry.id);
			}
			break;

		case 5:
			if (selectedEntry != null) {
				Dialog.setBusy(true);
				Bounds.sendRemove(selectedEntry.id);
			}
			break;

		case 22:
			Dialog.show(Strings2.getString(355), false);
			break;

		case 10:
			Dialog.show(Strings2.getString(355), false);
			break;

		case 13:
			if (selectedEntry == null) {
				break;
			}

			// Builds the prompt as string 267, a space, the entry name and "?"; confirming it
			// fires code 14.
			Dialog.show(new StringBuffer().append(Strings2.getString(267)).append(" ").append(selectedEntry.name).append(
					"?").toString(), new Command2(14, Strings2.getString(59),
					this), Command2.backCommand);
			break;

		case 14:
			closePopup();
			if (selectedEntry != null) {
				int entryId;
				Packet packet;
				// Builds packet 108 with the bytes 6 and 7 followed by the entry id; the streams
				// are closed only after the send.
				packet = new Packet(108);
				packet.writeByte2(6);
				packet.writeByte2(7);
				packet.writeInt2(entryId = selectedEntry.id);
				Connection.connection.send(packet);
				packet.closeStreams();

			}
			break;

		case 17: // Add to pending
			if (selectedEntry != null) {

				if (pendingEntries == null) {
					pendingEntries = new Vector();
				}
				pendingEntries.addElement(selectedEntry);
			}
			break;

		case 18: // Send pending entries
			// Copies the queue into an array and appends each entry to the static buddies list
			// before sending. resetState then empties the queue, and the screen closes.
			ListItem2[] pendingArray = new ListItem2[pendingEntries.size()];

			int i;
			for (i = 0; i < pendingArray.length; ++i) {
				ListItem2 entry;
				buddies.addElement(entry = (ListItem2) pendingEntries
						.elementAt(i));
				pendingArray[i] = entry;
			}

			Bounds.sendRecords(pendingArray);
			resetState();
			goBack((Screen)null);
			break;

		case 0: // Action menu
			// Reads the current list selection so that the menu commands act on it.
			selectedEntry = getSelectedEntry();
			menuItems = new Vector();
			switch (screenMode)
			{
			case 1: // Buddy list mode
				menuItems.addElement(new Command2(19, Strings2.getString(63),
						this));
				menuItems.addElement(new Command2(22, Strings2.getString(70),
						this));
				menuItems.addElement(new Command2(15, Strings2.getString(54),
						CommandDialogs.listener));
				menuItems.addElement(new Command2(13, Strings2.getString(169),
						this));
				break;
			}
			showMenu(menuItems, 0);
			return;

		case 23: // Entry menu
			selectedEntry = getSelectedEntry();
			// The entry menu opens only when the selection maps to an entry.
			if (selectedEntry == null) {
				break;
			}

			menuItems = new Vector();
			menuItems.addElement(new Command2(2, Strings2.getString(53),
					this));
			menuItems.addElement(new Command2(3, Strings2.getString(65),
					this));

			switch (screenMode)
			{
			case 1: // Buddy list mode
				menuItems.addElement(new Command2(17, Strings2.getString(249),
						this));
				break;
			}

			showMenu(menuItems, 2);
			return;
		}
	}

	/**
	 * Sets the static defaults; clears nulls buddies and buddyIcons, so this must run again before
	 * they are used.
	 */
	public static void cinitclone() {
		screenMode = 1;
		buddies = new Vector();
		buddyIcons = new Hashtable();
	}

	public final void clearBackground() {
		// 16777215 is 0xFFFFFF, which fills the whole display with white.
		Display2.graphics.setColor(16777215);
		Display2.graphics.fillRect(0, 0, Display2.displayWidth,
				Display2.displayHeight);
	}

	private void updateTitle() {
		// Only mode 1 sets the caption; in any other mode the previous caption stays.
		switch (screenMode) {
		case 1: // Buddy list mode
			caption = Strings2.getString(23);
			break;
		}
	}

	public final void setEntries(Vector newEntries) {
		updateTitle();
		int entryCount = newEntries.size();

		/* Replace listView with the new one */
		fireBack(this.listView); // Old
		listView = new Container(0, Display2.displayHeight, Display2.displayWidth, Display2.displayHeight
							- Config.topMargin - Config.bottomMargin);
		listView.marginTop = Config.topMargin;
		entries = newEntries;

		int itemsToShow = 0;
		// Exactly 21 entries means a next page exists. The 21st is removed from the shared Vector,
		// so entries and list items both hold 20; with 21 received, 20 rows show and the Next
		// button is added.
		if (entryCount == 21) {
			itemsToShow = 20;
			newEntries.removeElementAt(20); // Remove extra
		} else {
			itemsToShow = entryCount;
		}

		int i = 0;
		for (; i < itemsToShow; ++i) {
			InfoPanel infoPanel;
			ListItem2 entry = (ListItem2) newEntries.elementAt(i);
			// Registers each shown entry's id and name in buddyIcons.
			CommandDialogs.registerBuddy(buddyIcons, entry.id, entry.name);
			(infoPanel = new InfoPanel(entry, 0, 0,
					listView.width - (listView.padX + listView.padY << 1),
					Config.itemHeight + Config.edgeMargin)).font = Resources.font;
			infoPanel.highlightColor = Resources2.highlightColor;
			infoPanel.frameImage = Resources.frameImage;
			infoPanel.iconImage = Resources.iconImage;
			infoPanel.action = new Command2(23, Strings2.getString(10),
					this);
			listView.addItem(infoPanel, false);
		}

		if (screenMode == 1) {
			IconItem nextButton = new IconItem(">>>");
			nextButton.alignment = 17;
			nextButton.setBounds(Display2.displayWidth - 70 - Config.edgeMargin,
					0, 70, 25);
			nextButton.action = new Command2(20, "", this);
			nextButton.focusColor = -13538619;
			IconItem prevButton = new IconItem("<<<");
			prevButton.alignment = 17;
			prevButton.setBounds(Config.edgeMargin, 0, 70, 25);
			prevButton.action = new Command2(21, "", this);
			prevButton.focusColor = -13538619;
			Scroller pageLabel;
			(pageLabel = new Scroller(new StringBuffer().append(
					Strings2.getString(271)).append("-").append(
					screenMode == 1 ? pageIndex + 1 : 1).toString()))
					.setBounds(0, 0, Display2.displayWidth, 25);
			pageLabel.alignment = 17;
			pageLabel.font = Resources.font;
			Container buttonRow = new Container(0, 0, 70, 25);
			 int pageNum = screenMode == 1 ? pageIndex : 1;
			// Despite the name, this is set when either navigation button is added.
			int hasPrevious = 0;

			if (pageNum > 0) {
				buttonRow.addItem(prevButton, false);
				hasPrevious = 1;
			}

			if (screenMode == 1) {
				if (entryCount == 21) {
					buttonRow.addItem(nextButton, false);
					hasPrevious = 1;
				}
			} else if (entryCount == 21) {
				buttonRow.addItem(nextButton, false);
				hasPrevious = 1;
			}

			// The page label and button row are added only when at least one button exists, so a
			// single first page shows neither.
			if (hasPrevious != 0) {
				buttonRow.addItem(pageLabel, false);
				listView.addItem(buttonRow, false);
			}
		}

		listView.padY = listView.scrollY = 0;
		listView.focusWrap = true;
		listView.autoScroll = true;
		listView.refresh(1);
		// Focus goes to the first item only when there is at least one entry.
		if (screenMode == 1 && entryCount > 0) {
			listView.setSelectable(true);
			listView.getItem(0).focus();
		}

		fireAltAction(listView);
		listView.focus();
	}

	 /**
	  * Returns null when there are no entries or when the selected index falls outside entries,
	  * for example when the navigation row is selected.
	  */
	 private ListItem2 getSelectedEntry() {
		if (entries.isEmpty()) {
			return null;
		}

		 int selectedIndex;
		 if ((selectedIndex =
		 listView.getSelectedIndex()) >= 0 && selectedIndex <
		 entries.size()) {
			 return (ListItem2) entries.elementAt(selectedIndex);
		 }
		 return null;
	}

	public final void removeEntry(int targetId) {
		ListItem2 entry;
		if (entries != null) {
			int size = entries.size();
			int i = 0;
			for (; i < size; ++i) {
				// Stops at the first matching id; the list item at the same index is removed,
				// which relies on entries and items staying aligned.
				if ((entry = (ListItem2) entries.elementAt(i)).id == targetId) {
					entries.removeElementAt(i);
					listView.removeItem(listView.getItem(i));
					listView.refresh(1);
					break;
				}
			}
		}

		// The id is sent by sendRecordIds whether or not it was found locally.
		ListItem2 removal = new ListItem2();
		removal.id = targetId;
		Bounds.sendRecordIds(new ListItem2[] { removal });
	}

	private void resetState() {
		screenMode = 1;
		pageIndex = 0;
		if (pendingEntries != null) {
			pendingEntries.removeAllElements();
		}
		if (entries != null) {
			entries.removeAllElements();
		}
	}

	public final static void clearBuddies() {
		buddies.removeAllElements();
		buddyIcons.clear();
	}

	public final static void resetSelection() {
		// Installs a fresh BuddyListHandler as PendingRequest.errorHandler; both page-request
		// paths call this before requesting.
		PendingRequest.errorHandler = new BuddyListHandler();
	}

	public final static void clears() {
		// Leaves buddies and buddyIcons null, so clearBuddies or any use of buddies fails until
		// cinitclone runs again.
		screenMode = 0;
		pageIndex = 0;
		buddies = null;
		buddyIcons = null;
	}

}
