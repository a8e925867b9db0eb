/*
 * Supplies what a menu entry shows: a normal and a selected icon plus title, subtitle, label and
 * hint text.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public interface MenuItemInfo {
    Image getIcon();
    Image getSelectedIcon();
    String getTitle();
    String getSubtitle();
    String getLabel();
    String getHint();
}
