/*
 * Base screen that owns a root component container, optional soft-key hit areas, an optional menu
 * and a shared popup stack, and routes input to whichever of these is active. Much of the state is
 * static and shared by every screen: the back stack, popups, currentPopup, the message banner, the
 * timed animators and the bottom background strip. The static initializer calls cinitclone, and
 * clears nulls the same fields. Soft-key actions resolve through fireLeft, fireCenter and
 * fireRight, which try the focused widget's command first, then the container's, then the screen's
 * own. drawScreen and tick then render and advance the root, the popups, the menu, the banner and
 * the running animators.
 */
package game;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for all screens.
 */
public class NavigableScreen implements Callback, Drawable {
    /**
     * Holds screens pushed by showScreen when notify is true, and goBack pops them.
     */
    private static Stack screenStack; /* Screen stack */
    public String name; /* Screen name */
    public Command2 leftCommand; /* Left soft key command */
    public Command2 centerCommand; /* Center soft key command */
    public Command2 rightCommand; /* Right soft key command */
    private Widget leftButton; /* Left soft key button */
    private Widget centerButton; /* Center soft key button */
    private Widget rightButton; /* Right soft key button */
    public static Image backgroundImage; /* The background image */
    public InputField inputField;
    public MenuList menu;
    /**
     * Stays null unless the owning constructor or a subclass creates it, so most methods check it
     * first.
     */
    public ComponentContainer rootContainer;
    public boolean needsRedraw = false; /* Request redraw */
    public Font theme;
    /**
     * When set, pointer drags and the next release go straight to this widget, and releasePointer
     * clears it after that one release.
     */
    public Widget pressedComponent; /* The component that receives pointer drags and releases */
    /**
     * pushPopup and removePopup keep this equal to the last element of popups, or null once popups
     * is empty.
     */
    public static BaseScreen currentPopup; /* The current popup */
    private static Vector popups; /* The popup vector */
    /**
     * The Integer data of the banner's command is the key code that handleKey treats as the banner
     * shortcut.
     */
    public static TextLabel messageBanner; /* The system message */
    /**
     * Holds Animator entries, and tick drops each one as soon as it stops running.
     */
    public static Vector timedTasks; /* The timed task vector */
    /**
     * True only when the constructor built the root and the buttons. It gates button layout in
     * layoutComponents and Layout.setActive in drawScreen.
     */
    private boolean ownsRootLayout = false; /* Owns the root layout */
    public String statusText; /* The current status text */

    static {
        Static.regClass(48);
        // Creates the back stack and the task vector before any instance exists, because
        // showScreen, tick and drawScreen use them without null checks.
        cinitclone();
    }

    /**
     * Instantiates a new game.NavigableScreen screen.
     */
    public NavigableScreen() {
        this(false);
    }

    /**
     * Instantiates a new game.NavigableScreen screen and creates the root layout
     *
     * @param ownsRootLayout whether the root layout and soft key buttons are created
     */
    public NavigableScreen(boolean ownsRootLayout) {
        // With false, rootContainer and the three buttons stay null, so pointer hit tests skip the
        // buttons.
        if (ownsRootLayout) {
            this.rootContainer = new ComponentContainer(0, 0, Display2.width, Display2.height);
            this.ownsRootLayout = true;
            createBackground();
            leftButton = new Widget();
            // The three buttons split the bottom row into equal thirds. For example, width 240,
            // height 320 and buttonHeight 30 give x values 0, 80 and 160 at y 290, each 80 wide.
            leftButton.setBounds(0, Display2.height - Layout.buttonHeight, Display2.width / 3, Layout.buttonHeight);
            centerButton = new Widget();
            centerButton.setBounds(Display2.width / 3, Display2.height - Layout.buttonHeight, Display2.width / 3, Layout.buttonHeight);
            rightButton = new Widget();
            rightButton.setBounds((Display2.width * 2) / 3, Display2.height - Layout.buttonHeight, Display2.width / 3, Layout.buttonHeight);
            // Command types 0, 1 and 2 reach handle, which feeds them back into handleKey as keys
            // -6, -5 and -7.
            leftButton.command = new Command2(0, "", this);
            centerButton.command = new Command2(1, "", this);
            rightButton.command = new Command2(2, "", this);
            // The buttons start hidden, but pressPointer and releasePointer still hit-test them
            // with contains.
            leftButton.visible = false;
            centerButton.visible = false;
            rightButton.visible = false;
        }
        this.theme = Resources.mainFont;
    }

