/*
 * Pairs an id, a label and optional data with the listener that handles them. It also holds shared
 * confirm and exit commands built with one common default listener.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class MenuCommand {

    public int id;
    public Object data;
    public String label;
    public Image icon;
    public CommandListener2 listener;
    private static CommandListener2 defaultListener;
    public static MenuCommand confirmCommand;
    public static MenuCommand exitCommand;

    /**
     * Labelled command that always has id -1.
     */
    public MenuCommand(String label, CommandListener2 listener) {
        this(-1, label, listener);
    }

    public MenuCommand(int id, String label, CommandListener2 listener) {
        this(-1, label, (Image) null, listener);
        this.id = id;
    }

    /**
     * Same as the id constructor, but also attaches data, such as the text a confirmation alert
     * passes along.
     */
    public MenuCommand(int id, String label, Object data, CommandListener2 listener) {
        this(id, label, (Image) null, listener);
        this.data = data;
    }

    private MenuCommand(int id, String label, Image icon, CommandListener2 listener) {
        this.id = id;
        this.label = label;
        this.icon = null;
        this.listener = listener;
    }

    /**
     * Hands arg to the listener; a command without a listener does nothing.
     */
    public final void execute(Object arg) {
        if (this.listener != null) {
            this.listener.handleCommand(arg);
        }

    }

    static {
        Static.regClass(38);
        cinitclone();
    }

    /**
     * The shared commands use ids -1 and -2 and one DefaultAction instance. clears nulls them, so
     * cinitclone must run again before they are used.
     */
    public static void cinitclone() {
        defaultListener = new DefaultAction();
        confirmCommand = new MenuCommand(-1, Localizer.get(6), defaultListener);
        exitCommand = new MenuCommand(-2, Localizer.get(0), defaultListener);
    }

    public static void clears() {
        defaultListener = null;
        confirmCommand = null;
        exitCommand = null;
    }
}
