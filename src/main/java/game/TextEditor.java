package game;

import javax.microedition.lcdui.Image;

public final class TextEditor extends BaseScreen implements Callback
{

	private InputField parentField;

	public TextEditor(InputField field)
	{
		parentField = field;
		cancelCommand = new Command2(-1, Labels.get(0), this);
		okCommand = new Command2(-2, Labels.get(7), this);

		// Add smiley items to this dialog
		int size = Font.smileyCodes.length;
		for (int i = 0; i < size; i++)
		{
			IconItem smiley;
			(smiley = new IconItem(0)).weight = 0x01;
			colCount = 0x01;
			smiley.setBounds(0, 0, Font.smileySize + 4, Font.smileySize + 4);
			smiley.setIcon(Image.createImage(Font.smileySheet,
					i * Font.smileySize,
					0,
					Font.smileySize,
					Font.smileySize,
					0));
			smiley.text = Font.smileyCodes[i];
			smiley.command = okCommand;
			addItem(smiley, false);
		}

		wrap = true;
		maxRows = 5;
		setColumns(2);
		gapX = 1;
		gapY = 1;

		// Position at bottom of the current screen
		topY = ((NavigableScreen) Display2.getCurrent()).rootContainer.height -
				height - Layout.margin;
		bottomY = ((NavigableScreen) Display2.getCurrent()).rootContainer.height -
				Layout.margin;
		fitWidth = true;
		autoScroll = true;

		getItem(0).focus();
	}

	public final void paintBackground()
	{
		Display2.graphics.setColor(Layout.backgroundColor);
		Display2.graphics.fillRect(2, 2, width - 4, height - 4);
	}

	public final void handle(Object param1)
	{
		Object[]	args	= (Object[]) param1;
		Command2	cmd		= (Command2) args[0];
		switch (cmd.type)
		{
		case -2:
		{
			closeDialog();
			if (selectedItem == null)
			{
				return;
			}
			if (parentField == null)
			{
				if (((NavigableScreen) Display2.getCurrent()).inputField != null)
				{
					((NavigableScreen) Display2.getCurrent()).inputField.active = true;
				}
				parentField = ((NavigableScreen) Display2.getCurrent()).inputField;
			}
			parentField.setText(parentField.getText() + ((IconItem) selectedItem).text);
			parentField.refresh();
			if (!parentField.active)
			{
				parentField.active = true;
				((NavigableScreen) Display2.getCurrent()).addChild(parentField);
			}
			break;
		}
		case -1:
		{
			// Cancel
			closeDialog();

			return;
		}
		default:

		}
	}

}
