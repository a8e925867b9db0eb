package app.ui3;

/**
 * Callback that shows notice message 363, then calls Navigator.goTo(1).
 */
public final class ShowHelpAction implements Callback {

	ShowHelpAction(AppInfo appInfo){
	}

	public final void handle(Object event) {
		String message = Sprite.getMessage(363);
		BaseScreen.showNotice(message, false);
		Navigator.goTo(1);
	}
}
