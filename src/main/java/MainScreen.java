/*
 * A full-screen message history screen: a MessageList shows MenuController.screenHistory below a
 * logo image. The left soft key opens a popup with one option that clears the history, and the
 * right soft key calls showScreen(null). The title comes from the current room, or from fixed text
 * when the scene type is 30. textSize sets how many messages MessageList keeps before trimming.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MainScreen extends BaseScreen {
    private byte textSize;
    private MessageList list;
    private static Image logo;

    public MainScreen() {
        super(true);
        // 10 by default, and 25 on displays at least 320 px tall.
        this.textSize = 10;
        this.viewName = "CLASSIC_VIEW";
        Farm.configureView(this);
        if (Game.currentRoom != null) {
            this.title = new StringBuffer().append("(").append(Game.currentRoom.title)
                    .append(")").toString();
        } else if (Farm.sceneType == 30) {
            this.title = "Ao l\u00e0ng";
        }
        super.setFullScreen(true);
        if (Display2.height >= 320) {
            this.textSize = 25;
        }
        // The logo is static, loaded by the first instance, shared by all later ones and released
        // by clears.
        if (logo == null) {
            logo = Resources2.loadImage("/profile.dat", 19);
        }
        this.leftSoftKey = new MenuCommand(0, Strings2.get(37), this);
        this.rightSoftKey = new MenuCommand(1, Strings2.get(11), this);
        this.list = new MessageList(this);
        // The list fills the space between header and footer with a 5 px margin on each side.
        this.list.setBounds(5, Layout.headerHeight, Display2.width - 10, Display2.height - Layout.headerHeight
                - Layout.footerHeight);
        this.list.scrollable = true;
        this.list.messages = new Vector();
        this.list.padding = Layout.spacing;
        this.list.autoScroll = true;
        this.addChild(this.list);
        this.refreshList();
    }

    public final void sendMessage(String text) {
        MenuController.sendText(text);
    }

    public final void refreshList() {
        this.list.setMessages(MenuController.screenHistory);
    }

    public final void handleCommand(Object data) {
        MenuCommand command;
        // data is an Object[] whose first element is the command. Ids -6 and -5 go to Refresher,
        // and id 2 comes back here from the popup item built in case 0. Unknown ids go to the
        // superclass.
        switch ((command = (MenuCommand) ((Object[]) data)[0]).id) {
            case -6:
            case -5:
                Refresher.handleSoftKey(this, command.id);
                return;

            case 0:
                Vector options = new Vector();
                options.addElement(new MenuCommand(2, Strings2.get(178), this));
                this.showPopupMenu(options, 0);
                return;

            case 1:
                this.showScreen((BaseScreen) null);
                return;

            case 2:
                MenuController.clearHistory();
                this.refreshList();
                return;

            default:
                super.handleCommand(data);
        }
    }

    public final void paintScreen() {
        super.paintScreen();
        Display2.graphics.drawImage(logo, 5, 4, 0);
    }

    public final void paintBackground() {
        Display2.graphics.setColor(16777215);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    }

    /**
     * Static accessor that MessageList uses to read the private textSize.
     */
    static byte getTextSize(MainScreen screen) {
        return screen.textSize;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        logo = null;
    }

    static {
        Static.regClass(7);
        cinitclone();
    }
}
