/*
 * Holds a menu command's type, label, optional data and listener; dispatch forwards a payload to
 * the listener if one is set. The shared OK (type -1) and Cancel (type -2) commands use one
 * default callback, are built by cinitclone and are dropped by clears.
 */
package game;

import javax.microedition.lcdui.Image;

public final class Command2 {

    public int type;
    public Object data;
    public String label;
    public Image icon;
    public Callback listener;

    private static Callback defaultListener;
    public static Command2 okCommand;
    public static Command2 cancelCommand;

    static {
        Static.regClass(38);
        cinitclone();
    }

    public Command2(String label, Callback listener) {
        this(-1, label, listener);
    }

    /**
     * Goes through the private constructor with type -1, then overwrites it with the given type.
     */
    public Command2(int type, String label, Callback listener) {
        this(-1, label, null, listener);
        this.type = type;
    }

    public Command2(int type, String label, Object data, Callback listener) {
        this(type, label, null, listener);
        this.data = data;
    }

    private Command2(int type, String label, Image icon, Callback listener) {
        this.type = type;
        this.label = label;
        this.icon = null;
        this.listener = listener;
    }

    public void dispatch(Object data) {
        if (listener != null) listener.handle(data);
    }

    public static void cinitclone() {
        defaultListener = new DefaultCallback();
        okCommand = new Command2(-1, Labels.get(6), defaultListener);
        cancelCommand = new Command2(-2, Labels.get(0), defaultListener);
    }

    public static void clears() {
        defaultListener = null;
        okCommand = null;
        cancelCommand = null;
    }
}
