/*
 * Singleton network callback that dispatches incoming packets by message type. Types 20, 121 and
 * 45 show messages, alerts, notices or a message task according to a subtype byte; 100 shows a
 * message with a fallback string; 108 goes to PacketHandler; and 122 goes to TileSheet. Any
 * exception while reading is printed, and the rest of that packet is dropped. onShow clears image
 * caches, scene objects, inventory, dialogs and debug state.
 */
import java.io.IOException;

public final class Session2 implements NetworkCallback {
    private static Session2 instance;
    public static CommandListener2 listener;

    static {
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Created lazily; clears drops it, so the next call builds a new one.
     */
    public static NetworkCallback getInstance() {
        if (instance == null) {
            instance = new Session2();
        }

        return instance;
    }

    public final void handlePacket(Packet packet) {
        try {
            switch(packet.messageType) {
                case 20:
                case 121:
                    // Subtypes 5, 7, 8 and 6, 9 are read the same way: a boolean, then a UTF
                    // string. True shows a plain message; false shows an alert made closable and
                    // blocking. Other subtypes read nothing more.
                    switch (packet.getInput().readByte()) {
                        case 5:
                        case 7:
                        case 8: {
                            Dialog2.closeAll();
                            boolean plain = packet.getInput().readBoolean();
                            String message = packet.getInput().readUTF();
                            if (plain) {
                                Dialog2.showMessage(message, false);
                            } else {
                                Dialog2.showAlert(message, true);
                                BaseScreen.activeDialog.closable = true;
                                BaseScreen.activeDialog.blocking = true;
                            }
                            break;
                        }
                        case 6:
                        case 9: {
                            Dialog2.closeAll();
                            boolean plain = packet.getInput().readBoolean();
                            String message = packet.getInput().readUTF();
                            if (plain) {
                                Dialog2.showMessage(message, false);
                            } else {
                                Dialog2.showAlert(message, true);
                                BaseScreen.activeDialog.closable = true;
                                BaseScreen.activeDialog.blocking = true;
                            }
                            break;
                        }
                    }
                    break;
                case 45:
                    switch (packet.getInput().readByte()) {
                        case 0: {
                            Dialog2.closeAll();
                            // A non-zero flag makes the message dialog closable and blocking,
                            // provided a dialog is active.
                            byte closeFlag = packet.getInput().readByte();
                            String message = packet.getInput().readUTF();
                            Dialog2.showMessage(message, false);
                            if (closeFlag != 0 && BaseScreen.activeDialog != null) {
                                BaseScreen.activeDialog.closable = true;
                                BaseScreen.activeDialog.blocking = true;
                            }
                            break;
                        }
                        case 1: {
                            String notice = packet.getInput().readUTF();
                            BaseScreen.showNotice(notice);
                            break;
                        }
                        case 2: {
                            byte flag = packet.getInput().readByte();
                            String title = packet.getInput().readUTF();
                            String body = packet.getInput().readUTF();
                            Debug.instance.showMessage(title, body, flag != 0);
                            break;
                        }
                        case 5:
                            BaseScreen screen;
                            // The text is read only while a screen is showing; the task is started
                            // and kept in BaseScreen.tasks.
                            if ((screen = (BaseScreen)Display2.getScreen()) != null) {
                                String text = packet.getInput().readUTF();
                                MessageTask task;
                                (task = new MessageTask(text)).start();
                                BaseScreen.tasks.addElement(task);
                            }
                    }
                    break;
                case 100:
                    String message;
                    // A body without a readable string (readUTF throws on a short stream) falls
                    // back to string 272.
                    try {
                        message = packet.getInput().readUTF();
                    } catch (IOException e) {
                        message = Strings2.get(272);
                    }

                    Dialog2.closeAll();
                    Dialog2.showMessage(message, false);
                    break;
                case 108:
                    PacketHandler.handlePacket(packet);
                    break;
                case 122:
                    TileSheet.readPacket(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void onShow() {
        ImageLoader.clearCache();
        Farm.clearObjects();
        ImageLoader.clearIcons();
        ImageLoader.clearTiles();
        ImageLoader.clearSprites();
        ShopScreen.resetInventory(false);
        Dialog.reset();
        Model.active = null;
        Debug.reset();
    }

    public final void onHide() {
    }

    public final void onEnter() {
    }

    public static void clears() {
        instance = null;
        listener = null;
    }

    public static void cinitclone() {
    }
}