    /**
     * Layout the components in this screen
     */
    public void layoutComponents() {
        if (this.rootContainer != null) {
            this.rootContainer.width = Display2.width;
            this.rootContainer.height = Display2.height;
            if (this.ownsRootLayout) {
                this.leftButton.width = this.centerButton.width = this.rightButton.width = Display2.pad;
                this.leftButton.height = this.centerButton.height = this.rightButton.height = Display2.pad;
                this.centerButton.x = Display2.pad;
                this.rightButton.x = Display2.padRight;
                this.leftButton.y = this.centerButton.y = this.rightButton.y = Display2.height - Layout.buttonHeight;
            }
        }
        // Nulling the shared image makes createBackground redraw the strip at the current display
        // width, since it only builds when the image is null.
        backgroundImage = null;
        createBackground();
    }

    /**
     * Show this screen with a slide animation
     *
     * @param direction -1 slides in from the left, 1 from the right
     */
    public final void slideView(int direction) {
        showScreen(direction, false);
    }

    /**
     * Show this screen
     *
     * @param direction -1 slides in from the left, 1 from the right
     * @param notify    if true, the current screen is pushed onto the back stack
     */
    public final void showScreen(int direction, boolean notify) {
        // The slide offset and the stack push happen only when switching away from another screen.
        // Showing the current screen again skips straight to clearing caches and pruning popups.
        if (Display2.current != this) {
            switch (direction) {
                case -1:
                    // Direction -1 places the root one display width to the left and 1 one width
                    // to the right. Any other value leaves x unchanged.
                    if (rootContainer != null)
                        this.rootContainer.x = -Display2.width;
                    break;
                case 1:
                    if (rootContainer != null)
                        this.rootContainer.x = Display2.width;
                    break;
                default:
                    break;
            }

            // The outgoing screen is pushed only if the stack is empty or its top is not already
            // that screen, which prevents duplicate entries. Any open menu on that screen is
            // hidden before it is stored.
            if (notify && (screenStack.empty() || screenStack.peek() != Display2.current)) {
                if (((NavigableScreen) Display2.current).menu != null) {
                    ((NavigableScreen) Display2.current).hideMenu();
                }
                screenStack.push(Display2.current);
            }
        }
        ImageCache.clearCaches();
        Display2.setCurrent(this);
        if (popups != null && !popups.isEmpty()) {
            // Walks backwards so that removePopup shifting later elements cannot skip an index.
            // Every popup whose shown flag is false is removed.
            for (int i = (popups.size() - 1); i >= 0; i--) {
                if (!((BaseScreen) popups.elementAt(i)).shown) {
                    removePopup((BaseScreen) popups.elementAt(i));
                }
            }
        }
    }

    /**
     * Shows the previous screen from the stack with a slide animation
     *
     * @param screen not used
     */
    public static void goBack(NavigableScreen screen) {
        // The popped screen is shown with notify false, so going back never pushes the screen
        // being left. An empty stack does nothing.
        if (!screenStack.empty()) {
            ((NavigableScreen) screenStack.pop()).showScreen(-1, false);
        }
    }

    /**
     * Create the background image
     */
    private static void createBackground() {
        // The strip is static and so shared by all screens. It is built only once until
        // layoutComponents nulls it.
        if (backgroundImage == null) {
            backgroundImage = Image.createImage(Display2.width, Layout.buttonHeight);
            Graphics graphics = backgroundImage.getGraphics();
            // fastDraw is switched off just for the blended fill and restored right after.
            ImageCache.fastDraw = false;
            ImageCache.drawBlendedFill(graphics, Layout.gradientTop, Layout.gradientBottom, 0, 0, Display2.width, Layout.buttonHeight, 0, -10, Display2.width, Layout.buttonHeight + 10);
            ImageCache.fastDraw = true;
            // Row 0 gets a black line and row 1 gets Layout.lineColor, forming the strip's top
            // edge.
            graphics.setColor(0x000000);
            graphics.drawLine(0, 0, Display2.width, 0);
            graphics.setColor(Layout.lineColor);
            graphics.drawLine(0, 1, Display2.width, 1);
        }
    }

