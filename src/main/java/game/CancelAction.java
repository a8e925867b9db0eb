package game;

public final class CancelAction implements Callback {

    CancelAction() {
    }

    public void handle(Object data) {
        Navigator.sendKey(-5);
        BaseScreen.dismiss(true);
    }
}
