/*
 * Builds a modal dialog with a title, a divider and, for each item, its wrapped text above an
 * input field, then sends the field texts as one network packet. The dialog height starts at two
 * lines per item plus two, and grows by each wrapped line past an item's first. isValid reports
 * whether every field holds text. submitSelections reads the fields in child order, so the answers
 * line up with the items.
 */
package app.ui2;

public final class CheckListDialog extends Alert
{
  private int requestType;
  private int itemCount;

  public CheckListDialog(Midlet owner, int requestType, String title, String[] items, byte[] inputTypes, MenuCommand primaryCommand, MenuCommand selectCommand, MenuCommand extraCommand)
  {
    this.requestType = requestType;

    this.itemCount = items.length;

    int dialogWidth = Screen.width - (Layout.spacing << 2);

    // Two lines per item (label and field) plus two for the title and divider; with 3 items and
    // lineHeight 10 this gives (6+2)*10 = 80.
    int dialogHeight = ((items.length << 1) + 2) * Layout.lineHeight;

    setBounds(Screen.centerX - (dialogWidth >> 1), Screen.centerY - (dialogHeight >> 1), dialogWidth, dialogHeight);

    this.marginX = 2;
    this.marginY = 2;
    this.itemGap = 0;

    Label titleLabel = new Label(title, Assets.textFont);
    titleLabel.alignment = 17;
    addChild(titleLabel, false);

    Divider divider = new Divider();
    addChild(divider, false);

    // lines added by wrapped item text beyond the first line of each item
    int extraLines = 0;

    for (int m = 0; m < items.length; m++)
    {
      String[] lines = Assets.textFont.wrapText(items[m], dialogWidth - (Layout.spacing << 1));

      Label firstLine = new Label(lines[0], Assets.textFont);
      firstLine.alignment = 20;
      addChild(firstLine, false);

      for (int n = 1; n < lines.length; n++)
      {
        Label nextLine = new Label(lines[n], Assets.textFont);
        nextLine.alignment = 20;
        addChild(nextLine, false);
        extraLines++;
      }

      InputField inputField = new InputField();
      inputField.setBounds(Layout.spacing << 2, 0, this.width - (Layout.spacing << 2), Layout.lineHeight);

      // Any nonzero input type maps to 1, so only two input modes are used.
      int inputType = inputTypes[m] == 0 ? 0 : 1;
      inputField.setInputType(inputType);

      addChild(inputField, false);
    }

    setSelectedIndex(1);

    if (primaryCommand != null)
    {
      this.primaryCommand = primaryCommand;
    }

    if (selectCommand != null)
    {
      this.selectCommand = selectCommand;
    }

    // Height grows after setBounds so the wrapped lines fit; a 2-line item and a 3-line item add
    // 1+2 = 3 lines.
    this.height += extraLines * Layout.lineHeight;
    this.scrollable = true;
    this.cyclicFocus = true;
  }

  public final boolean isValid() {
	  int count = childCount();
	  for (int i = 0; i < count; i++) {
		  Component comp = getChild(i);
		  // A single empty field makes the whole dialog invalid.
		  if (comp instanceof InputField && ((InputField) comp).getText().equals("")) {
			  return false;
		  }
	  }
	  return true;
  }

	public final void paintFrame() { HudRenderer.drawTiledBackground(2, 2, this.width, this.height, Screen.graphics); }

	static void submitSelections(CheckListDialog dialog)
	{
		String[] selected = null;

		if (dialog.itemCount != 0)
		{
			selected = new String[dialog.itemCount];

			int count = dialog.childCount();

			for (int j = 0, i = 0; i < count; i++) {
				Component child = dialog.getChild(i);
				if ((child instanceof InputField))
				{
					InputField inputField = (InputField) child;
					// j counts only input fields, so labels and the divider are skipped and
					// selected[j] matches items[j].
					selected[(j++)] = inputField.getText();
				}
			}
		}

		int type = dialog.requestType;
		String[] items = selected;
		int typeCopy = type;

		// With no items, nothing is sent.
		if ((items == null) || (items.length == 0)) {
			return;
		}

		Packet packet = new Packet(122);

		try
		{
			packet.writeByte(2);

			packet.writeByte(4);

			packet.writeInt(typeCopy);

			packet.writeInt(items.length);

			for (int i2 = 0; i2 < items.length; i2++)
				packet.writeString(items[i2]);
		}
		catch (Exception exception)
		{
		}
		Network.connection.send(packet);
		packet.release();
	}
}
