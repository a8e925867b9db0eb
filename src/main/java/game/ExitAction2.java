package game;

public final class ExitAction2 implements Callback {

    ExitAction2() {
    }

    public void handle(Object data) {
        BaseScreen.dismiss(true);
        Rect.sendByte((byte) 4);
    }
}
