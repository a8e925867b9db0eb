/*
 * Contract for items that supply a normal and a selected image plus four text fields.
 */
import javax.microedition.lcdui.Image;

public interface IconSet
{
	public Image getImage();
	public Image getSelectedImage();
	public String getTitle();
	public String getSubtitle();
	public String getDescription();
	public String getHint();
}
