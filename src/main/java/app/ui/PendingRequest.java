/*
 * Singleton network listener that turns incoming packets into dialogs, toasts, notices and timed
 * messages. send switches on the packet type and, for some types, on a subtype byte read first
 * from the body. It then reads the remaining fields in order. Type 108 goes to
 * PacketHandler.handlePacket and type 122 to ImageStrip.parseMessage. start clears the cached
 * resources and UI state.
 */
package app.ui;

import java.io.IOException;

public final class PendingRequest implements NetworkListener {
    private static PendingRequest instance;
    public static ActionHandler errorHandler;

    static {
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Created on first use and dropped by clears, so the next call builds a new instance.
     */
    public static NetworkListener getInstance() {
        if (instance == null) {
            instance = new PendingRequest();
        }
        return instance;
    }

    /**
     * The packet must come from the byte-array constructor, since every branch reads from
     * getInput.
     */
    public final void send(Packet packet) {
        try {
            switch (packet.type) {
            case 20:
            case 121:
                // Types 20 and 121 share this handling, and subtypes outside 5 to 9 are ignored.
                byte subType = packet.getInput().readByte();
                switch (subType) {
                // Each branch reads a boolean and then a message. Success shows a plain dialog.
                // Failure shows an error and locks the active popup with keepOpen set; the 5, 7, 8
                // and 6, 9 groups do the same thing.
                case 5:
                case 7:
                case 8:
                    Dialog.hideProgress();
                    boolean success = packet.getInput().readBoolean();
                    String msg = packet.getInput().readUTF();
                    if (success) {
                        Dialog.show(msg, false);
                    } else {
                        Dialog.showError(msg, true);
                        Screen.activePopup.lockInput = true;
                        Screen.activePopup.keepOpen = Screen.activePopup.lockInput;
                    }
                    break;
                case 6:
                case 9:
                    Dialog.hideProgress();
                    boolean success2 = packet.getInput().readBoolean();
                    String msg2 = packet.getInput().readUTF();
                    if (success2) {
                        Dialog.show(msg2, false);
                    } else {
                        Dialog.showError(msg2, true);
                        Screen.activePopup.lockInput = true;
                        Screen.activePopup.keepOpen = Screen.activePopup.lockInput;
                    }
                    break;
                default:
                    return;
                }
                return;

            case 45:
                // For type 45: subtype 0 shows a message, 1 a toast, 2 a notice and 5 a timed
                // message; any other subtype is ignored.
                byte subType2 = packet.getInput().readByte();
                switch (subType2) {
                case 0:
                    Dialog.hideProgress();
                    byte success3 = packet.getInput().readByte();
                    Dialog.show(packet.getInput().readUTF(), false);
                    // A nonzero status byte locks and keeps open the active popup, if one exists.
                    if (success3 != 0) {
                        if (Screen.activePopup != null) {
                            Screen.activePopup.lockInput = true;
                            Screen.activePopup.keepOpen = Screen.activePopup.lockInput;
                        }
                        return;
                    }
                    break;
                case 5:
                    Screen currentScreen = (Screen) Display2.getScreen();
                    // With no current screen, the message is neither read nor shown.
                    if (currentScreen != null) {
                        String timerText = packet.getInput().readUTF();
                        TimedMessage timer = new TimedMessage(timerText);
                        timer.start();
                        Screen.timers.addElement(timer);
                    }
                    break;
                case 1:
                    Screen.showToast(packet.getInput().readUTF());
                    break;
                case 2:
                    // The notice flag is one byte, and any nonzero value counts as true.
                    byte flag = packet.getInput().readByte();
                    String key = packet.getInput().readUTF();
                    String value = packet.getInput().readUTF();
                    CommandDialogs.instance.showNotice(key, value, (flag != 0));
                    break;
                }
                return;

            case 100:
                String errorMsg;
                // A body with no readable string falls back to string 272.
                try {
                    errorMsg = packet.getInput().readUTF();
                } catch (IOException e) {
                    errorMsg = Strings2.get(272);
                }
                Dialog.hideProgress();
                Dialog.show(errorMsg, false);
                break;

            case 108:
                PacketHandler.handlePacket(packet);
                break;

            case 122:
                ImageStrip.parseMessage(packet);
                break;

            default:
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears resource caches, scene objects, shop lists, messages, the current menu panel and
     * CommandDialogs state before a session starts.
     */
    public final void start() {
        Resources.clearCache();
        Background.clearObjects();
        Resources.clearImages();
        Resources.clearData();
        Resources.clearState();
        ShopScreen.clearLists(false);
        MessageScreen.clear();
        MenuPanel.current = null;
        CommandDialogs.reset();
    }

    public final void stop() { }
    public final void reset() { }

    public static void cinitclone() { }    public static void clears() { instance = null; errorHandler = null; }
}
