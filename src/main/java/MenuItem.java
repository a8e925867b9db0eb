/*
 * Holds four strings for one menu entry and exposes them through IconSet. Only description and
 * hint reach any getter, as title and subtitle. The image, description and hint getters return
 * null, and name and iconPath are returned by no getter.
 */
import javax.microedition.lcdui.Image;

public final class MenuItem implements IconSet
{
    public String name;
    public String description;
    public String iconPath;
    public String hint;

    public MenuItem(String name, String description, String iconPath, String hint)
    {
        this.name = name;
        this.description = description;
        this.iconPath = iconPath;
        this.hint = hint;
    }

	public final Image getImage() {
		return null;
	}

	public final Image getSelectedImage() {
		return null;
	}

	public final String getTitle() {
		return description;
	}

	public final String getSubtitle() {
		return hint;
	}

	public final String getDescription() {
		return null;
	}

	public final String getHint() {
		return null;
	}
}
