/*
 * A popup menu of Command2 rows. setRows sizes it and places it above the button bar, and paint
 * draws each label, highlighting the selected row. Key and pointer input move the selection and
 * activate a row. Activating hides the current screen's menu, unless the rows were replaced since
 * the last activation, and then dispatches the selected command. The menu's own commands close it
 * (type 0) or activate the selected row (type 2).
 */
package game;

import java.util.Vector;

public final class MenuList extends ComponentContainer
  implements Callback
{
  public Widget scroll;
  private Font leftIcon = Resources.mainFont;
  private Font rightIcon = Resources.mainFont;
  /**
   * The taller of the two fonts plus one gap above and below; recomputed in setRows.
   */
  private int rowHeight = Math.max(this.leftIcon.getHeight(), this.rightIcon.getHeight()) + 2 * Layout.gap;
  private Vector rows;
  private int selectedRow = 0;

  /**
   * Set when setRows replaces a different non-null Vector; the next activation then leaves the
   * menu open and clears the flag.
   */
  public boolean rowsChanged = false;

  public MenuList()
  {
    this.padding = 1;
    this.border = 3;
    this.leftCommand = new Command2(0, Labels.get(0), this);
    this.rightCommand = new Command2(2, Labels.get(7), this);
    this.modal = true;
    this.autoScroll = true;
  }

  /**
   * Alignment 0 places the popup at x=1, alignment 1 right-aligns it, and any other value centres
   * it.
   */
  public final void setRows(Vector newRows, int alignment)
  {
    this.selectedRow = 0;
    this.pressed = false;
    if ((this.rows != null) && (this.rows != newRows))
    {
      this.rowsChanged = true;
    }
    this.rows = newRows;
    int i = newRows.size();
    this.rowHeight = (Math.max(this.leftIcon.getHeight(), this.rightIcon.getHeight()) + 2 * Layout.gap);
    this.contentSize.height = (i * this.rowHeight);
    // Adds border and padding on both sides ((3+1)<<1 = 8 px with the defaults) and caps the
    // result at Display2.maxHeight; content beyond the cap is reached by scrolling.
    this.height = ((this.contentSize.height + (this.border + this.padding << 1) > Display2.maxHeight ? Display2.maxHeight : this.contentSize.height + (this.border + this.padding << 1)));
    int j = i;
    while (--j >= 0)
    {
      int k = this.leftIcon.stringWidth(((Command2)newRows.elementAt(j)).label);
      // contentSize.width is not reset, so across calls the width keeps the widest label seen so
      // far.
      this.contentSize.width = (this.contentSize.width > k ? this.contentSize.width : k);
    }
    // The content is never narrower than half the screen.
    if (this.contentSize.width < Display2.centerX)
    {
      this.contentSize.width = Display2.centerX;
    }
    this.width = (this.contentSize.width + 2 * (this.padding + this.border));
    // targetY is the top edge that leaves the popup's bottom 1 px above the button bar, while y
    // starts at the top of the bar.
    this.targetY = (Display2.height - Layout.buttonHeight - this.height - 1);
    this.y = (Display2.height - Layout.buttonHeight);
    if (alignment == 0)
    {
      this.x = (this.targetX = 1);
      return;
    }
    if (alignment == 1)
    {
      this.x = (this.targetX = Display2.width - this.width);
      return;
    }
    this.x = (this.targetX = Display2.centerX - (this.width >> 1));
  }

  public final void paint()
  {
    // Drawing happens in scrolled content coordinates; the translation is undone before each
    // return.
    Display2.graphics.translate(-this.scrollX, -this.scrollY);
    if ((this.rows == null) || (this.rows.isEmpty()))
    {
      Display2.graphics.translate(this.scrollX, this.scrollY);
      return;
    }
    int i = this.rows.size();
    for (int j = 0; j < i; j++)
    {
      if (this.selectedRow == j)
      {
        // The selected row gets a filled rect, drawn with the pressed colours while a press is
        // held.
        ImageCache.drawCachedRect(Display2.graphics, this.pressed ? Layout.pressedTopColor : Layout.selectedTopColor, this.pressed ? Layout.pressedBottomColor : Layout.backgroundColor, 0, j * this.rowHeight, this.width - (this.padding + this.border << 1) - 1, this.rowHeight - 1, false);
      }
      this.leftIcon.drawString(Display2.graphics, ((Command2)this.rows.elementAt(j)).label, Layout.gap, j * this.rowHeight + Layout.gap, 20);
      if (this.selectedRow == j)
      {
        Display2.graphics.setColor(Layout.borderColor);
        Display2.graphics.drawRect(0, j * this.rowHeight, this.width - (this.padding + this.border << 1) - 1, this.rowHeight - 1);
      }
      if (((Command2)this.rows.elementAt(j)).icon != null)
        Display2.graphics.drawImage(((Command2)this.rows.elementAt(j)).icon, this.width - (this.padding + this.border << 1) - 1, j * this.rowHeight + Layout.gap, 24);
    }
    Display2.graphics.translate(this.scrollX, this.scrollY);
  }

  public final boolean pointerPressed(int x, int y)
  {
    int row = rowAt(x, y);
    // A press outside every row keeps the old selection but clears pressed, so the release cannot
    // activate anything.
    this.selectedRow = (row >= 0 ? row : this.selectedRow);
    this.pressed = (row >= 0);
    return super.pointerPressed(x, y);
  }

  public final boolean pointerDragged(int x, int y)
  {
    // A drag the container handles (scrolling) cancels the press, so the following release does
    // not activate a row.
    if (super.pointerDragged(x, y))
    {
      this.pressed = false;
      return true;
    }
    return false;
  }

  public final boolean pointerReleased(int x, int y)
  {
    int row = rowAt(x, y);
    // Activation needs the release over the same row that is selected, with pressed still set and
    // no drag; any other release goes to the container.
    if (this.selectedRow == row)
    {
      this.selectedRow = row;
      if ((this.pressed) && (!this.dragging))
      {
        activateRow();
        return true;
      }
      this.pressed = false;
    }
    return super.pointerReleased(x, y);
  }

  private int rowAt(int x, int y)
  {
    if ((this.rows == null) || (this.rows.isEmpty()))
    {
      return -1;
    }
    int i = this.rows.size();
    for (int j = 0; j < i; j++)
    {
      // The point is converted to content coordinates by removing the popup origin and padding and
      // adding the scroll offset. The bounds are strict, so a pixel exactly on a row boundary hits
      // no row.
      if ((x - this.x - this.padding + this.scrollX > 0) && (x - this.x - this.padding + this.scrollX < this.width) && (y - this.y - this.padding + this.scrollY > j * this.rowHeight) && (y - this.y - this.padding + this.scrollY < j * this.rowHeight + this.rowHeight))
      {
        return j;
      }
    }
    return -1;
  }

  public final boolean keyPressed(int action, int keyCode)
  {
    // Keys -3 and -4 are consumed with no effect.
    if ((keyCode == -3) || (keyCode == -4))
    {
      return true;
    }
    if (keyCode == -5)
    {
      // Action 1 activates the selected row; any other action only arms the pressed highlight.
      if (action == 1)
      {
        activateRow();
        this.pressed = false;
      }
      else
      {
        this.pressed = true;
      }
      return true;
    }
    boolean moved = false;
    // Key -2 moves down and -1 moves up, only for action 0, and both wrap at the ends; for a 3-row
    // list, down from row 2 goes to row 0.
    if ((keyCode == -2) && (action == 0))
    {
      if ((this.rows != null) && (!this.rows.isEmpty()))
      {
        if (this.selectedRow < this.rows.size() - 1)
          this.selectedRow += 1;
        else
          this.selectedRow = 0;
        moved = true;
      }
    }
    else if ((keyCode == -1) && (action == 0))
    {
      if ((this.rows != null) && (!this.rows.isEmpty()))
      {
        if (this.selectedRow > 0)
          this.selectedRow -= 1;
        else
          this.selectedRow = (this.rows.size() - 1);
        moved = true;
      }
    }
    if (moved)
    {
      // Keeps the newly selected row visible inside the scrolled area.
      scrollIntoView(0, this.selectedRow * this.rowHeight, this.width - (this.border + this.padding << 1), this.rowHeight);
    }
    return moved;
  }

  protected final void paintDividers()
  {
    super.paintDividers();
    Layout.attach(this);
  }

  public final void paintBackground()
  {
    Layout.paintPopup(this);
  }

  /**
   * Casts Display2.current, so the current display must be a NavigableScreen.
   */
  public static void goBack()
  {
    ((NavigableScreen)Display2.current).hideMenu();
  }

  private void activateRow()
  {
    if ((this.rows == null) || (this.selectedRow < 0) || (this.selectedRow >= this.rows.size()))
    {
      return;
    }
    // Dispatches a one-element array holding the command itself, the same Object[] shape that
    // handle() methods read their Command2 from.
    if (!this.rowsChanged)
    {
      ((NavigableScreen)Display2.current).hideMenu();
    }
    else
    {
      this.rowsChanged = false;
    }
    ((Command2)this.rows.elementAt(this.selectedRow)).dispatch(new Command2[] { ((Command2)this.rows.elementAt(this.selectedRow)) });
  }

  public final void handle(Object event)
  {
    switch (((Command2)((Object[])event)[0]).type)
    {
    case 0:
      ((NavigableScreen)Display2.current).hideMenu();
      break;
    case 2:
      activateRow();
    }
  }
}
