/*
 * Routes each incoming message through one shared handler, first by its type and then, for several
 * types, by a subcode byte read from the body. Depending on the codes, the handler shows a message
 * or error dialog, a toast, a titled dialog or a scrolling notice, or passes the whole message to
 * another handler. Any exception thrown while reading the body is caught and printed, so a short
 * or malformed message is dropped. show releases cached assets and resets screen state.
 */
package app.ui3;

import java.io.IOException;

public final class Session implements MessageHandler {
	private static Session instance = null;
	public static Callback exitAction;
	/**
	 * Created on first use, and created again after clears sets instance to null.
	 */
	public static MessageHandler  getInstance(){
		if(instance == null) {
			instance = new Session();
		}
		return instance;
	}

	// 处理消息
	public final void handlePacket(Message packet){
		try 
		{
			switch(packet.type) {
			case 20:
			case 121:
				// The body is read in order: subcode byte, boolean flag, then UTF text.
				switch(packet.input().readByte()){
				case 5:
				case 7:
				case 8: {
					BaseScreen.clearDialogs();
					boolean flag = packet.input().readBoolean();
					String text = packet.input().readUTF();
					// A true flag shows a plain message, and a false flag shows an error and marks
					// the popup stack for repainting.
					if(flag) {
						BaseScreen.showMessage(text, false);
						break;
					}
					BaseScreen.showError(text, true);
					BaseScreen popup = Screen.popupStack;
					Screen.popupStack.dirty = true;
					popup.repaintPending = true;
					break;
				}
				// This gives the same result as subcodes 5, 7 and 8, since the break that follows
				// the inner switch just ends the method.
				case 6:
				case 9: {
					BaseScreen.clearDialogs();
					boolean flag = packet.input().readBoolean();
					String text = packet.input().readUTF();
					if(flag) {
						BaseScreen.showMessage(text, false);
						break;
					}
					BaseScreen.showError(text, true);
					BaseScreen popup = Screen.popupStack;
					Screen.popupStack.dirty = true;
					popup.repaintPending = true;
					return;
				}
				default:
					return;
				}
				break;
			case 45:
				switch(packet.input().readByte()) {
				case 0: {
					BaseScreen.clearDialogs();
					// The flag byte comes before the text, and only a nonzero flag with an
					// existing popup stack triggers the repaint.
					byte flag = packet.input().readByte();
					BaseScreen.showMessage(packet.input().readUTF(), false);
					if(flag != 0 && Screen.popupStack != null) {
						BaseScreen popup = Screen.popupStack;
						Screen.popupStack.dirty = true;
						popup.repaintPending = true;
						return;
					}
					break;
				}
				case 1:
					Screen.showToast(packet.input().readUTF());
					return;
				case 2: {
					byte flag = packet.input().readByte();
					String title = packet.input().readUTF();
					String text = packet.input().readUTF();
					DialogManager.dialog.show(title, text, flag != 0);
					return;
				}
				case 5:
					// Without a current screen, the text is not read and no notice is added.
					if((Screen)GameCanvas.getCurrent() != null) {
						String text = packet.input().readUTF();
						ScrollNotice notice;
						(notice = new ScrollNotice(text)).startScroll();
						Screen.animators.addElement(notice);
					}
					break;
				default:
					break;
				}
				break;
			case 100: {
				String text;
				// When the body has no text, the message falls back to a string from StringTable.
				try {
					text = packet.input().readUTF();
				} catch (IOException e) {
					text = StringTable.get(272);
				}

				BaseScreen.clearDialogs();
				BaseScreen.showMessage(text, false);
				break;
			}
			// Types 108 and 122 hand the entire message to another handler.
			case 108:
				PacketDispatcher.dispatch(packet);
				break;
			case 122:
				FrameStrip.handlePacket(packet);
				break;
			// Unknown types are ignored without reading the body.
			default:
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}


	public final void show() {
		Assets.clearCache();
		WorldScene.clearActors();
		Assets.releaseTiles();
		Assets.releaseFonts();
		Assets.releaseImages();
		ShopScreen.reset(false);
		InboxScreen.reloadAll();
		FarmMenu.root = null;
		DialogManager.reset();
	}

	public final void update() {
	}

	public final void hide(){
	}

	public static void clears(){
		// Both the singleton and the exit callback are released, so getInstance builds a new
		// Session afterwards.
		instance = null;
		exitAction = null;
	}

	public static void cinitclone(){
	}

	static {
		Static.regClass(13);
		cinitclone();
	}
}