    /**
     * Draw this screen
     */
    public void drawScreen() {
        // Cancels any translation left over from the previous frame so that all drawing below uses
        // absolute display coordinates.
        Display2.graphics.translate(-Display2.graphics.getTranslateX(), -Display2.graphics.getTranslateY());
        Display2.graphics.setClip(0, 0, Display2.width, Display2.height);
        clearBackground();
        drawChildren();
        if (statusText != null) {
            Layout.setStatus(statusText);
        }
        if (messageBanner != null) {
            messageBanner.draw();
        }
        // Only screens that built their own root layout register themselves with Layout each
        // frame.
        if (this.ownsRootLayout) {
            Layout.setActive(this);
        }
        for (int i = 0; i < timedTasks.size(); i++) {
            Animator animator = (Animator) timedTasks.elementAt(i);
            if (animator != null && animator.running) {
                // The clip leaves out the soft-key row while animators paint, and the full clip is
                // restored after the loop.
                Display2.graphics.setClip(0, 0, Display2.width, Display2.height - Layout.buttonHeight);
                animator.paint();
            }
        }
        Display2.graphics.setClip(0, 0, Display2.width, Display2.height);
    }

    /**
     * Draw all components in this screen
     */
    public void drawChildren() {
        if (rootContainer != null) {
            rootContainer.draw();
        }
        if (popups != null && !popups.isEmpty()) {
            // The length is taken once, and the size check skips indices that no longer exist if
            // popups shrinks while drawing.
            for (int i = 0, len = popups.size(); i < len; ++i) {
                if (i < popups.size()) {
                    ((BaseScreen) popups.elementAt(i)).draw();
                }
            }
        }
        // The menu is drawn after the root and the popups, so it appears above them.
        if (this.menu != null) {
            this.menu.draw();
        }
    }

    /**
     * Run all threads in this screen
     */
    public void tick() {
        if (rootContainer != null) {
            this.rootContainer.update();
        }
        if (currentPopup != null) {
            currentPopup.update();
        }
        if (messageBanner != null) {
            messageBanner.update();
        }
        // The index advances only while the animator keeps running. Removing a finished one shifts
        // the next element into the same index, so i stays put. Each update gets a fresh
        // timestamp.
        int i = 0;
        while (i < timedTasks.size()) {
            Animator animator = (Animator) timedTasks.elementAt(i);
            if (animator != null && animator.running) {
                animator.update(System.currentTimeMillis());
            }
            if (animator.running) {
                i++;
                continue;
            }
            timedTasks.removeElement(animator);
        }
    }

    /**
     * Handle key event
     *
     * @param type the key event type
     * @param key  the key code
     * @return true, if successful
     */
    public boolean handleKey(int type, int key) {
        ComponentContainer container;
        // The banner shortcut consumes its key for every event type but dispatches only on type 1,
        // passing a one-element array that holds the command.
        if (messageBanner != null && messageBanner.command != null && key == ((Integer) messageBanner.command.data).intValue()) {
            if (type == 1) {
                messageBanner.command.dispatch(new Command2[]{messageBanner.command});
            }
            return true;
        } else if (type == 1 && key == -5 && this.menu == null) {
            fireCenter(getActiveContainer());
            return true;
        } else if (key == -6) {
            // Left soft key
            if (type == 0)
                fireLeft(getActiveContainer());
            // Keys -6 and -7 are consumed for any type but act only on type 0, unlike -5, which
            // acts on type 1.
            return true;
        } else if (key == -7) {
            // Right soft key
            if (type == 0)
                fireRight(getActiveContainer());
            return true;
        } else if ((container = getActiveContainer()) != null)
            return container.keyPressed(type, key);
        else
            return false;
    }

    /**
     * Clear background
     */
    public void clearBackground() {
        Display2.graphics.setColor(Layout.backgroundColor);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    }

    /**
     * Sets the status text
     *
     * @param text
     */
    public final void setStatusText(String text) {
        this.statusText = text;
    }

    /**
     * Handle the pointer press event
     *
     * @param x
     * @param y
     */
    public final void pressPointer(int x, int y) {
        ComponentContainer container;
        // A press over a button only marks it pressed, and releasePointer performs the action.
        // Other presses go to the active container, and a press outside an open menu also calls
        // MenuList.goBack.
        if ((this.leftButton != null) && this.leftButton.contains(x, y)) {
            this.leftButton.pressed = true;
        } else if ((this.centerButton != null) && this.centerButton.contains(x, y)) {
            this.centerButton.pressed = true;
        } else if ((this.rightButton != null) && this.rightButton.contains(x, y)) {
            this.rightButton.pressed = true;
        } else if ((container = getActiveContainer()) != null) {
            container.pointerPressed(x, y);
            if (this.menu != null && !this.menu.contains(x, y)) {
                MenuList.goBack();
            }
        }
    }

