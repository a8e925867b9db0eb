package game;

public final class BackAction implements Callback {

    BackAction() {
    }

    public void handle(Object data) {
        Navigator.sendKey(-4);
        BaseScreen.dismiss(true);
    }
}
