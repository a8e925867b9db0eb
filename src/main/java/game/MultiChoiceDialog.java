/*
 * Dialog that asks one or more questions, each shown as wrapped label lines followed by an input
 * field, and sends the answers over Connection.connection. The constructor builds and sizes the
 * child list; allFilled and submit both walk those children in order, so the i-th input field
 * holds the answer to the i-th question.
 */
package game;

public final class MultiChoiceDialog extends BaseScreen
{
  private int mode;
  private int optionCount;

  public MultiChoiceDialog(AppMidlet owner, int mode, String title, String[] questions, byte[] inputTypes, Command2 centerCommand, Command2 leftCommand, Command2 extraCommand)
  {
    this.mode = mode;
    this.optionCount = questions.length;
    int dialogWidth = Display2.width - (Layout.gap << 2);
    // Height covers the title, the divider, and a label line and a field line per question; extra
    // wrapped lines are added after layout. Example: three questions give 8 lines, plus one per
    // extra wrapped line.
    int dialogHeight = (2 + (questions.length << 1)) * Layout.lineHeight;
    setBounds(Display2.centerX - (dialogWidth >> 1), Display2.centerY - (dialogHeight >> 1), dialogWidth, dialogHeight);
    this.gap = 2;
    this.layoutMode = 0;

    TextLabel titleLabel = new TextLabel(title, Fonts.smallFont);
    titleLabel.alignment = 17;
    addComponent(titleLabel, false);
    DividerBar divider = new DividerBar();
    addComponent(divider, false);
    int extraLines = 0;
    for (int index = 0; index < questions.length; index++)
    {
      String[] lines = Fonts.smallFont.wrap(questions[index], dialogWidth - (Layout.gap << 1));

      TextLabel lineLabel = new TextLabel(lines[0], Fonts.smallFont);
      lineLabel.alignment = 20;
      addComponent(lineLabel, false);
      for (int line = 1; line < lines.length; line++)
      {
        lineLabel = new TextLabel(lines[line], Fonts.smallFont);
        lineLabel.alignment = 20;
        addComponent(lineLabel, false);
        extraLines++;
      }
      InputField answerField = new InputField();
      answerField.setBounds(Layout.gap << 2, 0, this.width - (Layout.gap << 2), Layout.lineHeight);
      // Question input type 0 keeps input mode 0; any other type uses mode 1.
      answerField.setInputMode(inputTypes[index] == 0 ? 0 : 1);
      addComponent(answerField, false);
    }
    layout(1);
	if (null != centerCommand)
	{
		this.command = centerCommand;
	}
	if (null != leftCommand)
	{
		this.leftCommand = leftCommand;
	}
    this.height += extraLines * Layout.lineHeight;
    this.scrollable = true;
    this.focusable = true;
  }

  /**
   * True when no input field is empty, including when there are no questions.
   */
  public final boolean allFilled()
  {
    int count = childCount();
    for (int index = 0; index < count; index++)
    {
      Widget item = getChild(index);
      if (((item instanceof InputField)) && (((InputField)item).getText().equals("")))
        return false;
    }
    return true;
  }

  public final void paintBackground()
  {
    UiPainter.drawTiledBackground(2, 2, width, height, Display2.graphics);
  }

  /**
   * Collects the field texts in child order and writes bytes 2 and 4, the mode, the answer count
   * and each answer; a write error is swallowed and the writer is still sent and closed.
   */
  static void submit(MultiChoiceDialog dialog)
  {
    if (dialog.optionCount == 0)
      return;
    String[] answers = new String[dialog.optionCount];
    int filled = 0;
    int count = dialog.childCount();
    for (int index = 0; index < count; index++)
    {
      Widget item = dialog.getChild(index);
      if ((item instanceof InputField))
        answers[(filled++)] = ((InputField)item).getText();
    }
    int mode = dialog.mode;
    if ((answers == null) || (answers.length == 0))
      return;
    ByteWriter writer = new ByteWriter(122);
    try
    {
      writer.writeByte(2);
      writer.writeByte(4);
      writer.writeInt(mode);
      writer.writeInt(answers.length);
      for (int index = 0; index < answers.length; index++)
        writer.writeString(answers[index]);
    }
    catch (Exception e)
    {
    }
    Connection.connection.send(writer);
    writer.close();
  }
}
