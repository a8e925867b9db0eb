/*
 * Adapts four strings to IconSource without icons. getTitle returns description and getSubtitle
 * returns link. The title and hint fields are only stored, while getHint and getDetail return
 * null.
 */
package game;

import javax.microedition.lcdui.Image;

public final class TextItem implements IconSource {
	
	public String title, description, hint, link;

	public TextItem(String title, String description, String hint, String link) {
		this.title = title;
		this.description = description;
		this.hint = hint;
		this.link = link;
	}

	public final Image getIcon() {
		return null;
	}

	public final Image getIconHover() {
		return null;
	}

	public final String getTitle() {
		return description;
	}

	public final String getSubtitle() {
		return link;
	}

	public final String getHint() {
		return null;
	}

	public final String getDetail() {
		return null;
	}
}
