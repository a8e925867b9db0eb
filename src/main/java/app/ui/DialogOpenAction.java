/*
 * On any result, shows one fixed text dialog; result ignored.
 */
package app.ui;

final class DialogOpenAction implements ActionHandler
{
	DialogOpenAction(Owner owner)
	{
	}

	public void onResult(Object result)
	{
		Dialog.show(IsoTile.getText(350), true);
	}

}
