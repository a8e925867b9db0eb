/*
 * Chat screen that shows MenuController's message history in a MessageListView and sends typed
 * input through MenuController.sendMessage. The left command opens a one-item menu whose entry (id
 * 2) clears the history and refreshes the list, the right command goes back, and ids -5 and -6
 * open the profile screen. A static profile image is loaded once, drawn on top after each render,
 * and released by clears. maxMessages is the history limit that the list view reads through
 * getTextSize.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MainScreen extends ScreenManager {
    private MessageListView listView;
    private static Image profileImage;
    private byte maxMessages;

    public MainScreen() {
        super(true);
        // The default limit is 10 messages, raised to 25 on screens at least 320 px tall;
        // MessageListView trims the history once it exceeds this.
        maxMessages = 10;
        title = "CLASSIC_VIEW";
        FarmWorld.configureView(this);
        // The help text shows the account name in parentheses; with no account it gets a fixed
        // label only when sceneType is 30.
        if (AppConfig.currentAccount != null) {
            helpText = "(" + AppConfig.currentAccount.displayName + ")";
        } else if (FarmWorld.sceneType == 30) {
            helpText = "Ao l\u00e0ng";
        }

        super.createInputField(true);
        if (Screen.height >= 320) {
            maxMessages = 25;
        }

        // The image is static, so it loads once for all instances until clears sets it back to
        // null.
        if (profileImage == null) {
            profileImage = Loader.load("/profile.dat", 19);
        }

        leftCommand = new MenuCommand(0, Strings.get(37), this);
        rightCommand = new MenuCommand(1, Strings.get(11), this);
        listView = new MessageListView(this);
        // The list leaves 5 px at each side and sits between the top and bottom layout margins.
        listView.setBounds(5, Layout.topMargin, Screen.width - 10, Screen.height - Layout.topMargin - Layout.bottomMargin);
        listView.wrap = true;
        listView.messages = new Vector();
        listView.padding = Layout.smallGap;
        listView.needsLayout = true;
        focusOn(listView);
        // Fills the list right away from the current history.
        refreshList();
    }

    public final void onInput(String input) {
        MenuController.sendMessage(input);
    }

    public final void refreshList() {
        listView.setMessages(MenuController.history);
    }

    public final void handleCommand(Object param) {
        // param is an Object[] whose first element is the MenuCommand that fired.
        Object[] args = (Object[])param;
        MenuCommand cmd = (MenuCommand)args[0];
        MainScreen screen;
        switch(cmd.id) {
            default:
                super.handleCommand(param);
                break;

            case -6:
            case -5:
                ProfileScreen.open(this, cmd.id);
                break;

            case 0:
                screen = this;
                Vector vector = new Vector();
                vector.addElement(new MenuCommand(2, Strings.get(178), screen));
                screen.openMenu(vector, 0);
                break;

            case 1:
                goBack((ScreenManager) null);
                break;

            case 2:
                // The history is cleared first, then the list is refreshed so that it shows the
                // empty history.
                MenuController.clearHistory();
                refreshList();
                break;
        }
    }

    public final void render() {
        super.render();
        // Drawn after super.render so the image sits above everything else.
        Screen.graphics.drawImage(profileImage, 5, 4, 0);
    }

    public final void clearBackground() {
        Screen.graphics.setColor(0xffffff);
        Screen.graphics.fillRect(0, 0, Screen.width, Screen.height);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        profileImage = null;
    }

    /**
     * Static accessor so MessageListView can read this screen's limit.
     */
    static byte getTextSize(MainScreen screen) {
        return screen.maxMessages;
    }

    static {
        Static.regClass(7);
        cinitclone();
    }
}
