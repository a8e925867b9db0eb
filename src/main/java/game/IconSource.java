/*
 * Supplies what a list entry shows: normal and hover icons plus title, subtitle, hint and detail
 * strings.
 */
package game;

import javax.microedition.lcdui.Image;

public interface IconSource
{
  public abstract Image getIcon();

  public abstract Image getIconHover();

  public abstract String getTitle();

  public abstract String getSubtitle();

  public abstract String getHint();

  public abstract String getDetail();
}
