package game;

/**
 * Modal dialog container; the text and choice dialogs build on it.
 * It is shown as a popup of the current screen.
 */
public class BaseScreen extends ComponentContainer {

    /** Empty soft key: shows nothing and keeps the screen's own key from firing. */
    public static final Command2 noCommand = new Command2("", null);

    /** When set, showing another dialog with closeCurrent does not dismiss this one. */
    public boolean persistent = false;

    /** When set, the dialog stays when the screen changes. */
    public boolean shown = false;

    /** The component that had the focus before this dialog was shown. */
    public Widget owner;

    // ── Setup ─────────────────────────────────────────────────────────────

    public BaseScreen() {
        this(0, 0, 0, 0);
    }

    public BaseScreen(int x, int y, int w, int h) {
        super(x, y, w, h);
        this.modal = true;
    }

    // ── Display Lifecycle ─────────────────────────────────────────────────

    /**
     * Display this dialog on the screen.
     * @param closeCurrent  if the current, non-persistent dialog should be dismissed first.
     */
    public void show(boolean closeCurrent) {
        if (closeCurrent && NavigableScreen.currentPopup != null) {
            if (!NavigableScreen.currentPopup.persistent) {
                ((NavigableScreen) Display2.current).closeCurrentPopup();
            }
        }
        ((NavigableScreen) Display2.current).pushPopup(this);
    }

    /** Release this dialog. */
    public final void dismiss() {
        ((NavigableScreen) Display2.current).removePopup(this);
    }

    // ── Rendering ─────────────────────────────────────────────────────────

    public void paintBackground() {
        Layout.drawDialog(this);
    }

    protected void paintDividers() {
        super.paintDividers();
        Layout.drawFrame(0, 0, width, height);
    }

    // ── Input ─────────────────────────────────────────────────────────────

    public boolean pointerPressed(int px, int py) {
        super.pointerPressed(px, py);
        return true;  // swallow as modal
    }

    
    // ── Static Factory Methods ────────────────────────────────────────────

    /**
     * Show a message with the given soft keys.
     * @param closeCurrent  passed on to {@link #show(boolean)}.
     */
    static public void showDialog(String text, Command2 left, Command2 center,
                                        Command2 right, boolean closeCurrent) {
        new InfoBox(text, center, left, right, 0).show(closeCurrent);
    }

    /**
     * Show a message with the OK command.
     */
    static public void showAlert(String text, boolean closeCurrent) {
        // no text, no message: the bet game's win effect ends with none (new Burst(null), in every copy)
        if (text != null)
        showDialog(text, null, Command2.okCommand, null, closeCurrent);
    }
    
    /**
     * Show the "please wait" notice (label 22).
     */
    static public void setBusy(boolean param) {
        showNotice(Labels.get(22), true);
    }

    /**
     * Show a notice with the busy animation and the cancel command.
     * @param text         message to show.
     * @param closeCurrent passed on to {@link #show(boolean)}.
     */
    static public void showNotice(String text, boolean closeCurrent) {
        new InfoBox(text, Command2.cancelCommand, null, null, 2).show(closeCurrent);
    }

    /**
     * Ask for a choice: ok as the center key, cancel on the right; the current
     * non-persistent dialog is dismissed first.
     */
    static public void confirm(String text, Command2 ok, Command2 cancel) {
        showDialog(text, null, ok, cancel, true);
    }

    /**
     * Show a warning with the OK command.
     * @param text         message to show.
     * @param closeCurrent passed on to {@link #show(boolean)}.
     */
    static public void showError(String text, boolean closeCurrent) {
        new InfoBox(text, Command2.okCommand, null, null, 1).show(closeCurrent);
    }

    /**
     * Ask for a line of text (input mode or length limit as MessageBox takes it).
     */
    static public void showInput(String text, Command2 first, Command2 second, int mode) {
        new MessageBox(text, first, second, mode).show(true);
    }

    // ── Other Dialogs ─────────────────────────────────────────────────────

    /** Close the notice if one is the current popup. */
    static public void hideDialog() {
        if (NavigableScreen.currentPopup != null &&
            NavigableScreen.currentPopup instanceof InfoBox &&
            ((InfoBox)NavigableScreen.currentPopup).type == 2) {
            NavigableScreen.currentPopup.dismiss();
        }
    }

    /** Close every popup of the current screen. */
    static public void clearDialogs() {
        ((NavigableScreen) Display2.current).clearPopups();
    }

}