    /**
     * Handle the pointer drag event
     *
     * @param x
     * @param y
     */
    public final void dragPointer(int x, int y) {
        Widget focus;
        // Without a pressed component, the drag goes to the deepest focused child, searching the
        // popup, then the menu, then the root. This order differs from getActiveContainer, which
        // checks the menu first.
        if (pressedComponent == null) {
            focus = null;
            if (currentPopup != null) {
                focus = currentPopup.getFocusedChild(true);
            } else if (this.menu != null) {
                focus = this.menu.getFocusedChild(true);
            } else if (this.rootContainer != null) {
                focus = this.rootContainer.getFocusedChild(true);
            }
            if (focus != null) {
                focus.pointerDragged(x, y);
            }
        } else {
            pressedComponent.pointerDragged(x, y);
        }
    }

    /**
     * Handle the pointer release event
     *
     * @param x
     * @param y
     */
    public final void releasePointer(int x, int y) {
        ComponentContainer container;
        Widget focus;
        // A button fires only when the press started on it and the release lands inside it. A
        // press that slides off fires nothing on release.
        if (this.leftButton != null && this.leftButton.pressed && this.leftButton.contains(x, y)) {
            this.leftButton.pressed = false;
            fireLeft(getActiveContainer());
        } else if (this.centerButton != null && this.centerButton.pressed && this.centerButton.contains(x, y)) {
            fireCenter(getActiveContainer());
        } else if (this.rightButton != null && this.rightButton.pressed && this.rightButton.contains(x, y)) {
            this.rightButton.pressed = false;
            fireRight(getActiveContainer());
        } else if (pressedComponent != null) {
            pressedComponent.pointerReleased(x, y);
            pressedComponent = null;
        } else {
            // Otherwise the release goes to the focused child of the active container.
            if ((container = getActiveContainer()) != null) {
                focus = container.getFocusedChild(true);
                focus.pointerReleased(x, y);
            }
        }
    }

    /**
     * Handle fire left command
     *
     * @param container
     */
    private void fireLeft(ComponentContainer container) {
        Command2 command;
        Widget focus;
        // Lookup order is the focused widget's left command, then the container's leftCommand when
        // nothing inside is focused. A focused widget with no left command skips the container
        // command. The screen's leftCommand fires only with no popup and no menu. Each dispatch
        // passes [command, source].
        if (container != null) {
            if ((focus = container.getFocusedChild(true)) != null) {
                focus.pressed = false;
                if ((command = focus.getLeftCommand()) != null) {
                    command.dispatch(new Object[]{command, focus});
                    return;
                }
            } else if (container.leftCommand != null) {
                container.leftCommand.dispatch(new Object[]{container.leftCommand, container});
                return;
            }
        }
        if (currentPopup == null && this.menu == null && this.leftCommand != null) {
            leftCommand.dispatch(new Object[]{leftCommand, leftButton});
        }
    }

    /**
     * Handle fire center command
     *
     * @param container
     */
    private void fireCenter(ComponentContainer container) {
        Command2 c;
        Widget focus;
        if (container != null) {
            if ((focus = container.getFocusedChild(true)) != null) {
                focus.pressed = false;
                if ((c = focus.getCenterCommand()) != null) {
                    // An open menu is hidden before the focused widget's or the container's center
                    // command runs. The screen's centerCommand needs only that no popup is open.
                    if (this.menu != null) {
                        System.out.println(this.toString() + "Hide menu khi focus");
                        hideMenu();
                    }
                    c.dispatch(new Object[]{c, focus});
                    return;
                }
            } else if (container.command != null) {
                if (this.menu != null) {
                    hideMenu();
                }
                container.command.dispatch(new Object[]{container.command, container});
                return;
            }
        }
        if (currentPopup == null && this.centerCommand != null) {
            centerCommand.dispatch(new Object[]{centerCommand, centerButton});
        }
    }

