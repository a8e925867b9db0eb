/*
 * Holds one UI screen: a root container, optional bottom command slots, a stack of popup dialogs,
 * a selection menu and an input field. It also keeps static state shared by all screens:
 * navigation history, backdrop image, toast and animation timers. Key and pointer input go to the
 * topmost layer chosen by getActiveLayer (menu, then popup, then root). The slot commands loop
 * back through handleEvent into handleKey, so touch and keys share one path. render paints root,
 * popups and menu in that order, while tick updates them and drops finished animations. cinitclone
 * must have created history and timers before any screen switches, renders or ticks.
 */
package app.ui;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen implements ActionHandler, Drawable {
	/**
	 * Screens left by a pushing switchTo and popped by goBack; shared by every screen.
	 */
	private static Stack history;
	public String title;
	public Command2 leftCommand;
	public Command2 rightCommand;
	public Command2 fallbackCommand;
	private ListItem leftSlot;
	private ListItem centerSlot;
	private ListItem rightSlot;
	/**
	 * One backdrop image shared by all screens. It is built lazily and dropped by relayout, so it
	 * matches the current screen width.
	 */
	public static Image backdrop;
	public TextField inputField;
	public SelectionMenu menu;
	public Container root;
	public boolean isActive;
	public Font font;
	/**
	 * When set, receives every drag and the next release directly, bypassing the focused child;
	 * onRelease clears it.
	 */
	public ListItem pendingTarget;
	/**
	 * The topmost dialog, kept equal to the last element of popups by pushPopup and removePopup.
	 */
	public static Dialog activePopup;
	private static Vector popups;
	public static Scroller toast;
	/**
	 * Animations stepped by tick and drawn by render; tick removes each one once it stops running.
	 */
	public static Vector timers;
	/**
	 * True only for screens built with the bottom slots, which guards access to those slots in
	 * relayout and render.
	 */
	private boolean isBuilt;
	public String caption;

	public Screen() {
		this(false);
	}

	/**
	 * With layout true, builds the full-screen root, the shared backdrop and three hidden bottom
	 * slots, each a third of the width. The slot commands carry codes 0, 1 and 2 and are handled
	 * by this screen's handleEvent. Without layout, root and the slots stay null.
	 */
	public Screen(boolean layout) {
		isActive = false;
		isBuilt = false;
		if (layout) {
			root = new Container(0, 0, Display2.screenWidth,
					Display2.screenHeight);
			isBuilt = true;
			buildBackdrop();
			leftSlot = new ListItem();
			leftSlot.setBounds(0, Display2.screenHeight - Config.bottomBarHeight,
					Display2.screenWidth / 3, Config.bottomBarHeight);
			centerSlot = new ListItem();
			centerSlot.setBounds(Display2.screenWidth / 3, Display2.screenHeight
					- Config.bottomBarHeight, Display2.screenWidth / 3,
					Config.bottomBarHeight);
			rightSlot = new ListItem();
			rightSlot.setBounds(Display2.screenWidth * 2 / 3, Display2.screenHeight
					- Config.bottomBarHeight, Display2.screenWidth / 3,
					Config.bottomBarHeight);
			this.leftSlot.command = new Command2(0, "", (ActionHandler) this);
			this.centerSlot.command = new Command2(1, "",(ActionHandler) this);
			this.rightSlot.command = new Command2(2, "", (ActionHandler) this);
			this.leftSlot.visible = false;
			this.centerSlot.visible = false;
			this.rightSlot.visible = false;
		}

		font = Resources2.defaultFont;
	}

	/**
	 * Re-fits root and the slots after the screen size changes, then discards and rebuilds the
	 * shared backdrop at the new size.
	 */
	public void relayout() {
		if (root != null) {
			root.width = Display2.screenWidth;
			root.height = Display2.screenHeight;
			if (isBuilt) {
				leftSlot.width = centerSlot.width = rightSlot.width = Display2.slotWidth;
				leftSlot.height = centerSlot.height = rightSlot.height = Display2.slotWidth;
				centerSlot.x = Display2.slotWidth;
				rightSlot.x = Display2.rightSlotX;
				leftSlot.y = centerSlot.y = rightSlot.y = Display2.screenHeight
						- Config.bottomBarHeight;
			}
		}
		backdrop = null;
		buildBackdrop();
	}

	public final void navigate(int direction) {
		this.switchTo(direction, false);
	}

	/**
	 * Makes this the current screen. If it was not already current, direction -1 places root one
	 * screen width to the left, 1 places it one width to the right, and any other value leaves
	 * root where it is.
	 */
	public final void switchTo(int direction, boolean push) {
		if (Display2.getCurrent() != this) {
			switch (direction) {
			case -1:
				if (root != null)
					root.x = -Display2.screenWidth;
				break;
			case 1:
				root.x = Display2.screenWidth;
				break;

			default:
				break;
			}
			if (push) {
				// Pushes the outgoing screen when history is empty, when the top of history is not
				// that screen, or when the top's title equals the current title. Its menu is
				// closed first, so the screen returns without one.
				if (history.empty()
						|| history.peek() != (Screen) Display2.getCurrent()
						|| ((Screen) history.peek()).title.equals(((Screen) Display2
								.getCurrent()).title)) {
					if (((Screen) Display2.getCurrent()).menu != null) {
						((Screen) Display2.getCurrent()).hideMenu();
					}
					history.push(Display2.getCurrent());
				}
			}
		}

		ImageCache.clearCaches();
		Display2.setCurrent(this);
		if (popups != null && !popups.isEmpty()) {
			int j = popups.size();
			// Walks backwards so that removing a dialog does not shift the ones still to be
			// checked. Dialogs whose shown flag is false are dropped on arrival.
			while (--j >= 0) {
				if (!((Dialog) popups.elementAt(j)).shown) {
					removePopup((Dialog) popups.elementAt(j));
				}
			}
		}
	}

	/**
	 * Returns to the most recently pushed screen without pushing the current one. With an empty
	 * history nothing happens.
	 */
	public static void goBack(Screen caller) {
		if (!history.empty()) {
			Screen oldScreen = (Screen) history.pop();
			oldScreen.switchTo(-1, false);
		}

	}

	/**
	 * Paints the gradient panel, then draws a black top line over a line in Config.lineColor.
	 */
	private static void buildBackdrop() {
		if (backdrop == null) {
			backdrop = Image.createImage(Display2.screenWidth,
					Config.backdropHeight);
			Graphics g = backdrop.getGraphics();
			// Shading is switched off only for this panel and restored right after, because the
			// flag is static on ImageCache.
			ImageCache.shadeEnabled = false;
			ImageCache.paintFilledPanel(g, Config.gradientX, Config.gradientY,
					0, 0, Display2.screenWidth, Config.backdropHeight, 0, -10,
					Display2.screenWidth, 10 + Config.backdropHeight);
			ImageCache.shadeEnabled = true;

			g.setColor(0);
			g.drawLine(0, 0, Display2.screenWidth, 0);
			g.setColor(Config.lineColor);
			g.drawLine(0, 1, Display2.screenWidth, 1);
		}
	}

	public void render() {
		// Resets any translation left by earlier painting back to the origin and clips to the full
		// screen before drawing.
		Display2.graphics.translate(-Display2.graphics.getTranslateX(),
				-Display2.graphics.getTranslateY());
		Display2.graphics.setClip(0, 0, Display2.screenWidth,
				Display2.screenHeight);
		this.clearBackground();
		this.paintChildren();
		if (caption != null)
			Config.setFooterText(caption);
		if (toast != null)
			toast.paint();
		if (isBuilt) {
			Config.setCurrentScreen(this);
		}
		Animation timer;
		// Running animations draw with the bottom bar clipped off; the full clip is restored
		// afterwards.
		for (int i = 0; i < timers.size(); i++) {
			timer = (Animation) timers.elementAt(i);
			if (timer != null && timer.running) {
				Display2.graphics.setClip(0, 0, Display2.screenWidth,
						Display2.screenHeight - Config.bottomBarHeight);
				timer.advance();
			}
		}
		Display2.graphics.setClip(0, 0, Display2.screenWidth,
				Display2.screenHeight);
	}

	/**
	 * Paint order sets the stacking: root first, then popups from oldest to newest, then the menu
	 * on top.
	 */
	public void paintChildren() {
		if (root != null)
			root.paint();
		if (popups != null && !popups.isEmpty()) {
			int i = popups.size();
			for (int j = 0; j < i; j++) {
				// Re-checks the size on each pass, so the loop stays in bounds if popups shrinks
				// while painting.
				if (j < popups.size())
					((Dialog) popups.elementAt(j)).paint();
			}

		}

		if (menu != null)
			menu.paint();

	}

	public void tick() {
		if (root != null) {
			root.update();
		}
		if (activePopup != null) {
			activePopup.update();
		}
		if (toast != null) {
			toast.update();
		}
		Animation timer;
		// The index advances only past animations that are still running. When one is removed, the
		// next slides into the same index, so none is skipped.
		for (int i = 0; i < timers.size();) {
			timer = (Animation) timers.elementAt(i);
			if (timer != null && timer.running) {
				timer.update(System.currentTimeMillis());
			}
			// finished animations are removed from the list
			if (timer.running) {
				i++;
				continue;
			}

			timers.removeElement(timer);
		}
	}

	/**
	 * Returns true when the key was consumed. Select and back fire on event type 0, while the alt
	 * action and the toast command fire on type 1.
	 */
	public boolean handleKey(int eventType, int keyCode) {
		// Xu ly toast truoc
		if (toast != null && toast.command != null
				&& keyCode == ((Integer) toast.command.data).intValue()) {
			if (eventType == 1) {
				toast.command.run(new Command2[] { toast.command });
			}
			return true;
		}
		// Key -5 acts only while no menu is open; with a menu open it falls through to the menu as
		// the active layer. Keys -6 and -7 are consumed for every event type but act only on type
		// 0.
		if (eventType == 1 && keyCode == -5 && menu == null) {
			fireAltAction(getActiveLayer());
			return true;
		} else if (keyCode == -6) {
			if (eventType == 0) {
				fireSelect(getActiveLayer());
			}
			return true;
		} else if (keyCode == -7) {
			if (eventType == 0) {
				fireBack(getActiveLayer());
			}
			return true;
		}
		Container active;
		// Any other key goes to the active layer's own key handling.
		if ((active = getActiveLayer()) != null) {
			return active.handleKey(eventType, keyCode);
		}
		return false;
	}

	public void clearBackground() {
		Display2.graphics.setColor(Config.backgroundColor);
		Display2.graphics.fillRect(0, 0, Display2.screenWidth,
				Display2.screenHeight);
	}

	public final void setCaption(String text) {
		caption = text;
	}

	public final void onPress(int x, int y) {
		// Bottom slots take priority over content and only mark themselves pressed; the action
		// fires on release inside the same slot.
		if (leftSlot != null && leftSlot.contains(x, y)) {
			leftSlot.pressed = true;
		} else if (centerSlot != null && centerSlot.contains(x, y)) {
			centerSlot.pressed = true;
		} else if (rightSlot != null && rightSlot.contains(x, y)) {
			rightSlot.pressed = true;
		} else {
			Container active;
			if ((active = getActiveLayer()) != null) {
				active.onPress(x, y);
				// A press outside an open menu still reaches the menu first, and then closes it
				// through SelectionMenu.goBack.
				if (menu != null && !menu.contains(x, y)) {
					SelectionMenu.goBack();
				}
			}
		}

	}

	public final void onDrag(int x, int y) {
		// Drags go to pendingTarget if it is set; otherwise they go to the focused child of the
		// topmost of popup, menu or root.
		if (pendingTarget != null) {
			pendingTarget.onDrag(x, y);
		} else {
			ListItem drop = null;
			if (activePopup != null) {
				drop = activePopup.getFocusedChild(true);
			} else if (menu != null) {
				drop = menu.getFocusedChild(true);
			} else if (root != null) {
				drop = root.getFocusedChild(true);
			}
			if (drop != null) {
				drop.onDrag(x, y);
			}
		}
	}

	public final void onRelease(int x, int y) {
		Container active;
		ListItem child;
		// A slot fires only when it was pressed and the release is still inside it, so dragging
		// off a slot cancels its action.
		if (leftSlot != null && leftSlot.pressed && leftSlot.contains(x, y)) {
			leftSlot.pressed = false;
			fireSelect(getActiveLayer());
		} else if (centerSlot != null && centerSlot.pressed && centerSlot.contains(x, y)) {
			fireAltAction(getActiveLayer());
		} else if (rightSlot != null && rightSlot.pressed && rightSlot.contains(x, y)) {
			rightSlot.pressed = false;
			fireBack(getActiveLayer());
		} else {
			// pendingTarget gets exactly one release and is then cleared.
			if (pendingTarget != null) {
				pendingTarget.onRelease(x, y);
				pendingTarget = null;
			} else {
				if ((active = getActiveLayer()) != null
						&& (child = active.getFocusedChild(true)) != null) {
					child.onRelease(x, y);
				}
			}
		}

	}

	/**
	 * Runs the first available of: the focused child's command, the container's selectCommand when
	 * nothing is focused, or leftCommand when neither a popup nor a menu is open. A focused child
	 * without a command falls through to leftCommand. Each command receives an array of the
	 * command and its source.
	 */
	private void fireSelect(Container container) {
		if (container != null) {
			ListItem child = container.getFocusedChild(true);
			if (child != null) {
				child.pressed = false;
				Command2 cmd = child.getCommand();
				if (cmd != null) {
					cmd.run(new Object[] { cmd, child });
					return;
				}
			} else if (container.selectCommand != null) {
				container.selectCommand.run(new Object[] {
						container.selectCommand, container });
				return;
			}
		}
		if (activePopup == null && menu == null && leftCommand != null) {
			leftCommand.run(new Object[] { leftCommand, leftSlot });
		}
	}

	/**
	 * Uses the same fallback order as fireSelect, with the child's select command and the
	 * container's command, closing any open menu before running. The last resort is rightCommand,
	 * sent with the center slot as source, and it is skipped only while a popup is open.
	 */
	private void fireAltAction(Container container) {
		if (container != null) {
			ListItem child = container.getFocusedChild(true);
			if (child != null) {
				child.pressed = false;
				Command2 cmd = child.getSelectCommand();
				if (cmd != null) {
					if (menu != null) {
						System.out.println(toString()+"Hide menu khi focus");
						hideMenu();						
					}
					cmd.run(new Object[] { cmd, child });
					return;
				}
				
			} else if (container.command != null) {
				if (menu != null)
					hideMenu();
				container.command.run(new Object[] { container.command,
						container });
				return;
			}
		}
		if (activePopup == null && rightCommand != null) {
			rightCommand.run(new Object[] { rightCommand, centerSlot });
		}
	}

	/**
	 * Mirrors fireSelect with back commands, ending with fallbackCommand and the right slot when
	 * no popup is active.
	 */
	private void fireBack(Container container) {
		if (container != null) {
			ListItem child = container.getFocusedChild(true);
			if (child != null) {
				child.pressed = false;
				Command2 cmd = child.getBackCommand();
				if (cmd != null) {
					cmd.run(new Object[] { cmd, child });
					return;
				}
			} else if (container.backCommand != null) {
				container.backCommand.run(new Object[] { container.backCommand,
						container });
				return;
			}
		}
		if (activePopup == null && fallbackCommand != null) {
			fallbackCommand.run(new Object[] { fallbackCommand, rightSlot });
		}
	}

	public final void showMenu(Vector items, int flatIndex) {
		// Ignores null or empty lists. The first call creates the menu, anchors it to root's
		// focused child and inserts it into root. Later calls only replace its entries and set
		// skipActivate.
		if (items == null || items.isEmpty())
			return;
		if (menu == null) {
			menu = new SelectionMenu();
			menu.scroller = root.getFocusedChild(true);
			menu.setEntries(items, flatIndex);
			root.insertChild(menu, false);
			menu.repaint();
		} else {
			menu.setEntries(items, flatIndex);
			menu.skipActivate = true;
		}
	}

	public final void hideMenu() {
		// Detaches the menu, then repaints its anchor item only when that item is still active and
		// no popup covers it.
		root.removeChild(menu);
		if (menu != null && menu.scroller != null
				&& ((ListItem) menu.scroller).active && activePopup == null) {
			menu.scroller.repaint();
		}
		menu = null;
	}

	// lays out each visible container along the chain with the bounds of the item before it
	private void updateBounds(ListItem context) {
		ListItem current;
		for (ListItem item = context;; item = current) {
			current = item.next;
			if (current == null)
				break;
			if (current.isVisible()) {
				if (current instanceof Container) {
					Container container = (Container) current;
					ListItem item3 = item;
					container.layout(item3.x, item3.y, item3.width, item3.height);
				}
			}
		}

	}

	public final void setFocus(ListItem widget) {
		// Moves focus to widget within the top popup or root. The previous focus holder is
		// unfocused unless it is the container itself. Every Container reached through widget's
		// next chain then records widget as its focusedChild, and the chain is laid out from
		// widget before widget.onShow runs.
		if (widget == null) {
			return;
		}
		Container active;
		if ((active = (activePopup == null ? root : activePopup)) != null) {
			ListItem old;
			if ((old = active.getFocusedChild(true)) != active) {
				old.setFocused(false);
			}
			if (widget != null) {
				widget.setFocused(true);
				ListItem oldFocused = old;
				ListItem newFocused = widget;
				Screen screen = this;
				ListItem item3 = widget;
				for (ListItem item4 = widget.next; item4 != null; item4 = item4.next) {
					if (item4 instanceof Container) {
						((Container) item4).focusedChild = item3;
					}
				}

				if (oldFocused != null) {
					oldFocused.invalidate();
				}
				if (newFocused != null) {
					screen.updateBounds(newFocused);
					newFocused.onShow();
				}
				
			}
		}
	}

	public final void pushPopup(Dialog popup) {
		if (popups == null) {
			popups = new Vector();
		}
		// The popup remembers root's focused item as its parent, and that item loses focus unless
		// it is root itself.
		popup.parent = root.getFocusedChild(true);
		if (popup.parent != root) {
			popup.parent.setFocused(false);
		}
		popups.addElement(popup);

		activePopup = popup;

		// Repaints the first that exists of: the popup's focused child, its first button, or the
		// popup itself.
		if (popup.focusedChild != null) {
			popup.focusedChild.repaint();
		} else if (popup.buttons.length > 0) {
			popup.buttons[0].repaint();
		} else {
			popup.repaint();
		}
	}

	public final void closePopup() {
		this.removePopup(activePopup);
	}

	public final void removePopup(Dialog popup) {
		// After removal, the newest remaining dialog becomes active. With none left, activePopup
		// is cleared and the repaint goes back to root's focus target.
		if (popup == null || popups == null || popups.isEmpty())
			return;
		popups.removeElement(popup);
		if (popups.isEmpty()) {
			activePopup = null;
			if (root != null) {
				root.getFocusTarget().repaint();
			}
		} else {
			activePopup = (Dialog) popups.lastElement();
			activePopup.getFocusTarget().repaint();
		}
	}

	/**
	 * This method remove all of the popups on the stack.
	 */
	public final void clearPopups() {
		// Does nothing when root is null, even if popups exist.
		if (root != null && popups != null && !popups.isEmpty()) {
			for (int i = 0; i < popups.size(); i++) {
				popups.elementAt(i);
			}
			popups.removeAllElements();
			activePopup = null;
			root.getFocusTarget().repaint();
		}
	}

	public boolean dispatchKey(int key) {
		// Feeds a raw key to a focused text field in the active popup or in root. Without a
		// focused text field, only positive keys reach inputField, and only when no popup or menu
		// is open. With a popup active, other keys return false.
		if (activePopup != null) {
			ListItem item;
			if ((item = activePopup.getFocusedChild(true)) instanceof TextField) {
				return item.handleKey(0, key);
			}
		} else if (root != null) {
			ListItem item;
			if ((item = root.getFocusedChild(true)) instanceof TextField) {
				boolean option;
				return option = item.handleKey(0, key);
			}
			if (inputField != null && activePopup == null && menu == null
					&& key > 0) {
				return inputField.handleKey(0, key);
			}
		}
		return false;
	}

	public void refreshPopup() {
		// Makes the active popup non-cancelable and redraws it.
		if (activePopup != null) {
			((Dialog) activePopup).cancelable = false;
			activePopup.repaint();
		}
	}

	public final void setActiveChild(ListItem widget) {
		if (root != null) {
			root.insertChild(widget, false);
		}
	}

	public final void removeChild(ListItem widget) {
		if (root != null) {
			root.removeChild(widget);
		}
	}

	public final void addChild(ListItem widget) {
		root.addChild(widget);
	}

	/**
	 * shows a tooltip
	 */
	public static void showToast(String text) {
		// The font choice follows Config.fontMode; mode 0 uses Scroller's text-only constructor.
		if (Config.fontMode == 0)
			toast = new Scroller(text);
		else {
			toast = new Scroller(text, Resources2.defaultFont);
		}
		toast.scrollSpeed = Config.scrollSpeed;
		toast.scrollDelay = 1;
		toast.loops = 1;
		toast.setBounds(0, 0, Display2.screenWidth, Config.toastHeight);
		// Starts just above the top edge, one toast height up.
		toast.y = -toast.height;
		toast.updateScrollRange(1000L);
	}

	public final void initInput(boolean emailMode) {
		// Places the field full width, one bottom-bar height above the bottom bar. Its command
		// (-2) submits the text and its select command (-3) opens the input menu; both are handled
		// by this screen.
		inputField = new TextField(0, Display2.screenHeight
				- Config.bottomBarHeight * 2, Display2.screenWidth,
				Config.bottomBarHeight);
		inputField.command = new Command2(-2, (String) Strings.get(1), this);
		inputField.selectCommand = new Command2(-3, (String) Strings.get(16),
				this);
		((TextField) inputField).editing = false;
		inputField.listener = this;
	}

	/**
	 * Hook for subclasses; receives trimmed, non-empty text on submit.
	 */
	public void onInputSubmit(String text) {
	}

	public void handleEvent(Object args) {
		// Dispatches by the code of the command in args[0].
		switch(((Command2) ((Object[]) args)[0]).code) {
		case -6: // show or hide the input field
			// Hides an empty field that is shown, and shows a non-empty field that is hidden,
			// opening the keyboard for a field masked with "*". An empty hidden field or a
			// non-empty shown field is left as is.
			if (inputField.getText().length() == 0
					&& root.hasChild(inputField)) {
				((TextField) inputField).editing = false;
				removeChild(inputField);
				return;
			}
			if (inputField.getText().length() > 0
					&& !root.hasChild(inputField)) {
				((TextField) inputField).editing = true;
				setActiveChild(inputField);
				inputField.repaint();
				if ("*".equals(((TextField) inputField).mask)) {
					new Keyboard((TextField) inputField).show(false);
					((TextField) inputField).refresh();
				}
			}
			break;
		case -5:
			new Keyboard((TextField) inputField).show(false);
			return;
		// There is no break, so after submitting, control falls into case -4, which removes and
		// clears the field.
		case -2: { // submit the text, then clear the field
			String text = inputField.getText().trim();
			if (text.length() > 0) {
				onInputSubmit(text);
			}
		}
		case -4: // Clear input field
			removeChild(inputField);
			inputField.setText("");
			((TextField) inputField).editing = false;
			return;
		case -3: {
			// Opens a two-entry menu whose commands come back here as -5 (keyboard) and -4
			// (clear).
			Vector items = new Vector(2);
			items.addElement(new Command2(-5, (String) Strings.get(17), this));
			items.addElement(new Command2(-4, (String) Strings.get(2), this));
			showMenu(items, 0);
			return;
		}
		// Slot commands replay key codes so touch follows the same paths as keys: left as -6 on
		// type 0, center as -5 on type 1, right as -7 on type 0.
		case 0: // left slot
			handleKey(0, -6);
			return;
		case 1: // center slot
			handleKey(1, -5);
			return;
		case 2: // right slot
			handleKey(0, -7);
			return;
		default:
			break;
		}
	}

	/**
	 * Gets the current active layer
	 */
	public final Container getActiveLayer() {
		// Priority is menu, then popup, then root; the result is null only when all three are
		// null.
		Container active = null;
		if (menu != null) {
			active = menu;
		} else if (activePopup != null) {
			active = activePopup;
		} else if (root != null) {
			active = root;
		}
		return active;
	}

	public final ListItem getRootWidget(boolean deep) {
		// Returns root's deepest focused item, whatever deep is.
		return root.getFocusedChild(true);
	}

	public final void layoutRoot() {
		root.layoutRoot();
	}

	// Initialization
	static {
		Static.regClass(48);
		cinitclone();
	}

	public static void cinitclone() {
		// Creates the shared history stack and timer list, which render, tick and switchTo read.
		history = new Stack();
		timers = new Vector();
	}

	public static void clears() {
		// Drops all static state. cinitclone must run again before any screen is switched,
		// rendered or ticked.
		history = null;
		backdrop = null;
		activePopup = null;
		popups = null;
		toast = null;
		timers = null;
	}
}
