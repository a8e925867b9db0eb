/*
 * Menu row whose subtitle is built from its kind on the first request and then cached. Whether it
 * has an icon depends on screen width, and it has no selected icon, label or hint.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

/** Menu row whose subtitle text depends on its kind. */
public final class MenuEntry
implements MenuItemInfo
{
	public String title;
	public String subscriberId;
	public String carrierCode;
	public byte kind;
	public byte sortOrder;
	private String cachedText;

	public MenuEntry(byte kind)
	{
		this.sortOrder = -1;
		this.kind = kind;
	}

	public final Image getIcon()
	{
		// Only screens wider than 128 pixels get the background icon; narrower ones get none.
		return (GameCanvas.maxWidth > 128) ? Icons.background : null;
	}

	public final Image getSelectedIcon()
	{
		return null;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final String getSubtitle()
	{
		// For a kind other than 0, 1 or 2 the cache stays null, so every call returns null.
		if (this.cachedText == null) {
			switch (this.kind) {
				case 0:
					// Kind 0 joins string 187, the carrier code, the app's ProviderId property,
					// string 188 and the subscriber id.
					this.cachedText = new StringBuffer(StringTable.get(187))
											.append(this.carrierCode)
											.append(GameCanvas.app.midlet.getAppProperty("ProviderId"))
											.append(StringTable.get(188))
											.append(this.subscriberId).toString();
					break;

				case 1:
					this.cachedText = StringTable.get(252);
					break;

				case 2:
					this.cachedText = StringTable.get(253);
					break;
			}
		}
		return this.cachedText;
	}

	public final String getLabel()
	{
		return null;
	}

	public final String getHint()
	{
		return null;
	}
}
