package game;

public final class PreviousPageAction implements Callback {

    PreviousPageAction() {
    }

    public void handle(Object data) {
        Navigator.sendKey(-3);
        BaseScreen.dismiss(true);
    }
}
