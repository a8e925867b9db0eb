/*
 * A sprite button that draws its label in a white box above itself. It switches its action between
 * two commands according to whether a choice is set.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ChoiceButton extends Sprite
{
  public int selected;
  private int index;
  private Command2 listenerOff;
  private Command2 listenerOn;
  private String label;
  private int labelWidth;

  public ChoiceButton(int x, int y, int index, String text, Image image)
  {
    super((byte)3, x, y, -50, -36, 103, 51, image);
    this.index = index;
    this.interactive = 1;
    this.listenerOff = new Command2(Strings.get(533), new SetClientIdAction(this, index));
    this.listenerOn = new Command2(Strings.get(537), new ConfirmRemoveAction(this, index));
    setLabel(text);
    // Starts with listenerOn, the same command setChoice gives for choice 0.
    this.action = this.listenerOn;
  }

  /**
   * Choice 0 shows fixed label 536 with listenerOn. Any other choice shows text with listenerOff,
   * and that command's label is replaced when MenuData.mailCount equals this button's index.
   */
  public final void setChoice(int choice, String text)
  {
    this.selected = choice;
    if (choice == 0)
    {
      setLabel(Strings.get(536));
      this.action = this.listenerOn;
      return;
    }
    setLabel(text);
    if (MenuData.mailCount == this.index)
    {
      this.listenerOff.label = Strings.get(542);
    }
    this.action = this.listenerOff;
  }

  private void setLabel(String text)
  {
    this.label = text;
    // Six extra pixels give the label box some padding.
    this.labelWidth = (Fonts.nameFont.stringWidth(text) + 6);
  }

  public final void drawImage()
  {
    super.drawImage();
    // The box is centred on x (half the label width to the left, shifted 2 px) and sits 80 px
    // above the sprite's y.
    SpeechBubble.drawBox(16777215, this.x - (this.labelWidth >> 1) + 2, this.y - 80, this.labelWidth, 18);
    Fonts.nameFont.drawString(Display2.graphics, this.label, this.x + 2, this.y - 78, 17);
  }
}
