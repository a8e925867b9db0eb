/*
 * Popup Container that lists MenuCommands one per row and is driven by keys or touch. setEntries
 * sizes the menu and anchors it just above the bottom margin, at the left, at the right or
 * centred. paint highlights the selected row. Activating a row hides the current Screen's menu and
 * then runs that row's command. When the entries were just replaced, skipActivate skips that hide
 * once. Its own back (code 0) and select (code 2) commands return through onResult.
 */
package app.ui;

import java.util.Vector;

public final class SelectionMenu extends Container implements ActionHandler
{
	/**
	 * Index of the highlighted row, reset to 0 by setEntries.
	 */
	private int selected;
	/**
	 * Set when setEntries replaces a different Vector. The next activation then runs without
	 * hiding the menu and clears the flag.
	 */
	public boolean skipActivate;
	private Vector entries;
	private Font labelFont;
	private Font hintFont;
	private int rowHeight;
	public Widget scroller;

	public SelectionMenu()
	{
		this.selected = 0;
		this.labelFont = Resources2.defaultFont;
		this.hintFont = Resources2.defaultFont;
		// Taller of the two fonts plus padding above and below; a 14-pixel font with padding 3
		// gives 20.
		this.rowHeight = Math.max(this.labelFont.getHeight(), this.hintFont.getHeight()) + (2 * Config.padding);
		this.skipActivate = false;
		this.marginY = 1;
		this.marginX = 3;
		this.backCommand = new MenuCommand(0, Strings.getString(0), this);
		this.selectCommand = new MenuCommand(2, Strings.getString(7), this);
		this.scrollable = true;
		this.autoLayout = true;
	}

	public void setEntries(Vector selections, int side)
	{
		this.selected = 0;
		this.armed = false;

		// A first call, or passing the same Vector again, does not set the flag.
		if ((this.entries != null) && (this.entries != selections))
		{
			this.skipActivate = true;
		}

		this.entries = selections;
		int entryCount = selections.size();
		this.rowHeight = (Math.max(this.labelFont.getHeight(), this.hintFont.getHeight()) + (2 * Config.padding));
		this.contentSize.height = (entryCount * this.rowHeight);
		// Content height plus both margins on both sides, capped at Display2.maxHeight. For
		// example, 5 rows of 20 plus (3+1)<<1 gives 108.
		this.height = ((this.contentSize.height + ((this.marginX + this.marginY) << 1)) > Display2.maxHeight) ? Display2.maxHeight : (this.contentSize.height + ((this.marginX + this.marginY) << 1));
		int entryIndex = entryCount;

		// Takes the widest label. The starting value is the previous width, so the width never
		// shrinks across calls.
		while (--entryIndex >= 0)
		{
			int wanted = this.labelFont.stringWidth(((MenuCommand) selections.elementAt(entryIndex)).label);
			this.contentSize.width = (this.contentSize.width > wanted) ? this.contentSize.width : wanted;
		}

		// The menu is at least half the screen wide.
		if (this.contentSize.width < Display2.halfWidth)
		{
			this.contentSize.width = Display2.halfWidth;
		}

		this.width = (this.contentSize.width + (2 * (this.marginY + this.marginX)));
		// y sits on the line above the bottom margin; limitY sits height+1 pixels higher.
		this.limitY = ((Display2.screenHeight - Config.bottomMargin) - this.height - 1);
		this.y = (Display2.screenHeight - Config.bottomMargin);

		// Side 0 is left at x 1, side 1 is flush right, and any other value centres the menu.
		if (side == 0)
		{
			this.x = 1;
			this.anchorX = 1;
		}
		else if (side == 1)
		{
			this.x = (Display2.screenWidth - this.width);
			this.anchorX = this.x;
		}
		else
		{
			this.x = (Display2.halfWidth - (this.width >> 1));
			this.anchorX = this.x;
		}
	}

	public void paint()
	{
		Display2.graphics.translate(-this.offsetX, -this.offsetY);

		if ((this.entries != null) && !this.entries.isEmpty())
		{
			int entryCount = this.entries.size();

			for (int index = 0; index < entryCount; index++)
			{
				if (this.selected == index)
				{
					// The selected row uses active colours while armed and normal colours
					// otherwise. Its border is drawn after the label so it is not covered.
					int fill = this.armed ? Config.activeBgColor : Config.bgColor;
					int textColor = this.armed ? Config.activeTextColor : Config.textColor;
					ImageCache.drawGradientRect(Display2.graphics, fill, textColor, 0, index * this.rowHeight, (this.width - ((this.marginY + this.marginX) << 1)) - 1, this.rowHeight - 1, false);
				}

				this.labelFont.drawString(Display2.graphics, ((MenuCommand) this.entries.elementAt(index)).label, Config.padding, (index * this.rowHeight) + Config.padding, 20);

				if (this.selected == index)
				{
					Display2.graphics.setColor(Config.borderColor);
					Display2.graphics.drawRect(0, index * this.rowHeight, (this.width - ((this.marginY + this.marginX) << 1)) - 1, this.rowHeight - 1);
				}

				if (((MenuCommand) this.entries.elementAt(index)).icon != null)
				{
					// The icon is anchored right-top at the inner right edge of the row.
					Display2.graphics.drawImage(((MenuCommand) this.entries.elementAt(index)).icon, (this.width - ((this.marginY + this.marginX) << 1)) - 1, (index * this.rowHeight) + Config.padding, 24);
				}
			}
		}

		Display2.graphics.translate(this.offsetX, this.offsetY);
	}

