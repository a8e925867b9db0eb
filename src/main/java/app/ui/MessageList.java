/*
 * ListMenu of message entries (Strings2 objects with a sender and wrapped lines), owned by a
 * MainScreen. setItems trims the supplied Vector in place, then computes the content height and
 * the scroll limit. draw paints each entry's sender header and then its lines, using highlightFont
 * for entries whose sender equals the current host's name.
 */
package app.ui;

import java.util.Vector;

public final class MessageList extends ListMenu
{
	private final MainScreen owner;

	public MessageList(MainScreen owner)
	{
		this.owner = owner;
	}

	public void setItems(Vector items)
	{
		// A null Vector leaves the current items and sizes unchanged.
		if (items == null)
		{
			return;
		}

		this.renderer = Resources.defaultRenderer;

		// Removes entries from the caller's own Vector. For example, with padding 10 and 12 items,
		// the first 3 are removed and 9 remain.
		if (items.size() > MainScreen.getPadding(this.owner))
		{
			int removeCount = MainScreen.getPadding(this.owner) / 3;

			for (int j = 0; j < removeCount; j++)
			{
				items.removeElementAt(0);
			}
		}

		this.items = items;
		int size = this.items.size();
		this.contentSize.height = 0;
		int offsetY = size;

		// Each entry adds one defaultFont height for its header and one textFont height per line.
		// itemGap is added between entries but not after the last, so 3 entries get 2 gaps.
		while (--offsetY >= 0)
		{
			this.contentSize.height += Resources2.defaultFont.getHeight();
			this.contentSize.height += (((Strings2) this.items.elementAt(offsetY)).lines.length * Resources.textFont.getHeight());

			if (offsetY < (size - 1))
			{
				this.contentSize.height += this.itemGap;
			}
		}

		if (this.autoLayout)
		{
			this.layout();
		}

		// This goes negative when the content is shorter than the list.
		this.maxOffset = (this.contentSize.height - this.height);
	}

	public void draw()
	{
		// Shifts drawing by the scroll offset; the matching translate at the end undoes it.
		Display2.graphics.translate(-this.offsetX, -this.offsetY);
		int count = this.items.size();
		int lineTotal = 0;

		for (int offsetY = 0; offsetY < count; offsetY++)
		{
			Strings2 entry = (Strings2) this.items.elementAt(offsetY);
			lineTotal += entry.lines.length;
		}

		int y;

		// Starts at y 0 when the total line count is under the rows that fit, minus 2; otherwise
		// it starts at -4. For example, a 320-pixel screen with a 16-pixel font and gap 4 allows
		// 14, so 14 or more lines start at -4.
		if (lineTotal < ((Display2.screenHeight / (Resources.font.getHeight() + this.itemGap)) - 2))
		{
			y = 0;
		}
		else
		{
			y = -4;
		}

		for (int offsetY = 0; offsetY < count; offsetY++)
		{
			Strings2 entry = (Strings2) this.items.elementAt(offsetY);
			boolean isMine;

			// Entries sent by the current host get highlightFont for the header.
			if (isMine = GameConfig.currentHost.name.equals(entry.sender))
			{
				Resources.highlightFont.drawString(Display2.graphics, new StringBuffer().append(entry.sender).append(": ").toString(), 0, y, 20);
			}
			else
			{
				Resources.font.drawString(Display2.graphics, new StringBuffer().append(entry.sender).append(": ").toString(), 0, y, 20);
			}

			y += Resources.textFont.getHeight();
			Font drawFont = Resources.textFont;

			for (int lineIndex = 0; lineIndex < entry.lines.length; lineIndex++)
			{
				drawFont.drawString(Display2.graphics, entry.lines[lineIndex], 0, y, 20);
				y += drawFont.getHeight();
			}

			y += this.itemGap;
		}

		Display2.graphics.translate(this.offsetX, this.offsetY);
	}

}
