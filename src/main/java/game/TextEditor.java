/*
 * Pop-up smiley picker that lays out a five-column grid with one IconItem per entry in
 * Font.smileyCodes, each cropped from the smiley sheet. Every cell shares the picker's select
 * command, so choosing one runs handle with type -2. That appends the focused cell's code to the
 * target input field. The target is the field passed in, or the current screen's input field when
 * that is null.
 */
package game;

import javax.microedition.lcdui.Image;

public final class TextEditor extends BaseScreen implements Callback
{

	private InputField parentField;

	public TextEditor(InputField field)
	{
		parentField = field;
		rightCommand = new Command2(-1, Labels.get(0), this);
		command = new Command2(-2, Labels.get(7), this);

		// Add smiley items to this dialog
		int size = Font.smileyCodes.length;
		for (int i = 0; i < size; i++)
		{
			IconItem smiley;
			(smiley = new IconItem(0)).padding = 0x01;
			maxRows = 0x01;
			smiley.setBounds(0, 0, Font.smileySize + 4, Font.smileySize + 4);
			// Cell i is the square at x i * smileySize on the sheet; with size 12, cell 3 starts
			// at x 36.
			smiley.setIcon(Image.createImage(Font.smileySheet,
					i * Font.smileySize,
					0,
					Font.smileySize,
					Font.smileySize,
					0));
			smiley.label = Font.smileyCodes[i];
			smiley.command = command;
			addComponent(smiley, false);
		}

		wrap = true;
		columns = 5;
		width = Display2.width - 2;
		layout(2);
		x = 1;
		targetX = 1;

		// Position at bottom of the current screen
		targetY = ((NavigableScreen) Display2.current).rootContainer.height -
				height - Layout.margin;
		// y starts exactly one panel height below targetY, at the bottom margin of the screen's
		// root container.
		y = ((NavigableScreen) Display2.current).rootContainer.height -
				Layout.margin;
		scrollable = true;
		autoScroll = true;

		getChild(0).show();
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
			// The picker is dismissed before any lookup, so it still closes when there is no focus
			// or no field.
			dismiss();
			if (focusedChild == null)
			{
				return;
			}
			if (parentField == null)
			{
				if (((NavigableScreen) Display2.current).inputField != null)
				{
					((NavigableScreen) Display2.current).inputField.visible = true;
				}
				parentField = ((NavigableScreen) Display2.current).inputField;
			}
			if (parentField == null)
			{
				return;
			}
			parentField.setText(parentField.getText() + ((IconItem) focusedChild).label);
			parentField.refresh();
			// A hidden field is made visible and added to the current screen.
			if (!parentField.visible)
			{
				parentField.visible = true;
				((NavigableScreen) Display2.current).addChild(parentField);
			}
			break;
		}
		case -1:
		{
			// Cancel
			dismiss();

			return;
		}
		default:

		}
	}

}
