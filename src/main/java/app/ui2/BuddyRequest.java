/*
 * Acts as one shared network callback that turns incoming packets into on-screen feedback and
 * hands some message types to other handlers. handlePacket branches on packet.messageType; types
 * 121/20 and 45 then read a sub-code byte and further fields, which must be read in wire order.
 * Types 122 and 108 go to SpriteStrip and ImageLoadCallback. Any exception while reading or
 * showing is caught and printed, so a malformed packet is dropped. start() releases assets, shop,
 * message and session state.
 */
package app.ui2;

import java.io.IOException;

public final class BuddyRequest implements NetworkCallback {

    private static BuddyRequest instance;
    public static CommandListener2 eventListener;

    static {
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Created lazily on first use; clears() nulls it, so the next call builds a new instance.
     */
    public static NetworkCallback getInstance() {
        if (instance == null) instance = new BuddyRequest();
        return instance;
    }

    public final void handlePacket(Packet packet) {
        try {
            switch(packet.messageType) {
                case 121: case 20: {
						// The sub-code byte comes first, then a boolean and a UTF string for the
						// known codes; other codes read nothing more.
						switch (packet.input().readByte()) {
							case 5: case 7: case 8: {
									Alert.closeActive(); 
									boolean flag = packet.input().readBoolean(); 
									String message = packet.input().readUTF(); 
									// True shows a prompt; false shows a warning and marks the
									// active dialog persistent and auto-hiding.
									if (flag) { Alert.showPrompt(message, false); } else { Alert.showWarning(message, true); ScreenManager.activeDialog.persistent = true; ScreenManager.activeDialog.autoHide = true; }} break;
							case 6: case 9: {Alert.closeActive();
										boolean flag = packet.input().readBoolean();
									String message = packet.input().readUTF();
									if (flag) {Alert.showPrompt(message, false);} else {Alert.showWarning(message, true); ScreenManager.activeDialog.persistent = true; ScreenManager.activeDialog.autoHide = true; return;}} break;} 
									
									} break;

                case 122: {
                        SpriteStrip.handlePacket(packet); break;
                    }
                case 100: {
                        String message;
                        // If the string cannot be read, localized text 272 is shown instead.
                        try { message = packet.input().readUTF();} catch (IOException e) {message = Strings.get(272); }
                        Alert.closeActive();
                        Alert.showPrompt(message, false);
                        } break;

                case 108: {
                        ImageLoadCallback.handleMessage(packet);
                        }break;

                case 45: {
                        switch (packet.input().readByte()) {
							case 1: { ScreenManager.showMessage(packet.input().readUTF()); return; }
							// The info screen is shown and also appended to the shared animations
							// list.
							case 5: { ScreenManager screen = (ScreenManager)Screen.getCurrent(); if (screen != null) { InfoScreen infoScreen = new InfoScreen(packet.input().readUTF()); infoScreen.show(); ScreenManager.animations.addElement(infoScreen); }} break;
							case 0: {
								Alert.closeActive();
								byte type = packet.input().readByte();
								String message = packet.input().readUTF();
								Alert.showPrompt(message, false);
								// Persistence is applied only for a nonzero type and only when a
								// dialog is active.
								if (type != 0 && ScreenManager.activeDialog != null) { ScreenManager.activeDialog.persistent = true; ScreenManager.activeDialog.autoHide = true; return; }} break;
							// A nonzero type byte becomes true for the final showNotice argument.
							case 2: { byte type = packet.input().readByte(); String param1 = packet.input().readUTF(); String param2 =packet.input().readUTF(); Midlet.instance.showNotice(param1, param2, type != 0); return; }
							}
                    } break;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Empties asset, sprite, icon and image caches, resets shop and message data, then drops the
     * current session.
     */
    public final void start()  {
        Assets.release();
        FarmWorld.clearSprites();
        Assets.clearIcons();
        Assets.clearCache();
        Assets.clearImages();
        ShopScreen.resetData(false);
        MessageScreen.reset();
        SessionState.current = null;
        Midlet.resetState();
    }

    public final void show() {}

    public final void hide() {}

	public static void cinitclone() {
	}

	/**
	 * Resets static state so the singleton and listener are rebuilt on next use.
	 */
	public static void clears() {
		instance = null;
		eventListener = null;
	}
}