    /**
     * Handle fire right command
     *
     * @param container
     */
    private void fireRight(ComponentContainer container) {
        Widget focus;
        Command2 command;
        if (container != null) {
            if ((focus = container.getFocusedChild(true)) != null) {
                focus.pressed = false;
                if ((command = focus.getRightCommand()) != null) {
                    command.dispatch(new Object[]{command, focus});
                    return;
                }
            } else if (container.rightCommand != null) {
                container.rightCommand.dispatch(new Object[]{container.rightCommand, container});
                return;
            }
        }
        // Unlike fireLeft, the screen's right command still fires while a menu is open, as long as
        // no popup is.
        if (currentPopup == null && this.rightCommand != null) {
            rightCommand.dispatch(new Object[]{rightCommand, rightButton});
        }
    }

    /**
     * Sets the selectable items for this menu
     *
     * @param items     the menu commands
     * @param alignment the alignment
     */
    public final void showMenu(Vector items, int alignment) {
        // A null or empty item list leaves any existing menu as it is.
        if (items == null || items.isEmpty()) {
            return;
        }
        if (this.menu == null) {
            this.menu = new MenuList();
            // The menu remembers the root's focused widget in scroll so that hideMenu can show it
            // again. The new menu becomes a child of the root.
            this.menu.scroll = this.rootContainer.getFocusedChild(true);
            this.menu.setRows(items, alignment);
            this.rootContainer.addComponent(this.menu, false);
            this.menu.show();
        } else {
            // An existing menu is reused with the new rows, and rowsChanged is set.
            this.menu.setRows(items, alignment);
            this.menu.rowsChanged = true;
        }
    }

    /**
     * Hide menu.
     */
    public final void hideMenu() {
        // Needs a non-null rootContainer. The remembered widget regains focus only if it is still
        // visible and no popup is open.
        this.rootContainer.removeComponent(this.menu);
        if (this.menu != null && this.menu.scroll != null && this.menu.scroll.visible && currentPopup == null) {
            this.menu.scroll.show();
        }
        this.menu = null;
    }

    /**
     * Lays out each active container along the item's next chain with the
     * bounds of the item before it.
     *
     * @param item
     */
    private void layoutChildren(Widget item) {
        Widget nextItem;
        // Walks up from item through its parents. Each active container ancestor scrolls the
        // previous level's rectangle into view, then becomes that level itself. Inactive ancestors
        // are passed over but still become the next item.
        nextItem = item.parent;
        while (nextItem != null) {
            if (nextItem.isActive()) {
                if (nextItem instanceof ComponentContainer) {
                    ((ComponentContainer) nextItem).scrollIntoView(item.x, item.y, item.width, item.height);
                }
                item = nextItem;
                nextItem = item.parent;
            } else {
                item = nextItem;
                nextItem = item.parent;
            }
        }
    }

    /**
     * Sets the next selectable item in the root container
     *
     * @param to the to item
     */
    public final void setFocus(Widget to) {
        if (to == null)
            return;
        // Focus moves within the current popup if there is one, otherwise within the root.
        ComponentContainer container = (currentPopup == null) ? this.rootContainer : ((ComponentContainer) currentPopup);
        if (container == null)
            return;

        Widget lastFocus = container.getFocusedChild(true);
        // When nothing inside is focused, getFocusedChild returns the container itself, which is
        // not unfocused.
        if (lastFocus != container) {
            lastFocus.setFocused(false);
        }
        if (to != null) {
            to.setFocused(true);
            Widget child = to;
            Widget prevItem = lastFocus;
            Widget currentItem = to;
            child = child.parent;
            // Every container along the chain remembers the new focus
            while (child != null) {
                // Each ancestor container stores the new widget itself, not its direct child on
                // the path.
                if (child instanceof ComponentContainer) {
                    ((ComponentContainer) child).focusedChild = currentItem;
                }
                child = child.parent;
            }
            // The old focus gets onHide first. The ancestors then scroll the new focus into view
            // before its onShow runs.
            if (prevItem != null) {
                prevItem.onHide();
            }
            if (currentItem != null) {
                layoutChildren(currentItem);
                currentItem.onShow();
            }
        }
    }


