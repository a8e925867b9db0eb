/*
 * Callback that clears the app name by passing null to AppInfo.setName.
 */
package app.ui3;

public final class ClearNameAction implements Callback {
	ClearNameAction(AppInfo appInfo){
	}

	public final void handle(Object event) {
		AppInfo.setName((String)null);
	}
}
