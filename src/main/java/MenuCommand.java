/*
 * Holds a menu entry's id, label, optional data and the listener that perform forwards to. Two
 * shared commands, ok (id -1) and back (id -2), use one default listener; cinitclone rebuilds them
 * and clears sets them to null.
 */
import javax.microedition.lcdui.Image;

public final class MenuCommand {
    public int id;
    public Object data;
    public String label;
    public Image icon;
    public CommandListener2 listener;
    private static CommandListener2 defaultListener;
    public static MenuCommand okCommand;
    public static MenuCommand backCommand;

    static {
        Static.regClass(38);
        cinitclone();
    }

    public static void cinitclone() {
        defaultListener = new DefaultCommandListener();
        okCommand = new MenuCommand(-1, CommonStrings.get(6), defaultListener);
        backCommand = new MenuCommand(-2, CommonStrings.get(0), defaultListener);
    }

    public static void clears() {
        MenuCommand.defaultListener = null;
        MenuCommand.okCommand = null;
        MenuCommand.backCommand = null;
    }

    public MenuCommand(String string, CommandListener2 commandListener2) {
        // A command built without an id gets -1, the same id as the shared ok command.
        this(-1, string, commandListener2);
    }

    public MenuCommand(int n, String string, CommandListener2 commandListener2) {
        this(-1, string, null, commandListener2);
        // The id is assigned after chaining, because the chained constructor is given -1.
        this.id = n;
    }

    public MenuCommand(int n, String string, Object object, CommandListener2 commandListener2) {
        this(n, string, null, commandListener2);
        this.data = object;
    }

    private MenuCommand(int n, String string, Image image, CommandListener2 commandListener2) {
        this.id = n;
        this.label = string;
        this.icon = null;
        this.listener = commandListener2;
    }

    public final void perform(Object object) {
        // A command without a listener does nothing when performed.
        if (this.listener != null) {
            this.listener.perform(object);
        }
    }

}