    /**
     * Adds the popup.
     *
     * @param pop the pop
     */
    public final void pushPopup(BaseScreen pop) {
        if (popups == null) {
            popups = new Vector();
        }
        // The root's focused widget is recorded as the popup's owner and loses focus, unless that
        // widget is the root itself.
        pop.owner = rootContainer.getFocusedChild(true);
        if (pop.owner != rootContainer) {
            pop.owner.setFocused(false);
        }
        popups.addElement(pop);
        currentPopup = pop;
        // Focus inside the new popup goes to its remembered child, else its first item, else the
        // popup itself.
        if (currentPopup.focusedChild != null) {
            currentPopup.focusedChild.show();
        } else if (currentPopup.items.length > 0) {
            currentPopup.items[0].show();
        } else {
            currentPopup.show();
        }
    }

    /**
     * Close current popup.
     */
    public final void closeCurrentPopup() {
        removePopup(currentPopup);
    }

    /**
     * Removes the popup.
     *
     * @param pop the pop
     */
    public final void removePopup(BaseScreen pop) {
        // A null popup, or an empty or missing popup list, is ignored.
        if (pop == null || popups == null || popups.isEmpty()) {
            return;
        }
        popups.removeElement(pop);
        // When the last popup closes, focus returns to the root's panel. Otherwise the popup now
        // on top becomes current and gets focus.
        if (popups.isEmpty()) {
            currentPopup = null;
            if (rootContainer != null) {
                rootContainer.getPanel().show();
            }
        } else {
            currentPopup = (BaseScreen) popups.lastElement();
            currentPopup.getPanel().show();
        }
    }


    /**
     * Clears the ordered dialogs.
     */
    public final void clearPopups() {
        // Does nothing when there is no root or no popups. Otherwise it empties the list, clears
        // currentPopup and gives focus back to the root's panel.
        if (rootContainer != null && popups != null && !popups.isEmpty()) {
            for (int i = 0; i < popups.size(); i++) {
                popups.elementAt(i);
            }
            popups.removeAllElements();
            currentPopup = null;
            rootContainer.getPanel().show();
        }
    }

    /**
     * Sends a key to the focused input field.
     *
     * @param key the key
     * @return true, if successful
     */
    public boolean dispatchKey(int key) {
        Widget focus;
        // A popup's focused InputField gets the key as a type-0 press, and there is no fallback
        // while a popup is open. With no popup, positive key codes still reach the screen's
        // inputField when the focus is not a field and no menu is open.
        if (currentPopup != null) {
            focus = currentPopup.getFocusedChild(true);
            if (focus instanceof InputField) {
                return focus.keyPressed(0, key);
            }
        } else if (rootContainer != null) {
            focus = rootContainer.getFocusedChild(true);
            if (focus instanceof InputField) {
                boolean d;
                d = focus.keyPressed(0, key);
                return d;
            } else if (inputField != null && currentPopup == null && menu == null && key > 0) { // keyboard cho ca input field ko' can' focus
                return inputField.keyPressed(0, key);
            }
        }
        return false;
    }

    /**
     * Refresh popup.
     */
    public void refreshPopup() {
        if (currentPopup != null) {
            ((BaseScreen) currentPopup).persistent = false;
            currentPopup.show();
        }
    }

    /**
     * Adds the child.
     *
     * @param i the i
     */
    public final void addChild(Widget i) {
        if (this.rootContainer != null) {
            this.rootContainer.addComponent(i, false);
        }
    }

    /**
     * Removes the child.
     *
     * @param i the i
     */
    public final void removeChild(Widget i) {
        if (rootContainer != null) {
            rootContainer.removeComponent(i);
        }
    }

    /**
     * Appends the child.
     *
     * @param i the i
     */
    public final void appendChild(Widget i) {
        // Unlike addChild and removeChild, this assumes rootContainer is not null.
        this.rootContainer.append(i);
    }

    /**
     * Show message.
     *
     * @param msg the msg
     */
    public static void showMessage(String msg) {
        // Theme 0 uses the TextLabel default font, and other themes use Resources.mainFont.
        messageBanner = Layout.themeId == 0 ? new TextLabel(msg) : new TextLabel(msg, Resources.mainFont);
        messageBanner.padding = Layout.gap;
        messageBanner.scrollMode = 1;
        messageBanner.lines = 1;
        messageBanner.setBounds(0, 0, Display2.width, Layout.margin);
        // The banner starts one full height above the top edge, so a margin of 20 gives y -20.
        messageBanner.y = -messageBanner.height;
        messageBanner.updateScrollRange(1000L);
    }

