/*
 * A labeled command with an id, an optional data payload and a Callback; fire hands its argument
 * to the listener when one is set. The shared backCommand (id -1) and exitCommand (id -2) both use
 * one NullCallback. cinitclone builds all three and clears nulls them.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class Command2 {
    public int id;
    public Object data;
    public String label;
    public Image icon;
    public Callback listener;
    private static Callback nullListener;
    public static Command2 backCommand;
    public static Command2 exitCommand;

    static {
        Static.regClass(38);
        cinitclone();
    }

    public Command2(String label, Callback listener) {
        this(-1, label, listener);
    }

    public Command2(int id, String label, Callback listener) {
        // Delegates with id -1, then overwrites that with the given id.
        this(-1, label, (Image) null, listener);
        this.id = id;
    }

    public Command2(int id, String label, Object data, Callback listener) {
        this(id, label, (Image) null, listener);
        // The data payload is set after delegation; the other constructors leave it null.
        this.data = data;
    }

    private Command2(int id, String label, Image icon, Callback listener) {
        this.id = id;
        this.label = label;
        this.icon = null;
        this.listener = listener;
    }

    public final void fire(Object opt) {
        // A null listener makes firing a no-op.
        if (this.listener != null) {
            this.listener.handle(opt);
        }

    }

    public static void cinitclone() {
        nullListener = new NullCallback();
        backCommand = new Command2(-1, CommonText.get(6), nullListener);
        exitCommand = new Command2(-2, CommonText.get(0), nullListener);
    }

    public static void clears() {
        nullListener = null;
        backCommand = null;
        exitCommand = null;
    }
}
