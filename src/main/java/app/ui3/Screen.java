/*
 * Base screen that owns a root component tree, optional soft-key items on the bottom bar, a
 * selection menu and an input box, and routes key and pointer input to the menu first, then the
 * top popup, then the root. Screen history, the popup list and its top entry, the toast and the
 * animation tasks are static, so all screens share them; navigate pushes the departing screen and
 * back pops it. paintAll draws root, popups, menu, toast and running animators, while tick
 * advances root, the top popup, the toast and the animators. The static block creates the history
 * and animator lists, and clears drops all shared state.
 */
package app.ui3;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen implements Callback, Lifecycle {

    /**
     * Holds screens left via navigate with homeScreen set; back pops from here.
     */
    private static Stack history;

    public String title;
    public Command leftCommand;
    public Command rightCommand;
    public Command middleCommand;
    private Item leftItem, centerItem, rightItem;
    public static Image pageImage;
    private boolean hasHeader = false;
    public Component root;
    public boolean dirty = false;
    public Font background;
    public Item pendingItem; //mục tiêu của sự kiện nhấp nút chuột
    /**
     * Always the last element of popups while any remain; it is the only popup tick updates.
     */
    public static BaseScreen popupStack; //popup đang ở trên cùng
    private static Vector popups; //vector các popup
    public static Label toast;
    /**
     * Running tasks are painted over the content and updated by tick; a task is dropped once its
     * running flag is false.
     */
    public static Vector animators;
    public InputField inputBox;
    public SelectionMenu menu;
    public String hint;

    public Screen() {
        this(false);
    }

    /**
     * With a header the root fills the canvas and three unfocusable soft-key items split the
     * bottom bar into thirds: at width 240 they sit at x 0, 80 and 160, each 80 wide. Their
     * command ids 0, 1 and 2 are turned back into key events by handle.
     */
    public Screen(boolean hasHeader) {
        if (hasHeader) {
            this.root = new Component(0, 0, GameCanvas.width, GameCanvas.height);
            this.hasHeader = true;
            buildPageImage();
            leftItem = new Item();
            leftItem.setBounds(0, GameCanvas.height - UiPainter.softBarHeight, GameCanvas.width / 3, UiPainter.softBarHeight);
            centerItem = new Item();
            centerItem.setBounds(GameCanvas.width / 3, GameCanvas.height - UiPainter.softBarHeight, GameCanvas.width / 3, UiPainter.softBarHeight);
            rightItem = new Item();
            rightItem.setBounds(2 * GameCanvas.width / 3, GameCanvas.height - UiPainter.softBarHeight, GameCanvas.width / 3, UiPainter.softBarHeight);
            leftItem.centerCommand = new Command(0, "", this);
            centerItem.centerCommand  = new Command(1, "", this);
            rightItem.centerCommand  = new Command(2, "", this);
            leftItem.focusable = false;
            centerItem.focusable = false;
            rightItem.focusable = false;
        }
        this.background = Assets2.defaultFont;
    }

    /**
     * Soft-key items become softKeySize squares here instead of thirds, with the right one at
     * rightSoftKeyX. The shared page image is rebuilt because its width follows the canvas width.
     */
    public void sizeChanged() {
        if (root != null) {
            root.width = GameCanvas.width;
            root.height = GameCanvas.height;
            if (hasHeader) {
                leftItem.width=centerItem.width=rightItem.width=GameCanvas.softKeySize;
                leftItem.height=centerItem.height=rightItem.height=GameCanvas.softKeySize;
                leftItem.y=centerItem.y=rightItem.y=GameCanvas.height-UiPainter.softBarHeight;
                centerItem.x=GameCanvas.softKeySize;
                rightItem.x=GameCanvas.rightSoftKeyX;
            }
        }
        //Cập nhật kích thước ảnh
        pageImage = null;
        buildPageImage();
    }

    public final void navigateTo(int direction) {
        navigate(direction, false);
    }

    //Chuyển sang screen này; nếu homeScreen = true thì screen hiện tại được đưa vào lịch sử.
    public final void navigate(int direction, boolean homeScreen) {
        // Only a switch to a different screen moves the root a full canvas width left (direction
        // -1) or right (1) and may record history; other directions leave x as is.
        if (GameCanvas.getCurrentScreen() != this) {
            switch (direction) {
                case -1:
                    if (root != null) {
                        root.x = -GameCanvas.width;
                    }
                    break;
                case 1:
                    if (root != null) {
                        root.x = GameCanvas.width;
                    }
                    break;
            }
            if (homeScreen) {
                // When the history top is the current screen its title is the same reference, so
                // the push is skipped only in that case, which avoids duplicate entries.
                if (history.empty()
                        || history.peek() != GameCanvas.getCurrentScreen()
                        || ((Screen) history.peek()).title != ((Screen) GameCanvas.getCurrentScreen()).title) {
                    //Đóng menu của screen hiện tại trước khi đưa vào history.
                    if (((Screen) GameCanvas.getCurrentScreen()).menu != null) {
                        ((Screen) GameCanvas.getCurrentScreen()).closeMenu();
                    }
                    history.push(GameCanvas.getCurrentScreen());
                }
            }
        }
        PaintUtil.clearCaches();
        GameCanvas.setCurrentScreen(this);
        // Walks from the end because popPopup removes from the same vector; popups with
        // keepOnNavigate survive and, being static, stay with the new screen.
        if (popups != null && !popups.isEmpty()) {
            //Gỡ các popup không được giữ lại khi chuyển màn hình
            int i = popups.size();
            for (--i; i >= 0; i--) {
                if (!((BaseScreen) popups.elementAt(i)).keepOnNavigate) {
                    popPopup((BaseScreen) popups.elementAt(i));
                }
            }
        }
    }

    /**
     * The argument is not used and an empty history does nothing. Passing false keeps the screen
     * being left from being pushed back onto history.
     */
    public static void back(Screen nullScreen) {
        if (!history.empty()) {
            Screen newScreen = (Screen) history.pop();
            newScreen.navigate(-1, false);//-1==back
        }
    }

    /**
     * Built once and shared by all screens until sizeChanged or clears resets it. Gradients are
     * switched off while filling and back on afterwards; rows 0 and 1 get a black line and a
     * highlight line as the top edge.
     */
    private static void buildPageImage() {
        if (pageImage == null) {
            pageImage = Image.createImage(GameCanvas.width, UiPainter.pageImageHeight);
            Graphics g = pageImage.getGraphics();
            PaintUtil.gradientsEnabled = false; // disable for baking
            PaintUtil.drawCachedFill(g, UiPainter.barStartColor, UiPainter.barEndColor, 0, 0, GameCanvas.width, UiPainter.pageImageHeight, 0, -10, GameCanvas.width, UiPainter.pageImageHeight + 10);
            PaintUtil.gradientsEnabled = true;
            g.setColor(0);
            g.drawLine(0, 0, GameCanvas.width, 0);
            g.setColor(UiPainter.highlightColor);
            g.drawLine(0, 1, GameCanvas.width, 1);
        }
    }

    public void paintAll() {
        // Resets any translation and clip left by earlier painting so everything below draws in
        // screen coordinates.
        GameCanvas.graphics.translate(-GameCanvas.graphics.getTranslateX(), -GameCanvas.graphics.getTranslateY());
        GameCanvas.graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        paintBackground();
        paintContent();
        if (hint != null) {
            UiPainter.drawTitleBar(hint);
        }
        if (toast != null) {
            toast.paint();
        }
        if (hasHeader) {
            UiPainter.drawScreenBackground(this);
        }
        // Animators are clipped above the soft bar so they cannot paint over it; the full clip is
        // restored at the end.
        for (int i = 0; i < animators.size(); i++) {
            Task task = (Task) animators.elementAt(i);
            if (task != null && task.running) {
                GameCanvas.graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height - UiPainter.softBarHeight);
                task.paint();
            }
        }
        GameCanvas.graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    //Vẽ những thứ thuộc root popup or menu
    public void paintContent() {
        if (root != null) {
            root.paint();
        }
        if (popups != null) {
            if (!popups.isEmpty()) {
                //duyệt qua tất cả cái popup
                int popupsCount = popups.size();
                // Popups paint in push order, so the newest is drawn last and on top; the size
                // check guards against the vector shrinking during the loop, and the menu is drawn
                // after all of them.
                for (int i = 0; i < popupsCount; i++) { //tất cả popup sẽ được vẽ
                    if (i < popups.size()) {
                        ((BaseScreen) popups.elementAt(i)).paint();
                    }
                }
            }
        }
        if (menu != null) {
            menu.paint();
        }
    }

    //update dữ liệu hoặc trạng thái của root ,popup popupStack, toast, animator.
    public void tick() {
        if (root != null) {
            root.update();
        }
        // Popups beneath the top one get no update here.
        if (popupStack != null) {
            popupStack.update();
        }
        if (toast != null) {
            toast.update();
        }
        // set frame for animators;
        int i = 0;
        // The index advances only when the task stays, because removeElement shifts later tasks
        // down one place.
        while (i < animators.size()) {
            Task task = (Task) animators.elementAt(i);
            if (task != null && task.running) {
                task.update(System.currentTimeMillis());
            }
            if (task.running == false) { // remove if terminated
                animators.removeElement(task);
            } else {
                i++;
            }
        }
    }

    //Xử lý sự kiện phím đến từ thiết bị.
    public boolean handleKey(int type, int keyCode) {
        // A toast with a center command claims the key whose code is stored as an Integer in the
        // command's data, for either event type, but fires only on type 1.
        if (toast != null && toast.centerCommand != null && keyCode == ((Integer) toast.centerCommand.data).intValue()) {
            if (type == 1) {
                toast.centerCommand.fire(new Command[]{toast.centerCommand});
            }
            return true;
        }
        // -5 fires the focused center command on type 1 but falls through to the focused component
        // while a menu is open; -6 and -7 fire left and right commands on type 0 and are consumed
        // on either type.
        if (type == 1 && keyCode == -5 && menu == null) {
            fireRight(focusedItem());
            return true;
        } else if (keyCode == -6) {
            if (type == 0) {
                fireLeft(focusedItem());
            }
            return true;
        } else if (keyCode == -7) {
            if (type == 0) {
                fireMiddle(focusedItem());
            }
            return true;
        } else {
            // Any other key goes to the menu, top popup or root, in that order.
            Component m_item = focusedItem();
            if (m_item != null) {
                return m_item.onKey(type, keyCode);
            } else {
                return false;
            }
        }
    }

    //Hỗ trợ vẽ nền cho màn hình.
    public void paintBackground() {
        GameCanvas.graphics.setColor(UiPainter.backgroundColor);
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * A press on a soft-key item only marks it pressed and dispatchRelease fires it. Elsewhere the
     * press goes to the focused component, and a press outside an open menu also calls
     * SelectionMenu.goBack.
     */
    public final void pressAt(int x, int y) {
        if (leftItem != null && leftItem.contains(x, y)) {
            leftItem.pressed = true;
        } else if (centerItem != null && centerItem.contains(x, y)) {
            centerItem.pressed = true;
        } else if (rightItem != null && rightItem.contains(x, y)) {
            rightItem.pressed = true;
        } else {
            Component component = focusedItem();
            if (component != null) {
                component.pointerPressed(x, y);
                if (menu != null && !menu.contains(x, y)) {
                    SelectionMenu.goBack();
                }
            }
        }
    }

    /**
     * Forwards drags to pendingItem while one is set, otherwise to the focused item of the top
     * popup, else the menu, else the root; here the popup is checked before the menu, unlike
     * focusedItem.
     */
    public final void dispatchPress(int tx, int ty) {
        if (pendingItem == null) {
            Item item = null;
            if (popupStack != null) {
                item = popupStack.getFocused(true);
            } else if (menu != null) {
                item = menu.getFocused(true);
            } else if (root != null) {
                item = root.getFocused(true);
            }
            if (item != null) {
                item.pointerDragged(tx, ty);
            }
        } else {
            pendingItem.pointerDragged(tx, ty);
        }
    }

    public final void dispatchRelease(int rx, int ry) {
        // A soft key fires only if it was pressed and the release is still inside it, so dragging
        // off cancels. Left, center and right items fire through fireLeft, fireRight and
        // fireMiddle.
        if (leftItem != null && leftItem.pressed && leftItem.contains(rx, ry)) {
            leftItem.pressed = false;
            fireLeft(focusedItem());
            return;
        }
        if (centerItem != null && centerItem.pressed && centerItem.contains(rx, ry)) {
            centerItem.pressed = false;
            fireRight(focusedItem());
            return;
        }
        if (rightItem != null && rightItem.pressed && rightItem.contains(rx, ry)) {
            rightItem.pressed = false;
            fireMiddle(focusedItem());
            return;
        }
        // pendingItem takes the release and is then cleared, so later drags go back to the focused
        // item.
        if (pendingItem != null) {
            pendingItem.pointerReleased(rx, ry);
            pendingItem = null;
        } else {
            Component m_item = focusedItem();
            Item item = m_item != null ? m_item.getFocused(true) : null;
            if (item != null) {
                item.pointerReleased(rx, ry);
            }
        }
    }

    // mặc định key menu trái
    private void fireLeft(Component m_item) {
        // The deepest focused item's left command wins; the component's own leftCommand is used
        // only when nothing inside is focused. If neither fires, the screen's leftCommand runs,
        // but only with no popup and no menu.
        if (m_item != null) {
            Item item = m_item.getFocused(true);
            if (item != null) {
                item.pressed = false;
                Command c = item.getLeftCommand();
                if (c != null) {
                    c.fire(new Object[]{c, item});
                    return;
                }
            } else {
                if (m_item.leftCommand != null) {
                    m_item.leftCommand.fire(new Object[]{m_item.leftCommand, m_item});
                    return;
                }
            }
        }
        if (popupStack == null && menu == null) {
            if (leftCommand != null) {
                leftCommand.fire(new Object[]{leftCommand, leftItem});
            }
        }
    }

    /**
     * Same lookup as fireLeft using center commands, except an open menu is closed before the
     * command fires. The fallback is the screen's rightCommand, suppressed only by a popup.
     */
    private void fireRight(Component m_item) {
        if (m_item != null) {
            Item item = m_item.getFocused(true);
            if (item != null) {
                item.pressed = false;
                Command c = item.getCenterCommand();
                if (c != null) {
                    if (menu != null) {
                        System.out.println(this.toString() + "Hide menu khi focus");
                        closeMenu();
                    }
                    c.fire(new Object[]{c, item});
                    return;
                }
            } else {
                if (m_item.centerCommand != null) {
                    if (menu != null) {
                        closeMenu();
                    }
                    m_item.centerCommand.fire(new Object[]{m_item.centerCommand, m_item});
                    return;
                }
            }
        }
        if (popupStack == null) {
            if (rightCommand != null) {
                rightCommand.fire(new Object[]{rightCommand, centerItem});
            }
        }
    }

    /**
     * Same lookup using right commands; the fallback is middleCommand, sent with rightItem as
     * source and suppressed by a popup.
     */
    private void fireMiddle(Component m_item) {
        if (m_item != null) {
            Item item = m_item.getFocused(true);
            if (item != null) {
                item.pressed = false;
                Command c = item.getRightCommand();
                if (c != null) {
                    c.fire(new Object[]{c, item});
                    return;
                }
            } else {
                if (m_item.rightCommand != null) {
                    m_item.rightCommand.fire(new Object[]{m_item.rightCommand, m_item});
                    return;
                }
            }
        }
        if (popupStack == null) {
            if (middleCommand != null) {
                middleCommand.fire(new Object[]{middleCommand, rightItem});
            }
        }
    }

    /**
     * Null or empty lists are ignored. The first call saves the root's focused item for closeMenu
     * and adds the menu to root; later calls while open only swap items and set listReplaced.
     * Requires a root.
     */
    public final void showMenu(Vector lst, int startIndex) {
        if (lst == null) {
            return;
        }
        if (lst.isEmpty()) {
            return;
        }
        if (menu == null) {
            menu = new SelectionMenu();
            menu.previousFocus = root.getFocused(true);
            menu.setItems(lst, startIndex);
            root.addChild(menu, false);
            menu.requestFocus();
        } else {
            menu.setItems(lst, startIndex);
            menu.listReplaced = true;
        }
    }

    /**
     * Đóng menu và trả focus về item đã được chọn trước khi mở menu.
     */
    public final void closeMenu() {
        //xóa menu khỏi danh sách của root
        root.removeChild(menu);

        // Focus goes back only if the earlier item is still visible and no popup is open.
        if (menu != null && menu.previousFocus != null && menu.previousFocus.visible && popupStack == null ) {
            menu.previousFocus.requestFocus();
        }
        menu = null;
    }

    // Cuộn mọi container cha có thể cuộn để item con của nó hiện trong vùng nhìn thấy.
    private void layoutChildren(Item item) {
        // Climbs the ancestors; each scroll container scrolls to the bounds of the level just
        // below it, which then becomes the next rectangle, so nested containers each reveal the
        // path to the item.
        for (Item child = item.parent; child != null; child = child.parent) {
            if (child.isScrollContainer()) {
                if (child instanceof Component) {
                    ((Component) child).scrollToVisible(
                            item.x, item.y, item.width, item.height);
                }
            }
            item = child;
        }
    }

    public final void setFocusItem(Item m_item) {
        if (m_item==null) return;
        // An open popup is the tree whose focus is replaced.
        Component root = popupStack == null ? this.root : popupStack;
        if (root == null) return;

        // The old item is unfocused first, but its onFocusLost runs only after every Component
        // ancestor points focusedChild at the new leaf item, not at its direct child.
        Item root_item = root.getFocused(true);
        if (root_item != root) {
            root_item.setFocused(false);
        }
        if (m_item != null) {
            m_item.setFocused(true);
            for (Item iterator = m_item.parent; iterator != null; iterator = iterator.parent) {
                if (iterator instanceof Component) {
                    ((Component) iterator).focusedChild = m_item;
                }
            }
            if (root_item != null) {
                root_item.onFocusLost();
            }
            layoutChildren(m_item);
            m_item.onFocusGained();
        }
    }

    public final void pushPopup(BaseScreen m_popup) {
        if (popups == null) {
            popups = new Vector();
        }
        // The root's focused item is saved in previousFocus and unfocused unless it is the root
        // itself. Focus then goes to the popup's remembered child, else its first child, else the
        // popup.
        m_popup.previousFocus = root.getFocused(true);
        if (m_popup.previousFocus != root) {
            m_popup.previousFocus.setFocused(false);
        }
        popups.addElement(m_popup);
        popupStack = m_popup;
        if (m_popup.focusedChild != null) {
            m_popup.focusedChild.requestFocus();
        } else {
            if (m_popup.children.length > 0) {
                m_popup.children[0].requestFocus();
            } else {
                m_popup.requestFocus();
            }
        }
    }

    public final void removePopup() {
        popPopup(popupStack);
    }

    public final void popPopup(BaseScreen m_component) {
        if (m_component == null) {
            return;
        }
        if (popups == null || popups.isEmpty()) {
            return;
        }
        // Any popup may be removed, not only the top; focus then moves to the new top popup's last
        // focused item or, when none remain, to the root's.
        popups.removeElement(m_component);
        if (popups.isEmpty()) {
            popupStack = null;
            if (root != null) {
                root.getLastFocused().requestFocus();
            }
        } else {
            popupStack = (BaseScreen) popups.lastElement();
            popupStack.getLastFocused().requestFocus();
        }
    }

    /**
     * Drops every popup at once and returns focus to the root's last focused item; does nothing
     * without a root or popups.
     */
    public final void clearPopups() {
        if (root == null) {
            return;
        }
        if (popups == null || popups.isEmpty()) {
            return;
        }
        int popupsCount = popups.size();
        for (int i = 0; i < popupsCount; i++) {
            popups.elementAt(i);
        }
        popups.removeAllElements();
        popupStack = null;
        root.getLastFocused().requestFocus();
    }

    /**
     * Keys go only to a focused InputField; with no popup and no menu, positive codes also reach
     * inputBox when something else has focus.
     */
    public boolean handleKeyPress(int key) {
        if (popupStack != null) {
            Item m_item = popupStack.getFocused(true);
            if (m_item instanceof InputField) {
                return m_item.onKey(0, key);
            }
        } else if (root != null) {
            Item m_item = root.getFocused(true);
            if (m_item instanceof InputField) {
                boolean res = m_item.onKey(0, key);
                return res;
            } else if (inputBox != null && popupStack == null && menu == null && key > 0) {
                return inputBox.onKey(0, key);
            }
        }
        return false;
    }

    public void hideInput() {

        // Without a popup nothing happens; otherwise the popup's open flag is cleared and the
        // popup itself takes focus.
        if (popupStack != null) {
            ((BaseScreen) popupStack).open = false;
            popupStack.requestFocus();
            return;
        }
    }

    public final void attachItem(Item m_item) {
        if (root != null) {
            root.addChild(m_item, false);
        }
    }

    /**
     * Removes the item from root; handle uses it to take the input box off screen.
     */
    public final void setFocusItemFor(Item item) {
        if (root != null) {
            root.removeChild(item);
        }
    }

    public final void moveItem(Item close) {
        this.root.moveChild(close);
    }

    /**
     * One static toast replaces any earlier one. It spans the canvas width and starts fully above
     * the top edge, so with lineHeight 20 its y is -20.
     */
    public static void showToast(String label) {
        if (UiPainter.skinMode == 0) {
            toast = new Label(label);
        } else {
            toast = new Label(label, Assets2.defaultFont);
        }
        toast.padding = UiPainter.padding;
        toast.textAlign = 1;
        toast.textValign = 1;
        toast.setBounds(0, 0, GameCanvas.width, UiPainter.lineHeight);
        toast.y = -toast.height;
        toast.startAnimation(1000L);
    }

    public final void createInputBox(boolean isMulti) {
        // Sits one bar height above the soft bar, hidden and detached; center command -2 submits
        // and left command -3 opens the options menu, both handled below.
        inputBox = new InputField(0, GameCanvas.height - 2 * UiPainter.softBarHeight, GameCanvas.width, UiPainter.softBarHeight);
        inputBox.centerCommand = new Command(-2, Labels.get(1), this);
        ((InputField) inputBox).leftCommand = new Command(-3, Labels.get(16), this);
        ((InputField) inputBox).visible = false;
        inputBox.listener = this;
    }

    /**
     * Empty here; handle calls it with the trimmed text only when that text is not empty.
     */
    public void onInputDone(String text) {      
    }

    public void handle(Object o) {
        Command c = (Command) ((Object[]) o)[0];
        switch (c.id) {
            case -6:
                // Toggles the box: an empty attached box is hidden and detached, while a box with
                // text that is not attached is shown, focused and, for mask "*", opened in a
                // TextEditor.
                if (inputBox.getText().length() == 0 && root.hasChild(inputBox)) {
                    ((InputField) inputBox).visible = false;
                    setFocusItemFor(inputBox);
                    return;
                }
                if (inputBox.getText().length() > 0 && !root.hasChild(inputBox)) {
                    ((InputField) inputBox).visible = true;
                    attachItem(inputBox);
                    inputBox.requestFocus();
                    if ("*".equals(inputBox.mask)) {
                        new TextEditor(inputBox).show(false);
                        inputBox.refresh();
                    }
                }
                break;
            // Ids 0, 1 and 2 from the soft-key items replay the left, center and right key events.
            case 0:
                this.handleKey(0, -6);
                break;
            case 1:
                this.handleKey(1, -5);
                break;
            case 2:
                this.handleKey(0, -7);
                break;
            case -5:
                new TextEditor(this.inputBox).show(false);
                break;
            case -2: {
                // Whitespace-only text is not submitted; either way control falls through to -4,
                // which detaches, empties and hides the box.
                String txt = inputBox.getText().trim();
                if (txt.length() > 0) {
                    this.onInputDone(txt); // callBack
                }
            }
            // tiếp tục xuống -4 để xóa ô nhập
            case -4:
                setFocusItemFor(inputBox);
                inputBox.setText("");
                ((InputField) inputBox).visible = false;
                break;
            case -3:
                // Options menu with two entries: -5 opens the text editor and -4 clears the box.
                Vector menuItems = new Vector(2);
                menuItems.addElement(new Command(-5, Labels.get(17), this));
                menuItems.addElement(new Command(-4, Labels.get(2), this));
                showMenu(menuItems, 0);
                break;
        }
    }

    public final Component focusedItem() {
        // Menu first, then top popup, then root; null only when none exist.
        Component m_item = null;
        if (this.menu != null) {
            m_item = this.menu;
        } else if (popupStack != null) {
            m_item = popupStack;
        } else if (root != null) {
            m_item = root;
        }
        return m_item;
    }

    public final Item currentItem(boolean checkCheck) {
        // The flag is not used; this looks only in root, ignoring popups and menu.
        return root.getFocused(true);
    }

    public final void refreshRoot() {
        this.root.relayout();
    }

    public static void cinitclone() {
        // Must run again after clears before navigate, tick or paintAll, which use history and
        // animators without null checks.
        history = new Stack();
        animators = new Vector();
    }

    public static void clears() {
        history = null;
        pageImage = null;
        popupStack = null;
        popups = null;
        toast = null;
        animators = null;
    }

    static {
        // Runs at class load so the shared history and animator lists exist before any screen is
        // used.
        Static.regClass(48);
        cinitclone();
    }
}
