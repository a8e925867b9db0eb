/*
 * Creates a fresh DefaultScreen and enters it forward whenever the action runs.
 */
package app.ui;

/**
 * Opens a new default screen.
 */
public final class ShowDefaultAction implements ActionHandler {

	ShowDefaultAction() {
	}

	@Override
	public final void execute(Object param) {

		DefaultScreen screen = new DefaultScreen();
		screen.onEnter(true);
	}
}