    /**
     * Creates the input field.
     *
     * @param flag not used
     */
    public final void createInputField(boolean flag) {
        // The field sits one button row above the soft-key row. With height 320 and buttonHeight
        // 30, y is 320 - 60 = 260.
        this.inputField = new InputField(0, Display2.height - 2 * Layout.buttonHeight, Display2.width, Layout.buttonHeight);
        // Center command -2 submits and left command -3 opens the edit menu, and both are handled
        // in handle.
        this.inputField.command = new Command2(-2, Labels.get(1), this);
        ((InputField) this.inputField).leftCommand = new Command2(-3, Labels.get(16), this);
        this.inputField.visible = false;
        this.inputField.listener = this;
    }

    /**
     * Called with the text submitted from the input field; does nothing by default.
     *
     * @param s the s
     */
    public void onSubmit(String s) {
    }

    /**
     * Handles the commands of this screen.
     *
     * @param data
     */
    public void handle(Object data) {
        Vector items;
        Command2 command;
        String text;
        command = (Command2) ((Object[]) data)[0];
        switch (command.type) {
            // Type -6 toggles the field. An empty field that is shown is hidden and detached. A
            // field with text that is detached is reattached and shown, and a "*" mask also opens
            // a TextEditor.
            case -6:
                if (this.inputField.getText().length() == 0 && this.rootContainer.containsChild(this.inputField)) {
                    this.inputField.visible = false;
                    removeChild(this.inputField);
                    return;
                }
                if (this.inputField.getText().length() > 0 && !this.rootContainer.containsChild(this.inputField)) {
                    this.inputField.visible = true;
                    addChild(this.inputField);
                    this.inputField.show();
                    if ("*".equals(this.inputField.mask)) {
                        new TextEditor(this.inputField).show(false);
                        this.inputField.refresh();
                    }
                }
                break;
            case -5:
                new TextEditor(inputField).show(false);
                return;
            case -2:
                // Trimmed text is submitted only when it is non-empty. Whitespace-only input is
                // not submitted but is still cleared through the fall-through.
                if ((text = this.inputField.getText().trim()).length() > 0)
                    onSubmit(text);
                // No break: falls through to clear the field
            case -4:
                removeChild(this.inputField);
                inputField.setText("");
                inputField.visible = false;
                return;
            case -3:
                // Builds the field's two-item menu, whose commands -5 (editor) and -4 (clear) come
                // back here.
                items = new Vector(2);
                items.addElement(new Command2(-5, Labels.get(17), this));
                items.addElement(new Command2(-4, Labels.get(2), this));
                showMenu(items, 0);
                return;
            case 0:
                // Soft-key button commands re-enter handleKey as type-1 events with keys -6, -5
                // and -7.
                handleKey(1, -6);
                return;
            case 1:
                handleKey(1, -5);
                return;
            case 2:
                handleKey(1, -7);
                return;
            default:
                break;
        }
    }

    /**
     * Gets the active container.
     *
     * @return the active container
     */
    public final ComponentContainer getActiveContainer() {
        ComponentContainer container = null;
        // The menu takes priority over a popup, and a popup over the root. Returns null when none
        // exists.
        if (this.menu != null) {
            container = this.menu;
        } else if (currentPopup != null) {
            container = currentPopup;
        } else if (this.rootContainer != null) {
            container = this.rootContainer;
        }
        return container;
    }

    /**
     * Gets the focused component of the root container.
     *
     * @param scrollIt not used
     * @return the focused component
     */
    public final Widget getRootComponent(boolean scrollIt) {
        return this.rootContainer.getFocusedChild(true);
    }

    /**
     * Refreshes the root container.
     */
    public final void refreshRoot() {
        this.rootContainer.refresh();
    }

    /**
     * Inits the statics.
     */
    public static void cinitclone() {
        // Must run again after clears before any screen is shown, ticked or drawn, since those use
        // these fields unchecked.
        screenStack = new Stack();
        timedTasks = new Vector();
    }

    /**
     * Clear statics.
     */
    public static void clears() {
        // Nulls every shared static, including the back stack and the task vector that tick and
        // drawScreen iterate.
        screenStack = null;
        backgroundImage = null;
        currentPopup = null;
        popups = null;
        messageBanner = null;
        timedTasks = null;
    }
}
