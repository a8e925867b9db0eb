/*
 * A labelled action that passes itself to an ActionHandler, with an integer code that handlers
 * switch on and optional extra data. The static ok and back commands share one default handler.
 * They are built when the class loads and dropped by clears.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class Command2 {
	public int code;
	public String label;
	public Image icon;
	public Object data;
	public ActionHandler listener;
	private static ActionHandler defaultListener;
	public static Command2 okCommand;
	public static Command2 backCommand;

	public Command2(String label, ActionHandler listener) {
		this(-1, label, listener);
	}

	public Command2(int code, String label, ActionHandler listener) {
		this(-1, label, (Image)null, listener);
		// The code is assigned after delegation, so the stored code is the argument.
		this.code = code;
	}

	public Command2(int code, String label, Object data, ActionHandler listener) {
		this(code, label, (Image)null, listener);
		this.data = data;
	}

	// the image argument is not stored
	private Command2(int code, String label, Image image, ActionHandler listener) {
		this.code = code;
		this.label = label;
		this.icon = null;
		this.listener = listener;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	public final void run(Object data) {
		if(this.listener != null) {
			this.listener.onAction(data);
		}

	}

	public static void cinitclone() {
		defaultListener = new DefaultCommandAction();
		// The shared commands carry codes -1 and -2.
		okCommand = new Command2(-1, Strings.get(6), defaultListener);
		backCommand = new Command2(-2, Strings.get(0), defaultListener);
	}

	public static void clears() {
		defaultListener = null;
		okCommand = null;
		backCommand = null;
	}

	static {
		Static.regClass(38);
		cinitclone();
	}
}
