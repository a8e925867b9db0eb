package app.ui;

/**
 * Passes the parameter on to the background handler.
 */
public final class DispatchAction implements ActionHandler {

	DispatchAction() {
	}

	@Override
	public final void execute(Object param) {

		Background.onImageLoaded(param);
	}
}
