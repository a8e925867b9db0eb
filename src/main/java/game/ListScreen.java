package game;

import java.util.Vector;

/**
 * The list of ways to buy coins (credit), missing in every copy (ItemListScreen / ListScreen / ListPanel there).
 * <p>
 * {@link #refresh()} asks the game server for the list (message 44); the answer (ServerMessageHandler, case 44)
 * is a list of {@link InfoItem}: type 0 is an SMS ("Soạn tin &lt;providerName&gt;&lt;ProviderId&gt; gửi
 * &lt;providerCode&gt;"), which this screen sends after the player confirms; the other types (scratch card,
 * web page) carry the address of their page in providerCode, which the phone's browser opens.
 */
public final class ListScreen extends NavigableScreen {
    private Vector entries;
    private ComponentContainer list;
    private InfoItem chosen;

    public ListScreen() {
        super(true);
        this.name = "LIST_SCREEN";
        this.statusText = Strings.get(25);
        this.rightCommand = new Command2(1, Strings.get(11), this);
        this.entries = new Vector();
    }

    /** Asks the server for the list; the answer opens a ListScreen. */
    public static void refresh() {
        BaseScreen.setBusy(true);
        ByteWriter w = new ByteWriter(44);
        Connection.connection.send(w);
        w.close();
    }

    public final void setEntries(Vector items) {
        this.entries = items;
        if (this.list != null) {
            removeChild(this.list);
        }
        this.list = ShopScreen.buildList(new Rect(0, Layout.margin, Display2.width, Display2.height - Layout.margin - Layout.buttonHeight),
                items, null, new Command2(0, Labels.get(7), this), null, false, Layout.rowHeight);
        addChild(this.list);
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
            case 0: { // an entry is chosen
                if (!(args[1] instanceof AnimatedPanel)) {
                    break;
                }
                this.chosen = (InfoItem) ((AnimatedPanel) args[1]).source;
                if (this.chosen.type == 0) {
                    BaseScreen.confirm(this.chosen.getSubtitle(), new Command2(2, Labels.get(9), this), Command2.cancelCommand);
                } else {
                    try {
                        AppMidlet.instance.platformRequest(this.chosen.providerCode);
                    } catch (Exception e) {
                        BaseScreen.showAlert(this.chosen.getSubtitle(), false);
                    }
                }
                break;
            }
            case 1: // back
                goBack(this);
                break;
            case 2: // send the SMS of the chosen entry
                closeCurrentPopup();
                AppState.confirm(this.chosen.providerName + AppMidlet.instance.getAppProperty("ProviderId"),
                        "sms://" + this.chosen.providerCode,
                        new LinkAction(null, Strings.get(232)), new LinkAction(null, Strings.get(240)));
                break;
            default:
                super.handle(data);
                break;
        }
    }
}
