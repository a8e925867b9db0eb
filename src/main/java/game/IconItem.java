/*
 * A focusable text label drawn as a button that works as a plain button, a toggle or a radio
 * option. Types 1 and 2 get a command that points back to this item, so selecting it runs handle.
 * For a toggle, handle flips checked; for an unchecked radio, it passes the selection to the
 * parent SelectableList. onShow and onHide switch the icon frame, animation and border between the
 * shown and hidden states, using the indices from setRestoreIndex.
 */
package game;

public class IconItem extends TextLabel implements Callback
{

	// Button type: 0=normal, 1=toggle, 2=radio
	public int	buttonType		= 0;

	// Radio/toggle selected state
	public boolean checked		= false;
	/**
	 * 0xFFFFFF; all three colors start the same until they are changed.
	 */
	public int		normalColor		= 16777215;
	public int		selectedColor	= 16777215;
	public int		highlightColor	= 16777215;
	// Text a picker cell stands for (the smiley code it adds to the input field)
	public String	label;
	private int		activeIndex		= -1;
	private int		restoreIndex	= -1;

	public IconItem()
	{
		this(0);
	}

	public IconItem(int buttonType)
	{
		this("");
		this.buttonType = buttonType;
		if (buttonType == 1)
		{
			command = new Command2(0, Labels.get(7), this);
		}
		if (buttonType == 2)
		{
			command = new Command2(0, Labels.get(7), this);
		}
	}

	public IconItem(String text, Font font)
	{
		super(text, font);
		focusable = true;
	}

	public IconItem(String text)
	{
		super(text);
		focusable = true;
	}

	public void paintBackground()
	{
		Layout.drawButton(this);
	}

	public void paint()
	{
		super.paint();
		Layout.drawCheck(this);
	}

	// Draws the border
	protected final void paintDividers()
	{
		Layout.drawBorder(this);
	}

	/**
	 * onShow uses index and onHide puts back restoreIndex for icon states 1 and 4. A value of -1
	 * in either leaves the frame unchanged.
	 */
	public final void setRestoreIndex(int index, int restoreIndex)
	{
		this.activeIndex = index;
		this.restoreIndex = restoreIndex;
	}

	public final void onShow()
	{
		super.onShow();
		if (iconState == 1 && activeIndex >= 0)
		{
			iconFrame = activeIndex;
		}
		if (iconState == 4 && activeIndex >= 0)
		{
			iconFrame = activeIndex;
			animated = true;
		}
		if (buttonType == 1 && icon != null || buttonType == 2 && icon != null)
		{
			iconFrame = 1;
			border = 0x01;
		}
		if (iconState == 2 || iconState == 3)
		{
			animated = true;
		}
	}

	public final void onHide()
	{
		super.onHide();
		if (buttonType == 1 && icon != null || buttonType == 2 && icon != null)
		{
			iconFrame = 0;
			border = 0;
		}
		if (iconState == 1 && restoreIndex >= 0)
		{
			iconFrame = restoreIndex;
		}
		if (iconState == 4 && restoreIndex >= 0)
		{
			iconFrame = restoreIndex;
			animated = false;
		}
		if (iconState == 2 || iconState == 3)
		{
			animated = false;
			// When restoreIndex is -1, the frame falls back to 0.
			iconFrame = restoreIndex == -1 ? 0 : restoreIndex;
		}
	}

	public final void handle(Object param1)
	{
		if (buttonType == 0x01)
		{
			checked = !checked;
		}

		if (buttonType == 2 && !checked)
		{
			SelectableList.clearSelectionTo((SelectableList) parent, this);
			return;
		}
	}

}
