/*
 * Supplies icons, title, subtitle, key and tooltip text for one entry.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public interface SkinProvider {

  Image getIcon();

  Image getHoverIcon();

  String getTitle();

  String getSubtitle();

  String getKey();

  String getTooltip();
}
