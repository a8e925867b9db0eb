/*
 * Plain list entry whose getters expose only two of its four strings: getTitle returns text and
 * getSubtitle returns value, while icons, label and hint come back null.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class SimpleListItem implements MenuItemInfo {

  public String name;
  public String text;
  public String hint;
  public String value;

  /**
   * Parameters map by position: title to name, subtitle to text, hint to hint and name to value.
   */
  public SimpleListItem(String title, String subtitle, String hint, String name) {
    this.name = title;
    this.text = subtitle;
    this.hint = hint;
    this.value = name;
  }

  @Override
  public final Image getIcon() {
    return null;
  }

  @Override
  public final Image getSelectedIcon() {
    return null;
  }

  @Override
  public final String getTitle() {
    return text;
  }

  @Override
  public final String getSubtitle() {
    return value;
  }

  @Override
  public final String getLabel() {
    return null;
  }

  @Override
  public final String getHint() {
    return null;
  }

}
