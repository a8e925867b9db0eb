package game;

public final class NextPageAction implements Callback {

    NextPageAction() {
    }

    public void handle(Object data) {
        Navigator.sendKey(-2);
        BaseScreen.dismiss(true);
    }
}
