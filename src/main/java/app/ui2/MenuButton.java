/*
 * Map cell drawn as a labelled button tied to one slot, holding two commands. setMode switches
 * between them: mode 0 shows a fixed label and uses the leave command, and any other mode shows
 * the given text and uses the open command. The label is drawn in a white panel above the cell.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class MenuButton extends MapCell
{
    private String label;
    public int mode;
    private int labelWidth;
    private int slot;
    private MenuCommand openAction;
    private MenuCommand leaveAction;

    public MenuButton(int i, int j, int slotId, String label, Image image)
    {
        super((byte)3, i, j, -50, -36, 103, 51, image);
        slot = slotId;
        flagged = 1;
        openAction = new MenuCommand(Strings.get(533), new ServerSelectHandler(this, slotId));
        leaveAction = new MenuCommand(Strings.get(537), new OrderDeleteHandler(this, slotId));
        setLabel(label);
        // Starts with the leave command, as in mode 0, but with the label passed to the
        // constructor.
        handler = leaveAction;
    }

    public final void setMode(int modeState, String labelText)
    {
        mode = modeState;
        if(modeState == 0)
        {
            setLabel(Strings.get(536));
            handler = leaveAction;
        } else
        {
            setLabel(labelText);
            // For the active fight slot, the label of the open command object itself is replaced,
            // and it stays that way on later calls.
            if(Fight.activeSlot == slot)
                openAction.label = Strings.get(542);
            handler = openAction;
        }
    }

    private void setLabel(String capText)
    {
        label = capText;
        // The 6 px add 3 px of padding on each side of the text.
        labelWidth = Assets.nameFont.getWidth(label) + 6;
    }

    public final void drawImage()
    {
        super.drawImage();
        // The panel is centred on x (shifted 2 px), 80 px above y and 18 px tall; the text goes 2
        // px below the panel top.
        SpeechBubble.drawPanel(0xffffff, x - (labelWidth >> 1) + 2, y - 80, labelWidth, 18);
        Assets.nameFont.drawText(Screen.graphics, label, x + 2, y - 78, 17);
    }
}
