/*
 * On any result, shows one fixed text dialog; result ignored.
 */
package app.ui;

final class DialogCloseAction implements ActionHandler
{
	DialogCloseAction(Owner owner)
	{
	}

	public void onResult(Object result)
	{
		Dialog.show(IsoTile.getText(291), true);
	}

}
