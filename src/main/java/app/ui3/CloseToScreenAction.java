package app.ui3;

/**
 * Callback that turns on modal mode, then calls Navigator.goTo(2).
 */
public final class CloseToScreenAction implements Callback {
	CloseToScreenAction(AppInfo appInfo){
	}

	public final void handle(Object event) {
		BaseScreen.setModal(true);
		Navigator.goTo(2);
	}
}
