/*
 * Runs one screen of the UI: each instance owns a root container, an optional popup menu and input
 * field, and three soft-key hit areas, while the back stack, dialog stack, active dialog, message
 * banner, animations and cached bar image are static and shared by every screen. render paints
 * root, dialogs, popup menu, help text, banner, status bar and running animations in that order,
 * and tick advances them. Key and pointer events go to the popup menu first, then the active
 * dialog, then the root container, and soft keys are resolved by fireLeft, fireMiddle and
 * fireRight. clears nulls the shared state, so cinitclone must run again before render, tick or
 * the back stack are used.
 */
package app.ui2;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenManager implements CommandListener2, Lifecycle
{
    /**
     * Screens left through switchTo with flag true; goBack pops the top one and shows it again.
     */
    private static Stack          backStack;
    public String                 title;

    //Menu Command
    public MenuCommand            leftCommand;
    /**
     * Together with leftCommand and rightCommand, the screen-level fallback the fire methods run
     * when neither the focused component nor the active container handles the soft key.
     */
    public MenuCommand            middleCommand;
    public MenuCommand            rightCommand;

    //Menu Buttons
    private Component               leftButton;
    private Component               middleButton;
    private Component               rightButton;
    /**
     * Soft-key bar image, screen width by Layout.barImageHeight, shared by all screens; null means
     * ensureBackground draws it again.
     */
    private static Image          screenCache;
    /**
     * Built by createInputField; handleCommand shows and hides it by attaching it to and detaching
     * it from the root container.
     */
    public InputField             inputField;

    //Layout
    public SelectionMenu            popupMenu;
    public Container              rootContainer;
    public boolean                needsRepaint = false;
    public TextRenderer             theme;
    /**
     * When set, handleDrag and handleRelease send pointer events to this component instead of the
     * focused one; handleRelease clears it after use.
     */
    public Component           pendingTarget;
    /**
     * Top of dialogStack, or null when no dialog is shown; findActiveContainer still prefers an
     * open popup menu over it.
     */
    public static Alert             activeDialog;
    /**
     * Dialogs in paint order, the first painted first; created lazily by pushDialog.
     */
    private static Vector         dialogStack;
    
    /**
     * Painted above dialogs and menus and checked first by handleKey.
     */
    public static Label             messageBanner;

    /**
     * Animators drawn by render and advanced by tick, which removes each one that has stopped
     * running.
     */
    public static Vector          animations;

    /**
     * True only when the constructor built the soft-key buttons; relayout and render skip button
     * and status bar work otherwise.
     */
    private boolean               layoutReady = false;
    public String                 helpText;
    static
    {
        Static.regClass(48);
        // Creates backStack and animations before any screen exists.
        cinitclone();
    }
    public ScreenManager()
    {
        this(false);
    }
    /**
     * With layout false, rootContainer and the three buttons stay null, so pointer presses and
     * releases only reach a popup menu or dialog.
     */
    public ScreenManager(boolean layout)
    {
        if (layout)
        {
            rootContainer = new Container(0, 0, Screen.width, Screen.height);
                this.layoutReady = true;
                ensureBackground();
                // Trái
                leftButton = new Component();
                // The bar is split in thirds: with width 240 the left area spans x 0 to 79, the
                // middle 80 to 159, and the right starts at 480 / 3 = 160, each 80 wide.
                leftButton.setBounds(0, Screen.height - Layout.barHeight,
                                     Screen.width / 3, Layout.barHeight);
                // Giua
                middleButton = new Component();
                //y dua tien, tu 1/3 ngang core hinh toi 2/3 ngang man hinh, chieu dai bang 1/3 ngang man hinh
                middleButton.setBounds(Screen.width / 3, Screen.height
                                       - Layout.barHeight, Screen.width / 3, 
                                       Layout.barHeight);
                // Phai
                rightButton = new Component();
                //y dau tien, tu 2/3 ngang core hinh toi het, chieu dai bang 1 /3 ngang man hinh
                rightButton.setBounds((Screen.width << 1) / 3, Screen.height
                                       - Layout.barHeight, Screen.width / 3, 
                                       Layout.barHeight);

                // Ids 0, 1 and 2 route button commands back to handleCommand, which replays them
                // as soft-key presses.
                leftButton.command = new MenuCommand(0, "", this);
                middleButton.command = new MenuCommand(1, "", this);
                rightButton.command = new MenuCommand(2, "", this);

                // The buttons start hidden, but handlePress and handleRelease still test their
                // bounds with contains.
                leftButton.visible = middleButton.visible =
                    rightButton.visible = false;
            
        }
        this.theme = Resources.defaultTheme;
    }

    /**
     * Call after the screen size changes: resizes the root container, moves the soft-key buttons
     * when they exist, and rebuilds the shared bar image.
     */
    public void relayout()
    {
        if (this.rootContainer != null)
        {
            this.rootContainer.width = Screen.width;
            this.rootContainer.height = Screen.height;

            if (this.layoutReady)
            {
                leftButton.width = middleButton.width =
                    rightButton.width = Screen.leftSoftX;
                leftButton.height = middleButton.height =
                    rightButton.height = Screen.leftSoftX;

                // Giua
                middleButton.x = Screen.leftSoftX;

                // Phai
                rightButton.x = Screen.rightSoftX;

                leftButton.y = middleButton.y =
                    rightButton.y = Screen.height - Layout.barHeight;
            }
        }

        // Dropping the cache is what forces the rebuild; without it ensureBackground keeps the
        // image drawn at the old width.
        ScreenManager.screenCache = null;
        ensureBackground();
    }

    public final void navigate(int dir)
    {
        switchTo(dir, false);
    }

    /**
     * Makes this screen current. When another screen is showing, i starts the root container off
     * screen to the left (-1) or right (1), and flag true records the screen being left on
     * backStack. Afterwards every dialog whose dismissed flag is false is removed from the shared
     * dialog stack.
     */
    public final void switchTo(int i, boolean flag)
    {
        if (Screen.getCurrent() != this)
        {
            switch (i)
            {
                case -1: // Chuyển sang phần nội dung trái
                    if (this.rootContainer != null)
                    {
                        this.rootContainer.x = -Screen.width;
                    }
                    break;

                case 1: // Chuyển sang phần nội dung phải
                    if (this.rootContainer != null)
                    {
                        this.rootContainer.x = Screen.width;
                    }
                    break;

                case 0: // Mặc định ko làm gì
                    break;

                default:
            }

            // The screen being left is pushed unless it is already the top of backStack; this
            // screen itself is never pushed.
            if (flag
                    && (backStack.empty()
                        || (backStack.peek() != Screen.getCurrent())
                        || ((((ScreenManager) backStack.peek()).title != null)
                            && !((ScreenManager) backStack.peek()).title.equals(
                            ((ScreenManager) Screen.getCurrent()).title))))
            {

                // An open popup menu on the screen being left is closed before that screen is
                // stored.
                if (((ScreenManager) Screen.getCurrent()).popupMenu != null)
                {
                    ((ScreenManager) Screen.getCurrent()).closeMenu();
                }
                backStack.push(Screen.getCurrent());
            }
        }

        
        GradientDrawer.clearCaches();
        Screen.setCurrent(this);
        if (dialogStack != null && !dialogStack.isEmpty())
        {
            // Walks backwards so removals do not shift the indexes still to visit.
            for (int j = dialogStack.size(); --j >= 0; )
            {
                if (!((Alert) dialogStack.elementAt(j)).dismissed)
                {
                    removeDialog((Alert) dialogStack.elementAt(j));
                }
            }
        }
    }

    /**
     * Pops the last recorded screen and shows it starting from the left, without pushing anything;
     * does nothing on an empty stack.
     */
    public static void goBack(ScreenManager screen)
    {
        if (!backStack.empty())
        {
            ((ScreenManager) backStack.pop()).switchTo( -1, false);
        }
    }

    /**
     * Draws the shared bar image only when it is missing: a gradient from Layout.gradientStart to
     * Layout.gradientEnd, then a black top line and a Layout.lineColor line under it.
     */
    private static void ensureBackground()
    {
        if (ScreenManager.screenCache == null)
        {

            ScreenManager.screenCache =
                Image.createImage(Screen.width, Layout.barImageHeight);

            final Graphics graphics = screenCache.getGraphics();
            GradientDrawer.gradientCacheEnabled = false;
            GradientDrawer.drawGradientBox(
                graphics, Layout.gradientStart, Layout.gradientEnd, 0, 0,
                Screen.width, Layout.barImageHeight, 0, -10, Screen.width, Layout.barImageHeight + 10);

            GradientDrawer.gradientCacheEnabled = true;

            graphics.setColor(0x000000);
            graphics.drawLine(0, 0, Screen.width, 0);
            graphics.setColor(Layout.lineColor);
            graphics.drawLine(0, 1, Screen.width, 1);
         
        }
    }

    /**
     * Draws the screen.
     */
    public void render()
    {
        // Removes any translation left by earlier drawing so all coordinates below are
        // screen-absolute, then resets the clip to the full screen.
        Screen.graphics.translate( -Screen.graphics.getTranslateX(), 
        		-Screen.graphics.getTranslateY());
        Screen.graphics.setClip(0, 0, Screen.width, Screen.height);

        clearBackground();
        drawLayers();
        // draw helpText on top
        if (this.helpText != null)
        {
            Layout.drawHelpText(helpText);
        }

        // draw message banner above all
        if (messageBanner != null)
        {
            messageBanner.paint();
        }

        // draw status bar & soft keys
        if (this.layoutReady)
        {
            Layout.drawStatusBar(this);
        }

        // running animations, clipped above the soft key bar
        for (int i = 0; i < animations.size(); i++)
        {
            final Animator animator;
            if ((animator = (Animator) animations.elementAt(i)) != null)
            {
                if (animator.running)
                {
                    // Each running animator is clipped to stop above the soft-key bar: with height
                    // 320 and barHeight 30 it may draw only in rows 0 to 289.
                    Screen.graphics.setClip(0, 0, Screen.width, Screen.height
                                              - Layout.barHeight);
                    animator.draw();
                }
            }
        }
        
        // Restores the full clip so later drawing is not limited to the animation area.
        Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
    }

    /**
     * Draws the UI layers.
     */
    public void drawLayers()
    {
    	
        // bottom layer
        if (rootContainer != null)
        {
            rootContainer.paint();
        }

        // dialogs
        if (dialogStack != null && !dialogStack.isEmpty())
        {
            // j keeps the size from loop start; the inner check stops reading past the end if a
            // paint removes dialogs meanwhile.
            for (int i = 0, j = dialogStack.size(); i < j; i++)
            {
                if (i < dialogStack.size())
                {
                    ((Alert) dialogStack.elementAt(i)).paint();
                }
            }
        }

        // top most layer
        if (popupMenu != null)
        {
            popupMenu.paint();
        }
       
    }

    // -----------------------------------------------------------------------
    // UI controls
    // -----------------------------------------------------------------------

    /*
     *Thực hiện update đối tượng thuộc activeDialog,
     *rootContainer,messageBanner,animations
     */
    public void tick()
    {
        if (rootContainer != null)
        {
            // Only the active dialog is updated, although render paints every dialog on the stack.
            rootContainer.update();
        }
        if (activeDialog != null)
        {
            activeDialog.update();
        }
        if (messageBanner != null)
        {
            messageBanner.update();
        }
        // i advances only when the animator stays; after a removal the next animator has moved
        // into slot i.
        for (int i = 0; i < animations.size(); )
        {
            final Animator animator;
            if ((animator = (Animator) animations.elementAt(i)) != null)
            {
                if (animator.running)
                {
                    animator.update(System.currentTimeMillis());
                }
            }
            if (!animator.running)
            {
                animations.removeElement(animator);
            }
            else
            {
                i++;
            }
        }
    }
    /** Xu ly cac su kien phim
     * 
     */
    public boolean handleKey(final int key, final int action)
    {
        // Soft-key actions -6 and -7 are consumed for any key value but fire only when key is 0;
        // action -5 fires the middle command when key is 1 and no popup menu is open.
        final Container container;

        // kiểm tra xem có phải đang hiển thị menssage banner thì trả vê true và ...
        if (ScreenManager.messageBanner != null)
        {
            if (messageBanner.command != null)
            {
                // The banner command's title holds an Integer action code; a matching action is
                // swallowed for any key value and executes the command only when key is 1.
                if (action == ((Integer) messageBanner.command.title)
                    .intValue())
                {
                    if (key == 1)
                    {
                        messageBanner.command.execute(
                                            new MenuCommand[]{
                                                    messageBanner.command});
                    }

                    return true;
                }
            }
        }

        // xử lý phím giữa
        if (key == 1
            && action == -5
            && this.popupMenu == null)
        {
        	// With a popup menu open this branch is skipped, so -5 falls through to the menu's own
        	// handleKey.
        	fireMiddle(findActiveContainer());
            return true;
        }

        // xử lý phím "Left/Middle/Right command"
        if (action == -7) // Phải
        {
            if (key == 0)
            {
                fireRight(findActiveContainer());
            }
            return true;
        }
        if (action == -6) // Trái
        {
        	
            if (key == 0)
            {
                fireLeft(findActiveContainer());
            }
            return true;
        }
        // Còn lại, chuyển cho đối tượng hiện thời xử lý
        container = findActiveContainer();
        // Everything else goes to the popup menu, dialog or root container in that order of
        // preference; false when none exists.
        return container != null ? container.handleKey(key, action) : false;
    }

    public void clearBackground()
    {
        Screen.graphics.setColor(Layout.backgroundColor);
        Screen.graphics.fillRect(0, 0,Screen.width,Screen.height);
    }

    public final void setHelpText(String text)
    {
        helpText = text;
    }

    /**
     * A press on a soft-key button only marks it pressed; its command fires in handleRelease if
     * the pointer is still inside. Other presses go to the active container, and a press outside
     * an open popup menu closes the menu after the container has seen it.
     */
    public final void handlePress(final int x, final int y)
    {
        final Container container;

        // kiểm tra xem pointerPressed có xảy ra với các nút hay không
        if ((this.leftButton != null) && (this.leftButton.contains(x, y)))
        {
            this.leftButton.pressed = true;
        }
        else if ((this.middleButton != null) && (this.middleButton.contains(x, y)))
        {
            this.middleButton.pressed = true;
        }
        else if ((this.rightButton != null) && (this.rightButton.contains(x, y)))
        {
            this.rightButton.pressed = true;
        }
        else
        {
            container = findActiveContainer();
            if (container != null)
            {
                container.pointerDown(x, y);
                // đóng menu nếu như có và pointerPressed xảy ra ngoài menu
                if (popupMenu != null)
                {
                    if (!popupMenu.contains(x, y))
                    {
                        closeMenu();
                    }
                }
            }
        }
    }

    /**
     * Unlike findActiveContainer, the active dialog is preferred over the popup menu here.
     */
    public final void handleDrag(final int x, final int y)
    {
        if (pendingTarget == null)
        {
            Component target = null;
            if (activeDialog != null)
            {
                target = activeDialog.getActiveContainer(true);
            }
            else if (popupMenu != null)
            {
                target = popupMenu.getActiveContainer(true);
            }
            else if (this.rootContainer != null)
            {
                target = this.rootContainer.getActiveContainer(true);
            }
            if (target != null)
            {
                target.drag(x, y);
            }
        }
        else
        {
            pendingTarget.drag(x, y);
        }
    }

    /**
     * A button fires only if its press started on it and the release is still inside it, which
     * clears pressed. Otherwise the release goes to pendingTarget, if set, and clears it, or to
     * the focused component of the active container.
     */
    public final void handleRelease(final int x, final int y)
    {
        final Container container;
        final Component active;
        //xét coi có chọn 1 trong 3 nút hay ko
        if ((this.leftButton != null) && this.leftButton.pressed
            && this.leftButton.contains(x, y))
        {
            this.leftButton.pressed = false;
            fireLeft(findActiveContainer());
        }
        else if ((this.middleButton != null) && this.middleButton.pressed
                 && this.middleButton.contains(x, y))
        {
            this.middleButton.pressed = false;
            fireMiddle(findActiveContainer());
        }
        else if ((this.rightButton != null) && this.rightButton.pressed
                 && this.rightButton.contains(x, y))
        {
            this.rightButton.pressed = false;
            fireRight(findActiveContainer());
        }
       //Chuyen cho doi tuong focus neu ko chon cac phim chuc nang
        else if (pendingTarget == null)
        {
            container = findActiveContainer();
            active = container != null ? container.getActiveContainer(true) : null;
            if (active != null)
            {
                active.release(x, y);
            }
        }
        else
        {
            pendingTarget.release(x, y);
            pendingTarget = null;
        }
    }

    /**
     * Tries the focused component's primary command, else the container's leftCommand when nothing
     * inside it is focused, else the screen's leftCommand, which runs only with no dialog and no
     * popup menu. A focused component without a primary command falls through to the screen's
     * command, not the container's. Each command gets the {command, source} array handleCommand
     * reads.
     */
    private void fireLeft(final Container container)
    {
        if (container != null)
        {
            Component active;
            if ((active = container.getActiveContainer(true)) != null)
            {
                active.pressed = false;
                MenuCommand command =  active.getPrimaryCommand();
                if (command != null)
                {
                    command.execute( new Object[]{ command, active });
                    return;
                }
            }
            else if (container.leftCommand != null)
            {
            	container.leftCommand.execute(new Object[]{ container.leftCommand, container });
                return;
            }
        }
        if ((activeDialog == null) && (popupMenu == null)
            && (leftCommand != null))
        {
        	leftCommand.execute( new Object[]{ leftCommand, leftButton });
        }
    }

    /**
     * Same order as fireLeft with the secondary command and the container's command, but an open
     * popup menu is closed before either runs; the screen's middleCommand is held back only by a
     * dialog.
     */
    private void fireMiddle(final Container container)
    {
        if (container != null)
        {
            Component active;
            if ((active = container.getActiveContainer(true)) != null)
            {
                active.pressed = false;
                MenuCommand command = active.getSecondaryCommand();

                if (command != null)
                {
                    if (popupMenu != null)
                    {
                        System.out.println(
                            new StringBuffer().append(toString()).append("Hide menu khi focus")
                            .toString());
                        closeMenu();
                    }
                    command.execute( new Object[]{ command, active });
                    return;
                }
            }
            else if (container.command != null)
            {
                if (popupMenu != null)
                {
                    closeMenu();
                }
                container.command.execute( new Object[]{ container.command, container });
                return;
            }
        }
        if ((activeDialog == null) && (middleCommand != null))
        {
        	middleCommand.execute( new Object[]{ middleCommand, middleButton });
        }
    }

    /**
     * Same order as fireLeft with the tertiary command and the container's rightCommand; the
     * screen's rightCommand runs whenever no dialog is active.
     */
    private void fireRight(final Container container)
    {
        if (container != null)
        {
            Component active;
            if ((active = container.getActiveContainer(true)) != null)
            {
                active.pressed = false;
                MenuCommand command = active.getTertiaryCommand();

                if (command != null)
                {
                    command.execute( new Object[]{ command, active });
                    return;
                }
            }
            else if (container.rightCommand != null)
            {
                container.rightCommand.execute(new Object[]{ container.rightCommand, container });
                return;
            }
        }
        if ((activeDialog == null) && (rightCommand != null))
        {
        	rightCommand.execute( new Object[]{ rightCommand, rightButton });
        }
    }

    /**
     * Ignores null or empty lists. The first call creates the menu, links it to the root
     * container's focused component through scrollBar and attaches it to the root; later calls
     * only replace the items and flag the selection as changed. Needs a non-null rootContainer.
     */
    public final void openMenu(final Vector items, final int selectedIndex)
    {
        if ((items != null) && !items.isEmpty())
        {
            if (this.popupMenu == null)
            {
                this.popupMenu = new SelectionMenu();
                popupMenu.scrollBar = rootContainer.getActiveContainer(true);
                popupMenu.setItems(items, selectedIndex);
                rootContainer.attach(popupMenu, false);
                popupMenu.requestRedraw();
            }
            else
            {
                popupMenu.setItems(items, selectedIndex);
                popupMenu.selectionChanged = true;
            }
        }
    }

    /**
     * The component the menu was opened over is redrawn only if it still has focus and no dialog
     * is up.
     */
    public final void closeMenu()
    {
        rootContainer.detach(popupMenu);
        if (popupMenu != null && popupMenu.scrollBar != null)
        {
            if (popupMenu.scrollBar.focused && (activeDialog == null))
            {
                popupMenu.scrollBar.requestRedraw();
            }
        }
        popupMenu = null;
    }
    
    /**
     * Follows the firstChild chain down from parent, laying out each visible Container in the
     * bounds of the link above it; invisible links are not laid out but the walk continues past
     * them until a link has no first child.
     */
    private void layoutChildren(Component parent)
    {
        Component fc;
        do
        {
            fc = parent.firstChild;
            if(parent.firstChild == null)
            {
                return;
            }
            if(fc.isVisible())
            {
               if(fc instanceof Container)
               {
                   ((Container)fc).layout(
                      parent.x, parent.y, parent.width, parent.height);
               }
            }
            parent = fc;
        } while(true);
    }
    
    /**
     * Moves focus inside the active dialog, or the root container when no dialog is shown: the old
     * focused component loses focus, the new one gains it, each Container on its firstChild chain
     * gets it as focusChild, onBlur runs on the old one, the chain is laid out, and onFocus runs
     * last.
     */
    public final void setCurrentFocus(final Component focus) {
		//adds the new focus, removes the old one//
		if(focus == null)
			return;

		Container container = null;
		
		if (activeDialog == null) {
				container = rootContainer;
		}
		else{
			container = activeDialog;
		}
		if (container != null) {
			Component fc = container.getActiveContainer(true);
			// Only a component inside the container is unfocused, never the container itself.
			if(fc != null && fc != container)
				fc.setFocused(false);
			if(focus!=null) {
				focus.setFocused(true);

				// update each parent's focusChild
				Container cont = null;
				Component child = focus.firstChild;
				for( ; child != null; child = child.firstChild) {
					if(child instanceof Container) {
						cont = (Container) child;
						cont.focusChild = focus;
					}
				} 

				if(fc != null)
					fc.onBlur();
				if(focus != null) {
					layoutChildren(focus);
					focus.onFocus();
				}
			}
		}
	}
    
    /**
     * Records the root container's focused component as the dialog's owner and unfocuses it unless
     * it is the root itself, then puts the dialog on top and makes it active. The redraw goes to
     * the dialog's focused child, else its first button, else the dialog. Needs a non-null
     * rootContainer.
     */
    public final void pushDialog(final Alert dialog)
    {
        if (ScreenManager.dialogStack == null)
        {
        	ScreenManager.dialogStack = new Vector();
        }
        dialog.owner = rootContainer.getActiveContainer(true);
        
		
		if (dialog.owner != rootContainer)
		{
			dialog.owner.setFocused(false);
		}
		
		
        ScreenManager.dialogStack.addElement(dialog); //z-order
        ScreenManager.activeDialog = dialog;
        
		if (dialog.focusChild != null)
		{
			dialog.focusChild.requestRedraw();
		}
		else if (dialog.buttons.length > 0)
		{
			dialog.buttons[0].requestRedraw();
		}
		else
		{
			dialog.requestRedraw();
		}
    }

    public final void dismissActive()
    {
        removeDialog(activeDialog);
    }

    /**
     * Removes a dialog from anywhere in the stack, then makes the new top active, or clears
     * activeDialog when the stack is empty, and redraws the focus target of whatever is now on
     * top, even if the dialog was not in the stack.
     */
    public final void removeDialog(final Alert dialog)
    {
        if ((dialog != null) && (ScreenManager.dialogStack != null) && !ScreenManager.dialogStack.isEmpty())
        {
            ScreenManager.dialogStack.removeElement(dialog);

            if (ScreenManager.dialogStack.isEmpty())
            {

                ScreenManager.activeDialog = null;
                if (rootContainer != null)
                {
					Component fc = rootContainer.focusTarget();
					fc.requestRedraw();
                }
            }
            else
            {
                ScreenManager.activeDialog = (Alert) ScreenManager.dialogStack.lastElement();
                Component fc = activeDialog.focusTarget();
				fc.requestRedraw();
            }
        }
    }

    /**
     * Empties the stack at once without going through removeDialog, clears activeDialog and
     * redraws the root's focus target; does nothing without a root container or with no dialog
     * shown.
     */
    public final void clearDialogs()
    {
        if ((rootContainer != null) && (ScreenManager.dialogStack != null) && !ScreenManager.dialogStack.isEmpty())
        {
            for (int i = 0; i < ScreenManager.dialogStack.size(); i++)
            {
                final Alert dialog;
                dialog = (Alert) ScreenManager.dialogStack.elementAt(i);
            }

            ScreenManager.dialogStack.removeAllElements();
            ScreenManager.activeDialog = null;

            rootContainer.focusTarget().requestRedraw();
        }
    }

    /**
     * Sends a raw key code as handleKey(0, keyCode) to a focused InputField in the active dialog,
     * else in the root container. With no dialog and no popup menu, positive codes go to this
     * screen's inputField even when it is not focused. Returns false when no field takes the key.
     */
    public boolean handleKeyCode(int keyCode)
    {
        if (activeDialog != null)
        {
            Component comp;
            comp = activeDialog.getActiveContainer(true);
            if (comp instanceof InputField)
            {
                return comp.handleKey(0, keyCode);
            }
        }
        else if (rootContainer != null)
        {
            Component comp;
            comp = rootContainer.getActiveContainer(true);
            if (comp instanceof InputField)
            {
                return comp.handleKey(0, keyCode);
            }
            else if (inputField != null && activeDialog == null
                     && popupMenu == null)
            {
                if (keyCode > 0)
                {
                    return inputField.handleKey(0, keyCode);
                }

            }
        }
        return false;
    }

    public void resetDialog()
    {
        if (activeDialog != null)
        {
            activeDialog.selected = false;
            activeDialog.requestRedraw();
        }
    }

    /**
     * Shows a component by attaching it to the root container; select below hides one by detaching
     * it.
     */
    public final void focusOn(final Component focusTarget)
    {
        if (this.rootContainer != null)
        {
            this.rootContainer.attach(focusTarget, false);
        }
    }

    public final void select(final Component cmp)
    {
        if (rootContainer != null)
        {
            rootContainer.detach(cmp);
        }
    }

    public final void addChild(final Component cmp)
    {
        rootContainer.addChild(cmp);
    }

    /**
     * Replaces any current banner with a one-line centred label the full screen width, placed one
     * banner height above the top, e.g. y = -20 for height 20, before show is called.
     */
    public static void showMessage(final String text)
    {
        if (Layout.iconMode == 0)
        {
            messageBanner = new Label(text);
        }
        else
        {
            messageBanner = new Label(text, Resources.defaultTheme);
        }
        messageBanner.font = Layout.font;

        messageBanner.alignment = 1;
        messageBanner.maxLines = 1;
        messageBanner.setBounds(
            0, 0, Screen.width, Layout.messageBannerHeight);

        // set the initial position off screen
        messageBanner.y = -messageBanner.height;

        messageBanner.show(1000L);
    }

    /**
     * Places the field in the row just above the soft-key bar, full width and one bar high, e.g. y
     * = 320 - 2 * 30 = 260. Its command id -2 sends the text and its menu command id -3 opens the
     * options menu, both handled by handleCommand.
     */
    public final void createInputField(boolean phone)
    {
        inputField = new InputField(0,Screen.height - 2 * Layout
                                         .barHeight, Screen.width, Layout
                                         .barHeight);
        inputField.command = new MenuCommand(-2,
                                             Localizer.get(1), this);
        ((InputField) inputField).menuCommand = new MenuCommand(-3,
                Localizer.get(16), this);
        ((InputField) inputField).editing = false;
        inputField.owner = this;
        
    }

    /**
     * Called with the trimmed, non-empty input text when it is sent.
     * Override to handle the user input.
     * @param text String the entered text.
     */
    public void onInput(final String text)
    {
        
    }

    /**
     * data[0] is the command of the {command, source} array built by the fire methods and buttons.
     */
    public void handleCommand(Object objs)
    {
        Object[] data;
        MenuCommand command;
        data = (Object[])objs;
        command = (MenuCommand) data[0];
        switch (command.id)
        {
            // Hides an empty field that is attached, or shows a non-empty detached one in editing
            // mode, opening a TextEditor when its pattern is "*"; any other state changes nothing.
            case -6:

                if (inputField.getText().length() == 0 && rootContainer.has(inputField))
                {
                    {
                        ((InputField) inputField).editing = false;
                        select(inputField);
                    }
                }
                else if (inputField.getText().length() > 0 && !rootContainer.has(inputField))
                {
                    {
                    	((InputField) inputField).editing = true;
                    	focusOn(inputField);
                    	inputField.requestRedraw();
                        if ("*".equals(inputField.pattern))
                        {
                        	TextEditor t = new TextEditor(inputField);
                        	t.show(false);
                            inputField.refresh();
                        }
                    }
                }
                else
                    break;
                break;
            case -5:
                new TextEditor(inputField).show(false);
                break;
            case -2:
                // Only non-empty trimmed text reaches onInput; the case then falls through into
                // -4, so the field is always hidden, cleared and taken out of editing.
                String text = inputField.getText().trim();
                if (text.length() > 0)
                {
                    onInput(text);
                }
            //reset
            case -4:
                select(inputField);
                inputField.setText("");
                ( (InputField) inputField).editing = false;
                break;
            case -3:
                // Options menu: -5 opens a TextEditor on the field and -4 resets it, with the
                // first item selected.
                Vector items = new Vector(2);
                items.addElement(new MenuCommand(-5,
                                                 Localizer.get(17),
                                                 this));
                items.addElement(new MenuCommand(-4,
                                                 Localizer.get(2),
                                                 this));
                openMenu(items, 0);
                break;
            // Ids 0, 1 and 2 come from the soft-key buttons and are replayed as handleKey(1, -6),
            // handleKey(1, -5) and handleKey(1, -7).
            case 0:
            	handleKey(1, -6);
            	
                break;
            case 1:
            	handleKey(1, -5);
            	
                break;
            case 2:
            	handleKey(1, -7);
            	
                break;
            default:
                break;

        }
    }

    /** Returns the container that currently receives input:
     * the popup menu, else the active dialog, else the root container.
     * 
     * @return Container
     */
    public final Container findActiveContainer()
    {
        Container container = null;
        if (popupMenu != null)
        {
            container = popupMenu;
        }
        else if (activeDialog != null)
        {
            container = activeDialog;
        }
        else if (this.rootContainer != null)
        {
            container = rootContainer;
        }
        return container;
    }
    /** Returns the active component of the root container.
     * 
     * @param createNew boolean
     * @return Component
     */
    public final Component getRootContent(final boolean createNew)
    {
    	return rootContainer.getActiveContainer(true);
    }

    public final void layoutAll()
    {
        rootContainer.layoutAll();
    }

    /**
     * Recreates backStack and animations empty; needed after clears before render, tick, goBack or
     * switchTo with flag true.
     */
    public static void cinitclone()
    {
        backStack = new Stack();
        animations = new Vector();
    }

    /**
     * Drops all state shared between screens, including the cached bar image; pushDialog recreates
     * dialogStack on demand, but backStack and animations come back only through cinitclone.
     */
    public static void clears()
    {
    	backStack = null;
    	screenCache = null;
    	activeDialog = null;
    	dialogStack = null;
    	messageBanner = null;
    	animations = null;
    }
}