	public boolean onPress(int x, int y)
	{
		// A hit selects and arms its row. A miss keeps the selection but disarms.
		int index = this.rowAt(x, y);
		this.selected = (index >= 0) ? index : this.selected;
		this.armed = index >= 0;

		return super.onPress(x, y);
	}

	public boolean onRelease(int x, int y)
	{
		if (super.onRelease(x, y))
		{
			this.armed = false;

			return true;
		}

		return false;
	}

	public boolean onDrag(int x, int y)
	{
		// Only a drag that stays on the selected row matters. If armed and not locked it activates
		// the row; otherwise it disarms.
		int index = this.rowAt(x, y);

		if (this.selected == index)
		{
			this.selected = index;

			if (this.armed && !this.locked)
			{
				this.activateSelected();

				return true;
			}

			this.armed = false;
		}

		return super.onDrag(x, y);
	}

	private int rowAt(int x, int y)
	{
		if ((this.entries != null) && !this.entries.isEmpty())
		{
			int entryCount = this.entries.size();

			for (int index = 0; index < entryCount; index++)
			{
				// Converts to content coordinates using marginY on both axes plus the scroll
				// offset. The bounds are strict, so a point exactly on a row edge matches no row
				// and gives -1.
				int localX = (x - this.x) - this.marginY + this.offsetX;
				int localY = (y - this.y) - this.marginY + this.offsetY;

				if ((localX > 0) && (localX < this.width) && (localY > (index * this.rowHeight)) && (localY < ((index * this.rowHeight) + this.rowHeight)))
				{
					return index;
				}
			}

			return -1;
		}

		return -1;
	}

	public boolean onKey(int type, int keyCode)
	{
		// These keys are consumed and do nothing.
		if ((keyCode == -3) || (keyCode == -4))
		{
			return true;
		}

		if (keyCode == -5)
		{
			// Type 1 activates and disarms; any other type only arms.
			if (type == 1)
			{
				this.activateSelected();
				this.armed = false;
			}
			else
			{
				this.armed = true;
			}

			return true;
		}

		boolean changed = false;

		// Moves down on type 0, wrapping from the last row to the first.
		if ((keyCode == -2) && (type == 0))
		{
			if ((this.entries != null) && !this.entries.isEmpty())
			{
				if (this.selected < (this.entries.size() - 1))
				{
					this.selected += 1;
				}
				else
				{
					this.selected = 0;
				}

				changed = true;
			}
		}
		else if ((keyCode == -1) && (type == 0) && (this.entries != null) && !this.entries.isEmpty())
		{
			// Moves up, wrapping from the first row to the last.
			if (this.selected > 0)
			{
				this.selected -= 1;
			}
			else
			{
				this.selected = this.entries.size() - 1;
			}

			changed = true;
		}

		if (changed)
		{
			// Scrolls so the newly selected row is visible.
			this.scrollIntoView(0, this.selected * this.rowHeight, this.width - ((this.marginX + this.marginY) << 1), this.rowHeight);
		}

		return changed;
	}

	protected void onShow()
	{
		super.onShow();
		// Registers with Config while shown; onHide unregisters.
		Config.register(this);
	}

	public void onHide()
	{
		Config.unregister(this);
	}

	public static void goBack()
	{
		((Screen) Display2.getCurrent()).hideMenu();
	}

	private void activateSelected()
	{
		// Ignored when there are no entries or the index is out of range. The command is run with
		// an array holding itself.
		if ((this.entries != null) && (this.selected >= 0) && (this.selected < this.entries.size()))
		{
			if (!this.skipActivate)
			{
				((Screen) Display2.getCurrent()).hideMenu();
			}
			else
			{
				this.skipActivate = false;
			}

			((MenuCommand) this.entries.elementAt(this.selected)).run(new MenuCommand[] { (MenuCommand) this.entries.elementAt(this.selected) });
		}
	}

	public void onResult(Object result)
	{
		MenuCommand command = (MenuCommand) ((Object[]) result)[0];

		switch (command.code)
		{
			// Back hides the menu; select activates the current row.
			case 0:
				((Screen) Display2.getCurrent()).hideMenu();

				return;

			case 2:
				this.activateSelected();

		}
	}

}
