package app.ui2;

/**
 * Modal dialog container; the text and choice dialogs build on it.
 * Its layout is always placed at (0,0) with the dialog's own size.
 */
public class Alert extends Container {

    public boolean autoHide = false;

    /** When set, showing another dialog with cancelCurrent does not dismiss this one. */
    public boolean persistent = false;

    public Component attachedNode;

    // ── Setup ─────────────────────────────────────────────────────────────

    public Alert() {
        this(0, 0, 0, 0);
    }

    public Alert(int x, int y, int w, int h) {
        super(x, y, w, h);
        this.modal = true;
        this.componentType = 3;
    }

    // ── Display Lifecycle ─────────────────────────────────────────────────

    /**
     * Display this alert on the screen.
     * @param cancelCurrent  if the current, non-persistent alert should be dismissed first.
     */
    public void display(boolean cancelCurrent) {
        if (cancelCurrent && ScreenManager.activeDialog != null) {
            if (!ScreenManager.activeDialog.persistent) {
                ((ScreenManager) Screen.activeScreen).dismissActive();
            }
        }
        ((ScreenManager) Screen.activeScreen).pushDialog(this);
    }

    /** Release this alert. */
    public final void dismiss() {
        ((ScreenManager) Screen.activeScreen).removeDialog(this);
    }

    // ── Layout ────────────────────────────────────────────────────────────

    protected void onLayout() {
        super.onLayout();
        // but we always ensure we are at screen 0,0
        Layout.setViewport(0, 0, width, height);
    }

    // ── Rendering ─────────────────────────────────────────────────────────

    public void drawSelf() {
        Layout.drawDialog(this);
    }

    // ── Input ─────────────────────────────────────────────────────────────

    public boolean handlePress(int px, int py) {
        super.handlePress(px, py);
        return true;  // swallow as modal
    }

    
    // ── Static Factory Methods ────────────────────────────────────────────

    /**
     * Show a message; the cancel command is not used.
     * @param text          message to show.
     */
    static public void showMessage(String text, MenuCommand okAct, MenuCommand cancelAct, MenuCommand altAct) {
        showMessageFlag(text, okAct, null, altAct, false);
    }

    /**
     * Show a message.
     * @param ctrlFlag      passed on to {@link #display(boolean)}.
     */
    static public void showMessageFlag(String text, MenuCommand okAct, MenuCommand cancelAct,
                                        MenuCommand altAct, boolean ctrlFlag) {
        new TextPanel(text, okAct, cancelAct, altAct, 0).display(ctrlFlag);
    }

    /**
     * Show a message with the confirm command.
     */
    static public void showPrompt(String text, boolean ctrlFlag) {
        showMessageFlag(text, null, MenuCommand.confirmCommand, null, ctrlFlag);
    }
    
    /**
     * Show localized text 22 as an info dialog.
     */
    static public void showDefault(boolean param) {
        showInfo(Localizer.getString(22), true);
    }

    /**
     * Show an information dialog with the exit command.
     * @param text         message to show.
     * @param ctrlFlag     passed on to {@link #display(boolean)}.
     */
    static public void showInfo(String text, boolean ctrlFlag) {
        new TextPanel(text, null, MenuCommand.exitCommand, null, 2).display(ctrlFlag);
    }

    /**
     * Show a message, dismissing the current non-persistent dialog first.
     */
    static public void showMessageModal(String text, MenuCommand okAct, MenuCommand cancelAct) {
        showMessageFlag(text, null, okAct, cancelAct, true);
    }

    /**
     * Show a warning with the confirm command.
     * @param text         message to show.
     * @param ctrlFlag     passed on to {@link #display(boolean)}.
     */
    static public void showWarning(String text, boolean ctrlFlag) {
        new TextPanel(text, null, MenuCommand.confirmCommand, null, 1).display(ctrlFlag);
    }

    // ── Other Dialogs ─────────────────────────────────────────────────────

    /** Close info panel dialog if one is active. */
    static public void closeActive() {
        if (ScreenManager.activeDialog != null &&
            ScreenManager.activeDialog instanceof TextPanel &&
            ((TextPanel)ScreenManager.activeDialog).mode == 2) {
            ScreenManager.activeDialog.dismiss();
        }
    }
    
    /**
     * Show a choice dialog; a null act2 falls back to the exit command.
     */
    static public ChoiceDialog showChoices(String text, MenuCommand act1, MenuCommand act2, int curChoice) {
        ChoiceDialog choiceDialog;
        (choiceDialog = new ChoiceDialog(text, act1, act2==null?MenuCommand.exitCommand:act2, curChoice)).display(true);
        return choiceDialog;
    }

    /**
     * Show a persistent choice <u>list</u> dialog.
     */
    static public ChoiceDialog showChoicesList(String action, String[] items, int[] itemStyles,
                                               MenuCommand act1, MenuCommand act2) {
        ChoiceDialog choiceDialog;
        (choiceDialog = new ChoiceDialog(action, items, itemStyles, act1, act2)).persistent = true;
        choiceDialog.display(true);
        return choiceDialog;
    }

}
