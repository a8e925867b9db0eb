package game;

public final class ShowScreenCommand implements Callback {
    ShowScreenCommand() {
    }

    public final void handle(Object data) {
        MainScreen main = new MainScreen();
        main.onShow(true);
    }
}
